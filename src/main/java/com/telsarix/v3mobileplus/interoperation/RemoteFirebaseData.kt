/*
 * Holds two read-only values, a string p and a Long t.
 */
package com.telsarix.v3mobileplus.interoperation

import androidx.annotation.Keep

@Keep
data class RemoteFirebaseData (
    val p: String,
    val t: Long
)
