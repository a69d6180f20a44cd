/*
 * Shows a dialog asking the user to grant one of two permissions, chosen by the Int extra under
 * key "type": usage-stats access (0) or notification-listener access (1). Confirming the dialog
 * starts a polling coroutine and opens the matching settings screen through SpoofingManager,
 * handing it a launcher whose result callback cancels the poll. When the poll sees the permission
 * granted, it starts this activity again with CLEAR_TOP. onResume then finishes the activity
 * because the check passes. On destroy, two permission-related user properties are sent.
 */
package com.telsarix.v3mobileplus.interoperation.rootchecker

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.telsarix.v3mobileplus.R
import com.telsarix.v3mobileplus.analytics.UserProperty
import com.telsarix.v3mobileplus.spoofing.SpoofingManager
import com.igaworks.dfinery.internal.dialog.DialogFactory
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PermissionSetupActivity : AppCompatActivity() {

    private lateinit var spoofingManager: SpoofingManager

    companion object {
        /**
         * Values for the "type" extra; any other value shows no dialog and never finishes in
         * onResume.
         */
        @JvmField
        var typeDefault = 0
        @JvmField
        var typeSpecial = 1

        @JvmField
        var extraKeyType = "type"
    }

    /**
     * Holds the running poll so the settings-result callback can stop it.
     */
    private var watchJob: Job? = null
    private var permissionType: Int = 0

    private lateinit var jobCancelForLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps a touch outside the window from closing the activity before the user answers.
        setFinishOnTouchOutside(false)

        intent.extras?.let {
            permissionType = it.getInt(extraKeyType, typeDefault)
        }

        // Runs when the user comes back from the settings screen; the poll is stopped there, and
        // onResume checks the permission from then on.
        jobCancelForLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (watchJob != null && watchJob!!.isActive) {
                watchJob!!.cancel()
            }
        }

        spoofingManager = SpoofingManager.getInstance()
        showPermissionDialog()
    }

    override fun onResume() {
        super.onResume()

        // Finishes only once the requested permission is granted, so returning without it leaves
        // the activity open.
        when(permissionType) {
            typeDefault -> {
                if (SpoofingManager.getInstance().hasUsageStatsPermission(applicationContext)) {
                    finish()
                }
            }
            typeSpecial -> {
                if (SpoofingManager.getInstance().isNotificationListenerEnabled(applicationContext)) {
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        val userProperty = UserProperty()
        userProperty.sendUserProperties(this,
            arrayOf("default_perm",
                "special_perm"))
    }

    /**
     * Returns false so the activity never reports a touch as handled.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    private fun startWatchingPermission(type: Int) {
        watchJob = lifecycleScope.launch {
            // Polls at most 120 times, 500 ms apart, so it gives up after about 60 seconds.
            for(i in 0 until 120) {
                val permChk = when(type) {
                    typeDefault -> spoofingManager.hasUsageStatsPermission(this@PermissionSetupActivity)
                    typeSpecial -> spoofingManager.isNotificationListenerEnabled(this@PermissionSetupActivity)
                    else -> false
                }

                if(permChk) {
                    Intent(this@PermissionSetupActivity, PermissionSetupActivity::class.java).apply {
                        putExtra(extraKeyType, type)
                        // Clears the settings screen above this activity so the user returns here
                        // and onResume can finish it.
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }.let {
                        startActivity(it)
                    }
                    // Cancels the coroutine; the following delay then throws a cancellation, so
                    // the loop stops after the first success.
                    cancel()
                }

                delay(500)
            }
        }
    }

    private fun showPermissionDialog() {
        when (permissionType) {
            typeDefault -> {
                DialogFactory.INSTANCE.createRenewalDialog(
                    this@PermissionSetupActivity,
                    resources.getString(R.string.PMS_ALLOW_TTL01),
                    String.format(resources.getString(R.string.PMS_ALLOW_TXT01), resources.getText(R.string.PMS_ALLOW_TXT02)),
                    {
                        // The poll starts before settings opens, so a grant is noticed even if no
                        // result comes back.
                        startWatchingPermission(permissionType)
                        SpoofingManager.getInstance().openUsageAccessSettings(this@PermissionSetupActivity, jobCancelForLauncher)
                    },
                    null,
                ).show(supportFragmentManager, null)
            }

            typeSpecial -> {
                DialogFactory.INSTANCE.createRenewalDialog(
                    this@PermissionSetupActivity,
                    resources.getString(R.string.PMS_ALLOW_TTL01),
                    String.format(resources.getString(R.string.PMS_ALLOW_TXT01), resources.getString(R.string.PMS_ALLOW_TXT03)),
                    {
                        startWatchingPermission(permissionType)
                        SpoofingManager.getInstance().openNotificationListenerSettings(this@PermissionSetupActivity, jobCancelForLauncher)
                    },
                    null,
                ).show(supportFragmentManager, null)
            }
        }
    }
}
