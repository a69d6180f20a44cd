/*
 * Popup activity that reads a permissions text from its launch extras in onStart and shows a
 * dialog built by PermissionDialogFactory. The dialog's retry action either sends the user to the
 * settings screen through resultLauncher, whose result comes back to handleStartResult, or asks
 * the system for the permissions that are still missing, whose answer arrives in
 * onRequestPermissionsResult. Both paths can enable NumberFormatter and open
 * SpoofingReportActivity before this activity finishes.
 */
package com.telsarix.spoofing

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import common.NumberFormatter
import common.PermissionDialogFactory
import common.PermissionUtils

/**
 * 권한 요청 유도 Activity
 */
@Suppress("PrivatePropertyName", "PrivatePropertyName", "PrivatePropertyName", "PrivatePropertyName")
class PermissionDialogActivity : AppCompatActivity() {

    /**
     * Lets onRequestPermissionsResult pick out the answer to this activity's own request and
     * ignore other request codes.
     */
    private val PERMISSION_REQUEST_CODE = 26583
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>
    /**
     * Filled from the "permissions" extra. It is passed to the dialog and to the settings launch,
     * and an empty value makes onStart finish at once.
     */
    var permissions: String = ""

    private fun onRetryClicked(view: View) {
        requestRequiredPermissions()
    }

    /**
     * Runs on return from the settings screen. Only if NumberFormatter already reports itself
     * enabled is the report screen opened in a new task, and the activity finishes in every case.
     */
    private fun handleStartResult(result: ActivityResult?) {
        if (NumberFormatter.getInstance().isEnabled(this@PermissionDialogActivity)) {
            NumberFormatter.getInstance().setEnabled(this@PermissionDialogActivity, true)
            val intent = Intent(this@PermissionDialogActivity, SpoofingReportActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 바깥 영역 클릭시 팝업 종료 현상 제거
        setFinishOnTouchOutside(false)
    }

    override fun onStart() {
        super.onStart();

        // Sends whatever the settings screen returns to handleStartResult.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult())
        { result ->
            handleStartResult(result)
        }

        val bundle = intent?.extras
        permissions = bundle?.getString("permissions", "").toString()

        // An empty extra means there is nothing to ask for, so the activity closes without showing
        // the dialog.
        if (permissions.length > 0) {
            PermissionDialogFactory.create(
                this,
                permissions,
                { view -> onRetryClicked(view) }
            ).show(supportFragmentManager, null)
        } else {
            finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE) {
            var bResult = true

            // Every entry must be PERMISSION_GRANTED. For example, [GRANTED, DENIED] ends false,
            // while an empty array leaves the result true.
            for (i in grantResults) {
                bResult = bResult and (i == PackageManager.PERMISSION_GRANTED)
            }

            if (bResult) {
                NumberFormatter.getInstance().setEnabled(this@PermissionDialogActivity, true)

                val intent = Intent(this@PermissionDialogActivity, SpoofingReportActivity::class.java)
                startActivity(intent)
            }
            // Finishes after its own request whether or not everything was granted.
            finish()
        }
    }

    private fun requestRequiredPermissions() {
        // When PermissionUtils says the system prompt should not be used, the settings screen is
        // opened instead. Otherwise the request is recorded, and only the permissions still
        // missing are asked for. If none are missing, nothing is requested and the activity stays
        // open.
        if (PermissionUtils.shouldOpenSettings(this@PermissionDialogActivity)) {
            PermissionUtils.openSettings(resultLauncher, this@PermissionDialogActivity, permissions)
        } else {
            PermissionUtils.setRequested(this@PermissionDialogActivity, true)
            val permissions = PermissionUtils.getMissingPermissions(this@PermissionDialogActivity)
            if (permissions.size > 0) {
                ActivityCompat.requestPermissions(this@PermissionDialogActivity, permissions.toTypedArray<String>(), PERMISSION_REQUEST_CODE)
            }
        }
    }

    /**
     * 터치 이벤트를 소비하지 않는다.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return false
    }
}
