/*
 * Holds one URL scan outcome: item text plus result, detail and category codes.
 */
package com.telsarix.v3mobileplus.notificationscan

import androidx.annotation.Keep

@Keep
data class UrlScanInfoData(
    var urlItemResult: String? = "",
    var urlScanResultCode: Int = 0,
    var urlScanResultDetailCode: Int = 0,
    var urlScanResultCategoryCode: Int = 0
)
