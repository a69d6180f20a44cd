/*
 * Lets other apps start security checks through insert and read their results through query, with
 * the outcome carried in the returned URI id or in broadcasts. Insert queues placeholder entries,
 * registers this provider as a listener on the MobileSecurityManager singleton, and then starts
 * the request. Callbacks fill or pop the head of those queues and send a SCAN_DONE broadcast to
 * the requesting package, with scan code 1 for a list, 2 for an event, 3 for a message and 4 for a
 * failure. The client should query "root" or "threat" only after that broadcast, because query
 * polls and so removes the entry. The queues are concurrent because provider calls arrive on
 * binder threads while callbacks may run elsewhere.
 */
package com.telsarix.v3mobileplus.interoperation.provider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Binder
import android.os.Process
import com.telsarix.v3mobileplus.interfaces.AppInterfaceService
import com.telsarix.v3mobileplus.interfaces.MobileSecurityManager
import com.telsarix.v3mobileplus.interfaces.OptionsElementInternal
import com.telsarix.v3mobileplus.interoperation.deviceinfo.DeviceInfoManager
import com.google.gson.Gson
import com.igaworks.dfinery.internal.antivirus2.AntivirusScanManager
import com.igaworks.dfinery.internal.antivirus2.MalwareItem
import com.igaworks.dfinery.internal.binding.BindingManager
import com.igaworks.dfinery.internal.callback.EventCallback
import com.igaworks.dfinery.internal.callback.ListCallback
import com.igaworks.dfinery.internal.callback.MessageCallback
import com.igaworks.dfinery.internal.callback.ResultCallback
import com.igaworks.dfinery.internal.scan.ScanResult
import com.igaworks.dfinery.internal.scan.StatusResult
import com.igaworks.dfinery.internal.logging.TelsarixEngineReporter
import kotlinx.coroutines.runBlocking
import java.util.concurrent.ConcurrentLinkedQueue

