/*
 * Holds one app's category, name and install and last-used times; detectTime and severity are
 * marked transient, so transient-aware serializers skip them.
 */
package com.telsarix.v3mobileplus.interoperation.rulechecker.item

import androidx.annotation.Keep

@Keep
data class RecentThreatApp(
    var category: String = "",
    @Transient var detectTime: Long = 0,
    @Transient var severity: String = "",
    var name: String? = "",
    var firstInstalledTime: Long = 0,
    var lastUsedTime: Long = 0,
)
