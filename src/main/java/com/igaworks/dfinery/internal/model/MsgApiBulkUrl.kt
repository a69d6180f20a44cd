package com.igaworks.dfinery.internal.model

import org.json.JSONArray
import org.json.JSONObject

/** The URLs of one message sent together for a scan (rt 8), with the sending app. */
class MsgApiBulkUrl(val packageName: String, val urls: List<String>) {
    fun toJson(): String = JSONObject().apply {
        put("PN", packageName)
        put("UL", JSONArray(urls))
    }.toString()
}
