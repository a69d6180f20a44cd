/*
 * Same first fields as ProfileSet, but profiles is a plain String rather than a Feature;
 * ruleVersion is mutable and starts at 0.
 */
package com.telsarix.v3mobileplus.interoperation.connectedclient

import androidx.annotation.Keep

@Keep
data class ServerResult(
    val status: Int,
    val version_code: Int,
    val regist: String,
    val profiles: String,
    val favicon: String?,
    var ruleVersion: Int = 0,
    var customerCode: String? = ""
)
