/*
 * Gathers device facts and reports them to callers inside the app or to a server, after checking
 * keys and consent. Requests enter through startDeviceInfoForApp, startDeviceInfoForARS or
 * processDeviceInfo. Each defers to ThreatScanner when it is enabled, then checks the caller's key
 * with BindingManager and the consent state. It then either builds a DeviceInfo through
 * generateDeviceInfo or answers with an error code. When consent is missing, processDeviceInfo
 * parks the request in pendingInfos and opens the consent screen; a later requestAgreementForType
 * call drains that queue through getDeviceInfo and handleAuthKeyResult. The singleton holds the
 * state these calls share: the pending queue, the pendingFlag latch and the cached IP list in
 * listRef.
 */
package com.telsarix.v3mobileplus.interoperation.deviceinfo

import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaDrm
import android.os.Build
import android.telephony.SubscriptionManager
import android.text.TextUtils
import android.util.Log
import androidx.core.content.ContextCompat
import com.telsarix.enginesdk.SDKManager
import com.telsarix.v3mobileplus.interfaces.AppInterfaceService
import com.telsarix.v3mobileplus.interoperation.rootchecker.ScanResultSendController
import com.telsarix.v3mobileplus.interoperation.rulechecker.item.AssociatedApp
import com.telsarix.v3mobileplus.interoperation.rulechecker.item.AttackerDetectionInfo
import com.telsarix.v3mobileplus.interoperation.rulechecker.item.Essential
import com.telsarix.v3mobileplus.interoperation.rulechecker.item.Initialize
import com.telsarix.v3mobileplus.interoperation.rulechecker.item.Sim
import com.telsarix.v3mobileplus.interoperation.threatappscan.ThreatAppScanController
import com.telsarix.v3mobileplus.mainwebview.V3MPApplication
import com.telsarix.v3mobileplus.privacy.CollaborationViewType
import com.telsarix.v3mobileplus.privacy.TermsConsentForDeviceInfoActivity
import com.telsarix.v3mobileplus.spoofing.SpoofingManager
import com.telsarix.v3mobileplus.spoofing.item.Call
import com.telsarix.v3mobileplus.spoofing.item.DeviceStatus
import com.telsarix.v3mobileplus.spoofing.thirdagree.ThirdPartyConsentController
import com.telsarix.v3mobileplus.utils.KtorClientManager
import com.telsarix.v3mobileplus.utils.RemoteUtil
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.igaworks.dfinery.internal.agreement.AgreementStorage
import com.igaworks.dfinery.internal.binding.BindingManager
import com.igaworks.dfinery.internal.logging.ThreatScanner
import com.igaworks.dfinery.internal.scan2.ScanLogger
import java.util.Calendar
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds state shared across requests, so callers go through getInstance(). A second instance made
 * with the constructor would have its own queue, latch and IP cache.
 */
class DeviceInfoManager {

    // 약관 동의 화면의 결과를 기다리는 기기 정보 요청
    internal val pendingInfos = ConcurrentLinkedQueue<DeviceInfo>()
    /**
     * Set while an expired-key request in getDeviceInfo is being answered. compareAndSet lets
     * exactly one such call take it, and that call's finally block clears it.
     */
    internal val pendingFlag = AtomicBoolean(false)
    // 조회해 둔 IP 정보
    internal val listRef = AtomicReference<List<DeviceInfo.IpInfo>>(listOf())

    // 싱글톤 인스턴스
    companion object {
        // Volatile so that a thread reading outside the lock sees a fully published instance.
        @Volatile
        private var instance: DeviceInfoManager? = null

        // Double-checked locking: the first read skips the lock once the instance exists. The
        // second read inside synchronized stops two threads that both saw null from each creating
        // an instance.
        fun getInstance(): DeviceInfoManager {
            return instance ?: synchronized(this) {
                instance ?: DeviceInfoManager().also { instance = it }
            }
        }
    }

    /**
     * Shortcut for requestAgreementForType with isForInitialize set to false.
     */
    fun requestAgreement(context: Context, pkgName: String, resId: Int) {
        requestAgreementForType(context, pkgName, resId, false)
    }

