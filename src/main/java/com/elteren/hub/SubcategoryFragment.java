/*
 * Loads the subcategories of one category from a Retrofit service, shows them in a searchable
 * grid, and opens a ServiceFragment when an item is tapped. onCreateView reads the arguments,
 * wires the views, builds the ApiService and starts the first load. onResume, swipe-to-refresh and
 * delayed retries call loadSubcategories again later. Each load passes the isLoading guard and
 * then the category, network and service checks before its asynchronous call, whose callbacks
 * switch the screen between loading, content and empty states. The last good list stays in
 * subcategoryList, and the search box filters it into filteredList for the adapter, while
 * isDestroyed and getSafeContext stop late callbacks from touching a fragment that has gone.
 */
package com.elteren.hub;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shows the subcategories of one category in a three-column grid, with a search box that filters
 * by name and swipe-to-refresh. The category comes from the "category_id" and "category_name"
 * arguments. Failed loads caused by timeouts, I/O errors or HTTP 408/500/502/503/504 are retried
 * after 3 seconds, up to three times in a row.
 */
public class SubcategoryFragment extends Fragment implements SubcategoryAdapter.OnSubcategoryClickListener {
    
    private static final String TAG = "SubcategoryFragment";
    
    private RecyclerView subcategoriesRecyclerView;
    private ProgressBar progressBar;
    private TextView emptyText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EditText searchEditText;
    private SubcategoryAdapter subcategoryAdapter;
    /**
     * Holds the items from the last reply whose isSuccess was true. The adapter is built with it,
     * and filtering, updateUI and the offline branch of onResume all read it.
     */
    private List<Subcategory> subcategoryList = new ArrayList<>();
    /**
     * Scratch list that each filterSubcategories call empties, refills and hands to the adapter;
     * it never feeds back into subcategoryList.
     */
    private List<Subcategory> filteredList = new ArrayList<>();
    private ApiService apiService;
    /**
     * Stays 0 when the argument is absent, and loadSubcategories rejects any value of 0 or below
     * as an invalid category.
     */
    private int categoryId = 0;
    private String categoryName = "";
    
    /**
     * Set in onDestroy and read by getSafeContext, the network callbacks, the retry runnable and
     * showToast, so work that finishes after destruction is dropped.
     */
    private boolean isDestroyed = false;
    /**
     * True from the start of a load until it exits early or a callback runs. It blocks overlapping
     * loads and makes showEmptyState do nothing.
     */
    private boolean isLoading = false;
    /** Automatic retries in a row since the last successful reply. */
    private int retryCount = 0;
    /**
     * With 3, one run of failures can cost four requests in all: the first request plus three
     * retries.
     */
    private static final int MAX_RETRIES = 3;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate called");
        // Both flags start false for a new instance, so the lifecycle guards and the
        // duplicate-load check begin open.
        isDestroyed = false;
        isLoading = false;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView called");
        
        View view = inflater.inflate(R.layout.fragment_subcategory, container, false);
        
        // Returning null leaves the fragment without a view; nothing below runs, so no load starts
        // from here.
        if (view == null) {
            Log.e(TAG, "Failed to inflate view");
            return null;
        }
        
