package com.telsarix.v3mobileplus.bigbrother

import androidx.annotation.Keep

/** Body sent to TSC: the key date and full IV the receiver needs, and the encrypted data. */
@Keep
data class TSCData(
    val date: String,
    val iv: String,
    val data: String
)
