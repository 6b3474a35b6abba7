/*
 * Tests the service list reached from a category without subcategories. Rows must show trimmed
 * fields or fallback strings, search must match more than the name, and the call and map controls
 * must start a dialer or map intent only when a handler is installed and the field holds usable
 * data. The last tests replay failures, empty lists, 403 and 503 answers to check the messages and
 * how many retries are made. openServices always reaches the list through one tapped category, so
 * the request path stays fixed.
 */
package com.elteren.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ServiceScreenTest extends HubTestBase {
    private static final String SERVICES = "/get_services.php?category_id=2";
    /**
     * The first service has padded fields and an image, the second holds only blanks and no image,
     * and the third has the phone 'n/a', which is no valid number.
     */
    private static final String THREE_SERVICES = "{'success':true,'services':["
            + "{'id':9,'name':' Van Dijk ','description':' Leaks and pipes ',"
            + "'phone':' +31 (0)20 555-0101 ','address':' Kerkstraat 12, Elteren ','image':'img/vd.png'},"
            + "{'id':10,'name':' ','description':'','phone':'','address':'  ','image':''},"
            + "{'id':11,'name':'Spark','description':'Wiring','phone':'n/a','address':'Markt 1'}]}";

    /** Opens the services of a category without subcategories. */
    private void openServices() {
        responses.put("/get_category.php",
                json("{'success':true,'categories':[{'id':2,'name':'Doctors'}]}"));
        startApp();
        waitForRows(1);
        row(0).performClick();
        waitUntil(() -> screen() instanceof ServiceFragment);
    }

    private String toastAfterClick(int position, int id) {
        // Resetting first makes a null result mean that the click showed no toast at all.
        ShadowToast.reset();
        row(position).findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void rowsShowTrimmedFieldsOrTheirFallbacks() {
        responses.put(SERVICES, json(THREE_SERVICES));
        openServices();
        waitForRows(3);

        assertEquals(Arrays.asList("Van Dijk", app.getString(R.string.unknown_service), "Spark"),
                rowTexts(R.id.txtName));
        assertEquals(Arrays.asList("+31 (0)20 555-0101", app.getString(R.string.no_phone_available), "n/a"),
                rowTexts(R.id.txtPhone));
        assertEquals(Arrays.asList("Kerkstraat 12, Elteren", app.getString(R.string.no_address_available),
                "Markt 1"), rowTexts(R.id.txtLocation));
        assertEquals(Arrays.asList("Leaks and pipes", app.getString(R.string.no_description_available),
                "Wiring"), rowTexts(R.id.txtDescription));
        // The second service's empty image string leaves the bundled profile drawable in place.
        ImageView noImage = row(1).findViewById(R.id.imgProfile);
        assertEquals(R.drawable.profile, shadowOf(noImage.getDrawable()).getCreatedFromResId());
        waitUntil(() -> requests.contains("/img/vd.png"));
    }

    @Test
    public void searchMatchesNameDescriptionOrAddress() {
        responses.put(SERVICES, json(THREE_SERVICES));
        openServices();
        waitForRows(3);
        EditText search = view(R.id.searchEditText);

        // 'DIJK ' matches the name once trimmed and compared without case.
        search.setText("DIJK ");
        waitForRows(1);
        assertEquals(Collections.singletonList("Van Dijk"), rowTexts(R.id.txtName));
        search.setText("wiring");
        // The count stays at one when switching from one match to another, so the wait compares
        // names instead of using waitForRows.
        waitUntil(() -> rowTexts(R.id.txtName).equals(Collections.singletonList("Spark")));
        search.setText("kerkstraat");
        waitUntil(() -> rowTexts(R.id.txtName).equals(Collections.singletonList("Van Dijk")));
        search.setText("bakery");
        waitForEmptyText(R.string.no_results_found);
        search.setText("");
        waitForRows(3);
    }

    @Test
    public void callOpensTheDialerWithTheCleanedNumber() {
        responses.put(SERVICES, json(THREE_SERVICES));
        openServices();
        waitForRows(3);

        // Before any dialer is installed, a valid number only toasts no_dialer_app.
        assertEquals(app.getString(R.string.no_dialer_app), toastAfterClick(0, R.id.btnCall));
        installHandler(Intent.ACTION_DIAL, "tel");
        for (int id : new int[] {R.id.btnCall, R.id.txtPhone}) {
            row(0).findViewById(id).performClick();
            Intent dial = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            // Only digits and the plus sign survive: ' +31 (0)20 555-0101 ' becomes +310205550101.
            assertEquals("tel:+310205550101", dial.getDataString());
        }

        // 'n/a' gives invalid_phone_number, while the blank phone gives no_phone_available.
        assertEquals(app.getString(R.string.invalid_phone_number), toastAfterClick(2, R.id.btnCall));
        assertEquals(app.getString(R.string.no_phone_available), toastAfterClick(1, R.id.btnCall));
        // Tapping the phone text of a row without a phone does nothing: no toast, and no intent is
        // started.
        assertNull(toastAfterClick(1, R.id.txtPhone));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mapShowsTheEncodedAddress() {
        responses.put(SERVICES, json(THREE_SERVICES));
        openServices();
        waitForRows(3);

        assertEquals(app.getString(R.string.no_map_app), toastAfterClick(0, R.id.btnLocation));
        installHandler(Intent.ACTION_VIEW, "geo");
        for (int id : new int[] {R.id.btnLocation, R.id.txtLocation}) {
            row(0).findViewById(id).performClick();
            Intent map = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, map.getAction());
            // The address is URL-encoded into the geo query, so the spaces become %20 and the
            // comma %2C.
            assertEquals("geo:0,0?q=Kerkstraat%2012%2C%20Elteren", map.getDataString());
        }

        // A blank address toasts no_address_available from the button but nothing from the text.
        assertEquals(app.getString(R.string.no_address_available), toastAfterClick(1, R.id.btnLocation));
        assertNull(toastAfterClick(1, R.id.txtLocation));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void serviceScreenRefreshesAndShowsItsOwnMessages() throws Exception {
        responses.put(SERVICES, json("{'success':false,'message':'bad category'}"));
        openServices();
        waitForEmptyText(R.string.no_services_found);
        assertEquals("Server error: bad category", ShadowToast.getTextOfLatestToast());

        // A 403 gets its own toast while the list gives way to network_error.
        responses.put(SERVICES, new MockResponse().setResponseCode(403));
        swipe();
        waitUntil(() -> "Access denied. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        waitForEmptyText(R.string.network_error);

        responses.put(SERVICES, json("{'success':true,'services':[]}"));
        swipe();
        waitUntil(() -> "No services available for this selection."
                .equals(ShadowToast.getTextOfLatestToast()));
        waitForEmptyText(R.string.no_services_found);

        responses.put(SERVICES, json(THREE_SERVICES));
        swipe();
        assertEquals(View.VISIBLE, view(R.id.progressBar).getVisibility());
        waitForRows(3);

        setOnline(false);
        swipe();
        waitForEmptyText(R.string.network_error);
        // Offline, the loaded list is hidden rather than left showing its old rows.
        assertEquals(View.GONE, list().getVisibility());
    }

    @Test
    public void serverFaultsAreRetriedThreeTimesThenShown() {
        responses.put(SERVICES, new MockResponse().setResponseCode(503));
        openServices();
        // Each pass waits for the retry toast, resets so the next pass needs a fresh one, and
        // moves the clock 3 s to fire the retry.
        for (int retry = 0; retry < 3; retry++) {
            waitUntil(() -> "Server issue. Retrying...".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // After three retries, the fourth failure ends with a final message instead of another
        // retry.
        waitUntil(() -> "Server is temporarily unavailable. Please try again."
                .equals(ShadowToast.getTextOfLatestToast()));
        waitForEmptyText(R.string.network_error);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The extra 3 s brought no new request, so the count stays at one load plus three retries.
        assertEquals(4, Collections.frequency(requests, SERVICES));
    }
}
