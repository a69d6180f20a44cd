/*
 * Runs root-check scans through the engine for client requests and delivers JSON results back over
 * broadcast, server or log channels. A request enters through enqueueRootCheckTask. There it is
 * gated by the auth-token and permission checks, and its scope bits are masked. Three coroutines
 * then run concurrently: one fetches a token, one caches a policy in appCheckMap, and one runs the
 * engine check whose listener resumes with JSON. notifyAppResult routes the outcome by customer
 * type. Requests with an interval register in intervalTasks, whose key-to-scope entries keep their
 * repeat loops alive. Type-1 requests with bit 0x20 instead add their package to
 * remoteAppPackages, which RootCheckReportListener fans results out to.
 */
package com.telsarix.v3mobileplus.interoperation.rootchecker

import android.content.Context
import android.content.pm.PackageManager
import com.telsarix.enginesdk.RootCheckEngine
import com.telsarix.enginesdk.atsc.AtscPolicy
import com.telsarix.enginesdk.rootcheck.RootCheckInfo
import com.telsarix.enginesdk.rootcheck.RootCheckListener
import com.telsarix.enginesdk.rootcheck.RootCheckRequest
import com.telsarix.v3mobileplus.interfaces.AppInterfaceService
import com.telsarix.v3mobileplus.interfaces.InternalAppInterfaceService
import com.telsarix.v3mobileplus.mainwebview.V3MPApplication
import com.google.gson.Gson
import com.igaworks.dfinery.internal.antivirus.PackageNameResolver
import com.igaworks.dfinery.internal.antivirus2.AntivirusHelper
import com.igaworks.dfinery.internal.binding.BindingManager
import com.igaworks.dfinery.internal.logging.TelsarixEngineReporter
import com.igaworks.dfinery.internal.logging.Logger2
import com.igaworks.dfinery.internal.logging.PreferenceStore
import com.igaworks.dfinery.internal.logging.ThreatScanner
import kotlin.jvm.internal.Ref
import com.igaworks.dfinery.internal.rootcheck.ScanRequest
import com.igaworks.dfinery.internal.rootcheck.ScanResultPayload
import com.igaworks.dfinery.internal.scan2.ScanLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import com.telsarix.enginesdk.atsc.PolicyListener
import com.telsarix.enginesdk.rootcheck.RootCheckBatchListener
import com.telsarix.v3mobileplus.interoperation.rulechecker.item.RemoteItem
import com.google.gson.GsonBuilder
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Singleton, so the queue, the interval map, the policy cache and the remote package set are
 * shared by every caller and every listener in the process.
 */
object RootCheckScanManager {

    /**
     * Work queue drained by enqueueRootCheckTask; each call offers only its own request, then
     * polls until the queue is empty.
     */
    private val pendingTasks = ConcurrentLinkedQueue<ScanRequest>()

    /**
     * Packages that asked for remote-app detection. Filled in enqueueRootCheckTask and iterated by
     * RootCheckReportListener to fan out each result.
     */
    private val remoteAppPackages = HashSet<String>()
    /**
     * Last ruleID reported by RootCheckReportListener. The starting value of -1 lets the first
     * result through, including a ruleID of 0.
     */
    var currentStatus = -1
    private var scanCache = HashMap<Any, Any>()
    var rootCheckCallback: RootCheckListener? = null

    /**
     * Maps an interval in seconds (from intervalKey) to customer key to scope. A repeat loop keeps
     * running only while its own key still maps to the same scope.
     */
    val intervalTasks: ConcurrentHashMap<Int, HashMap<String, Int>> = ConcurrentHashMap<Int, HashMap<String, Int>>()

    /**
     * Policies keyed by package, stored by RootCheckCacheCallback and applied in
     * setCheckRootCheckInfo to filter engine findings.
     */
    private var appCheckMap: HashMap<String, AtscPolicy> = HashMap()

    /**
     * Builds an error payload shaped like a successful result: a one-element JSON array for
     * command type 2 (the batch path) and a single JSON object otherwise. Receivers therefore
     * always get the same shape.
     */
    private fun setErrorResult(request: ScanRequest, errNo: Int) {
        if (request.getCommandType() == 2) {
            val list = ArrayList<RootCheckInfoForServer>()
            val item = RootCheckInfoForServer(0, null, 0, 0, errNo, null)
            list.add(item)
            request.setRootCheckResult(Gson().toJson(list).trim { it <= ' ' })
        } else {
            val item = RootCheckInfoForServer(0, null, 0, 0, errNo,null)
            request.setRootCheckResult(Gson().toJson(item))
        }
    }

