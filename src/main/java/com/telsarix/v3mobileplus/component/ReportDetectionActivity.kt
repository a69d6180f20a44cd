package com.telsarix.v3mobileplus.component

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.telsarix.v3mobileplus.R
import com.telsarix.v3mobileplus.interoperation.engineupdate.EngineUpdateManager
import com.telsarix.v3mobileplus.interoperation.threatappscan.ThreatAppScanner
import com.telsarix.v3mobileplus.interoperation.threatappscan.ThreatScanInternalType
import com.telsarix.v3mobileplus.phishing.PhishingReportActivity
import com.telsarix.v3mobileplus.spoofing.SpoofingManager
import com.telsarix.v3mobileplus.spoofing.SpoofingReportActivity
import com.telsarix.v3mobileplus.threatapp.ThreatAppManager
import com.telsarix.v3mobileplus.threatapp.ThreatAppReportActivity
import com.igaworks.dfinery.internal.storage.DataAccessFacade
import com.igaworks.dfinery.internal.threat.ThreatAppDetailItem
import com.igaworks.dfinery.internal.listener.ThreatListener
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper
import com.igaworks.dfinery.internal.logging.PreferenceStore
import com.igaworks.dfinery.internal.y3.ScanProgressDialog
import com.igaworks.dfinery.internal.threatscan.ThreatAppScanForInternal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.coroutines.CoroutineContext

/**
 * Class to represent the Report detection screen.
 *
 */
