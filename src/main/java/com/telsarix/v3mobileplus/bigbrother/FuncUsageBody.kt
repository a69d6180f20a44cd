/*
 * Request body pairing a header with a list of function-usage records.
 */
package com.telsarix.v3mobileplus.bigbrother

import androidx.annotation.Keep

@Keep
data class FuncUsageBody (
	val header: BodyHeader,
	val funcUsageInfo: ArrayList<FuncUsageInfo>
)
