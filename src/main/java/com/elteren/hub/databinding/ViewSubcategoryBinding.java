/*
 * Wraps the view_subcategory layout, exposing its card, subcategory image and subcategory name,
 * with a LinearLayout as the root. inflate creates the views and delegates to bind. bind finds the
 * three children by ID and either builds the binding or throws with the name of the first child it
 * could not find.
 */
package com.elteren.hub.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elteren.hub.R;

public final class ViewSubcategoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView categoryCard;

  @NonNull
  public final ImageView subcategoryImage;

  @NonNull
  public final TextView subcategoryName;

  private ViewSubcategoryBinding(@NonNull LinearLayout rootView, @NonNull CardView categoryCard,
      @NonNull ImageView subcategoryImage, @NonNull TextView subcategoryName) {
    this.rootView = rootView;
    this.categoryCard = categoryCard;
    this.subcategoryImage = subcategoryImage;
    this.subcategoryName = subcategoryName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSubcategoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated root has no container-derived layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSubcategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so the returned view is this layout's root. A given parent
    // contributes only layout params, and attaching happens in the next step.
    View root = inflater.inflate(R.layout.view_subcategory, parent, false);
    // parent must not be null when attachToParent is true, since addView would then throw a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSubcategoryBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so after a break it identifies the missing view.
    // Lookup order is card, image, then name.
    missingId: {
      id = R.id.categoryCard;
      CardView categoryCard = ViewBindings.findChildViewById(rootView, id);
      if (categoryCard == null) {
        break missingId;
      }

      id = R.id.subcategoryImage;
      ImageView subcategoryImage = ViewBindings.findChildViewById(rootView, id);
      if (subcategoryImage == null) {
        break missingId;
      }

      id = R.id.subcategoryName;
      TextView subcategoryName = ViewBindings.findChildViewById(rootView, id);
      if (subcategoryName == null) {
        break missingId;
      }

      // The passed root has to be a LinearLayout; any other view type makes this cast fail with
      // ClassCastException.
      return new ViewSubcategoryBinding((LinearLayout) rootView, categoryCard, subcategoryImage,
          subcategoryName);
    }
    // Converts the missing numeric ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
