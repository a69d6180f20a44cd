/*
 * Stores real-time malware detections and remote-control records in a local database and answers
 * requests for them. setMalwareData records detections, which are later flagged as removed or
 * pruned, and remote records are aged out by a day count. getRealTimeScanData serves two request
 * modes. Mode 1 builds the JSON and sends it through AppInterfaceService. Mode 2 hands the data to
 * ScanResultSendController on an IO coroutine. Starting and stopping a remote process depends on a
 * package list read from MplConfig and cached in this object's state.
 */
package com.telsarix.v3mobileplus.interoperation.realtimescan

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.telsarix.database.entity.MalwareData
import com.telsarix.database.entity.RemoteData
import com.telsarix.enginesdk.av.MalwareInfo
import com.telsarix.v3mobileplus.interfaces.AppInterfaceService
import com.telsarix.v3mobileplus.interoperation.rootchecker.PermissionSetupActivity
import com.telsarix.v3mobileplus.interoperation.rootchecker.ScanResultSendController
import com.google.errorprone.annotations.Keep
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.igaworks.dfinery.internal.binding.BindingManager
import com.igaworks.dfinery.internal.storage.DataAccessFacade
import kotlinx.coroutines.Dispatchers
import com.igaworks.dfinery.internal.logging.ThreatScanner
import com.igaworks.dfinery.internal.config.MplConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

object RealTimeScanManager {
    private val TAG = this.javaClass.simpleName

    /**
     * One day in milliseconds (86,400,000); the L suffix makes the product a Long.
     */
    private val oneDay = 1000 * 60 * 60 * 24L
    private val bdPeriod: (Context) -> Int = {
        MplConfig.getInstance().getBehaviorDetectPeriod(it)
    }
    private val sharePrefRemoteList: (Context) -> String = {
        MplConfig.getInstance().getRealTimeRemoteList(it)
    }
    /**
     * Cached JSON text of the remote package list; an empty value means it has not been loaded
     * yet.
     */
    private var remoteList = ""
    /**
     * Compared against the stored web config version to decide whether remoteList must be
     * reloaded.
     */
    private var configVersion: Int = 0