    /**
     * Applies the cached policy for pkgName through the engine's filter. If no policy is cached,
     * or the filter returns null, the unfiltered info is returned. A non-null input therefore
     * never yields null, which the listeners' !! relies on.
     */
    private fun setCheckRootCheckInfo(context: Context, pkgName: String, info: RootCheckInfo?): RootCheckInfo? {
        val rcEngine = AntivirusHelper.getEngine(context, 2) as RootCheckEngine
        var oRootCheckInfo: RootCheckInfo? = info

        val atscPolicy = appCheckMap[pkgName]
        if (atscPolicy != null) {
            oRootCheckInfo = rcEngine.filterRootCheckInfo(atscPolicy, info)
        }

        return oRootCheckInfo ?: info
    }

    /**
     * Suspends until either the engine listener resumes with result JSON, or startup fails and
     * "-1" is resumed. clientType selects the batch listener (2, JSON array) or the single
     * listener (JSON object). scanType becomes the listener's slot for
     * PackageNameResolver.toClient.
     */
    private suspend fun checkRootWithEngine(aContext: Context, detectMask: Int, target: String, scanType: Int, clientType: Int): String = suspendCoroutine<String> { continuation ->
        try {
            val engine = AntivirusHelper.getEngine(aContext, 2) as RootCheckEngine
            val builder = RootCheckRequest.RootCheckRequestBuilder(aContext)
            builder.addDetectMask(detectMask)
            // Bit 0x20 turns on the remote-app property and flag, e.g. a mask of 0x21 (33) gives
            // 33 and 0x20 = 32.
            if (detectMask and 0x20 == 32) {
                builder.addProperty("detect-remoteapp", "true")
                builder.addFlags(65536)
            }

            // With none of the low three bits set, e.g. a mask of 0x20, the default scope is
            // switched off so only the requested extra detection runs.
            if ((detectMask and 0x07) == 0) {
                builder.addProperty("default-scope", "false")
            }

            builder.setSilent(clientType == 2)
            builder.setRequestor(PackageNameResolver.normalize(target))
            val request = builder.build()

            // Both listeners share one lazily created Gson, built only when a listener actually
            // serialises.
            val gson = lazy { Gson() }
            val batchListener = RootCheckBatchListener(aContext, target, scanType, continuation, gson)
            val singleListener = RootCheckSingleListener(aContext, target, scanType, continuation, gson)

            val result = if (clientType == 2) {
                engine.performCheck(request, batchListener)
            } else {
                engine.performCheck(request, singleListener)
            }

            // A non-zero return means no listener callback will carry the result, so the coroutine
            // is resumed here with "-1".
            if (result != 0) {
                Logger2.info("AVMPL", "APP1038 - -1")
                continuation.resume("-1")
            }
        } catch (e: Exception) {
            Logger2.info("AVMPL", "APP1038 - -1")
            continuation.resume("-1")
        }
    }

    /**
     * Starts remoteCheckAfterDelay on the Default dispatcher and returns at once. -1 only reflects
     * an exception thrown while launching, not the outcome of the check.
     */
    private fun startRemoteCheck(context: Context, target: String): Int {
        var errorCode = 0
        try {
            CoroutineScope(Dispatchers.Default).launch {
                remoteCheckAfterDelay(context, Ref.IntRef(), target)
            }
        } catch (_: Exception) {
            errorCode = -1
        }
        return errorCode
    }

    /**
     * Runs a check with only detect mask 32 and the default scope off, with this app's own package
     * as requestor. Returns 0 once the check is submitted and -1 if setup throws; findings arrive
     * later through callback.
     */
    fun startRootCheckEngine(aContext: Context, callback: RootCheckListener): Int {
        return try {
            val engine = AntivirusHelper.getEngine(aContext, 2) as RootCheckEngine
            val builder = RootCheckRequest.RootCheckRequestBuilder(aContext)
            builder.addProperty("default-scope", "false")
            builder.addDetectMask(32)
            val requestor = V3MPApplication.getInstance().packageName
            builder.setRequestor(PackageNameResolver.normalize(requestor))
            engine.performCheck(builder.build(), callback)
            0
        } catch (_: Exception) {
            -1
        }
    }

    /**
     * Gives callers the listener that forwards each finding to every package in remoteAppPackages.
     */
    fun createCallbackHelperFor(aContext: Context): RootCheckListener {
        return RootCheckReportListener(aContext)
    }

    /**
     * Reads the RemoteItem JSON that RootCheckSaveListener stores; empty string when nothing has
     * been saved.
     */
    fun readRemoteValuePref(aContext: Context): String {
        return PreferenceStore().getString(aContext, "pref_remote_value", "")
    }

    /**
     * Asks the engine for the policy of pkgName. RootCheckCacheCallback caches it and resumes with
     * the engine result code; setup failures resume with -1.
     */
    private suspend fun runScanAsync(context: Context, pkgName: String) = suspendCancellableCoroutine<Any?> { continuation ->
        try {
            val rcEngine = AntivirusHelper.getEngine(context, 2) as RootCheckEngine

            rcEngine.requestCheck(pkgName, RootCheckCacheCallback(continuation, pkgName))
        } catch (_: Exception) {
            continuation.resume(-1)
        }
    }

