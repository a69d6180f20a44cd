/*
 * Lists the consent documents and opens TermsConsentDetailsActivity for the one chosen. onCreate
 * sets up the toolbar, then binds the views and starts a background fetch of a customer name.
 * onArrowClicked passes a title, a content code and, for the third-party document, a query suffix
 * built from that name. The third-party arrow ignores taps until the fetch has filled
 * customerName; the privacy arrow does not depend on it.
 */
package com.telsarix.v3mobileplus.privacy

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.telsarix.v3mobileplus.R
import com.telsarix.v3mobileplus.spoofing.thirdagree.ThirdPartyConsentController
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper
import com.igaworks.dfinery.internal.logging.StringCodec

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TermsConsentListActivity : AppCompatActivity() {
    private lateinit var thirdPartyAgreeText: TextView
    private lateinit var privacyUseAgreeText: TextView
    private lateinit var profileInfoText: TextView
    private lateinit var profileInfoStatusText: TextView

    private lateinit var thirdPartyDetailArrow: ImageView
    private lateinit var privacyDetailArrow: ImageView
    private lateinit var personalInfoDetailArrow: ImageView

    /**
     * Filled asynchronously on the IO dispatcher; until then it is uninitialized and the
     * third-party detail arrow does nothing.
     */
    @Volatile
    private lateinit var customerName: String

    private fun initViewComponent() {
        thirdPartyAgreeText = findViewById(R.id.third_party_agree_tv)
        privacyUseAgreeText = findViewById(R.id.privacy_use_agree_tv)
        profileInfoText = findViewById(R.id.profile_info_tv)
        profileInfoStatusText = findViewById(R.id.profile_info_status_info)
        thirdPartyDetailArrow = findViewById(R.id.img_third_party_agree_detail)
        privacyDetailArrow = findViewById(R.id.img_privacy_agree_detail)
        personalInfoDetailArrow = findViewById(R.id.img_personal_info_detail)

        CoroutineScope(Dispatchers.IO).launch {
            // Runs on the IO dispatcher off the main thread; @Volatile on the field makes the
            // finished write visible to the click handler on the main thread.
            customerName = ThirdPartyConsentController.getCustomerNameForAll(this@TermsConsentListActivity)
        }
    }

    private fun initToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.let { actionBar ->
            actionBar.apply {
                // Removes the toolbar's shadow.
                elevation = 0f
                setTitle(getString(R.string.TEMRS_ALL_TTL01))
                setDisplayHomeAsUpEnabled(true)
            }
        }
    }

    override fun finish() {
        super.finish()
        ActivityCompatHelper().overrideTransition(this, 1)
    }

    /**
     * Called from the layout's onClick; any other view id does nothing.
     */
    fun onArrowClicked(view: View) {
        when (view.id){

            R.id.img_third_party_agree_detail -> {
                // A tap before the fetch completes is silently dropped rather than opening the
                // page without a client name.
                if (!::customerName.isInitialized) return
                val intent = Intent(this, TermsConsentDetailsActivity::class.java)
                intent.putExtra("EXTRA_KEY_TITLE", R.string.SET_TERMS_TXT01)
                intent.putExtra("EXTRA_KEY_CONTENTS", "09")
                // The detail screen appends this string unchanged after its own query, so the
                // leading "&" and the encoding are needed here.
                intent.putExtra("EXTRA_KEY_ETC", "&client=" + StringCodec.urlEncode(customerName))
                startActivity(intent)
            }

            R.id.img_privacy_agree_detail -> {
                val intent = Intent(this, TermsConsentDetailsActivity::class.java)
                intent.putExtra("EXTRA_KEY_TITLE", R.string.SET_TERMS_TXT02)
                // No EXTRA_KEY_ETC is sent, so the detail screen adds an empty suffix.
                intent.putExtra("EXTRA_KEY_CONTENTS", "06")
                startActivity(intent)
            }

        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityCompatHelper().overrideTransition(this, 0)
        setContentView(R.layout.activity_phishing_consent_privacy_setting)
        initToolbar()
        initViewComponent()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The result of super is ignored and true is always returned, so every menu item is
        // reported as handled.
        super.onOptionsItemSelected(item)
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

}
