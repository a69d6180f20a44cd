package com.telsarix.v3mobileplus.bigbrother

import androidx.annotation.Keep

/** TSC (behaviour detection) destination; date (14 chars) and iv (2 chars) make the AES key and IV. */
@Keep
class TSCConfig(
    val url: String = "",
    val date: String = "",
    val iv: String = ""
) : TransferConfig()
