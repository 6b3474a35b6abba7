/*
 * Binds the view_service layout: a LinearLayout root holding a category card, a profile image,
 * name, phone, location and description texts, an actionButtons layout, and call and location
 * image views. Both inflate overloads create the view tree and hand it to bind. bind resolves all
 * nine children by ID before calling the private constructor, so a returned binding never holds a
 * null field. If any child cannot be found, bind throws rather than returning a partial binding.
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

public final class ViewServiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionButtons;

  @NonNull
  public final ImageView btnCall;

  @NonNull
  public final ImageView btnLocation;

  @NonNull
  public final CardView categoryCard;

  @NonNull
  public final ImageView imgProfile;

  @NonNull
  public final TextView txtDescription;

  @NonNull
  public final TextView txtLocation;

  @NonNull
  public final TextView txtName;

  @NonNull
  public final TextView txtPhone;

  /**
   * Private, so instances come only from bind, after every required view has been found.
   */
  private ViewServiceBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout actionButtons,
      @NonNull ImageView btnCall, @NonNull ImageView btnLocation, @NonNull CardView categoryCard,
      @NonNull ImageView imgProfile, @NonNull TextView txtDescription,
      @NonNull TextView txtLocation, @NonNull TextView txtName, @NonNull TextView txtPhone) {
    this.rootView = rootView;
    this.actionButtons = actionButtons;
    this.btnCall = btnCall;
    this.btnLocation = btnLocation;
    this.categoryCard = categoryCard;
    this.imgProfile = imgProfile;
    this.txtDescription = txtDescription;
    this.txtLocation = txtLocation;
    this.txtName = txtName;
    this.txtPhone = txtPhone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewServiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent: the root gets no container layout params and stays detached until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, is used only to build layout params for the root. attachToRoot is forced
    // to false so that the root returned here is the layout itself, not the parent.
    View root = inflater.inflate(R.layout.view_service, parent, false);
    // A true attachToParent needs a non-null parent; with null, addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewServiceBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the fixed order below, and id is set before each one. When a break leaves the
    // block, id still holds the ID of the first view not found. For example, if btnCall and
    // txtPhone are both absent, the message names btnCall.
    missingId: {
      id = R.id.actionButtons;
      LinearLayout actionButtons = ViewBindings.findChildViewById(rootView, id);
      if (actionButtons == null) {
        break missingId;
      }

      id = R.id.btnCall;
      ImageView btnCall = ViewBindings.findChildViewById(rootView, id);
      if (btnCall == null) {
        break missingId;
      }

      id = R.id.btnLocation;
      ImageView btnLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnLocation == null) {
        break missingId;
      }

      id = R.id.categoryCard;
      CardView categoryCard = ViewBindings.findChildViewById(rootView, id);
      if (categoryCard == null) {
        break missingId;
      }

      id = R.id.imgProfile;
      ImageView imgProfile = ViewBindings.findChildViewById(rootView, id);
      if (imgProfile == null) {
        break missingId;
      }

      id = R.id.txtDescription;
      TextView txtDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtDescription == null) {
        break missingId;
      }

      id = R.id.txtLocation;
      TextView txtLocation = ViewBindings.findChildViewById(rootView, id);
      if (txtLocation == null) {
        break missingId;
      }

      id = R.id.txtName;
      TextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      id = R.id.txtPhone;
      TextView txtPhone = ViewBindings.findChildViewById(rootView, id);
      if (txtPhone == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded. The cast throws ClassCastException if the
      // given root is not a LinearLayout.
      return new ViewServiceBinding((LinearLayout) rootView, actionButtons, btnCall, btnLocation,
          categoryCard, imgProfile, txtDescription, txtLocation, txtName, txtPhone);
    }
    // The numeric ID is turned into its resource name so the exception says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
