/*
 * Shows a consent screen for the privacy EULA and for third-party information consent. The mode
 * comes from the launch extras: either a third-party request for one customer code, or the app's
 * own flow covering every stored consent entry. onCreate reads the mode, hides sections that are
 * already agreed or not needed, and wires the agree button, while onCheckBoxClicked keeps the
 * total-agree box, the button's enabled state and its text color in step. Agreeing sends a
 * push-agreement record and, when needed, consent info in parallel coroutines, waits for all of
 * them, then either opens an error dialog or reports success, saves local state and finishes.
 * Results for the caller go out through DeviceInfoManager's success or fail calls.
 */
package com.telsarix.spoofing.privacy

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.telsarix.spoofing.thirdagree.ThirdPartyConsentController
import com.telsarix.v3mobileplus.R
import com.telsarix.v3mobileplus.gcm.PushAgreementHandler
import com.telsarix.v3mobileplus.gcm.PushData
import com.telsarix.v3mobileplus.initialize.eulapushsetting.EulaPushSettingDetailActivity
import com.telsarix.v3mobileplus.interoperation.deviceinfo.DeviceInfoManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import common.ConsentCallback
import common.DispatcherProvider
import common.EulaPrefs
import common.PushAgreementCallback
import common.SpoofingDatabase

class SpoofingEulaPrivacyActivity : AppCompatActivity() {

    private lateinit var checkConsent: CheckBox
    private lateinit var checkTotalAgree: CheckBox
    private lateinit var consentText: TextView
    private lateinit var consentDetailIcon: ImageView
    private lateinit var agreeButton: ConstraintLayout
    private lateinit var agreeButtonText: TextView
    private lateinit var progressBar: ProgressBar
    /**
     * Set only when the "from" extra is the Int FROM_TYPE_THIRD_PARTY; every later branch between
     * the two flows reads it.
     */
    private var fromThirdParty: Boolean = false
    /**
     * Loaded in bindViews from EulaPrefs; when true the privacy section is hidden and
     * updateAgreeState counts privacy as agreed.
     */
    private var privacyAgreed: Boolean = false
    /**
     * True when the customer already holds consent type "2"; the consent section is then hidden,
     * counted as agreed, and no agree info is sent for it.
     */
    private var thirdPartyConsented: Boolean = false
    /**
     * True when the repository has no consent entries; in the app flow this hides the consent
     * section and skips sendAllAgreeInfo.
     */
    private var noConsentData: Boolean = false
    private lateinit var checkPrivacy: CheckBox
    private var customerCode: String = ""
    private val consentRepository = SpoofingDatabase()
    /**
     * Filled by a background lookup in onCreate and appended to the consent detail request in
     * onArrowClicked, so a tap before the lookup returns sends an empty client value.
     */
    private var clientId: String = ""
    /**
     * Read once at construction, then replaced with the consent list after a successful agree in
     * the app flow.
     */
    private var thirdPartyCustomers = consentRepository.getThirdPartyCustomers()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any other value or type of "from" leaves the activity in the app flow; these flags must
        // be set before bindViews, which reads them.
        if (intent.extras!![EXTRA_FROM] is Int) {
            if (intent.extras!!.getInt(EXTRA_FROM) == FROM_TYPE_THIRD_PARTY) {
                fromThirdParty = true
                customerCode = intent.extras!!.getString(EXTRA_CODE, "")
                thirdPartyConsented = ThirdPartyConsentController.hasConsentType(customerCode, "2")
            }
        }
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        setContentView(R.layout.activity_spoofing_eula_privacy)

