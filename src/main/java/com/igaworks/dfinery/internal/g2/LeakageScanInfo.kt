package com.igaworks.dfinery.internal.g2

import org.json.JSONObject

/**
 * The credential-leak (privacy breach) question sent to the message-scan server (rt 23, encrypted):
 * the account to look up, the base time from which leaks count, the first-seen time and the
 * last-seen limit, the requesting client's type, licence token and id, and the scan type.
 */
class LeakageScanInfo(
    val email: String?,
    val time: Long,
    val firstSeen: Long?,
    val lastSeenLimit: Int?,
    val otp: Int,
    val token: String?,
    val deviceId: String?,
    val scanType: Int
) {
    fun toJson(): String = JSONObject().apply {
        put("email", email ?: "")
        put("time", time)
        // Optional values are left out when null. email instead becomes an empty string, and otp
        // and scanType are always sent.
        firstSeen?.let { put("firstSeen", it) }
        lastSeenLimit?.let { put("lastSeenLimit", it) }
        put("otp", otp)
        token?.let { put("token", it) }
        deviceId?.let { put("deviceId", it) }
        put("scanType", scanType)
    }.toString()
}
