/*
 * Sends the results of several device scans (root check, threat apps, antivirus, device info,
 * always-on service, privacy breach) to a client's server as JSON over HttpURLConnection, and logs
 * whether the server accepted them. Each public send method starts its own coroutine, finds the
 * client's CacheEntry in BindingManager, builds a payload object and passes it to makeRequest,
 * which retries up to maxRetries times and returns a parsed ResultFromServer or null. The root
 * check, threat app, antivirus and device info paths share the entry's atomic counter: when their
 * bit is set, the result is stored in the entry's scanInfo instead of being sent on its own.
 * Whichever of these kinds clears the last set bit calls sendIntegrationScanDataToServer, which
 * posts the combined scanInfo in one request. The scan info path instead uses makeFDSRequest
 * against RemoteUtil.serverUrl and then clears LicenseCache.
 */
package com.telsarix.v3mobileplus.interoperation.rootchecker

import android.content.Context
import android.net.ConnectivityManager
import android.util.Base64
import com.telsarix.v3mobileplus.interfaces.DetectedMalwareInfo
import com.telsarix.v3mobileplus.interoperation.deviceinfo.DeviceInfoContents
import com.telsarix.v3mobileplus.interoperation.realtimescan.RealTimeScanManager
import com.telsarix.v3mobileplus.interoperation.realtimescan.requestAuthToken
import com.telsarix.v3mobileplus.interoperation.threatappscan.ThreatAppScanController
import com.telsarix.v3mobileplus.utils.RemoteUtil
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.igaworks.dfinery.internal.antivirus.PackageNameResolver
import com.igaworks.dfinery.internal.antivirus2.MalwareItem
import com.igaworks.dfinery.internal.binding.BindingManager
import com.igaworks.dfinery.internal.binding.CacheEntry
import com.igaworks.dfinery.internal.binding.LicenseCache
import com.igaworks.dfinery.internal.logging.TelsarixEngineReporter
import com.igaworks.dfinery.internal.logging.Logger2
import com.igaworks.dfinery.internal.appstatus.SessionInfo
import com.igaworks.dfinery.internal.rootcheck.ScanRequest
import com.igaworks.dfinery.internal.threatscan.ThreatAppScanForWeb
import com.igaworks.dfinery.internal.threatscan.ThreatScanInfo
import com.igaworks.dfinery.internal.threatscan.ThreatScanInfoForApp
import com.telsarix.v3mobileplus.interfaces.AppInterfaceService
import com.telsarix.v3mobileplus.interfaces.InternalAppInterfaceService
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class ScanResultSendController {

    /**
     * This is the total number of attempts, not extra retries. makeRequest and makeFDSRequest each
     * open at most three connections per call.
     */
    private val maxRetries = 3

    suspend fun makeRequest(
        context: Context,
        serverUrl: String,
        info: Any?,
        method: String = "POST") : Any? {
        // The return inside also is a non-local return from makeRequest. With no active network,
        // or one that is not connected, the method yields null before switching to Dispatchers.IO
        // and before any attempt is made.
        val conMgr: ConnectivityManager = (context.getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager).also {
            if(it.activeNetworkInfo == null || !it.activeNetworkInfo!!.isConnected)
                return null
        }

        return withContext(Dispatchers.IO) {
            try {
                // A malformed serverUrl throws here, and the outer catch reports it. No attempt is
                // made in that case.
                val url = URL(serverUrl)
                for(i in 0 until maxRetries) {
                    // Both branches below set up and use the connection in the same way. A change
                    // to the request in one branch has to be repeated in the other.
                    val useHttps = url.protocol.equals("https")
                    if(useHttps) {
                        (URL(serverUrl).openConnection() as HttpURLConnection).apply {
                            // These values are in milliseconds: 5 s to connect and 10 s to read
                            // each response.
                            connectTimeout = 5000
                            readTimeout = 10000
                            useCaches = false
                            requestMethod = method
                            setRequestProperty("ACCEPT_CHARSET", "UTF-8")
                            setRequestProperty("Content-Type", "application/json")
                            doOutput = true
                            doInput = true
                            try {
                                outputStream.apply {
                                    // The body is the Gson JSON of the payload object, encoded
                                    // with Kotlin's default UTF-8. A null info serializes to the
                                    // text null.
                                    write(Gson().toJson(info).toByteArray())
                                    flush()
                                    close()
                                }
                            }catch (e: Exception) {
                                // A failed body write is reported with status 0 and the exception
                                // message. return@apply then ends only this attempt, so the loop
                                // opens a fresh connection.
                                TelsarixEngineReporter().sendReport(context, 10003, 0, e.message?: "")
                                outputStream.close()
                                return@apply
                            }
                            // Reading responseCode sends the request. An IOException thrown here
                            // is not caught inside the loop. It reaches the outer catch, which
                            // reports it and ends all remaining attempts.
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                try {
                                    // On HTTP 200 the body is parsed and returned at once, and
                                    // callers cast the result to ResultFromServer. A parse failure
                                    // returns null immediately rather than trying again.
                                    return@withContext Gson().fromJson<ResultFromServer>(InputStreamReader(inputStream, Charsets.UTF_8), ResultFromServer::class.java).also {
                                        inputStream.close()
                                    }
                                } catch (e: java.lang.Exception) {
                                    inputStream.close()
                                    return@withContext null
                                }
                            } else {
                                // A non-200 status is reported with the URL and the loop moves to
                                // the next attempt. For example, 500 then 500 then 200 returns the
                                // third response, while three non-200 answers give three reports
                                // and then null.
                                TelsarixEngineReporter().sendReport(context, 10003, responseCode, serverUrl)
                            }
                        }
                    } else {
                        (URL(serverUrl).openConnection() as HttpURLConnection).apply {
                            connectTimeout = 5000
                            readTimeout = 10000
                            useCaches = false
                            requestMethod = method
                            setRequestProperty("ACCEPT_CHARSET", "UTF-8")
                            setRequestProperty("Content-Type", "application/json")
                            doOutput = true
                            doInput = true
                            try {
                                outputStream.apply {
                                    write(Gson().toJson(info).toByteArray())
                                    flush()
                                    close()
                                }
                            }catch (e: Exception) {
                                TelsarixEngineReporter().sendReport(context, 10003, 0, e.message?: "")
                                outputStream.close()
                                return@apply
                            }
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                try {
                                    return@withContext Gson().fromJson<ResultFromServer>(InputStreamReader(inputStream, Charsets.UTF_8), ResultFromServer::class.java).also {
                                        inputStream.close()
                                    }
                                } catch (e: java.lang.Exception) {
                                    inputStream.close()
                                    return@withContext null
                                }
                            } else {
                                TelsarixEngineReporter().sendReport(context, 10003, responseCode, serverUrl)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // This catch only covers exceptions raised outside the inner try blocks, such as
                // URL parsing, openConnection or responseCode. It reports status 0 with the
                // message, and null follows.
                TelsarixEngineReporter().sendReport(context, 10003, 0, e.message?: "")
            }
            return@withContext null
        }
    }

    suspend fun makeFDSRequest(
        context: Context,
        serverUrl: String,
        info: Any?,
        method: String = "POST") : Any? {
        // This is the same connectivity gate as makeRequest: no connected active network means
        // null without switching threads.
        val conMgr: ConnectivityManager = (context.getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager).also {
            if(it.activeNetworkInfo == null || !it.activeNetworkInfo!!.isConnected)
                return null
        }

        return withContext(Dispatchers.IO) {
            URL(serverUrl).apply {
                for(i in 0 until maxRetries) {
                    (if(protocol.equals("https")) URL(serverUrl).openConnection() as HttpURLConnection else URL(serverUrl).openConnection() as HttpURLConnection).apply{
                        connectTimeout = 5000
                        readTimeout = 10000
                        useCaches = false
                        requestMethod = method
                        setRequestProperty("ACCEPT_CHARSET", "UTF-8")
                        setRequestProperty("Content-Type", "application/json")
                        doOutput = true
                        doInput = true
                        try {
                            outputStream.apply {
                                write(Gson().toJson(info).toByteArray())
                                flush()
                                close()
                            }
                        }catch (e: Exception) {
                            // Unlike makeRequest, a failed write is not reported. The attempt is
                            // simply abandoned and the next one starts.
                            outputStream.close()
                            return@apply
                        }
                        // A non-200 status retries silently. This method has no outer catch, so
                        // exceptions from URL, openConnection or responseCode propagate to the
                        // caller, and sendScanInfoFDSToServer catches them.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            try {
                                // The success body is parsed as FDSResultFromServer, not
                                // ResultFromServer, and a parse failure yields null without
                                // further attempts.
                                return@withContext Gson().fromJson<FDSResultFromServer>(InputStreamReader(inputStream, Charsets.UTF_8), FDSResultFromServer::class.java).also {
                                    inputStream.close()
                                }
                            } catch (e: java.lang.Exception) {
                                inputStream.close()
                                return@withContext null
                            }
                        }
                    }
                }
            }
            return@withContext null
        }
    }

    fun sendRootcheckerDataToServer(context: Context, info: ScanRequest) {
        CoroutineScope(Dispatchers.IO).launch {
            // The cache entry is keyed by the request's customerKey. Without an entry, or without
            // its record, nothing is sent or logged.
            val clientInfo  = BindingManager.getInstance().getCacheEntry(info.customerKey)?: return@launch
            val tempRecord: SessionInfo = clientInfo.record?: return@launch

            // each pending scan kind holds one bit of the counter
            if((clientInfo.counter.get() and 2) > 0) {
                // Bit 2 marks a pending root check for the bundled request. Clearing it
                // and storing the text in scanInfo.RC takes the place of the standalone send.
                // Whichever kind clears the last bit triggers the integration send.
                if((clientInfo.counter.get() and 2) > 0) {
                    // addAndGet returns the value after the subtraction atomically. Example:
                    // counter 10 (bits 2 and 8) becomes 8 here with no send; the later device info
                    // call subtracts 8, sees 0 and triggers the integration send.
                    val remaining = clientInfo.counter.addAndGet(-2)
                    ( if(info.timeStamp.isEmpty()) info.rootCheckResult else info.rootCheckResult + "|" + info.timeStamp).also { scanInfo ->
                        clientInfo.scanInfo.resultCode = scanInfo
                    }
                    if(remaining == 0)
                        sendIntegrationScanDataToServer(context, clientInfo, info.customerKey)
                }
                // A bundled root check stops here. No request is made and setSendResult is not
                // called.
                return@launch
            } else {
                // Only commandType 2 sets the ignored flag to 1; every other value sends 0.
                val isIgnored = if(info.commandType == 2) 1 else 0
                val url = tempRecord.getServerAddress() + "/set_rcinfo"
                val token = tempRecord.getToken()
                val scanInfo = if(info.timeStamp.isEmpty()) info.rootCheckResult else info.rootCheckResult + "|" + info.timeStamp
                val authToken = info.authToken
                // A missing crypto key version is sent as an empty string.
                val cryptoKeyVersion = info.cryptoKeyVersion?: ""
                val scanRequestforServer = RootCheckData2Server(token, scanInfo, authToken, cryptoKeyVersion, isIgnored)
                // makeRequest suspends this coroutine for up to three attempts. A null result
                // covers no network, exhausted attempts, a parse failure and any reported
                // exception.
                val result = makeRequest(context, url, scanRequestforServer)
                if(result == null) {
                    Logger2.info("AVMPL", "APP1039 - RC - -1")
                    info.setSentRootCheckResult(false)
                } else {
                    // PC 0 is the only server code treated as success. It alone marks the root
                    // check result as sent; any other PC marks it as not sent.
                    if((result as ResultFromServer).PC == 0) {
                        Logger2.info("AVMPL", "APP1039 - RC - 0")
                        info.setSentRootCheckResult(true)
                    } else {
                        Logger2.info("AVMPL", "APP1039 - RC - -1")
                        info.setSentRootCheckResult(false)
                    }
                }
            }
        }
    }


    /**
     * A threat-app scan result goes to the web client's server, or straight to the partner app.
     */
    fun sendScanResult(context: Context, info: ThreatScanInfo) {
        // Any other ThreatScanInfo subtype matches neither branch and is dropped without effect.
        if (info is ThreatAppScanForWeb) {
            sendThreatAppDataToServer(context, info)
        } else if (info is ThreatScanInfoForApp) {
            // Results for a partner app skip the network entirely. They go to AppInterfaceService
            // and are also broadcast through InternalAppInterfaceService under the same customer
            // key.
            AppInterfaceService.sendResult(info.customerKey, info.threatAppScanResult)
            InternalAppInterfaceService.broadcastMessage(info.customerKey, info.threatAppScanResult)
        }
    }

    fun sendThreatAppDataToServer(context: Context, info: ThreatAppScanForWeb?) {
        // With no scan info, the threat-app scan state is still reset so another scan can start.
        if(info == null) {
            ThreatAppScanController.instance.resetScanState(context)
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            // When the cache entry, or below the record, is missing, the coroutine ends before
            // resetScanState is called.
            val clientInfo  = BindingManager.getInstance().getCacheEntry(info.customerKey)?: return@launch
            // This tests only bit 4, as the root check path tests only bit 2. A
            // standalone send therefore still happens while other kinds are pending.
            if((clientInfo.counter.get() and 4) > 0) {
                // Bit 4 is this kind's share of the counter. The threat-app text goes into
                // scanInfo.transactionId, in the same value|timestamp form used by the root check.
                val remaining = clientInfo.counter.addAndGet(-4)
                (if(info.timeStamp.isEmpty()) info.threatAppScanResult else info.threatAppScanResult + "|" + info.timeStamp).also {
                    clientInfo.scanInfo.transactionId = it
                }
                if(remaining == 0) {
                    sendIntegrationScanDataToServer(context, clientInfo, info.customerKey)
                }
                // The scan state is reset on the bundled path too, after the result is stored and
                // any integration send has been started.
                ThreatAppScanController.instance.resetScanState(context)
                return@launch
            } else {
                val tempRecord: SessionInfo = clientInfo.record?: return@launch
                val url = tempRecord.getServerAddress() + "/set_tainfo"
                val token = tempRecord.getToken()
                val scanInfo = if(info.timeStamp.isEmpty()) info.threatAppScanResult else info.threatAppScanResult + "|" + info.timeStamp
                val authToken = info.authToken
                val cryptoKeyVersion = info.cryptoKeyVersion
                // transferType appears only in the threat-app payload; the other payload types
                // built here carry no such field.
                val transferType = info.transferType
                val infoForServer = ThreatAppData2Server(token, scanInfo, authToken, cryptoKeyVersion, transferType)
                val result = makeRequest(context, url, infoForServer)
                if(result == null) {
                    Logger2.info("AVMPL", "APP1039 - TA - -1")
                } else {
                    if((result as ResultFromServer).PC == 0) {
                        Logger2.info("AVMPL", "APP1039 - TA - 0")
                    } else {
                        Logger2.info("AVMPL", "APP1039 - TA - -1")
                    }
                }
                // The reset happens after logging, whatever the server answered.
                ThreatAppScanController.instance.resetScanState(context)
            }
        }
    }

    fun sendAntiVirusDataToServer(context: Context, authToken: String, info: ConcurrentHashMap<String, MalwareItem>) {
        CoroutineScope(Dispatchers.IO).launch {
            // With no cached clients, no antivirus data is built or sent.
            if(!BindingManager.getInstance().hasCachedEntries())
                return@launch
            val cacheMap = BindingManager.getInstance().cacheMap?: return@launch
            val avInfoList = ArrayList<DetectedMalwareInfo>()
            // ConcurrentHashMap iteration is weakly consistent. Re-reading each key means an entry
            // removed during the loop is skipped instead of being added with stale data.
            for(item in info) {
                info[item.key]?.also {
                    DetectedMalwareInfo().apply {
                        setPackageName(item.key)
                        // The malware item's id is what is stored as the detect time.
                        setDetectTime(it.id)
                        setFilePath(it.filePath)
                        setMalwareType(it.malwareType)
                        setMalwareStatus(it.status)
                    }.also {
                        avInfoList.add(it)
                    }
                }
            }

            // The same detection list is sent to every cached client, one client at a time.
            for(m in cacheMap) {
                (m.value?.record)?.also {
                    val url = it.serverAddress + "/set_avinfo"
                    // Bit 1 marks antivirus data as pending for this client's bundled request.
                    if(m.value != null && (m.value.counter.get() and 1) > 0) {
                        val remaining = m.value.counter.addAndGet(-1)
                        // The entry that receives appId is looked up again by record.token. The
                        // integration send, in contrast, is passed the map key as the customer
                        // key.
                        BindingManager.getInstance().getCacheEntry(m.value.record.token)?.also {
                            clientInfo ->
                                (if(m.value.record.timestamp.isEmpty()) Gson().toJson(avInfoList) else Gson().toJson(avInfoList) + "|" + m.value.record.timestamp).also {
                                scanInfo -> clientInfo.scanInfo?.appId = scanInfo
                            }
                        }
                        if(remaining == 0) {
                            BindingManager.getInstance().getCacheEntry(m.value.record.token)?.also {
                                entry -> sendIntegrationScanDataToServer(context, entry, m.key)
                            }
                        }
                        // return@also only leaves this client's block, so the loop still goes on
                        // to the remaining cached clients.
                        return@also
                    }

                    val token = m.value.record.token
                    val scanInfo = if(m.value.record.timestamp.isEmpty()) Gson().toJson(avInfoList) else Gson().toJson(avInfoList) + "|" + m.value.record.timestamp
                    val entValue = m.value.record.clientVersion
                    // A missing client version is sent as -1 here, while the integration payload
                    // sends an empty string for the same case.
                    val entValueForServer = if(entValue == null) "-1" else entValue
                    val scanRequestforServer = AntiVirusData2Server(token, scanInfo, authToken, entValueForServer)
                    // Each client's request, with its retries, finishes before the next client in
                    // cacheMap is handled.
                    val result = makeRequest(context, url, scanRequestforServer)
                    if(result == null) {
                        Logger2.info("AVMPL", "APP1039 - AV - -1")
                    } else {
                        if((result as ResultFromServer).PC == 0) {
                            Logger2.info("AVMPL", "APP1039 - AV - 0")
                        } else {
                            Logger2.info("AVMPL", "APP1039 - AV - -1")
                        }
                    }
                }
            }
        }
    }

    fun sendDeviceInfoDataToServer(context: Context, info: DeviceInfoContents) {
        CoroutineScope(Dispatchers.IO).launch {
            val clientInfo  = BindingManager.getInstance().getCacheEntry(info.deviceInfo.customerKey)?: return@launch
            // Bit 8 marks device info as pending. The stored text goes into scanInfo.deviceId.
            if((clientInfo.counter.get() and 8) > 0) {
                val remaining = clientInfo.counter.addAndGet(-8)
                ( if(info.deviceInfo.timeStamp.isEmpty()) GsonBuilder().disableHtmlEscaping().create().toJson(info) else GsonBuilder().disableHtmlEscaping().create().toJson(info) + "|" + info.deviceInfo.timeStamp).also {
                    clientInfo.scanInfo.deviceId = it
                }
                if(remaining == 0) {
                    sendIntegrationScanDataToServer(context, clientInfo, info.deviceInfo.customerKey)
                }
            } else {
                val tempRecord: SessionInfo = clientInfo.record?: return@launch
                val url = tempRecord.getServerAddress() + "/set_diinfo"
                val token = tempRecord.getToken()
                // This is the same serialization as the bundled branch, so the standalone and
                // integration payloads carry identical device text.
                val scanInfo = if(info.deviceInfo.timeStamp.isEmpty()) GsonBuilder().disableHtmlEscaping().create().toJson(info) else GsonBuilder().disableHtmlEscaping().create().toJson(info) + "|" + info.deviceInfo.timeStamp
                val authToken = info.deviceInfo.authToken
                val cryptoKeyVersion = info.deviceInfo.cryptoKeyVersion
                val scanRequestforServer = DeviceInfoData2Server(token, scanInfo, authToken, cryptoKeyVersion)
                val result = makeRequest(context, url, scanRequestforServer)
                if(result == null) {
                    Logger2.info("AVMPL", "APP1039 - DI - -1")
                } else {
                    if((result as ResultFromServer).PC == 0) {
                        Logger2.info("AVMPL", "APP1039 - DI - 0")
                    } else {
                        Logger2.info("AVMPL", "APP1039 - DI - -1")
                    }
                }
            }
        }
    }

    /**
     * An always-on-service result goes to the client's server once its auth token is fetched.
     */
    fun sendScanResult(context: Context, data: RealTimeScanManager.RealTimeScanData) {
        // The caller returns as soon as the coroutine is launched; any failure inside
        // requestAuthToken is not reported back here.
        CoroutineScope(Dispatchers.IO).launch { requestAuthToken(context, data) }
    }

    /**
     * Always-on service data never takes part in the counter. It is always sent on its own to
     * /set_asinfo.
     */
    fun sendAlwaysOnServiceScanToServer(context: Context, info: RealTimeScanManager.RealTimeScanData) {
        CoroutineScope(Dispatchers.IO).launch {
            val clientInfo = BindingManager.getInstance().getCacheEntry(info.customerKey)?: return@launch
            val tempRecord = clientInfo.record?: return@launch
            val url = tempRecord.getServerAddress() + "/set_asinfo"
            val token = tempRecord.getToken()
            // The full RealTimeScanData object is serialized without HTML escaping, with the
            // timestamp appended after a pipe when present.
            val scanInfo = if(info.timeStamp.isEmpty()) GsonBuilder().disableHtmlEscaping().create().toJson(info) else GsonBuilder().disableHtmlEscaping().create().toJson(info) + "|" + info.timeStamp
            val authToken = info.authToken
            val cryptoKeyVersion = info.cryptoKeyVersion
            val scanRequestforServer = AlwaysOnServiceScanData2Server(token, scanInfo, authToken, cryptoKeyVersion)
            val result = makeRequest(context, url, scanRequestforServer)
            if(result == null) {
                Logger2.info("AVMPL", "APP1039 - AS - -1")
            } else {
                if((result as ResultFromServer).PC == 0) {
                    Logger2.info("AVMPL", "APP1039 - AS - 0")
                } else {
                    Logger2.info("AVMPL", "APP1039 - AS - -1")
                }
            }
        }
    }
    fun sendScanInfoFDSToServer(context: Context, SI: String, CC: String, CV: String) {
        // GlobalScope.launch without a dispatcher runs on Dispatchers.Default. makeFDSRequest
        // switches to Dispatchers.IO for the network work.
        GlobalScope.launch {
            // The target is RemoteUtil.serverUrl, not a client record's server address, so no
            // cache entry is needed for this send.
            val url = RemoteUtil.serverUrl + "/scan_info"
            // NO_WRAP keeps the Base64 text on one line, with no line breaks that would end up
            // inside the JSON string.
            val scanInfo = Base64.encodeToString(SI.toByteArray(), Base64.NO_WRAP)
            ARSData2Server(scanInfo, CC, CV).also {
                data2Server ->
                val result = try {
                    makeFDSRequest(context, url, data2Server)
                } catch (e: Exception) {
                    null
                }
                if(result == null) {
                    Logger2.info("AVMPL", "APP1039 - SI - -1")
                } else {
                    // FDS replies are judged by their status field, and only 200 counts as
                    // success.
                    if((result as FDSResultFromServer).status == 200) {
                        Logger2.info("AVMPL", "APP1039 - SI - 0")
                    } else {
                        Logger2.info("AVMPL", "APP1039 - SI - -1")
                    }
                }
            }
            // This is reached whether or not the request succeeded. It is also reached when
            // makeFDSRequest throws, which is treated as a failed request.
            LicenseCache.INSTANCE.clear()
        }
    }

    fun sendPrivacyBreachScanDataToServer(context: Context, TK: String, PI: String, MK: String, CV: String) {
        CoroutineScope(Dispatchers.IO).launch {
            // TK is the key used to find the client's cache entry. PI, MK and CV are passed to the
            // payload unchanged.
            val clientInfo  = BindingManager.getInstance().getCacheEntry(TK)?: return@launch
            val tempRecord: SessionInfo = clientInfo.record?: return@launch
            val url = tempRecord.getServerAddress() + "/set_pbinfo"
            val token = tempRecord.getToken()
            val privacyBreachScanInfo = PrivacyBreachScanData2Server(token, PI, MK, CV)
            val result = makeRequest(context, url, privacyBreachScanInfo)
            if(result == null) {
                Logger2.info("AVMPL", "APP1039 - PB - -1")
            } else {
                if((result as ResultFromServer).PC == 0) {
                    Logger2.info("AVMPL", "APP1039 - PB - 0")
                } else {
                    Logger2.info("AVMPL", "APP1039 - PB - -1")
                }
            }
        }
    }

    /**
     * Only the four counter-based paths in this class call this method, after one of them drops
     * the counter to 0. The entry's scanInfo then holds each kind's stored text.
     */
    private fun sendIntegrationScanDataToServer(context: Context, clientInfo: CacheEntry, customerKey: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val tempRecord: SessionInfo = clientInfo.record
            val url = tempRecord.getServerAddress() + "/set_isinfo"
            // All stored fields are sent together as one JSON string: resultCode, transactionId,
            // appId and deviceId.
            val scanInfo = Gson().toJson(clientInfo.scanInfo)
            val source = clientInfo.source!!
            // An empty or disable source makes the coroutine suspend until
            // RootCheckScanManager.invokeEngineCheck resumes the continuation with a string. That
            // string then replaces the source in the payload.
            val source2Server = if(source.isEmpty() || source.equals("disable")) suspendCancellableCoroutine<String> { continuation ->
                RootCheckScanManager.invokeEngineCheck(context, "IS", PackageNameResolver.resolve(customerKey, 2), continuation)
            } else source
            val token = tempRecord.getToken()
            val ver = tempRecord.clientVersion
            // A missing client version becomes an empty string in this payload.
            val ver2Server = if(ver == null) "" else ver
            val scanRequestforServer = IntegrationScanData2Server(token, scanInfo, source2Server, ver2Server)
            // The stored source is cleared after the request returns, whether it succeeded or not.
            // The next integration send with no new source therefore goes through the engine check
            // again.
            makeRequest(context, url, scanRequestforServer).also { result ->
                clientInfo.source = ""
                if(result == null) {
                    Logger2.info("AVMPL", "APP1039 - IS - -1")
                } else {
                    if((result as ResultFromServer).PC == 0) {
                        Logger2.info("AVMPL", "APP1039 - IS - 0")
                    } else {
                        Logger2.info("AVMPL", "APP1039 - IS - -1")
                    }
                }
            }
        }
    }
}
