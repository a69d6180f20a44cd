/*
 * Shows a list of threat-app categories with a count for each, opens a detail screen or an
 * exceptions list from that list, and shows or hides a remote-detection banner driven by a
 * root-check engine callback. On each resume, loadCategories rebuilds categoryItems from two
 * resource arrays. updateList then fills in the counts from ThreatAppManager, logThreatCount
 * stores a derived total and refreshes the exception button text, and updateAdapter copies the
 * rows into the list the adapter shares. Results from launched screens come back through three
 * launchers registered in onCreate, which recount, re-check permission or close this screen.
 */
package com.telsarix.v3mobileplus.threatapp

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telsarix.enginesdk.rootcheck.RootCheckInfo
import com.telsarix.enginesdk.rootcheck.RootCheckListener
import com.telsarix.enginesdk.rootcheck.RootCheckRequest
import com.telsarix.v3mobileplus.R
import com.telsarix.v3mobileplus.interoperation.rootchecker.RootCheckScanManager
import com.telsarix.v3mobileplus.privacy.TermsBottomSheet
import com.telsarix.v3mobileplus.spoofing.SpoofingManager
import com.telsarix.v3mobileplus.spoofing.SpoofingPermissionCheckActivity
import com.telsarix.v3mobileplus.threatapp.remotedetection.RemoteDetectionActivity
import com.igaworks.dfinery.internal.adapter.ThreatAppDetectionAdapter
import com.igaworks.dfinery.internal.threat.ThreatAppItem
import com.igaworks.dfinery.internal.listener.ThreatAppDetectionListener
import com.igaworks.dfinery.internal.logging.PreferenceStore
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper
import com.igaworks.dfinery.internal.y3.ScanProgressDialog
import com.telsarix.spoofing.threatapp.ThreatAppDetailActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Acts as the adapter's item-click listener and as the click listener for the exception title.
 */
class ThreatAppReportActivity : AppCompatActivity(), ThreatAppDetectionListener, View.OnClickListener {
    private var isRooted = false
    private lateinit var threatAppListView: RecyclerView
    /**
     * Holds one entry per name in threat_category_str, in THREAT.entries order, so a THREAT's
     * getIndex() and a list position address the same row.
     */
    private val categoryItems = ArrayList<ThreatAppItem>()
    private lateinit var adapter: ThreatAppDetectionAdapter

    /**
     * This is the same list instance handed to the adapter in initViews, so updateAdapter refills
     * it in place instead of replacing it.
     */
    var items: ArrayList<ThreatAppItem?>? = null

    private lateinit var root: ConstraintLayout
    private var dialog: ScanProgressDialog? = null
    private lateinit var threatExceptionAppTitle: TextView
    /**
     * Set by logThreatCount to the total of getItemsByCategory(false) and shown inside the
     * exception title.
     */
    private var threatCount = 0

    /**
     * The first qualifying checkSpoofingPermission call only clears this flag; later calls start
     * an extra remote check.
     */
    private var firstCheck = true

    private var isActive = false
    private var spoofingManager: SpoofingManager = SpoofingManager.getInstance()
    private var permissionLauncher: ActivityResultLauncher<Intent>? = null
    private var detailLauncher: ActivityResultLauncher<Intent>? = null
    private var exceptionsLauncher: ActivityResultLauncher<Intent>? = null
    private lateinit var termsWrapper: TermsBottomSheet

    private var itemClicked = false
    private lateinit var innerRootLayout: FrameLayout

