package com.telsarix.spoofing.threatapp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telsarix.v3mobileplus.R
import com.telsarix.v3mobileplus.utils.notification.AntiVirusNotificationUtil
import java.io.File
import o.ExceptionItem
import o.ItemListener
import o.PackageHelper
import o.SpoofingDatabase
import o.StatusUpdater
import o.ThreatAppAdapter
import o.ThreatStatus

class ThreatAppDetailActivity : AppCompatActivity(), ItemListener, View.OnClickListener {

    private lateinit var recyclerView: RecyclerView
    lateinit var categoryCount: TextView
    private lateinit var emptyView: TextView
    lateinit var adapter: ThreatAppAdapter

    private var category = ""
    private var threatDb: SpoofingDatabase? = null
    private var arrayList = ArrayList<ExceptionItem>()
    private lateinit var mReceiver: BroadcastReceiver
    private lateinit var mTouchHelper: TouchHelper
    private var resultChanged = false
    lateinit var resultLauncher: ActivityResultLauncher<Intent>

    companion object {
        var shouldRefresh = true
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        setContentView(R.layout.activity_threatapp_detail)

        val categoryImg            : ImageView = findViewById(R.id.icon)
        val categoryText           : TextView  = findViewById(R.id.ca_info)
        recyclerView                       = findViewById(R.id.detail_list)
        categoryCount                      = findViewById(R.id.app_count)
        emptyView                          = findViewById(R.id.text_empty)
        threatDb                           = SpoofingDatabase()

        category = intent.getStringExtra("category") ?: ""
        setupToolbar(intent?.getStringExtra("title"))

        val imgArray = resources.obtainTypedArray(R.array.threat_category_img)
        val textArray = resources.getStringArray(R.array.threat_category_des)

        // getIndex returns -1 for an unknown category; the header image and text are then left as
        // the layout sets them.
        val type = THREAT.getIndex(category)
        if (type != -1) {
            categoryImg.setBackgroundResource(imgArray.getResourceId(type, 0))
            categoryText.text = textArray[type]
        }
        // The typed array is a shared resource and has to be recycled once the resource id has
        // been read.
        imgArray.recycle()


        // Highest priority first
        ThreatAppManager.getThreatApps(category).run {
            arrayList.addAll(this)
            // Sorting copies into a new list, so the adapter receives a list separate from the one
            // filled above.
            arrayList = ArrayList(arrayList.sortedWith(compareByDescending { it.priority }))
        }

        adapter = ThreatAppAdapter(this).apply {
            updateItems(arrayList)
        }
        recyclerView.apply {
            setHasFixedSize(false)
            layoutManager = LinearLayoutManager(this@ThreatAppDetailActivity)
            this@ThreatAppDetailActivity.adapter.setListener(this@ThreatAppDetailActivity)
            adapter = this@ThreatAppDetailActivity.adapter
        }
        if (arrayList.isNotEmpty()) {
            recyclerView.visibility = View.VISIBLE
            emptyView.visibility = View.INVISIBLE
            categoryCount.text = String.format(getString(R.string.THRTAPP_DES_CAT01), arrayList.size)
        } else {
            recyclerView.visibility = View.INVISIBLE
            emptyView.visibility = View.VISIBLE
            // The empty state still shows the count text, formatted with zero.
            categoryCount.text = String.format(getString(R.string.THRTAPP_DES_CAT01), 0)
        }

        //Add swipe touch helper
        mTouchHelper = TouchHelper().apply {
            setRecyclerView(recyclerView)
            setLayoutId(R.id.layout)
            // The malware category allows no swipe. Elsewhere dismiss is enabled from the shared
            // flag, which the callback clears after the first dismiss, so later instances start
            // with it off.
            if (category == THREAT.TYPE_ITEM_MALWARE.getCategory()) setSwipeEnabled(false) else enableDismiss(shouldRefresh, RefreshResetCallback())
            // The swipe threshold is 80dp converted to pixels for this screen's density, e.g.
            // 160px at 2x density.
            setThreshold(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80f, resources.displayMetrics))
            setItemClickListener(object : TouchHelper.ItemClickListener {
                override fun onItemClick(v: View, pos: Int) {
                    val intent = Intent(this@ThreatAppDetailActivity, ThreatAppInfoActivity::class.java)
                    intent.putExtra("category", category)

                    // Items with a package name and no path open the info screen as type 0; any
                    // item with a path opens as type 1. An item with neither gets no type extra.
                    if (!arrayList[pos].pkgName.isNullOrEmpty() && arrayList[pos].path.isEmpty()) {
                        //package
                        intent.run {
                            putExtra("type", 0)
                            putExtra("pkgName", arrayList[pos].pkgName)
                            putExtra("isExcepted", arrayList[pos].isExcepted)
                        }
                    } else if (arrayList[pos].path.isNotEmpty()) {
                        //file
                        intent.run {
                            putExtra("type", 1)
                            putExtra("isExcepted", arrayList[pos].isExcepted)
                            putExtra("path", arrayList[pos].path)
                        }
                    }
                    resultLauncher.launch(intent)
                }
            })
        }
        registerPackageReceiver()

