/*
 * Sends an email leakage scan to the server's email_analyze.do endpoint and turns the HTTP reply
 * into a LeakageScanRequest. scanLeakage builds a request body with type code 23 from
 * LeakageScanInfo, posts it, and passes the same code to parsingJsonResult. The parser checks the
 * rt header, then the HTTP status and body, then branches on the type code, covering codes 20 to
 * 23. Its failure paths go through createResult with an error code, while scanLeakage turns thrown
 * errors into errorResult.
 */
package com.telsarix.msgclient

import com.igaworks.dfinery.internal.g2.AppInfo
import com.igaworks.dfinery.internal.g2.LeakageScanInfo
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Headers
import io.ktor.http.isSuccess
import org.json.JSONObject

class LeakageScanInterface(
    productCode: String,
    clientKey: String,
    appInfo: AppInfo,
    userID: String?,
    serverUrl: String?
) : MSGInterface<LeakageScanRequest>(productCode, clientKey, appInfo, userID, serverUrl ) {

    /**
     * A fixed 30000 on every read; scanLeakage can also pass its own timeout to postRequest per
     * call.
     */
    override val timeout: Long get() = 30000L

    private val emailAnalyzeUrl: String get() = "$baseUrl/email_analyze.do"

    override fun createResult(
        result: Int,
        wt: Int,
        type: String?,
        rt: String?
    ): LeakageScanRequest {
        // Error results get -1 as the first constructor argument, while the success results built
        // in parsingJsonResult use 0.
        val res = LeakageScanRequest(-1, result, wt)
        res.sType = type
        res.rt = rt
        return res
    }

    private suspend fun parsingJsonResult(
        rt: Int,
        response: HttpResponse
    ): LeakageScanRequest {
        val status = response.status
        val header: Headers = response.headers
        val sCode = response.bodyAsText().trim()
        // A missing S-Type header falls back to "r", so sType is never null in results built here.
        val type: String = header["S-Type"] ?: "r"
        val randomKey: String? = header["rt"]

        // The rt header is compared only when present and numeric; for example, expecting 23 and
        // receiving "22" returns 10500 before the status is even checked, while a non-numeric
        // header is ignored.
        if (randomKey != null) {
            val rt_ = randomKey.toIntOrNull()
            if(rt_ != null) {
                if(rt != rt_.toInt()) {
                    return createResult(
                        10500,
                        status.value,
                        type,
                        randomKey
                    )
                }
            }
        }

        // A non-2xx status or a blank body gives 10100 without trying to parse JSON.
        if(!status.isSuccess() || sCode.isEmpty()) {
            return createResult(
                10100,
                status.value,
                type,
                randomKey
            )
        }
        try {
            val json = JSONObject(sCode)
            // getString throws when RS or RC is absent, which the catch turns into 10400; a
            // non-numeric value becomes null instead.
            val rs = json.getString("RS").toIntOrNull()
            val rc = json.getString("RC").toIntOrNull()
            val result: LeakageScanRequest = when(rt) {
                20 -> {
                    // Any RS other than 1 reports the server's RC, or 10400 when RC is not
                    // numeric.
                    if(rs == null || rs != 1) {
                        createResult(
                            rc?.toInt() ?: 10400,
                            status.value,
                            type,
                            randomKey
                        )
                    } else {
                        // On success the MD object must hold OT and BT, which are copied into
                        // timeout and time.
                        val otp = json.getJSONObject("MD").getInt("OT")
                        val bt = json.getJSONObject("MD").getLong("BT")
                        val res = LeakageScanRequest(0, 0, status.value)
                        res.sType = type
                        res.rt = randomKey
                        res.timeout = otp
                        res.time = bt
                        res
                    }
                }
                21, 22 -> {
                    if(rs == null || rs != 1) {
                        createResult(
                            rc?.toInt() ?: 10400,
                            status.value,
                            type,
                            randomKey
                        )
                    } else {
                        val res = LeakageScanRequest(0, 0, status.value)
                        res.sType = type
                        res.rt = randomKey
                        res
                    }
                }
                23 -> {
                    if(rs == null || rs != 1) {
                        // some result codes still count as a completed scan
                        if(MSGValue.isSuccessResultCode(rc)) {
                            val res = LeakageScanRequest(0, 0, status.value)
                            res.sType = type
                            res.rt = randomKey
                            res
                        } else {
                            createResult(
                                rc?.toInt() ?: 10400,
                                status.value,
                                type,
                                randomKey
                            )
                        }
                    } else {

                        val total = json.getJSONObject("MD").getInt("total")
                        // The count is capped at 1000; with total 1500, items must hold exactly
                        // 1000 entries, and with total 3, exactly 3, or the result is 10400.
                        val itemCount = if(total > 1000) 1000 else total
                        val items = json.getJSONObject("MD").getJSONArray("items")

                        // This result is discarded when the item count does not match.
                        val res = LeakageScanRequest(0, 0, status.value)
                        res.sType = type
                        res.rt = randomKey
                        if(itemCount != items.length()) {
                            createResult(
                                10400,
                                status.value,
                                type,
                                randomKey
                            )
                        } else {
                            res.itemCount = itemCount
                            // Each item needs all five fields; one missing field throws and turns
                            // the whole scan into 10400.
                            for(i in 0 until itemCount) {
                                val email = items.getJSONObject(i).getString("email")
                                val password = items.getJSONObject(i).getString("password")
                                val source = items.getJSONObject(i).getString("url")
                                val firstSeen = items.getJSONObject(i).getLong("firstSeen")
                                val lastSeen = items.getJSONObject(i).getLong("lastSeen")
                                res.addItem(LeakageScanRequest.LeakageItem(email, password, source, firstSeen, lastSeen))
                            }
                            res
                        }
                    }
                }

                else -> {
                    // Type codes other than 20 to 23 are answered with 10100.
                    createResult(
                        10100,
                        status.value,
                        type,
                        randomKey
                    )
                }
            }

            return result
        } catch (e: Throwable) {
            // Only the JSON handling is inside this try, so parse and field errors become 10400
            // here, while a failure reading the body at the top propagates to the caller.
            return createResult(
                10400,
                status.value,
                type,
                randomKey
            )
        }
    }


    // rt : 23
    suspend fun scanLeakage(email: String?, time: Long, token: String?, deviceId: String?, otp: Int, scanType: Int, firstSeen: Long?, lastSeenLimit: Int?, timeout: Long?): LeakageScanRequest {
        // The code 23 passed here must match the one given to parsingJsonResult, since the
        // response's rt header is checked against it.
        val body = buildBody(23,
            LeakageScanInfo(email, time = time, firstSeen = firstSeen, lastSeenLimit = lastSeenLimit, otp = otp, token = token, deviceId = deviceId, scanType = scanType).toJson(), true)
        // The try covers both the post and the parsing, so a body read failure in
        // parsingJsonResult also ends in the catch below.
        try {
            val response = postRequest(emailAnalyzeUrl, body, timeoutMillis = timeout)
            return parsingJsonResult(23, response)
        } catch (t: Throwable) {
            logger.log("error rt:23, t: $t")
            // Transport errors become an error result with the mapped code.
            return errorResult(toErrorCode(t))
        }
    }
}
