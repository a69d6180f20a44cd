/*
 * Builds and drives a terms bottom sheet that asks for a privacy agreement and a third-party
 * consent, and hides whichever item storage or the consent controller already reports as given.
 * createTermsBottomSheet must run first: it loads the stored agreement flags, inflates the
 * checkbox layout and keeps the views in lateinit fields that the other methods read. Clicks on
 * rows and checkboxes go through onClick, which keeps the total checkbox and the first button's
 * enabled state and text color in step with the two items. eulaAgree then sends only the missing
 * agreements, records the privacy agreement locally on success and closes the sheet.
 */
package com.telsarix.v3mobileplus.privacy

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.telsarix.v3mobileplus.R
import com.telsarix.v3mobileplus.component.CommonBottomSheetDialogFragment
import com.telsarix.v3mobileplus.component.CommonDialogActivity
import com.telsarix.v3mobileplus.gcm.PushAgreementHandler
import com.telsarix.v3mobileplus.gcm.PushData
import com.telsarix.v3mobileplus.initialize.eulapushsetting.EulaPushSettingDetailActivity
import com.telsarix.v3mobileplus.spoofing.thirdagree.ThirdPartyConsentController
import com.igaworks.dfinery.internal.n2.PushAgreementCallback
import com.igaworks.dfinery.internal.agreement.AgreementStorage
import com.igaworks.dfinery.internal.callback.ResultCallback
import com.igaworks.dfinery.internal.logging.StringCodec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

class TermsBottomSheet {
    private lateinit var bottomSheetDialog: CommonBottomSheetDialogFragment
    /**
     * Customer name from the consent controller, URL-encoded into the consent detail page's extra
     * by onDetailClick; empty until createTermsBottomSheet runs.
     */
    private var clientId: String = ""
    /**
     * Agreement states read at creation; a true value hides that item's row, makes syncTotalAgree
     * treat it as checked and makes eulaAgree skip its request.
     */
    private var agreedPrivacy = false
    private var agreedConsent = false
    private lateinit var totalAgreeLayout: ConstraintLayout
    private lateinit var privacyLayout: ConstraintLayout
    private lateinit var contentLayout: ConstraintLayout
    private lateinit var consentCheckBox: CheckBox
    private lateinit var privacyCheckBox: CheckBox
    private lateinit var totalAgreeCheckBox: CheckBox

    /**
     * An item counts as agreed if it was agreed before the sheet opened or its box is checked, so
     * a hidden row never blocks the total. Example: privacy stored as agreed and consent unchecked
     * leaves the total unchecked and the first button disabled; checking consent turns both on.
     */
    fun syncTotalAgree() {
        val consentState = agreedConsent || consentCheckBox.isChecked
        val privacyState = agreedPrivacy || privacyCheckBox.isChecked

        totalAgreeCheckBox.isChecked = consentState && privacyState
        bottomSheetDialog.setButtonEnabled(CommonBottomSheetDialogFragment.SelectedButton.FIRST_BUTTON, consentState && privacyState)
    }

    /**
     * Reads the enabled state back from the dialog, so it has to run after setButtonEnabled for
     * the color to match the button.
     */
    fun updateButtonColor(context: Context) {
        if (bottomSheetDialog.isButtonEnabled(CommonBottomSheetDialogFragment.SelectedButton.FIRST_BUTTON)) {
            bottomSheetDialog.setFirstButtonTextColor(
                context.resources.getColor(R.color.btn_blue_pressed_text, null)
            )
        } else {
            bottomSheetDialog.setFirstButtonTextColor(
                context.resources.getColor(R.color.Tranparant_50p_W, null)
            )
        }
    }

