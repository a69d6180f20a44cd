/*
 * Shaped like SmsItem: four mutable ScanItem fields defaulting to zero, Java-serializable, and
 * protected from shrinking by @Keep.
 */
package com.telsarix.v3mobileplus.notificationscan.item

import androidx.annotation.Keep

import com.igaworks.dfinery.internal.scan.ScanItem

import java.io.Serializable

@Keep
data class UrlItem(
    override var category: Int = 0,
    override var level: Int = 0,
    override var detectTime: Long = 0,
    override var detectType: Int = 0
) : Serializable, ScanItem {
}
