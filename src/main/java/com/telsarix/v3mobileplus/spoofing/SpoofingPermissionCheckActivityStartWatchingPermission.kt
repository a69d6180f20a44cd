/*
 * Checks one permission every 500 ms, up to 120 times, which is about 60 seconds in all. As soon
 * as the check passes, it relaunches SpoofingPermissionCheckActivity with the activity's options,
 * launch type, collaboration extras and request code, then cancels the calling scope to stop
 * polling.
 */
package com.telsarix.v3mobileplus.spoofing

import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay

/* 최대 120회 - 500ms 단위로 검사함. */
private const val waitingLoopCount = 120

internal suspend fun CoroutineScope.startWatchingPermission(permissionType: SpoofingPermissionCheckActivity.PERMISSIONS, activity: SpoofingPermissionCheckActivity) {
    var isGranted = false

    for (i in 0 until waitingLoopCount) {
        val spoofingManager = activity.spoofingManager

        // The spoofingManager is read again on each pass, and DEFAULT falls back to the storage
        // check.
        isGranted = when(permissionType) {
            SpoofingPermissionCheckActivity.PERMISSIONS.OVERLAY -> spoofingManager.hasOverlayPermission(activity)
            SpoofingPermissionCheckActivity.PERMISSIONS.STORAGE -> spoofingManager.hasStoragePermission(activity)
            SpoofingPermissionCheckActivity.PERMISSIONS.NOTI_ACCESS -> spoofingManager.hasNotificationAccessPermission(activity)
            SpoofingPermissionCheckActivity.PERMISSIONS.USAGESTATS -> spoofingManager.hasUsageStatsPermission(activity)
            SpoofingPermissionCheckActivity.PERMISSIONS.DEFAULT -> spoofingManager.hasStoragePermission(activity) /*무의미*/
        }

        if (isGranted) {
            /* result publish */
            val intent = Intent(activity, SpoofingPermissionCheckActivity::class.java).apply {
                putExtra("from", 1)
                putExtra("options", activity.getOptions())
                putExtra("launch_type", activity.getLaunchedType())
                putExtra("INTENT_EXTRA_COLLABORATION_VIEW_TYPE", activity.getCollaborationViewType().value)
                putExtra("INTENT_EXTRA_COLLABORATION_PACKAGE_NAME", activity.getCollaborationPackageName())
                putExtra("code", activity.getRequestCode())

                // 만약 히스토리에 묻어야 하는경우엔 아래 flag 를 넣지 않아야함.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }

            // With CLEAR_TOP, any activities above an existing instance in the task are removed,
            // so a new copy is not stacked on top.
            activity.startActivity(intent)

            // This cancels the whole scope, so the delay below throws CancellationException and
            // the loop ends. Without it, every later check would pass again and relaunch the
            // activity once more.
            cancel()
        }

        // If the permission is never granted, the loop ends after 120 × 500 ms and returns without
        // launching anything.
        delay(500)
    }
}
