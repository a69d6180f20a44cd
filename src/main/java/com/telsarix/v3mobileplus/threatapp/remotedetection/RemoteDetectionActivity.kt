/*
 * Lists the installed packages named in the "pkgs" intent extra and refreshes their status from
 * the root check engine. onCreate builds remoteHashSet through loadRemoteDetections, wires up the
 * RecyclerView and adapter, and pushes a list copy of the set with updateList. Each onResume
 * starts the engine with a new listener, whose onCheck rewrites serviceStatus on the UI thread and
 * refreshes the adapter. A click maps its position into a fresh list copy of the same set and
 * opens that package's app settings.
 */
package com.telsarix.v3mobileplus.threatapp.remotedetection

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telsarix.enginesdk.rootcheck.RootCheckInfo
import com.telsarix.enginesdk.rootcheck.RootCheckListener
import com.telsarix.enginesdk.rootcheck.RootCheckRequest
import com.telsarix.v3mobileplus.R
import com.telsarix.v3mobileplus.interoperation.rootchecker.RootCheckScanManager
import com.igaworks.dfinery.internal.logging.PackageUtil
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper
import com.telsarix.v3mobileplus.threatapp.ItemClickListener
import java.util.HashSet
import java.util.stream.Collectors

class RemoteDetectionActivity : AppCompatActivity(), ItemClickListener {
    lateinit var adapter: RemoteDetectionAdapter
    lateinit var recyclerView: RecyclerView
    /**
     * The source for the rows. The adapter and click handling both read list copies of it, in the
     * set's iteration order.
     */
    lateinit var remoteHashSet: HashSet<RemoteDetectionManager.RemoteDetectionData>

    private fun setupToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val ab: ActionBar? = supportActionBar
        if (ab != null) {
            ab.elevation = 0f
            ab.title = getString(R.string.THRTAPP_REMT_DES_TTL01)
            ab.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * The adapter gets a new list holding the same entry objects, so status changes on those
     * entries show on refresh. Entries added to or removed from the set only show after this runs
     * again.
     */
    private fun updateList() {
        val dataSet: ArrayList<RemoteDetectionManager.RemoteDetectionData> =
            remoteHashSet.stream().collect(Collectors.toList()) as ArrayList<RemoteDetectionManager.RemoteDetectionData>
        adapter.setData(dataSet)
        // An empty set hides the list, though INVISIBLE keeps its layout space.
        if (remoteHashSet.size > 0) {
            recyclerView.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.INVISIBLE
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Each call makes a new listener bound to this activity; its onStop does nothing.
     */
    fun createRootCheckListener(): RootCheckListener {
        val className = this@RemoteDetectionActivity

        return object : RootCheckListener {
            override fun onCheck(checkType: Int, request: RootCheckRequest?, info: RootCheckInfo?) {
                // The engine's description is split on ';'. A null or empty description marks
                // every entry with status 20.
                val appNames: String? = info?.getDescription()
                if (appNames != null && appNames.isNotEmpty()) {
                    val appNameList: List<String> = appNames.split(";")
                    // Status changes and the adapter refresh run on the UI thread, whichever
                    // thread calls onCheck.
                    className?.runOnUiThread {
                        kotlin.run {
                            for (data in remoteHashSet) {
                                if (appNameList.isEmpty()) {
                                    for (data in remoteHashSet) {
                                        data.serviceStatus = 20
                                    }
                                } else if (!appNames.contains(data.pkgName)) {
                                    data.serviceStatus = 20
                                }
                            }
                            adapter.notifyDataSetChanged()
                        }
                    }
                } else {
                    className?.runOnUiThread {
                        kotlin.run {
                            for (data in remoteHashSet) {
                                for (data in remoteHashSet) {
                                    data.serviceStatus = 20
                                }
                            }
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }

            override fun onStop() {
            }
        }
    }

    /**
     * Fills remoteHashSet from the ';'-separated pkgs string, each entry starting with status 19.
     * A package that is not installed is skipped.
     */
    fun loadRemoteDetections(context: Context, pkgs: String) {
        // Creates the set on first use and otherwise empties it, so each call replaces the
        // previous entries.
        if (!this::remoteHashSet.isInitialized) {
            remoteHashSet = HashSet<RemoteDetectionManager.RemoteDetectionData>()
        } else {
            remoteHashSet.clear()
        }

        val pkgList: List<String> = pkgs.split(";")
        pkgList.forEach {
            // return@forEach leaves only this lambda call, and the loop goes on with the next
            // package.
            val appInfo: ApplicationInfo = try {
                context.packageManager.getApplicationInfo(it, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                return@forEach
            }
            val appLabel: String = context.packageManager.getApplicationLabel(appInfo) as String
            val remote = RemoteDetectionManager.RemoteDetectionData(
                appLabel,
                it,
                19,
                0L
            )
            remoteHashSet.add(remote)
        }
    }

    /**
     * Paired with the transition call in onCreate; it runs on every finish, including the Up
     * button path.
     */
    override fun finish() {
        super.finish()
        ActivityCompatHelper().overrideTransition(this, 1)
    }

    /**
     * Rebuilds the list from the set. It lines up with the adapter's list only because an
     * unchanged HashSet iterates in the same order each time, so the set must not gain or lose
     * entries between updateList and a click.
     */
    override fun onItemClick(view: View, position: Int) {
        val dataSet: ArrayList<RemoteDetectionManager.RemoteDetectionData>? =
            remoteHashSet.stream().collect(Collectors.toList()) as ArrayList<RemoteDetectionManager.RemoteDetectionData>?
        val pkgName = dataSet?.get(position)?.pkgName
        if (pkgName != null) {
            PackageUtil.openAppSettings(this, pkgName)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityCompatHelper().overrideTransition(this, 0)
        setContentView(R.layout.activity_remote_detection)
        setupToolbar()
        // Without the extra, the list starts empty.
        val pkgs = intent.getStringExtra("pkgs")
        if (pkgs != null) {
            loadRemoteDetections(this, pkgs)
        } else {
            remoteHashSet = HashSet<RemoteDetectionManager.RemoteDetectionData>()
        }

        recyclerView = findViewById(R.id.remote_detection_list)
        adapter = RemoteDetectionAdapter(this)
        recyclerView.setAdapter(adapter)
        recyclerView.setHasFixedSize(false)
        recyclerView.setLayoutManager(LinearLayoutManager(this))

        adapter.setClickListener(this)
        // Runs after the adapter exists, since updateList uses it.
        updateList()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up acts like Back, and the item is still passed on to super.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Starts the engine on every resume, each time with a new listener, so statuses refresh
        // when the activity comes back, for example from app settings opened by a click.
        RootCheckScanManager.startRootCheckEngine(applicationContext, createRootCheckListener());
    }
}
