/*
 * Read-only record of an appId, an integer status, msg, and the Long values uptime and agreeTime.
 */
package com.telsarix.v3mobileplus.spoofing.thirdagree

import androidx.annotation.Keep

@Keep
data class AgreeInfoResultFromServer(
    val appId: String,
    val status: Int,
    val msg: String,
    val uptime: Long,
    val agreeTime: Long
)
