/*
 * Checks how taps move between the category, subcategory and service screens. Each test seeds
 * /get_category.php, starts the app, taps a row, waits for the next fragment and then checks its
 * arguments, title and the request it sends. Back presses must return to the previous screen and
 * its title, and the subcategory screen is fed failure, 404, empty and full answers through swipes
 * to check its own messages.
 */
package com.elteren.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NavigationTest extends HubTestBase {
    /**
     * The subcategory request carries the chosen category's id as a query parameter, which the
     * dispatcher matches together with the path.
     */
    private static final String SUBCATEGORIES = "/get_subcategory.php?category_id=1";

    private void startOn(String categories) {
        responses.put("/get_category.php", json("{'success':true,'categories':" + categories + "}"));
        startApp();
        // Waits for any row, since callers seed different numbers of categories.
        waitUntil(() -> list().getChildCount() > 0);
    }

    private void openRepair() {
        // Only the first category has has_subcategories, so tapping row 0 opens the subcategory
        // screen.
        startOn("[{'id':1,'name':'Repair','has_subcategories':true},{'id':2,'name':'Doctors'}]");
        row(0).performClick();
        waitUntil(() -> screen() instanceof SubcategoryFragment);
    }

    private static final String TWO_SUBCATEGORIES = "{'success':true,'subcategories':["
            + "{'id':5,'name':'Plumbers'},{'id':6,'name':' '}]}";

    @Test
    public void categoryWithSubcategoriesOpensItsGridWithSearch() {
        responses.put(SUBCATEGORIES, json(TWO_SUBCATEGORIES));
        openRepair();
        waitForRows(2);

        assertEquals("Repair", activity.getTitle().toString());
        assertTrue(requests.contains(SUBCATEGORIES));
        // The blank second name ' ' falls back to unknown_subcategory.
        assertEquals(Arrays.asList("Plumbers", app.getString(R.string.unknown_subcategory)),
                rowTexts(R.id.subcategoryName));

        EditText search = view(R.id.searchEditText);
        // ' plumb' matches Plumbers once trimmed, as on the category screen, and 'bakers' matches
        // nothing.
        search.setText(" plumb");
        waitForRows(1);
        search.setText("bakers");
        waitForEmptyText(R.string.no_results_found);
        search.setText("");
        waitForRows(2);
    }

    @Test
    public void categoryWithoutSubcategoriesOpensItsServices() {
        startOn("[{'id':1,'name':'Repair','has_subcategories':true},{'id':2,'name':'Doctors'}]");
        row(1).performClick();
        waitUntil(() -> screen() instanceof ServiceFragment);

        Bundle args = screen().requireArguments();
        // A category opened straight to its services passes its id and leaves subcategory_id at 0,
        // so the request carries only category_id=2.
        assertEquals(2, args.getInt("category_id"));
        assertEquals(0, args.getInt("subcategory_id"));
        assertEquals("Doctors", activity.getTitle().toString());
        waitUntil(() -> requests.contains("/get_services.php?category_id=2"));
    }

    @Test
    public void subcategoryOpensItsServices() {
        responses.put(SUBCATEGORIES, json(TWO_SUBCATEGORIES));
        openRepair();
        waitForRows(2);
        row(0).performClick();
        waitUntil(() -> screen() instanceof ServiceFragment);

        Bundle args = screen().requireArguments();
        // From a subcategory the roles swap: category_id is 0 and the request carries
        // subcategory_id=5.
        assertEquals(0, args.getInt("category_id"));
        assertEquals(5, args.getInt("subcategory_id"));
        assertEquals("Plumbers", activity.getTitle().toString());
        waitUntil(() -> requests.contains("/get_services.php?subcategory_id=5"));
    }

    @Test
    public void backReturnsToThePreviousScreenAndItsTitle() {
        responses.put(SUBCATEGORIES, json(TWO_SUBCATEGORIES));
        openRepair();
        waitForRows(2);
        row(0).performClick();
        waitUntil(() -> screen() instanceof ServiceFragment);

        activity.onBackPressed();
        // Back pops one step, and the subcategory screen shows its rows and the 'Repair' title
        // again.
        waitUntil(() -> screen() instanceof SubcategoryFragment);
        waitForRows(2);
        assertEquals("Repair", activity.getTitle().toString());

        activity.onBackPressed();
        waitUntil(() -> screen() instanceof CategoryFragment);
        waitForRows(2);
        assertEquals(app.getString(R.string.app_name), activity.getTitle().toString());
    }

    @Test
    public void categoryWithoutIdIsRefusedOnEitherScreen() {
        // Neither category has an id; the first has subcategories and the second does not, so both
        // screens receive a missing id.
        startOn("[{'name':'No id','has_subcategories':true},{'name':'Also none'}]");
        row(0).performClick();
        waitUntil(() -> screen() instanceof SubcategoryFragment);
        waitForEmptyText(R.string.invalid_category);

        activity.onBackPressed();
        waitUntil(() -> screen() instanceof CategoryFragment && list().getChildCount() == 2);
        row(1).performClick();
        waitUntil(() -> screen() instanceof ServiceFragment);
        waitForEmptyText(R.string.invalid_parameters);
        // No path containing _id=0 shows that neither screen asked the server about a missing id.
        assertTrue(requests.stream().noneMatch(path -> path.contains("_id=0")));
    }

    @Test
    public void subcategoryScreenRefreshesAndShowsItsOwnMessages() throws Exception {
        responses.put(SUBCATEGORIES, json("{'success':false,'message':'no such category'}"));
        openRepair();
        waitForEmptyText(R.string.no_subcategories_found);
        assertEquals("Server error: no such category", ShadowToast.getTextOfLatestToast());

        // Each later swipe first changes the answer for the same path, so one screen sees four
        // kinds of reply.
        responses.put(SUBCATEGORIES, new MockResponse().setResponseCode(404));
        swipe();
        waitUntil(() -> "Subcategories not found for this category."
                .equals(ShadowToast.getTextOfLatestToast()));
        waitForEmptyText(R.string.network_error);

        responses.put(SUBCATEGORIES, json("{'success':true,'subcategories':[]}"));
        swipe();
        waitUntil(() -> "No subcategories available for this category."
                .equals(ShadowToast.getTextOfLatestToast()));
        waitForEmptyText(R.string.no_subcategories_found);

        responses.put(SUBCATEGORIES, json(TWO_SUBCATEGORIES));
        swipe();
        waitForRows(2);

        setOnline(false);
        swipe();
        waitForEmptyText(R.string.network_error);
        // Four requests were made: the first load and three swipes, while the offline swipe sends
        // none.
        assertEquals(4, Collections.frequency(requests, SUBCATEGORIES));
    }
}