    /**
     * Returns true only when pkg appears in the "remote" array of the cached JSON. For example,
     * {"remote":["a.b"]} with pkg "a.b" gives true. A parse error, a missing key or a load failure
     * falls into the empty catch and yields false.
     */
    private fun isRemoteDetection(context: Context, pkg: String): Boolean {
        try {
            if (remoteList.isEmpty()) {
                remoteList = sharePrefRemoteList(context)
            } else {
                // remoteList 업데이트
                val version = MplConfig.getInstance().getWebConfigVersion(context, 0)
                // A reload happens only when the stored web config version (0 if absent) is higher
                // than configVersion.
                if (configVersion < version)
                    remoteList = sharePrefRemoteList(context)
            }
            val remoteListJson = JSONObject(remoteList)
            val remoteArray = remoteListJson.getJSONArray("remote")
            for (i in 0 until remoteArray.length()) {
                // The element is fetched as Any, so the equality check matches only string
                // elements equal to pkg.
                if (remoteArray[i] == pkg)
                    return true
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Cutoff timestamp N days back from now. For example, 30 gives now minus 2,592,000,000 ms.
     */
    private val periodTime: (Int) -> Long = {
        System.currentTimeMillis() - it * oneDay
    }

    /**
     * A negative period means the configured behavior-detect period is used. For example, -1 with
     * a configured 7 returns rows since seven days ago. Any exception returns null, which callers
     * replace with an empty list.
     */
    private fun selectMalwareData(context: Context, period: Int): List<MalwareData>? {
        return try {
            if (period < 0)
                DataAccessFacade().getMalwareDataSince(periodTime(bdPeriod(context)))
            else
                DataAccessFacade().getMalwareDataSince(periodTime(period))
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Same period rule as selectMalwareData, applied to remote records.
     */
    private fun selectRemoteData(context: Context, period: Int): List<RemoteData>? {
        return try {
            if (period < 0)
                DataAccessFacade().getRemoteDataSince(periodTime(bdPeriod(context)))
            else
                DataAccessFacade().getRemoteDataSince(periodTime(period))
        } catch (e: Exception) {
            null
        }
    }

    /**
     * callURI selects the delivery mode, and values other than 1 and 2 do nothing. Exceptions
     * thrown on this thread are printed and not rethrown.
     */
    fun getRealTimeScanData(context: Context, data: RealTimeScanData, period: Int, callURI: Int) {
        try {
            val gson = Gson()
            var strData = ""
            when (callURI) {
                1 -> {
                    if (ThreatScanner.isEnabled()) {
                        strData = ThreatScanner.getRealTimeJson()
                        // When ThreatScanner.isEnabled() holds, the stored string from ThreatScanner.getRealTimeJson() is sent unchanged,
                        // with no database query.
                        AppInterfaceService.sendResult(data.customerKey, strData)
                    } else {
                        // An empty customerKey means nothing is sent in mode 1.
                        if (data.customerKey.isNotEmpty()) {
                            // Only a pending key receives database contents. Any other key gets
                            // ret "-2" with whatever lists the data already holds.
                            val pendingKey = BindingManager.getInstance().isPendingKey(data.customerKey, callURI)
                            if (pendingKey) {
                                data.alwaysOnService.remote =
                                    gson.toJson(selectRemoteData(context, period) ?: ArrayList<RemoteData>())
                                data.alwaysOnService.antivirus =
                                    gson.toJson(selectMalwareData(context, period) ?: ArrayList<MalwareData>())
                                data.alwaysOnService.ret = "0"
                            } else {
                                data.alwaysOnService.ret = "-2"
                            }
                            // This serializer writes only @Expose fields, which are the three
                            // fields of RealTimeData. For example:
                            // {"antivirus":"[]","remote":"[]","ret":"-2"}.
                            val exposedGson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                            strData = exposedGson.toJson(data.alwaysOnService)
                            AppInterfaceService.sendResult(data.customerKey, strData)
                        }
                    }
                }
                2 -> {
                    if (ThreatScanner.isEnabled()) {
                        if (data.customerKey.isNotEmpty()) {
                            // With ThreatScanner enabled, mode 2 sends the unchanged data through
                            // the callback on an IO coroutine.
                            CoroutineScope(Dispatchers.IO).launch {
                                RealTimeScanResultCallback(context, data).onResult(data)
                            }
                        }
                    } else {
                        if (data.customerKey.isEmpty()) {
                            return
                        }
                        val isPendingKey = BindingManager.getInstance().isPendingKey(data.customerKey, callURI)
                        // A key that is not pending is still sent, using the alwaysOnService
                        // values it already holds.
                        if (isPendingKey) {
                            data.alwaysOnService.remote =
                                gson.toJson(selectRemoteData(context, period) ?: ArrayList<RemoteData>())
                            data.alwaysOnService.antivirus =
                                gson.toJson(selectMalwareData(context, period) ?: ArrayList<MalwareData>())
                            data.alwaysOnService.ret = "0"
                        }
                        // The coroutine runs in a new scope that is not tied to any lifecycle.
                        // Exceptions thrown inside it are not caught by the surrounding try.
                        CoroutineScope(Dispatchers.IO).launch {
                            ScanResultSendController().sendScanResult(context, data)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A database error counts as "no record".
     */
    fun isMalwareData(pkgName: String): Boolean {
        return try {
            val malwareData = DataAccessFacade().getMalwareByPackage(pkgName)
            malwareData != null
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Every item in one call shares the same detectedTime. Items with a null or empty pkgName are
     * skipped. If the package lookup fails, for example because the package is not installed, both
     * install times stay 0 and the row is still inserted. Insert failures are ignored per item, so
     * one failure does not stop the rest.
     */
    fun setMalwareData(context: Context, malwareInfoList: List<MalwareInfo>) {
        val time = System.currentTimeMillis()
        malwareInfoList.forEach { item ->
            var lastUpdatedTime = 0L
            val pkg = item.pkgName
            val malwareType = item.malwareType
            val filePath = item.filePath
            val fileType = item.fileType
            val signature = item.signatureName
            item.pkgName?.let {
                if (it.isNotEmpty()) {
                    var firstInstalledTime = 0L
                    var info: PackageInfo
                    try {
                        // API 33 and higher require the PackageInfoFlags overload.
                        info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            context.packageManager.getPackageInfo(
                                pkg, PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                            )
                        } else {
                            context.packageManager.getPackageInfo(
                                pkg, PackageManager.GET_META_DATA
                            )
                        }
                        firstInstalledTime = info.firstInstallTime
                        try {
                            lastUpdatedTime = info.lastUpdateTime
                        } catch (e: Exception) {
                        }
                    } catch (e: Exception) {
                    }
                    try {
                        val facade = DataAccessFacade()
                        facade.insertMalwareData(
                            MalwareData().apply {
                                this.pkgName = pkg
                                this.updatedTime = lastUpdatedTime
                                this.firstInstalledTime = firstInstalledTime
                                this.malwareType = malwareType
                                this.filePath = filePath
                                this.fileType = fileType
                                this.signatureName = signature
                                this.detectedTime = time
                                this.removeStatus = false
                            })
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Only updates a row that already exists, and stamps it with the current time. An unknown
     * package is ignored.
     */
    fun setMalwareDataByRemoveStatus(removeStatus: Boolean, pkgName: String) {
        try {
            if (isMalwareData(pkgName)) {
                val facade = DataAccessFacade()
                facade.updateMalwareRemoveStatus(removeStatus, System.currentTimeMillis(), pkgName)
            }
        } catch (e: Exception) {
        }
    }

    fun deleteMalwareData(pkgName: String) {
        try {
            val facade = DataAccessFacade()
            facade.deleteMalwareData(pkgName)
        } catch (e: Exception) {
        }
    }

    /**
     * Deletes rows returned by getMalwareByFlag(false) whose package is absent from the new
     * detection list. For example, stored {a, b} and detected {b} deletes a. An empty
     * malwareInfoList deletes all such rows.
     */
    fun deleteMalwareDataForFalseDetection(malwareInfoList: List<MalwareInfo>) {
        try {
            val facade = DataAccessFacade()
            val db = facade.getMalwareByFlag(false)
            if (db?.isNotEmpty() == true) {
                val dbList = db.map { it.pkgName }.toSet()
                val detectedList = malwareInfoList.map { it.pkgName }.toSet()

                (dbList - detectedList).forEach {
                    this.deleteMalwareData(it)
                }
            }
        } catch (e: Exception) {
        }
    }

    fun clearRealTimeScan() {
        // 실시간 검사 데이터 초기화
        RealTimeScanController.clearRealTimeScanData()
    }

    /**
     * Packages not in the remote list are ignored, and the same check gates stopRealTimeScan.
     */
    fun startRealTimeScan(context: Context, pkgName: String, channelId: String) {
        if (isRemoteDetection(context, pkgName))
            RealTimeScanController.startRemoteProcess(context, pkgName, channelId)
    }

    fun stopRealTimeScan(context: Context, pkgName: String, channelId: String) {
        if (isRemoteDetection(context, pkgName))
            RealTimeScanController.stopRemoteProcess(pkgName, channelId)
    }

    /**
     * Removes remote records older than 30 days before the current time.
     */
    fun deleteRemoteDataUntil30days() {
        try {
            val facade = DataAccessFacade()
            facade.deleteRemoteDataBefore(periodTime(30))
        } catch(e: Exception) {
        }
    }

    fun deleteRemoteData() {
        try {
            val facade = DataAccessFacade()
            facade.clearRemoteData()
        } catch(e: Exception) {
        }
    }

    fun requestNotiPermission(context: Context) {
        val intent = Intent(context, PermissionSetupActivity::class.java).apply {
            putExtra(PermissionSetupActivity.extraKeyType, PermissionSetupActivity.typeSpecial)
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }

    /**
     * Atomic, so concurrent callers can test and set the flag without a lock.
     */
    internal val isRunningAuthToken = AtomicBoolean(false)

    @Keep
    data class RealTimeScanData(
        var customerKey: String = "",
        var cryptoKeyVersion: String = "-1",
        var authToken: String = "",
        @Suppress("PropertyName") var timeStamp: String = "",
        @Expose var alwaysOnService: RealTimeData = RealTimeData()
    )

    /**
     * antivirus and remote hold JSON array text and default to "[]". ret is set to "0" when data
     * was selected and "-2" for a key that is not pending.
     */
    @Keep
    data class RealTimeData(
        @Expose var antivirus: String = "[]",
        @Expose var remote: String = "[]",
        @Expose var ret: String = "0"
    )
}
