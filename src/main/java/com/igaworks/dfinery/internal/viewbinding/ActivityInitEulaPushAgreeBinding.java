/*
 * Turns an inflated view tree into a single object holding typed references to 36 required child
 * views plus the root, all in public final fields set once by the constructor. Both inflate
 * overloads end in bind, which performs every lookup. It either passes all the views to the
 * constructor or throws on the first absent one, so an instance never exists with a null field.
 * Apart from these references the instance keeps no state.
 */
package com.igaworks.dfinery.internal.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3mobileplus.R;

/**
 * View binding for the {@code activity_init_eula_push_agree_kt} layout.
 */
public final class ActivityInitEulaPushAgreeBinding implements ViewBinding {
  /**
   * The layout's top view itself, which bind receives rather than finds by id; getRoot hands back
   * this same object.
   */
  @NonNull
  public final ConstraintLayout root;

  /**
   * Bound from the all_agree_eula_ckb id.
   */
  @NonNull
  public final CheckBox allAgreeEulaCheckBox;

  @NonNull
  public final ConstraintLayout allAgreeEulaCheckboxLayout;

  @NonNull
  public final ConstraintLayout allAgreeLayout;

  @NonNull
  public final TextView allAgreeText;

  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final ConstraintLayout buttonLayout;

  /**
   * Bound from btn_progress; buttonLayout and buttonText come from btn_layout and btn_tv the same
   * way.
   */
  @NonNull
  public final ProgressBar buttonProgress;

  @NonNull
  public final TextView buttonText;

  /**
   * Bound from the line01 id and typed only as View, so widget-specific calls on it need a cast.
   */
  @NonNull
  public final View divider;

  /**
   * Bound from eula_des, not eula_description; that longer id is bound to eulaDetail instead,
   * which is easy to swap when editing.
   */
  @NonNull
  public final TextView eulaDescription;

  /**
   * Bound from the eula_description id.
   */
  @NonNull
  public final TextView eulaDetail;

  @NonNull
  public final ImageView eulaImage;

  /**
   * Bound from agree_eula_chk, whose suffix is chk while the other agreement check boxes use ckb
   * ids.
   */
  @NonNull
  public final CheckBox eulaCheckBox;

  @NonNull
  public final ConstraintLayout eulaCheckboxLayout;

  @NonNull
  public final ConstraintLayout eulaLayout;

  @NonNull
  public final TextView eulaText;

  @NonNull
  public final CheckBox privacyCheckBox;

  @NonNull
  public final ConstraintLayout privacyCheckboxLayout;

  @NonNull
  public final TextView privacyDescription;

  @NonNull
  public final ConstraintLayout privacyLayout;

  @NonNull
  public final ImageView privacyTerms;

  @NonNull
  public final CheckBox pushAdCheckBox;

  @NonNull
  public final ConstraintLayout pushAdCheckboxLayout;

  @NonNull
  public final TextView pushAdDescription;

  @NonNull
  public final ConstraintLayout pushAdLayout;

  @NonNull
  public final CheckBox pushInfoCheckBox;

  @NonNull
  public final ConstraintLayout pushInfoCheckboxLayout;

  @NonNull
  public final TextView pushInfoDescription;

  @NonNull
  public final ConstraintLayout pushInfoLayout;

  @NonNull
  public final CheckBox thirdCheckBox;

  @NonNull
  public final ConstraintLayout thirdCheckboxLayout;

  @NonNull
  public final TextView thirdDescription;

  @NonNull
  public final ConstraintLayout thirdLayout;

  @NonNull
  public final ImageView thirdTerms;

  /**
   * Bound from eula_terms, even though it is declared after the third* fields.
   */
  @NonNull
  public final ImageView eulaTerms;

  @NonNull
  public final ConstraintLayout topLayout;

