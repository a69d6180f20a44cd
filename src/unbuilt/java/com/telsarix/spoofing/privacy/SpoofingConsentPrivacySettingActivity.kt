/*
 * Shows the consent status of a privacy-use agreement and of the stored profile (birthday and
 * sex), lets the user open agreement detail pages, and lets the user withdraw consent. onCreate
 * binds the toolbar and views and starts a background fetch of a customer name, which the
 * third-party detail arrow later passes on. onResume rereads the preferences every time the screen
 * returns, so the status labels follow changes made elsewhere. Withdrawal goes through a
 * confirmation dialog, then unregister sends an "N" agreement. On success it clears local consent
 * records, sets RESULT_UNREGISTER and closes.
 */
package com.telsarix.spoofing.privacy

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.telsarix.spoofing.thirdagree.ThirdPartyConsentController
import com.telsarix.v3mobileplus.R
import com.telsarix.v3mobileplus.gcm.PushAgreementHandler
import com.telsarix.v3mobileplus.gcm.PushData
import com.telsarix.v3mobileplus.initialize.eulapushsetting.EulaPushSettingDetailActivity

import kotlinx.coroutines.CoroutineScope

import o.AsyncLauncher
import o.CustomDialogFactory
import o.DispatcherProvider
import o.EulaPrefs
import o.NumberFormatter
import o.PrefStore
import o.PushAgreementCallback

class SpoofingConsentPrivacySettingActivity : AppCompatActivity() {
    private lateinit var thirdPartyAgreeTv: TextView
    private lateinit var thirdPartyAgreeStatusTv: TextView
    private lateinit var privacyUseAgreeTv: TextView
    private lateinit var privacyUseAgreeStatusTv: TextView
    private lateinit var profileInfoTv: TextView
    private lateinit var profileInfoStatusTv: TextView
    private lateinit var imgThirdPartyAgreeDetail: ImageView
    private lateinit var imgPrivacyAgreeDetail: ImageView
    private lateinit var imgPersonalInfoDetail: ImageView
    private lateinit var unregiTv: TextView

    private var agreeFlag: Boolean = false
    private var privacyEulaAgreed: Boolean = false
    /**
     * Both fields are refilled by loadUserInfo on every resume. An empty string here makes the
     * profile status show the not-set text.
     */
    private var birthDayInfo: String = ""
    private var sexInfoText: String = ""

