/*
 * Builds an encrypted JSON report about the device and its security scan results, then posts it to
 * the configured URL. The public five-argument reporting stores the config and requester string in
 * fields, then picks one of three builders by report type. Each builder fills a KCBScanInfo from
 * child coroutines that run in parallel on Dispatchers.IO and are awaited with join, then adds the
 * requester JSON with an install time. A per-call customer profile's "Y" flags decide which
 * sections are filled. The JSON is encrypted with a fresh key, wrapped with that key in a KCBData,
 * and sent with a header carrying the app's signing hash.
 */
package com.telsarix.v3mobileplus.bigbrother

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import android.util.Base64
import com.telsarix.database.entity.MalwareData
import com.telsarix.enginesdk.rootcheck.RootCheckInfo
import com.telsarix.v3mobileplus.interfaces.arsinterface.item.KCBScanInfo
import com.telsarix.v3mobileplus.interoperation.connectedclient.CustomerProfileCheckController
import com.telsarix.v3mobileplus.interoperation.deviceinfo.DeviceInfo
import com.telsarix.v3mobileplus.interoperation.deviceinfo.DeviceInfoManager
import com.telsarix.v3mobileplus.interoperation.rulechecker.BehaviorDetector
import com.telsarix.v3mobileplus.interoperation.threatappscan.ThreatAppScanner
import com.telsarix.v3mobileplus.mainwebview.V3MPApplication
import com.telsarix.v3mobileplus.spoofing.SpoofingManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.igaworks.dfinery.internal.binding.BindingRequest
import org.json.JSONObject
import com.igaworks.dfinery.internal.storage.DataAccessFacade
import com.igaworks.dfinery.internal.logging.TelsarixEngineReporter
import com.igaworks.dfinery.internal.logging.Logger2
import com.igaworks.dfinery.internal.logging.PreferenceStore
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

class KCBDataTransfer : DataTransfer() {
    /**
     * Assigned at the start of reporting; sendAllInfo reads config.option.mdti, so the builders
     * may only run after that assignment.
     */
    lateinit var config: KCBConfig

    /**
     * Defaults to empty; installedTimeRequester cannot parse an empty string as JSON and returns
     * it unchanged.
     */
    private var requester: String = ""
    /**
     * Overwritten with the generated device id on every getDeviceInfo call.
     */
    private var deviceId: String = ""

    /**
     * Returns the Base64 SHA digest of the app's first signing certificate, or an empty string
     * when no signature is present or any lookup fails.
     */
    private fun getAppHash(context: Context): String {
        try {
            val info = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNATURES
            )
            val md = MessageDigest.getInstance("SHA")
            info.signatures?.let {
                if (it.isNotEmpty()) {
                    md.update(it[0].toByteArray())
                    // Flag 0 is Base64.DEFAULT.
                    return Base64.encodeToString(md.digest(), 0)
                }
            }
        } catch (e: Exception) {
        }

