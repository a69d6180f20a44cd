/*
 * Holds read-only values: strings p, cn and on, Long t and Int c.
 */
package com.telsarix.v3mobileplus.interoperation

import androidx.annotation.Keep

@Keep
data class SpoofingFirebaseData (
    val p: String,
    val t: Long,
    val c: Int,
    val cn: String,
    val on: String
)
