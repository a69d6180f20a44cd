/*
 * Pairs a customer string with a read-only list of integer type values.
 */
package com.telsarix.v3mobileplus.spoofing.thirdagree

import androidx.annotation.Keep

@Keep
data class AgreeInfo(val customer: String, val type: List<Int>)
