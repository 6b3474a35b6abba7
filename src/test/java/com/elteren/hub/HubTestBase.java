/*
 * Sets up each Robolectric test. A MockWebServer bound to the host and port of the app's base_url
 * answers from a path-keyed map and records every path asked for, while helpers fake network
 * state, install intent handlers, start MainActivity and find the current screen's list, empty
 * text and rows. Because server answers come from other threads, tests pass conditions to
 * waitUntil, which idles the main looper and polls until they hold. Tests may change the responses
 * map between steps, so a screen's next request gets a different answer.
 */
package com.elteren.hub;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Runs MainActivity against an HTTP server at base_url that answers each path and query from
 * {@link #responses} (404 otherwise) and records what was asked.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HubTestBase {
    /**
     * Keyed by path including the query, as RecordedRequest.getPath returns it; concurrent because
     * the dispatcher reads it on server threads while tests write it.
     */
    protected final Map<String, MockResponse> responses = new ConcurrentHashMap<>();
    /**
     * Each request path in arrival order; tests count entries to prove how often a screen asked.
     */
    protected final List<String> requests = new CopyOnWriteArrayList<>();
    protected final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request.getPath());
                MockResponse response = responses.get(request.getPath());
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
        // Listening on the port taken from base_url lets the app's own requests land here without
        // changing its configuration.
        server.start(InetAddress.getByName("localhost"),
                HttpUrl.get(app.getString(R.string.base_url)).port());
        // Every test starts online; offline tests switch this afterwards.
        setOnline(true);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** JSON written with ' for " to keep the tests readable. */
    protected static MockResponse json(String body) {
        // For example {'success':true} goes out as {"success":true} with a JSON content type.
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(body.replace('\'', '"'));
    }

    /** Installs an app that handles action on scheme, as a dialer or a map app would. */
    protected void installHandler(String action, String scheme) {
        // The package is named after the scheme, so a dialer and a map handler can be installed
        // side by side.
        ComponentName handler = new ComponentName("handler." + scheme, "Handler");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents passed to startActivity carry CATEGORY_DEFAULT, so the filter must list
        // it to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    /** A device on a working network reports both INTERNET and VALIDATED. */
    protected void setOnline(boolean online) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Offline means a capabilities object with neither capability, set on the same active
        // network.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    protected MainActivity startApp() {
        // setup runs create, start and resume, so the category screen is committed and has begun
        // loading.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /** Lets the paused main looper run until the condition holds. */
    protected void waitUntil(BooleanSupplier condition) {
        // A real-time deadline of ten seconds, since HTTP answers arrive from other threads rather
        // than from the looper clock.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException screenNotReady) {
                // the screen's view is not made yet
            }
            try {
                // The short sleep gives server and client threads time to post their results
                // before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting");
    }

    protected void waitForRows(int count) {
        // Visibility is checked too, since a hidden list can still hold rows from an earlier load.
        waitUntil(() -> list().getChildCount() == count && list().getVisibility() == View.VISIBLE);
    }

    protected void waitForEmptyText(int resId) {
        String text = app.getString(resId);
        // contentEquals compares against whatever CharSequence the TextView holds.
        waitUntil(() -> emptyText().getVisibility() == View.VISIBLE
                && text.contentEquals(emptyText().getText()));
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected RecyclerView list() {
        // requireView throws until the screen's view exists, which waitUntil treats as not ready
        // yet.
        View root = screen().requireView();
        View grid = root.findViewById(R.id.categoriesRecyclerView);
        // Falls back to servicesRecyclerView on a screen without categoriesRecyclerView.
        return (RecyclerView) (grid != null ? grid : root.findViewById(R.id.servicesRecyclerView));
    }

    protected TextView emptyText() {
        return screen().requireView().findViewById(R.id.emptyText);
    }

    protected <T extends View> T view(int id) {
        return screen().requireView().findViewById(id);
    }

    /** The text of view id in each row on screen. */
    protected List<String> rowTexts(int id) {
        List<String> texts = new ArrayList<>();
        // Only rows laid out as children are read, so rows scrolled off screen are left out.
        for (int i = 0; i < list().getChildCount(); i++) {
            texts.add(((TextView) list().getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    protected View row(int position) {
        return list().getChildAt(position);
    }

    /** What a pull-down does: the spinner starts and the screen's refresh listener runs. */
    protected void swipe() throws Exception {
        SwipeRefreshLayout layout = view(R.id.swipeRefreshLayout);
        // The refresh listener has no getter, so it is read from the private mListener field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is started first, so a screen that ends the refresh can be seen turning it
        // off.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
