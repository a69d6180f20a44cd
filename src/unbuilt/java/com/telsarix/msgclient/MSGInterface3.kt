/*
 * Builds form-encoded requests for a message-analysis server, sends them over Ktor and turns each
 * HTTP response into a ScanResult. Every public request method follows the same path:
 * buildCommonParams adds the RN, RT, PI and PV fields, a JSON body goes into MD (encrypted and
 * Base64-encoded for device info, content and security patch, URL-encoded for the rest), request()
 * posts it to requestServerUrl, and parsingResult or parsingJsonResult reads the reply.
 * buildSessionKey supplies both RN and the encryption key and keeps a per-instance cachedSeed.
 * Network, parse and other failures come back as ScanResult local codes rather than exceptions;
 * only failures raised before the try block, such as encryption errors, propagate to the caller.
 */
package com.telsarix.msgclient

import android.net.Uri
import android.os.Build
import android.util.Base64

import com.telsarix.msgclient.data.MSGLanguageCode

import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.concurrent.CancellationException

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

import kotlinx.coroutines.channels.ClosedReceiveChannelException

import o.AppInfo
import o.AppUtils
import o.AndroidEngineFactory
import o.CryptoUtils
import o.DeviceInfo
import o.JavaEngineFactory
import o.MsgLogger
import o.ScanContent
import o.ScanResult

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds one product code, client key and app identity, and reuses them for every request;
 * clientKey is mutable because buildSessionKey overwrites it when it is empty.
 */