    /**
     * Synchronized because queued and interval coroutines can report concurrently. scanValue is
     * forwarded only on the type-1 broadcasts.
     */
    @Synchronized
    private fun notifyAppResult(context: Context, request: ScanRequest, scanValue: Int) {
        val resultClass: ScanResultPayload
        val scanResultJson: String?

        when (request.getCustomerType()) {
            // Customer type 1: token and result are wrapped in a ScanResultPayload JSON, then sent
            // only while some binding exists.
            1 -> {
                if (BindingManager.getInstance().hasAnyBinding()) {
                    resultClass = ScanResultPayload(request.getAuthToken(), request.getRootCheckResult())
                    scanResultJson = Gson().toJson(resultClass)

                    // Batch commands go out as a client scan event. Other commands go to both the
                    // internal channel (with 0) and the app channel (with scanValue).
                    if (request.getCommandType() == 2) {
                        AppInterfaceService.broadcastClientScanEvent(
                            request.getCustomerKey(), scanValue, -1, scanResultJson
                        )
                    } else {
                        // Internal sdk
                        InternalAppInterfaceService.broadcastScanEvent(request.getCustomerKey(), 0, -1, scanResultJson)
                        AppInterfaceService.broadcastScanEvent(request.getCustomerKey(), scanValue, -1, scanResultJson)
                    }
                }
            } 2 -> {
                // Customer type 2 sends to the server only when both token and result are
                // non-empty, so an empty token skips delivery entirely.
                if (request.getAuthToken().isNotEmpty() && request.getRootCheckResult().isNotEmpty() && BindingManager.getInstance().hasAnyBinding()) { // send to sdk server
                    val controller = ScanResultSendController()
                    controller.sendRootcheckerDataToServer(context, request)
                }
            } 3 -> {
                // Customer type 3 logs the result. A result of "-2" is logged as an empty string.
                if (BindingManager.getInstance().hasAnyBinding()) {
                    if (request.getRootCheckResult() == "-2") {
                        scanResultJson = ""
                        ScanLogger.setResultCode(request.getCustomerKey(), scanResultJson)
                    } else {
                        // Gson serialises the String itself, so the stored value is a quoted JSON
                        // string literal, e.g. {"a":1} becomes "{\"a\":1}".
                        scanResultJson = Gson().toJson(request.getRootCheckResult())
                        ScanLogger.setResultCode(request.getCustomerKey(), scanResultJson)
                    }
                }
            } else -> {}
        }
    }

    /**
     * Set interval check task.
     */
    private fun startIntervalRootCheck(context: Context, request: ScanRequest) {
        // Must run before the map is updated below. It drops the key from any bucket where the
        // scope differs, and reports whether a loop already runs with the same scope.
        val hasTask = hasIntervalTask(request)
        val timerValue = intervalKey(request)

        val packages = intervalTasks[timerValue]

        if (packages != null) {
            // Records or overwrites this customer's scope in its interval bucket; that entry is
            // what keeps the loop below alive.
            packages[request.getCustomerKey()] = request.getScope()
        } else {
            intervalTasks[timerValue] = hashMapOf(request.getCustomerKey() to request.getScope())
        }
        val delayMillis = timerValue * 1000L
        // Only one loop per key and scope. When hasIntervalTask found an existing one, the map
        // update alone is enough.
        if (!hasTask) {
            CoroutineScope(Dispatchers.Default).launch {
                // Checked before each delay, so removing or changing the entry stops the loop. A
                // check already waiting in delay still runs once, but startRootCheckForInterval
                // then skips notifying.
                while (intervalTasks[timerValue]?.get(request.getCustomerKey()) == request.getScope()) {
                    delay(delayMillis)
                    startRootCheckForInterval(context, request)
                }
            }
        }
    }

    /**
     * Empties every bucket, so each running loop exits at its next condition check.
     */
    fun clearIntervalTasks() {
        intervalTasks.clear()
    }

    /**
     * Removes the key from every interval bucket, stopping its loop; empty buckets stay in the
     * map.
     */
    fun removeFromIntervalTasks(pkgName: String) {
        try {
            for (key in intervalTasks.keys) {
                val packages = intervalTasks[key]
                if (packages != null && packages.containsKey(pkgName)) {
                    intervalTasks[key]?.remove(pkgName)
                }
            }
        } catch (_: Exception) { }
    }

    /**
     * Stops the engine's running check; a missing engine or any exception is silently ignored.
     */
    fun releaseEngine(context: Context) {
        try {
            val engine = AntivirusHelper.getEngine(context, 2) as RootCheckEngine?
            engine?.stopCheck()
        } catch (_: Exception) {

        }
    }

    /**
     * [item(key:pkg; value:detect_mask)]
     */
    private fun intervalKey(request: ScanRequest): Int {
        // Interval is rounded down to a multiple of 5 seconds and kept within 5..600
        var timerValue = Math.floorDiv(request.getIntervalTime(), 5) * 5
        // Examples: 17 floors to 15, 3 floors to 0 and becomes 5, and 700 becomes 600.
        if (timerValue == 0) {
            timerValue = 5
        } else if (timerValue > 600) {
            timerValue = 600
        }
        return timerValue
    }

