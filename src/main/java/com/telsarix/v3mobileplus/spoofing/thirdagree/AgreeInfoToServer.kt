/*
 * Groups one deviceId with a list of AgreeInfo entries; both properties are read-only.
 */
package com.telsarix.v3mobileplus.spoofing.thirdagree

import androidx.annotation.Keep

@Keep
data class AgreeInfoToServer(
    val deviceId: String,
    val agreeInfo: List<AgreeInfo>
)
