/*
 * Shows server categories in a three-column grid, filters them by name as the user types, and
 * opens a subcategory or service screen when one is tapped. onCreateView finds the views, builds
 * the adapter and the Retrofit service, starts a load, and then wires up the search watcher and
 * swipe-to-refresh. loadCategories is guarded by isLoading, checks connectivity, clears the search
 * and enqueues the request. Its callback either fills categoryList and passes it to the adapter,
 * or shows an empty message with a toast, and it may schedule delayed retries counted by
 * retryCount. isDestroyed and getSafeContext stop UI work once the fragment is gone, while
 * showLoading, showEmptyState and showContent switch between the progress bar, the empty text and
 * the grid.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class CategoryFragment extends Fragment
        implements CategoryAdapter.OnCategoryClickListener {

    private static final String TAG = "CategoryFragment";

    private RecyclerView categoriesRecyclerView;
    private CategoryAdapter categoryAdapter;
    /**
     * Holds the last list the server returned with a success flag; it is cleared only when such a
     * reply arrives. The adapter is built on this same list object and is given it again in
     * updateUI, so the grid and this field refer to one list.
     */
    private List<Category> categoryList = new ArrayList<>();
    /**
     * A reusable buffer that filterCategories clears and refills on every call and then hands to
     * the adapter, so its contents change each time the query changes.
     */
    private List<Category> filteredList = new ArrayList<>();
    private ApiService apiService;
    private ProgressBar progressBar;
    private TextView emptyText;
    private EditText searchEditText;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set true only in onDestroy and reset in onCreate. getSafeContext returns null while it is
     * true, which makes late callbacks, retries and toasts skip their UI work.
     */
    private boolean isDestroyed = false;
    /**
     * True while a request is outstanding. It makes a second loadCategories return early, and it
     * makes showEmptyState do nothing, so every early-exit path clears it before calling
     * showEmptyState.
     */
    private boolean isLoading = false;
    /** Automatic retries in a row since the last successful reply. */
    private int retryCount = 0;
    /**
     * Because retryLoadCategories counts up from 0 and the HTTP path requires retryCount <
     * MAX_RETRIES, a persistent 503 gives one call plus three retries, four calls in all, before
     * the final message. retryCount is reset only by a successful reply, so once the retries are
     * used up, a later failed swipe refresh is not retried.
     */
    private static final int MAX_RETRIES = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate called");
        // Both flags start cleared, so a new instance is neither treated as destroyed nor blocked
        // as already loading.
        isDestroyed = false;
        isLoading = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView called");

        View view = inflater.inflate(R.layout.fragment_category, container, false);
        if (view == null) {
            Log.e(TAG, "Failed to inflate view");
            return null;
        }
        Log.v(TAG, "View inflated successfully");

        categoriesRecyclerView = view.findViewById(R.id.categoriesRecyclerView);
        progressBar = view.findViewById(R.id.progressBar);
        emptyText = view.findViewById(R.id.emptyText);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        searchEditText = view.findViewById(R.id.searchEditText);

        Log.d(TAG, "View initialization results:\n" +
                "- categoriesRecyclerView: " + (categoriesRecyclerView != null ? "found" : "null") + "\n" +
                "- progressBar: " + (progressBar != null ? "found" : "null") + "\n" +
                "- emptyText: " + (emptyText != null ? "found" : "null") + "\n" +
                "- swipeRefreshLayout: " + (swipeRefreshLayout != null ? "found" : "null") + "\n" +
                "- searchEditText: " + (searchEditText != null ? "found" : "null"));

        // If any view id is missing, the bare view is returned with no adapter, no Retrofit
        // service, no load and no listeners. The later methods null-check each view and the
        // adapter, so they tolerate this state.
        if (categoriesRecyclerView == null || progressBar == null ||
                emptyText == null || swipeRefreshLayout == null || searchEditText == null) {
            Log.e(TAG, "One or more views failed to initialize!");
            return view;
        }

        try {
            // Three columns. An exception here is caught and logged so the rest of setup still
            // runs, leaving the grid without a layout manager.
            GridLayoutManager layoutManager = new GridLayoutManager(getSafeContext(), 3);
            categoriesRecyclerView.setLayoutManager(layoutManager);
            Log.v(TAG, "RecyclerView layout manager set");
        } catch (Exception e) {
            Log.e(TAG, "Error setting layout manager: " + e.getMessage(), e);
        }

        // The adapter receives categoryList itself rather than a copy, so refilling that list and
        // calling updateList keeps both in step.
        categoryAdapter = new CategoryAdapter(categoryList, getSafeContext(), this);
        categoriesRecyclerView.setAdapter(categoryAdapter);
        Log.i(TAG, "CategoryAdapter initialized and set");

        // When the service cannot be built, isLoading is still false, so the network error is
        // shown at once. No load is started and neither the search listener nor the refresh
        // listener is attached.
        if (!initializeRetrofit()) {
            showEmptyState(R.string.network_error);
            return view;
        }

        // Default message for the empty view; showEmptyState later replaces it with the message
        // for the actual outcome.
        emptyText.setText(R.string.no_categories_found);
        Log.v(TAG, "Empty text initialized");

        Log.i(TAG, "Initiating categories load");
        // The load starts before the TextWatcher is attached, so the search clearing inside
        // loadCategories cannot reach filterCategories on this first call.
        loadCategories();

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A null sequence becomes an empty query, which filterCategories treats as "show
                // everything".
                String query = (s != null) ? s.toString() : "";
                Log.d(TAG, "onTextChanged: '" + query + "'");
                filterCategories(query);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        swipeRefreshLayout.setOnRefreshListener(() -> {
            Log.i(TAG, "Swipe to refresh triggered");
            // Offline pulls never reach loadCategories, so the spinner is stopped here. The
            // network message is suppressed if a load is already running, because showEmptyState
            // ignores calls while isLoading is true.
            if (isNetworkAvailable()) {
                loadCategories();
            } else {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                showEmptyState(R.string.network_error);
            }
        });

        Log.i(TAG, "CategoryFragment setup completed");
        return view;
    }

    /**
     * Builds apiService from the base_url string resource and returns true only when the service
     * was assigned. On any failure apiService stays as it was, which is null on the first view.
     */
    private boolean initializeRetrofit() {
        if (getSafeContext() == null) {
            Log.e(TAG, "Context is null, cannot initialize Retrofit");
            return false;
        }

        String baseUrl = getSafeString(R.string.base_url);
        Log.d(TAG, "Base URL from resources: " + baseUrl);

        // getSafeString returns an empty string when there is no context or the lookup fails, so
        // this check catches both a missing resource and a blank one.
        if (baseUrl == null || baseUrl.trim().isEmpty()) {
            Log.e(TAG, "Base URL is null or empty!");
            return false;
        }

        baseUrl = baseUrl.trim();

        // Retrofit rejects a base URL that does not end in a slash, so one is appended; for
        // example a value ending in "api" becomes "api/" and relative endpoint paths resolve
        // beneath it.
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
            Log.v(TAG, "Base URL modified to: " + baseUrl);
        }

        try {
            Log.d(TAG, "Creating Retrofit instance with custom OkHttpClient");

            OkHttpClient okHttpClient = NetworkUtils.createOkHttpClient();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            apiService = retrofit.create(ApiService.class);
            Log.i(TAG, "Retrofit and ApiService initialized successfully");
            return true;

        } catch (IllegalArgumentException e) {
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
     * Returns null while the fragment is unattached or detached, and after onDestroy. Most guards
     * in this class go through this one method instead of calling getContext directly.
     */
    private Context getSafeContext() {
        Context context = getContext();
        if (context == null || isDetached() || isDestroyed) {
            return null;
        }
        return context;
    }

    /**
     * Returns an empty string, never null, when there is no context or the lookup throws, so
     * callers only need to test for emptiness.
     */
    private String getSafeString(int resId) {
        Context context = getSafeContext();
        if (context == null) return "";
        try {
            return context.getString(resId);
        } catch (Exception e) {
            Log.e(TAG, "Error getting string resource: " + e.getMessage(), e);
            return "";
        }
    }

    /**
     * Online means the active network has both the INTERNET and the VALIDATED capability. A
     * network the system has not yet validated, such as one behind a sign-in page, counts as
     * offline, and so does any exception.
     */
    private boolean isNetworkAvailable() {
        Context context = getSafeContext();
        if (context == null) return false;

        try {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return false;

            Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork != null) {
                NetworkCapabilities nc = cm.getNetworkCapabilities(activeNetwork);
                if (nc != null) {
                    boolean hasInternet = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    boolean isValidated = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

                    Log.d(TAG, "Network capabilities - HasInternet: " + hasInternet + ", Validated: " + isValidated);

                    return hasInternet && isValidated;
                }
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG, "Error checking network: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Runs the guard checks, puts the UI into its loading state, then enqueues getCategories.
     * Every path that returns early both resets isLoading and stops a running swipe spinner, so
     * that neither is left stuck.
     */
    private void loadCategories() {
        if (isLoading) {
            Log.d(TAG, "Already loading categories, skipping duplicate call");
            // A pull that arrives during a running load has its spinner stopped here; the running
            // request's callback updates the UI on its own.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }

        Log.d(TAG, "loadCategories called");

        if (getSafeContext() == null || isDestroyed) {
            Log.w(TAG, "Fragment not attached or destroyed, aborting loadCategories");
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }

        isLoading = true;
        showLoading(true);
        if (emptyText != null) emptyText.setVisibility(View.GONE);

        // Logging only; its result does not influence the checks that follow.
        debugNetworkInfo();

        if (!isNetworkAvailable()) {
            Log.w(TAG, "No network available");
            // isLoading must be false before showEmptyState, otherwise that method would return
            // without showing the network message.
            isLoading = false;
            showLoading(false);
            showEmptyState(R.string.network_error);
            showToast("No internet connection. Please check your network.");
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }

        // Null when initializeRetrofit failed, or when onCreateView returned before building the
        // service, for example because a view was missing.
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

        // Keeping isLoading true while the search text is cleared below means that if the
        // TextWatcher leads to showEmptyState, as it does when categoryList is still empty, that
        // call returns early and no "no results" message flashes.
        isLoading = true;
        if (searchEditText != null) {
            // Clearing the search field fires the TextWatcher. With an empty query,
            // filterCategories can call showContent, so showLoading and the hiding steps below
            // must come after this line.
            searchEditText.setText("");
        }
        showLoading(true);
        if (emptyText != null) {
            emptyText.setVisibility(View.GONE);
        }
        if (categoriesRecyclerView != null) {
            categoriesRecyclerView.setVisibility(View.GONE);
        }

        Log.v(TAG, "UI set to loading state");
        Log.i(TAG, "Making API call to get categories");

        // The Call is not stored anywhere, so it runs to completion even if the fragment goes
        // away; that is why both callbacks below check isDestroyed and the context before touching
        // any view.
        Call<ApiResponse> call = apiService.getCategories();

        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Cleared before the destroyed check, so a later load on a new view is never
                // blocked by a reply that arrived too late.
                isLoading = false;
                Log.d(TAG, "API Response received - Code: " + response.code());

                // After onDestroy or detach the method returns without touching views, leaving the
                // progress bar and spinner as they were.
                if (isDestroyed || getSafeContext() == null) {
                    Log.w(TAG, "Fragment destroyed during API response");
                    return;
                }

                showLoading(false);

                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                    Log.v(TAG, "Swipe refresh stopped");
                }

                // Success requires a 2xx status and a parsed body. This is the only place
                // retryCount goes back to 0.
                if (response.isSuccessful() && response.body() != null) {
                    retryCount = 0;
                    ApiResponse apiResponse = response.body();
                    Log.i(TAG, "API call successful - Success: " + apiResponse.isSuccess()
                            + ", Message: " + apiResponse.getMessage());

                    // The body carries its own success flag, separate from the HTTP status; only a
                    // true flag replaces the current list.
                    if (apiResponse.isSuccess()) {
                        // Cleared before the new list is read, so a reply with a null or empty
                        // list leaves categoryList empty. onResume then treats the app as having
                        // no cached data.
                        categoryList.clear();
                        List<Category> categories = apiResponse.getCategories();

                        Log.d(TAG, "Received " + (categories != null ? categories.size() : 0) + " categories");

                        if (categories != null && !categories.isEmpty()) {
                            categoryList.addAll(categories);

                            for (Category cat : categories) {
                                if (cat != null) {
                                    Log.v(TAG, "Category: " + cat.toString());
                                }
                            }

                            Log.i(TAG, "Categories loaded successfully, updating UI");
                            updateUI();
                        } else {
                            Log.w(TAG, "Category list is empty after API call");
                            showEmptyState(R.string.no_categories_found);
                            showToast("No categories available. Please check back later.");
                        }
                    } else {
                        Log.w(TAG, "API returned unsuccessful response");
                        // categoryList is not cleared on this path, so the previous categories
                        // stay available to onResume and to the filter even though the grid is
                        // hidden here.
                        showEmptyState(R.string.no_categories_found);
                        String errorMsg = apiResponse.getMessage() != null ?
                                apiResponse.getMessage() : "Server returned an error";
                        Log.e(TAG, "API Error: " + errorMsg);
                        showToast("Server error: " + errorMsg);
                    }

                } else {
                    Log.e(TAG, "API call failed - HTTP Code: " + response.code() +
                            ", Message: " + (response.message() != null ? response.message() : "No message"));

                    int statusCode = response.code();

                    // Timeouts and 5xx gateway and server errors are retried after a delay, up to
                    // MAX_RETRIES times in a row. Every other status, and the last of these, falls
                    // through to a fixed message.
                    if ((statusCode == 408 || statusCode == 500 || statusCode == 502 ||
                            statusCode == 503 || statusCode == 504) && retryCount < MAX_RETRIES) {
                        Log.w(TAG, "Server error " + statusCode + ", retrying...");
                        showToast("Server issue. Retrying...");
                        retryLoadCategories();
                        return;
                    }

                    // Statuses outside the retry set, and retry-set statuses once retries are used
                    // up, end here. For example 404 shows "Service not found.", and a fourth
                    // consecutive 503 shows the temporarily-unavailable text.
                    showEmptyState(R.string.network_error);
                    showToast(getHttpErrorMessage(statusCode));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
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

                // SocketTimeoutException, ConnectException, SSLHandshakeException and
                // UnknownHostException are all IOException subclasses, so the general IOException
                // branch must stay last or it would absorb them. Only timeouts and that general
                // branch schedule a retry; connection, certificate and DNS failures stop at a
                // message.
                if (t instanceof SocketTimeoutException) {
                    errorMessage = "Connection timeout. Server might be busy. Retrying...";
                    Log.e(TAG, "Socket timeout - server not responding");
                    showEmptyState(R.string.network_error);
                    showToast(errorMessage);
                    // Retries are not counted here; retryLoadCategories checks the limit itself.
                    // After the third retry the toast still says "Retrying..." but nothing further
                    // is scheduled.
                    retryLoadCategories();
                    return;

                } else if (t instanceof ConnectException) {
                    errorMessage = "Cannot connect to server. Please check your internet connection.";
                    Log.e(TAG, "Connection failed - server might be down or unreachable");

                } else if (t instanceof SSLHandshakeException) {
                    errorMessage = "Security certificate error. Please try updating the app.";
                    Log.e(TAG, "SSL certificate error");

                } else if (t instanceof UnknownHostException) {
                    errorMessage = "Cannot resolve server address. Please check your internet.";
                    Log.e(TAG, "Unknown host - DNS resolution failed");

                } else if (t instanceof IOException) {
                    errorMessage = "Network error. Please check your connection and try again.";
                    Log.e(TAG, "Network I/O error");
                    showEmptyState(R.string.network_error);
                    showToast(errorMessage);
                    retryLoadCategories();
                    return;

                } else {
                    // Anything that is not an IOException falls through to this generic message
                    // with no retry.
                    errorMessage = "An unexpected error occurred. Please try again.";
                }

                showEmptyState(R.string.network_error);
                showToast(errorMessage);
                // Full stack trace logged for diagnosis; the user sees only the message chosen
                // above.
                Log.e(TAG, "Network error details: ", t);
            }
        });
    }

    /**
     * Waits 3000 ms and calls loadCategories again, at most MAX_RETRIES times in a row. The
     * fragment and its view are rechecked when the task runs, because they may be gone by then;
     * a view made again loads anew. The Handler uses the calling thread's looper.
     */
    private void retryLoadCategories() {
        // Once three retries have been scheduled since the last success, no more are queued.
        if (retryCount >= MAX_RETRIES) {
            Log.w(TAG, "Not retrying again after " + retryCount + " retries");
            return;
        }
        // Counted when scheduled, not when run. A retry that is later skipped because the view is
        // gone, or because a swipe load is already running and the isLoading guard returns, still
        // uses up one of the three.
        retryCount++;
        new Handler().postDelayed(() -> {
            // getView is checked as well because the view fields are not cleared in onDestroyView,
            // so a non-null field does not prove the view is still live.
            if (!isDestroyed && getSafeContext() != null && getView() != null) {
                Log.i(TAG, "Retrying API call...");
                loadCategories();
            } else {
                Log.w(TAG, "Cannot retry - fragment or its view destroyed, or detached");
            }
        }, 3000);
    }

    /**
     * Maps an HTTP status to toast text. 408 and the 5xx codes listed here only arrive after
     * retries are exhausted, and any other code gets a generic text with the number; for example
     * 429 gives "Network error (Code: 429). Please try again.".
     */
    private String getHttpErrorMessage(int statusCode) {
        switch (statusCode) {
            case 400:
                return "Bad request. Please contact support.";
            case 401:
            case 403:
                return "Access denied. Please try again.";
            case 404:
                return "Service not found.";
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
     * Writes transport, capability, bandwidth and signal values for the active network to the
     * debug log. It returns nothing and catches every exception, so it cannot change how a load
     * proceeds.
     */
    private void debugNetworkInfo() {
        Context context = getSafeContext();
        if (context == null) {
            Log.e(TAG, "Context is null in debugNetworkInfo");
            return;
        }

        try {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                Log.e(TAG, "ConnectivityManager is null");
                return;
            }

            Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork != null) {
                NetworkCapabilities nc = cm.getNetworkCapabilities(activeNetwork);
                if (nc != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Network Capabilities:\n");
                    sb.append("  TRANSPORT_WIFI: ").append(nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)).append("\n");
                    sb.append("  TRANSPORT_CELLULAR: ").append(nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)).append("\n");
                    sb.append("  NET_CAPABILITY_INTERNET: ").append(nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)).append("\n");
                    sb.append("  NET_CAPABILITY_VALIDATED: ").append(nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)).append("\n");
                    sb.append("  NET_CAPABILITY_NOT_METERED: ").append(nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)).append("\n");
                    sb.append("  Link Speed: ").append(nc.getLinkDownstreamBandwidthKbps()).append(" Kbps down\n");
                    sb.append("  Signal Strength: ").append(nc.getSignalStrength()).append("\n");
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
     * Maps the legacy ConnectivityManager type constants to labels; any other value is shown as
     * "Unknown (n)" with its number.
     */
    private String getNetworkType(int type) {
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
                return "Mobile";
            case ConnectivityManager.TYPE_WIFI:
                return "WiFi";
            case ConnectivityManager.TYPE_ETHERNET:
                return "Ethernet";
            case ConnectivityManager.TYPE_VPN:
                return "VPN";
            default:
                return "Unknown (" + type + ")";
        }
    }

    /**
     * true shows the progress bar and hides the grid, and false does the reverse. emptyText is
     * left alone, so callers hide or show it themselves.
     */
    private void showLoading(boolean show) {
        Log.d(TAG, "showLoading: " + show);
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (categoriesRecyclerView != null) {
            categoriesRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        }

        // Dropping focus while loading also means a back press no longer counts as "clearing the
        // search" in handleBackPressed.
        if (show && searchEditText != null && searchEditText.hasFocus()) {
            searchEditText.clearFocus();
        }

        Log.v(TAG, "Loading state set to: " + show);
    }

    /**
     * Does nothing while isLoading is true, so a message raised mid-load, for instance by the
     * TextWatcher, never covers the progress bar.
     */
    private void showEmptyState(int messageResId) {
        Log.d(TAG, "showEmptyState called - Message ID: " + messageResId);

        if (isLoading) {
            Log.d(TAG, "Still loading, not showing empty state yet");
            return;
        }

        if (emptyText != null) {
            emptyText.setText(messageResId);
            emptyText.setVisibility(View.VISIBLE);
        }
        if (categoriesRecyclerView != null) {
            categoriesRecyclerView.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        Log.i(TAG, "Empty state displayed");
    }

    /**
     * Makes the grid the only visible element. It does not check whether the adapter holds any
     * items; filterCategories decides that before calling it.
     */
    private void showContent() {
        Log.d(TAG, "showContent called");

        if (emptyText != null) {
            emptyText.setVisibility(View.GONE);
        }
        if (categoriesRecyclerView != null) {
            categoriesRecyclerView.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        Log.v(TAG, "Content state displayed");
    }

    /**
     * Shows a short toast only while the fragment is attached and not destroyed, and only for a
     * non-blank message; failures are logged and otherwise ignored.
     */
    private void showToast(String message) {
        Context context = getSafeContext();
        if (context != null && !isDestroyed && message != null && !message.trim().isEmpty()) {
            try {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Log.e(TAG, "Error showing toast: " + e.getMessage());
            }
        }
    }

    /**
     * Case-insensitive substring match on the trimmed query. For example "  car " becomes "car"
     * and matches "Carpentry" and "Scar". An empty or blank query copies every entry, including
     * null ones, while a non-blank query skips entries with no name.
     */
    private void filterCategories(String query) {
        Log.d(TAG, "filterCategories called - Query: '" + query + "'");

        filteredList.clear();

        if (query == null || query.trim().isEmpty()) {
            Log.v(TAG, "Query is empty, showing all categories");
            filteredList.addAll(categoryList);
        } else {
            String lowerCaseQuery = query.toLowerCase().trim();
            Log.d(TAG, "Filtering with query: " + lowerCaseQuery);

            for (Category category : categoryList) {
                if (category != null && category.getName() != null &&
                        category.getName().toLowerCase().contains(lowerCaseQuery)) {
                    filteredList.add(category);
                    Log.v(TAG, "Category matched: " + category.getName());
                }
            }

            Log.i(TAG, "Filter found " + filteredList.size() + " matches for query: " + query);
        }

        if (categoryAdapter != null) {
            Log.d(TAG, "Updating adapter with filtered list");
            // The adapter receives the filteredList object, which the next filter call will clear
            // and refill.
            categoryAdapter.updateList(filteredList);
        } else {
            Log.w(TAG, "CategoryAdapter is null during filtering");
        }

        if (filteredList.isEmpty()) {
            Log.w(TAG, "No results found for query: " + query);
            // Shown only when not loading; while isLoading is true this call has no visible
            // effect.
            showEmptyState(R.string.no_results_found);
        } else {
            Log.v(TAG, "Showing filtered results");
            showContent();
        }
    }

    /**
     * Shows the full list. loadCategories clears the search text, but text that the search field
     * gets back after that, as when its view is restored on back, filters the new list.
     */
    private void updateUI() {
        Log.d(TAG, "updateUI called");

        if (categoryAdapter != null) {
            Log.v(TAG, "Updating adapter with category list");
            categoryAdapter.updateList(categoryList);
        } else {
            Log.e(TAG, "CategoryAdapter is null in updateUI!");
        }

        // The grid is shown first so that, if the restored search text matches nothing,
        // filterCategories can then switch to the no-results message.
        showContent();
        if (searchEditText != null && !searchEditText.getText().toString().trim().isEmpty()) {
            filterCategories(searchEditText.getText().toString());
        }
        Log.i(TAG, "UI updated successfully");
    }

    @Override
    public void onCategoryClick(Category category) {
        Log.i(TAG, "onCategoryClick callback received - Category: " +
                (category != null ? category.toString() : "null"));

        if (category == null) {
            Log.w(TAG, "Clicked category is null!");
            return;
        }

        if (getSafeContext() == null) {
            Log.w(TAG, "Context is null, cannot navigate");
            return;
        }

        // The flag decides the destination: categories with subcategories open the subcategory
        // screen, and the rest go straight to services with subcategory id 0.
        if (category.hasSubcategories()) {
            Log.d(TAG, "Category has subcategories, navigating to SubcategoryFragment - ID: " +
                    category.getId() + ", Name: " + category.getName());
            navigateToSubcategoryFragment(category.getId(), category.getName());
        } else {
            Log.d(TAG, "Category has no subcategories, navigating to ServiceFragment - ID: " +
                    category.getId() + ", Name: " + category.getName());
            navigateToServiceFragment(category.getId(), category.getName(), 0);
        }
    }

    private void navigateToSubcategoryFragment(int categoryId, String categoryName) {
        Log.d(TAG, "navigateToSubcategoryFragment - ID: " + categoryId + ", Name: " + categoryName);

        // Navigation needs the hosting activity, so nothing happens after detach or destroy.
        if (getActivity() == null || isDetached() || isDestroyed) {
            Log.w(TAG, "Cannot navigate, fragment not attached to activity");
            return;
        }

        try {
            SubcategoryFragment subcategoryFragment = new SubcategoryFragment();
            Log.v(TAG, "SubcategoryFragment instance created");

            Bundle args = new Bundle();
            args.putInt("category_id", categoryId);
            // When the name is null the bundle falls back to the subcategories string, while
            // loadFragment still receives the name exactly as given.
            args.putString("category_name", categoryName != null ? categoryName : getSafeString(R.string.subcategories));
            subcategoryFragment.setArguments(args);
            Log.d(TAG, "Bundle arguments set");

            // Only MainActivity can perform the transaction; under any other host this just logs.
            if (getActivity() instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.loadFragment(subcategoryFragment, categoryName);
                Log.i(TAG, "Navigation to SubcategoryFragment initiated");
            } else {
                Log.e(TAG, "Parent activity is not MainActivity!");
            }

        } catch (Exception e) {
            Log.e(TAG, "Error navigating to SubcategoryFragment: " + e.getMessage(), e);
        }
    }

    private void navigateToServiceFragment(int categoryId, String title, int subcategoryId) {
        Log.d(TAG, "navigateToServiceFragment - Category ID: " + categoryId +
                ", Title: " + title + ", Subcategory ID: " + subcategoryId);

        if (getActivity() == null || isDetached() || isDestroyed) {
            Log.w(TAG, "Cannot navigate, fragment not attached to activity");
            return;
        }

        try {
            ServiceFragment serviceFragment = new ServiceFragment();
            Log.v(TAG, "ServiceFragment instance created");

            Bundle args = new Bundle();
            args.putInt("category_id", categoryId);
            args.putInt("subcategory_id", subcategoryId);
            // Same fallback rule as for subcategories, using the services string.
            args.putString("title", title != null ? title : getSafeString(R.string.services));
            serviceFragment.setArguments(args);
            Log.d(TAG, "Bundle arguments set");

            if (getActivity() instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.loadFragment(serviceFragment, title);
                Log.i(TAG, "Navigation to ServiceFragment initiated");
            } else {
                Log.e(TAG, "Parent activity is not MainActivity!");
            }

        } catch (Exception e) {
            Log.e(TAG, "Error navigating to ServiceFragment: " + e.getMessage(), e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume called");

        // The loading state is shown first and is undone in the offline branch below; in the
        // online branch loadCategories takes over.
        showLoading(true);

        if (!isNetworkAvailable()) {
            showLoading(false);
            // Offline with an earlier list keeps showing it; offline with nothing loaded shows the
            // network message.
            if (categoryList.isEmpty()) {
                showEmptyState(R.string.network_error);
            } else {
                showContent();
                showToast("No internet connection. Showing cached data.");
            }
        } else {
            Log.i(TAG, "onResume called - loading categories");
            // On the first resume after onCreateView a load is already running, so this call
            // returns at the isLoading guard and leaves that request in place.
            loadCategories();
        }

        // When a load has just started, the search text is already empty and nothing happens here.
        // The filter is reapplied when the text survived, as it does offline or when the load call
        // was skipped as a duplicate.
        if (searchEditText != null) {
            String searchText = searchEditText.getText() != null ?
                    searchEditText.getText().toString() : "";
            if (!searchText.trim().isEmpty()) {
                Log.d(TAG, "Re-applying search filter: " + searchText);
                filterCategories(searchText);
            }
        }

        // Each resume puts the app name back in the toolbar, replacing a title set by a screen
        // opened from here.
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            String appTitle = getSafeString(R.string.app_name);
            if (appTitle != null && !appTitle.isEmpty()) {
                mainActivity.updateToolbarTitle(appTitle);
                Log.d(TAG, "Toolbar title updated to: " + appTitle);
            }
        }
    }

    /**
     * Returns true when the press was consumed. A focused search is cleared first, which through
     * the TextWatcher shows the full list again. With an empty back stack the exit dialog is
     * shown; otherwise false lets the caller handle the press.
     */
    public boolean handleBackPressed() {
        Log.d(TAG, "handleBackPressed called");

        if (searchEditText != null && searchEditText.hasFocus()) {
            Log.i(TAG, "Search field has focus, clearing it");
            searchEditText.setText("");
            searchEditText.clearFocus();
            return true;
        }

        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();

            try {
                int backStackCount = mainActivity.getSupportFragmentManager().getBackStackEntryCount();
                Log.d(TAG, "Back stack entry count: " + backStackCount);

                // A count of 0 means this screen is the root, so leaving it means leaving the app.
                if (backStackCount == 0) {
                    Log.i(TAG, "No fragments in back stack, showing exit dialog");
                    mainActivity.showExitDialog();
                    return true;
                }
            } catch (Exception e) {
                Log.e(TAG, "Error checking back stack: " + e.getMessage(), e);
            }
        }

        Log.v(TAG, "Back press not handled by CategoryFragment");
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView called");

        // The view fields keep their old references after this point; onCreateView replaces them,
        // and the retry task checks getView instead.
        if (categoryAdapter != null) {
            categoryAdapter.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy called");
        // From here on getSafeContext returns null, so a pending callback or retry that arrives
        // afterwards returns before touching any view.
        isDestroyed = true;
        isLoading = false;
    }
}
