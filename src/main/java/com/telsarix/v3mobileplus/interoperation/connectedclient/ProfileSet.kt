/*
 * Groups a status, version code, regist string and nullable favicon around one Feature;
 * customerCode is nullable and defaults to an empty string.
 */
package com.telsarix.v3mobileplus.interoperation.connectedclient

import androidx.annotation.Keep

@Keep
data class ProfileSet(
    val status: Int,

    val version_code: Int,

    val regist: String,

    val profiles: Feature,

    val favicon: String?,

    val customerCode: String? = ""
)