        return ""
    }

    private suspend fun getDeviceInfo(
        context: Context
    ): String {
        // The device type is set before generation so the generated info carries it; generation
        // uses the application context and the "allagree" argument.
        var devInfo = DeviceInfo()
        devInfo.type = "KCB"

        var devManager = DeviceInfoManager.getInstance()
        var deviceInfo = devManager.generateDeviceInfo(
            V3MPApplication.getInstance().applicationContext,
            devInfo,
            "allagree"
        )

        deviceId = deviceInfo.deviceId

        val gsonBuilder: Gson =
            GsonBuilder().serializeNulls().create()
        val deviceInfoElement: JsonElement = gsonBuilder.toJsonTree(deviceInfo)

        // When spoofing is enabled, the serialized tree gains telNum, installedTime and consent
        // fields; otherwise the DeviceInfo is serialized as is, with nulls kept in both cases.
        return if (SpoofingManager.getInstance().isSpoofingEnabled(context))  {
            try {
                // tel
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // Reading line1Number can throw without phone permission; the catch then writes an
                // empty telNum so the field is always present.
                deviceInfoElement.asJsonObject.add("telNum", gsonBuilder.toJsonTree(tm.line1Number ?: ""))
            } catch (e: Exception) {
                deviceInfoElement.asJsonObject.add("telNum", gsonBuilder.toJsonTree(""))
            }

            try {
                val packageInfo: PackageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                deviceInfoElement.asJsonObject.add("installedTime",
                    gsonBuilder.toJsonTree(packageInfo.firstInstallTime))
            } catch (e: Exception) {
                // -1 marks an unknown install time, matching the default in
                // installedTimeRequester.
                deviceInfoElement.asJsonObject.add("installedTime",
                    gsonBuilder.toJsonTree(-1))
            }
            deviceInfoElement.asJsonObject.add("consent", gsonBuilder.toJsonTree("Y"))
            gsonBuilder.toJson(deviceInfoElement)
        } else {
            GsonBuilder().serializeNulls().create().toJson(deviceInfo)
        }
    }

    /**
     * Adds the install time of the package named in the request's "name" field, e.g.
     * {"name":"a.b"} becomes {"name":"a.b","installedTime":-1} when that package is not installed
     * or the name is missing.
     */
    private fun installedTimeRequester(context: Context, request: String): String {
        var installedTime: Long = -1
        try {
            val obj = JSONObject(request)

            try {
                if (obj.has("name")) {
                    obj.getString("name").let {
                        val info = context.packageManager.getPackageInfo(it, 0)
                        info?.let {
                            installedTime = info.firstInstallTime.toLong()
                        }
                    }
                }
            } catch (e: Exception) {
            }

            // Written even when the lookup failed, so the key is present in every parsable
            // request.
            obj.put("installedTime", installedTime)

            return obj.toString()
        } catch (e: Exception) {
            // Input that is not a JSON object is passed through unchanged.
            return request
        }
    }

    private suspend fun sendAVData(context: Context): String {
        val scanInfo = KCBScanInfo()
        // join on the launched job suspends the caller until both child launches have finished, so
        // scanInfo is complete before RQ is set and it is serialized.
        CoroutineScope(Dispatchers.IO).launch {
            val profile = CustomerProfileCheckController.checkProfile(
                context,
                BindingRequest("KCB", "KCB", 4)
            )
            val job = listOf(
                launch {
                    if (profile.profiles.AV == "Y") {
                        // The malware record is wrapped in a one-element list before
                        // serialization.
                        scanInfo.AI = Gson().toJson(arrayListOf(DataAccessFacade().getMalwareData()))
                    }
                },
                launch {
                    scanInfo.DI = getDeviceInfo(context)
                }
            )
            job.joinAll()
        }.join()
        scanInfo.RQ = installedTimeRequester(context, requester)
        return Gson().toJson(scanInfo)
    }

    private suspend fun sendAllInfo(context: Context): String {
        val scanInfo = KCBScanInfo()
        // Fetched before the IO scope, on the caller's dispatcher, so every child below can read
        // the same profile.
        val profile = CustomerProfileCheckController.checkProfile(
            context,
            BindingRequest("KCB", "KCB", 4)
        )
        CoroutineScope(Dispatchers.IO).launch {
            val job = listOf(
                launch {
                    if (profile.profiles.AV == "Y") {
                        val av = Gson().toJson(DataAccessFacade().getMalwareByFlag(false) ?: arrayListOf<MalwareData>())
                        scanInfo.AI = av
                    }
                },

                launch {
                    if (profile.profiles.RA == "Y") {
                        // The stored remote value is read and then cleared, so each saved value is
                        // sent in one report only.
                        scanInfo.RC = PreferenceStore().getString(context,
                            "pref_remote_for_kcb", "")
                        PreferenceStore().putString(context,
                            "pref_remote_for_kcb", "")
                    }
                },

                launch {
                    if (profile.profiles.TA == "Y") {
                        val threatInfoItem = ThreatAppScanner.getInstance().createThreatInfo(context, config.option.mdti)

                        // Behavior reporting runs only when both TA and BD are "Y", and it uses
                        // the same threat info that goes into TI.
                        if (profile.profiles.BD == "Y") {
                            BehaviorDetector().reportBehavior(context, threatInfoItem, null, config.option.mdti, "kcb")
                        }
                        scanInfo.TI = Gson().toJson(threatInfoItem)
                    }
                },

                launch {
                    if (profile.profiles.DI == "Y") {
                        scanInfo.DI = getDeviceInfo(context)
                    }
                }
            )
            job.joinAll()
        }.join()

        scanInfo.RQ = installedTimeRequester(context, requester)

        return Gson().toJson(scanInfo)
    }

    private suspend fun sendRAData(context: Context): String {
        val scanInfo = KCBScanInfo()

        CoroutineScope(Dispatchers.IO).launch {
            val profile = CustomerProfileCheckController.checkProfile(
                context,
                BindingRequest("KCB", "KCB", 4)
            )
            val job = listOf(
                launch {
                    // 루팅탐지 데이터를 보낸다
                    if (profile.profiles.RA == "Y") {
                        // The latest remote record's result string is parsed into RootCheckInfo
                        // and turned back into a JSON tree, so detectTime can be added as a
                        // sibling field.
                        val remote = DataAccessFacade().getLatestRemoteData()

                        val gsonBuilder = GsonBuilder().create()

                        val element: JsonElement = gsonBuilder.toJsonTree(
                            Gson().fromJson(
                                remote.result,
                                RootCheckInfo::class.java
                            )
                        )

                        element.asJsonObject.add("detectTime", gsonBuilder.toJsonTree(remote.detectedTime))

                        scanInfo.RC = Gson().toJson(element)
                    }
                },

                launch {
                    // Device info is always included here, regardless of the profile.
                    scanInfo.DI = getDeviceInfo(context)
                }
            )
            job.joinAll()
        }.join()
        scanInfo.RQ = installedTimeRequester(context, requester)

        return Gson().toJson(scanInfo)
    }

    override suspend fun reporting(
        context: Context,
        request: String,
        bigBrotherConfig: TransferConfig
    ) {
    }

    /**
     * 파라미터 별로 분기하여 Reporting 한다
     */
    suspend fun reporting(
        context: Context,
        bigBrotherConfig: TransferConfig,
        reportDataType: Int,
        requester: String,
        reportId: String
    ) {
        var json = ""
        // The cast is outside the try, so a config of another type throws ClassCastException to
        // the caller.
        this.config = bigBrotherConfig as KCBConfig
        this.requester = requester

        // Type 1 sends AV data, type 2 sends root-check data, and type 3 sends every
        // profile-enabled section; any other type returns without sending.
        when (reportDataType) {
            1 -> {
                json = sendAVData(context)
            }
            2 -> {
                json = sendRAData(context)
            }
            3 -> {
                json = sendAllInfo(context)
            }
            else -> {
                return
            }
        }

        try {
            // 암호화
            val key = generateKey()
            // A null cipher result ends the call silently: nothing is sent and no error report is
            // made.
            val enc = encrypting(json.toByteArray(Charsets.UTF_8), key.first) ?: return

            val gsonBuilder: Gson = Gson()
            // The encrypted payload and the encoded form of the key pair's second element are both
            // Base64 encoded into the KCBData body.
            val kcbData = KCBData(b64(enc)!!, b64(key.second.encoded)!!)
            json = gsonBuilder.toJson(kcbData)

            val appHash = getAppHash(context)
            if (appHash.isEmpty()) {
                // A missing app hash is only logged; the request still goes out with an empty hash
                // header.
                Logger2.info("AVMPL", "APP1063 - -1")
            }

            val header = hashMapOf<String, String>().apply {
                put("Content-Type", "application/json")
                put("hash", appHash)
                put("packageName", context.packageName)
                // The caller's reportId travels as the transaction id header.
                put("x-api-tran-id", reportId)
            }

            sending(context, json, config.url, header)

        } catch (e: Exception) {
            // Any exception while encrypting or sending is reported with code 30003 in both code
            // arguments.
            TelsarixEngineReporter().sendReport(
                context,
                30003,
                30003,
                e.message!!
            )
        }
    }

    override suspend fun reporting(
        context: Context,
        requesters: ArrayList<String>,
        bigBrotherConfig: TransferConfig,
        reportDataType: Int
    ) {
        TODO("Not yet implemented")
    }
}
