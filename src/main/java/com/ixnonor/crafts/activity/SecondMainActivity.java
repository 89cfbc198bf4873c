package com.ixnonor.crafts.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import animedrawing.tutorial.stepbystep.R;

/**
 * The page the extras ask for: a category's videos, an article, the player or the search. It shows
 * that page's title and the item asked for.
 */
public class SecondMainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_main);
        TextView item = findViewById(R.id.pageItem);
        if (getIntent().getBooleanExtra("videofragment", false)) {
            setTitle(R.string.page_videos);
            item.setText(getIntent().getStringExtra("name"));
        } else if (getIntent().getBooleanExtra("articlefragment", false)) {
            setTitle(R.string.page_article);
            item.setText(getIntent().getStringExtra("id"));
        } else if (getIntent().getBooleanExtra("playerfragment", false)) {
            setTitle(R.string.page_player);
            item.setText(getIntent().getStringExtra("code"));
        } else if (getIntent().getBooleanExtra("searchFragment", false)) {
            setTitle(R.string.page_search);
        }
    }
}
