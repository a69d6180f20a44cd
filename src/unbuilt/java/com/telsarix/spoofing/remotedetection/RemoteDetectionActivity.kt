/*
 * Shows the installed apps named in the "pkgs" intent extra and updates their status from the
 * results of a root check scan. onCreate fills remoteHashSet through loadPackages before the
 * adapter is created, and refreshList copies the set into the adapter. Each onResume starts a new
 * scan. Its listener gives status 20, on the main thread, to entries missing from the reported
 * description. A click maps a list position back to the set and opens that package's app info
 * screen.
 */
package com.telsarix.spoofing.remotedetection

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telsarix.enginesdk.rc.RootCheckInfo
import com.telsarix.enginesdk.rc.RootCheckListener
import com.telsarix.enginesdk.rc.RootCheckStatus
import com.telsarix.spoofing.remotedetection.RemoteDetectionManager.RemoteDetectionData
import com.telsarix.v3mobileplus.R
import com.telsarix.v3mobileplus.interoperation.rootchecker.RootCheckScanManager
import common.AppInfoLauncher
import common.RemoteDetectionListener
import java.util.stream.Collectors

class RemoteDetectionActivity : AppCompatActivity(), RemoteDetectionListener {

    lateinit var recyclerView: RecyclerView
    /**
     * Holds one entry per installed package from the extra. Adapter positions follow this set's
     * iteration order, not the order in the extra.
     */
    lateinit var remoteHashSet: HashSet<RemoteDetectionData>
    lateinit var adapter: RemoteDetectionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        setContentView(R.layout.activity_remote_detection)

        setupToolbar()

        // remoteHashSet is created in loadPackages, or left empty when no package list is given.
        val pkgs = intent.getStringExtra("pkgs")
        if (pkgs != null) {
            loadPackages(this, pkgs)
        } else {
            remoteHashSet = HashSet()
        }

        recyclerView = findViewById(R.id.remote_detection_list)
        adapter = RemoteDetectionAdapter(this)
        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(false)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter.setListener(this)
        refreshList()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshList() {
        // The set is copied into a new list on each call, so the adapter receives a list rather
        // than the set itself.
        val listData = remoteHashSet.stream().collect(Collectors.toList()) as ArrayList<RemoteDetectionData>
        adapter.setItems(listData)
        if (remoteHashSet.size > 0) {
            recyclerView.visibility = View.VISIBLE
        } else {
            // An empty set hides the list with INVISIBLE, so the view keeps its layout space.
            recyclerView.visibility = View.INVISIBLE
        }
        adapter.notifyDataSetChanged()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
    }

    override fun onResume() {
        super.onResume()
        // A new listener is created and a scan started on every resume, so returning to the screen
        // runs the check again.
        RootCheckScanManager.startScan(applicationContext, createRootCheckListener())
    }

    override fun onItemClick(view: View, position: Int) {
        // The position is looked up in a list rebuilt from the set the same way refreshList builds
        // the adapter's list. A click lands on the shown row only while both walks of the set give
        // the same order.
        val listData = remoteHashSet.stream().collect(Collectors.toList()) as ArrayList<RemoteDetectionData>?
        if (listData != null) {
            val data = listData[position]
            if (data != null) {
                val pkgName = data.pkgName
                if (pkgName != null) {
                    AppInfoLauncher.open(this@RemoteDetectionActivity, pkgName)
                }
            }
        }
    }

    // UI
    fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Set up the back button
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.elevation = 0f
            actionBar.setTitle(getString(R.string.THRTAPP_REMT_DES_TTL01))
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    fun loadPackages(context: Context, pkgs: String) {
        // Clearing an existing set makes a repeated call replace the entries instead of adding to
        // them.
        if (!::remoteHashSet.isInitialized)
            remoteHashSet = HashSet()
        else
            remoteHashSet.clear()

        // The extra is a ";"-separated package list, e.g. "a.b;c.d" gives two entries. An empty
        // part or an uninstalled package is skipped.
        val pkgsArr = pkgs.split(";")
        pkgsArr.forEach {
            val appInfo = try {
                context.packageManager.getApplicationInfo(it, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                return@forEach
            }
            val appName = context.packageManager.getApplicationLabel(appInfo) as String
            // Every new entry starts with status 19, which the scan listener may later change to
            // 20.
            val date = RemoteDetectionData(
                appName,
                it,
                19,
                0
            )
            remoteHashSet.add(date)
        }
    }


    fun createRootCheckListener(): RootCheckListener {
        return object : RootCheckListener {
            override fun onStop() {}

            /**
             * The description is read as a ";"-separated package list. A null or empty description
             * resets every entry; otherwise only entries not mentioned are reset. For example,
             * with entries a.b and c.d and a description of "a.b", only c.d gets status 20 and a.b
             * keeps 19.
             */
            override fun onCheck(v: Int, status: RootCheckStatus?, rcInfo: RootCheckInfo?) {
                val pkgs = rcInfo?.description
                if (pkgs == null || pkgs.isEmpty()) {
                    // Status changes and the adapter notify are posted with runOnUiThread so they
                    // run on the main thread that owns the views.
                    runOnUiThread {
                        resetAllStatus(this@RemoteDetectionActivity)
                    }
                } else {
                    val pkgsArr = pkgs.split(";")
                    runOnUiThread {
                        resetStatusMissingFrom(
                            this@RemoteDetectionActivity,
                            pkgsArr,
                            pkgs
                        )
                    }
                }
            }

            private fun resetStatusMissingFrom(
                activity: RemoteDetectionActivity,
                list: List<String>,
                pkgs: String?
            ) {
                activity.remoteHashSet.forEach { data ->
                    when {
                        list.isNotEmpty() -> {
                            // The package name is searched for in the whole description string,
                            // not in the split list.
                            if (pkgs?.contains(data.pkgName) == false)
                                data.setServiceStatus(20)
                        }
                        else -> {
                            activity.remoteHashSet.forEach {
                                it.setServiceStatus(20)
                            }
                        }
                    }
                }
                // A single notify after the loop redraws all rows. The list's visibility is not
                // rechecked here.
                activity.adapter.notifyDataSetChanged()
            }

            private fun resetAllStatus(activity: RemoteDetectionActivity) {
                // Each entry ends with status 20, whatever status it had before.
                activity.remoteHashSet.forEach { data ->
                    activity.remoteHashSet.forEach {
                        it.setServiceStatus(20)
                    }
                }
                activity.adapter.notifyDataSetChanged()
            }
        }
    }

}
