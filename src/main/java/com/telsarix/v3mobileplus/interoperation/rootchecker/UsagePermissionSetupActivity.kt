/*
 * Shows a dialog asking for usage-access permission, opens the system settings screen, and closes
 * once the permission is granted. After the button press, a coroutine checks the permission every
 * 500 ms; on success it brings this activity back to the front, so onResume sees the grant and
 * calls finish. Returning from settings cancels that check. The launcher is registered in onCreate
 * before the dialog can use it.
 */
package com.telsarix.v3mobileplus.interoperation.rootchecker

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.telsarix.v3mobileplus.R
import com.telsarix.v3mobileplus.spoofing.SpoofingManager
import com.igaworks.dfinery.internal.dialog.DialogFactory

class UsagePermissionSetupActivity : AppCompatActivity() {
    private lateinit var spoofingManager: SpoofingManager
    /**
     * Checking coroutine, null until the button is pressed; it is cancelled by the settings result
     * callback or ends itself on success.
     */
    var job: Job? = null
    private lateinit var jobCancelForLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Stops the activity from closing when the user touches outside it.
        setFinishOnTouchOutside(false)

        // The callback ignores the result and only stops the checking, because onResume checks the
        // permission again anyway.
        jobCancelForLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            job?.let { currentJob ->
                if (currentJob.isActive) currentJob.cancel()
            }
        }

        spoofingManager = SpoofingManager.getInstance()
        showSetupDialog()
    }

    /**
     * 계측 권한이 획득되었다면 화면을 종료한다.
     */
    override fun onResume() {
        super.onResume()
        if (SpoofingManager.getInstance().hasUsageStatsPermission(applicationContext)) {
            finish()
        }
    }

    private fun showSetupDialog() {
        DialogFactory.INSTANCE.createRenewalDialog(this, getString(R.string.PMS_ALLOW_TTL01),
            String.format(getString(R.string.PMS_ALLOW_TXT01), getText(R.string.PMS_ALLOW_TXT02)), { view -> onSetupButtonClick(view) }, null)
            .show(supportFragmentManager, null)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    private fun onSetupButtonClick(view: View) {
        // Checking runs only on API 23 and above, because startWatchingUsagePermission requires
        // it; older versions just open settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startWatchingUsagePermission()
        }
        SpoofingManager.getInstance().openUsageAccessSettings(this, jobCancelForLauncher)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun startWatchingUsagePermission() {
        // 500ms 간격으로 최대 120회 사용 권한 획득 여부를 확인한다.
        job = lifecycleScope.launch {
            // 120 checks × 500 ms gives about 60 seconds, then it stops without finishing.
            repeat(120) {
                if (spoofingManager.hasUsageStatsPermission(this@UsagePermissionSetupActivity)) {
                    val intent = Intent(this@UsagePermissionSetupActivity,
                        UsagePermissionSetupActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP // 기존 액티비티 인스턴스 제거
                    }
                    startActivity(intent)
                    // Cancels this coroutine; the following delay then throws cancellation, so no
                    // further checks run.
                    cancel()
                }
                delay(500)
            }
        }
    }
}
