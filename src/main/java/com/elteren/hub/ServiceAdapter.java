/*
 * Shows a list of service records as RecyclerView rows and turns taps on a row's phone or address
 * into dialer or map intents. The constructor keeps the list and a weak reference to a Context.
 * onCreateViewHolder inflates the row layout into a ViewHolder that finds its child views once.
 * onBindViewHolder then fills those views from the record at a position, using string resources
 * for blank fields and a drawable for a missing image. Each bind sets fresh click listeners that
 * reach makePhoneCall or openMap, which report failures through showToast. updateList and clear
 * change the held list and then call notifyDataSetChanged so RecyclerView rebinds every row.
 */
package com.elteren.hub;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for RecyclerView to display services.
 */
public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ViewHolder> {

    private static final String TAG = "ServiceAdapter";
    /**
     * The list passed in is kept as the same object, not copied, so clear() and any change the
     * caller makes act on one shared list; after construction it is never null.
     */
    private List<Service> serviceList;
    /**
     * Held weakly so the adapter does not keep the Context from being garbage collected; once it
     * is collected, getSafeContext returns null and binding stops.
     */
    private WeakReference<Context> contextRef;

    /**
     * Constructor with context reference for safety
     */
    public ServiceAdapter(List<Service> serviceList, Context context) {
        Log.d(TAG, "Constructor called - Initial list size: " + (serviceList != null ? serviceList.size() : "null") +
                ", Context: " + (context != null ? "valid" : "null"));
        this.serviceList = serviceList != null ? serviceList : new ArrayList<>();
        this.contextRef = new WeakReference<>(context);
        Log.i(TAG, "Adapter initialized with " + this.serviceList.size() + " services");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder called - viewType: " + viewType);
        try {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // still passed so the row's layout params are resolved against it.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_service, parent, false);
            Log.v(TAG, "View inflated successfully");
            return new ViewHolder(view);
        } catch (Exception e) {
            // The fallback holder wraps a bare View with no children, so every lookup in the
            // ViewHolder constructor finds nothing and all its view fields stay null.
            Log.e(TAG, "Error inflating view: " + e.getMessage(), e);
            // Return a basic view holder if inflation fails
            return new ViewHolder(new View(parent.getContext()));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder called - position: " + position + ", total items: " + getItemCount());

        // Resolved once per bind and captured by the click listeners below, which use it for
        // intents and toasts; if it has been collected, the row keeps whatever it showed from its
        // last bind.
        Context context = getSafeContext();
        if (context == null) {
            Log.w(TAG, "Context is null, skipping binding");
            return;
        }

        // A position outside the list, such as index 5 when the list holds 5 items, or a null
        // entry leaves the row unchanged instead of failing the bind.
        if (position < 0 || position >= serviceList.size()) {
            Log.w(TAG, "Invalid position: " + position + ", list size: " + serviceList.size());
            return;
        }

        Service service = serviceList.get(position);
        if (service == null) {
            Log.w(TAG, "Service is null at position: " + position);
            return;
        }

        Log.v(TAG, "Binding service: " + service.toString());

        // Set data to views with null safety
        String serviceName = service.getName();
        // Each of the four text fields follows one rule: a value that is null or only whitespace
        // shows a string resource, and a real value is shown trimmed, so "  Plumber " shows as
        // "Plumber".
        if (serviceName != null && !serviceName.trim().isEmpty()) {
            holder.txtName.setText(serviceName.trim());
            Log.v(TAG, "Set service name: " + serviceName);
        } else {
            holder.txtName.setText(context.getString(R.string.unknown_service));
            Log.w(TAG, "Service name is null or empty at position: " + position);
        }

        String servicePhone = service.getPhone();
        if (servicePhone != null && !servicePhone.trim().isEmpty()) {
            holder.txtPhone.setText(servicePhone.trim());
            Log.v(TAG, "Set phone: " + servicePhone);
        } else {
            holder.txtPhone.setText(context.getString(R.string.no_phone_available));
            Log.w(TAG, "Phone is null or empty at position: " + position);
        }

        String serviceAddress = service.getAddress();
        if (serviceAddress != null && !serviceAddress.trim().isEmpty()) {
            holder.txtLocation.setText(serviceAddress.trim());
            Log.v(TAG, "Set address: " + serviceAddress);
        } else {
            holder.txtLocation.setText(context.getString(R.string.no_address_available));
            Log.w(TAG, "Address is null or empty at position: " + position);
        }

        String serviceDescription = service.getDescription();
        if (serviceDescription != null && !serviceDescription.trim().isEmpty()) {
            holder.txtDescription.setText(serviceDescription.trim());
            Log.v(TAG, "Set description: " + serviceDescription.length() + " chars");
        } else {
            holder.txtDescription.setText(context.getString(R.string.no_description_available));
            Log.w(TAG, "Description is null or empty at position: " + position);
        }

        // Load image using Glide with safety checks
        loadImageSafely(context, service.getImage(), holder.imgProfile);

        // Handle call button click with safety checks
        holder.btnCall.setOnClickListener(v -> {
            // Listeners are set on every bind, replacing those from the row's previous item, and
            // each captures this bind's service object, position and context; the phone and
            // address are read from that object at tap time.
            Log.i(TAG, "Call button clicked for service: " + service.getName() + " at position: " + position);

            // A blank number gives the no-phone toast, while a number with no digits or plus left
            // after cleaning, such as "n/a", gives the invalid-number toast.
            if (service.getPhone() != null && !service.getPhone().trim().isEmpty()) {
                String phoneNumber = cleanPhoneNumber(service.getPhone());
                Log.d(TAG, "Original phone: " + service.getPhone() + ", Cleaned: " + phoneNumber);

                if (!phoneNumber.isEmpty()) {
                    Log.i(TAG, "Initiating call to: " + phoneNumber);
                    makePhoneCall(context, phoneNumber);
                } else {
                    Log.w(TAG, "Invalid phone number after cleaning");
                    showToast(context, context.getString(R.string.invalid_phone_number));
                }
            } else {
                Log.w(TAG, "No phone number available");
                showToast(context, context.getString(R.string.no_phone_available));
            }
        });

        // Handle location button click with safety checks
        holder.btnLocation.setOnClickListener(v -> {
            Log.i(TAG, "Location button clicked for service: " + service.getName() + " at position: " + position);

            // The address is trimmed before it becomes the map query; a blank address gives a
            // toast instead.
            if (service.getAddress() != null && !service.getAddress().trim().isEmpty()) {
                Log.d(TAG, "Opening map for address: " + service.getAddress());
                openMap(context, service.getAddress().trim());
            } else {
                Log.w(TAG, "No address available");
                showToast(context, context.getString(R.string.no_address_available));
            }
        });

        // Phone and address texts are clickable too
        holder.txtPhone.setOnClickListener(v -> {
            // Unlike the call button, a tap on the phone text does nothing, with no toast, when
            // the number is blank or cleans to an empty string.
            Log.i(TAG, "Phone text clicked for service: " + service.getName() + " at position: " + position);
            if (service.getPhone() != null && !service.getPhone().trim().isEmpty()) {
                String phoneNumber = cleanPhoneNumber(service.getPhone());
                if (!phoneNumber.isEmpty()) {
                    Log.d(TAG, "Initiating call via text click to: " + phoneNumber);
                    makePhoneCall(context, phoneNumber);
                }
            }
        });

        // Works like the location button, but a blank address is ignored without a toast.
        holder.txtLocation.setOnClickListener(v -> {
            Log.i(TAG, "Location text clicked for service: " + service.getName() + " at position: " + position);
            if (service.getAddress() != null && !service.getAddress().trim().isEmpty()) {
                Log.d(TAG, "Opening map via text click for address: " + service.getAddress());
                openMap(context, service.getAddress().trim());
            }
        });

        Log.v(TAG, "Binding completed for position: " + position);
    }

    /**
     * Get safe context reference
     */
    private Context getSafeContext() {
        // Yields null once the weakly held Context has been garbage collected; callers treat that
        // as having no Context.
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
            // The record's image value is joined onto the base_url string resource; if that
            // resource is blank, the profile drawable is shown and no load starts.
            String baseUrl = context.getString(R.string.base_url);
            if (baseUrl == null || baseUrl.trim().isEmpty()) {
                Log.w(TAG, "Base URL is null or empty");
                imageView.setImageResource(R.drawable.profile);
                return;
            }

            if (imageUrl != null && !imageUrl.trim().isEmpty()) {
                String fullImageUrl = baseUrl.trim();
                // A slash is added only when neither side has one: "files" plus "a.png" gives
                // "files/a.png". "files/" plus "a.png" is joined as it stands, and "files/" plus
                // "/a.png" drops one slash.
                if (!fullImageUrl.endsWith("/") && !imageUrl.trim().startsWith("/")) {
                    fullImageUrl += "/";
                } else if (fullImageUrl.endsWith("/") && imageUrl.trim().startsWith("/")) {
                    fullImageUrl = fullImageUrl.substring(0, fullImageUrl.length() - 1);
                }
                fullImageUrl += imageUrl.trim();

                Log.d(TAG, "Loading image - Full URL: " + fullImageUrl);

                // Load image with Glide
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.profile)
                        .error(R.drawable.profile)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false);

                // Placeholder and error image are the same profile drawable; DiskCacheStrategy.ALL
                // caches both the fetched data and the decoded result, and the memory cache stays
                // on. into() replaces any earlier Glide request on the same ImageView, so a
                // recycled row does not end up with the previous item's image.
                Glide.with(context)
                        .load(fullImageUrl)
                        .apply(options)
                        .into(imageView);

                Log.v(TAG, "Image load initiated");
            } else {
                Log.w(TAG, "Image URL is null or empty, using placeholder");
                imageView.setImageResource(R.drawable.profile);
            }
        } catch (Exception e) {
            // Any exception while building the URL or starting the load ends with the profile
            // drawable, so a bad image never stops the rest of the bind.
            Log.e(TAG, "Error loading image: " + e.getMessage(), e);
            imageView.setImageResource(R.drawable.profile);
        }
    }

    /**
     * Clean phone number by removing all non-numeric characters except +
     */
    private String cleanPhoneNumber(String phone) {
        if (phone == null || phone.trim().isEmpty()) {
            return "";
        }
        // Trims, then removes every character other than digits and plus: "+12 (345) 678-9"
        // becomes "+123456789". A plus in the middle is kept too, and input with no digits gives
        // an empty string, which callers treat as invalid.
        return phone.trim().replaceAll("[^0-9+]", "");
    }

    /**
     * Initiate phone call with proper error handling
     */
    private void makePhoneCall(Context context, String phoneNumber) {
        if (context == null || phoneNumber == null || phoneNumber.isEmpty()) {
            return;
        }

        try {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));

            // Check if there's an app that can handle this intent
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Log.w(TAG, "No dialer app found");
                showToast(context, context.getString(R.string.no_dialer_app));
            }
        } catch (Exception e) {
            // Errors from parsing the URI or starting the activity become a cannot-call toast
            // instead of an exception escaping the click handler.
            Log.e(TAG, "Error making phone call: " + e.getMessage(), e);
            showToast(context, context.getString(R.string.cannot_make_call));
        }
    }

    /**
     * Open map with address with proper error handling
     */
    private void openMap(Context context, String address) {
        if (context == null || address == null || address.isEmpty()) {
            return;
        }

        try {
            Intent mapIntent = new Intent(Intent.ACTION_VIEW);
            // Uri.encode percent-encodes the whole address, so "Main St 5, Town" becomes
            // "Main%20St%205%2C%20Town" and cannot break the URI. The geo:0,0?q= form asks a map
            // app to search for that text instead of showing fixed coordinates.
            String encodedAddress = Uri.encode(address);
            mapIntent.setData(Uri.parse("geo:0,0?q=" + encodedAddress));

            // Check if there's an app that can handle this intent
            if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(mapIntent);
            } else {
                Log.w(TAG, "No map app found");
                showToast(context, context.getString(R.string.no_map_app));
            }
        } catch (Exception e) {
            Log.e(TAG, "Error opening map: " + e.getMessage(), e);
            showToast(context, context.getString(R.string.cannot_open_map));
        }
    }

    /**
     * Show toast message safely
     */
    private void showToast(Context context, String message) {
        // Null or empty messages are dropped, and an exception from showing the toast is only
        // logged.
        if (context == null || message == null || message.isEmpty()) {
            return;
        }

        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Error showing toast: " + e.getMessage(), e);
        }
    }

    @Override
    public int getItemCount() {
        // serviceList is never null after construction, so this is the list size; an empty list
        // shows no rows.
        int count = serviceList != null ? serviceList.size() : 0;
        Log.v(TAG, "getItemCount called - returning: " + count);
        return count;
    }

    /**
     * Method to update the list with proper null safety
     */
    public void updateList(List<Service> newList) {
        Log.d(TAG, "updateList called - Old list size: " + (serviceList != null ? serviceList.size() : 0) +
                ", New list size: " + (newList != null ? newList.size() : "null"));

        // A null list becomes a new empty list, and any other list is held as given.
        // notifyDataSetChanged reports no finer change, so RecyclerView rebinds every visible row.
        this.serviceList = newList != null ? newList : new ArrayList<>();
        Log.i(TAG, "Notifying data set changed");
        notifyDataSetChanged();
        Log.v(TAG, "List updated successfully");
    }

    /**
     * Method to clear the list
     */
    public void clear() {
        Log.d(TAG, "clear called");
        if (serviceList != null) {
            // Empties the held list in place, which is the same object the caller passed in, then
            // asks RecyclerView to redraw; getItemCount then returns 0.
            serviceList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * ViewHolder class to hold references to views for recycling with null safety
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private static final String TAG = "ServiceViewHolder";

        /**
         * Looked up once per inflated row so binding does not search the view tree each time;
         * btnCall and btnLocation are ImageViews that take the click listeners set in
         * onBindViewHolder.
         */
        ImageView imgProfile;
        ImageView btnCall, btnLocation;
        TextView txtName, txtPhone, txtLocation, txtDescription;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            Log.d(TAG, "ViewHolder constructor called");

            // A view id missing from the layout leaves its field null; this is only logged, and
            // the holder is still built.
            try {
                // Initialize views with null checks
                imgProfile = itemView.findViewById(R.id.imgProfile);
                btnCall = itemView.findViewById(R.id.btnCall);
                btnLocation = itemView.findViewById(R.id.btnLocation);

                txtName = itemView.findViewById(R.id.txtName);
                txtPhone = itemView.findViewById(R.id.txtPhone);
                txtLocation = itemView.findViewById(R.id.txtLocation);
                txtDescription = itemView.findViewById(R.id.txtDescription);

                // Verify all views were found
                if (imgProfile == null) Log.e(TAG, "imgProfile view not found!");
                if (btnCall == null) Log.e(TAG, "btnCall view not found!");
                if (btnLocation == null) Log.e(TAG, "btnLocation view not found!");
                if (txtName == null) Log.e(TAG, "txtName view not found!");
                if (txtPhone == null) Log.e(TAG, "txtPhone view not found!");
                if (txtLocation == null) Log.e(TAG, "txtLocation view not found!");
                if (txtDescription == null) Log.e(TAG, "txtDescription view not found!");

                Log.v(TAG, "ViewHolder initialized successfully");
            } catch (Exception e) {
                Log.e(TAG, "Error initializing ViewHolder: " + e.getMessage(), e);
            }
        }
    }
}
