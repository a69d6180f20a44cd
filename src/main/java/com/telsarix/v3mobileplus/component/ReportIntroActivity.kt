/*
 * Shows an intro screen for one of three report features, chosen by the "report_type" extra, and
 * on the agree button turns that feature on before moving to ReportDetectionActivity. The flow is:
 * consent check on the server, then the terms bottom sheet if needed, then a per-type permission
 * check through SpoofingManager. If the permission is missing, SpoofingPermissionCheckActivity is
 * launched and its return lands in onPermissionResult; otherwise the feature is enabled at once.
 * Coroutines run in this activity's own scope, whose job lives from onCreate to onDestroy. In
 * onCreate, initViews must run before applyReportTypeUi, and applyReportTypeUi before
 * setupToolbar, because each reads what the earlier one set.
 */
package com.telsarix.v3mobileplus.component

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.telsarix.v3mobileplus.R
import com.telsarix.v3mobileplus.privacy.TermsBottomSheet
import com.telsarix.v3mobileplus.spoofing.SpoofingManager
import com.telsarix.v3mobileplus.spoofing.SpoofingPermissionCheckActivity
import com.telsarix.v3mobileplus.spoofing.thirdagree.ThirdPartyConsentController
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper
import com.igaworks.dfinery.internal.agreement.AgreementStorage
import com.igaworks.dfinery.internal.y3.ScanProgressDialog
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as its own coroutine scope and as the click listener for the agree button and the terms
 * sheet buttons dispatched in onClick.
 */
class ReportIntroActivity : AppCompatActivity(), CoroutineScope, View.OnClickListener{
    /**
     * Holds the code returned by the server consent check; a value of 2 always makes checkEula
     * show the terms sheet.
     */
    private var consentResult: Int = 0
    private var checkingEula = false

    private lateinit var permissionLauncher: ActivityResultLauncher<Intent>
    private lateinit var job: Job

    /**
     * Null when the intent has no extras, -1 when the key is absent; any value other than 1, 2 or
     * 3 matches no branch, so the layout keeps its defaults and the agree flow ends without doing
     * anything.
     */
    private var reportType: Int? = 0
    /**
     * Set only by applyReportTypeUi, which is why setupToolbar tests isInitialized before reading
     * it.
     */
    private lateinit var toolbarTitle: String
    private lateinit var logoImage : ImageView
    private lateinit var titleText : TextView
    private lateinit var descText : TextView
    private lateinit var enableText : TextView
    private lateinit var agreeButton : ConstraintLayout
    private var dialog: ScanProgressDialog? = null

