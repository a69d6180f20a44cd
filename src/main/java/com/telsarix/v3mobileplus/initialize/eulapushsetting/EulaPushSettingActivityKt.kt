/*
 * Collects the user's agreement to the service terms, privacy, news push, ad push and third-party
 * consent, stores it locally, and then sends it on. onCreate registers this activity as the click
 * and checked-change listener for every row and checkbox. onClick then toggles boxes, and
 * onCheckedChanged recomputes the all-agree box and whether the confirm button is enabled. On
 * confirm, the flags go to AgreementStorage first. Then either a background coroutine runs
 * third-party consent and queues a WorkManager job with the push choices, or a network error
 * dialog leads to the completion screen. The static currentActivity set in onCreate lets
 * finishAfterPermissionCheck close this screen from outside.
 */
package com.telsarix.v3mobileplus.initialize.eulapushsetting

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.telsarix.v3mobileplus.R
import com.telsarix.v3mobileplus.spoofing.SpoofingManager
import com.telsarix.v3mobileplus.spoofing.thirdagree.ThirdPartyConsentController
import com.igaworks.dfinery.internal.callback.ResultCallback
import com.igaworks.dfinery.internal.logging.NetworkUtils
import com.igaworks.dfinery.internal.logging.StringCodec
import com.igaworks.dfinery.internal.agreement.AgreementStorage
import com.igaworks.dfinery.internal.viewbinding.ActivityInitEulaPushAgreeBinding
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 이용약관, 푸시 수신 및 제3자 제공 동의를 받는 Activity입니다.
 */