    /**
     * Scans every bucket for the customer key. On a scope mismatch it removes that entry and
     * returns false, so a new loop is started. On a match it returns true. If no bucket holds the
     * key, it also returns false.
     */
    private fun hasIntervalTask(request: ScanRequest): Boolean {
        var needStosrChange = false
        for ((key, value) in intervalTasks) {
            if (value[request.getCustomerKey()] != null) {
                val mask = value[request.getCustomerKey()]
                if (mask == null || mask != request.getScope()) {
                    intervalTasks[key]?.remove(request.getCustomerKey())
                    return false
                } else {
                    needStosrChange = true
                    break
                }
            }
        }

        return needStosrChange
    }

    /**
     * Loads the policy used by setCheckRootCheckInfo. Types 1 and 3 use the customer key directly.
     * Type 2 uses the first ":"-separated part of the cached record's channel, e.g. "pkg.a:x"
     * gives "pkg.a". A null or empty channel fetches nothing.
     */
    private suspend fun checkByType(request: ScanRequest, context: Context) {
        when(request.getCustomerType()) {
            1, 3 -> {
                runScanAsync(context, request.getCustomerKey())
            } 2 -> {
                val item = BindingManager.getInstance().getCacheMap()[request.getCustomerKey()]
                val sequence: String? = item?.getRecord()?.getChannel()
                if (!sequence.isNullOrEmpty()) {
                    val pkgNames = sequence.split(":")
                    runScanAsync(context, pkgNames[0])
                }
            }
        }
    }

    /**
     * Check the permission to scan.
     */
    private fun checkPermissionState(context: Context, request: ScanRequest): Int {
        // Rewrites the request scope to the bits the customer is allowed, and returns the
        // validation code (0, -1 or -2). Non-zero codes are also reported for types 2 and 3.
        var errorCode = 0

        val originValue = request.getScope()

        val isEnable = BindingManager.getInstance().isMarkedKey(request.getCustomerKey(), request.getCustomerType())
        val rcAppDetect = BindingManager.getInstance().isActiveKey(request.getCustomerKey(), request.getCustomerType())

        // 31 covers the low five bits and 224 the top three bits of the low byte. Each group is
        // cleared when its matching permission flag is false.
        val detectMask = applyFlagMask(
            isEnable,
            31,
            rcAppDetect,
            224, originValue
        )

        val validateResult = validateScanFlags(
            originValue,
            31,
            224,
            isEnable,
            rcAppDetect
        )

        // The scope is narrowed even when validation fails, so later steps and interval entries
        // see only permitted bits.
        request.setScope(detectMask)
        if(validateResult != 0) {
            errorCode = validateResult

            logErrorForType(request, context, validateResult)
        }

        return errorCode
    }

    /**
     * Example: initialValue 63, isEnable false, rcAppDetect true gives 63 and inv(31) = 32.
     */
    private fun applyFlagMask(
        isEnable: Boolean,
        detectMaskDefault: Int,
        rcAppDetect: Boolean,
        detectMaskRemoteDetect: Int,
        initialValue: Int
    ): Int {
        var value = initialValue
        if (!isEnable) {
            value = value and detectMaskDefault.inv()
        }
        if (!rcAppDetect) {
            value = value and detectMaskRemoteDetect.inv()
        }
        return value
    }

    /**
     * Sends report 10005 with the error code. Type 2 identifies itself by the cached record's
     * channel (or "empty"), type 3 by the customer key. Type 1 sends nothing.
     */
    private fun logErrorForType(request: ScanRequest, context: Context, errorCode: Int) {
        when (request.getCustomerType()) {
            2 -> {
                val apiResult = BindingManager.getInstance().getCacheEntry(request.getCustomerKey())
                if (apiResult != null) {
                    TelsarixEngineReporter().sendEngineReport(
                        context,
                        10005,
                        errorCode,
                        "",
                        apiResult.getRecord()?.getChannel() ?: "empty"
                    )
                }
            }
            3 -> {
                TelsarixEngineReporter().sendEngineReport(
                    context,
                    10005,
                    errorCode,
                    "",
                    request.getCustomerKey()
                )
            }
        }
    }

    /**
     * Checks the original, unmasked scope. It returns -1 when both permissions are off. It returns
     * -2 when a permission is off but its bits were requested, e.g. 63 with isEnable false, since
     * 63 and 31 is non-zero.
     */
    private fun validateScanFlags(
        originValue: Int,
        detectMaskDefault: Int,
        detectMaskRemoteDetect: Int,
        isEnable: Boolean,
        rcAppDetect: Boolean
    ): Int {
        val defaultDetected = (originValue and detectMaskDefault) != 0
        val remoteDetected = (originValue and detectMaskRemoteDetect) != 0

        return if (!isEnable && !rcAppDetect) {
            -1
        } else if ((!isEnable && defaultDetected) || (!rcAppDetect && remoteDetected)) {
            -2
        } else {
            0
        }
    }

