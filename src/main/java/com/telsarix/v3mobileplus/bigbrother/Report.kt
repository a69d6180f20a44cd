package com.telsarix.v3mobileplus.bigbrother

import android.os.Build
import android.util.Log
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Entry point of the reporting ("big brother"): callers hand over what happened, Report queues it
 * and lets DataTransferWorker send it to the destinations the ReportConfig enables. Nothing is
 * sent before [with] gave a config, or while the config is disabled.
 */
object Report {
    /**
     * Bit flags tested against reportTarget, so targets combine: 5 enables KCB and Insight Portal.
     */
    const val TARGET_KCB = 1
    const val TARGET_TSC = 2
    const val TARGET_INSIGHT_PORTAL = 4

    /** DataTransferWorker "type" values. */
    const val TYPE_INSIGHT_PORTAL = 1
    const val TYPE_KCB = 2
    const val TYPE_TSC = 3

    /** Insight Portal sub types. */
    const val SUBTYPE_BINDING = 1
    const val SUBTYPE_ENV = 2

    /** KCB sub types: AV data, remote/root data, everything. */
    const val KCB_AV = 1
    const val KCB_RA = 2
    const val KCB_ALL = 3

    /** The worker is named, not linked, like WorkManager stores it. */
    private const val WORKER = "com.telsarix.v3mobileplus.bigbrother.DataTransferWorker"

    /**
     * Volatile, so a config set by with on one thread is seen by callers on other threads.
     */
    @Volatile
    var config: ReportConfig? = null
        private set

    @JvmStatic
    fun with(config: ReportConfig) {
        this.config = config
    }

    private fun enabled(target: Int): Boolean {
        // Without a config every target counts as disabled.
        val c = config ?: return false
        return !c.disabled && (c.reportTarget and target) != 0
    }

    fun header(): BodyHeader {
        // One Date serves both fields, so date and time cannot fall on different days.
        val now = Date()
        return BodyHeader(
            date = SimpleDateFormat("yyyyMMdd", Locale.US).format(now),
            time = SimpleDateFormat("HHmmss", Locale.US).format(now),
            productCode = config?.insightPortalConfig?.productCode ?: ""
        )
    }

    /** Permission and setting state of the app, collected by the worker (it has the context). */
    @JvmStatic
    fun reportPermissions() {
        if (!enabled(TARGET_INSIGHT_PORTAL)) return
        // Only the config is queued; the permission body is built by the transfer when the work
        // runs.
        enqueue(TYPE_INSIGHT_PORTAL, SUBTYPE_ENV, Gson().toJson(config?.insightPortalConfig), null, null)
    }

    /** A partner [client] (its package or page; an "app", "web" or "ars" [type]) bound with licence [license]. */
    @JvmStatic
    fun reportBindingInfo(license: String?, type: String?, client: String?, version: String?) {
        if (!enabled(TARGET_INSIGHT_PORTAL)) return
        val info = BindingInfo(
            license = license ?: "",
            type = "M",
            client = listOfNotNull(client, type).joinToString("/"),
            version = version ?: "",
            osVersion = Build.VERSION.SDK_INT
        )
        val body = Gson().toJson(BindingBody(header(), arrayListOf(info)))
        enqueue(TYPE_INSIGHT_PORTAL, SUBTYPE_BINDING, Gson().toJson(config?.insightPortalConfig), arrayOf(body), null)
    }

    /** Everything KCB may get, asked for by the partner [requester]. */
    @JvmStatic
    fun reportDataToKCB(requester: String?) {
        if (!enabled(TARGET_KCB)) return
        enqueue(TYPE_KCB, KCB_ALL, Gson().toJson(config?.kcbConfig), null, requester ?: "")
    }

    /** A real-time finding: [type] 1 = AV detection, 2 = remote-control / root detection. */
    @JvmStatic
    fun reportRealTimeDataToKCB(type: Int) {
        if (!enabled(TARGET_KCB)) return
        // Any type other than 2 is sent as an AV finding.
        enqueue(TYPE_KCB, if (type == 2) KCB_RA else KCB_AV, Gson().toJson(config?.kcbConfig), null, "")
    }

    private fun enqueue(type: Int, subType: Int, configJson: String, data: Array<String>?, requester: String?) {
        try {
            @Suppress("UNCHECKED_CAST")
            val worker = Class.forName(WORKER) as Class<out ListenableWorker>
            val input = Data.Builder()
                .putInt("type", type)
                .putInt("subtype", subType)
                .putString("config", configJson)
                .putString("transaction_id", UUID.randomUUID().toString())
            // putStringArray takes Array<String?>, hence the copy.
            data?.let { input.putStringArray("data", arrayOf<String?>(*it)) }
            requester?.let { input.putString("requester", it) }
            val request = OneTimeWorkRequest.Builder(worker).setInputData(input.build()).build()
            @Suppress("DEPRECATION")
            WorkManager.getInstance().enqueue(request)
        } catch (e: Exception) {
            Log.e("Report", "enqueue $type/$subType: ${e.message}")
        }
    }
}
