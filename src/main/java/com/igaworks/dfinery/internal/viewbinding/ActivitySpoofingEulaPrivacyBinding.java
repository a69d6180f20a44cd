/*
 * Holds typed references to thirty child views of the activity_spoofing_eula_privacy layout, plus
 * its root, which must be a ConstraintLayout, so callers can reach checkboxes, buttons, text
 * views, images and the toolbar without repeated lookups. Both inflate overloads create the view
 * tree and pass it to bind. bind resolves each child by resource id in a fixed order, then either
 * builds the binding through the constructor or throws on the first view it cannot find. Every
 * field is final and set once by the constructor, and getRoot returns the root that bind received.
 */
package com.igaworks.dfinery.internal.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3mobileplus.R;

public final class ActivitySpoofingEulaPrivacyBinding implements ViewBinding {
  /**
   * The inflated layout root. bind casts the view it was given to ConstraintLayout and stores it
   * here, and getRoot returns this same object.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A constraint Barrier positions other views and draws nothing, yet bind treats it like any
   * other child, so its absence also makes bind throw.
   */
  @NonNull
  public final androidx.constraintlayout.widget.Barrier barrier;

  @NonNull
  public final ConstraintLayout btnAgree;

  @NonNull
  public final TextView btnAgreeTv;

  @NonNull
  public final Button btnDisagree;

  @NonNull
  public final CheckBox ckbConsent;

  @NonNull
  public final ConstraintLayout ckbLayout;

  @NonNull
  public final CheckBox ckbPrivacy;

  @NonNull
  public final ConstraintLayout ckbPrivacyLayout;

  @NonNull
  public final CheckBox ckbTotalAgree;

  @NonNull
  public final ConstraintLayout ckbTotalLayout;

  @NonNull
  public final TextView consentTv;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ConstraintLayout ctlyTopDescription;

  @NonNull
  public final ImageView imageviewCollaborationBiLeft;

  @NonNull
  public final ImageView imageviewCollaborationBiRight;

  @NonNull
  public final ImageView imgConsentDetail;

  @NonNull
  public final ImageView imgPrivacyDetail;

  @NonNull
  public final ConstraintLayout layoutEulaAgree;

  @NonNull
  public final ConstraintLayout layoutEulaArs;

  /**
   * Typed as plain View, so bind accepts a view of any class registered under this id.
   */
  @NonNull
  public final View line;

  @NonNull
  public final ConstraintLayout privacyLayout;

  @NonNull
  public final TextView privacyTv;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ConstraintLayout totalAgree;

  @NonNull
  public final TextView totalAgreeTv;

  @NonNull
  public final TextView tvCollaborationDes02;

  /**
   * Declared as AppCompatTextView rather than TextView, so bind's assignment for this id throws
   * ClassCastException if the view found there is not an AppCompatTextView.
   */
  @NonNull
  public final AppCompatTextView tvCollaborationDesApp;

  @NonNull
  public final TextView tvDescriptionTop;

  @NonNull
  public final TextView tvMplBi;

