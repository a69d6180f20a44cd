/*
 * Pairs a non-null name with a non-null agree string as one immutable value.
 */
package com.telsarix.v3mobileplus.gcm

import androidx.annotation.Keep

@Keep
data class PushData(
    val name: String,
    val agree: String
)