    /**
     * False when no cache entry exists. True when the entry's counter is at or below 0, or its
     * source is null or empty.
     */
    fun isTokenMissing(customerKey: String): Boolean {
        val apiResult = BindingManager.getInstance().getCacheEntry(customerKey) ?: return false

        return (apiResult.getCounter().get() <= 0) || (apiResult.getSource().isNullOrEmpty())
    }

    /**
     * Runs the default check and saves any detection to preferences through RootCheckSaveListener.
     */
    fun startDefaultScan(aContext: Context) {
        val callback = RootCheckSaveListener(aContext)

        startRootCheckEngine(aContext, callback)
    }

    /**
     * Runs one interval iteration: fetches a token and runs the check concurrently, then reports
     * only if this key still maps to the same scope.
     */
    internal suspend fun startRootCheckForInterval(context: Context, request: ScanRequest) {
        suspend fun getTDSToken(request: ScanRequest, context: Context) {
            // Resumed either by handleScanCallback or with "-1" when the tamper check did not
            // start, so the token is the engine data or "-1".
            val message = suspendCoroutine<String> { continuation ->
                val result = invokeEngineCheck(context, "RC", PackageNameResolver.toClient(request.getCustomerKey(), 2), continuation)

                if (result != 0) {
                    continuation.resume("-1")
                }
            }

            request.setAuthToken(message)
        }

        suspend fun startRootCheck(context: Context, request: ScanRequest) {
            val resultJson = checkRootWithEngine(context, request.getScope(), request.getCustomerKey(), request.getCustomerType(), request.getCommandType())

            if (resultJson != "-1") {
                request.setRootCheckResult(resultJson)
            } else {
                // The fallback here is always a single JSON object, even when the command type is
                // 2.
                request.setRootCheckResult(Gson().toJson(RootCheckInfoForServer(0, null, 0, 0, -1, null)))
            }
        }

        // coroutineScope waits for both launches, so token and result are both set before the
        // check below.
        coroutineScope {
            launch { getTDSToken(request, context) }
            launch { startRootCheck(context, request) }
        }

        // A missing bucket or key gives 0, which only matches a scope of 0. Results from stopped
        // or rescoped loops are therefore dropped.
        val value = intervalTasks[intervalKey(request)]?.get(request.getCustomerKey()) ?: 0
        if (value == request.getScope()) {
            notifyAppResult(context, request, 0)
        }
    }

    private fun getGson(gson: Lazy<Gson>): Gson {
        return gson.value
    }

    /**
     * Splits target on ";" and pairs each package with its label. An unknown package gets an empty
     * label. An empty target still yields one entry with an empty name.
     */
    private fun collectRemoteAppInfos(context: Context, target: String): ArrayList<RemoteInfo> {
        val items = ArrayList<RemoteInfo>()

        val packageNames = target.split(";")
        for (packageName in packageNames) {
            val packageManager = context.packageManager

            if (packageManager != null) {
                val label = try {
                    packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA).applicationInfo?.let {
                        packageManager.getApplicationLabel(it).toString()
                    }.orEmpty()
                } catch (_: Exception) {
                    ""
                }

                items.add(RemoteInfo(packageName, label))
            }
        }

