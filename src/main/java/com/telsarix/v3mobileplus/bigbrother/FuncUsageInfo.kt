/*
 * One function-usage record; every field has a default, so it can be built empty.
 */
package com.telsarix.v3mobileplus.bigbrother

import androidx.annotation.Keep

@Keep
data class FuncUsageInfo (
	val license: String = "",
	val funcType: Int = 0,
	val client: String = "",
	val type: String = "",
	val version: String = "",
	val osVersion: Int = 0
)