        Log.v(TAG, "View inflated successfully");
        
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing keys give 0 and an empty name. The 0 later stops the load with the
            // invalid-category message, and the empty name makes the toolbar fall back to the
            // generic subcategories string.
            categoryId = arguments.getInt("category_id", 0);
            categoryName = arguments.getString("category_name", "");
            Log.i(TAG, "Arguments received - Category ID: " + categoryId + 
                  ", Category Name: " + categoryName);
        } else {
            Log.w(TAG, "No arguments provided in Bundle");
        }
        
        subcategoriesRecyclerView = view.findViewById(R.id.categoriesRecyclerView);
        progressBar = view.findViewById(R.id.progressBar);
        emptyText = view.findViewById(R.id.emptyText);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        searchEditText = view.findViewById(R.id.searchEditText);
        
        Log.d(TAG, "View initialization results:\n" +
              "- subcategoriesRecyclerView: " + (subcategoriesRecyclerView != null ? "found" : "null") + "\n" +
              "- progressBar: " + (progressBar != null ? "found" : "null") + "\n" +
              "- emptyText: " + (emptyText != null ? "found" : "null") + "\n" +
              "- swipeRefreshLayout: " + (swipeRefreshLayout != null ? "found" : "null") + "\n" +
              "- searchEditText: " + (searchEditText != null ? "found" : "null"));
        
        // If any view is missing, setup stops here with no adapter, service, load, listeners or
        // title. onResume may still try a load, which then ends at one of its checks.
        if (subcategoriesRecyclerView == null || progressBar == null || 
            emptyText == null || swipeRefreshLayout == null || searchEditText == null) {
            Log.e(TAG, "One or more views failed to initialize!");
            return view;
        }
        
        try {
            // Sets three columns per row. A failure here is only logged, and the adapter is still
            // attached below.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getSafeContext(), 3);
            subcategoriesRecyclerView.setLayoutManager(gridLayoutManager);
            Log.v(TAG, "RecyclerView layout manager set");
        } catch (Exception e) {
            Log.e(TAG, "Error setting layout manager: " + e.getMessage(), e);
        }
        
        // The adapter gets subcategoryList and this fragment as click listener, so taps come back
        // through onSubcategoryClick.
        subcategoryAdapter = new SubcategoryAdapter(subcategoryList, getSafeContext(), this);
        subcategoriesRecyclerView.setAdapter(subcategoryAdapter);
        Log.i(TAG, "SubcategoryAdapter initialized and set");
        
        // Without a service no request can be made. The screen shows the network error, and the
        // search watcher, refresh listener and toolbar title are never set up.
        if (!initializeRetrofit()) {
            showEmptyState(R.string.network_error);
            return view;
        }
        
        // Default text for the empty view; later empty states overwrite it with their own message.
        emptyText.setText(R.string.no_subcategories_found);
        Log.v(TAG, "Empty text initialized");
        
        Log.i(TAG, "Initiating subcategories load for Category ID: " + categoryId);
        // First load. If it is still in flight when onResume runs, the load started there is
        // skipped by the isLoading guard instead of sending a second request.
        loadSubcategories();
        
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters the stored list at once. A null sequence counts as an
                // empty query, which shows everything.
                String query = s != null ? s.toString() : "";
                Log.d(TAG, "onTextChanged: '" + query + "'");
                filterSubcategories(query);
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        // With no validated network, loadSubcategories is not called, so the spinner has to be
        // stopped here.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            Log.i(TAG, "Swipe to refresh triggered");
            if (isNetworkAvailable()) {
                loadSubcategories();
            } else {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                showEmptyState(R.string.network_error);
            }
        });
        
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            // getSafeString yields an empty string when the context is gone, so the title can
            // still end up empty.
            String titleToUse = (categoryName != null && !categoryName.isEmpty()) ? 
                                categoryName : getSafeString(R.string.subcategories);
            mainActivity.updateToolbarTitle(titleToUse);
            Log.d(TAG, "Toolbar title updated to: " + titleToUse);
        }
        
        Log.i(TAG, "SubcategoryFragment setup completed");
        
        return view;
    }

    private boolean initializeRetrofit() {
        // Resource strings need a context. Without one the service stays null and every load stops
        // at the null-service check.
        if (getSafeContext() == null) {
            Log.e(TAG, "Context is null, cannot initialize Retrofit");
            return false;
        }
        
        String baseUrl = getSafeString(R.string.base_url);
        Log.d(TAG, "Base URL from resources: " + baseUrl);
        
        if (baseUrl == null || baseUrl.trim().isEmpty()) {
            Log.e(TAG, "Base URL is null or empty!");
            return false;
        }
        
        baseUrl = baseUrl.trim();
        // Retrofit rejects a base URL whose path does not end in a slash, so one is added. For
        // example, a value ending in /api becomes /api/, and relative endpoint paths then resolve
        // under it.
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
            Log.v(TAG, "Base URL modified to: " + baseUrl);
        }
        
        try {
            Log.d(TAG, "Creating Retrofit instance");
            // NetworkUtils supplies the HTTP client, so client settings come from there rather
            // than from this class.
            OkHttpClient okHttpClient = NetworkUtils.createOkHttpClient();
            
            // Gson turns each reply body into an ApiResponse.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            
            apiService = retrofit.create(ApiService.class);
            Log.i(TAG, "Retrofit and ApiService initialized successfully");
            return true;
            
        } catch (IllegalArgumentException e) {
            // Retrofit.Builder.baseUrl throws this for a URL it cannot parse; the user sees a
            // configuration message instead of the fragment crashing.
            Log.e(TAG, "Invalid base URL configuration: " + e.getMessage(), e);
            showToast("Server configuration error. Please contact support.");
            return false;
        } catch (Exception e) {
            Log.e(TAG, "Error initializing Retrofit: " + e.getMessage(), e);
            showToast("Cannot connect to server. Please check internet.");
            return false;
        }
    }

    /**
     * Returns null instead of the context once the fragment is detached or destroyed, and every UI
     * and network helper here treats null as a signal to stop.
     */
    private Context getSafeContext() {
        Context context = getContext();
        if (context == null || isDetached() || isDestroyed) {
            return null;
        }
        return context;
    }

    /**
     * Never returns null: a missing context or a failed lookup gives an empty string. That lets
     * initializeRetrofit's empty check also catch a missing context, while titles may simply come
     * out empty.
     */
    private String getSafeString(int resId) {
        Context context = getSafeContext();
        if (context == null) {
            return "";
        }
        try {
            return context.getString(resId);
        } catch (Exception e) {
            Log.e(TAG, "Error getting string resource: " + e.getMessage(), e);
            return "";
        }
    }
    
    /**
     * A network counts only when it offers internet access and the system has validated it, so
     * Wi-Fi without working internet gives false. A missing manager, missing capabilities or any
     * exception also give false.
     */
    private boolean isNetworkAvailable() {
        Context context = getSafeContext();
        if (context == null) return false;
        
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return false;
            
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (capabilities == null) return false;
            
            boolean hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            boolean isValidated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            
            Log.d(TAG, "Network capabilities - HasInternet: " + hasInternet + ", Validated: " + isValidated);
            
            return hasInternet && isValidated;
        } catch (Exception e) {
            Log.e(TAG, "Error checking network: " + e.getMessage(), e);
            return false;
        }
    }
    
    private void loadSubcategories() {
        // A second call while a request is in flight only stops the swipe spinner, because the
        // running request will update the screen itself.
        if (isLoading) {
            Log.d(TAG, "Already loading subcategories, skipping duplicate call");
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }
        
        Log.d(TAG, "loadSubcategories called - Category ID: " + categoryId);
        
        // Also stops the spinner when the fragment is no longer usable, since no callback will
        // come to do it.
        if (getSafeContext() == null || isDestroyed) {
            Log.w(TAG, "Fragment not attached or destroyed, aborting loadSubcategories");
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }
        
        // Set before the checks below. Each early exit must clear it before calling
        // showEmptyState, which does nothing while it is true.
        isLoading = true;
        showLoading(true);
        
        // showLoading leaves the empty text as it is, so it is hidden here by hand.
        if (emptyText != null) {
            emptyText.setVisibility(View.GONE);
        }
        
        // Only logs the network capabilities; it has no effect on whether the load goes on.
        debugNetworkInfo();
        
        // For example, a fragment opened without arguments has categoryId 0 and ends here with the
        // invalid-category message and no request.
        if (categoryId <= 0) {
            Log.e(TAG, "Invalid category ID: " + categoryId);
            isLoading = false;
            showLoading(false);
            showEmptyState(R.string.invalid_category);
            showToast("Invalid category. Please go back and try again.");
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }
        
        // Checked here as well as in the callers, because onCreateView and the retry runnable call
        // this without checking first.
        if (!isNetworkAvailable()) {
            Log.w(TAG, "No network available");
            isLoading = false;
            showLoading(false);
            showEmptyState(R.string.network_error);
            showToast("No internet connection. Please check your network.");
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }
        
        // Null when initializeRetrofit failed or never ran.
        if (apiService == null) {
            Log.e(TAG, "API service is null!");
            isLoading = false;
            showLoading(false);
            showEmptyState(R.string.network_error);
            showToast("Connection error. Please restart the app.");
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }
        
        Log.v(TAG, "UI set to loading state");
        
        Log.i(TAG, "Making API call to get subcategories for category ID: " + categoryId);
        // enqueue runs the request off the main thread. On Android, Retrofit delivers both
        // callbacks on the main thread, so they can touch views directly.
        Call<ApiResponse> call = apiService.getSubcategories(categoryId);
        
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Cleared first in every outcome, including a destroyed fragment, so the guard
                // never stays stuck.
                isLoading = false;
                Log.d(TAG, "API Response received - Code: " + response.code() + 
                      ", Category ID: " + categoryId);
                
                if (isDestroyed || getSafeContext() == null) {
                    Log.w(TAG, "Fragment destroyed during API response");
                    return;
                }
                
                // Hides the progress bar and shows the grid before the outcome is known; the
                // empty-state branches below hide the grid again.
                showLoading(false);
                
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                    Log.v(TAG, "Swipe refresh stopped");
                }
                
                // isSuccessful means an HTTP 2xx code. A 2xx with no body falls to the else
                // branch; for example, 204 is not retried and shows "Network error (Code: 204).
                // Please try again."
                if (response.isSuccessful() && response.body() != null) {
                    // Only a reply with a body resets the retry budget, so retryCount counts
                    // failures in a row.
                    retryCount = 0;
                    ApiResponse apiResponse = response.body();
                    Log.i(TAG, "API call successful - Success: " + apiResponse.isSuccess() + 
                          ", Message: " + apiResponse.getMessage());
                    
                    if (apiResponse.isSuccess()) {
                        // The stored list is emptied before the new items are read, so a reply
                        // with no items leaves it empty, and later filtering finds nothing.
                        subcategoryList.clear();
                        List<Subcategory> subcategories = apiResponse.getSubcategories();
                        
                        Log.d(TAG, "Received " + (subcategories != null ? subcategories.size() : 0) + " subcategories");
                        
                        if (subcategories != null && !subcategories.isEmpty()) {
                            subcategoryList.addAll(subcategories);
                            
                            for (Subcategory subcat : subcategories) {
                                if (subcat != null) {
                                    Log.v(TAG, "Subcategory: " + subcat.toString());
                                }
                            }
                            
                            Log.i(TAG, "Subcategories loaded successfully, updating UI");
                            // updateUI shows the grid and reapplies any search text the user typed
                            // during the load.
                            updateUI();
                        } else {
                            Log.w(TAG, "Subcategory list is empty after API call");
                            showEmptyState(R.string.no_subcategories_found);
                            showToast("No subcategories available for this category.");
                        }
                    } else {
                        Log.w(TAG, "API returned unsuccessful response");
                        // The stored list is left as it was here, since it is only cleared when
                        // isSuccess is true.
                        showEmptyState(R.string.no_subcategories_found);
                        String errorMsg = apiResponse.getMessage() != null ? 
                                          apiResponse.getMessage() : "Server returned an error";
                        Log.e(TAG, "API Error: " + errorMsg);
                        showToast("Server error: " + errorMsg);
                    }
                } else {
                    Log.e(TAG, "API call failed - HTTP Code: " + response.code() + 
                          ", Message: " + (response.message() != null ? response.message() : "No message"));
                    
                    int statusCode = response.code();
                    // These status codes are treated as temporary and retried after a delay, up to
                    // MAX_RETRIES times in a row. Other codes, and the last of these, show a
                    // message from getHttpErrorMessage and stop.
                    if ((statusCode == 408 || statusCode == 500 || statusCode == 502 || statusCode == 503 || statusCode == 504)
                            && retryCount < MAX_RETRIES) {
                        // Worked sequence: 503 replies seen with retryCount 0, 1 and 2 each
                        // schedule a retry and raise it to 1, 2 and 3. The fourth 503 sees 3,
                        // skips this branch and shows the 502/503/504 message.
                        Log.w(TAG, "Server error " + statusCode + ", retrying...");
                        showToast("Server issue. Retrying...");
                        retryLoadSubcategories();
                        return;
                    }
                    
                    showEmptyState(R.string.network_error);
                    showToast(getHttpErrorMessage(statusCode));
                }
            }
            
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Cleared before the destroyed check, as in onResponse.
                isLoading = false;
                Log.e(TAG, "API call failed with exception: " + t.getMessage());
                
                if (isDestroyed || getSafeContext() == null) {
                    Log.w(TAG, "Fragment destroyed during API failure");
                    return;
                }
                
                showLoading(false);
                
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                    Log.v(TAG, "Swipe refresh stopped due to failure");
                }
                
                String errorMessage;
                
                // Order matters: ConnectException, SSLHandshakeException and UnknownHostException
                // are IOExceptions too. Only timeouts and IOExceptions that match none of those
                // three reach a retry; the three named types stop with their own message.
                if (t instanceof SocketTimeoutException) {
                    Log.e(TAG, "Socket timeout - server not responding");
                    errorMessage = "Connection timeout. Server might be busy. Retrying...";
                    // The empty state is shown before the retry so the screen is not blank during
                    // the wait. Whether a retry is really scheduled is decided by
                    // retryLoadSubcategories from retryCount.
                    showEmptyState(R.string.network_error);
                    showToast(errorMessage);
                    retryLoadSubcategories();
                    return;
                } 
                else if (t instanceof ConnectException) {
                    Log.e(TAG, "Connection failed - server might be down or unreachable");
                    errorMessage = "Cannot connect to server. Please check your internet connection.";
                }
                else if (t instanceof SSLHandshakeException) {
                    Log.e(TAG, "SSL certificate error");
                    errorMessage = "Security certificate error. Please try updating the app.";
                }
                else if (t instanceof UnknownHostException) {
                    Log.e(TAG, "Unknown host - DNS resolution failed");
                    errorMessage = "Cannot resolve server address. Please check your internet.";
                }
                else if (t instanceof IOException) {
                    Log.e(TAG, "Network I/O error");
                    errorMessage = "Network error. Please check your connection and try again.";
                    showEmptyState(R.string.network_error);
                    showToast(errorMessage);
                    retryLoadSubcategories();
                    return;
                }
                else {
                    // Any other throwable lands here without a retry.
                    errorMessage = "An unexpected error occurred. Please try again.";
                }
                
                showEmptyState(R.string.network_error);
                showToast(errorMessage);
                
                // The full stack trace is logged only on the paths that do not retry.
                Log.e(TAG, "Network error details: ", t);
            }
        });
    }
    
    /**
     * Waits 3000 ms, then reloads only if the fragment and its view still exist; a view made
     * again loads anew. At most MAX_RETRIES retries run in a row. The load goes through the usual
     * duplicate and network checks again.
     */
    private void retryLoadSubcategories() {
        // Checked before incrementing, so with MAX_RETRIES at 3 the counter stops at 3 until a
        // reply with a body resets it.
        if (retryCount >= MAX_RETRIES) {
            Log.w(TAG, "Not retrying again after " + retryCount + " retries");
            return;
        }
        retryCount++;
        // The Handler binds to the calling thread's looper. Called from the Retrofit callbacks on
        // the main thread, it runs the delayed load there as well.
        new Handler().postDelayed(() -> {
            // getView() covers the case where only the view was destroyed during the wait, since
            // loadSubcategories itself does not check the view.
            if (!isDestroyed && getSafeContext() != null && getView() != null) {
                Log.i(TAG, "Retrying API call...");
                loadSubcategories();
            } else {
                Log.w(TAG, "Cannot retry - fragment or its view destroyed, or detached");
            }
        }, 3000);
    }
    
    /**
     * Maps a status to a user message. For example, 404 gives the not-found text, and 418, which
     * is not listed, gives "Network error (Code: 418). Please try again."
     */
    private String getHttpErrorMessage(int statusCode) {
        switch (statusCode) {
            case 400:
                return "Bad request. Please contact support.";
            case 401:
            case 403:
                return "Access denied. Please try again.";
            case 404:
                return "Subcategories not found for this category.";
            case 408:
                return "Request timeout. Please try again.";
            case 500:
                return "Internal server error. Please try later.";
            case 502:
            case 503:
            case 504:
                return "Server is temporarily unavailable. Please try again.";
            default:
                return "Network error (Code: " + statusCode + "). Please try again.";
        }
    }
    
    /**
     * Writes the active network's transports, capabilities, downstream bandwidth and signal
     * strength to the debug log and does nothing else; every failure is logged and swallowed.
     */
    private void debugNetworkInfo() {
        Context context = getSafeContext();
        if (context == null) {
            Log.e(TAG, "Context is null in debugNetworkInfo");
            return;
        }
        
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                Log.e(TAG, "ConnectivityManager is null");
                return;
            }
            
            Network network = cm.getActiveNetwork();
            
            if (network != null) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                
                if (capabilities != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Network Capabilities:\n");
                    sb.append("  TRANSPORT_WIFI: ").append(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)).append("\n");
                    sb.append("  TRANSPORT_CELLULAR: ").append(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)).append("\n");
                    sb.append("  NET_CAPABILITY_INTERNET: ").append(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)).append("\n");
                    sb.append("  NET_CAPABILITY_VALIDATED: ").append(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)).append("\n");
                    sb.append("  NET_CAPABILITY_NOT_METERED: ").append(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)).append("\n");
                    sb.append("  Link Speed: ").append(capabilities.getLinkDownstreamBandwidthKbps()).append(" Kbps down\n");
                    sb.append("  Signal Strength: ").append(capabilities.getSignalStrength()).append("\n");
                    
                    Log.d(TAG, sb.toString());
                } else {
                    Log.e(TAG, "No network capabilities");
                }
            } else {
                Log.e(TAG, "No active network");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting network info: " + e.getMessage(), e);
        }
    }
    
    /**
     * Turns a ConnectivityManager type constant into a label, falling back to "Unknown (n)" with
     * the raw number.
     */
    private String getNetworkType(int type) {
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE: return "Mobile";
            case ConnectivityManager.TYPE_WIFI: return "WiFi";
            case ConnectivityManager.TYPE_ETHERNET: return "Ethernet";
            case ConnectivityManager.TYPE_VPN: return "VPN";
            default: return "Unknown (" + type + ")";
        }
    }
    
    private void filterSubcategories(String query) {
        Log.d(TAG, "filterSubcategories called - Query: '" + query + "', Current list size: " + subcategoryList.size());
        
        filteredList.clear();
        
        // A blank query, including one of only spaces, copies the whole stored list.
        if (query == null || query.trim().isEmpty()) {
            Log.v(TAG, "Query is empty, showing all subcategories");
            filteredList.addAll(subcategoryList);
        } else {
            // Matching is a case-insensitive substring test on the name after trimming the query.
            // For example, " Pla " becomes "pla" and matches both "Plant Care" and "Explain". Null
            // items and null names never match.
            String filterQuery = query.toLowerCase().trim();
            Log.d(TAG, "Filtering with query: " + filterQuery);
            
            for (Subcategory subcategory : subcategoryList) {
                if (subcategory != null) {
                    String name = subcategory.getName();
                    if (name != null && name.toLowerCase().contains(filterQuery)) {
                        filteredList.add(subcategory);
                        Log.v(TAG, "Subcategory matched: " + name);
                    }
                }
            }
            Log.i(TAG, "Filter found " + filteredList.size() + " matches for query: " + query);
        }
        
        if (subcategoryAdapter != null) {
            Log.d(TAG, "Updating adapter with filtered list");
            // The adapter receives filteredList itself, which the next call empties and refills.
            subcategoryAdapter.updateList(filteredList);
        } else {
            Log.w(TAG, "SubcategoryAdapter is null during filtering");
        }
        
        // No match shows the no-results text, including for a blank query over an empty stored
        // list. showEmptyState does nothing during a load, though, so typing then leaves the
        // loading view.
        if (filteredList.isEmpty()) {
            Log.w(TAG, "No results found for query: " + query);
            showEmptyState(R.string.no_results_found);
        } else {
            Log.v(TAG, "Showing filtered results");
            showContent();
        }
    }
    
    private void showLoading(boolean show) {
        Log.d(TAG, "showLoading: " + show);
        
        if (progressBar != null) {
            // The progress bar and the grid are switched opposite to each other; the empty text is
            // not touched here.
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        
        if (subcategoriesRecyclerView != null) {
            subcategoriesRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        
        Log.v(TAG, "Loading state set to: " + show);
    }
    
    private void showEmptyState(int messageResId) {
        Log.d(TAG, "showEmptyState called - Message ID: " + messageResId);
        
        // Ignored during a load so that filtering or onResume cannot cover the progress bar. Code
        // that ends a load clears isLoading before calling this.
        if (isLoading) {
            Log.d(TAG, "Still loading, not showing empty state yet");
            return;
        }
        
        if (emptyText != null) {
            emptyText.setText(messageResId);
            emptyText.setVisibility(View.VISIBLE);
        }
        
        if (subcategoriesRecyclerView != null) {
            subcategoriesRecyclerView.setVisibility(View.GONE);
        }
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        
        Log.i(TAG, "Empty state displayed");
    }
    
    private void showContent() {
        Log.d(TAG, "showContent called");
        
        // Unlike showEmptyState this has no isLoading check, so filtering with matches can hide
        // the progress bar in the middle of a load.
        if (emptyText != null) {
            emptyText.setVisibility(View.GONE);
        }
        
        if (subcategoriesRecyclerView != null) {
            subcategoriesRecyclerView.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        
        Log.v(TAG, "Content state displayed");
    }
    
    /**
     * Shows the whole list, filtered by any query still in the search box.
     */
    private void updateUI() {
        Log.d(TAG, "updateUI called");
        if (subcategoryAdapter != null) {
            Log.v(TAG, "Updating adapter with subcategory list");
            // Order matters: the full list is set and shown first, and only then does an active
            // search narrow it through filterSubcategories.
            subcategoryAdapter.updateList(subcategoryList);
        } else {
            Log.e(TAG, "SubcategoryAdapter is null in updateUI!");
        }
        
        showContent();
        if (searchEditText != null && !searchEditText.getText().toString().trim().isEmpty()) {
            filterSubcategories(searchEditText.getText().toString());
        }
        Log.i(TAG, "UI updated successfully");
    }
    
    @Override
    public void onSubcategoryClick(Subcategory subcategory) {
        Log.i(TAG, "onSubcategoryClick callback received - Subcategory: " + 
              (subcategory != null ? subcategory.toString() : "null"));
        
        // Taps on a null item, or after the fragment has lost its context, are ignored.
        if (subcategory == null) {
            Log.w(TAG, "Clicked subcategory is null!");
            return;
        }
        
        if (getSafeContext() == null) {
            Log.w(TAG, "Context is null, cannot navigate");
            return;
        }
        
        Log.d(TAG, "Navigating to ServiceFragment - Subcategory ID: " + subcategory.getId() + 
              ", Name: " + subcategory.getName());
        navigateToServiceFragment(subcategory.getId(), subcategory.getName());
    }
    
    private void navigateToServiceFragment(int subcategoryId, String subcategoryName) {
        Log.d(TAG, "navigateToServiceFragment - Subcategory ID: " + subcategoryId + 
              ", Name: " + subcategoryName);
        
        // The activity itself is needed for the cast below, so its presence is checked here along
        // with the lifecycle flags.
        if (getActivity() == null || isDetached() || isDestroyed) {
            Log.w(TAG, "Cannot navigate, fragment not attached to activity");
            return;
        }
        
        try {
            ServiceFragment serviceFragment = new ServiceFragment();
            Log.v(TAG, "ServiceFragment instance created");
            
            Bundle bundle = new Bundle();
            // Sends category_id as 0 next to the subcategory id, and a title that falls back to
            // the services string when the name is null or empty.
            bundle.putInt("category_id", 0);
            bundle.putInt("subcategory_id", subcategoryId);
            bundle.putString("title", subcategoryName != null && !subcategoryName.isEmpty() ? 
                            subcategoryName : getSafeString(R.string.services));
            
            serviceFragment.setArguments(bundle);
            Log.d(TAG, "Bundle arguments set");
            
            if (getActivity() instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) getActivity();
                // The raw name, which may be null or empty, goes to loadFragment, while only the
                // bundle title has the fallback.
                mainActivity.loadFragment(serviceFragment, subcategoryName);
                Log.i(TAG, "Navigation to ServiceFragment initiated");
            } else {
                Log.e(TAG, "Parent activity is not MainActivity!");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error navigating to ServiceFragment: " + e.getMessage(), e);
        }
    }
    
    private void showToast(String message) {
        Context context = getSafeContext();
        // Toasts are silently dropped when the fragment is gone or the message is null or blank.
        if (context == null || isDestroyed || message == null || message.trim().isEmpty()) {
            return;
        }
        
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Error showing toast: " + e.getMessage());
        }
    }
    
    public boolean handleBackPressed() {
        Log.d(TAG, "handleBackPressed called");
        
        // While the search box has focus, Back clears the query, which restores the full list
        // through the text watcher, and reports the press as handled. Otherwise false leaves the
        // press to the caller.
        if (searchEditText != null && searchEditText.hasFocus()) {
            Log.i(TAG, "Search field has focus, clearing it");
            searchEditText.setText("");
            searchEditText.clearFocus();
            return true;
        }
        
        Log.v(TAG, "Back press not handled by SubcategoryFragment");
        return false;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume called");
        
        // The progress bar shows first. Both offline branches then replace it, and the online
        // branch reloads each time the fragment resumes.
        showLoading(true);
        
        if (!isNetworkAvailable()) {
            showLoading(false);
            // Offline with items from an earlier load keeps showing them with a toast; with none
            // it shows the network error, unless a load is still running.
            if (subcategoryList.isEmpty()) {
                showEmptyState(R.string.network_error);
            } else {
                showContent();
                showToast("No internet connection. Showing cached data.");
            }
        } else {
            Log.i(TAG, "onResume called - loading subcategories");
            loadSubcategories();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause called");
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView called");
        
        // The adapter is cleared when the view goes, and onCreateView builds a new adapter if the
        // view is made again.
        if (subcategoryAdapter != null) {
            subcategoryAdapter.clear();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy called");
        // After this, getSafeContext returns null, so pending callbacks and retries return early;
        // isLoading is reset too.
        isDestroyed = true;
        isLoading = false;
    }
}
