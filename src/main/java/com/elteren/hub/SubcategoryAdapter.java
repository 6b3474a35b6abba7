/*
 * Shows a list of subcategories as tappable cards in a RecyclerView and hands a tapped card's
 * record to a listener supplied by the caller. The constructor keeps the list, a weak reference to
 * a Context and the listener. onCreateViewHolder inflates the card layout, and onBindViewHolder
 * fills in the name and starts an image load from the base_url resource joined with the record's
 * image path. Each bind replaces the card's click listener, which passes the bound record to
 * onSubcategoryClick. updateList and clear change the held list and then ask RecyclerView to
 * rebind all rows.
 */
package com.elteren.hub;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for RecyclerView to display subcategories
 */
public class SubcategoryAdapter extends RecyclerView.Adapter<SubcategoryAdapter.ViewHolder> {

    private static final String TAG = "SubcategoryAdapter";
    /**
     * Held as the same list object the caller passed, not copied, and never null after
     * construction; clear() empties that shared list.
     */
    private List<Subcategory> subcategoryList;
    /**
     * Weak so the adapter does not keep the Context alive; once it is collected, binding is
     * skipped and the card keeps its previous content.
     */
    private WeakReference<Context> contextRef;
    /**
     * May be null, in which case card taps are logged and ignored.
     */
    private OnSubcategoryClickListener listener;

    /**
     * Click listener interface
     */
    public interface OnSubcategoryClickListener {
        /**
         * Called from a card's click handler with the record that was bound to that card when its
         * listener was set.
         */
        void onSubcategoryClick(Subcategory subcategory);
    }

