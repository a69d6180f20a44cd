package com.telsarix.v3mobileplus.interoperation.threatappscan

import android.content.Context
import android.media.AudioManager
import com.google.gson.Gson
import com.igaworks.dfinery.internal.threatscan.ThreatAppScanForInternal
import com.igaworks.dfinery.internal.threatscan.ThreatScanDispatcher
import com.igaworks.dfinery.internal.threatscan.ThreatScanInfo
import com.igaworks.dfinery.internal.threatscan.ThreatScanInfoBase
import com.telsarix.enginesdk.av.ListScanResult
import com.telsarix.v3mobileplus.interoperation.ClientData
import com.telsarix.v3mobileplus.mainwebview.V3MPApplication
import com.telsarix.v3mobileplus.spoofing.SpoofingManager
import com.telsarix.v3mobileplus.spoofing.item.Call
import com.telsarix.v3mobileplus.spoofing.item.DeviceStatus
import com.telsarix.v3mobileplus.spoofing.item.ThreatInfoItem
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs threat-app scans one at a time: requests wait in a queue, the running one builds the
 * threat information of its categories and hands it to ThreatScanDispatcher, which calls
 * resetScanState when it is done, and that starts the next request.
 */
class ThreatAppScanController {

    /**
     * Instance entry points for Java callers of instance. They forward to the companion.
     */
    fun startScanByType(context: Context, key: String, type: Int) {
        Companion.startScanByType(context, key, type)
    }

    fun resetScanState(context: Context) {
        Companion.resetScanState(context)
    }

    companion object {
        @JvmField
        val instance = ThreatAppScanController()

        /** forceCall, remoteControl, rooting, phishing and tampering (ThreatAppScanner.defaultCategories). */
        private const val DEFAULT_CATEGORIES = 1 or 2 or 4 or 32 or 64

        /**
         * scanning admits one runner: only the caller that turns it from false to true starts a
         * scan. It stays true until resetScanState.
         */
        private val pendingScans = ConcurrentLinkedQueue<ThreatScanInfoBase>()
        private val scanning = AtomicBoolean(false)
        @Volatile
        private var lastThreatAppIdx = ""

        /**
         * A partner that starts protection gets its threat-app list refreshed; the client type
         * (1 app, 2 web, 3 ARS) travels as the scan's custom info.
         */
        fun startScanByType(context: Context, key: String, type: Int) {
            // Any type other than 2 or 3, including unknown ones, counts as "app".
            val clientType = when (type) {
                2 -> "web"
                3 -> "ars"
                else -> "app"
            }
            // DEFAULT_CATEGORIES is the bit set 1|2|4|32|64 = 103.
            val request = ThreatAppScanForInternal(
                key, "", ThreatScanInternalType.THREAT_SCAN_LIST, ThreatAppScanType.THREAT_APP_SCAN,
                DEFAULT_CATEGORIES, Gson().toJson(ClientData(clientType, key))
            )
            processNextScan(context, request)
        }

        /** Queues the request (if any) and starts the next one unless a scan is running. */
        fun processNextScan(context: Context, log: ThreatScanInfoBase?) {
            if (log != null) {
                pendingScans.offer(log)
            }
            // While another scan holds the flag, this request waits in the queue, and that scan's
            // reset picks it up.
            if (!scanning.compareAndSet(false, true)) {
                return
            }
            val next = pendingScans.poll()
            // An empty queue gives null and only releases the flag. A queued item that is not a
            // ThreatScanInfo is dropped, and the queue is tried again.
            if (next !is ThreatScanInfo) {
                scanning.set(false)
                if (next != null) processNextScan(context, null)
                return
            }
            try {
                val item = ThreatAppScanner.getInstance().createThreatInfo(context, next.threatAppScanOption)
                // For example, threat apps with sequence numbers 3 and 7 give "3,7", and no threat
                // apps give "".
                lastThreatAppIdx = item.threatAppData.orEmpty()
                    .flatMap { it.data.orEmpty() }
                    .joinToString(",") { it.sequenceNo.toString() }
                val internalType = (next as? ThreatAppScanForInternal)?.internalScanType ?: ThreatScanInternalType.NONE
                // After a dispatch the flag stays set. Until resetScanState is called, no queued
                // request starts.
                ThreatScanDispatcher().dispatchThreatScan(context, next, item, internalType)
            } catch (e: Exception) {
                // A failure here releases the flag, so the queue does not stall.
                resetScanState(context)
            }
        }

        /** The running scan is over: the next queued request starts. */
        fun resetScanState(context: Context) {
            scanning.set(false)
            if (pendingScans.isNotEmpty()) {
                processNextScan(context, null)
            }
        }

        /** Sequence numbers of the threat apps the last scan found, comma-separated ("" for none). */
        fun getThreatAppIdx(): String = lastThreatAppIdx

        /** The client type in the request's custom info (ClientData JSON), "" when there is none. */
        fun getClientType(info: ThreatScanInfo): String {
            return try {
                Gson().fromJson(info.customInfo, ClientData::class.java)?.type ?: ""
            } catch (e: Exception) {
                ""
            }
        }

        /** The threat information of the categories in [flags] that goes with an antivirus result. */
        suspend fun processThreatAppResult(result: ListScanResult?, flags: Int, clientJson: String?): ThreatInfoItem {
            return ThreatAppScanner.getInstance().createThreatInfo(V3MPApplication.getInstance().applicationContext, flags)
        }

        /** True while the device is in a phone or VoIP call. */
        fun getCallStatus(context: Context): Boolean {
            val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager? ?: return false
            // Both a carrier call and a VoIP call count.
            return audio.mode == AudioManager.MODE_IN_CALL || audio.mode == AudioManager.MODE_IN_COMMUNICATION
        }

        /** The call state and how long (seconds) the spoofing check has been on. */
        fun buildDeviceStatus(context: Context): DeviceStatus {
            val enabledTime = SpoofingManager.getInstance().getSpoofingEnabledTime(context)
            val call = Call()
            call.setCallStatus(getCallStatus(context))
            // Integer seconds since the check was enabled; for example, 90500 ms gives 90. An
            // enabled time of 0 gives 0.
            call.setDuration(if (enabledTime != 0L) ((System.currentTimeMillis() - enabledTime) / 1000).toInt() else 0)
            val status = DeviceStatus()
            status.setCall(call)
            return status
        }
    }
}