    /**
     * resId is passed on as the check's type, so 1, 2 and 3 are the values that lead to a consent
     * result. The check runs on Dispatchers.IO. A result of 0 sends every queued request through
     * drainPendingInfos; any other value, such as -19, -2 or -1, drains the queue as failed.
     */
    fun requestAgreementForType(context: Context, pkgName: String, resId: Int, isForInitialize: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            // 동의 상태에 따라 대기열을 성공 또는 실패로 처리
            if (checkAgreementForType(context, pkgName, resId) == 0) {
                drainPendingInfos(context, "request")
            } else {
                drainPendingInfosAfterFail(context, "request")
            }
        }
    }

    /**
     * Sends the agreement code for the given type back through AppInterfaceService as a JSON
     * object with a single ret field, for example {"ret":-19} when consent is incomplete.
     */
    fun checkPolicyAgreementForType(context: Context, code: String?, type: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            val json = JSONObject()
            json.put("ret", checkAgreementForType(context, code, type))
            AppInterfaceService.sendResult(json.toString())
        }
    }

    /**
     * Return codes: "-1" means the code is empty, null or has no stored entity code. "-15" uses
     * the ThreatScanner.getDeviceInfo() info. "-2" means H rejected the code. "-19" means consent is incomplete and the
     * info is generated with "notallagree". "0" means full info.
     */
    suspend fun startDeviceInfoForApp(context: Context?, code: String?): String {
        // Starts with no ret; each branch below sets one before serialization.
        val response = DeviceInfoContents()

        if (code == null || code.contentEquals("")) {
            response.setRet("-1")
        } else if (ThreatScanner.isEnabled()) {
            val info = ThreatScanner.getDeviceInfo()
            info.clientType = 1
            response.setRet("-15")
            response.setDeviceInfo(info)
        } else if (!BindingManager.getInstance().isPinnedKey(code, 1)) {
            response.setRet("-2")
        } else if (!BindingManager.getInstance().isCancelledKey(code, 1)) {
            val entryName = BindingManager.getInstance().getEntryName(code, 1)
            // An empty or missing entry name gives -1, because consent cannot be looked up without
            // it.
            if (entryName != null && entryName.length > 0) {
                // Full info needs both the per-entity consent under category "2" and the privacy
                // EULA. Otherwise the info is built with notallagree, which leaves out the
                // identifier fields.
                if (ThirdPartyConsentController.isAgreed(entryName, "2") &&
                    AgreementStorage.isPrivacyEulaAgreed(V3MPApplication.getInstance().applicationContext)) {
                    val info = generateDeviceInfo(V3MPApplication.getInstance().applicationContext, null, "allagree")
                    // clientType 1 is the same marker drainPendingInfos checks to answer through
                    // AppInterfaceService instead of the server.
                    info.clientType = 1
                    response.setRet("0")
                    response.setDeviceInfo(info)
                } else {
                    val info = generateDeviceInfo(V3MPApplication.getInstance().applicationContext, null, "notallagree")
                    info.clientType = 1
                    response.setRet("-19")
                    response.setDeviceInfo(info)
                }
            } else {
                response.setRet("-1")
            }
        } else {
            val info = generateDeviceInfo(V3MPApplication.getInstance().applicationContext, null, "allagree")
            info.clientType = 1
            response.setRet("0")
            response.setDeviceInfo(info)
        }

        // Only fields marked with @Expose are written. If that fails, ret becomes -1 and the
        // response is serialized again with a plain Gson, which ignores @Expose.
        return try {
            GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(response)
        } catch (e: Exception) {
            response.setRet("-1")
            Gson().toJson(response)
        }
    }

    /**
     * Unlike the app path, full device info with identifiers is built before the code is checked.
     * The result is not returned; it is handed to ScanLogger.
     */
    suspend fun startDeviceInfoForARS(context: Context?, code: String?) {
        val response = DeviceInfoContents()
        val applicationContext = V3MPApplication.getInstance().applicationContext

        val deviceInfo = generateDeviceInfo(applicationContext, null, "allagree")
        var responseString = ""

        if (code != null && !code.contentEquals("")) {
            if (ThreatScanner.isEnabled()) {
                val info = ThreatScanner.getDeviceInfo()
                info.clientType = 1
                response.setRet("-15")
                response.setDeviceInfo(info)
            } else if (BindingManager.getInstance().isPinnedKey(code, 3)) {
                response.setRet("0")
                response.setDeviceInfo(deviceInfo)
            } else {
                // Without a pinned code, ret stays empty, and the serialization step below then
                // leaves responseString empty.
                response.setRet("")
            }
        } else {
            response.setRet("")
        }

        try {
            val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
            // Example: a pinned code gives ret 0 and a JSON string. An unpinned code leaves ret
            // empty, so no JSON is produced.
            if (response.getRet() != "") responseString = gson.toJson(response)
        } catch (e: Exception) {
            response.setRet("")
            responseString = ""
        }

        // A null code is passed on as an empty string, the same as an empty code.
        ScanLogger.setDeviceId(code ?: "", responseString)
        // When ThreatScanner is enabled, the result is only stored through setDeviceId and not
        // sent. context must be non-null here or the !! throws.
        if (!ThreatScanner.isEnabled()) {
            ScanLogger.sendScanResult(context!!, code ?: "")
        }
    }

    /**
     * Same as checkPolicyAgreementForType with type 2, which includes the server third-party
     * consent check.
     */
    fun checkPolicyAgreement(context: Context, code: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            val json = JSONObject()
            json.put("ret", checkAgreementForType(context, code, 2))
            AppInterfaceService.sendResult(json.toString())
        }
    }

    // 대기열 비우기 (동의 성공)
    fun drainPendingInfos(context: Context, type: String) {
        // poll can still return null if another thread took the last item between isEmpty and
        // poll, so a null just goes back to the loop check.
        while (!pendingInfos.isEmpty()) {
            val pendingInfo = pendingInfos.poll() ?: continue

            // App clients receive only the success code 0. Other requests get a full DeviceInfo
            // built and sent to the server through getDeviceInfo with is3rdFail false.
            if (pendingInfo.clientType == 1) {
                val json = JSONObject()
                json.put("ret", 0)
                AppInterfaceService.sendResult(json.toString())
            } else {
                getDeviceInfo(context, pendingInfo, false)
            }
        }
    }

    /**
     * Synchronized so that checks and queue offers from concurrent server responses run one at a
     * time. The order matters: the ThreatScanner.isEnabled() branch, then customer-key validity (-2), then crypto key
     * version "-3", then consent.
     */
    @Synchronized
    fun processDeviceInfo(aContext: Context, svrRes: DeviceInfo?) {
        // A null server response is dropped without any reply.
        if (svrRes == null) return

        val deviceInfoResult: DeviceInfoContents = DeviceInfoContents()

        // Under ThreatScanner the reply is sent from the callback with ret -15, not from this
        // method.
        if (ThreatScanner.isEnabled()) {
            deviceInfoResult.setRet("-15")
            ThreatScanner.getDeviceInfo(aContext, svrRes, object : ThreatScanner.DeviceInfoCallback {
                override fun onDeviceInfo(response: DeviceInfo)
                {
                    deviceInfoResult.setDeviceInfo(response)
                    ScanResultSendController().sendDeviceInfoDataToServer(aContext, deviceInfoResult)
                }
            })
            return
        }

        // Each rejection writes the same code into both authToken and ret, so the server also sees
        // it inside the returned DeviceInfo.
        if (!BindingManager.getInstance().isPinnedKey(svrRes.customerKey, 2)) {
            svrRes.authToken = "-2"
            deviceInfoResult.setRet("-2")
            deviceInfoResult.setDeviceInfo(svrRes)
            ScanResultSendController().sendDeviceInfoDataToServer(aContext, deviceInfoResult)
            return
        }

        // A cryptoKeyVersion of "-3" from the server is echoed back as -3 without building any
        // device info.
        if (svrRes.cryptoKeyVersion.contentEquals("-3")) {
            svrRes.authToken = "-3"
            deviceInfoResult.setRet("-3")
            deviceInfoResult.setDeviceInfo(svrRes)
            ScanResultSendController().sendDeviceInfoDataToServer(aContext, deviceInfoResult)
            return
        }

        // A cancelled key skips consent and is answered right away, as in the cancelled-key branch
        // of startDeviceInfoForApp.
        if (BindingManager.getInstance().isCancelledKey(svrRes.customerKey, 2)) {
            getDeviceInfo(aContext, svrRes, false)
        } else {
            val entryName = BindingManager.getInstance().getEntryName(svrRes.customerKey, 2)

            if (entryName != null && entryName.length > 0) {
                if (ThirdPartyConsentController.isAgreed(entryName, "2") &&
                    AgreementStorage.isPrivacyEulaAgreed(V3MPApplication.getInstance().applicationContext)) {
                getDeviceInfo(aContext, svrRes, false)
            }
            else {
                    // 동의 필요 -> 대기열 추가 후 Activity 실행
                    pendingInfos.offer(svrRes) // 큐에 넣기

                    // The request stays queued until the consent screen's result drains it. The
                    // code extra carries the entry name so the screen can show consent for that
                    // entity. FLAG_ACTIVITY_NEW_TASK is required when aContext is not an Activity.
                    val intent = Intent(aContext, TermsConsentForDeviceInfoActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("from", 4)
                    intent.putExtra("code", entryName)
                    aContext.startActivity(intent)
                }
            } else {
                // No entry name for the key, so the request is answered with -1.
                svrRes.authToken = "-1"
                deviceInfoResult.setRet("-1")
                deviceInfoResult.setDeviceInfo(svrRes)
                ScanResultSendController().sendDeviceInfoDataToServer(aContext, deviceInfoResult)
            }
        }
    }

    /**
     * code is added only when it is non-empty, so the screen receives no code extra rather than an
     * empty one.
     */
    internal fun startTermsConsentActivity(context: Context, type: Int, code: String?, viewType: CollaborationViewType, pkgName: String?) {
        val intent = Intent(context, TermsConsentForDeviceInfoActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("from", 4)
        intent.putExtra("type", type)
        intent.putExtra("INTENT_EXTRA_COLLABORATION_VIEW_TYPE", viewType.value)
        intent.putExtra("INTENT_EXTRA_COLLABORATION_PACKAGE_NAME", pkgName)
        if (!TextUtils.isEmpty(code)) {
            intent.putExtra("code", code)
        }
        context.startActivity(intent)
    }

    /**
     * Sets ret to 0 with full identifiers. generateDeviceInfo fills svrRes in place, so the
     * authToken set here stays in the payload that is sent.
     */
    internal suspend fun handleAuthKeyResult(context: Context, authKey: String, svrRes: DeviceInfo?) {
        if (svrRes == null) return
        svrRes.authToken = authKey
        val deviceInfoContentsResponse = DeviceInfoContents()
        deviceInfoContentsResponse.setRet("0")

        val deviceInfo = generateDeviceInfo(context, svrRes, "allagree")
        deviceInfoContentsResponse.setDeviceInfo(deviceInfo)

        ScanResultSendController().sendDeviceInfoDataToServer(context, deviceInfoContentsResponse)
    }

    /**
     * isAppConsentFailing chooses between ret 0 with identifiers and ret -19 built with
     * notallagree. Example: a drain after refused consent passes true and sends -19.
     */
    internal suspend fun handleAuthKeyResult(context: Context, authKey: String, svrRes: DeviceInfo?, isAppConsentFailing: Boolean) {
        if (svrRes == null) return
        svrRes.authToken = authKey
        val deviceInfoContentsResponse = DeviceInfoContents()

        if (!isAppConsentFailing) {
            deviceInfoContentsResponse.setRet("0")
            val deviceInfo = generateDeviceInfo(context, svrRes, "allagree")
            deviceInfoContentsResponse.setDeviceInfo(deviceInfo)
        } else {
            deviceInfoContentsResponse.setRet("-19")
            val deviceInfo = generateDeviceInfo(context, svrRes, "notallagree")
            deviceInfoContentsResponse.setDeviceInfo(deviceInfo)
        }

        ScanResultSendController().sendDeviceInfoDataToServer(context, deviceInfoContentsResponse)
    }

    // 대기열 비우기 (동의 실패)
    fun drainPendingInfosAfterFail(context: Context, type: String) {
        // Counterpart of drainPendingInfos for refused consent: app clients get -19, and server
        // requests are sent with reduced info.
        while (!pendingInfos.isEmpty()) {
            val pendingInfo = pendingInfos.poll() ?: continue

            if (pendingInfo.clientType == 1) {
                val json = JSONObject()
                json.put("ret", "-19")
                AppInterfaceService.sendResult(json.toString())
            } else {
                getDeviceInfo(context, pendingInfo, true)
            }
        }
    }

    /**
     * Type 1 skips the device-wide third-party check, so only the per-entity consent and AgreementStorage.isPrivacyEulaAgreed
     * decide the result. Results: 0 means all agreed, -19 means not all agreed, -2 means no entity
     * code (types 1 and 2), -1 means an unknown type.
     */
    fun checkAgreementForType(context: Context, code: String?, type: Int): Int {
        // Only type 1 skips the server. Other types block the current thread in runBlocking until
        // checkThirdPartyAgreeForWithServer returns, so callers in this class run it on
        // Dispatchers.IO.
        val thirdPartyAgree: Boolean
        if (type != 1) {
            thirdPartyAgree = runBlocking { ThirdPartyConsentController.checkThirdPartyAgreeForWithServer(context) == 1 }
        } else {
            thirdPartyAgree = true
        }
        // Example: type 3 with server result 1 and the EULA agreed gives 0. Type 2 with no entry
        // name for the code gives -2 without looking at per-entity consent.
        return when (type) {
            1, 2 -> {
                val entityCode = BindingManager.getInstance().getEntryName(code, 1)
                if (entityCode != null && entityCode.isNotEmpty()) {
                    if (ThirdPartyConsentController.isAgreed(entityCode, "2") && thirdPartyAgree &&
                        AgreementStorage.isPrivacyEulaAgreed(context)) 0 else
                        Integer.parseInt("-19") // isAllAgree = false
                } else {
                    -2
                }
            }
            // Type 3 has no entity, so only the server consent and the EULA count.
            3 -> {
                if (thirdPartyAgree &&
                    AgreementStorage.isPrivacyEulaAgreed(context)) 0 else
                    Integer.parseInt("-19") // isAllAgree = false
            }
            else -> -1
        }
    }

    /**
     * A descriptor with a positive counter and a non-empty source is answered at once. Anything else
     * is treated as expired.
     */
    fun getDeviceInfo(aContext: Context, deviceInfo: DeviceInfo, is3rdFail: Boolean) {
        // Every branch below ends in handleAuthKeyResult with an empty auth key. The branches
        // differ in whether pendingFlag is taken and cleared.
        val desc = BindingManager.getInstance().getCacheEntry(deviceInfo.customerKey)
        var isKeyExpired = false

        // A fresh IO scope per call; the launched work is not tied to any lifecycle and keeps
        // running after this method returns.
        val newCoroutineScope = CoroutineScope(Dispatchers.IO)

        // An entry is usable only with a counter above 0 and a non-empty source. Example: a
        // counter of 0 or a null source marks the key as expired.
        if (desc != null && desc.counter.get() > 0) {
            if (!desc.source.isNullOrEmpty()) {
                if (is3rdFail) {
                    newCoroutineScope.launch {
                        handleAuthKeyResult(aContext, "", deviceInfo, is3rdFail)
                    }
                } else {
                    newCoroutineScope.launch {
                        handleAuthKeyResult(aContext, "", deviceInfo)
                    }
                }
            } else {
                isKeyExpired = true
            }
        } else {
            isKeyExpired = true
        }

        if (isKeyExpired) {
            // 이미 처리 중이면 플래그를 건드리지 않고 이 요청만 응답
            if (!pendingFlag.compareAndSet(false, true)) {
                newCoroutineScope.launch {
                    if (is3rdFail) {
                        handleAuthKeyResult(aContext, "", deviceInfo, is3rdFail)
                    } else {
                        handleAuthKeyResult(aContext, "", deviceInfo)
                    }
                }
                return
            }
            // The caller that won compareAndSet clears the flag in finally, so an exception inside
            // handleAuthKeyResult does not leave it stuck at true.
            newCoroutineScope.launch {
                try {
                    if (is3rdFail) {
                        handleAuthKeyResult(aContext, "", deviceInfo, is3rdFail)
                    } else {
                        handleAuthKeyResult(aContext, "", deviceInfo)
                    }
                } finally {
                    pendingFlag.set(false)
                }
            }
        }
    }

    /**
     * Returns the earliest firstTimeStamp among configured packages in yearly usage stats over the
     * last three years. It returns 0 when usage access is missing or no configured package
     * appears.
     */
    fun getInitializeTime(context: Context): Long {
        val startCalendar = Calendar.getInstance()
        startCalendar.add(Calendar.YEAR, -3)

        // The config is a JSON object whose list array holds package names. A blank config gives
        // an empty list, so no stats match; a null config throws from the !!.
        val config = com.igaworks.dfinery.internal.config.MplConfig.getInstance().getInitialtimeApp(context, "")!!
        val cfgList: List<Any> = if (!config.isBlank()) {
            val cfgArray = JSONObject(config).getJSONArray("list")
            List(cfgArray.length()) { cfgArray.get(it) }
        } else {
            listOf()
        }

        if (SpoofingManager.getInstance().hasUsageStatsPermission(context)) {
            val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val initializeArray = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_YEARLY,
                startCalendar.timeInMillis,
                System.currentTimeMillis()
            )

            // Only usage records for packages in the configured list take part in the minimum.
            val recordedInitializeInfo = initializeArray.filter { cfgList.contains(it.packageName) }

            // 설정된 패키지 중 가장 이른 사용 기록 시각
            var minimumETime = Long.MAX_VALUE

            for (recordedData in recordedInitializeInfo) {
                if (recordedData.firstTimeStamp < minimumETime) {
                    minimumETime = recordedData.firstTimeStamp

                    if (System.currentTimeMillis() - startCalendar.timeInMillis < 0L) {
                        com.igaworks.dfinery.internal.logging.TelsarixEngineReporter()
                            .sendReport(context, 30001, 30001, recordedData.firstTimeStamp.toString())
                    }
                }
            }

            // A minimum still at Long.MAX_VALUE means nothing matched, and that is reported as 0.
            if (minimumETime == Long.MAX_VALUE) {
                return 0L
            }
            return minimumETime
        }
        return 0L
    }

    /**
     * Elapsed time since spoofing was enabled, or 0 when the stored enable time is 0. Example:
     * enabled 90,500 ms ago gives a duration of 90 seconds after integer division.
     */
    fun buildDeviceStatus(context: Context): String {
        val spoofingEnabledElapsedTime: Long = if (SpoofingManager.getInstance().getSpoofingEnabledTime(context) != 0L)
            System.currentTimeMillis() - SpoofingManager.getInstance().getSpoofingEnabledTime(context)
        else 0L

        val call = Call()
        call.setCallStatus(ThreatAppScanController.getCallStatus(context))

        val deviceStatus = DeviceStatus()
        call.setDuration((spoofingEnabledElapsedTime / 1000).toInt())

        deviceStatus.setCall(call)

        // The JSON returned is the serialized Call object.
        return Gson().toJson(call)
    }

    /**
     * Returns the DRM security level string, or an empty string when MediaDrm cannot be created or
     * queried.
     */
    fun getEssentialIdLevel(context: Context): String {
        // Widevine DRM UUID
        val widevineUuid = UUID(
            -0x121074568629b532L,
            -0x5c37d8232ae2de13L
        )

        try {
            val mediaDrm = MediaDrm(widevineUuid)
            val securityLevel = mediaDrm.getPropertyString("securityLevel")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mediaDrm.release()
                return securityLevel
            }
            mediaDrm.release()
            return securityLevel
        } catch (e: Exception) {
            // The warning is logged from a background coroutine, so the empty result is returned
            // without waiting for it.
            CoroutineScope(Dispatchers.IO).launch {
                Log.w("DeviceInfoManager", "MediaDrm security level unavailable", e)
            }
        }
        return ""
    }

    /**
     * Returns the number of installed essential packages that have usage records, paired with a
     * JSON map from package name to summed time in milliseconds. The time is visible time on API
     * 29 and above, foreground time below that.
     */
    fun getUsedTimeAndEssentialApps(context: Context): Pair<Int, String> {
        val startCalendar = Calendar.getInstance()
        startCalendar.add(Calendar.YEAR, -3)
        var usageArray: Map<String, Long?> = mutableMapOf()
        var cfgArray = JSONArray()
        val config = com.igaworks.dfinery.internal.config.MplConfig.getInstance().getEssentialApp(context, "")!!
        if (!config.isBlank()) {
            cfgArray = JSONObject(config).getJSONArray("list")
        }

        val necessaryArray = mutableListOf<String>()

        // An entry counts only if the package is installed; the check receives the list entry's
        // string form.
        for (i in 0 until cfgArray.length()) {
            if (com.igaworks.dfinery.internal.logging.PackageUtil.isAnyPackageInstalled(context, cfgArray[i].toString())) {
                necessaryArray.add(cfgArray[i].toString())
            }
        }

        if (SpoofingManager.getInstance().hasUsageStatsPermission(context)) {
            val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val usageStatsList = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_YEARLY,
                startCalendar.timeInMillis,
                System.currentTimeMillis()
            )

            // 패키지별 사용 시간 합산
            for (stats in usageStatsList) {
                // Yearly buckets can return several records for one package, so times are added to
                // any earlier total. Example: records of 1,000 and 2,500 ms give 3,500.
                val foundItem: Long? = usageArray[stats.packageName]
                var usedTime: Long
                if (necessaryArray.contains(stats.packageName)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        usedTime = stats.totalTimeVisible
                    } else {
                        usedTime = stats.totalTimeInForeground
                    }
                    if (foundItem != null) {
                        usedTime += foundItem
                    }
                    // usageArray is typed as a read-only Map, so += builds a new map with this
                    // entry replaced.
                    usageArray += Pair(stats.packageName, usedTime)
                }
            }
        }

        val usageArrayString = Gson().toJson(usageArray)

        return Pair(usageArray.size, usageArrayString)
    }

    /**
     * Fetches the client's public IP details over HTTP. A network or parse failure, a null result
     * or an empty list each give an empty list.
     */
    suspend fun getIpInfo(): List<DeviceInfo.IpInfo> {
        val ipInfos: DeviceInfo.IpInfos?
        val gson: Gson
        try {
            gson = Gson()
            ipInfos = gson.fromJson(KtorClientManager.requestHttpResponse("https://mpl.security-vendor.example/get_client_ip"), DeviceInfo.IpInfos::class.java)

            if (ipInfos == null || ipInfos.ipInfos.isEmpty()) {
                return listOf()
            }

            // city is overwritten with subdivision for each entry before the list is returned.
            for (ipInfo in ipInfos.ipInfos) {
                ipInfo.city = ipInfo.subdivision
            }

            return ipInfos.ipInfos
        } catch (e: Exception) {
        }

        return listOf()
    }

    /**
     * Returns active subscription IDs when READ_PHONE_STATE is granted. Without the permission, or
     * when the system returns null, it returns an empty list.
     */
    fun getSimSubscriptionIds(context: Context): List<Int> {
        val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        val simIdx = listOf<Int>()
        if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            val activeSubscriptionInfoList = subscriptionManager.activeSubscriptionInfoList
            if (activeSubscriptionInfoList != null) {
                return activeSubscriptionInfoList.map { it.subscriptionId }
            }
        }
        return simIdx
    }

    // 앱 UID에서 사용자 번호 추출
    fun getUid(): Int {
        // Android UIDs encode the user as uid / 100000. Example: 1010123 gives user 10; a failure
        // leaves 0.
        var uid: Int = 0
        try {
            uid = android.os.Process.myUid()
            uid /= 100000
        } catch (e: Exception) {
        }

        return uid
    }

    /**
     * Fills existingDevice in place when one is given, otherwise a new DeviceInfo. A missing key
     * or parse error stops filling midway and is swallowed, so the result can be partly filled. A
     * null collectDeviceInfo result returns it unfilled.
     */
    suspend fun generateDeviceInfo(context: Context, existingDevice: DeviceInfo?, agreement: String): DeviceInfo {
        val jsonElement = SDKManager.collectDeviceInfo(context)
        val deviceInfo = existingDevice ?: DeviceInfo()

        try {
            if (jsonElement != null) {
                val jsonObject = jsonElement.getJSONObject("deviceInfo")

                val usedTimesAndUsedTime = getUsedTimeAndEssentialApps(context)

                deviceInfo.modelName = jsonObject.getString("modelName")
                deviceInfo.language = jsonObject.getString("language")
                deviceInfo.osVersion = jsonObject.getString("osVersion")
                deviceInfo.manufacturer = jsonObject.getString("manufacturer")
                deviceInfo.developerMode = jsonObject.getInt("developerMode")
                deviceInfo.dataState = jsonObject.getInt("dataState")
                deviceInfo.networkCountryIso = jsonObject.getString("networkCountryIso")
                deviceInfo.networkOperatorName = jsonObject.getString("networkOperatorName")
                deviceInfo.networkOperator = jsonObject.getString("networkOperator")
                deviceInfo.simState = jsonObject.getInt("simState")
                deviceInfo.date = jsonObject.getLong("date")
                deviceInfo.vpnTransport = jsonObject.getInt("vpnTransport")
                deviceInfo.isRoaming = jsonObject.getBoolean("isRoaming")
                deviceInfo.deviceStatus = buildDeviceStatus(context)
                // autoTime is stored as 1 for true and 0 for false.
                deviceInfo.autoTime = booleanToInt(jsonObject.getBoolean("autoTime"))
                val jArray = jsonObject.getJSONArray("SIMIdx")
                val simIdxlist: MutableList<Int> = mutableListOf()
                for (i in 0 until jArray.length()) {
                    simIdxlist.add(jArray.getInt(i))
                }
                deviceInfo.SIMIdx = simIdxlist
                deviceInfo.initializeTime = getInitializeTime(context)
                // Both fields come from the same pair: usedTime gets the JSON map string and
                // essentialApp gets the count.
                deviceInfo.usedTime = usedTimesAndUsedTime.second
                deviceInfo.essentialApp = usedTimesAndUsedTime.first
                deviceInfo.usbDebugging = jsonObject.getBoolean("usb_debugging")
                deviceInfo.wirelessDebugging = jsonObject.getBoolean("wireless_debugging")
                deviceInfo.usbConnected = jsonObject.getBoolean("usb_connected")
                // 전체 동의 시에만 식별 정보 포함
                if (agreement == "allagree") {
                    deviceInfo.deviceId = jsonObject.getString("deviceId")
                    deviceInfo.esId = jsonObject.getString("esId")
                    deviceInfo.esIdLevel = getEssentialIdLevel(context)
                    deviceInfo.localIpInfo = jsonObject.getString("localIpInfo")
                    deviceInfo.proxyInfo = jsonObject.getString("proxyInfo")
                    deviceInfo.uid = getUid()
                    // The public IP list is fetched once and cached in listRef. An empty cached
                    // list means it was never fetched or the last fetch failed, so it is fetched
                    // again. runBlocking holds this thread while the request runs.
                    runBlocking {
                        var ipInfos = listRef.get()
                        if (ipInfos.isEmpty()) {
                            ipInfos = getIpInfo()
                            listRef.set(ipInfos)
                        }
                        deviceInfo.ipInfo = ipInfos
                    }
                }
            }
        } catch (e: Exception) {
        }

        return deviceInfo
    }

    private fun booleanToInt(value: Boolean): Int {
        return if (value) 1 else 0
    }

    /**
     * Builds the detection info from three separate reads: the essential app count, the active SIM
     * subscription IDs and the initialize time.
     */
    fun createAttackerDetectionInfo(context: Context): AttackerDetectionInfo {
        val attackerDetectionInfo = AttackerDetectionInfo()

        val usedTimesAndEssentialApps = getUsedTimeAndEssentialApps(context)
        val essential = Essential(usedTimesAndEssentialApps.first)

        attackerDetectionInfo.essential = essential

        val simIdx = getSimSubscriptionIds(context)
        val sim = Sim(simIdx.toList())
        attackerDetectionInfo.sim = sim

        val initialize = Initialize(getInitializeTime(context))
        attackerDetectionInfo.initialize = initialize

        return attackerDetectionInfo
    }

    /**
     * Lists installed packages from the remote associated-app list, with install time and last
     * use. Without usage access it returns one default AssociatedApp instead of an empty list.
     */
    fun getAssociatedApps(context: Context): List<AssociatedApp> {
        val associatedAppArray = RemoteUtil.getAssociatedAppList(context)
        val associatedAppInfo = mutableMapOf<String, AssociatedApp>()
        val pm = context.packageManager
        val packages = pm.getInstalledApplications(PackageManager.GET_META_DATA)

        val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val endTime = System.currentTimeMillis()
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.YEAR, -3)  // 최근 3년간 데이터를 가져옴
        val startTime = calendar.timeInMillis

        if (SpoofingManager.getInstance().hasUsageStatsPermission(context)) {
            // 사용 시간 정보 가져오기
            val usageStatsList = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_YEARLY,
                startTime,
                endTime
            ).associateBy { it.packageName }

            // associateBy keeps the last record for each package name when yearly buckets repeat a
            // package.
            packages.filter { associatedAppArray.contains(it.packageName) }.forEach { app ->
                val packageName = app.packageName

                var firstInstallTime = 0L
                var lastTime: Long = 0L

                // A package that cannot be looked up keeps a firstInstallTime of 0.
                try {
                    val packageInfo = pm.getPackageInfo(packageName, 0)  // 패키지 정보 가져오기
                    firstInstallTime = packageInfo.firstInstallTime
                } catch (e: Exception) {
                }

                // A package with no usage record keeps a lastTime of 0.
                usageStatsList[packageName]?.let { usageStats ->
                    // SDK 버전에 따라 다른 시간 정보 사용
                    lastTime = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        usageStats.lastTimeVisible  // visible 시간 사용
                    } else {
                        usageStats.lastTimeUsed  // 기존 방식으로 폴백
                    }
                }

                // endTime, the moment of the query, is stored as each entry's second field.
                associatedAppInfo[packageName] = AssociatedApp(
                    packageName,
                    endTime,
                    firstInstallTime,
                    lastTime
                )
            }
        } else {
            return listOf(AssociatedApp())
        }

        return associatedAppInfo.values.toList()
    }
}