class InterOperationContentProvider : ContentProvider(), EventCallback, MessageCallback,
    ListCallback, ResultCallback{

    /**
     * Column order for the "scan" path; the detectTime column is filled from each item's id.
     */
    val detectionColumns =
        arrayOf("detectTime", "malwareType", "malwareStatus", "filePath", "packageName")

    val threatColumns =
        arrayOf("threat")

    /**
     * Filled in this order from one ScanResult on the "root" path.
     */
    val resultColumns =
        arrayOf("packageName", "authToken", "result", "info", "realtime")

    val deviceInfoColumns =
        arrayOf("deviceInfo")

    /**
     * Maps the authority paths to codes 1, 2, 3 and 5; any other URI gets NO_MATCH, and query then
     * returns null.
     */
    val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        addURI("com.telsarix.v3mobileplus.provider", "scan", 1)
        addURI("com.telsarix.v3mobileplus.provider", "root", 2)
        addURI("com.telsarix.v3mobileplus.provider", "threat", 3)
        addURI("com.telsarix.v3mobileplus.provider", "deviceinfo", 5)
    }

    /**
     * Its head is the entry onEvent fills in place, and query on "root" removes it. Entries are
     * added by startRoot, command 4 and onEvent.
     */
    val scanQueue = ConcurrentLinkedQueue<ScanResult>()
    /**
     * Its head receives onMessage text, and query on "threat" removes it.
     */
    val threatQueue = ConcurrentLinkedQueue<ScanResult>()
    /**
     * Names waiting for deliverList or onFailure, one per command 1 or 4; these pop them in FIFO
     * order.
     */
    val pendingPackageQueue = ConcurrentLinkedQueue<String>()
    /**
     * Kept in step with pendingPackageQueue; each command 1 or 4 adds one StatusResult with status
     * 0.
     */
    val pendingOptionQueue = ConcurrentLinkedQueue<StatusResult>()
    /**
     * Filled by setSecureViewDetection and emptied by command 2.
     */
    val secureViewPackageQueue = ConcurrentLinkedQueue<String>()
    /**
     * Package of the last event delivered, so that events arriving after the queue was drained
     * still reach that package.
     */
    var lastPackageName: String? = null

    /**
     * No setup is needed, because every queue and listener is created by field initialisers or by
     * insert.
     */
    override fun onCreate(): Boolean {
        return true
    }

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor? {

        // Each branch builds a fresh MatrixCursor, and an empty result is a cursor with zero rows,
        // not null.
        when (uriMatcher.match(uri)) {
            1 -> {
                val cursor = MatrixCursor(detectionColumns)
                // One row per value in the scan manager's detected map; each value must be a
                // MalwareItem, or the cast throws.
                AntivirusScanManager.getInstance().detectedApps.values.forEach { value ->
                    val detectionInfo = value as MalwareItem
                    cursor.addRow(
                        arrayOf(
                            detectionInfo.id,
                            detectionInfo.malwareType,
                            detectionInfo.status,
                            detectionInfo.filePath,
                            detectionInfo.pkgName
                        )
                    )
                }
                return cursor
            }

            2 -> {
                val cursor = MatrixCursor(resultColumns)
                // Poll removes the head, so each result is read once; a second query before
                // another event returns an empty cursor.
                val scanResult = scanQueue.poll()
                if (scanResult != null) {
                    cursor.addRow(
                        arrayOf(
                            scanResult.pkg,
                            scanResult.authToken,
                            scanResult.result,
                            scanResult.info,
                            scanResult.realtime
                        )
                    )
                }
                return cursor
            }

            3 -> {
                val cursor = MatrixCursor(threatColumns)
                val scanResult = threatQueue.poll()
                if (scanResult != null) {
                    cursor.addRow(arrayOf(scanResult.info))
                }
                return cursor
            }

            5 -> {
                val cursor = MatrixCursor(deviceInfoColumns)
                val context = context
                val packageManager = context?.packageManager
                // The caller's package name comes from the binder uid, not from the URI, so a
                // caller cannot ask on behalf of another name here.
                val pkgNameForCallingUid = packageManager?.getNameForUid(Binder.getCallingUid())
                // runBlocking holds this binder thread until the device info returns, so the row
                // exists before the cursor is handed back.
                runBlocking {
                    cursor.addRow(arrayOf(DeviceInfoManager.getInstance().startDeviceInfoForApp(context, pkgNameForCallingUid)))
                }
                return cursor
            }

            else -> {
                return null
            }
        }
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    /**
     * Keys are checked in a fixed order and the first present key decides the action; the result
     * code travels as the id appended to the URI.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        if (values == null) {
            return null
        }
        // The name is kept only when the caller is this process or its uid owns that package; for
        // example, uid 10123 naming a package it does not own gets null.
        val pkgName = values.getAsString("pkgName")?.takeIf {
            Binder.getCallingUid() == Process.myUid() ||
                context?.packageManager?.getPackagesForUid(Binder.getCallingUid())?.contains(it) == true
        }
        val license = values.getAsString("license")
        val option: Int?
        val introType = values.getAsInteger("introType")
        val optionElement = values.getAsString("optionElement")
        // The placeholder is queued before the scan starts so that onEvent finds it at the head.
        if (values.containsKey("startRoot")) {
            val scanResult = ScanResult(pkgName!!, "", "", 0, 0)
            scanQueue.offer(scanResult)

            option = values.getAsInteger("option")

            MobileSecurityManager.getInstance(context).addRootCheckListener(this)
            MobileSecurityManager.getInstance(context).startRootCheckScan(option!!, pkgName)
            return ContentUris.withAppendedId(uri, 0)
        }
        if (values.containsKey("startThreat")) {
            val scanResult = ScanResult(pkgName!!, "", "", 0, 0)
            threatQueue.offer(scanResult)

            option = values.getAsInteger("option")
            val startThreat: Int? = values.getAsInteger("startThreat")

            // Value 1 returns the scan call's int as the id; value 2 returns 0, and any other
            // value returns -1 without starting anything.
            if (startThreat == 1) {
                MobileSecurityManager.getInstance(context).addThreatAppListener(this)
                return ContentUris.withAppendedId(
                uri,
                    MobileSecurityManager.getInstance(context)
                        .startThreatAppScan(option!!, pkgName).toLong()
                )

            } else if (startThreat == 2) {
                MobileSecurityManager.getInstance(context).addThreatAppListener(this)
                MobileSecurityManager.getInstance(context)
                    .startThreatAppScanWithInfo(option!!, pkgName)
                return ContentUris.withAppendedId(uri, 0)
            }
            return ContentUris.withAppendedId(uri, -1)
        }

        // The permission check and request branches return the manager's int result as the id.
        if (values.containsKey("checkThreatAppPermission")) {
            return ContentUris.withAppendedId(
                uri,
                MobileSecurityManager.getInstance(context).checkThreatScanStatus(pkgName).toLong()
            )
        }

        if (values.containsKey("isThreatAppUsable")) {
            // A missing or rejected name always answers 0.
            val isAppUsable: Boolean = if (pkgName != null) {
                BindingManager.getInstance().isKeyFlagged(pkgName)
            } else {
                false
            }
            return ContentUris.withAppendedId(
                uri,
                if (isAppUsable) 1L else 0L
            )
        }

        if (values.containsKey("requestThreatAppPermission")) {
            return ContentUris.withAppendedId(
                uri,
                MobileSecurityManager.getInstance(context).requestThreatAppScanPermission(pkgName).toLong()
            )
        }

        if (values.containsKey("checkRootCheckerPermission")) {
            return ContentUris.withAppendedId(
                uri,
                MobileSecurityManager.getInstance(context).checkRootCheckPermission(pkgName).toLong()
            )
        }

        if (values.containsKey("requestRootCheckerPermission")) {
            return ContentUris.withAppendedId(
                uri,
                MobileSecurityManager.getInstance(context).requestRootCheckPermission(pkgName).toLong()
            )
        }

        // The package is queued before detection is switched, and a missing
        // isSecureViewDetectionEnable value throws on the non-null assertion.
        if (values.containsKey("setSecureViewDetection")) {
            secureViewPackageQueue.offer(pkgName)
            val isSecureViewDetectionEnable = values.getAsBoolean("isSecureViewDetectionEnable")
            AppInterfaceService.setSecureViewDetection(isSecureViewDetectionEnable!!)
            return ContentUris.withAppendedId(uri, 0)
        }

        if (values.containsKey("setSecureViewDeviceId")) {
            val secureViewDeviceId = values.getAsInteger("deviceId")
            // The integer id is passed on as its decimal string, so 42 becomes "42".
            AppInterfaceService.setSecureViewDeviceId(secureViewDeviceId!!.toString())
            return ContentUris.withAppendedId(uri, 0)
        }

        val command = values.getAsInteger("command")

        // Command 1 runs a request with option 0 and does not queue a ScanResult, so its results
        // come back only through deliverList or onFailure.
        if (command != null && command == 1) {
            try {
                val context = context
                if (context != null) {
                    val engineReporter = TelsarixEngineReporter()
                    // Reporting errors are caught and dropped so that they never stop the command.
                    engineReporter.sendReport(context, 3, command, pkgName!!)
                }
            } catch (ignore: Exception) {
                // ignore
            }

            // The name and status pair is queued before the request so that a synchronous callback
            // can already pop it.
            pendingPackageQueue.offer(pkgName)
            val statusResult = StatusResult(pkgName!!, 0, "")
            pendingOptionQueue.offer(statusResult)

            if (optionElement != null) {
                val gson = Gson()
                // The optionElement JSON is parsed with Gson into the options that are applied
                // before the request.
                val internal = gson.fromJson(optionElement, OptionsElementInternal::class.java)

                MobileSecurityManager.getInstance(context).apply {
                    setOptions(internal!!)
                }
            }

            // Listeners are added before requestWithAuthToken so that callbacks it triggers reach
            // this provider.
            MobileSecurityManager.getInstance(context).apply {
                setIntroType(introType!!)
                addThreatListListener(this@InterOperationContentProvider)
                addEventListener(this@InterOperationContentProvider)
                requestWithAuthToken(1, license, 0, pkgName)
            }

            return ContentUris.withAppendedId(uri, 0)
        }

        // Sends request type 2, then detaches this provider's root-check, threat-app and event
        // listeners, turns secure view off and empties its queue.
        if (command != null && command == 2) {
            MobileSecurityManager.getInstance(context)
                .requestWithAuthToken(2, license, 0, pkgName)
            MobileSecurityManager.getInstance(context).removeRootCheckListener(this)
            MobileSecurityManager.getInstance(context).removeThreatAppListener(this)
            MobileSecurityManager.getInstance(context).removeEventListener(this)
            AppInterfaceService.setSecureViewDetection(false)
            secureViewPackageQueue.clear()
            return ContentUris.withAppendedId(uri, 0)
        }

        // Works like command 1 but also queues a ScanResult and listens for root checks; the
        // option defaults to 7 when absent.
        if (command != null && command == 4) {
            try {
                val context = context
                if (context != null) {
                    val engineReporter = TelsarixEngineReporter()
                    engineReporter.sendReport(context, 3, command, pkgName!!)
                }
            } catch (ignore: Exception) {
                // ignore
            }

            pendingPackageQueue.offer(pkgName)

            val scanResult = ScanResult(pkgName!!, "", "", 0, 0)
            scanQueue.offer(scanResult)

            pendingOptionQueue.offer(StatusResult(pkgName, 0, ""))

            val inputOption = values.getAsInteger("option") ?: 7

            if (optionElement != null) {
                val gson = Gson()
                val internal = gson.fromJson(optionElement, OptionsElementInternal::class.java)

                MobileSecurityManager.getInstance(context).apply {
                    setOptions(internal)
                }
            }

            MobileSecurityManager.getInstance(context).apply {
                addRootCheckListener(this@InterOperationContentProvider)
                setIntroType(introType!!)
                addThreatListListener(this@InterOperationContentProvider)
                addEventListener(this@InterOperationContentProvider)
                requestWithAuthToken(4, license, inputOption, pkgName)
            }

            return ContentUris.withAppendedId(uri, 0)
        }

        // Values with no recognised key or command still answer id 0.
        return ContentUris.withAppendedId(uri, 0)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    /**
     * Peek rather than poll keeps the entry, so the text stays readable until query on "threat"
     * removes it.
     */
    override fun onMessage(info: String) {
        threatQueue.peek()?.let {
            it.info = info
            sendScanBroadcast(it.pkg, 3)
        }
    }

    /**
     * Each delivery pops one pending pair and notifies the popped package with scan 1; with
     * nothing pending, no broadcast is sent.
     */
    override fun deliverList(result: MutableList<Any?>?) {
        pendingOptionQueue.poll()
        pendingPackageQueue.poll()?.let {
            sendScanBroadcast(it, 1)
        }
    }

    /**
     * When the queue is empty, lastPackageName recreates an entry. For example, after startRoot
     * for a.b, onEvent fills the entry and broadcasts 2; a query removes it; the next onEvent
     * queues a new a.b entry and broadcasts again.
     */
    override fun onEvent(
        result: Int,
        authToken: String,
        info: String,
        realtime: Int,
    ) {
        scanQueue.peek()?.let {
            it.result = result
            it.realtime = realtime
            it.info = info
            it.authToken = authToken

            sendScanBroadcast(it.pkg, 2)
            lastPackageName = it.pkg
        } ?: lastPackageName?.let {
            val scanResult =
                ScanResult(it, info, authToken, result, realtime)
            scanQueue.offer(scanResult)

            // The queue was empty before the offer, so the head is the entry just added.
            val pkgName = scanQueue.peek()!!.pkg
            sendScanBroadcast(pkgName, 2)
        }
    }

    /**
     * One name and one status are popped per failure. A status-2 entry is skipped in favour of the
     * next one; if none remains, nothing is sent, and a null message is sent as "".
     */
    override fun onFailure(code: Int, message: String?) {
        pendingPackageQueue.poll()
        val statusResult = pendingOptionQueue.poll()
        statusResult?.let {
            var target = it
            if (it.status == 2) {
                target = pendingOptionQueue.poll()
                    ?: return
            }
            sendStatusBroadcast(target.pkg, 4, code, message ?: "")
        }
    }

    override fun onComplete() {
    }

    /**
     * setPackage limits delivery to the named package, and scan tells the receiver which query
     * path or outcome applies.
     */
    fun sendScanBroadcast(pkgName: String, scan: Int) {
        val intent = Intent("com.telsarix.v3mobileplus.SCAN_DONE")
        intent.setPackage(pkgName)
        intent.putExtra("scan", scan)
        context?.sendBroadcast(intent)
    }

    /**
     * Used only for failures, adding the failure code as status and the message as param.
     */
    fun sendStatusBroadcast(pkgName: String, scan: Int, status: Int, param: String) {
        val intent = Intent("com.telsarix.v3mobileplus.SCAN_DONE")
        intent.setPackage(pkgName)
        intent.putExtra("scan", scan)
        intent.putExtra("status", status)
        intent.putExtra("param", param)
        context?.sendBroadcast(intent)
    }

}