  public ActivitySpoofingEulaPrivacyBinding(@NonNull ConstraintLayout rootView,
      @NonNull androidx.constraintlayout.widget.Barrier barrier,
      @NonNull ConstraintLayout btnAgree, @NonNull TextView btnAgreeTv,
      @NonNull Button btnDisagree, @NonNull CheckBox ckbConsent,
      @NonNull ConstraintLayout ckbLayout, @NonNull CheckBox ckbPrivacy,
      @NonNull ConstraintLayout ckbPrivacyLayout, @NonNull CheckBox ckbTotalAgree,
      @NonNull ConstraintLayout ckbTotalLayout, @NonNull TextView consentTv,
      @NonNull ConstraintLayout contentLayout, @NonNull ConstraintLayout ctlyTopDescription,
      @NonNull ImageView imageviewCollaborationBiLeft,
      @NonNull ImageView imageviewCollaborationBiRight, @NonNull ImageView imgConsentDetail,
      @NonNull ImageView imgPrivacyDetail, @NonNull ConstraintLayout layoutEulaAgree,
      @NonNull ConstraintLayout layoutEulaArs, @NonNull View line,
      @NonNull ConstraintLayout privacyLayout, @NonNull TextView privacyTv,
      @NonNull ProgressBar progress, @NonNull Toolbar toolbar, @NonNull ConstraintLayout totalAgree,
      @NonNull TextView totalAgreeTv, @NonNull TextView tvCollaborationDes02,
      @NonNull AppCompatTextView tvCollaborationDesApp, @NonNull TextView tvDescriptionTop,
      @NonNull TextView tvMplBi) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.btnAgree = btnAgree;
    this.btnAgreeTv = btnAgreeTv;
    this.btnDisagree = btnDisagree;
    this.ckbConsent = ckbConsent;
    this.ckbLayout = ckbLayout;
    this.ckbPrivacy = ckbPrivacy;
    this.ckbPrivacyLayout = ckbPrivacyLayout;
    this.ckbTotalAgree = ckbTotalAgree;
    this.ckbTotalLayout = ckbTotalLayout;
    this.consentTv = consentTv;
    this.contentLayout = contentLayout;
    this.ctlyTopDescription = ctlyTopDescription;
    this.imageviewCollaborationBiLeft = imageviewCollaborationBiLeft;
    this.imageviewCollaborationBiRight = imageviewCollaborationBiRight;
    this.imgConsentDetail = imgConsentDetail;
    this.imgPrivacyDetail = imgPrivacyDetail;
    this.layoutEulaAgree = layoutEulaAgree;
    this.layoutEulaArs = layoutEulaArs;
    this.line = line;
    this.privacyLayout = privacyLayout;
    this.privacyTv = privacyTv;
    this.progress = progress;
    this.toolbar = toolbar;
    this.totalAgree = totalAgree;
    this.totalAgreeTv = totalAgreeTv;
    this.tvCollaborationDes02 = tvCollaborationDes02;
    this.tvCollaborationDesApp = tvCollaborationDesApp;
    this.tvDescriptionTop = tvDescriptionTop;
    this.tvMplBi = tvMplBi;
  }

  /**
   * Returns the object bind received as its root, already cast, so callers get ConstraintLayout
   * without casting again.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attaching. With no parent the inflater has nothing to resolve the
   * root's layout_ attributes against, so those attributes are not turned into layout parameters.
   */
  @NonNull
  public static ActivitySpoofingEulaPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySpoofingEulaPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the new root instead of the parent,
    // which bind needs. Passing parent still lets the inflater build the root's layout parameters
    // from it. Attaching, when asked for, is done by hand below.
    View root = inflater.inflate(R.layout.activity_spoofing_eula_privacy, parent, false);
    // With attachToParent true the parent must not be null, otherwise addView runs on null and
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root has been added, so if a view is missing the exception is thrown
    // with the root already inside the parent.
    return bind(root);
  }

  /**
   * Precondition: rootView is the root of this layout. ViewBindings.findChildViewById searches
   * below rootView, not rootView itself. Each result is assigned to a typed local, so a view of
   * the wrong class under an expected id throws ClassCastException at that assignment instead of
   * returning null.
   */
  @NonNull
  public static ActivitySpoofingEulaPrivacyBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each null check breaks out of this labelled block. The return inside it runs only when all
    // thirty lookups succeed, so the code after the block is reached only on failure.
    missingId: {
      // id is set before each lookup, so after a break it still holds the id that was not found.
      // For example, if btn_agree is absent, the break after its check leaves id equal to
      // R.id.btn_agree, and the message below names that resource. Later lookups never run.
      id = R.id.barrier;
      androidx.constraintlayout.widget.Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.btn_agree;
      ConstraintLayout btnAgree = ViewBindings.findChildViewById(rootView, id);
      if (btnAgree == null) {
        break missingId;
      }

      id = R.id.btn_agree_tv;
      TextView btnAgreeTv = ViewBindings.findChildViewById(rootView, id);
      if (btnAgreeTv == null) {
        break missingId;
      }

      id = R.id.btn_disagree;
      Button btnDisagree = ViewBindings.findChildViewById(rootView, id);
      if (btnDisagree == null) {
        break missingId;
      }

      id = R.id.ckb_consent;
      CheckBox ckbConsent = ViewBindings.findChildViewById(rootView, id);
      if (ckbConsent == null) {
        break missingId;
      }

      id = R.id.ckb_layout;
      ConstraintLayout ckbLayout = ViewBindings.findChildViewById(rootView, id);
      if (ckbLayout == null) {
        break missingId;
      }

      id = R.id.ckb_privacy;
      CheckBox ckbPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (ckbPrivacy == null) {
        break missingId;
      }

      id = R.id.ckb_privacy_layout;
      ConstraintLayout ckbPrivacyLayout = ViewBindings.findChildViewById(rootView, id);
      if (ckbPrivacyLayout == null) {
        break missingId;
      }

      id = R.id.ckb_total_agree;
      CheckBox ckbTotalAgree = ViewBindings.findChildViewById(rootView, id);
      if (ckbTotalAgree == null) {
        break missingId;
      }

      id = R.id.ckb_total_layout;
      ConstraintLayout ckbTotalLayout = ViewBindings.findChildViewById(rootView, id);
      if (ckbTotalLayout == null) {
        break missingId;
      }

      id = R.id.consent_tv;
      TextView consentTv = ViewBindings.findChildViewById(rootView, id);
      if (consentTv == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.ctly_top_description;
      ConstraintLayout ctlyTopDescription = ViewBindings.findChildViewById(rootView, id);
      if (ctlyTopDescription == null) {
        break missingId;
      }

      id = R.id.imageview_collaboration_bi_left;
      ImageView imageviewCollaborationBiLeft = ViewBindings.findChildViewById(rootView, id);
      if (imageviewCollaborationBiLeft == null) {
        break missingId;
      }

      id = R.id.imageview_collaboration_bi_right;
      ImageView imageviewCollaborationBiRight = ViewBindings.findChildViewById(rootView, id);
      if (imageviewCollaborationBiRight == null) {
        break missingId;
      }

      id = R.id.img_consent_detail;
      ImageView imgConsentDetail = ViewBindings.findChildViewById(rootView, id);
      if (imgConsentDetail == null) {
        break missingId;
      }

      id = R.id.img_privacy_detail;
      ImageView imgPrivacyDetail = ViewBindings.findChildViewById(rootView, id);
      if (imgPrivacyDetail == null) {
        break missingId;
      }

      id = R.id.layout_eula_agree;
      ConstraintLayout layoutEulaAgree = ViewBindings.findChildViewById(rootView, id);
      if (layoutEulaAgree == null) {
        break missingId;
      }

      id = R.id.layout_eula_ars;
      ConstraintLayout layoutEulaArs = ViewBindings.findChildViewById(rootView, id);
      if (layoutEulaArs == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.privacy_layout;
      ConstraintLayout privacyLayout = ViewBindings.findChildViewById(rootView, id);
      if (privacyLayout == null) {
        break missingId;
      }

      id = R.id.privacy_tv;
      TextView privacyTv = ViewBindings.findChildViewById(rootView, id);
      if (privacyTv == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.total_agree;
      ConstraintLayout totalAgree = ViewBindings.findChildViewById(rootView, id);
      if (totalAgree == null) {
        break missingId;
      }

      id = R.id.total_agree_tv;
      TextView totalAgreeTv = ViewBindings.findChildViewById(rootView, id);
      if (totalAgreeTv == null) {
        break missingId;
      }

      id = R.id.tv_collaboration_des02;
      TextView tvCollaborationDes02 = ViewBindings.findChildViewById(rootView, id);
      if (tvCollaborationDes02 == null) {
        break missingId;
      }

      id = R.id.tv_collaboration_des_app;
      AppCompatTextView tvCollaborationDesApp = ViewBindings.findChildViewById(rootView, id);
      if (tvCollaborationDesApp == null) {
        break missingId;
      }

      id = R.id.tvDescriptionTop;
      TextView tvDescriptionTop = ViewBindings.findChildViewById(rootView, id);
      if (tvDescriptionTop == null) {
        break missingId;
      }

      id = R.id.tv_mpl_bi;
      TextView tvMplBi = ViewBindings.findChildViewById(rootView, id);
      if (tvMplBi == null) {
        break missingId;
      }

      // The root is cast only after every lookup. A missing child is therefore reported first, and
      // a root that is not a ConstraintLayout fails here with ClassCastException only when all
      // children exist.
      return new ActivitySpoofingEulaPrivacyBinding((ConstraintLayout) rootView, barrier, btnAgree,
          btnAgreeTv, btnDisagree, ckbConsent, ckbLayout, ckbPrivacy, ckbPrivacyLayout,
          ckbTotalAgree, ckbTotalLayout, consentTv, contentLayout, ctlyTopDescription,
          imageviewCollaborationBiLeft, imageviewCollaborationBiRight, imgConsentDetail,
          imgPrivacyDetail, layoutEulaAgree, layoutEulaArs, line, privacyLayout, privacyTv, progress,
          toolbar, totalAgree, totalAgreeTv, tvCollaborationDes02, tvCollaborationDesApp,
          tvDescriptionTop, tvMplBi);
    }
    // getResourceName turns the numeric id left by the failed lookup into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view in lookup order is reported, even if several are absent, so
    // fixing one may reveal the next on the following run.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
