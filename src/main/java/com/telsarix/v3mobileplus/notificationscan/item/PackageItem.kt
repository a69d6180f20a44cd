/*
 * Pairs a list of sms strings with a list of url strings.
 */
package com.telsarix.v3mobileplus.notificationscan.item

import androidx.annotation.Keep

@Keep
data class PackageItem(
    val sms: List<String>,
    val url: List<String>
) {
}
