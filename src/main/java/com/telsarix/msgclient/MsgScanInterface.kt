/*
 * Sends analysis requests to a single `msg_analyze.do` endpoint and turns the replies into
 * `UrlScanRequest` results. Each public method builds a body with `buildBody` under its own rt
 * code, posts it to `analyzeUrl` and passes the response to `parsingResult`. `parsingResult`
 * checks, in order, the `rt` header, the HTTP status and the pipe-separated body. Any `Throwable`
 * is caught per call and mapped through `toErrorCode` into `errorResult`, so callers receive a
 * result instead of an exception.
 */
package com.telsarix.msgclient

import com.igaworks.dfinery.internal.g2.AppInfo
import com.igaworks.dfinery.internal.g2.ClientInfo
import com.igaworks.dfinery.internal.model.MsgApiBulkUrl

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess

import org.json.JSONException
import org.json.JSONObject

class MsgScanInterface(
    productCode: String,
    clientKey: String,
    appInfo: AppInfo,
    packageName: String?,
    baseUrl: String?
): MSGInterface<UrlScanRequest>(productCode, clientKey, appInfo, packageName, baseUrl)
{
    override val timeout: Long get() = 5000

    private val analyzeUrl: String get() = "$baseUrl/msg_analyze.do"

    /**
     * Splits one reply chunk into three parts. A null code gives `("", "0", "000")`. Only a code
     * of exactly 7 characters fills the second and third parts, so `"1021234"` gives `("102", "1",
     * "234")`, while `"102"` gives `("102", "0", "000")`.
     */
    private fun splitCode(code: String?): Triple<String, String, String>
    {
        if (code == null) return Triple("", "0", "000")

        val lu = if (code.length >= 3) code.substring(0, 3) else code
        val sc = if (code.length == 7) code.substring(3, 4) else "0"
        val al = if (code.length == 7) code.substring(4, 7) else "000"

        return Triple(lu, sc, al)
    }

    private fun buildRequestJson(lu: String, sc: String, al: String, scd: String?): String
    {
        val json = JSONObject()
        try
        {
            json.put("LU", lu)
            json.put("SC", sc)
            json.put("AL", al)
            if (scd != null)
                json.put("SCD", scd)
        }
        catch (e: JSONException) { }

        // Strips every backslash from the serialized JSON, including escape backslashes that
        // `JSONObject` wrote inside values.
        return json.toString().replace("\\","").apply {
            logger.log("rt3 json: $this")
        }
    }

    /**
     * Failure results carry -1 as their first argument; the success paths below build theirs with
     * 0 instead.
     */
    override fun createResult(code: Int, httpCode: Int, sType: String?, rt: String?): UrlScanRequest
    {
        return UrlScanRequest(-1, code, httpCode).apply {
            this.sType = sType
            this.rt = rt
        }
    }

    private suspend fun parsingResult(rtValue: Int, res: HttpResponse, urls: List<String> = listOf("")): UrlScanRequest
    {
        val body: String = res.bodyAsText().trim()
        // A missing `S-Type` header defaults to `"r"`.
        val sType = res.headers["S-Type"] ?: "r"
        val rtHeader = res.headers["rt"]

        // parameter rt mismatch
        val rvi = rtHeader?.toIntOrNull()
        // The `rt` header check runs before the status check, so a mismatched header yields 10500
        // even on a non-2xx reply.
        if (rvi != null && rtValue != rvi)
            return createResult(10500, res.status.value, sType, rtHeader)

        // check http code as server error code
        if (!res.status.isSuccess())
            return createResult(10100, res.status.value, sType, rtHeader)

        // empty response with http code 2xx
        if (body.isEmpty())
        {
            // An empty 2xx body is an error for rt 3, 7, 8 and 10, but a success with no items for
            // any other rt, such as the 4 used by `sendDeviceInfo`.
            return when(rtValue)
            {
                3, 8, 7, 10 -> createResult(10400, res.status.value, sType, rtHeader)
                else -> UrlScanRequest(0, 0, res.status.value).also {
                    it.sType = sType
                    it.rt = rtHeader
                }
            }
        }

        val unitLength = if (rtValue == 3) 7 else 3
        val urlCount = urls.size

        val bl = body.split("|")
        // The body is read as `"result|data"`. A missing or non-numeric result becomes 2, and any
        // result other than 1 returns the data as the error code, also defaulting to 2.
        val resultCode = bl.getOrNull(0)?.toIntOrNull() ?: 2
        val data = bl.getOrNull(1) ?: ""

        // response error reported
        if (resultCode != 1)
        {
            val errorCode = data.toIntOrNull() ?: 2
            return createResult(errorCode, res.status.value, sType, rtHeader)
        }

        // validating response
        when(rtValue)
        {
            10 -> return UrlScanRequest(0, 0, res.status.value).also {
                it.sType = sType
                it.rt = rtHeader
            }
            // Data must be a run of fixed-width chunks, one per URL. For rt 3 with one URL,
            // `"1021234"` passes; six or eight characters give 10200, and fourteen characters give
            // 10300.
            3, 7, 8 -> {
                if (data.length % unitLength != 0)
                    return createResult(10200, res.status.value, sType, rtHeader)

                if (urlCount != data.length / unitLength)
                    return createResult(10300, res.status.value, sType, rtHeader)

                val responseList = data.chunked(unitLength)

                if (urlCount != responseList.size)
                    return createResult(10300, res.status.value, sType, rtHeader)

                if (unitLength != responseList.last().length)
                    return createResult(10200, res.status.value, sType, rtHeader)

                val response = UrlScanRequest(0, 0, res.status.value).also {
                    it.sType = sType
                    it.rt = rtHeader
                }
                for (each in urls.withIndex())
                {
                    // For rt 7 and 8 each chunk has only 3 characters, so `splitCode` always
                    // yields type `"0"` and data `"000"` for them.
                    val (lu, sc, al) = splitCode(responseList[each.index])
                    logger.log("res: $lu, type: $sc, data: $al")
                    response.addItem(
                        each.value,
                        lu.toIntOrNull() ?: 2,
                        sc.toIntOrNull() ?: 0,
                        al
                    )
                }
                return response
            }
            else -> return createResult(10400, res.status.value, sType, rtHeader)
        }
    }

    /**
     * With rt 4, a non-empty 2xx body with result 1 falls to the `else` branch and returns 10400;
     * only an empty 2xx body counts as success here.
     */
    suspend fun sendDeviceInfo(info: ClientInfo): UrlScanRequest
    {
        val rtCode = 4
        val body = buildBody(rtCode, info.toJson(), true)
        try {
            val res = postRequest(analyzeUrl, body, info.deviceLabel)
            return parsingResult(rtCode, res)
        } catch (t: Throwable) {
            logger.log("error rt:$rtCode, t: $t")
            return errorResult(toErrorCode(t))
        }
    }

    suspend fun scanSingleUrl(url: String, scan: String?, approve: String?, scd: String?): UrlScanRequest
    {
        val rtCode = 3
        // The URL goes into `LU`, `scan` into `SC` and `approve` into `AL`; null values are sent
        // as `"Unknown"`.
        val body = buildBody(rtCode, buildRequestJson(url, scan ?: "Unknown", approve ?: "Unknown", scd), false)
        try
        {
            val res = postRequest(analyzeUrl, body)
            return parsingResult(rtCode, res, listOf(url))
        } catch (t: Throwable) {
            logger.log("error rt:$rtCode, t: $t")
            return errorResult(toErrorCode(t))
        }
    }

    suspend fun scanContent(bulkUrl: MsgApiBulkUrl): UrlScanRequest
    {
        val rtCode = 8
        val body = buildBody(rtCode, bulkUrl.toJson(), true)
        try {
            val res = postRequest(analyzeUrl, body)
            // No URL list is passed, so the default single empty entry applies and an rt 8 reply
            // must carry exactly 3 data characters.
            return parsingResult(rtCode, res)
        } catch (t: Throwable) {
            logger.log("error rt:$rtCode, t: $t")
            return errorResult(toErrorCode(t))
        }
    }
}
