package com.elteren.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.Arrays;

import org.junit.Test;

public class CategoryScreenTest extends HubTestBase {
    private static final String CATEGORIES = "{\"success\":true,\"categories\":["
            + "{\"id\":1,\"name\":\" Plumbing \",\"image\":\"\",\"has_subcategories\":true},"
            + "{\"id\":2,\"name\":\"Doctors\",\"image\":\"img/doc.png\"},"
            + "{\"id\":3,\"name\":\"  \"}]}";

    @Test
    public void startShowsCategoryGridFromServer() {
        responses.put("/get_category.php", json(CATEGORIES));
        startApp();
        waitForRows(3);

        assertTrue(screen() instanceof CategoryFragment);
        assertEquals(app.getString(R.string.app_name), activity.getTitle().toString());
        assertEquals(3, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("Plumbing", "Doctors", app.getString(R.string.unknown_category)),
                rowTexts(R.id.categoryName));
        ImageView noImage = row(0).findViewById(R.id.categoryImage);
        assertEquals(R.drawable.img, shadowOf(noImage.getDrawable()).getCreatedFromResId());
        waitUntil(() -> requests.contains("/img/doc.png"));
    }
}