    private var termsSheet = TermsBottomSheet()
    private val spoofingManager = SpoofingManager.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_intro)
        // Transition 0 is used on entry; finish uses 1 on exit.
        ActivityCompatHelper().overrideTransition(this,0)
        // The lateinit views must be bound here before applyReportTypeUi writes to them below.
        initViews()
        // Created before anything can call launch, since coroutineContext reads this job on each
        // access.
        job = Job()
        reportType = intent.extras?.getInt("report_type", -1)

        // Registered in onCreate because AndroidX requires result launchers to be registered
        // before the activity reaches STARTED.
        permissionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                result : ActivityResult ->  onPermissionResult(result)
        }


        when(reportType) {

            1 -> apply {

                applyReportTypeUi(
                    logoDrawableId      = R.drawable.threat_app_off,
                    mainTitleStringId   = R.string.THRTAPP_MAIN_TTL01,
                    descStringId        = R.string.THRTAPP_MAIN_DES01,
                    enableStringId      = R.string.THRTAPP_MAIN_BTN01,
                    toolbarTitleStringId= R.string.THRTAPP_LIST_TTL01
                )
            }

            2 -> apply {
                applyReportTypeUi(
                    logoDrawableId      = R.drawable.phishing_off,
                    mainTitleStringId   = R.string.PHSNG_TXT01,
                    descStringId        = R.string.PHSNG_DES01,
                    enableStringId      = R.string.PSHNG_MAIN_BTN01,
                    toolbarTitleStringId= R.string.PHSNG_TXT01
                )

                // Only the phishing type reveals the tooltip icon; the other types leave it as the
                // layout defines it.
                setupToolInfo()
            }

            3 ->apply {
                applyReportTypeUi(
                    logoDrawableId      = R.drawable.calnum_off,
                    mainTitleStringId   = R.string.CALNUM_MAIN_TTL01,
                    descStringId        = R.string.CALNUM_LIST_DES02,
                    enableStringId      = R.string.CALNUM_MAIN_BTN01,
                    toolbarTitleStringId= R.string.CALNUM_LIST_TTL01
                )
            }
        }

        // Runs after the branch above so that toolbarTitle is already set for a known type.
        setupToolbar()

    }

    /**
     * For each type, this checks the matching permission; when it is missing, it launches the
     * check screen with type-specific extras, and the outcome is handled in onPermissionResult.
     * When the permission is granted, it enables the feature and leaves for the detection screen.
     */
    private fun checkPermissionAndProceed() {
        when (reportType) {
            1 -> {
                if (!spoofingManager.checkPermission(this, SpoofingManager.PERMISSION_TYPE.THREAT)) {
                    val intent = Intent(this, SpoofingPermissionCheckActivity::class.java).apply {
                        putExtra("from", 2)
                        putExtra("options", 5)
                        putExtra("feature", resources.getString(R.string.THRTAPP_LIST_TTL01))
                    }
                    permissionLauncher.launch(intent)
                } else {
                    spoofingManager.setThreatAppEnabled(this, true)
                    openReportDetection(this, 1)
                }
            }
            2 -> {
                if (!spoofingManager.checkPermission(this, SpoofingManager.PERMISSION_TYPE.PHISHING)) {
                    val intent = Intent(this, SpoofingPermissionCheckActivity::class.java).apply {
                        putExtra("from", 2)
                        putExtra("options", 3)
                        putExtra("feature", resources.getString(R.string.PHSNG_TXT01))
                    }
                    permissionLauncher.launch(intent)
                } else {
                    spoofingManager.setPhishingDetectionEnabled(this, true)
                    openReportDetection(this, 2)
                }
            }
            3 -> {
                if (!spoofingManager.checkPermission(this, SpoofingManager.PERMISSION_TYPE.SPOOFING)) {
                    val intent = Intent(this, SpoofingPermissionCheckActivity::class.java).apply {
                        putExtra("from", 2)
                        putExtra("options", 11)
                        putExtra("feature", resources.getString(R.string.CALNUM_LIST_TXT01))
                    }
                    permissionLauncher.launch(intent)
                } else {
                    spoofingManager.setSpoofingEnabled(this, true)
                    openReportDetection(this, 3)
                }
            }
        }
    }

    private fun initViews() {
        logoImage = findViewById(R.id.iv_main_logo)
        titleText = findViewById(R.id.tv_main_title)
        descText = findViewById(R.id.tv_main_desc)
        enableText = findViewById(R.id.btn_enable_tv)

        dialog = ScanProgressDialog(this)
        agreeButton = findViewById(R.id.btn_agree)

        agreeButton.setOnClickListener(this)

    }

    /**
     * Together with eulaJob, this stops a second consent check from starting while one is still
     * running.
     */
    private var eulaChecked = false
    private var eulaJob: Job? = null

    /**
     * Asks the server for consent on an IO thread, then returns to the main thread to either show
     * the terms sheet or go straight to the permission step.
     */
    fun checkEula() {
        eulaChecked = true
        eulaJob = launch(Dispatchers.IO) {
            val resEula = ThirdPartyConsentController.checkThirdPartyAgreeForWithServer(this@ReportIntroActivity)
            withContext(Dispatchers.Main) {
                consentResult = resEula
                // Show the terms sheet unless consent is settled and the privacy agreement is already stored
                if (consentResult == 2 || !AgreementStorage.isPrivacyEulaAgreed(this@ReportIntroActivity)) {
                    termsSheet.createTermsBottomSheet(this@ReportIntroActivity, this@ReportIntroActivity)
                } else {
                    //eula 체크 완료
                    eulaChecked = false

                    checkPermissionAndProceed()
                }
                // The flag is cleared on both branches, so once the sheet is shown, the agree
                // button can start a new check.
                eulaChecked = false
            }
        }
    }

    /**
     * The ActivityResult itself is ignored; the permission is checked again, and if it is still
     * missing, the user stays on this screen.
     */
    private fun onPermissionResult(result : ActivityResult){
        when (reportType) {
             1-> {

                if (spoofingManager.checkPermission(this, SpoofingManager.PERMISSION_TYPE.THREAT)) {
                    spoofingManager.setThreatAppEnabled(this, true)

                    openReportDetection(this, 1)
                }
            }

            2 -> {
                if (spoofingManager.checkPermission(this, SpoofingManager.PERMISSION_TYPE.PHISHING)) {
                    spoofingManager.setPhishingDetectionEnabled(this, true)
                    // Also stores the current time in milliseconds as when phishing detection was
                    // switched on.
                    spoofingManager.setPhishingDetectionEnabledTime(this, (System.currentTimeMillis()))

                    openReportDetection(this, 2)
                }
            }

            3 ->{
                if (spoofingManager.checkPermission(this, SpoofingManager.PERMISSION_TYPE.SPOOFING)) {
                    spoofingManager.setSpoofingEnabled(this, true)
                    // Also has SpoofingManager save when spoofing detection was enabled.
                    spoofingManager.saveSpoofingEnabledTime(this)

                    openReportDetection(this, 3)
                }
            }
        }

    }

    fun setEnableText(textId : Int){
        enableText.text = getString(textId)
    }

    fun setMainTitle(textId : Int){
        titleText.text = getString(textId)
    }

    private fun setDescText(textId : Int){
        descText.text = getString(textId)
    }

    private fun setLogoImage(imageId : Int){
        logoImage.setImageDrawable(AppCompatResources.getDrawable(this, imageId))
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            elevation = 0f
            // With an unknown report type, the title is never set, so the action bar keeps its
            // default title.
            if (::toolbarTitle.isInitialized) {
                title = toolbarTitle
            }
            setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Fills the logo, the three texts and the toolbar title for the chosen type; the views must
     * already be bound by initViews.
     */
    fun applyReportTypeUi(
        logoDrawableId      : Int,
        mainTitleStringId   : Int,
        descStringId        : Int,
        enableStringId      : Int,
        toolbarTitleStringId: Int
    ) {
        setLogoImage(logoDrawableId)
        setMainTitle(mainTitleStringId)
        setDescText(descStringId)
        setEnableText(enableStringId)
        toolbarTitle = getString(toolbarTitleStringId)
    }

    /**
     * The info icon toggles the info panel, while the close button only hides it.
     */
    fun setupToolInfo() {
        val tooltip = findViewById<ImageView>(R.id.toolinfo)
        val tooltipInfo = findViewById<ConstraintLayout>(R.id.toolinfoLayout)
        val text = findViewById<TextView>(R.id.toolinfoTv)
        val close = findViewById<Button>(R.id.toolinfoclose)

        tooltip.visibility = View.VISIBLE
        tooltip.setOnClickListener(ToolInfoToggleListener(tooltipInfo))

        close.setOnClickListener(ToolInfoCloseListener(tooltipInfo))

    }

    fun openReportDetection(context: Context,type : Int) {
        val intent = Intent(context, ReportDetectionActivity::class.java)
        // NEW_TASK is added even though the start comes from an activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("report_type",type)
        startActivity(intent)
        // Finishing here removes the intro from the back stack, so Back from the detection screen
        // does not return to it.
        finish()
    }

    /**
     * Main is the default dispatcher, so the plain launch calls in onClick run on the UI thread
     * and are cancelled together with job.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun finish() {
        super.finish()
        ActivityCompatHelper().overrideTransition(this,1)
    }

    /**
     * Passes detail-arrow taps on to the terms sheet.
     */
    fun onArrowClicked(view: View) {
        termsSheet.onDetailClick(this, view)
    }

    /**
     * Passes checkbox taps on to the terms sheet.
     */
    fun onCheckBoxClicked(view: View) {
        termsSheet.onClick(this, view)
    }

    /**
     * initViews wires only btn_agree here; btn_first and btn_second reach this method only through
     * a view that registers this activity as its listener.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_agree -> {
                // A check starts only when none is flagged as running and no earlier job is still
                // active.
                if (!eulaChecked && (eulaJob == null || eulaJob?.isActive != true)) {
                    checkEula()
                }
            }
            R.id.btn_first -> launch {
                // Goes on to the permission step only when the terms sheet reports that the
                // agreement succeeded.
                if(termsSheet.eulaAgree(this@ReportIntroActivity)) {
                    checkPermissionAndProceed()
                }
            }
            R.id.btn_second ->   launch {
                termsSheet.dismissSheet()
            }
        }
    }

    /**
     * Each tap flips the panel between VISIBLE and GONE.
     */
    class ToolInfoToggleListener(private val layout: ConstraintLayout) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (layout.visibility == View.VISIBLE) {
                layout.visibility = View.GONE
            } else {
                layout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only hides the panel and never shows it, so a second tap changes nothing.
     */
    class ToolInfoCloseListener(private val layout: ConstraintLayout) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (layout.visibility == View.VISIBLE) {
                layout.visibility = View.GONE
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the parent job also cancels a pending consent check, so its main-thread block
        // is not applied after destruction.
        job.cancel()
        checkingEula = false
        dialog?.dismiss()
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow is routed through the back dispatcher, so it behaves like the system Back
        // action.
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed() // Toolbar 왼쪽 버튼 클릭 시 액티비티 종료.
        }
        return super.onOptionsItemSelected(item)
    }
}
