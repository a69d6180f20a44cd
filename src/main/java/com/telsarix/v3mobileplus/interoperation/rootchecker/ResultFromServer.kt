/*
 * Immutable pair of two integers, PC and DC, compared by value.
 */
package com.telsarix.v3mobileplus.interoperation.rootchecker

import androidx.annotation.Keep

@Keep
data class ResultFromServer (
        val PC: Int,
        val DC: Int
)
