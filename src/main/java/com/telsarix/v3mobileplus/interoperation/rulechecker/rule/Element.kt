/*
 * Pairs a list of Item entries with a single operation string.
 */
package com.telsarix.v3mobileplus.interoperation.rulechecker.rule

import androidx.annotation.Keep

@Keep
data class Element(
    val items: List<Item>,
    val operation: String
)
