package com.ixnonor.crafts.fragment.favorite;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import animedrawing.tutorial.stepbystep.R;

/**
 * The favourites screen. This part of the app stores no favourites, so its list is empty.
 */
public class FavoriteActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        ListView list = findViewById(R.id.favList);
        list.setEmptyView(findViewById(R.id.favEmpty));
    }
}