        if (fromThirdParty){
            // The name lookup runs on the io dispatcher; clientId changes only for a non-empty
            // name, otherwise it stays "".
            CoroutineScope(DispatcherProvider.io).launch {
                val name = ThirdPartyConsentController.getCustomerName(this@SpoofingEulaPrivacyActivity, customerCode)
                if (!name.isNullOrEmpty()) {
                    clientId = name
                }
            }
        } else {
            findViewById<View>(R.id.frame_layout_toolbar).visibility = View.GONE
            findViewById<View>(R.id.btn_disagree).visibility = View.GONE
            setupToolbar(getString(R.string.CALNUM_TERMS_TTL01))
            supportActionBar?.setDisplayHomeAsUpEnabled(true);
            CoroutineScope(DispatcherProvider.io).launch {
                clientId =
                    ThirdPartyConsentController.getCustomerNameForARS(this@SpoofingEulaPrivacyActivity)
            }
        }
        // Computed before bindViews because bindViews uses it to decide whether to hide the
        // consent section.
        val tpcList = consentRepository.getThirdPartyConsentList()
        noConsentData = tpcList.size == 0
        bindViews()
        if (fromThirdParty) {
            // The disagree button is wired only for third-party callers: it reports failure and
            // closes without sending anything.
            findViewById<Button>(R.id.btn_disagree).setOnClickListener {
                DeviceInfoManager.getInstance().sendFailResult(this, "")
                finish()
            }
        }
        agreeButton.setOnClickListener {
            // The spinner is shown here on the main thread and hidden after every request has
            // completed.
            progressBar.visibility = View.VISIBLE
            CoroutineScope(DispatcherProvider.io).launch {
                try {
                    // Set by any callback's onFailure or by an exception from awaitAll; the push
                    // callback's onError leaves it unchanged.
                    var isFailed = false
                    // 푸시 전송
                    val pushList: ArrayList<PushData> = ArrayList()
                    pushList.add(PushData("EulaPrivAgree", "Y"))
                    // Each request runs in its own async, so they run at the same time and
                    // awaitAll waits for every one of them.
                    val deferredList = mutableListOf<Deferred<Any?>>()
                    deferredList.add(
                        async {
                            PushAgreementHandler().h(
                                this@SpoofingEulaPrivacyActivity,
                                pushList,
                                object : PushAgreementCallback {
                                    override fun onSuccess() {}
                                    override fun onFailure() {
                                        isFailed = true
                                    }

                                    override fun onError(msg: String) {}
                                })
                        }
                    )

                    // Chooses the consent request. A third-party caller not yet consented gets
                    // sendAgreeInfo for its code. The app flow with stored entries gets
                    // sendAllAgreeInfo. Otherwise only the push record is sent.
                    if (fromThirdParty) {
                        if (!thirdPartyConsented) {
                            deferredList.add(
                                async {
                                    ThirdPartyConsentController.sendAgreeInfo(
                                        applicationContext, customerCode,
                                        object : ConsentCallback {
                                            override fun onSuccess() {
                                                // Refreshes the cached agreed codes so later
                                                // hasConsentType checks see the new consent.
                                                ThirdPartyConsentController.reloadAgreedCustomerCodes()
                                            }

                                            override fun onFailure() {
                                                isFailed = true
                                            }
                                        })
                                }
                            )
                        }
                    } else if (!noConsentData) {
                        deferredList.add(
                            async {
                                ThirdPartyConsentController.sendAllAgreeInfo(
                                    applicationContext, object : ConsentCallback {
                                        override fun onSuccess() {
                                            ThirdPartyConsentController.reloadAgreedCustomerCodes()
                                        }

                                        override fun onFailure() {
                                            isFailed = true
                                        }
                                    })
                            }
                        )
                    }
                    try {
                        // An exception here is logged and treated like a reported failure.
                        deferredList.awaitAll()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        isFailed = true
                    }
                    // The coroutine runs on the io dispatcher, so view changes are posted to the
                    // UI thread.
                    runOnUiThread {
                        progressBar.visibility = View.GONE
                    }
                    // On failure a third-party caller is told first, then an error dialog opens
                    // with key_is_agree set, and the early return keeps this screen open.
                    if (isFailed) {
                        if (fromThirdParty){
                            DeviceInfoManager.getInstance().sendFailResult(this@SpoofingEulaPrivacyActivity, "")
                        }
                        val intent =
                            Intent(this@SpoofingEulaPrivacyActivity, CommonDialogActivity::class.java)
                        intent.putExtra("key_is_agree", true)
                        startActivity(intent)
                        return@launch
                    }
                    if (fromThirdParty) {
                        runOnUiThread {
                            Toast.makeText(
                                this@SpoofingEulaPrivacyActivity,
                                getString(R.string.SET_TERMS_DES_TOAST01),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        DeviceInfoManager.getInstance().sendSuccessResult(this@SpoofingEulaPrivacyActivity, "")
                    } else {
                        // The app flow marks the privacy EULA as agreed and then stores consent
                        // for each entry. listOf(1, 2).toString() yields the string "[1, 2]",
                        // which is saved with each customer code.
                        EulaPrefs.setPrivacyEulaAgreed(this@SpoofingEulaPrivacyActivity, true)
                        thirdPartyCustomers = consentRepository.getThirdPartyConsentList()
                        thirdPartyCustomers.forEach {
                            consentRepository.insertConsent(listOf(1, 2).toString(), it.customerCode)
                        }
                    }
                    // Reached only on the success path of either flow.
                    finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
    }

    /**
     * Derives the total-agree state from the sections that are actually shown, since a hidden
     * section counts as agreed. For example, a third-party caller already consented but without
     * privacy agreement enables the button by checking privacy alone.
     */
    fun updateAgreeState() {

        val consentAgreed = if (fromThirdParty) {
            if (!thirdPartyConsented) {
                checkConsent.isChecked
            } else {
                true
            }
        } else {
            if (!noConsentData) {
                checkConsent.isChecked
            } else {
                true
            }
        }
        // The local value shadows the field; this.privacyAgreed is the stored EULA flag.
        val privacyAgreed = if (this.privacyAgreed) {
            true
        } else {
            checkPrivacy.isChecked
        }
        checkTotalAgree.isChecked = consentAgreed && privacyAgreed
        agreeButton.isEnabled = checkTotalAgree.isChecked
    }

    /**
     * The color follows agreeButton.isEnabled, so this must run after every change to that state.
     */
    fun updateAgreeTextColor() {
        if (agreeButton.isEnabled) {
            agreeButtonText.setTextColor(
                resources.getColor(
                    R.color.btn_blue_pressed_text
                )
            )
        } else {
            agreeButtonText.setTextColor(
                resources.getColor(
                    R.color.Tranparant_60p_W
                )
            )
        }
    }

    /**
     * Must run after the mode flags are set; the agree button starts disabled until a check
     * enables it.
     */
    fun bindViews() {
        checkConsent = findViewById(R.id.ckb_consent)
        agreeButton = findViewById(R.id.btn_agree)
        agreeButton.isEnabled = false
        progressBar = findViewById(R.id.progress)
        agreeButtonText = findViewById(R.id.btn_agree_tv)
        checkPrivacy = findViewById(R.id.ckb_privacy)
        checkTotalAgree = findViewById(R.id.ckb_total_agree)
        consentText = findViewById(R.id.consent_tv)
        consentDetailIcon = findViewById(R.id.img_consent_detail)

        privacyAgreed = EulaPrefs.isPrivacyEulaAgreed(applicationContext)
        if (fromThirdParty) {
            if (thirdPartyConsented) {
                findViewById<View>(R.id.content_layout).visibility = View.GONE
            }
        } else {
            if (noConsentData) {
                findViewById<View>(R.id.content_layout).visibility = View.GONE
            }
        }
        if (privacyAgreed) {
            findViewById<View>(R.id.privacy_layout).visibility = View.GONE
        }
    }

    /**
     * Installs the layout's toolbar as the action bar with no shadow and the given title.
     */
    fun setupToolbar(subTitle: String?) {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.let {
            it.elevation = 0f
            it.title = subTitle
        }
    }

    /**
     * Opens the detail screen with a title resource id and a contents code. The consent detail
     * uses "07" for third-party callers and "08" otherwise, and also passes the client name
     * fetched in onCreate.
     */
    fun onArrowClicked(view: View) {
        val intent = Intent(this, EulaPushSettingDetailActivity::class.java)
        when (view.id) {
            R.id.img_consent_detail -> {
                intent.putExtra("EXTRA_KEY_TITLE", R.string.TERMS_DES_TTL02)
                intent.putExtra("EXTRA_KEY_CONTENTS", if (fromThirdParty) "07" else "08")
                intent.putExtra("EXTRA_KEY_ETC", "&client=${clientId}")
            }

            R.id.img_privacy_detail -> {
                intent.putExtra("EXTRA_KEY_TITLE", R.string.TERMS_DES_TTL01)
                intent.putExtra("EXTRA_KEY_CONTENTS", "06")
            }
        }
        startActivity(intent)
    }

    /**
     * Reports failure through DeviceInfoManager in either mode, then returns RESULT_OK with an
     * "activity_result" extra before the default back handling closes the screen.
     */
    override fun onBackPressed() {
        DeviceInfoManager.getInstance().sendFailResult(this, "")
        val result = Intent()
        result.putExtra("activity_result", Activity.RESULT_OK)
        setResult(Activity.RESULT_OK, result)
        super.onBackPressed()
    }

    /**
     * The total box and the total_agree row copy the total state straight to both boxes and the
     * button. The single boxes and their rows recompute through updateAgreeState, and each row
     * first toggles its own box.
     */
    fun onCheckBoxClicked(view: View) {
        when (view.id) {
            R.id.ckb_consent -> {
                updateAgreeState()
                updateAgreeTextColor()
            }
            R.id.ckb_total_agree -> {
                checkPrivacy.isChecked = checkTotalAgree.isChecked
                checkConsent.isChecked = checkTotalAgree.isChecked
                agreeButton.isEnabled = checkTotalAgree.isChecked
                updateAgreeTextColor()
            }
            R.id.ckb_privacy -> {
                updateAgreeState()
                updateAgreeTextColor()

            }
            // The row is not itself the checkbox, so it flips checkTotalAgree before copying that
            // state to the other boxes.
            R.id.total_agree -> {
                checkTotalAgree.isChecked = !checkTotalAgree.isChecked
                checkPrivacy.isChecked = checkTotalAgree.isChecked
                checkConsent.isChecked = checkTotalAgree.isChecked
                agreeButton.isEnabled = checkTotalAgree.isChecked
                updateAgreeTextColor()
            }

            R.id.content_layout -> {
                checkConsent.isChecked = !checkConsent.isChecked
                updateAgreeState()
                updateAgreeTextColor()

            }
            R.id.privacy_layout -> {
                checkPrivacy.isChecked = !checkPrivacy.isChecked
                updateAgreeState()
                updateAgreeTextColor()
            }
        }
    }

    /**
     * Returns true for every item; the home arrow behaves like the back key, including the fail
     * report.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    /**
     * This class reads only EXTRA_FROM, FROM_TYPE_THIRD_PARTY and EXTRA_CODE.
     */
    companion object {
        const val EXTRA_FROM = "from"
        const val FROM_TYPE_ONE = 1
        const val FROM_TYPE_TWO = 2
        const val FROM_TYPE_THREE = 3
        const val FROM_TYPE_THIRD_PARTY = 4
        const val EXTRA_CODE = "code"
        const val EXTRA_TYPE = "type"
    }
}
