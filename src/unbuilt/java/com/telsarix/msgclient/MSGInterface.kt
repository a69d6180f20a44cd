package com.telsarix.msgclient

import android.net.Uri
import android.os.Build
import android.util.Base64

import com.telsarix.msgclient.data.CountryCode

import com.igaworks.dfinery.internal.crypto2.CryptoUtil
import com.igaworks.dfinery.internal.g2.AppInfo
import com.igaworks.dfinery.internal.g2.DimensionBase
import com.igaworks.dfinery.internal.jb.c
import com.igaworks.dfinery.internal.mb.s
import com.igaworks.dfinery.internal.mb.x
import com.igaworks.dfinery.internal.ya.g

import io.ktor.client.HttpClient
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

abstract class MSGInterface(val productCode: String, var clientKey: String, appInfo: AppInfo, serviceCodeConstant: String, serverCode: String) {
    private val sdkVersion = "2.7"

    private var cachedKey: String? = null
    private val serviceCode: String =
        when (appInfo.serverType) {
            1 -> ServerUrls.getServiceCode(CountryCode.SODA.code.times(100).toString())
            999 -> ServerUrls.getServiceCode(CountryCode.STG.code.times(100).toString())
            else -> ServerUrls.getServiceCode(productCode)
        }
    abstract val defaultTimeout: Long

    private val clientId: String?
    private val appInfoString: String

    private val dispatcher: g<*>

    fun buildKey(): String {
        if (cachedKey == null) {
            cachedKey = String.format("%x", 30811) + String.format("%x", 9242) + String.format("%x", 25488)
            cachedKey = CryptoUtil().unscramble("dHMmyMymdyHy", cachedKey)
        }

        val keyLength = cachedKey?.length ?: 0
        val date = CommonUtils().formatUtcDate(cachedKey)

        if (clientKey.isEmpty()) {
            clientKey = "0000000000000000000000000000000000000000"
        }

        // Interleave 4-char chunks of the client key with 2-char chunks of the formatted date
        var builder = ""
        for (i in 0 until keyLength step 2) {
            builder += clientKey.substring(2 * i, 2 * i + 4) + date.substring(i, i + 2)
        }
        builder += clientKey.substring(keyLength * 2)
        return builder
    }

    internal fun getData(rt: Int, plainData: String, isEncryptData: Boolean, pairList: Array<String>? = null): String {
        var resData = plainData
        val prefix = buildPrefix(rt, pairList)
        resData = if (isEncryptData) {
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

        if (pairList != null) {
            for (str in pairList) {
                text = "$text&$str"
            }
        }
        return text
    }

    internal fun getServiceCode(): String {
        return serviceCode
    }

    internal fun toErrorCode(t: Throwable): Int {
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

    internal abstract fun makeFailure(status: Int, callbackError: Int = -1, errorMessage: String? = null, resData: String? = null): DimensionBase

    suspend fun request(
        url: String,
        resData: String? = null,
        adSetting: String? = null,
        timeoutMillis: Long? = null
    ): c = createClient(if (timeoutMillis != null && timeoutMillis in 0L..60_000L) timeoutMillis else defaultTimeout).use { client ->
        client.request(url) {
            method = if (resData != null) x.b.d() else x.b.b()

            headers {
                append(s.a.d(), "UTF-8")
                append(s.a.i(), "application/x-www-form-urlencoded")
                append("appinfo", appInfoString)
                clientId?.let { append("client", it) }
                adSetting?.let { append("adagree", it) }
            }

            resData?.let {
                setBody(it)
            }
        }
    }.also {
        val serverType = it.headers.get("S-Type") ?: "r"
        val resData = it.bodyAsText()
        val logData = resData.trim().ifEmpty { "resData null or empty" }
        val serverStatusCode = it.e().i0()
        CommonUtils.log("resData: $logData, serverStatusCode: $serverStatusCode, serverType: $serverType")
    }

    fun createClient(timeoutMillis: Long): HttpClient = HttpClient(dispatcher) {
        install(HttpTimeout) {
            requestTimeoutMillis = timeoutMillis
        }
        expectSuccess = false
    }

    init {
        val serverPre = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            com.igaworks.dfinery.internal.ab.a_2.a
        } else {
            com.igaworks.dfinery.internal.za.a_2.a
        }

        dispatcher = serverPre
        appInfoString = appInfo.toString()
        clientId = if (appInfo.getPackageName().isNotEmpty()) {
            CommonUtils().toHexString(CryptoUtil().sha1Hash(appInfo.getPackageName()))
        } else {
            null
        }
    }
}
