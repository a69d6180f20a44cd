/*
 * Takes a view tree, either freshly inflated or supplied by the caller, finds ten required child
 * views by resource id, and keeps them with the root in public final fields. Both inflate
 * overloads finish in bind, which either builds the binding from every view or throws on the first
 * absent id. The instance holds no other state.
 */
package com.igaworks.dfinery.internal.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3mobileplus.R;

/**
 * View binding for the {@code activity_request_phone_permission} layout.
 */
public final class ActivityRequestPhonePermissionBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ConstraintLayout btnLayout;

  /**
   * Bound from btn_layout2 and typed as Button, not as a layout container like btnLayout.
   */
  @NonNull
  public final Button btnLayout2;

  @NonNull
  public final TextView btnText;

  @NonNull
  public final TextView phonePermissionDescription;

  @NonNull
  public final ImageView phonePermissionImage;

  @NonNull
  public final ConstraintLayout phonePermissionImageLayout;

  @NonNull
  public final TextView phonePermissionTitle;

  @NonNull
  public final ImageView topBi;

  @NonNull
  public final ConstraintLayout topBiLayout;

  @NonNull
  public final ConstraintLayout topLayout;

  /**
   * Parameter order matches bind's lookup order. Several neighbouring parameters share a type, so
   * arguments swapped among them still compile but bind the wrong views.
   */
  public ActivityRequestPhonePermissionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout btnLayout, @NonNull Button btnLayout2, @NonNull TextView btnText,
      @NonNull TextView phonePermissionDescription, @NonNull ImageView phonePermissionImage,
      @NonNull ConstraintLayout phonePermissionImageLayout, @NonNull TextView phonePermissionTitle,
      @NonNull ImageView topBi, @NonNull ConstraintLayout topBiLayout,
      @NonNull ConstraintLayout topLayout) {
    this.root = rootView;
    this.btnLayout = btnLayout;
    this.btnLayout2 = btnLayout2;
    this.btnText = btnText;
    this.phonePermissionDescription = phonePermissionDescription;
    this.phonePermissionImage = phonePermissionImage;
    this.phonePermissionImageLayout = phonePermissionImageLayout;
    this.phonePermissionTitle = phonePermissionTitle;
    this.topBi = topBi;
    this.topBiLayout = topBiLayout;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout that bind received, typed narrower than ViewBinding
    // requires.
    return root;
  }

  @NonNull
  public static ActivityRequestPhonePermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRequestPhonePermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so this call returns the layout root itself rather than the parent.
    // The parent only provides layout params, and attaching is left to the code below.
    View root = inflater.inflate(R.layout.activity_request_phone_permission, parent, false);
    // attachToParent true requires a non-null parent, because addView on null throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRequestPhonePermissionBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // id is reassigned before each lookup, so after a break it names the view that failed. For
    // example, if btn_tv is absent, btn_layout and btn_layout2 are found first, id holds btn_tv at
    // the break, and the message names that id.
    missingId: {
      id = R.id.btn_layout;
      ConstraintLayout btnLayout = ViewBindings.findChildViewById(rootView, id);
      if (btnLayout == null) {
        break missingId;
      }

      id = R.id.btn_layout2;
      // If the view under btn_layout2 is not a Button, this assignment throws ClassCastException
      // instead of breaking to the error path.
      Button btnLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (btnLayout2 == null) {
        break missingId;
      }

      id = R.id.btn_tv;
      TextView btnText = ViewBindings.findChildViewById(rootView, id);
      if (btnText == null) {
        break missingId;
      }

      id = R.id.phone_permission_des;
      TextView phonePermissionDescription = ViewBindings.findChildViewById(rootView, id);
      if (phonePermissionDescription == null) {
        break missingId;
      }

      id = R.id.phone_permission_img;
      ImageView phonePermissionImage = ViewBindings.findChildViewById(rootView, id);
      if (phonePermissionImage == null) {
        break missingId;
      }

      id = R.id.phone_permission_img_layout;
      ConstraintLayout phonePermissionImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (phonePermissionImageLayout == null) {
        break missingId;
      }

      id = R.id.phone_permission_title;
      TextView phonePermissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (phonePermissionTitle == null) {
        break missingId;
      }

      id = R.id.top_bi;
      ImageView topBi = ViewBindings.findChildViewById(rootView, id);
      if (topBi == null) {
        break missingId;
      }

      id = R.id.top_bi_layout;
      ConstraintLayout topBiLayout = ViewBindings.findChildViewById(rootView, id);
      if (topBiLayout == null) {
        break missingId;
      }

      id = R.id.top_layout;
      ConstraintLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws ClassCastException even though
      // all ten lookups succeeded.
      return new ActivityRequestPhonePermissionBinding((ConstraintLayout) rootView, btnLayout,
          btnLayout2, btnText, phonePermissionDescription, phonePermissionImage,
          phonePermissionImageLayout, phonePermissionTitle, topBi, topBiLayout, topLayout);
    }
    // Only a break reaches this code. The failed id is converted to its full resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
