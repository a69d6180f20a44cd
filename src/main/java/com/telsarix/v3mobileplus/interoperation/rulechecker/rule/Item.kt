/*
 * Holds four non-null strings: field, name, type and value.
 */
package com.telsarix.v3mobileplus.interoperation.rulechecker.rule

import androidx.annotation.Keep

@Keep
data class Item(
    val field: String,
    val name: String,
    val type: String,
    val value: String
)
