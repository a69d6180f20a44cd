/*
 * Ties an integer id and a risk group string to one Element.
 */
package com.telsarix.v3mobileplus.interoperation.rulechecker.rule

import androidx.annotation.Keep

@Keep
data class Rule(
    val riskGroup: String,
    val element: Element,
    val id: Int
)
