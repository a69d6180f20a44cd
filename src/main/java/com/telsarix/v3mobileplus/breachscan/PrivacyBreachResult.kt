/*
 * An integer result code, with items as a string that defaults to "[]".
 */
package com.telsarix.v3mobileplus.breachscan

import androidx.annotation.Keep

@Keep
data class PrivacyBreachResult (
    val result: Int,
    val items: String = "[]"
)
