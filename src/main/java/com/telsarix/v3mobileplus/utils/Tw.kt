/*
 * Pairs two strings, en and kr; AppConfigOnClosingData uses it for its text fields.
 */
package com.telsarix.v3mobileplus.utils

import androidx.annotation.Keep

@Keep
data class Tw(val en: String, val kr: String)