  /**
   * Parameters follow the order in which bind looks the views up, not the order of the fields.
   * Many neighbouring parameters share a type, such as ConstraintLayout or TextView, so passing
   * two of them in swapped positions still compiles but stores the wrong view in each field.
   */
  public ActivityInitEulaPushAgreeBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox eulaCheckBox, @NonNull ConstraintLayout eulaCheckboxLayout,
      @NonNull ConstraintLayout eulaLayout, @NonNull TextView eulaText,
      @NonNull CheckBox privacyCheckBox, @NonNull ConstraintLayout privacyCheckboxLayout,
      @NonNull TextView privacyDescription, @NonNull ConstraintLayout privacyLayout,
      @NonNull ImageView privacyTerms, @NonNull CheckBox pushAdCheckBox,
      @NonNull ConstraintLayout pushAdCheckboxLayout, @NonNull TextView pushAdDescription,
      @NonNull ConstraintLayout pushAdLayout, @NonNull CheckBox pushInfoCheckBox,
      @NonNull ConstraintLayout pushInfoCheckboxLayout, @NonNull TextView pushInfoDescription,
      @NonNull ConstraintLayout pushInfoLayout, @NonNull CheckBox thirdCheckBox,
      @NonNull ConstraintLayout thirdCheckboxLayout, @NonNull TextView thirdDescription,
      @NonNull ConstraintLayout thirdLayout, @NonNull ImageView thirdTerms,
      @NonNull CheckBox allAgreeEulaCheckBox, @NonNull ConstraintLayout allAgreeEulaCheckboxLayout,
      @NonNull ConstraintLayout allAgreeLayout, @NonNull TextView allAgreeText,
      @NonNull ConstraintLayout bottomLayout, @NonNull ConstraintLayout buttonLayout,
      @NonNull ProgressBar buttonProgress, @NonNull TextView buttonText,
      @NonNull TextView eulaDescription, @NonNull TextView eulaDetail, @NonNull ImageView eulaImage,
      @NonNull ImageView eulaTerms, @NonNull View divider,
      @NonNull ConstraintLayout topLayout) {
    // Adding a view means adding a field, a constructor parameter, an assignment here and a lookup
    // in bind; leaving out the assignment fails compilation because the field is final.
    this.root = rootView;
    this.allAgreeEulaCheckBox = allAgreeEulaCheckBox;
    this.allAgreeEulaCheckboxLayout = allAgreeEulaCheckboxLayout;
    this.allAgreeLayout = allAgreeLayout;
    this.allAgreeText = allAgreeText;
    this.bottomLayout = bottomLayout;
    this.buttonLayout = buttonLayout;
    this.buttonProgress = buttonProgress;
    this.buttonText = buttonText;
    this.divider = divider;
    this.eulaDescription = eulaDescription;
    this.eulaDetail = eulaDetail;
    this.eulaImage = eulaImage;
    this.eulaCheckBox = eulaCheckBox;
    this.eulaCheckboxLayout = eulaCheckboxLayout;
    this.eulaLayout = eulaLayout;
    this.eulaText = eulaText;
    this.privacyCheckBox = privacyCheckBox;
    this.privacyCheckboxLayout = privacyCheckboxLayout;
    this.privacyDescription = privacyDescription;
    this.privacyLayout = privacyLayout;
    this.privacyTerms = privacyTerms;
    this.pushAdCheckBox = pushAdCheckBox;
    this.pushAdCheckboxLayout = pushAdCheckboxLayout;
    this.pushAdDescription = pushAdDescription;
    this.pushAdLayout = pushAdLayout;
    this.pushInfoCheckBox = pushInfoCheckBox;
    this.pushInfoCheckboxLayout = pushInfoCheckboxLayout;
    this.pushInfoDescription = pushInfoDescription;
    this.pushInfoLayout = pushInfoLayout;
    this.thirdCheckBox = thirdCheckBox;
    this.thirdCheckboxLayout = thirdCheckboxLayout;
    this.thirdDescription = thirdDescription;
    this.thirdLayout = thirdLayout;
    this.thirdTerms = thirdTerms;
    this.eulaTerms = eulaTerms;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityInitEulaPushAgreeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInitEulaPushAgreeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching. The parent is then used only to build
    // layout params, and the call returns the layout's own root rather than the parent, which is
    // the view bind needs.
    View root = inflater.inflate(R.layout.activity_init_eula_push_agree_kt, parent, false);
    // When attachToParent is true, parent must be non-null, because the addView call on it throws
    // a NullPointerException otherwise.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInitEulaPushAgreeBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // A break leaves this labelled block and skips the return, landing on the error code below.
    // Because id is assigned just before each lookup, it still holds the id that failed. For
    // example, if agree_privacy_ckb is absent, the four agree_eula lookups succeed and then id
    // equals agree_privacy_ckb when the break runs.
    missingId: {
      // Lookups run in alphabetical order of id name, so when several views are absent, the error
      // names the alphabetically first one, not the first in the layout.
      id = R.id.agree_eula_chk;
      // Returns null when no view has this id. The result is cast to the declared variable type on
      // assignment, so a view of another class under this id throws ClassCastException here
      // instead of reaching the break.
      CheckBox eulaCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (eulaCheckBox == null) {
        break missingId;
      }

      id = R.id.agree_eula_ckb_layout;
      ConstraintLayout eulaCheckboxLayout = ViewBindings.findChildViewById(rootView, id);
      if (eulaCheckboxLayout == null) {
        break missingId;
      }

      id = R.id.agree_eula_layout;
      ConstraintLayout eulaLayout = ViewBindings.findChildViewById(rootView, id);
      if (eulaLayout == null) {
        break missingId;
      }

      id = R.id.agree_eula_tv;
      TextView eulaText = ViewBindings.findChildViewById(rootView, id);
      if (eulaText == null) {
        break missingId;
      }

      id = R.id.agree_privacy_ckb;
      CheckBox privacyCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (privacyCheckBox == null) {
        break missingId;
      }

      id = R.id.agree_privacy_ckb_layout;
      ConstraintLayout privacyCheckboxLayout = ViewBindings.findChildViewById(rootView, id);
      if (privacyCheckboxLayout == null) {
        break missingId;
      }

      id = R.id.agree_privacy_des;
      TextView privacyDescription = ViewBindings.findChildViewById(rootView, id);
      if (privacyDescription == null) {
        break missingId;
      }

      id = R.id.agree_privacy_layout;
      ConstraintLayout privacyLayout = ViewBindings.findChildViewById(rootView, id);
      if (privacyLayout == null) {
        break missingId;
      }

      id = R.id.agree_privacy_terms;
      ImageView privacyTerms = ViewBindings.findChildViewById(rootView, id);
      if (privacyTerms == null) {
        break missingId;
      }

      id = R.id.agree_push_ad_ckb;
      CheckBox pushAdCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (pushAdCheckBox == null) {
        break missingId;
      }

      id = R.id.agree_push_ad_ckb_layout;
      ConstraintLayout pushAdCheckboxLayout = ViewBindings.findChildViewById(rootView, id);
      if (pushAdCheckboxLayout == null) {
        break missingId;
      }

      id = R.id.agree_push_ad_des;
      TextView pushAdDescription = ViewBindings.findChildViewById(rootView, id);
      if (pushAdDescription == null) {
        break missingId;
      }

      id = R.id.agree_push_ad_layout;
      ConstraintLayout pushAdLayout = ViewBindings.findChildViewById(rootView, id);
      if (pushAdLayout == null) {
        break missingId;
      }

      id = R.id.agree_push_info_ckb;
      CheckBox pushInfoCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (pushInfoCheckBox == null) {
        break missingId;
      }

      id = R.id.agree_push_info_ckb_layout;
      ConstraintLayout pushInfoCheckboxLayout = ViewBindings.findChildViewById(rootView, id);
      if (pushInfoCheckboxLayout == null) {
        break missingId;
      }

      id = R.id.agree_push_info_des;
      TextView pushInfoDescription = ViewBindings.findChildViewById(rootView, id);
      if (pushInfoDescription == null) {
        break missingId;
      }

      id = R.id.agree_push_info_layout;
      ConstraintLayout pushInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (pushInfoLayout == null) {
        break missingId;
      }

      id = R.id.agree_third_ckb;
      CheckBox thirdCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (thirdCheckBox == null) {
        break missingId;
      }

      id = R.id.agree_third_ckb_layout;
      ConstraintLayout thirdCheckboxLayout = ViewBindings.findChildViewById(rootView, id);
      if (thirdCheckboxLayout == null) {
        break missingId;
      }

      id = R.id.agree_third_des;
      TextView thirdDescription = ViewBindings.findChildViewById(rootView, id);
      if (thirdDescription == null) {
        break missingId;
      }

      id = R.id.agree_third_layout;
      ConstraintLayout thirdLayout = ViewBindings.findChildViewById(rootView, id);
      if (thirdLayout == null) {
        break missingId;
      }

      id = R.id.agree_third_terms;
      ImageView thirdTerms = ViewBindings.findChildViewById(rootView, id);
      if (thirdTerms == null) {
        break missingId;
      }

      id = R.id.all_agree_eula_ckb;
      CheckBox allAgreeEulaCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (allAgreeEulaCheckBox == null) {
        break missingId;
      }

      id = R.id.all_agree_eula_ckb_layout;
      ConstraintLayout allAgreeEulaCheckboxLayout = ViewBindings.findChildViewById(rootView, id);
      if (allAgreeEulaCheckboxLayout == null) {
        break missingId;
      }

      id = R.id.all_agree_layout;
      ConstraintLayout allAgreeLayout = ViewBindings.findChildViewById(rootView, id);
      if (allAgreeLayout == null) {
        break missingId;
      }

      id = R.id.all_agree_tv;
      TextView allAgreeText = ViewBindings.findChildViewById(rootView, id);
      if (allAgreeText == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.btn_layout;
      ConstraintLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.btn_progress;
      ProgressBar buttonProgress = ViewBindings.findChildViewById(rootView, id);
      if (buttonProgress == null) {
        break missingId;
      }

      id = R.id.btn_tv;
      TextView buttonText = ViewBindings.findChildViewById(rootView, id);
      if (buttonText == null) {
        break missingId;
      }

      // Maps eula_des to eulaDescription; the next lookup maps eula_description to eulaDetail.
      id = R.id.eula_des;
      TextView eulaDescription = ViewBindings.findChildViewById(rootView, id);
      if (eulaDescription == null) {
        break missingId;
      }

      id = R.id.eula_description;
      TextView eulaDetail = ViewBindings.findChildViewById(rootView, id);
      if (eulaDetail == null) {
        break missingId;
      }

      id = R.id.eula_image;
      ImageView eulaImage = ViewBindings.findChildViewById(rootView, id);
      if (eulaImage == null) {
        break missingId;
      }

      id = R.id.eula_terms;
      ImageView eulaTerms = ViewBindings.findChildViewById(rootView, id);
      if (eulaTerms == null) {
        break missingId;
      }

      id = R.id.line01;
      // Typed as plain View, so any widget class under line01 is accepted with no type check.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.top_layout;
      ConstraintLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, and this happens
      // only after all 36 lookups have succeeded. The arguments must stay in the constructor's
      // parameter order.
      return new ActivityInitEulaPushAgreeBinding((ConstraintLayout) rootView, eulaCheckBox,
          eulaCheckboxLayout, eulaLayout, eulaText, privacyCheckBox, privacyCheckboxLayout,
          privacyDescription, privacyLayout, privacyTerms, pushAdCheckBox, pushAdCheckboxLayout,
          pushAdDescription, pushAdLayout, pushInfoCheckBox, pushInfoCheckboxLayout,
          pushInfoDescription, pushInfoLayout, thirdCheckBox, thirdCheckboxLayout, thirdDescription,
          thirdLayout, thirdTerms, allAgreeEulaCheckBox, allAgreeEulaCheckboxLayout, allAgreeLayout,
          allAgreeText, bottomLayout, buttonLayout, buttonProgress, buttonText, eulaDescription,
          eulaDetail, eulaImage, eulaTerms, divider, topLayout);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name so the message is readable, and it throws Resources.NotFoundException if the id is not
    // among the app's resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a binding with a missing
    // view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