class ReportDetectionActivity : AppCompatActivity(), View.OnClickListener, CoroutineScope,
    ThreatListener {
    private var reportType: Int? = 0
    private lateinit var mainLogoImage: ImageView
    private lateinit var mainTitle: TextView
    private lateinit var mainTitleDes: TextView
    private lateinit var detectionResult: TextView
    private lateinit var detectionOff: TextView
    private lateinit var resultLayout: ConstraintLayout
    private lateinit var detectionResultDetail: ImageView
    private lateinit var toolBarTitle: String
    private lateinit var bottomSheetDialog: CommonBottomSheetDialogFragment
    private var threatAppMap: HashMap<String, ArrayList<ThreatAppDetailItem>>? = null
    private var phishingList: List<Any> = emptyList()
    private var threatAppCount = 0
    private var spoofingList: List<Any> = emptyList()
    private var progressDialog: ScanProgressDialog? = null
    private var detected = false
    private lateinit var job: Job
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * Handles click events for buttons (First button, Second button, and Detection Result)
     */
    override fun onClick(v: View) {
        when (v.id) {
            // The bottom sheet is built inside the activity's job scope, so it is not shown once
            // onDestroy has cancelled job.
            R.id.btn_detection_off -> launch { showBottomSheet(this@ReportDetectionActivity, this@ReportDetectionActivity, reportType!!) }
            R.id.btn_first -> launch { bottomSheetDialog.dismiss() }
            // The second button of the bottom sheet confirms turning detection off, then the
            // screen closes.
            R.id.btn_second -> {
                handleConfirmAction(reportType)
                finish()
            }

            // resultLayout is only clickable when setResultState(true) marked a detection, so this
            // opens the detail report only in that case.
            R.id.layout_detection_result -> openReportActivity(this, reportType!!)
        }
    }

    /**
     * Initializes the activity and sets up views and states based on the report type.
     * If the feature is disabled or its permission is not granted, the intro screen is opened instead.
     *
     * @param savedInstanceState The saved instance state
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_detection)
        // Paired with the call in finish, which passes 1 instead of 0.
        ActivityCompatHelper().overrideTransition(this, 0)
        job = Job()
        bindViews()
        // A missing extra gives null and an unknown value gives -1; neither matches a branch
        // below, so no init runs and toolBarTitle stays unset when setupToolbar reads it.
        reportType = intent.extras?.getInt("report_type", -1)
        when (reportType) {
            1 -> initThreatAppScreen()
            2 -> initPhishingScreen()
            3 -> initSpoofingScreen()
        }
        // The toolbar is set up after the init branch because toolBarTitle is assigned there.
        setupToolbar()
    }

    /**
     * Handles the option item selection in the action bar.
     *
     * @param item The selected menu item.
     * @return The result of [AppCompatActivity.onOptionsItemSelected].
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow is routed through the back dispatcher so it behaves like the back button.
        if (item.itemId == android.R.id.home) onBackPressedDispatcher.onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Closes the activity.
     */
    override fun finish() {
        super.finish()
        ActivityCompatHelper().overrideTransition(this, 1)
    }

    /**
     * Updates the progress dialog.
     *
     * @param count The percentage of progress.
     */
    override fun onMalwareCountUpdated(count: Int) { progressDialog?.updateProgress(count, 1) }

    /**
     * Handles the result of ThreatApp scan.
     *
     * @param map The detected ThreatApps grouped by category.
     */
    override fun onCategoriesUpdated(map: HashMap<String, ArrayList<ThreatAppDetailItem>>) {
        // The scan result may arrive off the main thread, so all view updates here run on
        // Dispatchers.Main. This scope is not tied to job, so onDestroy does not cancel it.
        CoroutineScope(Dispatchers.Main).launch {
            detected = true
            progressDialog?.dismiss()
            // Detaching the listener after the first result means later scan callbacks no longer
            // reach this activity.
            ThreatAppManager.setListener(null)
            threatAppMap = map
            // Counts come from ThreatAppManager's current state, not from the map passed in; the
            // map is only kept in threatAppMap. Example: 5 apps across categories with 2 listed by
            // getItemsByCategory(false) gives 3.
            threatAppCount = calculateThreatAppCount()
            reportThreatAppCount()
            // updateStatus runs only after threatAppCount is set, so the screen reflects the
            // finished scan rather than the initial 0.
            updateStatus(reportType!!)
        }
    }

    /**
     * Cleans up resources and cancels coroutines when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
        // Resetting reportType and detected keeps a late callback from acting on this screen's
        // state.
        reportType = -1
        detected = false
        progressDialog?.dismiss()
        // Clearing the listener stops the scanner from calling back into a destroyed activity.
        ThreatAppManager.setListener(null)
    }

    /**
     * Shows a bottom sheet dialog for detection off confirmation.
     *
     * @param activity The activity.
     * @param listener The click listener for the bottom sheet buttons.
     * @param report The report type.
     */
    private fun showBottomSheet(activity: AppCompatActivity, listener: View.OnClickListener, report: Int) {
        // The tag check stops repeated taps from stacking a second sheet; the same tag is used in
        // show below.
        if (supportFragmentManager.findFragmentByTag("bottomDialog") != null) return
        bottomSheetDialog = CommonBottomSheetDialogFragment()
        // All four ids start at 0 and stay 0 for a report type other than 1 to 3.
        var (title, subTitle, firstBtn, secBtn) = listOf(0, 0, 0, 0)
        when (report) {
            1 -> {
                title = R.string.THRTAPP_OFF_POP_TTL01
                subTitle = R.string.THRTAPP_OFF_POP_DES01
                firstBtn = R.string.THRTAPP_OFF_POP_BTN01
                secBtn = R.string.THRTAPP_OFF_POP_BTN02
            }

            2 -> {
                title = R.string.PSHNG_OFF_POP_TTL01
                subTitle = R.string.PSHNG_OFF_POP_TTL02
                firstBtn = R.string.PSHNG_OFF_POP_BTN01
                secBtn = R.string.PSHNG_OFF_POP_BTN02
            }

            3 -> {
                title = R.string.CALNUM_OFF_POP_TTL01
                subTitle = R.string.CALNUM_OFF_POP_DES01
                firstBtn = R.string.CALNUM_OFF_POP_BTN01
                secBtn = R.string.CALNUM_OFF_POP_BTN02
            }
        }
        bottomSheetDialog.setTitle(title)
        bottomSheetDialog.setMessage(subTitle)
        bottomSheetDialog.setButtonType(CommonBottomSheetDialogFragment.ButtonType.TWO_BUTTON_FIRSTBTN)
        bottomSheetDialog.setFirstButtonText(firstBtn)
        bottomSheetDialog.setSecondButtonText(secBtn)
        bottomSheetDialog.setFirstButtonListener(listener)
        bottomSheetDialog.setSecondButtonListener(listener)
        bottomSheetDialog.setDismissible(true)
        bottomSheetDialog.setTitleTopMargin(24)
        bottomSheetDialog.setMessageTopMargin(12)
        bottomSheetDialog.setContentPadding(20)
        bottomSheetDialog.show(activity.supportFragmentManager, "bottomDialog")
    }

    /**
     * Binds UI elements from the layout.
     */
    private fun bindViews() {
        resultLayout = findViewById(R.id.layout_detection_result)
        mainLogoImage = findViewById(R.id.iv_main_logo)
        mainTitle = findViewById(R.id.tv_main_title)
        mainTitleDes = findViewById(R.id.tv_main_desc)
        detectionResult = findViewById(R.id.tv_detection_result)
        detectionResultDetail = findViewById(R.id.iv_detection_result_detail)
        detectionOff = findViewById(R.id.btn_detection_off)
        resultLayout = findViewById(R.id.layout_detection_result)
        progressDialog = ScanProgressDialog(this)
        detectionOff.setOnClickListener(this)
        resultLayout.setOnClickListener(this)
    }

    /**
     * Calculates the count of ThreatApps, excluding ignored ones.
     *
     * @return The count of ThreatApps.
     */
    private fun calculateThreatAppCount(): Int {
        var threatCount = 0
        ThreatAppManager.getThreatMap().forEach { (_, list) ->
            threatCount += list.size
        }
        var ignoreCount = 0
        ThreatAppManager.getItemsByCategory(false).forEach { (_, list) ->
            ignoreCount += list.size
        }
        // The result can be negative if the ignored lists hold more items than the threat map.
        return threatCount - ignoreCount
    }

    /**
     * Performs an action based on the confirmation type.
     *
     * @param confirm The confirmation type.
     */
    private fun handleConfirmAction(confirm: Int?) {
        when (confirm) {
            1 -> {
                // ThreatApp
                SpoofingManager.getInstance().setThreatAppEnabled(this, false)
                // Stores -1 as the count when the feature is turned off, unlike the real count
                // written by reportThreatAppCount.
                PreferenceStore().putInt(this, "threat_app_cnt", -1)
            }

            2 -> {
                // Phishing
                SpoofingManager.getInstance().setPhishingDetectionEnabled(this, false)
            }

            3 -> {
                // Spoofing
                SpoofingManager.getInstance().setSpoofingEnabled(this, false)
            }
        }
    }

    /**
     * Sets the detection result text and its color based on the report type.
     *
     * @param txtId The string resource ID
     * @param colorId The color resource ID
     */
    private fun setDetectionResultText(txtId: Int, colorId: Int, count: Int) {
        // The count fills the format argument of the string resource with the default locale, for
        // example a resource of "%d apps" with 3 gives "3 apps".
        detectionResult.text = String.format(Locale.getDefault(), getString(txtId), count).format()
        detectionResult.setTextColor(ContextCompat.getColor(this, colorId))
    }

    /**
     * Initializes the UI screen for the Phishing report.
     */
    private fun initPhishingScreen() {
        toolBarTitle = getString(R.string.PHSNG_TXT01)

        // The phishing list is read once here; updateStatus later shows its size as the detection
        // count.
        phishingList = DataAccessFacade().getAlarmScansAfter(0L)

        val btnToolInfo = findViewById<ImageView>(R.id.toolinfo)
        val toolinfoLayout = findViewById<ConstraintLayout>(R.id.toolinfoLayout)
        val toolinfoTv = findViewById<TextView>(R.id.toolinfoTv)

        val btntoolinfoclose = findViewById<Button>(R.id.toolinfoclose)
        btnToolInfo.visibility = View.VISIBLE

        // The info icon toggles the info panel, while the close button below only hides it.
        btnToolInfo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (toolinfoLayout.visibility == View.VISIBLE) {
                    toolinfoLayout.visibility = View.GONE
                } else {
                    toolinfoLayout.visibility = View.VISIBLE
                }
            }
        })

        btntoolinfoclose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (toolinfoLayout.visibility == View.VISIBLE) {
                    toolinfoLayout.visibility = View.GONE
                }
            }
        })
        setMainLogo(R.drawable.phishing_safe)

        // Both the feature switch and its permission must hold; otherwise the intro screen
        // replaces this one.
        if (SpoofingManager.getInstance().isPhishingDetectionEnabled(this)) {
            if (SpoofingManager.getInstance().checkPermission(this, SpoofingManager.PERMISSION_TYPE.PHISHING)) {
                updateStatus(reportType!!)
            } else {
                // Passes the same report type so the intro screen opens for this feature.
                openIntroActivity(this, 2)
            }
        } else {
            openIntroActivity(this, 2)
        }
    }

    /**
     * Initializes the UI screen for the Spoofing report.
     */
    private fun initSpoofingScreen() {
        toolBarTitle = getString(R.string.CALNUM_LIST_TXT01)

        spoofingList = DataAccessFacade().getAllThreatApps()

        setMainLogo(R.drawable.spoofing_safe)
        if (SpoofingManager.getInstance().isSpoofingEnabled(this)) {
            if (SpoofingManager.getInstance().checkPermission(this, SpoofingManager.PERMISSION_TYPE.SPOOFING)) {
                updateStatus(reportType!!)
            } else {
                openIntroActivity(this, 3)
            }
        } else {
            openIntroActivity(this, 3)
        }
    }

    /**
     * Initializes the UI screen for the ThreatApp report.
     */
    private fun initThreatAppScreen() {
        toolBarTitle = getString(R.string.THRTAPP_LIST_TTL01)
        setMainLogo(R.drawable.threat_app_safe)
        if (SpoofingManager.getInstance().isThreatAppEnabled(this)) {
            if (SpoofingManager.getInstance().checkPermission(this, SpoofingManager.PERMISSION_TYPE.THREAT)) {
                // The listener is registered before the scan starts so that q and k can receive
                // its progress and result.
                ThreatAppManager.setListener(this)
                progressDialog?.show()
                startThreatAppList(this)
            } else {
                openIntroActivity(this, 1)
            }
        } else {
            openIntroActivity(this, 1)
        }

    }

    /**
     * Consolidates and sets the detection status for different report types
     * (ThreatApp, Phishing, Spoofing) based on their detection states.
     *
     * This function handles three types of reports:
     * - **ThreatApp:** Updates main logo, title, description, and detection result based on ThreatApp count.
     * - **Phishing:** Updates main logo, title, description, and detection result based on Phishing report presence.
     * - **Spoofing:** Updates main logo, title, description, and detection result based on Spoofing report presence.
     *
     * It also sets the detection result state using [setResultState] and formats strings using [setMainTitle].
     */
    private fun updateStatus(report: Int) {
        when (report) {
            1 -> {
                // A nonzero count, including a negative one, takes the warning branch.
                if (threatAppCount != 0) {
                    setMainLogo(R.drawable.threat_app_warn)
                    setMainTitle(R.string.THRTAPP_MAIN_TTL03, threatAppCount)
                    setMainDescription(R.string.THRTAPP_MAIN_DES01)
                    setDetectionResultText(R.string.THRTAPP_MAIN_BTN03, R.color.W, threatAppCount)
                    setResultState(true)
                } else {
                    setMainLogo(R.drawable.threat_app_safe)
                    setMainTitle(R.string.THRTAPP_MAIN_TTL02, threatAppCount)
                    setMainDescription(R.string.THRTAPP_MAIN_DES01)
                    setDetectionResultText(R.string.THRTAPP_MAIN_TXT01, R.color.Text_Dark_Gray, threatAppCount)
                    setResultState(false)
                }
            }

            2 -> {
                // Any stored entry switches the screen to the warning state, and its size is the
                // shown count.
                if (phishingList.isNotEmpty()) {
                    setMainLogo(R.drawable.phishing_warn)
                    setMainTitle(R.string.PSHNG_MAIN_TTL03, phishingList.size)
                    setDetectionResultText(R.string.PSHNG_MAIN_BTN03, R.color.W, phishingList.size)
                    setMainDescription(R.string.PSHNG_MAIN_DES01)
                    setResultState(true)
                } else {
                    setMainLogo(R.drawable.phishing_safe)
                    setMainTitle(R.string.PSHNG_MAIN_TTL02, phishingList.size)
                    setMainDescription(R.string.PSHNG_MAIN_DES01)
                    setDetectionResultText(R.string.PSHNG_MAIN_TXT01, R.color.Text_Dark_Gray, phishingList.size)
                    setResultState(false)
                }
            }

            3 -> {
                if (spoofingList.isNotEmpty()) {
                    setMainLogo(R.drawable.spoofing_warn)
                    setMainTitle(R.string.CALNUM_MAIN_TTL03, spoofingList.size)
                    setMainDescription(R.string.CALNUM_LIST_DES02)
                    setDetectionResultText(R.string.CALNUM_MAIN_BTN03, R.color.W, spoofingList.size)
                    setResultState(true)
                } else {
                    setMainLogo(R.drawable.spoofing_safe)
                    setMainTitle(R.string.CALNUM_MAIN_TTL02, spoofingList.size)
                    setMainDescription(R.string.CALNUM_LIST_DES02)
                    setDetectionResultText(R.string.CALNUM_MAIN_TXT01, R.color.Text_Dark_Gray, spoofingList.size)
                    setResultState(false)
                }
            }
        }
    }

    /**
     * Updates the detection result state based on the provided boolean value.
     * - If `report` is true:
     *   - Enables the result layout for clicks.
     *   - Sets a different background drawable.
     *   - Sets the visibility of the detection result detail view to visible.
     * - If `report` is false:
     *   - Disables the result layout for clicks.
     *   - Sets a different background drawable.
     *   - Sets the visibility of the detection result detail view to gone.
     */
    private fun setResultState(report: Boolean) {
        when (report) {
            true -> {
                resultLayout.isClickable = true
                resultLayout.setBackgroundResource(R.drawable.frame_356)
                detectionResultDetail.visibility = View.VISIBLE
            }

            false -> {
                resultLayout.isClickable = false
                resultLayout.setBackgroundResource(R.drawable.frame_355)
                detectionResultDetail.visibility = View.GONE
            }
        }
    }

    /**
     * Sets the main logo image.
     *
     * @param drawableRes The drawable resource ID
     */
    private fun setMainLogo(drawableRes: Int) {
        mainLogoImage.setImageDrawable(AppCompatResources.getDrawable(this, drawableRes))
    }

    /**
     * Sets the main title text.
     *
     * @param titleRes The string resource ID
     */
    private fun setMainTitle(titleRes: Int, count: Int) {
        mainTitle.text = String.format(Locale.getDefault(), getString(titleRes), count).format()
    }

    /**
     * Sets the main description text.
     *
     * @param descRes The string resource ID
     */
    private fun setMainDescription(descRes: Int) {
        mainTitleDes.text = getString(descRes)
    }

    /**
     * Sets up the toolbar with a title and navigation icon.
     */
    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {
            elevation = 0F
            title = toolBarTitle
            setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Opens the ReportIntroActivity to show intro screen for the corresponding report type.
     *
     * @param context The context to launch the activity.
     * @param reportType The type of report.
     */
    private fun openIntroActivity(context: Context, reportType: Int) {
        val intent = Intent(context, ReportIntroActivity::class.java).apply {
            putExtra("report_type", reportType)
            // REORDER_TO_FRONT brings an existing intro screen forward instead of stacking a new
            // one.
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        }
        startActivity(intent)
        // This screen closes so going back does not return to a report that cannot show results.
        finish()
    }

    /**
     * Opens the activity based on the reported event.
     *
     * @param context The context used to start the activity.
     * @param reportType The reported event type that determines which activity to open.
     */
    private fun openReportActivity(context: Context, reportType: Int) {
        // A type other than 1 to 3 yields a null target class for the intent.
        val targetClass = when (reportType) {
            1 -> ThreatAppReportActivity::class.java
            2 -> PhishingReportActivity::class.java
            3 -> SpoofingReportActivity::class.java
            else -> null
        }
        val intent = Intent(context, targetClass).apply {
            // NEW_TASK is added because the intent is built from the context passed in, and this
            // screen finishes right after starting it.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
        finish()
    }

    /**
     * Starts a asynchronous scan for threat apps.
     * First runs the engine update, then starts the app scan when it finishes with status 0.
     */
    private fun startThreatAppList(context: Context) {
        // The engine update runs on Dispatchers.Default in a scope separate from job, so leaving
        // the screen does not cancel it; onDestroy only detaches the listener.
        val scope = CoroutineScope(Dispatchers.Default)
        scope.launch {
            EngineUpdateManager.startEngineUpdate(context, object : EngineUpdateManager.UpdateResultCallback {
                override fun onProgress(progress: Int) {
                    // The second argument is 0 here for update progress and 1 in onMalwareCountUpdated for scan
                    // progress.
                    progressDialog?.updateProgress(progress, 0)
                }

                override fun onFinished(status: Int) {
                    // The app scan starts only when the engine update finishes with status 0; any
                    // other status leaves the progress dialog showing with no result delivered.
                    if (status == 0) {
                        ThreatAppScanner.getInstance().scanThreatApp(applicationContext, ThreatAppScanForInternal(packageName, "", ThreatScanInternalType.THREAT_SCAN_LIST, 1015))
                    }
                }
            })
        }
    }

    /**
     * Calculates the count of ThreatApps, excluding ignored ones,
     * and stores it in the preferences.
     */
    private fun reportThreatAppCount() {
        var threatCount = 0
        ThreatAppManager.getThreatMap().forEach { (_, list) ->
            threatCount += list.size
        }
        var ignoreCount = 0
        ThreatAppManager.getItemsByCategory(false).forEach { (_, list) ->
            ignoreCount += list.size
        }
        // Uses the same arithmetic as calculateThreatAppCount; both must change together so the
        // stored and shown counts match.
        val count = threatCount - ignoreCount
        PreferenceStore().putInt(this, "threat_app_cnt", count)
    }

    companion object
}
