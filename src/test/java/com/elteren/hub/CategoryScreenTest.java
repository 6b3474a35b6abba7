/*
 * Drives the root category screen through the shared test server. Each test stores a JSON or error
 * answer for /get_category.php, starts MainActivity and polls the main looper until the grid or
 * the empty text reaches the expected state. Between steps the tests change the answer, swipe to
 * reload, switch the fake network off or move the paused looper clock, to check reloads, messages,
 * timed retries and back handling. Rows, toasts and titles are read through the HubTestBase
 * helpers.
 */
package com.elteren.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CategoryScreenTest extends HubTestBase {
    private static final String PATH = "/get_category.php";
    /**
     * Three rows that exercise the fallbacks: ' Plumbing ' must be shown trimmed, the all-blank
     * third name falls back to unknown_category, and only the second row has an image path to
     * fetch.
     */
    private static final String CATEGORIES = "{'success':true,'categories':["
            + "{'id':1,'name':' Plumbing ','image':'','has_subcategories':true},"
            + "{'id':2,'name':'Doctors','image':'img/doc.png'},"
            + "{'id':3,'name':'  '}]}";

    @Test
    public void startShowsCategoryGridFromServer() {
        responses.put(PATH, json(CATEGORIES));
        startApp();
        waitForRows(3);

        assertTrue(screen() instanceof CategoryFragment);
        assertEquals(app.getString(R.string.app_name), activity.getTitle().toString());
        assertEquals(3, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("Plumbing", "Doctors", app.getString(R.string.unknown_category)),
                rowTexts(R.id.categoryName));
        // The first category has no image field, so its cell keeps the bundled img drawable, while
        // the second one's relative path 'img/doc.png' is requested from the test server as
        // /img/doc.png.
        ImageView noImage = row(0).findViewById(R.id.categoryImage);
        assertEquals(R.drawable.img, shadowOf(noImage.getDrawable()).getCreatedFromResId());
        waitUntil(() -> requests.contains("/img/doc.png"));
    }

    @Test
    public void searchFiltersByTrimmedCaseInsensitiveName() {
        responses.put(PATH, json(CATEGORIES));
        startApp();
        waitForRows(3);
        EditText search = view(R.id.searchEditText);

        // ' PLU ' matches 'Plumbing' only once it is trimmed and compared without regard to case.
        search.setText(" PLU ");
        waitForRows(1);
        assertEquals(Collections.singletonList("Plumbing"), rowTexts(R.id.categoryName));

        // No name matches, so the list gives way to the no_results_found text; clearing the field
        // brings all three rows back.
        search.setText("garage");
        waitForEmptyText(R.string.no_results_found);

        search.setText("");
        waitForRows(3);
    }

    @Test
    public void swipeReloadsAndOfflineSwipeStopsTheSpinner() throws Exception {
        responses.put(PATH, json(CATEGORIES));
        startApp();
        waitForRows(3);

        responses.put(PATH, json("{'success':true,'categories':[{'id':7,'name':'Bakers'}]}"));
        swipe();
        // The progress bar is checked right after the swipe, before the new answer has been idled
        // through.
        assertEquals(View.VISIBLE, view(R.id.progressBar).getVisibility());
        waitForRows(1);
        assertEquals(Collections.singletonList("Bakers"), rowTexts(R.id.categoryName));
        SwipeRefreshLayout layout = view(R.id.swipeRefreshLayout);
        assertFalse(layout.isRefreshing());

        // Offline, the swipe must still end the refresh spinner and show network_error instead of
        // rows.
        setOnline(false);
        swipe();
        waitForEmptyText(R.string.network_error);
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void serverAnswersShowTheScreensMessages() throws Exception {
        // A success of false shows no_categories_found plus a toast that appends the server's
        // message to 'Server error: '.
        responses.put(PATH, json("{'success':false,'message':'db down'}"));
        startApp();
        waitForEmptyText(R.string.no_categories_found);
        assertEquals("Server error: db down", ShadowToast.getTextOfLatestToast());

        responses.put(PATH, json("{'success':true,'categories':[]}"));
        swipe();
        waitUntil(() -> "No categories available. Please check back later."
                .equals(ShadowToast.getTextOfLatestToast()));
        waitForEmptyText(R.string.no_categories_found);

        // A 404 answer shows the network_error text but toasts its own status message.
        responses.put(PATH, new MockResponse().setResponseCode(404));
        swipe();
        waitForEmptyText(R.string.network_error);
        assertEquals("Service not found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverFaultsAndBrokenConnectionsAreRetriedAfterThreeSeconds() {
        responses.put(PATH, new MockResponse().setResponseCode(500));
        startApp();
        waitUntil(() -> "Server issue. Retrying...".equals(ShadowToast.getTextOfLatestToast()));
        // 2900 ms is just under the 3 s retry delay, so only the first request may have reached
        // the server so far.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(1, Collections.frequency(requests, PATH));

        // The retried request meets a dropped connection; the extra 100 ms crosses the 3 s mark
        // that fires it.
        responses.put(PATH, new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitForEmptyText(R.string.network_error);
        assertEquals("Network error. Please check your connection and try again.",
                ShadowToast.getTextOfLatestToast());

        // A broken connection is retried after 3 s as well, and this time the server has
        // categories to give.
        responses.put(PATH, json(CATEGORIES));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitForRows(3);
    }

    @Test
    public void offlineShowsNetworkErrorAndResumeKeepsTheLoadedList() {
        setOnline(false);
        startApp();
        waitForEmptyText(R.string.network_error);
        // Without a validated network the screen reports network_error and never contacts the
        // server.
        assertTrue(requests.isEmpty());

        setOnline(true);
        responses.put(PATH, json(CATEGORIES));
        // A second activity is built through a controller so that it can be paused and resumed.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitForRows(3);
        setOnline(false);
        // Resuming while offline keeps the three loaded rows and only toasts that cached data is
        // being shown.
        controller.pause().resume();
        waitForRows(3);
        assertEquals("No internet connection. Showing cached data.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClearsFocusedSearchThenAsksBeforeLeaving() {
        responses.put(PATH, json(CATEGORIES));
        startApp();
        waitForRows(3);
        EditText search = view(R.id.searchEditText);
        search.requestFocus();
        search.setText("doc");
        waitForRows(1);

        // With the search focused and filled, the first back press only clears and unfocuses it,
        // restoring all three rows while the activity stays open.
        activity.onBackPressed();
        assertEquals("", search.getText().toString());
        assertFalse(search.hasFocus());
        waitForRows(3);
        assertFalse(activity.isFinishing());

        // At the root a further back press asks through a dialog; declining keeps the activity,
        // and accepting finishes it once the main looper idles.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
