/*
 * Shows one terms document in a WebView and, for two document codes, lets the user withdraw
 * consent. loadFromIntent reads a title resource, a content code and a query suffix from the
 * intent, builds the page address from them plus the device language, and loads it. The WebView
 * client then shows either the page or a warning layout, depending on whether hasLoadError was set
 * during that load. onResume decides whether the withdrawal link is visible, and tapping the link
 * opens a two-button bottom sheet whose second button sends the withdrawal. loadFromIntent must
 * run before onResume because it assigns withdrawalText and url.
 */
package com.telsarix.v3mobileplus.privacy

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.webkit.WebViewClientCompat

import com.telsarix.v3mobileplus.R
import com.telsarix.v3mobileplus.component.CommonBottomSheetDialogFragment
import com.telsarix.v3mobileplus.component.CommonDialogActivity
import com.telsarix.v3mobileplus.gcm.PushAgreementHandler
import com.telsarix.v3mobileplus.gcm.PushData
import com.telsarix.v3mobileplus.spoofing.SpoofingManager
import com.telsarix.v3mobileplus.spoofing.thirdagree.ThirdPartyConsentController
import com.igaworks.dfinery.internal.agreement.AgreementStorage
import com.igaworks.dfinery.internal.n2.PushAgreementCallback
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper

