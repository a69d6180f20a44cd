/*
 * Runs the permission requests a feature needs, one at a time, until none is missing.
 * checkAndRequest asks nextMissing for the first gap in a fixed order: runtime rights first, then
 * overlay, notification access, usage access and storage. It then either asks the system or opens
 * the matching settings page through settingsLauncher while a coroutine watches for the grant.
 * Each return, whether from the launcher, the runtime dialog or a new intent, runs checkAndRequest
 * again. readExtras falls back to the current values, so extras survive a new intent that omits
 * them.
 */
package com.telsarix.v3mobileplus.spoofing

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.telsarix.v3mobileplus.R
import com.telsarix.v3mobileplus.privacy.CollaborationViewType
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Asks for what a detection feature needs before it is switched on. The "options" extra is a set of
 * bits: 1 the phone and contacts rights (and, from Android 11, storage), 2 notification access,
 * 4 usage access, 8 drawing over other apps (phishing = 3, threat apps = 5, spoofing = 11). Special
 * rights are granted in the system settings; the screen polls for them (startWatchingPermission)
 * and is brought back with "from" = 1. When nothing is missing it returns RESULT_OK.
 */
class SpoofingPermissionCheckActivity : AppCompatActivity() {

    /**
     * DEFAULT stands for the group of runtime rights; each other value maps to one settings page.
     */
    enum class PERMISSIONS { DEFAULT, OVERLAY, STORAGE, NOTI_ACCESS, USAGESTATS }

    val spoofingManager: SpoofingManager = SpoofingManager.getInstance()

    private var options = 0
    private var launchedType = 0
    private var requestCode: String? = null
    private var collaborationViewType = CollaborationViewType.NONE
    private var collaborationPackageName = ""
    /**
     * The coroutine polling for a special right. It is cancelled before each new request and on
     * destroy, so at most one watcher runs.
     */
    private var watchJob: Job? = null
    private lateinit var settingsLauncher: ActivityResultLauncher<Intent>

    fun getOptions(): Int = options

    fun getLaunchedType(): Int = launchedType

    fun getRequestCode(): String? = requestCode

    fun getCollaborationViewType(): CollaborationViewType = collaborationViewType

    fun getCollaborationPackageName(): String = collaborationPackageName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_spoofing_permission_check)
        // Registered in onCreate because activity-result launchers must be registered before the
        // activity is started. Coming back from any settings page runs the check again.
        settingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            checkAndRequest()
        }
        readExtras(intent)
        findViewById<Button>(R.id.btn_permission_allow).setOnClickListener { checkAndRequest() }
        findViewById<Button>(R.id.btn_permission_cancel).setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
        SpoofingPermissionCheckActivityOnCreate31.updateCollaborationView(this, collaborationPackageName)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent comes first so that later getIntent calls return the new intent.
        setIntent(intent)
        readExtras(intent)
        // Back from a settings screen whose right is now granted: go on with the next one.
        if (intent.getIntExtra("from", 0) == 1) checkAndRequest()
    }

    override fun onDestroy() {
        watchJob?.cancel()
        super.onDestroy()
    }

    private fun readExtras(intent: Intent) {
        // Each extra falls back to the current value, so a new intent without it keeps what the
        // first one set.
        options = intent.getIntExtra("options", options)
        launchedType = intent.getIntExtra("launch_type", launchedType)
        // Read through the extras bundle so "code" may be of any type, for example an Int 5
        // becomes "5".
        requestCode = intent.extras?.get("code")?.toString() ?: requestCode
        collaborationViewType = CollaborationViewType.fromValue(
            intent.getIntExtra("INTENT_EXTRA_COLLABORATION_VIEW_TYPE", collaborationViewType.value)
        )
        collaborationPackageName = intent.getStringExtra("INTENT_EXTRA_COLLABORATION_PACKAGE_NAME") ?: collaborationPackageName
        intent.getStringExtra("feature")?.let {
            findViewById<TextView>(R.id.tv_permission_feature).text = it
        }
    }

    fun updateCollaborationView(type: CollaborationViewType, customerName: String, packageName: String) {
        val view = findViewById<TextView>(R.id.tv_permission_collaboration)
        // Shown only for BI collaboration with a non-empty name; otherwise the view is removed
        // from the layout.
        if (type == CollaborationViewType.BI && customerName.isNotEmpty()) {
            view.text = customerName
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    /** The runtime rights of bit 1 that are still missing. */
    fun missingRuntimePermissions(): List<String> {
        // Without bit 1 no runtime right is asked for, for example options 2 gives an empty list.
        if (options and 1 == 0) return emptyList()
        val wanted = mutableListOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS)
        // From Android 11 the phone number needs its own right, so it joins the list there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) wanted.add(Manifest.permission.READ_PHONE_NUMBERS)
        return wanted.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
    }

    /** The next right to ask for, or null when everything the options ask for is granted. */
    fun nextMissing(): PERMISSIONS? = when {
        // Order matters. For example, spoofing options 11 (bits 1, 2 and 8), with everything
        // granted except overlay and notification access, yields OVERLAY first and NOTI_ACCESS on
        // the next round.
        missingRuntimePermissions().isNotEmpty() -> PERMISSIONS.DEFAULT
        options and 8 != 0 && !spoofingManager.hasOverlayPermission(this) -> PERMISSIONS.OVERLAY
        options and 2 != 0 && !spoofingManager.hasNotificationAccessPermission(this) -> PERMISSIONS.NOTI_ACCESS
        options and 4 != 0 && !spoofingManager.hasUsageStatsPermission(this) -> PERMISSIONS.USAGESTATS
        // On Android 11 and later, storage counts as granted with either the storage right or
        // all-files access.
        options and 1 != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
            !(spoofingManager.hasStoragePermission(this) || spoofingManager.isAllFilesAccessGranted()) -> PERMISSIONS.STORAGE
        else -> null
    }

    fun checkAndRequest() {
        // Stops the watcher of the previous request so only the request made below is polled.
        watchJob?.cancel()
        when (val missing = nextMissing()) {
            null -> {
                setResult(RESULT_OK, Intent().putExtra("options", options))
                finish()
            }
            PERMISSIONS.DEFAULT ->
                ActivityCompat.requestPermissions(this, missingRuntimePermissions().toTypedArray(), REQUEST_RUNTIME)
            else -> {
                when (missing) {
                    PERMISSIONS.OVERLAY -> spoofingManager.openOverlaySettings(this, settingsLauncher)
                    PERMISSIONS.NOTI_ACCESS -> spoofingManager.openNotificationListenerSettings(this, settingsLauncher)
                    PERMISSIONS.USAGESTATS -> spoofingManager.openUsageAccessSettings(this, settingsLauncher)
                    else -> spoofingManager.openAllFilesAccessSettings(this, settingsLauncher)
                }
                // Polls on the activity's lifecycle scope, so the polling also ends when the
                // activity is destroyed.
                watchJob = lifecycleScope.launch { startWatchingPermission(missing, this@SpoofingPermissionCheckActivity) }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_RUNTIME) return
        // 0 is PERMISSION_GRANTED. An empty result, as when the request is interrupted, counts as
        // a refusal and closes the screen.
        if (grantResults.isNotEmpty() && grantResults.all { it == 0 }) {
            checkAndRequest()
        } else {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    companion object {
        /**
         * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
         */
        const val REQUEST_RUNTIME = 7102
    }
}
