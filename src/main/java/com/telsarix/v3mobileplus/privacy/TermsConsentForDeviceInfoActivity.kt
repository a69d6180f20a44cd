/*
 * Runs a consent screen that gathers up to three agreements before pending device infos are
 * released: the stored privacy EULA, a per-customer third-party agreement and an all-third-party
 * agreement. onCreate picks a consent type from the launch extras and, on IO coroutines, loads the
 * customer name and the current agreement states, hiding rows that are already agreed. The three
 * flags isSetupComplete, isPrivacyConsented and isConsentConfirmed are shared by that loading, by
 * the checkbox logic that enables the agree button, and by consentThirdParty, which sends only the
 * agreements whose flag is false. Back and cancel call drainPendingInfosAfterFail; a fully
 * successful agreement calls drainPendingInfos and finishes.
 */
package com.telsarix.v3mobileplus.privacy

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.telsarix.v3mobileplus.R
import com.telsarix.v3mobileplus.component.CommonDialogActivity
import com.telsarix.v3mobileplus.gcm.PushAgreementHandler
import com.telsarix.v3mobileplus.gcm.PushData
import com.telsarix.v3mobileplus.initialize.eulapushsetting.EulaPushSettingDetailActivity
import com.telsarix.v3mobileplus.interoperation.deviceinfo.DeviceInfoManager
import com.telsarix.v3mobileplus.spoofing.thirdagree.ThirdPartyConsentController
import com.igaworks.dfinery.internal.agreement.AgreementStorage
import com.igaworks.dfinery.internal.callback.ResultCallback
import com.igaworks.dfinery.internal.n2.PushAgreementCallback
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper
import com.igaworks.dfinery.internal.logging.StringCodec
import com.igaworks.dfinery.internal.viewbinding.ActivityTermsConsentBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The lateinit views are assigned in bindViews, which onCreate calls, so the click handlers and
 * updateAgreeButton must not run before onCreate has reached that call.
 */
class TermsConsentForDeviceInfoActivity : AppCompatActivity() {

    private var _binding: ActivityTermsConsentBinding? = null
    /**
     * Throws if read before onCreate inflates the layout into _binding.
     */
    private val binding: ActivityTermsConsentBinding get() = _binding!!

    /**
     * Stays 0 unless the launch extras carry "from" == 4, in which case "type" is read with a
     * default of 1. With 0 no case in onCreate matches, so isPrivacyConsented and
     * isConsentConfirmed stay false and consentThirdParty sends both of those agreements.
     */
    private var consentType = 0

    /**
     * 개인정보 동의 항목 완료 여부
     * false면 PushAgreementHandler.sendPushAgreement() 이용
     */
    private var isSetupComplete = false

    /**
     * 고객사 3자 정보제공 동의 여부
     * false면 ThirdPartyConsentController.agreeForCustomer() 이용
     */
    private var isPrivacyConsented = false

    /**
     * 전체 3자 정보제공 동의 여부
     * false면 ThirdPartyConsentController.agreeAllThirdParty() 이용
     */
    private var isConsentConfirmed = false
    /**
     * Filled from the "code" extra only for consent types 1 and 2. For every other type it stays
     * empty.
     */
    private var customerCode = ""
    /**
     * Written by the IO coroutine in onCreate and empty until that finishes, so a detail tap made
     * earlier sends an empty client parameter.
     */
    private var customerName = ""

    private lateinit var checkPrivacy: CheckBox
    private lateinit var checkConsent: CheckBox
    private lateinit var checkTotalAgree: CheckBox
    private lateinit var agreeBtn: ConstraintLayout
    private lateinit var descriptionText: TextView
    private lateinit var agreeBtnTv: TextView
    private lateinit var progress: ProgressBar

