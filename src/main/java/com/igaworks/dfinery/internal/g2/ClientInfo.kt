package com.igaworks.dfinery.internal.g2

import org.json.JSONObject

/**
 * The device registration sent to the message-scan server (rt 4): the device label goes in the
 * "adagree" header, the rest as the encrypted body.
 */
class ClientInfo(
    val deviceLabel: String?,
    val regId: String?,
    val operator: String?,
    val model: String?,
    val osVersion: String?
) {
    fun toJson(): String = JSONObject().apply {
        // Nulls become empty strings, so all four keys are always present. deviceLabel is left out
        // because it goes in a header.
        put("RI", regId ?: "")
        put("OP", operator ?: "")
        put("MO", model ?: "")
        put("OV", osVersion ?: "")
    }.toString()
}
