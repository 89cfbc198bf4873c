/*
 * Binds a RecyclerView from two parallel lists: for row i, titles.get(i) picks how the row is
 * filled, and indices.get(i) gives the category position that a "catName" row shows. Every row
 * inflates item_category, and RowHolder.show fills its name, image and description. A "topImage"
 * row reads its three texts from the app's preferences at bind time. An "articles" row nests one
 * item_category view per article inside its children layout.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import animedrawing.tutorial.stepbystep.R;
import articles.Article;
import categories.Category;
import helpers.AnalyticsLogger;

/**
 * Rows of the other-categories screen. Row i is of kind titles.get(i) and shows item
 * indices.get(i) of that kind: "topImage" (the other package, from prefs otherCatTop*),
 * "catName" (one category) or "articles" (all search results).
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.RowHolder> {
    private final Context context;
    private final ArrayList<Category> categories;
    /**
     * Starts empty, so an "articles" row bound before update shows no nested views.
     */
    private ArrayList<Article> articles = new ArrayList<>();
    private ArrayList<String> titles;
    private ArrayList<Integer> indices;

    /**
     * titles and indices must have the same length, because getItemCount counts titles while
     * binding reads indices at the same position.
     */
    public CategoryAdapter(Context context, ArrayList<Category> categories, AnalyticsLogger logger,
                           ArrayList<String> titles, ArrayList<Integer> indices, int screenWidth, boolean isPhone) {
        this.context = context;
        this.categories = categories;
        this.titles = titles;
        this.indices = indices;
    }

    /**
     * Replaces all three lists at once and rebinds every row; categories stay the ones given to
     * the constructor.
     */
    public void update(ArrayList<Article> articles, ArrayList<String> titles, ArrayList<Integer> indices) {
        this.articles = articles;
        this.titles = titles;
        this.indices = indices;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        // A recycled holder still carries the nested article views of its last bind, so they are
        // dropped before any kind is filled.
        holder.children.removeAllViews();
        int index = indices.get(position);
        switch (titles.get(position)) {
            case "topImage":
                SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                holder.show(prefs.getString("otherCatTopName", ""), prefs.getString("otherCatTopImage", ""),
                        prefs.getString("otherCatTopDesc", ""));
                break;
            case "catName":
                // index must be a valid position in categories; the description is empty, so it is
                // hidden.
                holder.show(categories.get(index).name, categories.get(index).image, "");
                break;
            case "articles":
                // Hides the row's own texts and image so only nested rows show; for example, three
                // articles give three child views.
                holder.show("", "", "");
                for (Article article : articles) {
                    RowHolder child = new RowHolder(LayoutInflater.from(context).inflate(R.layout.item_category, holder.children, false));
                    child.show(article.title, article.image, article.description);
                    holder.children.addView(child.itemView);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView description;
        final LinearLayout children;

        RowHolder(View view) {
            super(view);
            image = view.findViewById(R.id.rowImage);
            name = view.findViewById(R.id.rowName);
            description = view.findViewById(R.id.rowDescription);
            children = view.findViewById(R.id.rowChildren);
        }

        /**
         * An empty or null text is set to GONE and takes no space, and Picasso is called only for
         * a non-empty image URL.
         */
        void show(String text, String imageUrl, String desc) {
            name.setText(text);
            name.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
            description.setText(desc);
            description.setVisibility(desc == null || desc.isEmpty() ? View.GONE : View.VISIBLE);
            image.setVisibility(imageUrl == null || imageUrl.isEmpty() ? View.GONE : View.VISIBLE);
            if (imageUrl != null && !imageUrl.isEmpty()) {
                Picasso.get().load(imageUrl).into(image);
            }
        }
    }
}
