/*
 * Read-only pair of profileVersion and customerVersion strings; data class equality compares both.
 */
package com.telsarix.v3mobileplus.spoofing.thirdagree

import androidx.annotation.Keep

@Keep
data class Revision(val profileVersion:String, val customerVersion: String)
