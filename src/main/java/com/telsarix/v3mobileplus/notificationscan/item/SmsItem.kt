/*
 * Carries four mutable ScanItem fields, each defaulting to zero, and is Java-serializable; @Keep
 * stops shrinkers removing or renaming it.
 */
package com.telsarix.v3mobileplus.notificationscan.item

import androidx.annotation.Keep

import com.igaworks.dfinery.internal.scan.ScanItem

import java.io.Serializable

@Keep
data class SmsItem (
    override var category: Int = 0,
    override var level: Int = 0,
    override var detectTime: Long = 0,
    override var detectType: Int = 0
) : Serializable, ScanItem {
}
