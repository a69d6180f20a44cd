/*
 * Groups an id, integer status, two Long values, a message and another string immutably.
 */
package com.telsarix.v3mobileplus.gcm

import androidx.annotation.Keep

@Keep
data class ServerResponseData(
    val appId: String,
    val status: Int,
    val uptime: Long,
    val msg: String,
    val agreeTime: Long,
    val jsonResponse: String
)
