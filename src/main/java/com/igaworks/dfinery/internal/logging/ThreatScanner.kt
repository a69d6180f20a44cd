package com.igaworks.dfinery.internal.logging

import android.content.Context
import com.igaworks.dfinery.internal.antivirus2.MalwareItem
import com.igaworks.dfinery.internal.rootcheck.ScanRequest
import com.igaworks.dfinery.internal.threatscan.ThreatScanInfo
import com.telsarix.v3mobileplus.interoperation.deviceinfo.DeviceInfo
import com.telsarix.v3mobileplus.interoperation.realtimescan.RealTimeScanManager
import java.util.concurrent.ConcurrentHashMap

/**
 * The demonstration mode of the partner interfaces: while it is on, partner requests get prepared
 * answers instead of real scans and licence checks pass. This build has no way to turn it on, so
 * isEnabled() is always false, every caller takes its real path, and the prepared answers are empty.
 */
object ThreatScanner {

    /**
     * fun interface, so Kotlin callers can pass a lambda.
     */
    fun interface RootResultCallback {
        fun onResult(request: ScanRequest)
    }

    fun interface AntivirusResultCallback {
        fun onResult(results: ConcurrentHashMap<String, MalwareItem>, totalCount: Int)
    }

    fun interface DeviceInfoCallback {
        fun onDeviceInfo(result: DeviceInfo)
    }

    fun interface RealTimeScanCallback {
        fun onResult(result: RealTimeScanManager.RealTimeScanData)
    }

    fun interface ThreatScanCallback {
        fun onResult(result: ThreatScanInfo)
    }

    /**
     * Every caller branches on this. The scan methods below never call their callbacks, so a
     * caller waiting on one would get no answer while this is true.
     */
    @JvmStatic
    fun isEnabled(): Boolean = false

    @JvmStatic
    fun isSafeMessageEnabled(): Boolean = false

    /**
     * Empty JSON objects and arrays, so callers that parse these still get valid JSON.
     */
    @JvmStatic
    fun getStatusJson(): String = "{}"

    @JvmStatic
    fun getRootJson(): String = "[]"

    @JvmStatic
    fun getRootAuthJson(): String = "{}"

    @JvmStatic
    fun getRealTimeJson(): String = "{}"

    @JvmStatic
    fun getCache(): Map<String, Any> = emptyMap()

    @JvmStatic
    fun getCacheJson(): String = "{}"

    /**
     * A new, empty DeviceInfo on every call.
     */
    @JvmStatic
    fun getDeviceInfo(): DeviceInfo = DeviceInfo()

    // The prepared scans below answer nothing while the mode is off.
    @JvmStatic
    fun checkRootDetection(context: Context, key: String, type: Int, cryptoKeyVersion: String?, callback: RootResultCallback) {
    }

    @JvmStatic
    fun checkRootWithList(context: Context, key: String, type: Int, cryptoKeyVersion: String?, callback: RootResultCallback) {
    }

    @JvmStatic
    fun scanAntivirus(context: Context, callback: AntivirusResultCallback) {
    }

    @JvmStatic
    fun getDeviceInfo(context: Context, request: DeviceInfo, callback: DeviceInfoCallback) {
    }

    @JvmStatic
    fun scanRealTime(context: Context, data: RealTimeScanManager.RealTimeScanData, callback: RealTimeScanCallback) {
    }

    @JvmStatic
    fun scanThreatApp(context: Context, info: ThreatScanInfo, callback: ThreatScanCallback) {
    }

    /**
     * Collects nothing, and customerKey is not read.
     */
    @JvmStatic
    fun collectDeviceData(context: Context, customerKey: String) {
    }
}