        // Registered inside onCreate, before the activity is started, as the result API requires.
        // Result code 111 is the same code this screen returns to its own caller, so a change made
        // deeper in the stack also marks this screen as changed.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == 111) {
                arrayList.clear()
                ThreatAppManager.getThreatApps(category).run {
                    arrayList.addAll(this)
                }
                categoryCount.text = String.format(getString(R.string.THRTAPP_DES_CAT01), arrayList.size)
                if(arrayList.isNotEmpty()){
                    recyclerView.visibility = View.VISIBLE
                    emptyView.visibility = View.INVISIBLE
                    // Highest priority first
                    arrayList = ArrayList(arrayList.sortedWith(compareByDescending { it.priority }))
                    adapter.updateItems(arrayList)
                    adapter.notifyDataSetChanged()
                } else {
                    recyclerView.visibility = View.INVISIBLE
                    emptyView.visibility = View.VISIBLE
                    categoryCount.text = String.format(getString(R.string.THRTAPP_DES_CAT01), 0)
                }
                resultChanged = true
            }
        }
    }

    private class RefreshResetCallback : TouchHelper.DismissListener {
        override fun onDismiss() {
            shouldRefresh = false
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The exception list menu is offered only where items can be excepted, which excludes
        // malware, matching the disabled swipe above.
        if (category != THREAT.TYPE_ITEM_MALWARE.getCategory()) {
            menuInflater.inflate(R.menu.threat_app_exception_menu, menu)

            menu?.findItem(R.id.threat_exception)?.run {
                actionView?.run {
                    findViewById<ConstraintLayout>(R.id.threat_app_list)?.run {
                        setOnClickListener(this@ThreatAppDetailActivity)
                    }
                }
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onItemClick(v: View, pos: Int) {
        try {
            if (!arrayList[pos].pkgName.isNullOrEmpty() && arrayList[pos].path.isEmpty()) {
                // Items with a package name and no path are installed apps; everything else,
                // including items with a blank package name, is handled as a file.
                PackageHelper.uninstall(
                        this,
                        arrayList[pos].pkgName
                )
            } else {
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.THRTAPP_FILE_TTL02))
                    .setMessage(R.string.THRTAPP_FILE_TXT03)
                    .setPositiveButton(R.string.THRTAPP_APP_BTN02) { dialog, _ ->
                        dialog.dismiss()
                        val file = File(arrayList[pos].path)
                        if (file.delete()) {
                            // The same broadcast goes out whether or not the delete succeeded, so
                            // the row is dropped from the list either way, after an error dialog
                            // on failure.
                            sendBroadcast(Intent("action.file.removed").putExtra("EXTRA_INDEX", pos))
                        } else {
                            AlertDialog.Builder(this)
                                .setMessage(getString(R.string.THRTAPP_FILE_TXT04))
                                .setNegativeButton(R.string.COMMON_BTN_OK) { d, _ ->
                                    d.dismiss()
                                    sendBroadcast(Intent("action.file.removed").putExtra("EXTRA_INDEX", pos))
                                }
                                .create().show()
                        }
                    }
                    .setNegativeButton(R.string.COMMON_BTN_CANCEL) { dialog, _ ->
                        dialog.dismiss()
                    }.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onItemLongClick(v: View, pos: Int) {
        mTouchHelper.reset()
        // File items cannot be excepted; system apps and priority 3 items get a refusal message;
        // only the remaining apps offer the exception action.
        if (arrayList[pos].path.isNotEmpty()) {
            AlertDialog.Builder(this).apply {
                setTitle(getString(R.string.THRTAPP_EXCP_TTL02))
                setMessage(getString(R.string.THRTAPP_EXCP_TXT03))
                setNegativeButton(R.string.COMMON_BTN_OK) { dialog, _ ->
                    dialog.dismiss()
                }
                create().show()
            }
        } else if (arrayList[pos].isSystemApp || arrayList[pos].priority == 3) {
            AlertDialog.Builder(this).apply {
                setTitle(getString(R.string.THRTAPP_EXCP_TTL02))
                setMessage(getString(R.string.THRTAPP_EXCP_TXT02))
                setNegativeButton(R.string.COMMON_BTN_OK) { dialog, _ ->
                    dialog.dismiss()
                }
                create().show()
            }
        } else {
            AlertDialog.Builder(this).apply {
                setTitle(getString(R.string.THRTAPP_EXCP_TTL01))
                setMessage(getString(R.string.THRTAPP_EXCP_TXT01))
                setNegativeButton(R.string.COMMON_BTN_CANCEL) { dialog, _ ->
                    dialog.dismiss()
                }
                setPositiveButton(R.string.THRTAPP_EXCP_BTN01) { dialog, _ ->
                    dialog.dismiss()
                    removeAllWithAnimation(pos)
                }
                create().show()
            }
        }
    }

    fun removeAllWithAnimation(position: Int) {
        resultChanged = true
        val item = arrayList[position]
        ThreatAppManager.addException(category, item.pkgName ?: "")
        // Every row with the same package name is dropped, not only the pressed one, because the
        // exception is recorded per package for this category.
        arrayList.removeAll { h -> item.pkgName == h.pkgName }
        Toast.makeText(this, R.string.THRTAPP_EXCP_TOAST01, Toast.LENGTH_LONG).show()
        categoryCount.text = String.format(getString(R.string.THRTAPP_DES_CAT01), arrayList.size)

        if (arrayList.isNotEmpty()) {
            recyclerView.visibility = View.VISIBLE
            emptyView.visibility = View.INVISIBLE
            adapter.updateItems(arrayList)
        } else {
            recyclerView.visibility = View.INVISIBLE
            emptyView.visibility = View.VISIBLE
            categoryCount.text = String.format(getString(R.string.THRTAPP_DES_CAT01), 0)
        }
        // The dismiss animation runs on the old position after the list is already updated; the
        // full redraw waits until the animation ends so the row is not replaced while it moves.
        mTouchHelper.startItemAnimation(position, object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                adapter.notifyDataSetChanged()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
    }

    override fun onItemSelected(v: View, pos: Int) {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.threat_app_list -> {
                val intent = Intent(this, ThreatAppExceptionListActivity::class.java)
                intent.putExtra("category", category)
                resultLauncher.launch(intent)
            }
        }
    }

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
        // The receiver is unregistered in finish() rather than onDestroy, so it stays registered
        // only until the screen is closed through finish(). The isInitialized check covers
        // finish() being reached before registration ran.
        if (this::mReceiver.isInitialized) {
            unregisterReceiver(mReceiver)
        }
        // Code 111 tells the caller that the list changed and should be reloaded.
        if (resultChanged) {
            setResult(111)
        }
        super.finish()
        // The reverse slide pairs with the entry animation set in onCreate.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
    }

    fun handleRemovalIntent(intent: Intent) {
        val data: Uri? = intent.data
        // For a package removal the scheme-specific part is the package name; the file action
        // carries no data, so ssp is empty there.
        val ssp = data?.schemeSpecificPart ?: ""
        if (intent.action == Intent.ACTION_PACKAGE_REMOVED || intent.action == "action.file.removed") {
            // A threat is only removed from the shared status when one exists; once none remain,
            // the notification and the status display are refreshed, passing 1 to the notification
            // update.
            if (ThreatStatus.getInstance().hasThreats(this, true)) {
                ThreatStatus.getInstance().remove(ssp)
                if (!ThreatStatus.getInstance().hasThreats(this, true)) {
                    AntiVirusNotificationUtil.updateNotification(this, 1)
                    StatusUpdater.getInstance().update(this)
                }
            }

            var pos = -1

            if (intent.action == Intent.ACTION_PACKAGE_REMOVED) {
                // The loop does not break, so if a package appears more than once without a path,
                // the last match wins as the animated row.
                for (h in arrayList) {
                    if (h.pkgName == ssp && h.path == "") {
                        pos = arrayList.indexOf(h)
                    }
                }

                threatDb?.updateRemoved(true, ssp)
                ThreatAppManager.removeThreatApp(category, ssp, "")
            } else if (intent.action == "action.file.removed") {
                pos = intent.getIntExtra("EXTRA_INDEX", -1)
                if (pos == -1) {
                    val path = intent.getStringExtra("path")
                    for (i in arrayList.indices) {
                        if (arrayList[i].path == path) {
                            // The path comes from the sender's extra; the loop only reaches this
                            // line when some item's path equals it, and a null path matches no
                            // item path here.
                            ThreatAppManager.removeThreatApp(category, "", path!!)
                            val threatData = threatDb?.findByPath(path)
                            if ((threatData?.count ?: 0L) == 0L) {
                                threatDb?.deleteEntry(arrayList[i].pkgName, path)
                            }
                            pos = i
                        }
                    }
                } else {
                    // Here pos is the list index sent by onItemClick, so it is only valid if
                    // arrayList has not been rebuilt or reordered since that dialog was shown.
                    val path = arrayList[pos].path
                    val pkgName = arrayList[pos].pkgName
                    ThreatAppManager.removeThreatApp(category, "", path)
                    val threatData = threatDb?.findByPath(path)
                    // With a nonzero count the entry is deleted; with zero or no record it is
                    // updated instead. The branch for a -1 index does the opposite test, deleting
                    // only on zero.
                    if ((threatData?.count ?: 0L) != 0L) {
                        threatDb?.deleteEntry(pkgName, path)
                    } else {
                        threatDb?.updateEntry(pkgName, path)
                    }
                }
            }

            val pkgs = ThreatAppManager.getThreatApps(category)
            if (pkgs.isNotEmpty()) {
                recyclerView.visibility = View.VISIBLE
                emptyView.visibility = View.INVISIBLE
                // Highest priority first
                arrayList = ArrayList(pkgs.sortedWith(compareByDescending { it.priority }))
                adapter.updateItems(arrayList)
                if (pos != -1) {
                    mTouchHelper.startItemAnimation(pos, object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) {
                        }

                        override fun onAnimationEnd(animation: Animation?) {
                            adapter.notifyDataSetChanged()
                        }

                        override fun onAnimationRepeat(animation: Animation?) {
                        }

                    })
                }
                categoryCount.text = String.format(getString(R.string.THRTAPP_DES_CAT01), pkgs.size)
            } else if (pos != -1) {
                mTouchHelper.startItemAnimation(pos, object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        emptyView.visibility = View.VISIBLE
                        recyclerView.visibility = View.INVISIBLE
                        categoryCount.text = String.format(getString(R.string.THRTAPP_DES_CAT01), 0)
                    }

                    override fun onAnimationRepeat(animation: Animation?) {
                    }
                })
            }
            // Set for any removal this receiver handles, even if no row of this category was
            // affected.
            resultChanged = true
        }
    }

    fun registerPackageReceiver() {
        mReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                intent ?: return
                handleRemovalIntent(intent)
            }
        }

        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            addDataScheme("package")
        }
        // This filter only matches intents with the "package" data scheme, which is why the file
        // action needs its own filter without a scheme.
        registerReceiver(mReceiver, filter)

        val localFilter = IntentFilter().apply {
            addAction("action.file.removed")
        }
        // The same receiver object is registered a second time for the app-local file action, not
        // exported, so only this app can deliver it; one unregister in finish() is expected to
        // cover both registrations.
        ContextCompat.registerReceiver(this, mReceiver, localFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }
}
