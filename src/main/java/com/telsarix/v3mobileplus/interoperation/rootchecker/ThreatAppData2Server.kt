package com.telsarix.v3mobileplus.interoperation.rootchecker

import androidx.annotation.Keep

/**
 * Keeps these field names from being renamed by code shrinking.
 */
@Keep
data class ThreatAppData2Server(
    val TK: String,
    val TI: String,
    val MK: String,
    val CV: String,
    val CI: String
)
