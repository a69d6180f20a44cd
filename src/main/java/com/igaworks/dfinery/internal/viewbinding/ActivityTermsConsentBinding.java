package com.igaworks.dfinery.internal.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telsarix.v3mobileplus.R;

/**
 * View binding for the {@code activity_terms_consent} layout (TermsConsentForDeviceInfoActivity).
 */
public final class ActivityTermsConsentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ConstraintLayout consentRow;

  @NonNull
  public final ConstraintLayout privacyRow;

  @NonNull
  public final CheckBox ckbConsent;

  @NonNull
  public final CheckBox ckbPrivacy;

  @NonNull
  public final CheckBox ckbTotalAgree;

  @NonNull
  public final ConstraintLayout agreeButton;

  @NonNull
  public final TextView agreeButtonText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView cancelButton;

  private ActivityTermsConsentBinding(@NonNull ConstraintLayout root, @NonNull ConstraintLayout consentRow,
      @NonNull ConstraintLayout privacyRow, @NonNull CheckBox ckbConsent, @NonNull CheckBox ckbPrivacy,
      @NonNull CheckBox ckbTotalAgree, @NonNull ConstraintLayout agreeButton,
      @NonNull TextView agreeButtonText, @NonNull ProgressBar progressBar,
      @NonNull TextView descriptionText, @NonNull TextView cancelButton) {
    this.root = root;
    this.consentRow = consentRow;
    this.privacyRow = privacyRow;
    this.ckbConsent = ckbConsent;
    this.ckbPrivacy = ckbPrivacy;
    this.ckbTotalAgree = ckbTotalAgree;
    this.agreeButton = agreeButton;
    this.agreeButtonText = agreeButtonText;
    this.progressBar = progressBar;
    this.descriptionText = descriptionText;
    this.cancelButton = cancelButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityTermsConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTermsConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_terms_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTermsConsentBinding bind(@NonNull View rootView) {
    return new ActivityTermsConsentBinding((ConstraintLayout) rootView,
        required(rootView, R.id.content_layout), required(rootView, R.id.privacy_layout),
        required(rootView, R.id.ckb_consent), required(rootView, R.id.ckb_privacy),
        required(rootView, R.id.ckb_total_agree), required(rootView, R.id.agree_button),
        required(rootView, R.id.agree_button_text), required(rootView, R.id.progress_bar),
        required(rootView, R.id.description_text), required(rootView, R.id.cancel_button));
  }

  private static <T extends View> T required(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
