/*
 * Immutable holder of four strings, compared by value as a data class.
 */
package com.telsarix.v3mobileplus.interoperation.rootchecker

import androidx.annotation.Keep

@Keep
data class IntegrationScanData2Server (
    val TK: String,
    val II: String,
    val MK: String,
    val CV: String
)