    suspend fun createTermsBottomSheet(activity: AppCompatActivity, termsClickListener: View.OnClickListener) {
        // These three reads decide which rows are shown; agreedConsent is true only when
        // checkThirdPartyAgree returns exactly 1.
        clientId = ThirdPartyConsentController.getCustomerNameForAll(activity)
        agreedPrivacy = AgreementStorage.isPrivacyEulaAgreed(activity)
        agreedConsent = ThirdPartyConsentController.checkThirdPartyAgree(activity) == 1

        bottomSheetDialog = CommonBottomSheetDialogFragment()
        bottomSheetDialog.setIcon(R.drawable.icon_bottomsheet_terms)
        bottomSheetDialog.setTitle(R.string.CALNUM_TERMS_TTL01)
        bottomSheetDialog.setMessage(R.string.CALNUM_TERMS_TXT01)

        val layoutFeatureEula = activity.layoutInflater.inflate(R.layout.layout_feature_eula, null)

        totalAgreeLayout = layoutFeatureEula.findViewById(R.id.total_agree)
        privacyLayout = layoutFeatureEula.findViewById(R.id.privacy_layout)
        contentLayout = layoutFeatureEula.findViewById(R.id.content_layout)
        consentCheckBox = layoutFeatureEula.findViewById(R.id.ckb_consent)
        privacyCheckBox = layoutFeatureEula.findViewById(R.id.ckb_privacy)
        totalAgreeCheckBox = layoutFeatureEula.findViewById(R.id.ckb_total_agree)

        // With privacy already agreed its row is removed, and the consent row gets new
        // match-width, wrap-height params with no top margin, replacing the params it had from the
        // layout.
        if (agreedPrivacy) {
            privacyLayout.visibility = View.GONE

            val layoutParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = dpToPx(0)
            }
            contentLayout.layoutParams = layoutParams
        }

        // Consent already given hides the consent row; if both were agreed, only the total agree
        // row remains visible.
        if (agreedConsent) {
            contentLayout.visibility = View.GONE
        }