    /**
     * An agreement that is already stored counts as checked even though its row is hidden.
     * Example: isSetupComplete is true, so the privacy row is gone; ticking only the consent box
     * makes both values true, which ticks total-agree and enables the button. Note the crossing:
     * isPrivacyChecked combines isPrivacyConsented with the consent box, and isConsentChecked
     * combines isSetupComplete with the privacy box.
     */
    private fun updateAgreeButton() {
        val isPrivacyChecked = isPrivacyConsented || checkConsent.isChecked
        val isConsentChecked = isSetupComplete || checkPrivacy.isChecked

        checkTotalAgree.isChecked = isPrivacyChecked && isConsentChecked
        agreeBtn.isEnabled = isPrivacyChecked && isConsentChecked
    }

    /**
     * Reads the button's current enabled state, so it has to be called after every change to
     * agreeBtn.isEnabled.
     */
    private fun updateAgreeButtonTextColor() {
        if (agreeBtn.isEnabled) {
            agreeBtnTv.setTextColor(resources.getColor(R.color.btn_blue_pressed_text))
        } else {
            agreeBtnTv.setTextColor(resources.getColor(R.color.Tranparant_60p_W))
        }
    }

    fun onCheckBoxClicked(view: View) {
        when (view.id) {
            // Taps on a row layout or on the total-agree view do not toggle a checkbox by
            // themselves, so the matching box is flipped here by hand.
            R.id.total_agree, R.id.content_layout, R.id.privacy_layout -> {
                when (view.id) {
                    R.id.total_agree -> {
                        checkTotalAgree.isChecked = !checkTotalAgree.isChecked
                    }

                    R.id.content_layout -> {
                        checkConsent.isChecked = !checkConsent.isChecked
                    }

                    R.id.privacy_layout -> {
                        checkPrivacy.isChecked = !checkPrivacy.isChecked
                    }
                }

                // Total-agree forces both boxes and the button to its own new state, including
                // boxes in rows hidden as already agreed. A single-row change recomputes the state
                // through updateAgreeButton instead.
                if (R.id.total_agree == view.id) {
                    checkPrivacy.isChecked = checkTotalAgree.isChecked
                    checkConsent.isChecked = checkTotalAgree.isChecked
                    agreeBtn.isEnabled = checkTotalAgree.isChecked
                } else {
                    updateAgreeButton()
                }

                updateAgreeButtonTextColor()
            }

            // The checkbox has already toggled itself when this id arrives, so its state is only
            // copied to the other boxes and the button.
            R.id.ckb_total_agree -> {
                checkPrivacy.isChecked = checkTotalAgree.isChecked
                checkConsent.isChecked = checkTotalAgree.isChecked
                agreeBtn.isEnabled = checkTotalAgree.isChecked

                updateAgreeButtonTextColor()
            }

            // These boxes have already toggled themselves, so only the derived total-agree and
            // button state is refreshed.
            R.id.ckb_consent, R.id.ckb_privacy -> {
                updateAgreeButton()
                updateAgreeButtonTextColor()
            }
        }
    }

    fun onArrowClicked(view: View) {
        val intent = Intent(this, EulaPushSettingDetailActivity::class.java)

        // Picks the contents code from consentType: 1 gives "07", 2 gives "09", 3 gives "08", and
        // 0 gives an empty string.
        val id = when (consentType) {
            1 -> "07"
            2 -> "09"
            3 -> "08"
            else -> ""
        }

        when (view.id) {
            R.id.img_consent_detail -> {
                intent.putExtra("EXTRA_KEY_TITLE", R.string.TERMS_DES_TTL02)
                intent.putExtra("EXTRA_KEY_CONTENTS", id)
                // The customer name is URL-encoded so that it can be appended as a query-style
                // "&client=" parameter.
                intent.putExtra(
                    "EXTRA_KEY_ETC",
                    "&client=" + StringCodec.urlEncode(customerName),
                )
            }

            R.id.img_privacy_detail -> {
                intent.putExtra("EXTRA_KEY_TITLE", R.string.TERMS_DES_TTL01)
                intent.putExtra("EXTRA_KEY_CONTENTS", "06")
            }
        }

        // A view id other than the two arrows still starts the detail screen, with no extras.
        startActivity(intent)
    }

