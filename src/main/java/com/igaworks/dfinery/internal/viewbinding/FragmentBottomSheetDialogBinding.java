/*
 * Binds the fragment_bottom_sheet_dialog layout, whose root must be a ConstraintLayout, into
 * eleven final typed fields. Two of those fields, rootView and rootLayout, refer to the same root
 * object. inflate builds the view tree and passes it to bind. bind casts the root, then looks up
 * nine children by id in a fixed order, and either constructs the binding or throws for the first
 * child it cannot find.
 */
package com.igaworks.dfinery.internal.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3mobileplus.R;

public final class FragmentBottomSheetDialogBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The same object as rootView: bind casts the root once and passes it for both parameters.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ConstraintLayout btnFirst;

  @NonNull
  public final TextView btnFirstTv;

  @NonNull
  public final Button btnSecond;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final TextView desc;

  @NonNull
  public final ProgressBar firstBtnProgress;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView titleIcon;

  @NonNull
  public final ConstraintLayout titleLayout;

  public FragmentBottomSheetDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout rootLayout, @NonNull ConstraintLayout btnFirst,
      @NonNull TextView btnFirstTv, @NonNull Button btnSecond, @NonNull FrameLayout container,
      @NonNull TextView desc, @NonNull ProgressBar firstBtnProgress, @NonNull TextView title,
      @NonNull ImageView titleIcon, @NonNull ConstraintLayout titleLayout) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.btnFirst = btnFirst;
    this.btnFirstTv = btnFirstTv;
    this.btnSecond = btnSecond;
    this.container = container;
    this.desc = desc;
    this.firstBtnProgress = firstBtnProgress;
    this.title = title;
    this.titleIcon = titleIcon;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the new root is returned. The parent, when given, only
    // supplies layout parameters, and attaching happens below if requested.
    View root = inflater.inflate(R.layout.fragment_bottom_sheet_dialog, parent, false);
    // Calling with attachToParent true and a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Precondition: rootView is this layout's root. Lookups search below it, and each typed
   * assignment throws ClassCastException if the view under an id has another class.
   */
  @NonNull
  public static FragmentBottomSheetDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException ahead of any missing-child report.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      // id is assigned before each lookup so that, after a break, it names the missing view.
      id = R.id.btn_first;
      ConstraintLayout btnFirst = ViewBindings.findChildViewById(rootView, id);
      if (btnFirst == null) {
        break missingId;
      }

      id = R.id.btn_first_tv;
      TextView btnFirstTv = ViewBindings.findChildViewById(rootView, id);
      if (btnFirstTv == null) {
        break missingId;
      }

      id = R.id.btn_second;
      Button btnSecond = ViewBindings.findChildViewById(rootView, id);
      if (btnSecond == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.first_btn_progress;
      ProgressBar firstBtnProgress = ViewBindings.findChildViewById(rootView, id);
      if (firstBtnProgress == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_icon;
      ImageView titleIcon = ViewBindings.findChildViewById(rootView, id);
      if (titleIcon == null) {
        break missingId;
      }

      id = R.id.title_layout;
      ConstraintLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      return new FragmentBottomSheetDialogBinding((ConstraintLayout) rootView, rootLayout, btnFirst,
          btnFirstTv, btnSecond, container, desc, firstBtnProgress, title, titleIcon, titleLayout);
    }
    // Reached only through a break. The message names the first missing id in lookup order by its
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