    /**
     * Constructor with safety parameters
     */
    public SubcategoryAdapter(List<Subcategory> subcategoryList,
                              Context context,
                              OnSubcategoryClickListener listener) {
        Log.d(TAG, "Constructor called - Initial list size: " + (subcategoryList != null ? subcategoryList.size() : "null") +
                ", Context: " + (context != null ? "valid" : "null") +
                ", Listener: " + (listener != null ? "set" : "null"));

        this.subcategoryList = subcategoryList != null ? subcategoryList : new ArrayList<>();
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;

        Log.i(TAG, "Adapter initialized with " + this.subcategoryList.size() + " subcategories");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder called - viewType: " + viewType);
        try {
            // attachToRoot is false because RecyclerView adds the card itself; the parent is still
            // passed so the layout params are resolved.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_subcategory, parent, false);
            Log.v(TAG, "View inflated successfully");
            return new ViewHolder(view);
        } catch (Exception e) {
            // The fallback holder wraps a bare View, so both view lookups find nothing and both
            // fields stay null.
            Log.e(TAG, "Error inflating view: " + e.getMessage(), e);
            // Return a basic view holder if inflation fails
            return new ViewHolder(new View(parent.getContext()));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder called - position: " + position + ", total items: " + getItemCount());

        Context context = getSafeContext();
        if (context == null) {
            Log.w(TAG, "Context is null, skipping binding");
            return;
        }

        // An out-of-range position or a null entry leaves the card unchanged instead of failing
        // the bind.
        if (position < 0 || position >= subcategoryList.size()) {
            Log.w(TAG, "Invalid position: " + position + ", list size: " + subcategoryList.size());
            return;
        }

        Subcategory subcategory = subcategoryList.get(position);
        if (subcategory == null) {
            Log.w(TAG, "Subcategory is null at position: " + position);
            return;
        }

        Log.v(TAG, "Binding subcategory: " + subcategory.toString());

        // Set subcategory name with null safety
        String subcategoryName = subcategory.getName();
        // A null or whitespace-only name shows the unknown_subcategory string; otherwise the name
        // is shown trimmed.
        if (subcategoryName != null && !subcategoryName.trim().isEmpty()) {
            holder.subcategoryName.setText(subcategoryName.trim());
            Log.v(TAG, "Set subcategory name: " + subcategoryName);
        } else {
            holder.subcategoryName.setText(context.getString(R.string.unknown_subcategory));
            Log.w(TAG, "Subcategory name is null or empty at position: " + position);
        }

        // Load subcategory image using Glide with safety checks
        loadImageSafely(context, subcategory.getImage(), holder.subcategoryImage);

        // Set click listener for entire card with logging
        holder.itemView.setOnClickListener(v -> {
            // The handler captures the subcategory object and position from this bind, so the
            // listener gets that same object even if updateList swaps the list before the tap.
            Log.i(TAG, "Subcategory clicked - Position: " + position + ", Subcategory: " + subcategory.toString());
            if (listener != null && subcategory != null) {
                Log.d(TAG, "Notifying listener about subcategory click");
                listener.onSubcategoryClick(subcategory);
            } else {
                Log.w(TAG, "Listener or subcategory is null, click event ignored");
            }
        });

        Log.v(TAG, "Binding completed for position: " + position);
    }

    /**
     * Get safe context reference
     */
    private Context getSafeContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    /**
     * Safely load image with null checks
     */
    private void loadImageSafely(Context context, String imageUrl, ImageView imageView) {
        if (context == null || imageView == null) {
            Log.w(TAG, "Context or ImageView is null, cannot load image");
            return;
        }

        try {
            // Unlike the service rows, the fallback here is the img drawable; it is shown when
            // base_url is blank, when the image path is blank, when the load fails and when an
            // exception is thrown.
            String baseUrl = context.getString(R.string.base_url);
            if (baseUrl == null || baseUrl.trim().isEmpty()) {
                Log.w(TAG, "Base URL is null or empty");
                imageView.setImageResource(R.drawable.img);
                return;
            }

            if (imageUrl != null && !imageUrl.trim().isEmpty()) {
                String fullImageUrl = baseUrl.trim();
                // A slash is added only when neither side has one: "files" plus "a.png" gives
                // "files/a.png". When both have one, "files/" plus "/a.png", one is dropped.
                if (!fullImageUrl.endsWith("/") && !imageUrl.startsWith("/")) {
                    fullImageUrl += "/";
                } else if (fullImageUrl.endsWith("/") && imageUrl.trim().startsWith("/")) {
                    fullImageUrl = fullImageUrl.substring(0, fullImageUrl.length() - 1);
                }
                fullImageUrl += imageUrl.trim();

                Log.d(TAG, "Loading image - Full URL: " + fullImageUrl);

                // Load image with Glide
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.img)
                        .error(R.drawable.img)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false);

                // into() ties the request to this ImageView and replaces an earlier one on a
                // recycled card; the disk cache keeps both the fetched and the decoded image.
                Glide.with(context)
                        .load(fullImageUrl)
                        .apply(options)
                        .into(imageView);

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
        // Equals the held list size, so an empty list shows no cards.
        int count = subcategoryList != null ? subcategoryList.size() : 0;
        Log.v(TAG, "getItemCount called - returning: " + count);
        return count;
    }

    /**
     * Method to update the list with proper null safety
     */
    public void updateList(List<Subcategory> newList) {
        Log.d(TAG, "updateList called - Old list size: " + (subcategoryList != null ? subcategoryList.size() : 0) +
                ", New list size: " + (newList != null ? newList.size() : "null"));

        // Null becomes a new empty list; notifyDataSetChanged reports no finer change, so every
        // visible card is rebound.
        this.subcategoryList = newList != null ? newList : new ArrayList<>();
        Log.i(TAG, "Notifying data set changed");
        notifyDataSetChanged();
        Log.v(TAG, "List updated successfully");
    }

    /**
     * Method to clear the list
     */
    public void clear() {
        Log.d(TAG, "clear called");
        if (subcategoryList != null) {
            // Clears the held list in place, so the caller's list is emptied too, and then asks
            // RecyclerView to redraw with 0 items.
            subcategoryList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * ViewHolder class for recycling views
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private static final String TAG = "SubcategoryViewHolder";

        /**
         * Found once per inflated card and reused on each bind.
         */
        ImageView subcategoryImage;
        TextView subcategoryName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            Log.d(TAG, "ViewHolder constructor called");

            try {
                // Initialize views with null checks
                subcategoryImage = itemView.findViewById(R.id.subcategoryImage);
                // A missing id leaves its field null; that is only logged, and the holder is still
                // built.
                subcategoryName = itemView.findViewById(R.id.subcategoryName);

                // Verify all views were found
                if (subcategoryImage == null) Log.e(TAG, "subcategoryImage view not found!");
                if (subcategoryName == null) Log.e(TAG, "subcategoryName view not found!");

                Log.v(TAG, "ViewHolder initialized successfully");
            } catch (Exception e) {
                Log.e(TAG, "Error initializing ViewHolder: " + e.getMessage(), e);
            }
        }
    }
}
