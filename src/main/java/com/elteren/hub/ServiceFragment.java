/*
 * Fetches the services of one category or subcategory from a REST backend through Retrofit and
 * shows them in a RecyclerView, with a live text filter and pull-to-refresh. onCreateView reads
 * the IDs from the arguments, binds the views and builds the ApiService. It then starts the first
 * load and only afterwards attaches the search watcher and the refresh listener. loadServices runs
 * a chain of guards, switches the screen to its loading state and enqueues one call. The callbacks
 * fill serviceList, choose one of three screen states (progress bar, list or empty message) and
 * may schedule delayed retries. isLoading, retryCount and isDestroyed are shared by the lifecycle
 * methods, callbacks and retries so that requests do not stack, retries stop after MAX_RETRIES,
 * and replies arriving after onDestroy are ignored.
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
import androidx.recyclerview.widget.LinearLayoutManager;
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

public class ServiceFragment extends Fragment {
    private static final String TAG = "ServiceFragment";

    private RecyclerView servicesRecyclerView;
    private ProgressBar progressBar;
    private TextView emptyText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EditText searchEditText;
    /**
     * Built in onCreateView around serviceList. It stays null when a view could not be bound,
     * which is why filterServices and updateUI check it before use.
     */
    private ServiceAdapter serviceAdapter;
    /**
     * Holds the services from the last reply whose body reported success. It is cleared only
     * there, so failed or retried requests leave the previous entries in place, and onResume
     * reloads only while it is empty.
     */
    private List<Service> serviceList = new ArrayList<>();
    /**
     * Scratch list rebuilt from serviceList on every filter pass and handed to the adapter, so
     * filtering never changes serviceList itself.
     */
    private List<Service> filteredList = new ArrayList<>();

    /**
     * Set once by initializeRetrofit. It stays null when the base URL is blank or rejected, and
     * loadServices then shows a network error instead of calling.
     */
    private ApiService apiService;

    /**
     * Both IDs come from the arguments and are 0 when absent. loadServices needs at least one of
     * them above zero and prefers subcategoryId when both are.
     */
    private int categoryId = 0;
    private int subcategoryId = 0;
    private String title = "";

    /**
     * Set in onDestroy. getSafeContext, both callbacks and the delayed retry test it so that work
     * finishing after destruction touches no views.
     */
    private boolean isDestroyed = false;
    /**
     * True from the moment a call is enqueued until either callback runs. While it is set,
     * loadServices returns early, so onResume, swipe refresh and retries cannot start a second
     * request.
     */
    private boolean isLoading = false;
    /** Automatic retries in a row since the last successful reply. */
    private int retryCount = 0;
    /**
     * With 3, one load can send up to four requests: the first plus retries taken at counts 0, 1
     * and 2; at count 3 no further retry is taken.
     */
    private static final int MAX_RETRIES = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate called");
        // Both flags start cleared before any view or request exists; only the loading code and
        // the callbacks read them later.
        isDestroyed = false;
        isLoading = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView called");

        // attachToRoot is false because the fragment's container adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_service, container, false);

        if (view == null) {
            Log.e(TAG, "Failed to inflate view");
            return null;
        }

        Log.v(TAG, "View inflated successfully");

        // Reads the keys category_id, subcategory_id and title. Without a bundle the defaults of 0
        // and "" stay, and loadServices later rejects them as invalid parameters.
        Bundle args = getArguments();
        if (args != null) {
            categoryId = args.getInt("category_id", 0);
            subcategoryId = args.getInt("subcategory_id", 0);
            title = args.getString("title", "");

            Log.i(TAG, "Arguments received - Category ID: " + categoryId + ", Subcategory ID: " + subcategoryId + ", Title: " + title);
        } else {
            Log.w(TAG, "No arguments provided in Bundle");
        }

        servicesRecyclerView = view.findViewById(R.id.servicesRecyclerView);
        progressBar = view.findViewById(R.id.progressBar);
        emptyText = view.findViewById(R.id.emptyText);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        searchEditText = view.findViewById(R.id.searchEditText);

        Log.d(TAG, "View initialization results:" +
                "\n- servicesRecyclerView: " + (servicesRecyclerView != null ? "found" : "null") +
                "\n- progressBar: " + (progressBar != null ? "found" : "null") +
                "\n- emptyText: " + (emptyText != null ? "found" : "null") +
                "\n- swipeRefreshLayout: " + (swipeRefreshLayout != null ? "found" : "null") +
                "\n- searchEditText: " + (searchEditText != null ? "found" : "null"));

        // If any view is missing, setup stops here with no adapter, no Retrofit, no listeners and
        // no load, leaving only the bare layout on screen.
        if (servicesRecyclerView == null || progressBar == null || emptyText == null ||
                swipeRefreshLayout == null || searchEditText == null) {
            Log.e(TAG, "One or more views failed to initialize!");
            return view;
        }

        try {
            // A failure here is only logged, and setup still goes on to attach the adapter.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getSafeContext());
            servicesRecyclerView.setLayoutManager(layoutManager);
            Log.v(TAG, "LinearLayoutManager set for RecyclerView");
        } catch (Exception e) {
            Log.e(TAG, "Error setting layout manager: " + e.getMessage(), e);
        }

        // The adapter is given serviceList itself, and updateUI later passes that same list back
        // after refilling it.
        serviceAdapter = new ServiceAdapter(serviceList, getSafeContext());
        servicesRecyclerView.setAdapter(serviceAdapter);
        Log.i(TAG, "ServiceAdapter initialized and set");

        // When Retrofit cannot be built, the screen shows the network error and returns before the
        // first load and before the search and refresh listeners are attached.
        if (!initializeRetrofit()) {
            showEmptyState(R.string.network_error);
            return view;
        }

        emptyText.setText(R.string.no_services_found);
        Log.v(TAG, "Empty text initialized");

        Log.i(TAG, "Initiating services load - Category ID: " + categoryId + ", Subcategory ID: " + subcategoryId);
        // This first load starts before the TextWatcher below exists, so the setText("") inside
        // this call triggers no filtering; later loads do trigger it.
        loadServices();

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change reruns filterServices over the full serviceList rather than the
                // previous result, so deleting characters widens the results again.
                String searchText = s != null ? s.toString() : "";
                Log.d(TAG, "onTextChanged: '" + searchText + "'");
                filterServices(searchText);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        swipeRefreshLayout.setOnRefreshListener(() -> {
            Log.i(TAG, "Swipe to refresh triggered");
            // When offline, loadServices is skipped, so the spinner must be stopped here.
            // Otherwise loadServices stops it on each early return, and the callbacks stop it when
            // a request finishes.
            if (isNetworkAvailable()) {
                loadServices();
            } else {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                showEmptyState(R.string.network_error);
            }
        });

        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            // A null or empty title falls back to the services string. The toolbar is only updated
            // when the host activity is MainActivity.
            String toolbarTitle = (title != null && !title.isEmpty()) ? title : getSafeString(R.string.services);
            mainActivity.updateToolbarTitle(toolbarTitle);
            Log.d(TAG, "Toolbar title updated to: " + toolbarTitle);
        }

        Log.i(TAG, "ServiceFragment setup completed");
        return view;
    }

    private boolean initializeRetrofit() {
        // Without a usable context (detached or destroyed) no client is built, and the caller
        // shows the network error.
        if (getSafeContext() == null) {
            Log.e(TAG, "Context is null, cannot initialize Retrofit");
            return false;
        }

        // getSafeString returns "" rather than null or throwing, so a missing resource shows up
        // here as a blank string.
        String baseUrl = getSafeString(R.string.base_url);
        Log.d(TAG, "Base URL from resources: " + baseUrl);

        if (baseUrl == null || baseUrl.trim().isEmpty()) {
            Log.e(TAG, "Base URL is null or empty!");
            return false;
        }

        baseUrl = baseUrl.trim();
        // Retrofit rejects a base URL whose path does not end in a slash. After trimming, a base
        // ending in api/v1 becomes api/v1/, so ApiService paths are appended after v1 instead of
        // replacing it.
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
            Log.v(TAG, "Base URL modified to: " + baseUrl);
        }

        try {
            Log.d(TAG, "Creating Retrofit instance with custom OkHttpClient");

            // Every ApiService call goes through the client that NetworkUtils returns, since it is
            // handed to the builder below.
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
     * Returns null when there is no host, when the fragment is detached, or once onDestroy has
     * run. Most callers treat null as "do nothing".
     */
    private Context getSafeContext() {
        Context context = getContext();
        if (context != null && !isDetached() && !isDestroyed) {
            return context;
        }
        return null;
    }

    /**
     * Never returns null: it gives "" when there is no context or when the lookup throws.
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
     * Counts a network as usable only when the active one reports both INTERNET and VALIDATED, so
     * a connection whose internet access the system has not validated counts as offline. A missing
     * manager, missing capabilities or any exception also gives false.
     */
    private boolean isNetworkAvailable() {
        Context context = getSafeContext();
        if (context == null) return false;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return false;

            NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (capabilities != null) {
                boolean hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                boolean isValidated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

                Log.d(TAG, "Network capabilities - HasInternet: " + hasInternet + ", Validated: " + isValidated);
                return hasInternet && isValidated;
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG, "Error checking network: " + e.getMessage(), e);
            return false;
        }
    }

    private void loadServices() {
    // While a request is in flight, a second call only stops the swipe spinner, because the
    // running request's callback will update the screen.
    if (isLoading) {
        Log.d(TAG, "Already loading services, skipping duplicate call");
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        return;
    }

    Log.d(TAG, "loadServices called - Category ID: " + categoryId + ", Subcategory ID: " + subcategoryId);

    // Each guard below returns before isLoading is set, so an early exit never leaves the flag
    // stuck at true.
    if (getSafeContext() == null || isDestroyed) {
        Log.w(TAG, "Fragment not attached or destroyed, aborting loadServices");
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        return;
    }

    // Only writes log lines. It runs before the availability check and has no effect on what
    // happens next.
    debugNetworkInfo();

    if (!isNetworkAvailable()) {
        Log.w(TAG, "No network available");
        showEmptyState(R.string.network_error);
        showToast("No internet connection. Please check your network.");
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        return;
    }

    if (apiService == null) {
        Log.e(TAG, "API service is null!");
        showLoading(false);
        showEmptyState(R.string.network_error);
        showToast("Connection error. Please restart the app.");
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        return;
    }

    // Both IDs at zero or below means there is nothing to ask for, so no request is sent and the
    // invalid-parameters message is shown.
    if (subcategoryId <= 0 && categoryId <= 0) {
        Log.e(TAG, "Invalid parameters - Category ID: " + categoryId + ", Subcategory ID: " + subcategoryId);
        showEmptyState(R.string.invalid_parameters);
        showToast("Invalid service parameters. Please go back and try again.");
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        return;
    }

    isLoading = true;

    if (searchEditText != null) {
        searchEditText.setText("");
    }
    showLoading(true);
    
    // Clearing the search field fires onTextChanged once the watcher is registered, and
    // filterServices then shows the empty text or the list. showLoading above and these two
    // blocks hide them again so only the loading state remains.
    if (emptyText != null) {
        emptyText.setVisibility(View.GONE);
    }
    if (servicesRecyclerView != null) {
        servicesRecyclerView.setVisibility(View.GONE);
    }
    
    Log.v(TAG, "UI set to loading state");

    Call<ApiResponse> call;
    String apiTypeName;
    // Subcategory wins: category 4 with subcategory 9 calls getServicesBySubcategory(9), while
    // category 4 with subcategory 0 calls getServices(4).
    if (subcategoryId > 0) {
        call = apiService.getServicesBySubcategory(subcategoryId);
        apiTypeName = "getServicesBySubcategory";
        Log.i(TAG, "Calling API: " + apiTypeName + " with subcategory ID: " + subcategoryId);
    } else {
        call = apiService.getServices(categoryId);
        apiTypeName = "getServices";
        Log.i(TAG, "Calling API: " + apiTypeName + " with category ID: " + categoryId);
    }

    call.enqueue(new Callback<ApiResponse>() {
        @Override
        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
            // Cleared before the destroyed check, so even a reply that is ignored releases the
            // guard. Retrofit on Android runs this callback on the main thread, so touching views
            // here is allowed.
            isLoading = false;
            Log.d(TAG, "API Response received - Code: " + response.code() + ", API Type: " + apiTypeName);

            if (isDestroyed || getSafeContext() == null) {
                Log.w(TAG, "Fragment destroyed during API response");
                return;
            }

            showLoading(false);

            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
                Log.v(TAG, "Swipe refresh stopped");
            }

            // retryCount resets on any HTTP-successful reply with a body, even if its success flag
            // turns out to be false.
            if (response.isSuccessful() && response.body() != null) {
                retryCount = 0;
                ApiResponse apiResponse = response.body();
                Log.i(TAG, "API call successful - Success: " + apiResponse.isSuccess() +
                        ", Message: " + apiResponse.getMessage());

                // When the body reports failure, serviceList keeps its old entries, but the empty
                // message is shown over them.
                if (apiResponse.isSuccess()) {
                    // Cleared before addAll, so a new result replaces the old one. A successful
                    // but empty result leaves serviceList empty, and the next onResume loads
                    // again.
                    serviceList.clear();
                    List<Service> services = apiResponse.getServices();
                    Log.d(TAG, "Received " + (services != null ? services.size() : 0) + " services");

                    if (services != null && !services.isEmpty()) {
                        serviceList.addAll(services);

                        for (Service service : services) {
                            if (service != null) {
                                Log.v(TAG, "Service: " + service.toString());
                            }
                        }

                        Log.i(TAG, "Services loaded successfully, updating UI");
                        updateUI();
                    } else {
                        Log.w(TAG, "Service list is empty after API call");
                        showEmptyState(R.string.no_services_found);
                        showToast("No services available for this selection.");
                    }
                } else {
                    Log.w(TAG, "API returned unsuccessful response");
                    showEmptyState(R.string.no_services_found);
                    String errorMsg = apiResponse.getMessage() != null ?
                            apiResponse.getMessage() : "Server returned an error";
                    Log.e(TAG, "API Error: " + errorMsg);
                    showToast("Server error: " + errorMsg);
                }
            } else {
                Log.e(TAG, "API call failed - HTTP Code: " + response.code() +
                        ", Message: " + (response.message() != null ? response.message() : "No message"));

                // Trace: a 503 at retryCount 2 retries and raises the count to 3. The next 503
                // fails the count test and shows "Server is temporarily unavailable".
                int errorCode = response.code();
                
                // Timeouts and gateway or server errors are retried after 3 s, up to MAX_RETRIES
                // times in a row, instead of showing the empty state. The previous list stays
                // visible, because showLoading(false) has already shown the RecyclerView and
                // serviceList was not cleared. The last failure falls through to the message.
                if ((errorCode == 408 || errorCode == 500 || errorCode == 502 || errorCode == 503 || errorCode == 504)
                        && retryCount < MAX_RETRIES) {
                    // Server-side errors - retry
                    Log.w(TAG, "Server error " + errorCode + ", retrying...");
                    showToast("Server issue. Retrying...");
                    retryLoadServices();
                    return;
                }

                // Codes outside the retry set, such as 404 or 401, come straight here, as does a
                // successful code with no body.
                showEmptyState(R.string.network_error);
                showToast(getHttpErrorMessage(errorCode));
            }
        }

        @Override
        public void onFailure(Call<ApiResponse> call, Throwable t) {
            // Cleared first for the same reason as in onResponse: an ignored failure must still
            // free the guard.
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

            // SocketTimeoutException, ConnectException, SSLHandshakeException and
            // UnknownHostException are all IOExceptions, so they must be tested before the general
            // IOException branch or they would all fall into it. Only timeouts and other I/O
            // errors schedule a retry; this path never resets retryCount.
            if (t instanceof SocketTimeoutException) {
                Log.e(TAG, "Socket timeout - server not responding");
                showEmptyState(R.string.network_error);
                showToast("Connection timeout. Server might be busy. Retrying...");
                retryLoadServices();
                return;
            } else if (t instanceof ConnectException) {
                Log.e(TAG, "Connection failed - server might be down or unreachable");
                showEmptyState(R.string.network_error);
                showToast("Cannot connect to server. Please check your internet connection.");
            } else if (t instanceof SSLHandshakeException) {
                Log.e(TAG, "SSL certificate error");
                showEmptyState(R.string.network_error);
                showToast("Security certificate error. Please try updating the app.");
            } else if (t instanceof UnknownHostException) {
                Log.e(TAG, "Unknown host - DNS resolution failed");
                showEmptyState(R.string.network_error);
                showToast("Cannot resolve server address. Please check your internet.");
            } else if (t instanceof IOException) {
                Log.e(TAG, "Network I/O error");
                showEmptyState(R.string.network_error);
                showToast("Network error. Please check your connection and try again.");
                retryLoadServices();
                return;
            } else {
                showEmptyState(R.string.network_error);
                showToast("An unexpected error occurred. Please try again.");
            }

            // Only branches that do not retry reach this full stack-trace log, since the retrying
            // branches return earlier.
            Log.e(TAG, "Network error details: ", t);
        }
    });
}

    private void retryLoadServices() {
        // Retrofit delivers callbacks on the main thread, so this Handler posts back to it. The
        // fragment may be gone after the 3 s delay, so the state is checked again before
        // reloading. isLoading is already false by then, so the guard in loadServices does not
        // block the retry. After MAX_RETRIES in a row the error on screen stays.
        if (retryCount >= MAX_RETRIES) {
            Log.w(TAG, "Not retrying again after " + retryCount + " retries");
            return;
        }
        // The count goes up before the reload is scheduled, and only an HTTP-successful reply in
        // onResponse brings it back to zero.
        retryCount++;
        new Handler().postDelayed(() -> {
            if (!isDestroyed && getSafeContext() != null) {
                Log.i(TAG, "Retrying API call...");
                loadServices();
            } else {
                Log.w(TAG, "Cannot retry - fragment destroyed or detached");
            }
        }, 3000); // Retry after 3 seconds
    }

    /**
     * Codes 408, 500 and 502 to 504 reach this method only after retries run out. Unlisted codes
     * fall to the default, so 418 gives "Network error (Code: 418). Please try again.".
     */
    private String getHttpErrorMessage(int code) {
        switch (code) {
            case 404:
                return "Services not found for this selection.";
            case 500:
                return "Internal server error. Please try later.";
            case 502:
            case 503:
            case 504:
                return "Server is temporarily unavailable. Please try again.";
            case 400:
                return "Bad request. Please contact support.";
            case 401:
            case 403:
                return "Access denied. Please try again.";
            case 408:
                return "Request timeout. Please try again.";
            default:
                return "Network error (Code: " + code + "). Please try again.";
        }
    }

    /**
     * Logs what the active network offers and returns quietly at each missing piece. The catch
     * keeps a logging error from interrupting loadServices.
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
                    sb.append("Network Capabilities:\n")
                            .append("  TRANSPORT_WIFI: ").append(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)).append("\n")
                            .append("  TRANSPORT_CELLULAR: ").append(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)).append("\n")
                            .append("  NET_CAPABILITY_INTERNET: ").append(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)).append("\n")
                            .append("  NET_CAPABILITY_VALIDATED: ").append(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)).append("\n")
                            .append("  NET_CAPABILITY_NOT_METERED: ").append(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)).append("\n")
                            .append("  Link Speed: ").append(capabilities.getLinkDownstreamBandwidthKbps()).append(" Kbps down\n")
                            .append("  Signal Strength: ").append(capabilities.getSignalStrength()).append("\n");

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

    private String getNetworkType(int type) {
        switch (type) {
            case ConnectivityManager.TYPE_WIFI: return "WiFi";
            case ConnectivityManager.TYPE_MOBILE: return "Mobile";
            case ConnectivityManager.TYPE_ETHERNET: return "Ethernet";
            case ConnectivityManager.TYPE_VPN: return "VPN";
            default: return "Unknown (" + type + ")";
        }
    }

    /**
     * Rebuilds filteredList, pushes it to the adapter and then picks the list or the "no results"
     * message. It runs on every keystroke, from loadServices when the field is cleared, and again
     * from updateUI and onResume.
     */
    private void filterServices(String query) {
        Log.d(TAG, "filterServices called - Query: '" + query + "', Current list size: " + serviceList.size());

        filteredList.clear();

        if (query == null || query.trim().isEmpty()) {
            Log.v(TAG, "Query is empty, showing all services");
            filteredList.addAll(serviceList);
        } else {
            // The query is trimmed and lowercased with the default locale, but field texts are
            // only lowercased, never trimmed. A query of " CAFE" therefore matches any field
            // containing "cafe".
            String lowerCaseQuery = query.toLowerCase().trim();
            Log.d(TAG, "Filtering with query: " + lowerCaseQuery);

            int matchCount = 0;
            for (Service service : serviceList) {
                if (service != null) {
                    boolean matches = false;
                    String name = service.getName();
                    String description = service.getDescription();
                    String address = service.getAddress();

                    // Null-safe checks for each field
                    if (name != null && name.toLowerCase().contains(lowerCaseQuery)) {
                        matches = true;
                        Log.v(TAG, "Service matched by name: " + name);
                    } else if (description != null && description.toLowerCase().contains(lowerCaseQuery)) {
                        matches = true;
                        Log.v(TAG, "Service matched by description: " + name);
                    } else if (address != null && address.toLowerCase().contains(lowerCaseQuery)) {
                        matches = true;
                        Log.v(TAG, "Service matched by address: " + name);
                    }

                    if (matches) {
                        filteredList.add(service);
                        matchCount++;
                    }
                }
            }
            Log.i(TAG, "Filter found " + matchCount + " matches for query: " + query);
        }

        if (serviceAdapter != null) {
            Log.d(TAG, "Updating adapter with filtered list");
            serviceAdapter.updateList(filteredList);
        } else {
            Log.w(TAG, "ServiceAdapter is null during filtering");
        }

        // An empty result shows no_results_found. This also happens with a blank query when
        // serviceList itself is empty.
        if (filteredList.isEmpty()) {
            Log.w(TAG, "No results found for query: " + query);
            showEmptyState(R.string.no_results_found);
        } else {
            Log.v(TAG, "Showing filtered results");
            showContent();
        }
    }

    /**
     * With true, only the progress bar is visible. With false, the list is visible and the other
     * two are hidden, so callers wanting a message must follow with showEmptyState.
     */
    private void showLoading(boolean show) {
        Log.d(TAG, "showLoading: " + show);

        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (servicesRecyclerView != null) {
            servicesRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        if (emptyText != null) {
            emptyText.setVisibility(View.GONE);
        }

        // Dropping focus means a back press during loading is not consumed by handleBackPressed.
        if (show && searchEditText != null && searchEditText.hasFocus()) {
            searchEditText.clearFocus();
        }

        Log.v(TAG, "Loading state set to: " + show);
    }

    /**
     * One of three exclusive screen states: the message is set before it becomes visible, and the
     * list and progress bar are hidden.
     */
    private void showEmptyState(int messageResId) {
        Log.d(TAG, "showEmptyState called - Message ID: " + messageResId);

        if (emptyText != null) {
            emptyText.setText(messageResId);
            emptyText.setVisibility(View.VISIBLE);
        }
        if (servicesRecyclerView != null) {
            servicesRecyclerView.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        Log.i(TAG, "Empty state displayed");
    }

    /**
     * The list state: only the RecyclerView is visible, whatever the adapter currently holds.
     */
    private void showContent() {
        Log.d(TAG, "showContent called");

        if (emptyText != null) {
            emptyText.setVisibility(View.GONE);
        }
        if (servicesRecyclerView != null) {
            servicesRecyclerView.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        Log.v(TAG, "Content state displayed");
    }

    /**
     * Blank messages and calls without a context are dropped silently, and an exception from the
     * toast is only logged.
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
     * Hands the full serviceList to the adapter and shows it before any filter runs, so with an
     * empty search box the list appears unfiltered.
     */
    private void updateUI() {
        Log.d(TAG, "updateUI called");

        if (serviceAdapter != null) {
            Log.v(TAG, "Updating adapter with service list");
            serviceAdapter.updateList(serviceList);
        } else {
            Log.e(TAG, "ServiceAdapter is null in updateUI!");
        }

        showContent();
        // Text that the search box holds, as when it is restored with the screen, filters the new
        // list.
        if (searchEditText != null && !searchEditText.getText().toString().trim().isEmpty()) {
            filterServices(searchEditText.getText().toString());
        }
        Log.i(TAG, "UI updated successfully");
    }

    /**
     * Returns true to tell the caller the press was consumed. setText("") fires the watcher, which
     * brings back the full list before focus is cleared.
     */
    public boolean handleBackPressed() {
        Log.d(TAG, "handleBackPressed called");

        if (searchEditText != null && searchEditText.hasFocus()) {
            Log.i(TAG, "Search field has focus, clearing it");
            searchEditText.setText("");
            searchEditText.clearFocus();
            return true;
        }

        Log.v(TAG, "Back press not handled by ServiceFragment");
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume called");

        // On first start, onCreateView has already enqueued a load, so while it runs isLoading
        // makes this call do nothing. After an empty or failed load, returning to the screen
        // triggers a fresh request.
        if (serviceList.isEmpty()) {
            Log.i(TAG, "onResume called - loading services");
            loadServices();
        } else {
            Log.i(TAG, "onResume called - already have data");
            if (searchEditText != null) {
                String searchText = searchEditText.getText() != null ? 
                    searchEditText.getText().toString() : "";
                // With data present, text left in the search box is applied again so the list
                // matches it.
                if (!searchText.trim().isEmpty()) {
                    Log.d(TAG, "Re-applying search filter: " + searchText);
                    filterServices(searchText);
                }
            }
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
        // Asks the adapter to drop its items as the view is torn down; the next onCreateView
        // builds a new adapter around serviceList.
        if (serviceAdapter != null) {
            serviceAdapter.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy called");
        // From here on, pending callbacks and the posted retry return without touching views.
        // Resetting isLoading leaves no stale guard behind.
        isDestroyed = true;
        isLoading = false;
    }
}