    private lateinit var customerName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is the entry slide. finish() plays the mirrored pair, so leaving the screen slides
        // the other way.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        setContentView(R.layout.activity_spoofing_consent_privacy_setting)
        initToolbar()
        initViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        when (item.itemId) {
            android.R.id.home ->
                onBackPressed()
        }
        // Every item counts as consumed, even ones not matched above. Only the home (up) arrow
        // does anything, and it maps to back navigation.
        return true
    }

    override fun onResume() {
        super.onResume()

        // onResume runs after onCreate, so the lateinit status views are already bound when
        // loadUserInfo writes to them. Running it here again refreshes the labels after returning
        // from a detail page.
        loadUserInfo()
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            elevation = 0f
            title = getString(R.string.CALNUM_LIST_MNU03)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
    }

    /**
     * Only the two agreement arrow ids are handled. Any other view passed in, such as
     * imgPersonalInfoDetail, does nothing.
     */
    fun onArrowClicked(view: View) {
        when (view.id) {
            R.id.img_third_party_agree_detail -> {
                val intent = Intent(this, EulaPushSettingDetailActivity::class.java)
                // The title is passed as a string resource id (an Int), not as resolved text.
                intent.putExtra("EXTRA_KEY_TITLE", R.string.SET_TERMS_TXT01)
                intent.putExtra("EXTRA_KEY_CONTENTS", "08")
                // customerName is lateinit and is filled by a background job started in initViews.
                // Tapping this arrow before that job finishes sends an empty client name.
                val name = if (::customerName.isInitialized) customerName else ""
                // Example: a fetched name ABC gives "&client=ABC", and a tap before the fetch
                // gives "&client=". The name is inserted as it is, with no encoding.
                intent.putExtra("EXTRA_KEY_ETC", "&client=$name")
                startActivity(intent)
            }
            R.id.img_privacy_agree_detail -> {
                val intent = Intent(this, EulaPushSettingDetailActivity::class.java)
                intent.putExtra("EXTRA_KEY_TITLE", R.string.SET_TERMS_TXT02)
                intent.putExtra("EXTRA_KEY_CONTENTS", "06")
                startActivity(intent)
            }
        }
    }

    private fun loadUserInfo() {

        val store = PrefStore()

        // 개인정보 수집.이용 동의 수락한 상태 가져오기
        privacyEulaAgreed = EulaPrefs.isPrivacyEulaAgreed(applicationContext)
        // 회원정보 중 생년월일 가져오기
        birthDayInfo = store.getString(applicationContext, key = "KEY_USER_BIRTH_DAY_INFO", defValue = "")
        // 회원정보 중 성별 가져오기
        val sexInfo = store.getInt(applicationContext, key = "KEY_USER_SEX_INFO", defValue = 0)

        // Values 1 and 2 pick the two button labels. Any other value, including the default 0,
        // yields "", which setProfileInfoStatus treats as missing.
        when (sexInfo) {
            1 -> sexInfoText = getString(R.string.CALNUM_PRVT_BTN01)
            2 -> sexInfoText = getString(R.string.CALNUM_PRVT_BTN02)
            else -> sexInfoText = ""
        }

        // 개인정보 수집 이용  동의 상태 간주되면 설정 상태 변경
        setPrivacyUseAgreeStatus(privacyEulaAgreed)
        setProfileInfoStatus(birthDayInfo, sexInfoText)
    }

    private fun setPrivacyUseAgreeStatus(bAgree: Boolean) {
        if (bAgree) {
            privacyUseAgreeStatusTv.text = getString(R.string.SET_TERMS_DES01)
        } else {
            // This uses the same SET_TERMS_DES03 text as a missing profile, so the two unset
            // states share one label.
            privacyUseAgreeStatusTv.text = getString(R.string.SET_TERMS_DES03)
        }
    }

    private fun setProfileInfoStatus(birthDayInfo: String, sexInfo: String) {
        // Both values must be non-empty. For example, a stored birthday with sex 0 gives
        // sexInfoText "", so the label shows the not-set text in app_delete_btn_color.
        if (birthDayInfo.isNotEmpty() && sexInfo.isNotEmpty()) {
            profileInfoStatusTv.text = getString(R.string.SET_TERMS_DES04)
            profileInfoStatusTv.setTextColor(resources.getColor(R.color.spoofing_eula_text_color00))
        } else {
            profileInfoStatusTv.text = getString(R.string.SET_TERMS_DES03)
            profileInfoStatusTv.setTextColor(resources.getColor(R.color.app_delete_btn_color))
        }

    }

    private fun initViews() {
        thirdPartyAgreeTv = findViewById(R.id.third_party_agree_tv)
        thirdPartyAgreeStatusTv = findViewById(R.id.third_party_agree_status_tv)
        privacyUseAgreeTv = findViewById(R.id.privacy_use_agree_tv)
        privacyUseAgreeStatusTv = findViewById(R.id.privacy_use_agree_status_tv)
        profileInfoTv = findViewById(R.id.profile_info_tv)
        profileInfoStatusTv = findViewById(R.id.profile_info_status_info)
        imgThirdPartyAgreeDetail = findViewById(R.id.img_third_party_agree_detail)
        imgPrivacyAgreeDetail = findViewById(R.id.img_privacy_agree_detail)
        imgPersonalInfoDetail = findViewById(R.id.img_personal_info_detail)
        unregiTv = findViewById(R.id.unregi_tv)

        // The layout is passed to the dialog only so its context can resolve the dialog strings.
        val unregiBtn = findViewById<ConstraintLayout>(R.id.unregi_btn)
        unregiBtn.setOnClickListener {
            showUnregisterDialog(unregiBtn)

        }

        // Fetch the customer name used in the third-party agreement detail page
        AsyncLauncher.launch(CoroutineScope(DispatcherProvider.io())) {
            // The job runs in a fresh CoroutineScope on the IO dispatcher. The name is stored from
            // that job through setCustomerName and is read only when the third-party arrow is
            // tapped.
            ThirdPartyConsentController.getCustomerNameForARS(this@SpoofingConsentPrivacySettingActivity).let { customersName ->
                customersName.let {
                    setCustomerName(it)
                }
            }
        }
    }

    private fun showUnregisterDialog(view: ConstraintLayout) {

        // The lambda before the trailing one runs unregister. The trailing lambda is empty, so the
        // other dialog choice does nothing in this class.
        CustomDialogFactory.create(
            this,
            view.context.getString(R.string.SET_TERMS_TTL01),
            view.context.getString(R.string.SET_TERMS_TXT05),
            R.layout.layout_custom_alert_dialog,
            {
                unregister()
            }
        )
        {
        }.show()
    }

    private fun setCustomerName(name: String) {
        customerName = name
    }

    /**
     * Withdraws the privacy-use consent by sending EulaPrivAgree = "N". The progress bar is shown
     * until a callback hides it; onError is handled the same way as onFailure.
     */
    private fun unregister() {
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        // The colour marks the button while the request is in flight. onSuccess sets it to BLF.
        unregiTv.setTextColor(resources.getColor(R.color.unregi_text_color))
        val pushThirdPartyAgree = PushData(
            "EulaPrivAgree",
            "N")

        PushAgreementHandler().sendAgreements(
            this,
            arrayListOf(pushThirdPartyAgree),
            object : PushAgreementCallback {
                // View changes are wrapped in runOnUiThread because the callback may arrive off
                // the main thread. setResult must come before finish, or the caller would not
                // receive RESULT_UNREGISTER.
                override fun onSuccess() {
                    val store = PrefStore()
                    runOnUiThread {
                        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                        unregiTv.setTextColor(resources.getColor(R.color.BLF))
                        Toast.makeText(this@SpoofingConsentPrivacySettingActivity, R.string.SET_TERMS_TOAST01, Toast.LENGTH_LONG).show()
                    }
                    // 한번 미동의 버튼 클릭하면 다시 동의 불가함.
                    // 이에 따라 고객 동의 관련 저장소 및 db 모두 reset 함
                    NumberFormatter.getInstance().setConsentAgreed(this@SpoofingConsentPrivacySettingActivity, false)
                    // All three local consent records are cleared: the NumberFormatter consent
                    // flag, the privacy EULA preference and the agreed-customer store.
                    EulaPrefs.setPrivacyEulaAgreed(this@SpoofingConsentPrivacySettingActivity, false)
                    ThirdPartyConsentController.removeAgreedCustomers()
                    setResult(RESULT_UNREGISTER)
                    finish()
                }

                override fun onFailure() {
                    runOnUiThread {
                        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    }
                    // On failure, no local consent record is changed. Instead, a
                    // CommonDialogActivity is opened with key_is_agree set to false.
                    val intent = Intent(this@SpoofingConsentPrivacySettingActivity, CommonDialogActivity::class.java)
                    intent.putExtra("key_is_agree", false)
                    startActivity(intent)
                }

                override fun onError(err: String) {
                    onFailure()
                }

            })
    }

    companion object {
        /**
         * The caller receives this result code only after a successful withdrawal. Leaving the
         * screen any other way keeps the default result, RESULT_CANCELED.
         */
        const val RESULT_UNREGISTER = 4444
    }
}
