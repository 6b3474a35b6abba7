/*
 * Shows a list of categories in a RecyclerView, one row per item with a name, a remotely loaded
 * image and a tap handler. onCreateViewHolder inflates a row from view_category, and ViewHolder
 * looks up its two child views. onBindViewHolder then fills those views for a position, calling
 * loadImageSafely to build the image URL from the base_url string resource and hand it to Glide.
 * The list, the weakly held Context and the click listener are shared state: updateList swaps the
 * list and redraws every row, while clear empties the current list object in place.
 */
package com.elteren.hub;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    private static final String TAG = "CategoryAdapter";

    /**
     * Never null after construction or updateList, which substitute an empty list; it is the
     * caller's own list object, not a copy.
     */
    private List<Category> categoryList;
    /**
     * Held weakly so the adapter does not keep the Context alive; binding stops once it has been
     * collected.
     */
    private WeakReference<Context> contextRef;
    private OnCategoryClickListener listener;

    public interface OnCategoryClickListener {
        void onCategoryClick(Category category);
    }

    public CategoryAdapter(List<Category> categoryList, Context context, OnCategoryClickListener listener) {
        Log.d(TAG, "Constructor called - Initial list size: " + (categoryList != null ? categoryList.size() : "null") +
                ", Context: " + (context != null ? "valid" : "null") +
                ", Listener: " + (listener != null ? "set" : "null"));

        this.categoryList = categoryList != null ? categoryList : new ArrayList<>();
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;

        Log.i(TAG, "Adapter initialized with " + this.categoryList.size() + " categories");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder called - viewType: " + viewType);
        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_category, parent, false);
            Log.v(TAG, "View inflated successfully");
            return new ViewHolder(view);
        } catch (Exception e) {
            // The bare View has no child views, so the holder's image and name fields both end up
            // null.
            Log.e(TAG, "Error inflating view: " + e.getMessage(), e);
            // Return a minimal ViewHolder to prevent crashes
            return new ViewHolder(new View(parent.getContext()));
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder called - position: " + position + ", total items: " + getItemCount());

        // Without a Context neither the fallback string nor Glide can be used, so the row is left
        // as it was.
        Context context = getSafeContext();
        if (context == null) {
            Log.w(TAG, "Context is null, skipping binding");
            return;
        }

        // Guards against a position that no longer matches the list, for example after the list
        // was changed outside the adapter.
        if (position < 0 || position >= categoryList.size()) {
            Log.w(TAG, "Invalid position: " + position + ", list size: " + categoryList.size());
            return;
        }

        Category category = categoryList.get(position);
        if (category == null) {
            Log.w(TAG, "Category is null at position: " + position);
            return;
        }

        Log.v(TAG, "Binding category: " + category.toString());

        // Set category name with null safety
        String categoryName = category.getName();
        // Whitespace-only names count as missing and show the unknown_category string; valid names
        // are shown trimmed.
        if (categoryName != null && !categoryName.trim().isEmpty()) {
            holder.categoryName.setText(categoryName.trim());
            Log.v(TAG, "Set category name: " + categoryName);
        } else {
            holder.categoryName.setText(context.getString(R.string.unknown_category));
            Log.w(TAG, "Category name is null or empty at position: " + position);
        }

        // Load image with error handling
        loadImageSafely(context, category.getImage(), holder.categoryImage);

        // Set click listener with additional safety checks
        holder.itemView.setOnClickListener(v -> {
            // The lambda captures the position and Category seen at bind time, so a rebind
            // replaces the listener with one for the new item.
            Log.i(TAG, "Category clicked - Position: " + position + ", Category: " + category.toString());
            if (listener != null && category != null) {
                Log.d(TAG, "Notifying listener about category click");
                listener.onCategoryClick(category);
            } else {
                Log.w(TAG, "Listener or category is null, click event ignored");
            }
        });

        Log.v(TAG, "Binding completed for position: " + position);
    }

    /**
     * Returns null once the weakly held Context has been collected.
     */
    private Context getSafeContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    /**
     * Resolves a relative image path against base_url and loads it with Glide; a blank base or
     * path, or any thrown exception, leaves the fixed img drawable in place instead.
     */
    private void loadImageSafely(Context context, String imageUrl, ImageView imageView) {
        if (context == null || imageView == null) {
            Log.w(TAG, "Context or ImageView is null, cannot load image");
            return;
        }

        try {
            // Get base URL with null check
            String baseUrl = context.getString(R.string.base_url);
            if (baseUrl == null || baseUrl.trim().isEmpty()) {
                Log.w(TAG, "Base URL is null or empty");
                imageView.setImageResource(R.drawable.img);
                return;
            }

            // Handle image URL with null safety
            if (imageUrl != null && !imageUrl.trim().isEmpty()) {
                // Construct full image URL
                String fullImageUrl = baseUrl.trim();
                // Joins with exactly one slash: base "api" and path "img/a.png" gain one, giving
                // "api/img/a.png"; base "api/" and path "/img/a.png" drop one, giving the same.
                // When only one side has the slash, the two are concatenated as they are.
                if (!fullImageUrl.endsWith("/") && !imageUrl.startsWith("/")) {
                    fullImageUrl += "/";
                } else if (fullImageUrl.endsWith("/") && imageUrl.trim().startsWith("/")) {
                    fullImageUrl = fullImageUrl.substring(0, fullImageUrl.length() - 1);
                }
                fullImageUrl += imageUrl.trim();

                Log.d(TAG, "Loading image - Full URL: " + fullImageUrl);

                // Load with Glide with enhanced error handling
                Glide.with(context)
                        .load(fullImageUrl)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.img)
                                .error(R.drawable.img)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .skipMemoryCache(false))
                        .into(imageView);

                // Glide loads asynchronously, so this only means the request was queued. The img
                // drawable shows meanwhile and stays if the load fails, and DiskCacheStrategy.ALL
                // keeps both the downloaded and the resized image on disk.
                Log.v(TAG, "Image load initiated");
            } else {
                Log.w(TAG, "Image URL is null or empty, using placeholder");
                imageView.setImageResource(R.drawable.img);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error loading image: " + e.getMessage(), e);
            imageView.setImageResource(R.drawable.img);
        }
    }

    @Override
    public int getItemCount() {
        int count = categoryList != null ? categoryList.size() : 0;
        Log.v(TAG, "getItemCount called - returning: " + count);
        return count;
    }

    /**
     * Keeps the given list object itself; notifyDataSetChanged then rebinds every visible row
     * because no per-item change is computed.
     */
    public void updateList(List<Category> newList) {
        Log.d(TAG, "updateList called - Old list size: " + (categoryList != null ? categoryList.size() : 0) +
                ", New list size: " + (newList != null ? newList.size() : "null"));

        this.categoryList = newList != null ? newList : new ArrayList<>();

        Log.i(TAG, "Notifying data set changed");
        notifyDataSetChanged();
        Log.v(TAG, "List updated successfully");
    }

    // Additional utility method to clear the list safely
    public void clear() {
        // Empties the held list in place, which also empties the list the caller passed in, then
        // redraws all rows.
        Log.d(TAG, "clear called");
        if (categoryList != null) {
            categoryList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Caches the row's image and name views so binding does not search the view tree each time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private static final String TAG = "CategoryViewHolder";

        ImageView categoryImage;
        TextView categoryName;

        public ViewHolder(View itemView) {
            super(itemView);
            Log.d(TAG, "ViewHolder constructor called");

            try {
                categoryImage = itemView.findViewById(R.id.categoryImage);
                categoryName = itemView.findViewById(R.id.categoryName);

                // A missing child view is only logged, leaving that field null for
                // onBindViewHolder.
                if (categoryImage == null) {
                    Log.e(TAG, "categoryImage view not found!");
                }
                if (categoryName == null) {
                    Log.e(TAG, "categoryName view not found!");
                }

                Log.v(TAG, "ViewHolder initialized successfully");
            } catch (Exception e) {
                Log.e(TAG, "Error initializing ViewHolder: " + e.getMessage(), e);
            }
        }
    }
}
