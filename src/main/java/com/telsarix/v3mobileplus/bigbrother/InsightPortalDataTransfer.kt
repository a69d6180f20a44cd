/*
 * Posts report bodies as JSON to the configured portal site, one request per body. For the
 * environment subtype it first appends a body stating which permissions and special accesses the
 * app lacks, each coded 0 when granted and 1 when not. Every body is tried even after a failure,
 * and the result is true only if all of them were sent.
 */
package com.telsarix.v3mobileplus.bigbrother

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.gson.Gson

/**
 * Sends the queued Insight Portal bodies (binding info, ...) to the portal site, one POST each.
 * The environment report (permissions) is built here from the context.
 */
class InsightPortalDataTransfer : DataTransfer() {

    override suspend fun reporting(context: Context, data: String, config: TransferConfig): Any? {
        return reporting(context, arrayListOf(data), config, 0)
    }

    override suspend fun reporting(context: Context, dataList: ArrayList<String>, config: TransferConfig, type: Int): Any? {
        // The cast throws ClassCastException for any other config type.
        config as InsightPortalConfig
        // With no site nothing is sent and the call reports false.
        if (config.site.isEmpty()) return false

        // Copied so that adding the environment body leaves the caller's list unchanged.
        val bodies = ArrayList(dataList)
        if (type == Report.SUBTYPE_ENV) {
            bodies.add(Gson().toJson(EnvBody(Report.header(), arrayListOf(EnvInformation(SettingsInfo(), permissions(context))))))
        }

        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/json"
        headers["version"] = config.insightVersion
        var sent = true
        for (body in bodies) {
            // sending is evaluated before && so one failure does not skip the remaining bodies.
            // Once any send fails, sent stays false.
            sent = sending(context, body, config.site, headers) && sent
        }
        return sent
    }

    /**
     * Inverted flag: 0 means granted and 1 means refused, matching the other fields of the report.
     */
    private fun refused(context: Context, permission: String): Int =
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) 0 else 1

    private fun permissions(context: Context): PermissionInfo {
        val info = PermissionInfo()
        info.storage = refused(context, Manifest.permission.READ_EXTERNAL_STORAGE)
        info.noti = if (NotificationManagerCompat.from(context).areNotificationsEnabled()) 0 else 1
        // Notification-listener access counts as granted when this package is among the enabled
        // listener packages.
        info.notiAccess = if (NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)) 0 else 1
        info.telephone = refused(context, Manifest.permission.READ_PHONE_STATE)
        info.contacts = refused(context, Manifest.permission.READ_CONTACTS)
        // Drawing over other apps needs no grant below Android 6, so it counts as granted there.
        info.appearOnTop = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) 0 else 1
        info.usageStatus = try {
            val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            @Suppress("DEPRECATION")
            val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
            if (mode == AppOpsManager.MODE_ALLOWED) 0 else 1
        } catch (e: Exception) {
            // Any failure, such as the service cast failing, is reported as refused.
            1
        }
        return info
    }
}