internal class EulaPushSettingActivityKt : AppCompatActivity(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {
    /**
     * Set in onCreate before any listener is registered; every handler reads checkbox state
     * through it, so none of them may run before inflation.
     */
    lateinit var binding: ActivityInitEulaPushAgreeBinding
    /**
     * Time of the previous back press in epoch milliseconds. It is 0 until the first press, which
     * makes the first interval far above 2000, so the first press only warns.
     */
    private var lastBackPressTime: Long = 0
    /**
     * Third-party consent result fetched in onCreate; the value 1 is treated as already agreed,
     * which pre-checks and hides that row.
     */
    private var thirdConsentState: Int = 0
    /**
     * Customer name fetched on an IO thread in onCreate; it stays null until that lookup returns,
     * and it is URL-encoded into the third-party terms request.
     */
    private var client: String? = null


    /**
     * 뒤로가기 연타 처리
     */
    override fun onBackPressed() {
        // Two presses within 2000 ms exit. For example, a press at t=10000 stores the time and
        // shows the toast; a press at t=11500 gives 1500 and finishes with RESULT_CANCELED; one at
        // t=12500 gives 2500 and restarts the window instead. A negative interval falls outside
        // 0..2000 and also only warns.
        val currentTime = System.currentTimeMillis()
        val intervalTime = currentTime - lastBackPressTime

        if (intervalTime in 0..2000) {
            super.onBackPressed()
            setResult(RESULT_CANCELED)
            finish()
        } else {
            lastBackPressTime = currentTime
            Toast.makeText(applicationContext, getString(R.string.COMMON_EXIT), Toast.LENGTH_LONG)
                .show()
        }
    }

    /**
     * 약관 동의 상태가 바뀌는 경우
     * 확인 버튼 활성화 및 전체 동의 체크 상태 갱신
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Ignores which box changed and recomputes from all of them. The confirm button is enabled
        // only while the service terms box is checked, and all-agree is checked only when that box
        // and all four others are. Setting all-agree re-enters this method through its own
        // listener, but a CompoundButton only notifies on an actual change, so the second pass
        // sets the same values and stops.
        if (binding.eulaCheckBox.isChecked) {
            binding.buttonLayout.isEnabled = true

            if (binding.pushAdCheckBox.isChecked &&
                binding.pushInfoCheckBox.isChecked &&
                binding.privacyCheckBox.isChecked &&
                binding.thirdCheckBox.isChecked
            ) {
                binding.allAgreeEulaCheckBox.isChecked = true
            } else {
                binding.allAgreeEulaCheckBox.isChecked = false
            }
        } else {
            binding.buttonLayout.isEnabled = false
            binding.allAgreeEulaCheckBox.isChecked = false
        }
    }

    /**
     * 약관동의 OnClick Listener
     * layout, checkBox 및 이용약관 버튼 동작
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.all_agree_layout,
            R.id.all_agree_eula_ckb,
            -> {
                // Sets every item to the opposite of what all-agree currently reads. Each item
                // change then calls onCheckedChanged, which settles all-agree from the five items.
                if (binding.allAgreeEulaCheckBox.isChecked) {
                    binding.eulaCheckBox.isChecked = false
                    binding.privacyCheckBox.isChecked = false
                    binding.pushInfoCheckBox.isChecked = false
                    binding.pushAdCheckBox.isChecked = false
                    binding.thirdCheckBox.isChecked = false
                } else {
                    binding.eulaCheckBox.isChecked = true
                    binding.privacyCheckBox.isChecked = true
                    binding.pushInfoCheckBox.isChecked = true
                    binding.pushAdCheckBox.isChecked = true
                    binding.thirdCheckBox.isChecked = true
                }
            }

            // Each row layout flips only its own checkbox; the change listener then updates the
            // button and the all-agree box.
            R.id.agree_eula_layout -> {
                if (binding.eulaCheckBox.isChecked) {
                    binding.eulaCheckBox.isChecked = false
                } else {
                    binding.eulaCheckBox.isChecked = true
                }
            }

            R.id.agree_push_info_layout -> {
                if (binding.pushInfoCheckBox.isChecked) {
                    binding.pushInfoCheckBox.isChecked = false
                } else {
                    binding.pushInfoCheckBox.isChecked = true
                }
            }

            R.id.agree_push_ad_layout -> {
                if (binding.pushAdCheckBox.isChecked) {
                    binding.pushAdCheckBox.isChecked = false
                } else {
                    binding.pushAdCheckBox.isChecked = true
                }
            }

            R.id.agree_privacy_layout -> {
                if (binding.privacyCheckBox.isChecked) {
                    binding.privacyCheckBox.isChecked = false
                } else {
                    binding.privacyCheckBox.isChecked = true
                }
            }

            R.id.agree_third_layout -> {
                if (binding.thirdCheckBox.isChecked) {
                    binding.thirdCheckBox.isChecked = false
                } else {
                    binding.thirdCheckBox.isChecked = true
                }
            }

            // The three terms links open the same detail screen and differ only by title resource
            // and the content code in EXTRA_KEY_CONTENTS.
            R.id.eula_terms -> {
                val intent = Intent(
                    this@EulaPushSettingActivityKt,
                    EulaPushSettingDetailActivity::class.java
                )
                intent.putExtra(
                    "EXTRA_KEY_TITLE",
                    R.string.VMP_EULA_DES_TTL01
                )
                intent.putExtra("EXTRA_KEY_CONTENTS", "01")
                startActivity(intent)
            }

            R.id.agree_privacy_terms -> {
                val intent = Intent(
                    this@EulaPushSettingActivityKt,
                    EulaPushSettingDetailActivity::class.java
                )
                intent.putExtra(
                    "EXTRA_KEY_TITLE",
                    R.string.VMP_EULA_CHK05
                )
                intent.putExtra("EXTRA_KEY_CONTENTS", "06")
                startActivity(intent)
            }

            R.id.agree_third_terms -> {
                val intent = Intent(
                    this@EulaPushSettingActivityKt,
                    EulaPushSettingDetailActivity::class.java
                )
                intent.putExtra("EXTRA_KEY_TITLE", R.string.TERMS_DES_TTL02)
                intent.putExtra("EXTRA_KEY_CONTENTS", "08")
                // Appended as a query fragment for the third-party terms. If the client lookup in
                // onCreate has not returned yet, Kotlin string concatenation turns the null into
                // the text null.
                intent.putExtra(
                    "EXTRA_KEY_ETC", "&client=" + client?.let { StringCodec.urlEncode(it) }
                )
                startActivity(intent)
            }

            R.id.btn_layout -> {
                // The agreement flags are written before the network check, so they are stored
                // even when nothing is sent and the error dialog is shown instead.
                AgreementStorage.setAgreed(
                    applicationContext, true
                )
                AgreementStorage.setAgreedTime(
                    applicationContext, System.currentTimeMillis()
                )
                // Stores the current state of the privacy box.
                AgreementStorage.setPrivacyEulaAgreed(
                    applicationContext, binding.privacyCheckBox.isChecked
                )
                if (NetworkUtils.isNetworkConnected(applicationContext)) {
                    sendAgreeInfoToServer()
                } else {
                    showNetworkErrorDialog()
                }
            }
        }
    }

    /**
     * 서버에 동의 요청 수행
     */
    private fun sendAgreeInfoToServer() {
        // The button is disabled and the progress shown before the coroutine starts, so a second
        // tap cannot start another send.
        binding.buttonLayout.isEnabled = false
        binding.buttonProgress.visibility = View.VISIBLE

        // Runs third-party consent only when that box is checked, in parallel with queueing the
        // push agreement work, then waits for both. Any exception from either is caught and
        // dropped.
        CoroutineScope(Dispatchers.IO).launch {
            val deferreds = ArrayList<Deferred<Any?>>()
            if (binding.thirdCheckBox.isChecked) {
                deferreds.add(
                    async {
                        ThirdPartyConsentController.agreeAllThirdParty(
                            this@EulaPushSettingActivityKt, object : ResultCallback {
                                override fun onComplete() {
                                    // The agreed codes are refreshed only after the consent call
                                    // reports success; onFailure does nothing.
                                    ThirdPartyConsentController.refreshAgreedCodes()
                                }

                                override fun onFailure(errorCode: Int, message: String?) {}
                            })
                    }
                )
            }
            deferreds.add(
                async {
                    enqueueAgreeInfoWork()
                }
            )
            try {
                deferreds.awaitAll()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 동의 정보를 서버로 전달
     */
    private fun enqueueAgreeInfoWork() {
        // Each checkbox becomes Y or N under its own key. For example, news checked, ad unchecked
        // and privacy checked give Y, N and Y for the worker to read.
        val inputData =
            Data.Builder().putString("KEY_NEWSINFO_AGREEMENT", if (binding.pushInfoCheckBox.isChecked) "Y" else "N")
                .putString("KEY_ADVERTISEMENT_AGREEMENT", if (binding.pushAdCheckBox.isChecked) "Y" else "N")
                .putString("KEY_PRIVACY_AGREEMENT", if (binding.privacyCheckBox.isChecked) "Y" else "N").build()

        // WorkManager keeps and runs the request independently of this activity, so the send is
        // not tied to the screen staying open; no constraints are set here.
        OneTimeWorkRequest.Builder(SendPushAgreeInfoWorker::class.java).setInputData(inputData).build().also {
            WorkManager.getInstance(applicationContext).beginWith(it).enqueue()
        }
    }

    /**
     * 체크 문구와 설명 문구를 각각 색을 입혀 TextView에 표시
     */
    fun applyColoredText(
        textView: TextView, checkTextId: Int, descTextId: Int, descColorId: Int
    ) {
        // Builds the check text in colour K, one space, then the description in descColorId, with
        // each span covering its whole segment. getColor with a null theme resolves the plain
        // resource colour.
        val builder = android.text.SpannableStringBuilder()

        // 1) 체크 문구
        val checkSpan = SpannableString(getText(checkTextId))
        checkSpan.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.K, null)),
            0,
            checkSpan.length,
            0
        )
        builder.append(checkSpan)
        builder.append(" ")

        // 2) 설명 문구 (컬러)
        val descSpan = SpannableString(getText(descTextId))
        descSpan.setSpan(
            ForegroundColorSpan(resources.getColor(descColorId, null)),
            0,
            descSpan.length,
            0
        )
        builder.append(descSpan)

        // TextView 적용
        textView.setText(builder, TextView.BufferType.SPANNABLE)
    }

    private fun showNetworkErrorDialog() {
        // The dialog is not cancelable, so the only way out is confirm. Confirm dismisses it and
        // opens the completion screen, although the agreement was only stored locally in onClick.
        val dlg = Dialog(this@EulaPushSettingActivityKt, R.style.MPLAlertDialog)
        dlg.setContentView(R.layout.layout_init_network_error)
        dlg.findViewById<View>(R.id.btn_confirm).setOnClickListener { v: View? ->
            dlg.dismiss()
            startActivity(
                Intent(
                    applicationContext, EulaPushSettingCompleteDialogActivity::class.java
                )
            )
        }
        dlg.setCancelable(false)
        dlg.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stored statically so finishAfterPermissionCheck can finish this screen from outside.
        currentActivity = this
        binding = ActivityInitEulaPushAgreeBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())

        // 제3자 제공 동의 상태를 조회해 이미 동의한 경우 해당 항목을 숨김
        CoroutineScope(Dispatchers.IO).launch {
            // Both lookups run on an IO thread, and the UI change is posted back to Main. This
            // races with the listener setup below, so checking the third box there also runs
            // onCheckedChanged.
            client = ThirdPartyConsentController.getCustomerNameForAll(this@EulaPushSettingActivityKt)
            thirdConsentState = ThirdPartyConsentController.checkThirdPartyAgree(this@EulaPushSettingActivityKt)
            withContext(Dispatchers.Main) {
                if (thirdConsentState == 1) {
                    binding.thirdCheckBox.isChecked = true
                    binding.thirdLayout.visibility = View.GONE
                }
            }
        }

        // This local copy shadows the property for the rest of the setup.
        val binding = this.binding
        binding.buttonProgress.visibility = View.GONE

        binding.buttonLayout.setOnClickListener(this)
        // Starts disabled; only onCheckedChanged enables it, once the service terms box is
        // checked.
        binding.buttonLayout.isEnabled = false

        binding.allAgreeEulaCheckBox.setOnClickListener(this)
        binding.allAgreeEulaCheckBox.setOnCheckedChangeListener(this)
        binding.allAgreeLayout.setOnClickListener(this)

        binding.eulaCheckBox.setOnCheckedChangeListener(this)
        binding.eulaLayout.setOnClickListener(this)

        // Forces the service terms box unchecked after its listener is attached, so the button
        // state follows it from the start.
        binding.eulaCheckBox.isChecked = false

        binding.pushInfoCheckBox.setOnCheckedChangeListener(this)
        binding.pushInfoLayout.setOnClickListener(this)
        binding.pushAdCheckBox.setOnCheckedChangeListener(this)
        binding.pushAdLayout.setOnClickListener(this)

        binding.privacyCheckBox.setOnCheckedChangeListener(this)
        binding.privacyLayout.setOnClickListener(this)

        binding.thirdCheckBox.setOnCheckedChangeListener(this)
        binding.thirdLayout.setOnClickListener(this)

        // Once the service terms are agreed, the privacy row is pre-checked and hidden,
        // the same way the third-party row is handled.
        if (AgreementStorage.isAgreed(this)) {
            // Runs after the listener is attached, so pre-checking here also recomputes the
            // all-agree box and button.
            binding.privacyCheckBox.isChecked = true
            binding.privacyLayout.visibility = View.GONE
        }

        binding.eulaTerms.setOnClickListener(this)
        binding.privacyTerms.setOnClickListener(this)
        binding.thirdTerms.setOnClickListener(this)

        // The service terms description uses colour B; the other four rows share the DES04 text in
        // Text01.
        applyColoredText(binding.eulaDescription,
            R.string.VMP_EULA_CHK01,
            R.string.VMP_EULA_DES03,
            R.color.B
        )
        applyColoredText(binding.pushInfoDescription,
            R.string.VMP_EULA_CHK02,
            R.string.VMP_EULA_DES04,
            R.color.Text01
        )

        applyColoredText(binding.pushAdDescription,
            R.string.VMP_EULA_CHK03,
            R.string.VMP_EULA_DES04,
            R.color.Text01
        )
        applyColoredText(binding.privacyDescription,
            R.string.VMP_EULA_CHK05,
            R.string.VMP_EULA_DES04,
            R.color.Text01
        )
        applyColoredText(binding.thirdDescription,
            R.string.VMP_EULA_CHK06,
            R.string.VMP_EULA_DES04,
            R.color.Text01
        )
    }

    companion object {
        /**
         * Holds the last instance that ran onCreate; it is null before any has.
         */
        private var currentActivity: AppCompatActivity? = null

        /**
         * 전화 권한이 없으면 권한 요청 화면을 띄운 뒤 현재 Activity 종료
         */
        fun finishAfterPermissionCheck() {
            // With no stored activity, nothing happens. Otherwise the permission screen is started
            // only when phone permission is missing. In both cases the result is set to OK and the
            // activity is finished, so the permission screen is started just before this one
            // closes.
            val activity = currentActivity
            if (activity != null) {
                val applicationContext = activity.applicationContext
                if (applicationContext != null && !SpoofingManager.getInstance().hasPhonePermission(applicationContext)) {
                    val permissionRequestActivityIntent = Intent(
                        currentActivity,
                        RequestPhonePermissionActivity::class.java
                    )
                    currentActivity?.startActivity(permissionRequestActivityIntent)
                }
            }

            currentActivity?.setResult(Activity.RESULT_OK)
            currentActivity?.finish()
        }
    }
}
