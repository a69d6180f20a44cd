/*
 * Immutable holder of four strings and one integer, RM, compared by value.
 */
package com.telsarix.v3mobileplus.interoperation.rootchecker

import androidx.annotation.Keep

@Keep
data class RootCheckData2Server (
    val TK: String,
    val RI: String,
    val MK: String,
    val CV: String,
    val RM: Int
)
