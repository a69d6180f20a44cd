package com.igaworks.dfinery.internal.model

import com.telsarix.msgclient.CommonUtils
import org.json.JSONObject

/**
 * One received message sent whole for a scan (rt 8): when it arrived, its text, the app that showed
 * it, the sender's number and whether the sender is a saved contact ("Y", "N", "U"; null without
 * the privacy agreement).
 */
class MsgApiBulkUrl(
    val time: Long,
    val text: String,
    val packageName: String,
    val number: String?,
    val contactsStatus: String?
) {
    fun toJson(): String = JSONObject().apply {
        // MRT holds the formatted timestamp, not the raw epoch milliseconds.
        put("MRT", CommonUtils().formatTimestamp(time))
        put("OM", text)
        put("PNM", packageName)
        // A null number or contact status leaves its key out instead of writing null.
        number?.let { put("MON", it) }
        contactsStatus?.let { put("PNB", it) }
    }.toString()
}