    private fun initViews() {
        root = findViewById(R.id.root)
        threatAppListView = findViewById(R.id.threatApp_history_list)
        threatExceptionAppTitle = findViewById(R.id.exception_app_tv)
        innerRootLayout = findViewById(R.id.innerroot)

        val list = ArrayList<ThreatAppItem?>()
        items = list
        // initViews must run before setupRecyclerView, which uses this adapter and the views
        // assigned above.
        adapter = ThreatAppDetectionAdapter(this, list)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        if (getSupportActionBar() != null) {
            getSupportActionBar()!!.elevation = 0f
            getSupportActionBar()!!.title = getString(R.string.THRTAPP_LIST_TTL01)
            getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    fun setupRecyclerView() {
        threatAppListView.setHasFixedSize(false)
        threatAppListView.setLayoutManager(LinearLayoutManager(this))
        adapter.setListener(this)
        threatAppListView.setAdapter(adapter)
        threatExceptionAppTitle.setOnClickListener(this)
    }

    /**
     * Launchers must be registered before the activity starts, which is why onCreate calls this.
     */
    fun registerLaunchers() {
        detailLauncher =
            registerForActivityResult<Intent, ActivityResult>(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == RESULT_OK) {
                    val data = result.data
                    if (data != null) {
                        // A missing extra reads as 0; only -1 disables the threat-app feature and
                        // closes this screen without the permission check below.
                        val activityResult = data.getIntExtra("activity_result", 0)
                        if (activityResult == -1) {
                            spoofingManager.setThreatAppEnabled(this, false)
                            finish()
                            return@registerForActivityResult
                        }
                    }
                } else if (result.resultCode == 111) {
                    refreshThreatCounts()
                }
                requestPermission()
            }

        // The title is refreshed whatever the permission screen returns.
        permissionLauncher =
            registerForActivityResult<Intent, ActivityResult>(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
                updateExceptionTitle()
            }

        // The exceptions screen may change the threat map, so the counts are recomputed from it on
        // return.
        exceptionsLauncher =
            registerForActivityResult<Intent, ActivityResult>(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
                updateList(ThreatAppManager.getThreatMap())
            }
    }

    private fun requestPermission() {
        // With the permission already held, no screen opens and the title is refreshed at once.
        if (!spoofingManager.checkPermission(this, SpoofingManager.PERMISSION_TYPE.THREAT)) {
            val intent = Intent(this@ThreatAppReportActivity, SpoofingPermissionCheckActivity::class.java)
            intent.putExtra("options", 5)
            intent.putExtra("from", 2)
            intent.putExtra("feature", getString(R.string.THRTAPP_LIST_TTL01))
            // The exception title is refreshed by the launcher's callback.
            permissionLauncher?.launch(intent)
            return
        }
        updateExceptionTitle()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityCompatHelper().overrideTransition(this, 0)
        isRooted = spoofingManager.isThreatAppEnabled(this)
        setContentView(R.layout.activity_threat_app_report)
        setupToolbar()
        registerLaunchers()
        initViews()
        setupRecyclerView()
    }

    /**
     * Sums every list in the threat map into count and every list from getItemsByCategory(false)
     * into uninstalled. For example, map lists of 3 and 2 with category lists totalling 1 give
     * threatCount 1 and store 4 under threat_app_cnt.
     */
    private fun logThreatCount() {
        var count = 0
        for ((key, value) in ThreatAppManager.getThreatMap()) {
            count += value.size
        }
        val countMap = ThreatAppManager.getItemsByCategory(false)
        var uninstalled = 0
        for ((key, value) in countMap) {
            uninstalled += value.size
        }
        threatCount = uninstalled
        PreferenceStore().putInt(this, "threat_app_cnt", (count - uninstalled))
        updateExceptionTitle()
    }

    /**
     * Formats threatCount into the button text and colours the first place its digits appear. If
     * those digits also occur earlier in the text, that earlier spot is the one coloured.
     */
    private fun updateExceptionTitle() {
        val exceptString: String = String.format(getString(R.string.THRTAPP_LIST_BTN01), threatCount)
        val spannableString = SpannableString(exceptString)
        val count = threatCount.toString()
        val start = exceptString.indexOf(count)
        val end: Int = start + count.length
        val spannableDray: Int = resources.getColor(R.color.Text_Blue, null)
        spannableString.setSpan(ForegroundColorSpan(spannableDray), start, end, 0)
        threatExceptionAppTitle.setText(spannableString)
    }

    /**
     * Returns whatever the superclass returns, including for the home arrow after it has triggered
     * back navigation.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            isActive = false
            onBackPressedDispatcher.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Clears the manager's listener and dismisses any open dialog before the activity is torn
     * down.
     */
    override fun onDestroy() {
        ThreatAppManager.setListener(null)
        isActive = false
        if (dialog != null) {
            dialog!!.dismiss()
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Must come before updateList, which indexes the rows this builds.
        loadCategories()
        updateList(ThreatAppManager.getThreatMap())
        checkSpoofingPermission()
    }

    /**
     * Sets each category to its not-installed count, then overwrites the malware row with the
     * total threat count when that is above zero.
     */
    fun refreshThreatCounts() {
        for (eachTh in THREAT.entries) {
            // Each category count is set by indexing categoryItems with getIndex(), so this must run
            // after loadCategories has filled the list or the index is out of range.
            categoryItems[eachTh.getIndex()].setCount(ThreatAppManager.getNotInstalled(eachTh.getValue()).size)
        }

        if (ThreatAppManager.getThreatCount() > 0) {
            if (categoryItems[THREAT.TYPE_ITEM_MALWARE.getIndex()] != null) {
                categoryItems[THREAT.TYPE_ITEM_MALWARE.getIndex()].setCount(ThreatAppManager.getThreatCount())
            }
        }
        logThreatCount()
        updateAdapter(categoryItems)
    }

    /**
     * Malware always takes getThreatCount. Every other category takes its list size in the map
     * minus its installed size; for example, 5 listed and 2 installed gives 3. A null map or a
     * missing key counts as 0 listed.
     */
    fun updateList(map: HashMap<String, out ArrayList<*>>?) {
        for (eachTh in THREAT.entries) {
            if (eachTh == THREAT.TYPE_ITEM_MALWARE) {
                categoryItems[eachTh.getIndex()].setCount(ThreatAppManager.getThreatCount())
            } else {
                val total = map?.get(eachTh.getValue())?.size ?: 0
                val notInst = ThreatAppManager.getInstalled(eachTh.getValue()).size
                categoryItems[eachTh.getIndex()].setCount(total - notInst)
            }
        }
        logThreatCount()
        updateAdapter(categoryItems)
        startRemoteCheck()
    }

    /**
     * The remote check runs here only while the feature is enabled and the THREAT permission is
     * held.
     */
    fun checkSpoofingPermission() {
        if (spoofingManager.isThreatAppEnabled(getApplicationContext())
            && SpoofingManager.getInstance().checkPermission(this, SpoofingManager.PERMISSION_TYPE.THREAT)
        ) {
            if (!firstCheck) {
                startRemoteCheck()
            }
            firstCheck = false
        }
    }

    /**
     * Restyles the banner's icon and text inside root and makes the banner open
     * RemoteDetectionActivity with the package string. An exception thrown while finding or
     * changing the views is caught, and the banner is then not shown.
     */
    fun showRemote(pkgs: String) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val appIcon = root.findViewById<ImageView>(R.id.app_icon)
                appIcon.background = appIcon.resources.getDrawable(R.drawable.icon_alert_fill_stroke_22, null)

                // Sizes are converted from dp. The icon is pinned to the parent's left with a 16dp
                // margin, centred vertically, with its right edge at app_name's left.
                val params = ConstraintLayout.LayoutParams(dpToPx(22), dpToPx(22))
                params.leftMargin = dpToPx(16)
                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                params.rightToLeft = root.findViewById<TextView>(R.id.app_name).getId()
                appIcon.layoutParams = params

                val remainTextView = root.findViewById<TextView>(R.id.app_name)
                remainTextView.setText(getString(R.string.THRTAPP_REMT_TXT02))

                // Built once and captured by the click listener, so each tap sends the pkgs value
                // from this call.
                val intent = Intent(this@ThreatAppReportActivity, RemoteDetectionActivity::class.java)
                intent.putExtra("pkgs", pkgs)

                val remote = root.findViewById<View>(R.id.remote)
                remote.visibility = View.VISIBLE
                remote.setOnClickListener(View.OnClickListener { v: View? ->
                    startActivity(
                        intent
                    )
                })
            } catch (e: Exception) {
            }
        }
    }

    fun hideRemote() {
        CoroutineScope(Dispatchers.Main).launch {
            findViewById<View>(R.id.remote).visibility = View.GONE
        }
    }

    /**
     * Each engine result either shows the banner with the description text or hides it. Both are
     * posted to the main thread, as is the UI work inside showRemote and hideRemote.
     */
    fun startRemoteCheck() {
        RootCheckScanManager.startRootCheckEngine(
            getApplicationContext(),
            object : RootCheckListener {
                override fun onCheck(
                    result: Int,
                    rootCheckElement: RootCheckRequest,
                    rootCheckInfo: RootCheckInfo
                ) {
                    val pkgs = rootCheckInfo.description

                    // A null or empty description hides the banner.
                    if (pkgs != null && pkgs.length > 0) {
                        CoroutineScope(Dispatchers.Main).launch {
                            showRemote(pkgs)
                        }
                        return
                    }
                    CoroutineScope(Dispatchers.Main).launch {
                        hideRemote()
                    }
                }

                override fun onStop() {
                }
            }
        )
    }

    /**
     * Pairs name i with icon i and THREAT entry i, each starting at count 0. This needs
     * threat_category_str to be no longer than THREAT.entries.
     */
    fun loadCategories() {
        // The list is rebuilt on every resume, which is why updateList and refreshThreatCounts can
        // index categoryItems by each THREAT's getIndex() position without re-adding entries.
        categoryItems.clear()

        val names = getResources().getStringArray(R.array.threat_category_str)
        val icons = getResources().obtainTypedArray(R.array.threat_category_img)

        for (i in names.indices) {
            categoryItems.add(
                ThreatAppItem(
                    icons.getResourceId(i, -1),
                    names[i], THREAT.entries.toTypedArray()[i].getValue(), 0
                )
            )
        }
    }

    /**
     * When items is null, the adapter keeps its old rows. Otherwise it is refilled from list, and
     * notifyDataSetChanged redraws every row.
     */
    fun updateAdapter(list: ArrayList<ThreatAppItem>) {
        if (items != null) {
            items!!.clear()
            items!!.addAll(list)
        }
        if (items != null) {
            adapter.setItems(items!!)
        }
        threatAppListView.setAdapter(adapter)
        adapter.notifyDataSetChanged()
    }

    override fun onItemClick(view: View, position: Int) {
        itemClicked = true
        val intent = Intent(this, ThreatAppDetailActivity::class.java)
        // The position indexes categoryItems directly, which relies on the adapter's rows
        // mirroring that list in the same order.
        intent.putExtra("category", categoryItems[position].getCategory())
        intent.putExtra("title", categoryItems[position].getTitle())
        detailLauncher?.launch(intent)
    }

    override fun finish() {
        super.finish()
        ActivityCompatHelper().overrideTransition(this, 1)
    }

    fun onArrowClicked(view: View) {
        termsWrapper.onDetailClick(this, view)
    }

    fun onCheckBoxClicked(view: View) {
        termsWrapper.onClick(this, view)
    }

    /**
     * Only the exception title is handled; clicks from any other view are ignored.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.exception_app_tv) {
            val intent = Intent(this, ThreatAppAllExceptionsListActivity::class.java)
            exceptionsLauncher?.launch(intent)
        }
    }

    /**
     * Uses the system display density and adds 0.5 to round to the nearest pixel; for example,
     * 22dp at density 2.75 gives 60.5 + 0.5 = 61.
     */
    fun dpToPx(dp: Int): Int {
        val density = Resources.getSystem().displayMetrics.density
        return ((dp * density) + 0.5f).toInt()
    }
}