    override fun onBackPressed() {
        // Leaving by back is handled like cancel for the pending device infos, yet the caller
        // still receives RESULT_OK with an "activity_result" extra.
        DeviceInfoManager.getInstance().drainPendingInfosAfterFail(this, "")

        val intent = Intent()
        intent.putExtra("activity_result", Activity.RESULT_OK)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun finish() {
        // Every finish call, including those from cancel, success and the default back handling,
        // plays exit transition 1, which pairs with transition 0 set in onCreate.
        super.finish()
        ActivityCompatHelper().overrideTransition(this, 1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityCompatHelper().overrideTransition(this, 0)

        _binding = ActivityTermsConsentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra falls back to CollaborationViewType.NONE, which takes the non-BI branch
        // in bindCollaborationView.
        val viewType = intent.getIntExtra(
            "INTENT_EXTRA_COLLABORATION_VIEW_TYPE",
            CollaborationViewType.NONE.value,
        )
        val collaborationViewType = CollaborationViewType.fromValue(viewType)
        val customerKey =
            intent.getStringExtra("INTENT_EXTRA_COLLABORATION_PACKAGE_NAME") ?: ""
        val extras = intent.extras

        // With no extras consentType stays 0 and no agreement state is loaded here.
        if (extras != null) {
            val from = extras.getInt("from")

            if (from == 4) {
                consentType = extras.getInt("type", 1)
            }

            when (consentType) {
                // Type 1 marks the all-third-party agreement as done right away, so
                // consentThirdParty never sends it. Only the per-customer state, checked under
                // code "2", is loaded.
                1 -> {
                    customerCode = extras.getString("code") ?: ""

                    CoroutineScope(Dispatchers.IO).launch {
                        customerName = getCustomerName()

                        isPrivacyConsented = ThirdPartyConsentController.isAgreed(
                            customerCode,
                            "2",
                        )

                        // Only the row is hidden here. The agree button is not recomputed until
                        // the next checkbox event reads the updated flag.
                        withContext(Dispatchers.Main) {
                            if (isPrivacyConsented) {
                                binding.consentRow.visibility = View.GONE
                            }
                        }
                    }
                    isConsentConfirmed = true
                }

                // Type 2 loads both states, and the row is hidden only when the per-customer and
                // the all-third-party agreements are both in place.
                2 -> {
                    customerCode = extras.getString("code") ?: ""

                    CoroutineScope(Dispatchers.IO).launch {
                        customerName = getCustomerName()

                        isPrivacyConsented = ThirdPartyConsentController.isAgreed(
                            customerCode,
                            "2",
                        )

                        isConsentConfirmed =
                            ThirdPartyConsentController.checkThirdPartyAgree(this@TermsConsentForDeviceInfoActivity) == 1

                        withContext(Dispatchers.Main) {
                            if (isPrivacyConsented && isConsentConfirmed) {
                                binding.consentRow.visibility = View.GONE
                            }
                        }
                    }
                }

                // Type 3 marks the per-customer agreement as done right away and leaves
                // customerCode empty, so only the all-third-party state matters.
                3 -> {
                    CoroutineScope(Dispatchers.IO).launch {
                        isConsentConfirmed =
                            ThirdPartyConsentController.checkThirdPartyAgree(this@TermsConsentForDeviceInfoActivity) == 1

                        withContext(Dispatchers.Main) {
                            if (isConsentConfirmed) {
                                binding.consentRow.visibility = View.GONE
                            }
                        }
                    }
                    isPrivacyConsented = true
                }
            }
        }

        // Runs after the consent-type switch but without waiting for its coroutines, so the flags
        // they set can still change after the views are wired.
        bindViews()

        // A separate lookup from the one in the type 1 and 2 branches. For types 0 and 3 it runs
        // with an empty customerCode and yields the header without a customer name.
        CoroutineScope(Dispatchers.IO).launch {
            val customerName = getCustomerName()

            withContext(Dispatchers.Main) {
                bindCollaborationView(
                    collaborationViewType,
                    customerName,
                    customerKey,
                )
            }
        }
    }

    /**
     * Starts one async task for each agreement whose flag is false, waits for all of them, hides
     * the progress bar, and then branches on isFailed. That variable is set only by the failure
     * callbacks and is read once, after the wait. Example: with isSetupComplete true and both
     * third-party flags false, two tasks run, and a failure in either sends the screen to the
     * error dialog.
     */
    private fun consentThirdParty() {
        val context = this

        CoroutineScope(Dispatchers.IO).launch {
            try {
                var isFailed = false

                val data = arrayListOf<PushData>()

                // The push agreement payload is a single "EulaPrivAgree" entry set to "Y".
                data.add(PushData("EulaPrivAgree", "Y"))

                val tasks = ArrayList<Deferred<Unit>>()

                // isSetupComplete (the stored privacy agreement) is read in bindViews. The push agreement
                // is sent only when setup is not yet complete.
                if (!isSetupComplete) {
                    tasks.add(
                        async {
                            PushAgreementHandler().sendPushAgreement(
                                context,
                                data,
                                object : PushAgreementCallback {
                                    override fun onSuccess() {}

                                    override fun onFailure() {
                                        isFailed = true
                                    }

                                    // onError leaves isFailed unchanged, so only onFailure counts
                                    // as a failure here.
                                    override fun onError(msg: String) {}
                                },
                            )
                        },
                    )
                }

                if (!isPrivacyConsented) {
                    tasks += async {
                        ThirdPartyConsentController.agreeForCustomer(
                            context.applicationContext,
                            customerCode,
                            object : ResultCallback {
                                override fun onComplete() {
                                    // After a successful per-customer agreement, the cached agreed
                                    // codes are refreshed.
                                    ThirdPartyConsentController.refreshAgreedCodes()
                                }

                                override fun onFailure(errorCode: Int, message: String?) {
                                    isFailed = true
                                }
                            },
                        )
                    }
                }

                if (!isConsentConfirmed) {
                    tasks += async {
                        ThirdPartyConsentController.agreeAllThirdParty(
                            context.applicationContext,
                            object : ResultCallback {
                                override fun onComplete() {
                                    ThirdPartyConsentController.refreshAgreedCodes()
                                }

                                override fun onFailure(errorCode: Int, message: String?) {
                                    isFailed = true
                                }
                            },
                        )
                    }
                }

                // 작업 중 예외가 나도 진행 표시를 닫고 결과 처리를 계속한다
                try {
                    // A task that throws is ignored, and the result then depends only on what the
                    // callbacks wrote to isFailed.
                    tasks.awaitAll()
                } catch (e: Exception) {
                }

                // The progress bar is hidden on the main thread before either outcome, so it never
                // stays visible after the tasks end.
                withContext(Dispatchers.Main) {
                    progress.visibility = View.GONE
                }

                if (isFailed) {
                    // On failure the pending infos are drained as failed and a
                    // CommonDialogActivity is opened with "key_is_agree" set to true. This screen
                    // stays open behind that dialog.
                    DeviceInfoManager.getInstance().drainPendingInfosAfterFail(context, "")

                    val intent = Intent(context, CommonDialogActivity::class.java)
                    intent.putExtra("key_is_agree", true)
                    context.startActivity(intent)
                } else {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(
                            context,
                            context.getString(R.string.SET_TERMS_DES_TOAST01),
                            Toast.LENGTH_LONG,
                        ).show()
                    }

                    // On success the toast is shown first, then the pending infos are released and
                    // the screen closes.
                    DeviceInfoManager.getInstance().drainPendingInfos(context, "")
                    context.finish()
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Reads customerCode when it is called, so in onCreate it has to run after the code extra has
     * been stored.
     */
    private suspend fun getCustomerName(): String {
        val customerNameValue =
            ThirdPartyConsentController.getCustomerName(this, customerCode)
        return customerNameValue.ifEmpty { "" }
    }

    private fun bindViews() {
        checkConsent = binding.ckbConsent
        agreeBtn = binding.agreeButton
        // The button starts disabled until the checkbox logic enables it.
        agreeBtn.isEnabled = false
        progress = binding.progressBar
        agreeBtnTv = binding.agreeButtonText
        checkPrivacy = binding.ckbPrivacy
        checkTotalAgree = binding.ckbTotalAgree
        descriptionText = binding.descriptionText

        // The stored privacy EULA state decides whether the privacy row is shown and whether
        // consentThirdParty sends the push agreement.
        isSetupComplete = AgreementStorage.isPrivacyEulaAgreed(applicationContext)

        if (isSetupComplete) {
            binding.privacyRow.visibility = View.GONE
        }

        binding.cancelButton.setOnClickListener {
            // Cancel drains the pending infos as failed and closes the screen without setting a
            // result.
            DeviceInfoManager.getInstance().drainPendingInfosAfterFail(this, "")
            finish()
        }

        agreeBtn.setOnClickListener {
            // The progress bar is shown before the background work starts, and consentThirdParty
            // hides it again.
            progress.visibility = View.VISIBLE
            consentThirdParty()
        }
    }

    private fun bindCollaborationView(
        collaborationViewType: CollaborationViewType,
        customerName: String,
        customerKey: String,
    ) {
        // These views are looked up by id rather than through the binding.
        val tvMplBi = findViewById<TextView>(R.id.tv_mpl_bi)
        val imageviewCollaborationBiRight = findViewById<ImageView>(R.id.imageview_collaboration_bi_right)
        val imageviewCollaborationBiLeft = findViewById<ImageView>(R.id.imageview_collaboration_bi_left)
        val tvCollaborationDesApp = findViewById<TextView>(R.id.tv_collaboration_des_app)
        val tvDescriptionTop = findViewById<TextView>(R.id.tvDescriptionTop)
        val tvCollaborationDes02 = findViewById<TextView>(R.id.tv_collaboration_des02)

        // An empty name uses the generic text. Otherwise the name is formatted into
        // VMP_EULA_BI_TXT02.
        if (customerName.isEmpty()) {
            tvCollaborationDesApp.text =
                ContextCompat.getString(this, R.string.VMP_EULA_BI_TXT01)
        } else {
            tvCollaborationDesApp.text =
                String.format(
                    ContextCompat.getString(this, R.string.VMP_EULA_BI_TXT02),
                    customerName,
                )
        }

        tvCollaborationDes02.visibility = View.VISIBLE
        tvCollaborationDes02.text = ContextCompat.getString(this, R.string.VMP_EULA_BI_DES02)
        tvDescriptionTop.text = ContextCompat.getString(this, R.string.VMP_EULA_BI_DES01)

        when (collaborationViewType) {
            // The BI layout shows two logos: on the left the customer icon found for customerKey,
            // with a blank placeholder while it loads or when it is missing, and on the right the
            // app's own collaboration logo. The plain text logo and the customer line are swapped
            // accordingly.
            CollaborationViewType.BI -> {
                Glide.with(this)
                    .load(getCurrentIconFile(this, customerKey))
                    .placeholder(R.drawable.icon_eula_blank_bank)
                    .centerCrop()
                    .into(imageviewCollaborationBiLeft)

                Glide.with(this)
                    .load(R.drawable.icon_bi_collaboration_mpl)
                    .centerCrop()
                    .into(imageviewCollaborationBiRight)

                tvMplBi.visibility = View.GONE
                imageviewCollaborationBiRight.visibility = View.VISIBLE
                imageviewCollaborationBiLeft.visibility = View.VISIBLE

                tvCollaborationDesApp.visibility = View.VISIBLE
            }

            else -> {
                // Any other view type keeps the text logo and hides both images and the
                // customer-name line.
                tvMplBi.visibility = View.VISIBLE
                imageviewCollaborationBiRight.visibility = View.GONE
                imageviewCollaborationBiLeft.visibility = View.GONE

                tvCollaborationDesApp.visibility = View.GONE
            }
        }
    }
}
