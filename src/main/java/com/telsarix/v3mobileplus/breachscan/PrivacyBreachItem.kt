/*
 * One breach record: the email, first and last seen times, and a URL.
 */
package com.telsarix.v3mobileplus.breachscan

import androidx.annotation.Keep

@Keep
data class PrivacyBreachItem(
    val email : String,
    val firstSeen : Long,
    val lastSeen : Long,
    val url : String
)