        bottomSheetDialog.setCustomView(layoutFeatureEula)
        bottomSheetDialog.setButtonType(CommonBottomSheetDialogFragment.ButtonType.TWO_BUTTON)
        bottomSheetDialog.setFirstButtonText(R.string.CALNUM_TERMS_BTN01)
        bottomSheetDialog.setSecondButtonText(R.string.CALNUM_TERMS_BTN02)
        // Both buttons share one listener, which has to tell them apart by itself.
        bottomSheetDialog.setFirstButtonListener(termsClickListener)
        bottomSheetDialog.setSecondButtonListener(termsClickListener)
        // Within this class, dismissSheet and a successful eulaAgree are the paths that close the
        // sheet.
        bottomSheetDialog.setDismissible(false)
        bottomSheetDialog.show(activity.supportFragmentManager, "bottomDialog")
    }

    fun dismissSheet() {
        // Guards calls made before createTermsBottomSheet, when the lateinit dialog is still
        // unset.
        if (::bottomSheetDialog.isInitialized) {
            bottomSheetDialog.dismiss()
        }
    }

    // Sends the agreements not yet given in parallel; resumes with true on success, false on an exception or a reported failure.
    suspend fun eulaAgree(context: Context): Boolean {
        // Progress is shown on the caller's thread before the work moves to the IO scope, and is
        // hidden on the main thread once every request has finished.
        bottomSheetDialog.setProgressVisible(true)
        return suspendCancellableCoroutine { continuation ->
            CoroutineScope(Dispatchers.IO).launch {
                var isFailed = false
                try {
                    // Each request runs as an async child of this launch, so awaitAll waits for
                    // all that were started; with both items already agreed the list is empty and
                    // awaitAll returns at once.
                    val launchJobList = mutableListOf<Deferred<*>>()
                    if (!agreedPrivacy) {
                        val dataList = arrayListOf(PushData("EulaPrivAgree", "Y"))
                        launchJobList.add(async {
                            PushAgreementHandler().sendPushAgreement(context, dataList, object : PushAgreementCallback {
                                override fun onSuccess() {}
                                // Only onFailure sets isFailed here; onSuccess and onError leave
                                // it unchanged.
                                override fun onFailure() { isFailed = true }
                                override fun onError(msg: String) {}
                            })
                        })
                    }
                    if (!agreedConsent) {
                        launchJobList.add(async {
                            ThirdPartyConsentController.agreeAllThirdParty(context, object : ResultCallback {
                                override fun onComplete() {
                                    // On completion the controller's agreed codes are refreshed.
                                    ThirdPartyConsentController.refreshAgreedCodes()
                                }
                                override fun onFailure(errorCode: Int, message: String?) { isFailed = true }
                            })
                        })
                    }
                    launchJobList.awaitAll()

                    withContext(Dispatchers.Main) { bottomSheetDialog.setProgressVisible(false) }
                    // On failure a CommonDialogActivity opens with key_is_agree set, the sheet
                    // stays open and the stored privacy flag is not written.
                    if (isFailed) {
                        val intent = Intent(context, CommonDialogActivity::class.java)
                        intent.putExtra("key_is_agree", true)
                        context.startActivity(intent)
                        continuation.resume(false)
                        return@launch
                    }

                    // Reached only when no callback reported failure; the privacy flag is set to
                    // true even when only the consent request was sent.
                    AgreementStorage.setPrivacyEulaAgreed(context, true)

                    bottomSheetDialog.dismiss()
                    continuation.resume(true)
                } catch (e: Exception) {
                    // Any exception from the requests, the progress update or the dismiss resumes
                    // the caller with false.
                    continuation.resume(false)
                }
            }
        }
    }

    /**
     * Uses the system display density and rounds half up; for example, at density 2.75, 8 dp gives
     * 8 * 2.75 + 0.5 = 22.5, which truncates to 22.
     */
    fun dpToPx(dp: Int): Int {
        val scale = Resources.getSystem().displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    /**
     * The title extra carries a string resource id, not text. Each branch puts its own contents
     * code, and only the consent page adds an encoded client parameter. A view with any other id
     * still starts the activity, but without these extras.
     */
    fun onDetailClick(context: Context, view: View) {
        val intent = Intent(context, EulaPushSettingDetailActivity::class.java)
        when (view.id) {
            R.id.img_privacy_detail -> {
                intent.putExtra("EXTRA_KEY_TITLE", R.string.TERMS_DES_TTL01)
                intent.putExtra("EXTRA_KEY_CONTENTS", "06")
            }
            R.id.img_consent_detail -> {
                intent.putExtra("EXTRA_KEY_TITLE", R.string.TERMS_DES_TTL02)
                intent.putExtra("EXTRA_KEY_CONTENTS", "08")
                intent.putExtra("EXTRA_KEY_ETC", "&client=" + StringCodec.urlEncode(clientId))
            }
        }
        context.startActivity(intent)
    }

    /**
     * Row clicks toggle their checkbox in code, while clicks on a checkbox arrive after the widget
     * has already flipped its own state, so those branches only re-sync.
     */
    fun onClick(context: Context, view: View) {
        when (view.id) {
            R.id.total_agree -> {
                // Flips the total and copies it to both items, including rows hidden as already
                // agreed.
                totalAgreeCheckBox.isChecked = !totalAgreeCheckBox.isChecked
                consentCheckBox.isChecked = totalAgreeCheckBox.isChecked
                privacyCheckBox.isChecked = totalAgreeCheckBox.isChecked

                bottomSheetDialog.setButtonEnabled(CommonBottomSheetDialogFragment.SelectedButton.FIRST_BUTTON, totalAgreeCheckBox.isChecked)
                updateButtonColor(context)
            }
            // The box has already toggled, so its new state is copied to both items and to the
            // first button.
            R.id.ckb_total_agree -> {
                consentCheckBox.isChecked = totalAgreeCheckBox.isChecked
                privacyCheckBox.isChecked = totalAgreeCheckBox.isChecked

                bottomSheetDialog.setButtonEnabled(CommonBottomSheetDialogFragment.SelectedButton.FIRST_BUTTON, totalAgreeCheckBox.isChecked)
                updateButtonColor(context)
            }
            R.id.privacy_layout -> {
                // Toggles the privacy box in code, then recomputes the total and the button from
                // both items.
                privacyCheckBox.isChecked = !privacyCheckBox.isChecked
                syncTotalAgree()
                updateButtonColor(context)
            }
            R.id.ckb_privacy -> {
                syncTotalAgree()
                updateButtonColor(context)
            }
            R.id.content_layout -> {
                // Same as the privacy row, but for the consent box.
                consentCheckBox.isChecked = !consentCheckBox.isChecked
                syncTotalAgree()
                updateButtonColor(context)
            }
            R.id.ckb_consent -> {
                syncTotalAgree()
                updateButtonColor(context)
            }
        }
    }
}
