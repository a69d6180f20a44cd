/*
 * Base for a scan client that builds form-encoded request bodies and sends them to a scan server
 * over Ktor's Android engine. Subclasses supply the default timeout and how a result R is built,
 * and toErrorCode with errorResult turns failures into results. buildBody calls buildPrefix, which
 * calls buildKey, so each body carries the RN key, request type, product code, SDK version,
 * optional pairs and the MD payload. The payload is either AES-encrypted with the first 32
 * characters of that key or URI-encoded. postRequest opens a fresh client per call, sends the body
 * with app-info headers and logs the response.
 */
package com.telsarix.msgclient

import android.net.Uri
import android.os.Build
import android.util.Base64

import com.igaworks.dfinery.internal.crypto2.CryptoUtil
import com.igaworks.dfinery.internal.g2.AppInfo

import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.engine.android.Android
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText

import java.net.SocketTimeoutException

import kotlinx.coroutines.channels.ClosedReceiveChannelException

import org.json.JSONException

import java.util.concurrent.CancellationException

abstract class MSGInterface<R : com.igaworks.dfinery.internal.g2.ScanResponse>(val productCode: String, var clientKey: String, appInfo: AppInfo, packageName: String?, serverUrl: String?) {
    private val sdkVersion = "2.7"

    /**
     * Filled on the first buildKey call and reused afterwards.
     */
    private var cachedKey: String? = null

    /** The scan server: the one given, else the product's host (ServerUrls). */
    val baseUrl: String = serverUrl ?: ServerUrls.companion.getBaseUrl(productCode)

    /**
     * Request timeout in milliseconds, used by postRequest when no valid override is given.
     */
    abstract val timeout: Long

    val logger: CommonUtils.Logger2 = CommonUtils.logger

    /**
     * Hex SHA-1 of the package name, or null when the name is empty, in which case postRequest
     * sends no "client" header.
     */
    private val clientId: String?
    private val appInfoString: String

    private val dispatcher: HttpClientEngineFactory<*>

    /** The result of a request that failed before or without a usable answer. */
    abstract fun createResult(code: Int, httpCode: Int, sType: String?, rt: String?): R

    /**
     * Uses -1 as the HTTP code because no response was received.
     */
    fun errorResult(code: Int): R = createResult(code, -1, null, null)

    fun buildKey(): String {
        if (cachedKey == null) {
            cachedKey = String.format("%x", 30811) + String.format("%x", 9242) + String.format("%x", 25488)
            cachedKey = CryptoUtil().unscramble("dHMmyMymdyHy", cachedKey)
        }

        val keyLength = cachedKey?.length ?: 0
        // Every date.substring(i, i + 2) below needs this string to be at least keyLength long.
        val date = CommonUtils().formatUtcDate(cachedKey)

        // The replacement is stored back into clientKey, so later calls use it too.
        if (clientKey.isEmpty()) {
            clientKey = "0000000000000000000000000000000000000000"
        }

        // Interleave 4-char chunks of the client key with 2-char chunks of the formatted date
        var builder = ""
        // Because i steps by 2, the client-key slices at 2*i are contiguous. For keyLength 4 the
        // result is key[0,4) + date[0,2) + key[4,8) + date[2,4) + key[8..], so clientKey must be
        // at least 2*keyLength long.
        for (i in 0 until keyLength step 2) {
            builder += clientKey.substring(2 * i, 2 * i + 4) + date.substring(i, i + 2)
        }
        builder += clientKey.substring(keyLength * 2)
        return builder
    }

    internal fun buildBody(rt: Int, plainData: String, isEncryptData: Boolean, pairList: Array<String>? = null): String {
        var resData = plainData
        val prefix = buildPrefix(rt, pairList)
        resData = if (isEncryptData) {
            // Calls buildKey a second time, after buildPrefix, so the date is re-read.
            val key = buildKey().substring(0, 32)
            Base64.encodeToString(CryptoUtil().encryptAes(resData.toByteArray(), key), Base64.URL_SAFE)
        } else {
            Uri.encode(resData)
        }
        return prefix + "&MD=" + resData
    }

    fun buildPrefix(rt: Int, pairList: Array<String>?): String {
        var text = ""
        text += "RN=" + buildKey() + "&"
        text += "RT=$rt&"
        text += "PI=$productCode&"
        text += "PV=$sdkVersion"

        // Entries are appended raw with a leading "&", so each must already be an encoded
        // "name=value".
        if (pairList != null) {
            for (str in pairList) {
                text = "$text&$str"
            }
        }
        return text
    }

    internal fun toErrorCode(t: Throwable): Int {
        // Branches are tested in order and the first match wins. A substring overrun in buildKey
        // counts as 10400, like bad JSON.
        return when (t) {
            is HttpRequestTimeoutException,
            is java.net.SocketTimeoutException,
            is io.ktor.client.network.sockets.ConnectTimeoutException,
            is ClosedReceiveChannelException -> 10120
            is CancellationException -> 10110
            is IndexOutOfBoundsException,
            is JSONException -> 10400
            else -> 10100
        }
    }

    /**
     * An override outside 0..60000 ms is ignored. For example, 90_000 falls back to timeout.
     */
    suspend fun postRequest(
        url: String,
        resData: String? = null,
        adSetting: String? = null,
        timeoutMillis: Long? = null
    ): HttpResponse = createClient(if (timeoutMillis != null && timeoutMillis in 0L..60_000L) timeoutMillis else timeout).use { client ->
        client.request(url) {
            // Any body, even an empty string, makes the request a POST.
            method = if (resData != null) HttpMethod.Post else HttpMethod.Get

            headers {
                append(HttpHeaders.AcceptCharset, "UTF-8")
                append(HttpHeaders.ContentType, "application/x-www-form-urlencoded")
                append("appinfo", appInfoString)
                clientId?.let { append("client", it) }
                adSetting?.let { append("adagree", it) }
            }

            resData?.let {
                setBody(it)
            }
        }
    }.also {
        // Reads the body only to log it and returns the response unchanged. A missing S-Type
        // header is logged as "r".
        val serverType = it.headers.get("S-Type") ?: "r"
        val resData = it.bodyAsText()
        val logData = resData.trim().ifEmpty { "resData null or empty" }
        val serverStatusCode = it.status.value
        logger.log("resData: $logData, serverStatusCode: $serverStatusCode, serverType: $serverType")
    }

    fun createClient(timeoutMillis: Long): HttpClient = HttpClient(dispatcher) {
        install(HttpTimeout) {
            requestTimeoutMillis = timeoutMillis
        }
        // Non-2xx statuses return normally instead of throwing, so callers must check the status.
        expectSuccess = false
    }

    init {
        dispatcher = Android
        appInfoString = appInfo.toString()
        clientId = if (appInfo.getPackageName().isNotEmpty()) {
            CommonUtils().toHexString(CryptoUtil().sha1Hash(appInfo.getPackageName()))
        } else {
            null
        }
    }
}
