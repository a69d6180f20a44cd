/*
 * Holds one shared NotiClient for the process, built and connected on demand from the device ID,
 * stored service ID, carrier, model, OS release and app version, and dropped whenever connecting
 * fails. initialize keeps an existing client, while reinitialize replaces it whenever both IDs are
 * present, with warning mode forced on. With no client, the query methods return false, 0 or null;
 * getNotiCount and getRecentMsgs wait on NotiClient callbacks through NotiCountCallback and
 * MsgListCallback. stopIfInactive releases the client once neither main activity is alive or in
 * the foreground.
 */
package com.telsarix.notiboard

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import com.telsarix.v3mobileplus.mainnative.SAMainActivity
import com.telsarix.v3mobileplus.mainwebview.MainActivity
import com.elnolio.az.AZNotiInfoVO
import com.elnolio.az.network.vo.RecentMSGVO
import core.DeviceInfo
import core.NotiClient
import core.NotiboardPrefs
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine

class AzHandler private constructor() {
    private var notiClient: NotiClient? = null

    fun isConnected(): Boolean = notiClient?.isConnected() ?: false

    fun isNotiEnabled(): Boolean = notiClient?.isNotiEnabled() ?: false

    fun initialize(context: Context): Boolean {
        // connected starts true so that a call made while a client already exists reports success
        // without checking whether that client is still connected.
        var connected = true
        if (notiClient == null) {
            val deviceId = DeviceInfo.getDeviceId(context)
            val packageName = NotiboardPrefs.getServiceId(context)
            val userAgent = context.packageName
            val warningMode = NotiboardPrefs.isWarningMode(context)
            val carrierName = getCarrierName(context)
            val version = getAppVersion(context)
            val model = getDeviceModel()

            // From here a new client must connect to count as success; a missing service ID or
            // device ID leaves this false and builds no client.
            connected = false
            if (!packageName.isNullOrEmpty() && !deviceId.isNullOrEmpty()) {
                notiClient = NotiClient(
                    context, packageName, deviceId, userAgent, warningMode, model, carrierName, Build.VERSION.RELEASE, version
                )
                connected = notiClient!!.connect()
            }

            // Clearing a client that failed to connect lets the next initialize call build a fresh
            // one instead of keeping it.
            if (!connected) {
                notiClient = null
            }
        }
        return connected
    }

    /**
     * Unlike initialize, this does not look at any existing client and passes true as warning mode
     * instead of the stored preference; missing IDs or a failed connect leave no client and return
     * false.
     */
    fun reinitialize(context: Context): Boolean {
        val deviceId = DeviceInfo.getDeviceId(context)
        val packageName = NotiboardPrefs.getServiceId(context)
        val userAgent = context.packageName
        val carrierName = getCarrierName(context)
        val version = getAppVersion(context)
        val model = getDeviceModel()

        var connected = false
        if (!packageName.isNullOrEmpty() && !deviceId.isNullOrEmpty()) {
            notiClient = NotiClient(
                context, packageName, deviceId, userAgent, true, model, carrierName, Build.VERSION.RELEASE, version
            )
            connected = notiClient!!.connect()
        }

        if (!connected) {
            notiClient = null
        }
        return connected
    }

    /**
     * Disconnects and forgets the client, so a later initialize builds a new one.
     */
    fun release() {
        notiClient?.disconnect()
        notiClient = null
    }

    fun parseNotiInfo(intent: Intent?): AZNotiInfoVO? = notiClient?.parseNotiInfo(intent)

    fun updateNotiSetting(warningMode: Boolean): Boolean = notiClient?.updateNotiSetting(warningMode) ?: false

    /**
     * Calls the client only when the requested state differs, so an unchanged state returns true
     * without contacting it; with no client the result is false.
     */
    fun setNotiEnabled(enabled: Boolean): Boolean {
        val client = notiClient ?: return false
        return if (client.isNotiEnabled() != enabled) {
            client.setNotiEnabled(enabled)
        } else true
    }

    fun registerListener() {
        // The listener's result is not used
        notiClient!!.registerListener { }
    }

    /**
     * Returns 0 at once with no client; otherwise suspends until NotiCountCallback resumes with
     * the count, or with 0 on failure or error.
     */
    suspend fun getNotiCount(): Int {
        val client = notiClient ?: return 0
        return suspendCoroutine { continuation ->
            client.requestNotiCount(NotiCountCallback(continuation))
        }
    }

    /**
     * Unlike getNotiCount, this tries initialize first when no client exists and resumes with an
     * empty list if that fails.
     */
    suspend fun getRecentMsgs(context: Context): ArrayList<RecentMSGVO> {
        return suspendCancellableCoroutine { continuation ->
            if (notiClient == null) {
                if (!initialize(context)) {
                    continuation.resume(arrayListOf())
                    return@suspendCancellableCoroutine
                }
            }
            // Requests two messages; MsgListCallback resumes with them, or with an empty list on
            // failure or error.
            val count = 2
            notiClient!!.requestRecentMsgs(count, MsgListCallback(continuation))
        }
    }

    fun getCarrierName(context: Context): String {
        // A missing telephony service, an empty operator name or any exception while reading it
        // all yield UNKNOWN_VALUE.
        val telManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager? ?: return UNKNOWN_VALUE
        return try {
            val carrier = telManager.networkOperatorName
            if (carrier.isNotEmpty()) carrier else UNKNOWN_VALUE
        } catch (e: Exception) {
            UNKNOWN_VALUE
        }
    }

    fun getDeviceModel(): String {
        val model = Build.MODEL
        return if (model.isNullOrEmpty()) UNKNOWN_VALUE else model
    }

    /**
     * From API 33 the PackageInfoFlags overload of getPackageInfo is used; only
     * NameNotFoundException is mapped to UNKNOWN_VALUE.
     */
    fun getAppVersion(context: Context): String {
        return try {
            val packageManager = context.packageManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA.toLong())).versionName
            } else {
                packageManager.getPackageInfo(context.packageName, 0).versionName
            }
        } catch (e: PackageManager.NameNotFoundException) {
            UNKNOWN_VALUE
        }
    }

    companion object {
        /**
         * The holder object defers creating the single instance until the first getInstance call,
         * relying on JVM class initialization.
         */
        private object SingletonHolder {
            val INSTANCE = AzHandler()
        }

        @JvmStatic
        fun getInstance(): AzHandler = SingletonHolder.INSTANCE

        const val UNKNOWN_VALUE = "UNKNOWN"
    }

    /**
     * Releases the client only when SAMainActivity is not alive and MainActivity is not in the
     * foreground; either one alone keeps it connected.
     */
    fun stopIfInactive() {
        if (!SAMainActivity.isAlive.get() && !MainActivity.isForeground.get()) {
            release()
        }
    }
}
