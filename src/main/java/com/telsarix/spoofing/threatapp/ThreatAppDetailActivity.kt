/*
 * Shows the apps and files flagged under one threat category, passed in as the "category" extra,
 * and lets the user open or remove each one. onCreate builds the header, the list and the
 * receiver. showItems then pulls the category's items from ThreatAppManager into arrayList, which
 * both the adapter and the click handlers index by position. Removals arrive as broadcasts at one
 * receiver, whose handler drops the matching entries, reloads the list and sets resultChanged; a
 * 111 result from the info screen reloads the list the same way. finish unregisters the receiver
 * and reports 111 to the caller when anything changed.
 */
package com.telsarix.spoofing.threatapp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.igaworks.dfinery.internal.adapter.ThreatAppDetailAdapter
import com.igaworks.dfinery.internal.listener.ThreatAppDetailListener
import com.igaworks.dfinery.internal.logging.PackageUtil
import com.igaworks.dfinery.internal.storage.DataAccessFacade
import com.igaworks.dfinery.internal.threat.ThreatAppDetailItem
import com.telsarix.v3mobileplus.R
import com.telsarix.v3mobileplus.threatapp.THREAT
import com.telsarix.v3mobileplus.threatapp.ThreatAppInfoActivity
import com.telsarix.v3mobileplus.threatapp.ThreatAppManager
import java.io.File

/**
 * Acts as its own adapter listener, so row and delete clicks arrive at onItemClick and
 * onDeleteClick with adapter positions.
 */
class ThreatAppDetailActivity : AppCompatActivity(), ThreatAppDetailListener {

    private lateinit var recyclerView: RecyclerView
    lateinit var categoryCount: TextView
    private lateinit var emptyView: TextView
    lateinit var adapter: ThreatAppDetailAdapter

    private var category = ""
    private var threatDb: DataAccessFacade? = null
    /**
     * Holds the list last given to the adapter; the click handlers read it by position, so it must
     * only be replaced together with setItems.
     */
    private var arrayList = ArrayList<ThreatAppDetailItem>()
    private lateinit var mReceiver: BroadcastReceiver
    /**
     * Set after any reload caused by a change, and read in finish to decide whether to return 111.
     */
    private var resultChanged = false
    lateinit var resultLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        setContentView(R.layout.activity_threatapp_detail)

        val categoryImg            : ImageView = findViewById(R.id.icon)
        val categoryText           : TextView  = findViewById(R.id.ca_info)
        recyclerView                       = findViewById(R.id.detail_list)
        categoryCount                      = findViewById(R.id.app_count)
        emptyView                          = findViewById(R.id.text_empty)
        threatDb                           = DataAccessFacade()

        category = intent.getStringExtra("category") ?: ""
        setupToolbar(intent?.getStringExtra("title"))

        // Both arrays are indexed by the same category index, so their entries must stay in
        // matching order.
        val imgArray = resources.obtainTypedArray(R.array.threat_category_img)
        val textArray = resources.getStringArray(R.array.threat_category_str)

        // valueToIndex returns -1 for an unknown category; the header image and text are then left as
        // the layout sets them.
        val type = THREAT.valueToIndex(category)
        if (type != -1) {
            categoryImg.setBackgroundResource(imgArray.getResourceId(type, 0))
            categoryText.text = textArray[type]
        }
        imgArray.recycle()

        adapter = ThreatAppDetailAdapter(this)
        adapter.setListener(this)
        recyclerView.apply {
            setHasFixedSize(false)
            layoutManager = LinearLayoutManager(this@ThreatAppDetailActivity)
            adapter = this@ThreatAppDetailActivity.adapter
        }
        // The same items the report screen counts for this category: those not excepted.
        showItems()
        registerPackageReceiver()