class MSGInterface3 internal constructor(
    private val productCode: String,
    private var clientKey: String,
    appInfo: AppInfo,
    appVersion: String? = null,
    // 사용되지 않음
    reserved: String? = null
) {
    /**
     * Sent as PV in every request; init sets "2.3" when the constructor value is null or blank.
     */
    private val appVersion: String
    /**
     * Digest of the app key, sent as the "client" header; null when the app key is empty, and then
     * the header is left out.
     */
    private val appKeyHash: String?
    private val serverUrl: String
    /**
     * Chosen once in init by SDK level; createClient builds a new client from it for each request.
     */
    private val engineFactory: HttpClientEngineFactory<HttpClientEngineConfig>
    /**
     * Text form of the AppInfo argument, sent unchanged as the "appinfo" header on every request.
     */
    private val appInfo: String
    /**
     * Target of every scan, device and privacy request; only requestNoticeRevision uses a
     * different path.
     */
    private val requestServerUrl: String
    /**
     * Filled on the first buildSessionKey call and reused afterwards, so the hash is computed at
     * most once per instance.
     */
    private var cachedSeed: String? = null

    /**
     * 단말 정보 전송
     *
     * @param item 전송할 단말 정보
     */
    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    suspend fun sendDeviceInfo(item: DeviceInfo): ScanResult {
        // RT=4 marks a device-info request; RN inside these params comes from its own
        // buildSessionKey call, separate from the one that makes the encryption key below.
        val urlParams = buildCommonParams(4)

        // 암호화 준비
        val sessionKey = buildSessionKey().substring(0, 32)

        // json 암호화
        val md = Base64.encodeToString(CryptoUtils.encrypt(item.toJSONString().toByteArray(), sessionKey), Base64.URL_SAFE)
        // MD is the encrypted device JSON, keyed by the first 32 characters of a session key; this
        // happens before the try, so the declared crypto exceptions reach the caller.
        val postData = "$urlParams&MD=$md"

        // A reply is read by parsingResult with its default one-entry URL list, so a successful
        // three-character result is stored under an empty URL key.
        return try {
            // 요청
            val resData = request(requestServerUrl, postData, item.adAgree)

            // 서버로 부터 응답 받은 데이터 처리
            parsingResult(resData)
        } catch (e: java.lang.Exception) {
            AppUtils.log("error rt:4, e: " + e)
            // Mapping shared by all request methods: any timeout type gives 10120,
            // CancellationException gives 10110, JSON or index errors in parsing give 10400,
            // anything else 10100; cancellation therefore returns as a result instead of being
            // rethrown.
            when (e) {
                is HttpRequestTimeoutException -> createResult(10120)
                is java.net.SocketTimeoutException -> createResult(10120)
                is io.ktor.client.network.sockets.SocketTimeoutException -> createResult(10120)
                is io.ktor.client.network.sockets.ConnectTimeoutException -> createResult(10120)
                is ClosedReceiveChannelException -> createResult(10120) // 수신 채널 시간 초과, 소켓 타임아웃
                is CancellationException -> createResult(10110)
                is org.json.JSONException, is IndexOutOfBoundsException -> createResult(10400)
                else -> createResult(10100)
            }
        } catch (t: Throwable) {
            AppUtils.log("error rt:4, t: " + t)
            createResult(10100)
        }
    }

    /**
     * 개인정보 동의 여부 전송
     *
     * @param isAgree true: 동의(Y), false: 비동의(N)
     */
    suspend fun sendPrivacyAgreement(isAgree: Boolean): ScanResult {
        // RT=10; the Y/N agreement JSON is only URL-encoded, not encrypted, so no crypto step can
        // throw here.
        val urlParams = buildCommonParams(10)
        val json = buildPrivacyJson(isAgree)
        // Uri.encode escapes the braces and quotes of the JSON so it survives as one form field.
        val postData = "$urlParams&MD=${Uri.encode(json)}"
        try {
            val resData = request(requestServerUrl, postData, null)
            return parsingResult(resData)
        } catch (e: java.lang.Exception) {
            AppUtils.log("error rt:10, e: " + e)
            return when (e) {
                is HttpRequestTimeoutException -> createResult(10120)
                is java.net.SocketTimeoutException -> createResult(10120)
                is io.ktor.client.network.sockets.SocketTimeoutException -> createResult(10120)
                is io.ktor.client.network.sockets.ConnectTimeoutException -> createResult(10120)
                is ClosedReceiveChannelException -> createResult(10120) // 수신 채널 시간 초과, 소켓 타임아웃
                is CancellationException -> createResult(10110)
                is org.json.JSONException, is IndexOutOfBoundsException -> createResult(10400)
                else -> createResult(10100)
            }
        } catch (t: Throwable) {
            AppUtils.log("error rt:10, t: " + t)
            return createResult(10100)
        }
    }

    /**
     * 보안 패치 상태 확인
     *
     * @param sud Security update date
     */
    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    suspend fun checkSecurityPatchStatus(
        manufacturer: String?,
        model: String,
        sud: String
    ): ScanResult {
        // RT=11 is also the service type passed to parsingJsonResult below, which only knows how
        // to read that type.
        val urlParams = buildCommonParams(11)

        // 암호화 준비
        val sessionKey = buildSessionKey().substring(0, 32)

        // 보안 패치 요청 json 생성
        val json = buildSecurityPatchJson(manufacturer, model, sud)

        // json 암호화
        val md = Base64.encodeToString(CryptoUtils.encrypt(json.toByteArray(), sessionKey), Base64.URL_SAFE)
        // Same encryption path as sendDeviceInfo: the key is the first 32 characters of a fresh
        // session key.
        val postData = "$urlParams&MD=$md"

        return try {
            // 요청
            val resData = request(requestServerUrl, postData, null)

            // This reply is JSON, not the pipe-separated format, so parsingJsonResult is used; an
            // empty body here gives 10100, unlike parsingResult.
            parsingJsonResult(resData, 11)
        } catch (e: java.lang.Exception) {
            AppUtils.log("error rt:11, e: " + e)
            when (e) {
                is HttpRequestTimeoutException -> createResult(10120)
                is java.net.SocketTimeoutException -> createResult(10120)
                is io.ktor.client.network.sockets.SocketTimeoutException -> createResult(10120)
                is io.ktor.client.network.sockets.ConnectTimeoutException -> createResult(10120)
                is ClosedReceiveChannelException -> createResult(10120) // 수신 채널 시간 초과, 소켓 타임아웃
                is CancellationException -> createResult(10110)
                is org.json.JSONException, is IndexOutOfBoundsException -> createResult(10400)
                else -> createResult(10100)
            }
        } catch (t: Throwable) {
            AppUtils.log("error rt:11, t: " + t)
            createResult(10100)
        }
    }

    /**
     * VPN 차단 URL 생성
     *
     * @param blockUrl 차단된 URL
     * @param projectCode 프로젝트 코드
     * @param category 차단 타입 (카테고리)
     */
    @Throws(UnsupportedEncodingException::class)
    fun buildVpnBlockUrl(
        blockUrl: String,
        projectCode: String,
        category: String,
        langCodeParam: MSGLanguageCode? = null
    ): String? {
        // Both codes must parse as non-negative integers, otherwise null is returned; for example
        // "-1" or "abc" give null, while "007" passes and is put into the URL as written, not as
        // 7.
        try {
            if (category.toInt() < 0) {
                return null
            }
            if (projectCode.toInt() < 0) {
                return null
            }
        } catch (nfe: NumberFormatException) {
            return null
        }

        // The blocked URL is form-encoded so that its own ? and & characters cannot split the
        // query string.
        val blockUrlEnc = URLEncoder.encode(blockUrl, "utf-8")
        var langCode = langCodeParam
        if (langCode == null) {
            // Locale equality is exact, so only ko_KR selects KR; a plain "ko" locale or any other
            // falls back to EN.
            langCode = if (Locale.getDefault() == Locale.KOREA)
                MSGLanguageCode.KR
            else
                MSGLanguageCode.EN
        }
        // Builds a link string only; nothing is sent to the server by this method.
        return "$serverUrl/filt_vpn_bloc.do?lang=${langCode.code}"+
                "&PJ=$projectCode&MD=$blockUrlEnc&CA=$category"
    }

    /**
     * Builds {"MU":[...]} from the URLs in order; more than 100 URLs give an empty object, and a
     * 100-URL list still passes.
     */
    private fun buildUrlListJson(msgUrls: List<String>): String {
        // 요청정보(json 파일) 설정
        val urlJson = JSONObject()
        val msgUrlArray = JSONArray()
        if (msgUrls.size > 100) {
            return urlJson.toString().replace("\\", "")
        }
        try {
            msgUrls.forEach { link -> msgUrlArray.put(link) }
            urlJson.put("MU", msgUrlArray)
        } catch (e: JSONException) {
        }
        return urlJson.toString().replace("\\", "")
    }

    /**
     * MRT holds the time as text from AppUtils.longToText; MON and PNB are added only when
     * non-null, and a JSONException leaves the object partly filled.
     */
    private fun buildContentJson(
        time: Long,
        link: String,
        appName: String,
        mon: String?,
        pnb: String?
    ): String {
        // 요청정보(json 파일) 설정
        val contentJsonObject = JSONObject()
        try {
            contentJsonObject.put("MRT", AppUtils.longToText(time))
            contentJsonObject.put("OM", link)
            contentJsonObject.put("PNM", appName)
            if (mon != null)
                contentJsonObject.put("MON", mon)
            if (pnb != null)
                contentJsonObject.put("PNB", pnb)
        } catch (e: JSONException) {
        }
        // Unlike the other builders, this JSON keeps its backslashes, since it is encrypted rather
        // than URL-encoded.
        val contentJson = contentJsonObject.toString()
        AppUtils.log("generateContentJson: $contentJson")
        return contentJson
    }

    /**
     * Produces {"AGR":"Y"} or {"AGR":"N"}.
     */
    private fun buildPrivacyJson(privacyAgreed: Boolean): String {
        // MD에 들어갈 Json 정보 생성
        val privacyAgreedInfo = if (privacyAgreed) "Y" else "N"
        val jsonObject = JSONObject()
        try {
            jsonObject.put("AGR", privacyAgreedInfo)
        } catch (e: JSONException) {
        }
        return jsonObject.toString().replace("\\", "")
    }

    /**
     * MF is left out when the manufacturer is null, while MN and SUD are always present;
     * backslashes are removed as in the other URL builders.
     */
    private fun buildSecurityPatchJson(manufacturer: String?, model: String, sud: String): String {
        // 요청정보(json 파일) 설정
        val patchJsonObject = JSONObject()
        try {
            if (manufacturer != null)
                patchJsonObject.put("MF", manufacturer)
            patchJsonObject.put("MN", model)
            patchJsonObject.put("SUD", sud)
        } catch (e: JSONException) {
        }
        val patchJson = patchJsonObject.toString().replace("\\", "")
        AppUtils.log("generateSecurityPatchJson: $patchJson")
        return patchJson
    }

    /**
     * scanSingleUrl always passes a language, so AL is present in its requests; the null branch is
     * there for other callers.
     */
    private fun buildScanJson(msgUrl: String, appName: String, language: String?): String {
        // MD에 들어갈 json 정보 생성
        val scanJsonObject = JSONObject()
        try {
            scanJsonObject.put("LU", msgUrl)
            scanJsonObject.put("SC", appName)
            if (language != null) scanJsonObject.put("AL", language)
        } catch (e: JSONException) {
        }
        return scanJsonObject.toString().replace("\\", "")
    }

    /**
     * The key interleaves 4-character slices of clientKey with 2-character slices of a time string
     * derived from the cached seed, then appends the rest of clientKey; the result is
     * clientKey.length plus the seed length.
     */
    private fun buildSessionKey(): String {
        // The seed hex-concatenates three CryptoUtils values in C, B, A order and then hashes them
        // with seedKey; it is computed once and kept for this instance.
        if (cachedSeed == null) {
            cachedSeed = String.format("%x", CryptoUtils.seedC) +
                    String.format("%x", CryptoUtils.seedB) +
                    String.format("%x", CryptoUtils.seedA)
            cachedSeed = CryptoUtils.hash(CryptoUtils.seedKey, cachedSeed)
        }
        // A null seed gives a length of 0, so the loop is skipped and the whole clientKey is
        // returned unchanged.
        val len = cachedSeed?.length?:0
        var sessionKey = ""
        val cTime = AppUtils.timeString(cachedSeed)
        // 예외처리
        if (clientKey.isEmpty()) {
            // The substitute is written back to the field, so later calls see it and never take
            // this branch again.
            clientKey = "0000000000000000000000000000000000000000"
        }
        // For a seed length of 4, i takes 0 and 2, giving clientKey[0,4) + cTime[0,2) +
        // clientKey[4,8) + cTime[2,4) + clientKey[8..]; clientKey must be at least twice the seed
        // length and cTime at least the seed length, or substring throws.
        for (i in 0 until len step 2) {
            sessionKey = sessionKey+
                    clientKey.substring(2 * i, 2 * i + 4) +
                    cTime.substring(i, i + 2)
        }
        // Appends the part of clientKey after the last interleaved slice, which starts at position
        // 2 × len.
        sessionKey = sessionKey + clientKey.substring(2 * len)
        return sessionKey
    }

    /**
     * Fields every request starts with; RN is a fresh session key, so each call to this method
     * runs buildSessionKey again.
     */
    private fun buildCommonParams(requestType: Int): String =
        "RN=" + buildSessionKey() + "&RT=" + requestType + "&PI=" + productCode + "&PV=" + appVersion

    /**
     * HTTP 통신에 사용할 httpclient 생성
     *
     * @return httpclient
     */
    private fun createClient(): HttpClient = HttpClient(engineFactory) {
        // A request longer than 5000 ms fails with HttpRequestTimeoutException, which the callers
        // turn into 10120.
        install(HttpTimeout) {
            requestTimeoutMillis = 5000
        }
        // Redirects are not followed, so a 3xx reply reaches the parsers, where it is not a
        // success status and gives 10100.
        followRedirects = false
    }

    // 서버 MSG 결과 생성
    private fun createResult(
        localResultCode: Int,
        serverStatusCode: Int = -1,
        serverType: String? = null
    ): ScanResult {
        // Used for every failure; serverStatusCode stays -1 and serverType stays null when no HTTP
        // response was obtained.
        return ScanResult(-1, localResultCode, serverStatusCode).apply {
            setServerType(serverType)
        }
    }

    /**
     * Handles only service type 11: RS must parse to 1, and then SUD and LD fill the detail; any
     * other RS gives 10400, and a missing SUD or LD throws JSONException, which the caller turns
     * into 10400.
     */
    @Throws(JSONException::class)
    private suspend fun parsingJsonResult(responseObject: HttpResponse, serviceType: Int): ScanResult {
        val responseCode = responseObject.status
        val resData = responseObject.bodyAsText().trim()
        // A reply without the S-Type header is recorded as type "r"; parsingResult and request use
        // the same default.
        val serverType = responseObject.headers["S-Type"] ?: "r"

        // 서버로 부터 정상적으로 응답 받지 못한 경우
        if (!responseCode.isSuccess() || resData.isEmpty()) {
            return createResult(10100, responseCode.value, serverType)
        }

        return when (serviceType) {
            11 -> {
                // 서버로 부터 응답 받은 json 데이터 처리
                val jsonObject = JSONObject(resData)

                // 응답 성공여부 추출
                val rs = jsonObject.getString("RS")

                // 서버 결과 생성
                if (Integer.parseInt(rs) == 1) {
                    ScanResult(0, 0, responseCode.value).apply {
                        setServerType(serverType)
                        // 응답 결과 추출 (SUD, LD)
                        val sud = jsonObject.getString("SUD")
                        val level = jsonObject.getInt("LD")
                        setDetail(sud, level)
                    }
                } else {
                    createResult(10400, responseCode.value, serverType)
                }
            }

            else -> {
                // 요청에 따른 기본 응답 처리
                createResult(10100, responseCode.value, serverType)
            }
        }
    }

    /**
     * Reads the pipe-separated scan reply; urls sets how many three-character result codes are
     * expected and which key each one is stored under.
     */
    private suspend fun parsingResult(responseObject: HttpResponse, urls: List<String> = listOf("")): ScanResult {
        val responseCode = responseObject.status
        val resData = responseObject.bodyAsText().trim()
        val serverType = responseObject.headers["S-Type"] ?: "r"

        // 서버로 부터 정상적으로 응답 받지 못한 경우
        if (!responseCode.isSuccess()) {
            return createResult(10100, responseCode.value, serverType)
        }

        // 응답 데이터 길이 획득
        val respLen = resData.length
        // A successful status with an empty body counts as success with no items.
        if (respLen == 0) {
            return ScanResult(0, 0, responseCode.value).apply {
                setServerType(serverType)
            }
        }

        // 요청한 URL 수를 획득함
        val urlCount = urls.size
        val errorCode: Int
        val urlResData: String

        // 응답정보 내용을 | 구분자를 이용하여 각각 분리 및 데이터 유효성 검사
        val split = Regex("\\|").split(resData)
        // Only splits of size 1, 2 or 4 are accepted; in the two-field form the code is field 0
        // and the results are field 1, in the four-field form they are fields 0 and 3, and any
        // other count gives 10400.
        when (split.size) {
            1, 2 -> {
                // 에러코드
                errorCode = AppUtils.parseCode(split[0])
                // 3자리 획득
                urlResData = if (split[1].length >= 3) split[1].substring(0, 3) else split[1]
            }

            // Results are cut to their first three characters, so at most one code is read from
            // any reply.
            4 -> {
                // 에러코드
                errorCode = AppUtils.parseCode(split[0])
                // 3자리 획득
                urlResData = if (split[3].length >= 3) split[3].substring(0, 3) else split[3]
            }

            else -> return createResult(10400, responseCode.value, serverType)
        }

        // A code of 1 means the results are checked item by item; any other code makes the result
        // field itself the local error code.
        return if (errorCode == 1) {

            // 요청에 따른 결과 체크리스트 생성 및 수신결과 데이터와 길이 체크
            if (urlResData.isNullOrEmpty() || urlResData.isBlank())
                return ScanResult(0, 0, responseCode.value).apply {
                    setServerType(serverType)
                }

            // A result of one or two characters, such as "ab", fails here with 10200.
            if (urlResData.length % 3 != 0)
                return createResult(10200, responseCode.value, serverType)

            // The number of three-character codes must match the requested URL count; for example,
            // two requested URLs against "abc" give 10300.
            if (urlCount != urlResData.length / 3)
                return createResult(10300, responseCode.value, serverType)

            // 응답 데이터를 3자리씩 나눔
            val chunked = urlResData.chunked(3)

            if (urlCount != chunked.size)
                return createResult(10300, responseCode.value, serverType)

            // 분리된 응답데이터의 길이 검사
            if (chunked.last().length != 3) {
                return createResult(10200, responseCode.value, serverType)
            }

            // Each chunk is parsed and stored under the URL at the same index, so the order of
            // urls must match the server's result order.
            ScanResult(0, 0, responseCode.value).apply {
                setServerType(serverType)
                chunked.forEachIndexed { i, s ->
                    addItem(urls[i], AppUtils.parseCode(s))
                }
            }
        } else {
            // For example, a first field that does not parse to 1 with "042" as results gives a
            // result whose local code is AppUtils.parseCode("042").
            createResult(AppUtils.parseCode(urlResData), responseCode.value, serverType)
        }
    }

    /**
     * HTTP 통신 요청 처리
     *
     * @param requestServerUrl 요청할 서버 URL
     * @param postData      서버로 보낼 데이터
     * @param adAgree       adagree 헤더 값
     * @return 응답 정보
     */
    private suspend fun request(
        requestServerUrl: String,
        postData: String?,
        adAgree: String?
    ): HttpResponse {
        // A new client is built for each call and closed by use when the request finishes.
        val response = createClient().use { httpClient ->
            httpClient.request(requestServerUrl) {
                // A null body makes this a GET, as in requestNoticeRevision; every other caller
                // posts a form.
                method = if (postData != null) HttpMethod.Post else HttpMethod.Get
                headers {
                    append(HttpHeaders.AcceptCharset, "UTF-8")
                    append(HttpHeaders.ContentType, "application/x-www-form-urlencoded")
                    append("appinfo", appInfo)
                    // The client and adagree headers are added only when there is a value; only
                    // sendDeviceInfo passes adagree.
                    if (appKeyHash != null) append("client", appKeyHash)
                    if (adAgree != null) append("adagree", adAgree)
                }
                postData?.let { setBody(it) }
            }
        }
        // The body is read here only for the log line; the parsers read it again from the same
        // response.
        val type = response.headers["S-Type"] ?: "r"

        // 호출 정보에 따른 응답값 및 응답코드 설정 및 로그 데이터 생성
        var resDataStr: String? = response.bodyAsText().trim()
        // The placeholder text goes only into the log; the response returned to callers is
        // unchanged.
        resDataStr = if (resDataStr.isNullOrEmpty()) "resData null or empty" else resDataStr
        val serverStatusCode: Int = response.status.value
        AppUtils.log("resData: $resDataStr, serverStatusCode: $serverStatusCode, serverType: $type")
        return response
    }

    /**
     * Sends a GET to the product's NOTICE path and returns its notice_revision header; null when
     * that header is missing or when any failure is thrown.
     */
    suspend fun requestNoticeRevision(): String? {
        return try {
            val noticeUrl = "$serverUrl/NOTICE/$productCode"
            val resData: HttpResponse = request(noticeUrl, null, null)
            resData.headers["notice_revision"]
        } catch (e: java.lang.Exception) {
            AppUtils.log("error requestNoticeRevision, e: $e")
            null
        } catch (t: Throwable) {
            AppUtils.log("error requestNoticeRevision, t: $t")
            null
        }
    }


    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * RT=8; content fields become JSON, are encrypted with the first 32 characters of a session
     * key, and the reply is read like a single-URL scan with an empty URL key.
     */
    suspend fun scanContent(content: ScanContent): ScanResult {
        val urlParams = buildCommonParams(8)
        val json = buildContentJson(content.time, content.om, content.pnm, content.mon, content.pnb)

        // 암호화 준비
        val sessionKey = buildSessionKey()
            .substring(0, 32)

        // json 암호화
        val md = Base64.encodeToString(CryptoUtils.encrypt(json.toByteArray(), sessionKey), Base64.URL_SAFE)
        // Crypto failures in the steps above happen outside the try and propagate, as the @Throws
        // list declares.
        val postData = "$urlParams&MD=$md"

        return try {
            // 요청
            val resData = request(requestServerUrl, postData, null)

            // 서버로 부터 응답 받은 데이터 처리
            parsingResult(resData)
        } catch (e: java.lang.Exception) {
            AppUtils.log("error rt:8, e: " + e)
            when (e) {
                is HttpRequestTimeoutException -> createResult(10120)
                is java.net.SocketTimeoutException -> createResult(10120)
                is io.ktor.client.network.sockets.SocketTimeoutException -> createResult(10120)
                is io.ktor.client.network.sockets.ConnectTimeoutException -> createResult(10120)
                is ClosedReceiveChannelException -> createResult(10120) // 수신 채널 시간 초과, 소켓 타임아웃
                is CancellationException -> createResult(10110)
                is org.json.JSONException, is IndexOutOfBoundsException -> createResult(10400)
                else -> createResult(10100)
            }
        } catch (t: Throwable) {
            AppUtils.log("error rt:8, t: " + t)
            createResult(10100)
        }
    }

    /**
     * RT=7; URLs are sent as URL-encoded JSON and the reply is matched to the same list, one
     * three-character code per URL.
     */
    suspend fun scanMultipleUrls(urls: List<String>): ScanResult {
        val urlParams = buildCommonParams(7)
        val json: String = buildUrlListJson(urls)

        // url 정보를 담은 json 인코딩
        val postData = "$urlParams&MD=${Uri.encode(json)}"

        // More than 100 URLs still send a request, carrying an empty object, and the reply is then
        // checked against the full list size.
        try {
            // 요청
            val resData = request(requestServerUrl, postData, null)

            // 서버로 부터 응답 받은 데이터 처리
            return parsingResult(resData, urls)
        } catch (e: java.lang.Exception) {
            AppUtils.log("error rt:7, e: " + e)
            return when (e) {
                is HttpRequestTimeoutException -> createResult(10120)
                is java.net.SocketTimeoutException -> createResult(10120)
                is io.ktor.client.network.sockets.SocketTimeoutException -> createResult(10120)
                is io.ktor.client.network.sockets.ConnectTimeoutException -> createResult(10120)
                is ClosedReceiveChannelException -> createResult(10120) // 수신 채널 시간 초과, 소켓 타임아웃
                is CancellationException -> createResult(10110)
                is org.json.JSONException, is IndexOutOfBoundsException -> createResult(10400)
                else -> createResult(10100)
            }
        } catch (t: Throwable) {
            AppUtils.log("error rt:7, t: " + t)
            return createResult(10100)
        }
    }

    /**
     * 스캔 요청
     *
     * @param url 스캔할 URL
     * @param appName 검사를 수행하는 app의 이름
     * @param language 기본 앱 언어
     */
    suspend fun scanSingleUrl(url: String, appName: String?, language: String?): ScanResult {
        // 메시지 URL 및 필요 정보 설정
        val postData =
            "${buildCommonParams(3)}&MD=${
                Uri.encode(
                    buildScanJson(
                        url,
                        appName ?: "Unknown",
                        language ?: "Unknown"
                    )
                )
            }"

        // RT=3; a missing app name or language is sent as "Unknown", and the reply must carry
        // exactly one three-character code, stored under this URL.
        try {
            // 요청
            val resData = request(requestServerUrl, postData, null)

            // 서버로 부터 응답 받은 데이터 처리
            return parsingResult(resData, listOf(url))
        } catch (e: java.lang.Exception) {
            AppUtils.log("error rt:3, e: " + e)
            return when (e) {
                is HttpRequestTimeoutException -> createResult(10120)
                is java.net.SocketTimeoutException -> createResult(10120)
                is io.ktor.client.network.sockets.SocketTimeoutException -> createResult(10120)
                is io.ktor.client.network.sockets.ConnectTimeoutException -> createResult(10120)
                is ClosedReceiveChannelException -> createResult(10120) // 수신 채널 시간 초과, 소켓 타임아웃
                is CancellationException -> createResult(10110)
                is org.json.JSONException, is IndexOutOfBoundsException -> createResult(10400)
                else -> createResult(10100)
            }
        } catch (t: Throwable) {
            AppUtils.log("error rt:3, t: " + t)
            return createResult(10100)
        }
    }

    /**
     * Forwards each message to AppUtils.log so code that takes a MsgLogger writes to the same log.
     */
    internal object LogPrinter : MsgLogger {
        override fun log(message: String) {
            AppUtils.log(message)
        }
    }

    /**
     * Runs after the cachedSeed initializer and assigns every property declared without one.
     */
    init {
        this.appVersion = if (appVersion == null || appVersion.isBlank()) "2.3" else appVersion
        // The app key digest is turned to text by AppUtils.bytesToString; an empty key gives null
        // and no client header.
        appKeyHash = if (appInfo.appKey.isNotEmpty()) AppUtils.bytesToString(CryptoUtils.digest(appInfo.appKey)) else null
        serverUrl = UrlConfig.baseUrlFor(productCode)
        // Devices at API 24 (Android N) or above use AndroidEngineFactory, older ones
        // JavaEngineFactory.
        engineFactory = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AndroidEngineFactory
        } else {
            JavaEngineFactory
        }
        this.appInfo = appInfo.toString()
        // Built from serverUrl, so UrlConfig.baseUrlFor(productCode) decides the host for all
        // scan, device and privacy requests.
        requestServerUrl = "$serverUrl/msg_analyze.do"
    }
}