        return items
    }

    /**
     * Returns 0 when the tamper check started; the result then arrives via handleScanCallback
     * resuming routine. -18 (unsupported) and -1 (other failure) are reported as 10008 with
     * "param;message", and the caller must resume routine itself.
     */
    fun invokeEngineCheck(context: Context, param: String, client: String, routine: Continuation<String>): Int {
        var errorCode = 0

        try {
            val engine = AntivirusHelper.getEngine(context, 2) as RootCheckEngine

            errorCode = engine.startTamperCheck { code, data ->
                handleScanCallback(code, data, context, param, client, routine)
            }
        } catch (e: UnsupportedOperationException) {
            errorCode = -18

            TelsarixEngineReporter().sendEngineReport(
                context,
                10008,
                errorCode,
                "${param};${e.message ?: "exception"}",
                client
            )
        } catch (e: Exception) {
            errorCode = -1

            TelsarixEngineReporter().sendEngineReport(
                context,
                10008,
                errorCode,
                "${param};${e.message ?: "exception"}",
                client
            )
        }

        return errorCode
    }

    private fun handleScanCallback(
        code: Int,
        data: String?,
        context: Context,
        param: String,
        client: String,
        routine: Continuation<String>
    ) {
        // Success needs code 0 and non-empty data. Anything else is reported as 10008 and resumed
        // as "-1", so a missing token reads as "-1".
        if (code == 0 && data!!.isNotEmpty()) {
            routine.resume(data)
        } else {
            TelsarixEngineReporter().sendEngineReport(context, 10008, code, param, client)
            routine.resume("-1")
        }
    }

    /**
     * Drains the queue one request at a time. Each request goes through the token and permission
     * gates, then the concurrent token, policy and check steps. After notifying, it schedules
     * interval or remote follow-ups for non-batch commands.
     */
    suspend fun enqueueRootCheckTask(context: Context, initialRequest: ScanRequest?, isForceScanEnabled: Boolean) {
        suspend fun getTDSToken(request: ScanRequest, isForceScanEnabled: Boolean, context: Context) {
            val target = request.getCustomerKey()
            // Type 1 counts as missing when its primary entry exists and is not ready. Type 2 uses
            // isTokenMissing. Every other type is never missing.
            val isTokenMissing = when(request.getCustomerType()) {
                1 -> {
                    val primaryEntry = BindingManager.getInstance().getPrimaryEntry(target)

                    if (primaryEntry != null) !primaryEntry.isReady() else false
                } 2 -> {
                    this.isTokenMissing(target)
                } else -> {
                    false
                }
            }
            val message = suspendCoroutine<String> { continuation ->
                if(isTokenMissing && isForceScanEnabled) {
                    when(request.getCustomerType()) {
                        1 -> {
                            val entry = BindingManager.getInstance().getPrimaryEntry(target)

                            if(entry != null) {
                                // For type 1 a missing token is resolved by marking the entry
                                // ready; the token itself stays "".
                                entry.setReady(true)
                                continuation.resume("")
                            }
                        } 2 -> {
                            val result = invokeEngineCheck(context, "RC", PackageNameResolver.toClient(target, 2), continuation)

                            if (result != 0) {
                                continuation.resume("-1")
                            }
                        }
                    }
                } else {
                    continuation.resume("")
                }
            }

            request.setAuthToken(message)

            // A type-2 token that was missing is cached as the entry's source, so later
            // isTokenMissing calls for it return false.
            if(isTokenMissing && (request.getCustomerType() == 2)) {
                val entry = BindingManager.getInstance().getCacheEntry(target)
                entry?.setSource(request.getAuthToken())
            }
        }

        suspend fun startRootCheck(context: Context, request: ScanRequest) {
            val resultJson = checkRootWithEngine(context, request.getScope(), request.getCustomerKey(), request.getCustomerType(), request.getCommandType())

            if (resultJson != "-1") {
                request.setRootCheckResult(resultJson)
            } else {
                setErrorResult(request, -1)
            }
        }

        // While ThreatScanner is enabled, a fixed JSON from it is broadcast instead of scanning.
        // Batch commands get the root JSON; others get the auth JSON.
        if(ThreatScanner.isEnabled() && initialRequest != null) {
            if(initialRequest != null && initialRequest.getCommandType() == 2) {
                AppInterfaceService.broadcastClientScanEvent(
                    initialRequest.getCustomerKey(),
                    0,
                    0,
                    ThreatScanner.getRootJson()
                )
            } else {
                AppInterfaceService.broadcastScanEvent(
                    initialRequest!!.getCustomerKey(),
                    0,
                    0,
                    ThreatScanner.getRootAuthJson()
                )
            }
            return
        }

        if (initialRequest == null) {
            return
        }
        // A scope of 0 or below requests nothing, so no work is queued.
        if (initialRequest.getScope() <= 0) {
            return
        }

        pendingTasks.offer(initialRequest)
        while (pendingTasks.isNotEmpty()) {
            val itItem = pendingTasks.poll() ?: continue

            // Types 2 and 3 with a "-1" token are failed with -3 and notified without scanning.
            if(isMinusOne(itItem)) {
                setErrorResult(itItem, "-3".toInt())
                itItem.setAuthToken("-3")
                notifyAppResult(context, itItem, "-3".toInt())
                continue
            }

            // checkPermissionState also narrows the scope, so the check below runs only on
            // permitted bits.
            val errorCode = checkPermissionState(context, itItem)
            if (errorCode != 0) {
                // 앱 해제 혹은 미등록
                when (itItem.getCustomerType()) {
                    1 -> {
                        setErrorResult(itItem, errorCode)
                        notifyAppResult(context, itItem, errorCode)

                        continue
                    } 2 -> {
                        // Type 2 is not skipped: it gets an error placeholder and a "disable"
                        // token, then still runs through the scan below.
                        setErrorResult(itItem, 0)
                        itItem.setAuthToken("disable")
                    } 3 -> {
                        setErrorResult(itItem, errorCode)
                        notifyAppResult(context, itItem, errorCode)

                        continue
                    }
                }
            }

            try {
                // Waits for all three launches. A failure in any one cancels the others and lands
                // in the catch, which resets the result to the -1 error shape.
                coroutineScope {
                    launch { getTDSToken(itItem, isForceScanEnabled, context) }
                    launch { checkByType(itItem, context) }
                    launch { startRootCheck(context, itItem) }
                }
            } catch(e: Exception) {
                setErrorResult(itItem, -1)

                Logger2.info("AVMPL", "APP1043 - -1")
            }

            // errorCode is 0 unless the permission check failed for a type-2 request that was
            // allowed through.
            notifyAppResult(context, itItem, errorCode)

            Logger2.info("AVMPL", "APP1043 - ${errorCode}")

            // Batch commands (type 2) get no follow-up. Otherwise a positive interval schedules
            // repeats, and bit 0x20 on a type-1 request starts remote monitoring. The remaining
            // cases cancel any earlier repeat for this key.
            if (itItem.getCommandType() != 2) {
                if(itItem.getIntervalTime() > 0) {
                    startIntervalRootCheck(context, itItem)
                } else if((itItem.getCustomerType() == 1) && ((itItem.getScope() and 0x20) == 32)) {
                    removeFromIntervalTasks(itItem.getCustomerKey())
                    remoteAppPackages.add(itItem.getCustomerKey())
                    val packageName = PackageNameResolver.normalize(itItem.getCustomerKey())
                    startRemoteCheck(context, packageName)
                } else {
                    removeFromIntervalTasks(itItem.getCustomerKey())
                }
            }
        }
    }

    /**
     * True only for customer types 2 and 3 whose token equals "-1"; a null token counts as false.
     */
    private fun isMinusOne(request: ScanRequest): Boolean {
        val result = if(request.getCustomerType() == 2 || request.getCustomerType() == 3) {
            request.getAuthToken()?.contentEquals("-1") ?: false
        } else {
            false
        }

        return result
    }

    /**
     * Resumes its continuation with one JSON object on code 0, or with "-1" on any other code or
     * serialisation failure. key and slot give the client name used to look up the cached policy.
     */
    class RootCheckSingleListener(
        private val context: Context,
        private val key: String,
        private val slot: Int,
        private val continuation: Continuation<String>,
        private val gsonValue: Lazy<Gson>
    ) : RootCheckListener {
        override fun onCheck(
            i: Int,
            rootCheckElement: RootCheckRequest,
            rcInfo: RootCheckInfo
        ) {
            var result:String ="-1"
            if(0 == i) {
                Logger2.info("AVMPL", "APP1038 - ${rcInfo.ruleID}")
                // The engine passes a non-null rcInfo, so setCheckRootCheckInfo cannot return null
                // here.
                val rootCheckInfo = setCheckRootCheckInfo(context, PackageNameResolver.toClient(key, slot), rcInfo)!!
                var rootCheckServerInfo: RootCheckInfoForServer? = null
                try {
                    // The finding's description is treated as a ";"-separated package list and
                    // expanded into package and label pairs.
                    rootCheckServerInfo = RootCheckInfoForServer(rootCheckInfo.ruleID, rootCheckInfo.description ?: "", rootCheckInfo.detectedType, rootCheckInfo.reason, info = collectRemoteAppInfos(
                        context,
                        rootCheckInfo.description ?: ""
                    ))
                    val jsonObj = getGson(gsonValue).toJson(rootCheckServerInfo)
                    result = jsonObj.trim { it <= ' ' }
                } catch (ignored: Exception) {
                }
            }

            continuation.resume(
                result
            )
        }

        override fun onStop() {
        }

    }

    /**
     * Resumes its continuation with a JSON array of findings on code 0, or with "-1" otherwise.
     * Single-result callbacks are ignored.
     */
    class RootCheckBatchListener(
        private val context: Context,
        private val key: String,
        private val slot: Int,
        private val continuation: Continuation<String>,
        private val gsonValue: Lazy<Gson>
    ) : com.telsarix.enginesdk.rootcheck.RootCheckBatchListener {
        override fun onBatchCheck(
            i: Int,
            rootCheckElement: RootCheckRequest,
            rcInfoListFromMSDK: ArrayList<*>
        ) {
            var result:String ="-1"
            if (0 == i) {
                val rootCheckServerInfoList: MutableList<RootCheckInfoForServer> = ArrayList()
                val list: ArrayList<RootCheckInfo> = ArrayList()
                // Keeps only RootCheckInfo entries with a ruleID above 0; other elements and zero
                // ruleIDs are dropped.
                rcInfoListFromMSDK.forEach { next ->
                    if (next is RootCheckInfo && next.ruleID > 0) {
                        list.add(next)
                    }
                }
                // An empty list still produces a one-element array built from a default
                // RootCheckInfo, so receivers never get "[]".
                if (list.isEmpty()) {
                    // Nothing detected: report a default entry
                    val rootCheckInfo = RootCheckInfo()
                    rootCheckServerInfoList.add(
                        RootCheckInfoForServer(
                            rootCheckInfo.ruleID, rootCheckInfo.description ?: "",
                            rootCheckInfo.detectedType, rootCheckInfo.reason,
                            info = collectRemoteAppInfos(context, rootCheckInfo.description ?: "")
                        )
                    )
                } else {
                    list.forEach { rootCheckInfo ->
                        Logger2.info("AVMPL", "APP1038 - ${rootCheckInfo.ruleID}")
                        val rootCheckInfo = setCheckRootCheckInfo(
                            context,
                            PackageNameResolver.toClient(key, slot),
                            rootCheckInfo
                        )!!
                        rootCheckServerInfoList.add(
                            RootCheckInfoForServer(
                                rootCheckInfo.ruleID,
                                rootCheckInfo.description ?: "",
                                rootCheckInfo.detectedType,
                                rootCheckInfo.reason,
                                info = collectRemoteAppInfos(context, rootCheckInfo.description ?: "")
                            )
                        )
                    }
                }
                try {
                    val jsonObj = getGson(gsonValue).toJson(rootCheckServerInfoList)
                    result = jsonObj.trim { it <= ' ' }
                } catch (ignored: Exception) {
                }
            }

            continuation.resume(result)
        }

        override fun onCheck(
            i: Int,
            rootCheckElement: RootCheckRequest,
            rootCheckInfo: RootCheckInfo
        ) { }

        override fun onStop() {

        }
    }

    /**
     * Saves only detections (ruleID above 0); other results leave both preferences unchanged.
     */
    class RootCheckSaveListener(
        private val context: Context
    ) : RootCheckListener {

        override fun onCheck(resultCode: Int, request: RootCheckRequest?, info: RootCheckInfo?) {
            if (info != null && info.ruleID > 0) {
                val currentTimeMillis = System.currentTimeMillis()
                // Stored under pref_remote_value, which readRemoteValuePref returns.
                val json = Gson().toJson(RemoteItem(info.description, currentTimeMillis))

                PreferenceStore().putString(context, "pref_remote_value", json)

                try {
                    val gson = GsonBuilder().create()
                    // The whole info object plus a detectTime field is saved separately; a failure
                    // here keeps the first preference already written.
                    val elem = gson.toJsonTree(info)
                    elem.asJsonObject.add(
                        "detectTime",
                        gson.toJsonTree(currentTimeMillis)
                    )

                    val jsonValue = Gson().toJson(elem)
                    PreferenceStore().putString(context, "pref_remote_for_kcb", jsonValue)
                } catch (ignored: Exception) {
                }
            }
        }

        override fun onStop() {

        }

    }

    /**
     * Fans each finding out to every package in remoteAppPackages, filtered by that package's
     * cached policy.
     */
    class RootCheckReportListener(private val context: Context) : RootCheckListener {
        override fun onCheck(resultCode: Int, request: RootCheckRequest?, info: RootCheckInfo?) {
            // A ruleID of 0 is forwarded only when it differs from currentStatus, e.g. after a
            // detection clears. Repeated zero results are suppressed.
            if (resultCode == 0 && info != null && (info.ruleID > 0 || currentStatus != info.ruleID)) {
                for (pkg in remoteAppPackages) {
                    try {
                        val rootCheckInfo = setCheckRootCheckInfo(context, pkg, info)!!
                        val gson = Gson()
                        val rootCheckServerInfo = RootCheckInfoForServer(
                            rootCheckInfo.ruleID,
                            rootCheckInfo.description ?: "",
                            rootCheckInfo.detectedType,
                            rootCheckInfo.reason,
                            info = collectRemoteAppInfos(context, rootCheckInfo.description ?: "")
                        )

                        val rootCheckInfoJson = Gson().toJson(rootCheckServerInfo)
                        val scanPayloadJson = gson.toJson(ScanResultPayload("", rootCheckInfoJson))

                        // The same payload, with an empty token, goes to both the app and internal
                        // channels; an exception skips only this package.
                        AppInterfaceService.notifyScanResult(
                            pkg,
                            resultCode,
                            0,
                            scanPayloadJson
                        )

                        InternalAppInterfaceService.broadcastScanEvent(
                            pkg,
                            resultCode,
                            0,
                            scanPayloadJson
                        )
                    } catch (ignored: Exception) {
                    }
                }

                // Updated after the loop, so every package sees the same result before the next
                // change check.
                currentStatus = info.ruleID
            }
        }

        override fun onStop() {
            // Clears the shared callback reference when the engine stops this listener.
            rootCheckCallback = null
        }

    }

    /**
     * Caches the policy only on result 0 with a non-null policy, and always resumes with the
     * result code.
     */
    class RootCheckCacheCallback(
        private val continuation: Continuation<Int>,
        private val key: String
    ) : PolicyListener {
        override fun onPolicyResult(result: Int, policy: AtscPolicy?) {
            if (result == 0 && policy != null) {
                appCheckMap[key] = policy
            }
            continuation.resume(result)
        }
    }

    /**
     * Function object that builds a new Gson on every call.
     */
    object GsonProvider : () -> Gson {

        override fun invoke(): Gson = Gson()

    }
}