import java.util.Locale

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class TermsConsentDetailsActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Content code from EXTRA_KEY_CONTENTS; it goes into the page path, and in onResume "09" and
     * "06" choose which consent check drives the withdrawal link, while other codes leave the link
     * as laid out.
     */
    private var contents: String = ""
    /**
     * String resource id for the toolbar title; -1 when the extra is missing.
     */
    private var title = -1
    private var isAgreed: Boolean = false
    private var isThirdPartyAgreed: Boolean = false
    /**
     * Appended unchanged after the built query, so it must start with "&" and already be encoded;
     * the list screen sends "&client=" plus an encoded name.
     */
    private var extraText: String = ""
    /**
     * Set by either error callback and read when the page finishes; only onRetryButtonClick clears
     * it, just before reloading.
     */
    private var hasLoadError: Boolean = false
    private lateinit var withdrawalText: TextView
    /**
     * Built on each link tap in onClick; the sheet's button clicks come back to onClick and use
     * this field, so they depend on that tap having built it.
     */
    private lateinit var bottomSheetDialog: CommonBottomSheetDialogFragment
    /**
     * Kept after loadFromIntent so onRetryButtonClick can reload the same address.
     */
    private lateinit var url: String

    private fun loadFromIntent(intent: Intent) {
        title = intent.getIntExtra(EXTRA_KEY_TITLE, -1)
        contents = intent.getStringExtra(EXTRA_KEY_CONTENTS) ?: ""
        extraText = intent.getStringExtra(EXTRA_KEY_ETC) ?: ""

        val toolbar: Toolbar = findViewById(R.id.toolbar_push_setting_detail)
        withdrawalText = findViewById(R.id.agree_withdrawal_tv)
        withdrawalText.setOnClickListener(this)

        setSupportActionBar(toolbar)

        supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            // Keeps the layout or theme title when the extra is absent (-1) or zero.
            if (title > 0) actionBar.setTitle(title)
        }

        val webView: WebView = findViewById(R.id.push_setting_detail)
        webView.webViewClient = object : WebViewClientCompat() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // onPageFinished also fires after a failed load, so the flag decides which of the
                // page and the warning layout is visible.
                if (hasLoadError) {
                    findViewById<View>(R.id.push_setting_detail).visibility = View.GONE
                    findViewById<View>(R.id.layout_warning).visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.layout_warning).visibility = View.GONE
                    findViewById<View>(R.id.push_setting_detail).visibility = View.VISIBLE
                }
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // Only marks the failure; the views swap later, in onPageFinished.
                hasLoadError = true
            }

            // An HTTP error status of the page itself counts as a load failure too, not only a
            // network error; one of a subresource such as an image does not.
            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                super.onReceivedHttpError(view, request, errorResponse)
                if (request.isForMainFrame) hasLoadError = true
            }
        }

        webView.settings.javaScriptEnabled = true
        // Any default language other than Korean maps to "US"; for example, ko_KR gives "KR",
        // while en_GB or ja_JP give "US".
        val lang: String = if (Locale.getDefault().language == Locale.KOREAN.language) "KR" else "US"
        // contents goes into the path as is; for example, code "06" with "US" yields a path ending
        // "/term/06?lang=US&device=Android", and the suffix is then added after it.
        url = String.format("https://terms.example/android/term/%s?lang=%s&device=Android", contents, lang)
        url += extraText
        webView.loadUrl(url)
    }

    private fun checkPrivacyAgreeStatus() {
        // Reads only the locally stored flag, so it runs directly on the main thread.
        isAgreed = AgreementStorage.isPrivacyEulaAgreed(this)
        if (isAgreed) {
            withdrawalText.visibility = View.VISIBLE
        } else {
            withdrawalText.visibility = View.GONE
        }
    }

    private fun checkThirdPartyConsentAgreeStatus() {
        try {
            // The try only guards launching the coroutine; an exception thrown inside the
            // coroutine goes to its exception handler.
            CoroutineScope(Dispatchers.Main).launch(CoroutineExceptionHandler { _, _ ->
                withdrawalText.visibility = View.GONE
            }) {
                // async followed at once by await runs the check in a child coroutine on the Main
                // dispatcher and waits for it; only a result of 1 counts as agreed, and any other
                // value hides the link.
                val agreeStatusValue = async {
                    ThirdPartyConsentController.checkThirdPartyAgree(this@TermsConsentDetailsActivity)
                }.await()
                isThirdPartyAgreed = agreeStatusValue == 1
                if (isThirdPartyAgreed) {
                    withdrawalText.visibility = View.VISIBLE
                } else {
                    withdrawalText.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            withdrawalText.visibility = View.GONE
        }
    }

    private fun withdrawConsent() {
        bottomSheetDialog.setSecondButtonTextColor(resources.getColor(R.color.unregi_text_color, null))
        val datas: MutableList<PushData> = java.util.ArrayList()
        // The request carries just one entry, setting the privacy agreement key to "N".
        datas.add(PushData("EulaPrivAgree", "N"))
        PushAgreementHandler().sendPushAgreement(this, datas, object : PushAgreementCallback {
            override fun onSuccess() {
                Toast.makeText(this@TermsConsentDetailsActivity, R.string.TERMS_ALL_DES_TOAST01, Toast.LENGTH_LONG).show()

                // Local state changes only after the server accepts the request: the three
                // features are switched off, the stored flag is cleared and the controller's
                // agreements are dropped before the screen closes.
                SpoofingManager.getInstance().apply {
                    this.setPhishingDetectionEnabled(this@TermsConsentDetailsActivity, false)
                    this.setThreatAppEnabled(this@TermsConsentDetailsActivity, false)
                    this.setSpoofingEnabled(this@TermsConsentDetailsActivity, false)
                }
                // Clearing the flag means checkPrivacyAgreeStatus hides the link the next time
                // this screen opens.
                AgreementStorage.setPrivacyEulaAgreed(this@TermsConsentDetailsActivity, false)

                ThirdPartyConsentController.clearAgreements()

                this@TermsConsentDetailsActivity.finish()
            }

            override fun onFailure() {
                // On failure no local state changes; a dialog activity opens with key_is_agree
                // false, and this screen stays open.
                val intent = Intent(this@TermsConsentDetailsActivity, CommonDialogActivity::class.java)
                intent.putExtra("key_is_agree", false)
                startActivity(intent)
            }

            override fun onError(msg: String) {
                // An error is handled exactly like a failure, and its message is dropped.
                onFailure()
            }
        })
    }

    override fun finish() {
        super.finish()
        // Runs on every close, including the finish after a successful withdrawal.
        ActivityCompatHelper().overrideTransition(this, 1)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.agree_withdrawal_tv -> {
                val bottomDialogObj = supportFragmentManager.findFragmentByTag("bottomDialog")
                // Stops a second sheet stacking when the link is tapped while one is shown; the
                // tag must match the one passed to show().
                if (bottomDialogObj != null) return
                bottomSheetDialog = CommonBottomSheetDialogFragment()
                bottomSheetDialog.setIcon(R.drawable.group60)
                bottomSheetDialog.setTitle(R.string.TERMS_ALL_DES_TXT01)
                bottomSheetDialog.setMessage(R.string.TERMS_ALL_DES_DES01)
                val layout: View = layoutInflater.inflate(R.layout.layout_eula_withdrawal, null)
                bottomSheetDialog.setCustomView(layout)
                bottomSheetDialog.setButtonType(CommonBottomSheetDialogFragment.ButtonType.TWO_BUTTON)
                bottomSheetDialog.setFirstButtonText(R.string.TERMS_ALL_DES_BTN02)
                bottomSheetDialog.setSecondButtonText(R.string.TERMS_ALL_DES_BTN03)
                bottomSheetDialog.setFirstButtonListener(this)
                bottomSheetDialog.setSecondButtonListener(this)
                bottomSheetDialog.setContentPadding(20)
                bottomSheetDialog.show(supportFragmentManager, "bottomDialog")
            }

            // btn_first and btn_second come from the bottom sheet, which has this activity as the
            // listener for both buttons.
            R.id.btn_first -> bottomSheetDialog.dismiss()
            R.id.btn_second -> withdrawConsent()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityCompatHelper().overrideTransition(this, 0)
        setContentView(R.layout.activity_phishing_eula_consent_detail)
        val intent = intent
        loadFromIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's up arrow acts as back; the call still falls through to super.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the link's visibility is refreshed when the user returns, for
        // example from the failure dialog.
        if (contents == "09") {
            checkThirdPartyConsentAgreeStatus()
        }
        if (contents == "06") {
            checkPrivacyAgreeStatus()
        }
    }

    /**
     * Public with a View parameter so a layout onClick can call it; clearing the flag first lets
     * the next onPageFinished show the page if this load succeeds.
     */
    fun onRetryButtonClick(view: View?) {
        hasLoadError = false
        val webView: WebView = findViewById(R.id.push_setting_detail)
        webView.loadUrl(url)
    }

    companion object {
        /**
         * TermsConsentListActivity writes these keys as literal strings, so the values must stay
         * identical.
         */
        private const val EXTRA_KEY_TITLE = "EXTRA_KEY_TITLE"
        private const val EXTRA_KEY_CONTENTS = "EXTRA_KEY_CONTENTS"
        private const val EXTRA_KEY_ETC = "EXTRA_KEY_ETC"
    }
}
