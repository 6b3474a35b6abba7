/*
 * Checks the generated view bindings for the category, subcategory and service rows. Inflating
 * must give fields that are the very views in the layout, and binding a view tree that lacks a
 * required view must throw a NullPointerException whose message names that view's full resource
 * id.
 */
package com.elteren.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elteren.hub.databinding.ViewCategoryBinding;
import com.elteren.hub.databinding.ViewServiceBinding;
import com.elteren.hub.databinding.ViewSubcategoryBinding;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewBindingTest {
    /**
     * Wraps the application in the Base_Theme_localhub style so the row layouts inflate with that
     * theme's attributes.
     */
    private final ContextThemeWrapper context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Base_Theme_localhub);
    private final LayoutInflater inflater = LayoutInflater.from(context);

    private static void assertMissing(String name, ThrowingRunnable bind) {
        NullPointerException e = assertThrows(NullPointerException.class, bind);
        assertEquals("Missing required view with ID: com.elteren.hub:id/" + name, e.getMessage());
    }

    @Test
    public void eachBindingInflatesAndBindsItsRow() {
        ViewCategoryBinding category = ViewCategoryBinding.inflate(inflater);
        assertSame(category.categoryName, category.getRoot().findViewById(R.id.categoryName));
        assertSame(category.categoryImage, category.getRoot().findViewById(R.id.categoryImage));

        FrameLayout parent = new FrameLayout(context);
        // With attachToParent true the row is added to parent, so parent can find its views.
        ViewSubcategoryBinding subcategory = ViewSubcategoryBinding.inflate(inflater, parent, true);
        assertSame(parent, subcategory.getRoot().getParent());
        assertSame(subcategory.subcategoryName, parent.findViewById(R.id.subcategoryName));

        ViewServiceBinding service = ViewServiceBinding.inflate(inflater);
        // The call and map buttons both sit inside the actionButtons container.
        assertSame(service.actionButtons, service.btnCall.getParent());
        assertSame(service.actionButtons, service.btnLocation.getParent());
        assertSame(service.txtPhone, service.getRoot().findViewById(R.id.txtPhone));
        // The profile image lies within categoryCard in the service row.
        assertSame(service.imgProfile, service.categoryCard.findViewById(R.id.imgProfile));
    }

    @Test
    public void aMissingViewIsNamed() {
        LinearLayout empty = new LinearLayout(context);
        assertMissing("categoryCard", () -> ViewCategoryBinding.bind(empty));
        assertMissing("actionButtons", () -> ViewServiceBinding.bind(empty));

        // A category row has no subcategoryImage, so it cannot be bound as a subcategory row.
        View categoryRow = inflater.inflate(R.layout.view_category, null);
        assertMissing("subcategoryImage", () -> ViewSubcategoryBinding.bind(categoryRow));

        View serviceRow = inflater.inflate(R.layout.view_service, null);
        View phone = serviceRow.findViewById(R.id.txtPhone);
        ((ViewGroup) phone.getParent()).removeView(phone);
        // With only txtPhone removed from an otherwise whole service row, binding names exactly
        // that view.
        assertMissing("txtPhone", () -> ViewServiceBinding.bind(serviceRow));
    }
}
