/*
 * Pairs a mutable customerCode with a list of telNumbers strings.
 */
package com.telsarix.v3mobileplus.spoofing.thirdagree

import androidx.annotation.Keep

@Keep
data class ARSInfo(var customerCode: String, var telNumbers: List<String>)