        // Registered during onCreate, as the result API requires before the activity is started; a
        // result code of 111 from the info screen reloads the list and marks the result as
        // changed.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == 111) {
                showItems()
                resultChanged = true
            }
        }
    }

    /** Reloads the category's items, highest severity first, and the count/empty views. */
    private fun showItems() {
        // Sorted descending by getSeverity, so an item of severity 3 comes before one of severity
        // 1; items of equal severity keep their order, since Kotlin's sort is stable.
        arrayList = ArrayList(ThreatAppManager.getNotInstalled(category).sortedWith(compareByDescending { it.getSeverity() }))
        adapter.setItems(arrayList)
        adapter.notifyDataSetChanged()
        // Exactly one of the list and the empty message is visible; INVISIBLE keeps the hidden
        // view's layout space.
        if (arrayList.isNotEmpty()) {
            recyclerView.visibility = View.VISIBLE
            emptyView.visibility = View.INVISIBLE
        } else {
            recyclerView.visibility = View.INVISIBLE
            emptyView.visibility = View.VISIBLE
        }
        // The count format receives the item count, for example 3 for three rows, so it always
        // matches what the list shows.
        categoryCount.text = String.format(getString(R.string.THRTAPP_DES_CAT01), arrayList.size)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow acts as back, which leads to finish and therefore to the receiver
            // cleanup and the result code.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    // A row opens the info screen: an item with a package name and no path as type 0, any item
    // with a path as type 1.
    override fun onItemClick(view: View, position: Int) {
        val item = arrayList[position]
        val intent = Intent(this, ThreatAppInfoActivity::class.java)
        intent.putExtra("category", category)
        if (!item.getPkgName().isNullOrEmpty() && item.getPath().isEmpty()) {
            intent.putExtra("type", 0)
            intent.putExtra("pkgName", item.getPkgName())
            intent.putExtra("isExcepted", item.isException())
        } else if (item.getPath().isNotEmpty()) {
            intent.putExtra("type", 1)
            intent.putExtra("isExcepted", item.isException())
            intent.putExtra("path", item.getPath())
        }
        // An item with neither a package name nor a path is launched with only the category and no
        // type extra.
        resultLauncher.launch(intent)
    }

    override fun onDeleteClick(view: View, position: Int) {
        val item = arrayList[position]
        // Same test as onItemClick: a package name with an empty path counts as an app, and
        // anything else counts as a file.
        if (!item.getPkgName().isNullOrEmpty() && item.getPath().isEmpty()) {
            // Installed apps go to the system uninstall prompt; the package receiver updates the list.
            PackageUtil.uninstallApp(this, item.getPkgName())
        } else {
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.THRTAPP_FILE_TTL02))
                .setMessage(R.string.THRTAPP_FILE_TXT03)
                .setPositiveButton(R.string.THRTAPP_APP_BTN02) { dialog, _ ->
                    dialog.dismiss()
                    // Both outcomes broadcast the removal, the failure case only after its message
                    // is dismissed with OK, so the row leaves the list either way.
                    if (File(item.getPath()).delete()) {
                        // Received by this activity's own receiver, whose handleRemovalIntent
                        // removes the entry with this path.
                        sendBroadcast(Intent("action.file.removed").putExtra("path", item.getPath()))
                    } else {
                        AlertDialog.Builder(this)
                            .setMessage(getString(R.string.THRTAPP_FILE_TXT04))
                            .setNegativeButton(R.string.COMMON_BTN_OK) { d, _ ->
                                d.dismiss()
                                sendBroadcast(Intent("action.file.removed").putExtra("path", item.getPath()))
                            }
                            .create().show()
                    }
                }
                .setNegativeButton(R.string.COMMON_BTN_CANCEL) { dialog, _ ->
                    dialog.dismiss()
                }.show()
        }
    }

    /**
     * The home-as-up arrow enabled here is what onOptionsItemSelected reacts to.
     */
    fun setupToolbar(text: String?) {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            elevation = 0f
            title = text
            setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun finish() {
        // Guarded because mReceiver is only assigned in registerPackageReceiver, and reading an
        // unassigned lateinit throws; one unregisterReceiver call removes the receiver from both
        // of its filters.
        if (this::mReceiver.isInitialized) {
            unregisterReceiver(mReceiver)
        }
        if (resultChanged) {
            setResult(111)
        }
        super.finish()
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
    }

    fun handleRemovalIntent(intent: Intent) {
        val data: Uri? = intent.data
        // For a package removal the scheme-specific part is the package name.
        val ssp = data?.schemeSpecificPart ?: ""
        if (intent.action == Intent.ACTION_PACKAGE_REMOVED) {
            // A package removal first records the removed status in the database for that package,
            // then drops entries with that package name and an empty path from the category.
            threatDb?.updateThreatAppDataByRemoveStatus(true, ssp)
            ThreatAppManager.removeMatching(category, ssp, "")
        } else if (intent.action == "action.file.removed") {
            // File removals match on path only, with an empty package name.
            ThreatAppManager.removeMatching(category, "", intent.getStringExtra("path") ?: "")
        } else {
            // Any other action returns before the reload, leaving resultChanged untouched.
            return
        }
        showItems()
        resultChanged = true
    }

    fun registerPackageReceiver() {
        // One receiver object serves both filters, so every removal, of a package or of a file,
        // goes through handleRemovalIntent.
        mReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A null intent is ignored.
                intent ?: return
                handleRemovalIntent(intent)
            }
        }

        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            // Package broadcasts carry a package: data URI, and a filter without this scheme would
            // not match them.
            addDataScheme("package")
        }
        registerReceiver(mReceiver, filter)

        // The file action carries no data, so it needs its own filter without a scheme; not
        // exported, so only this app can deliver it.
        val localFilter = IntentFilter().apply {
            addAction("action.file.removed")
        }
        ContextCompat.registerReceiver(this, mReceiver, localFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }
}
