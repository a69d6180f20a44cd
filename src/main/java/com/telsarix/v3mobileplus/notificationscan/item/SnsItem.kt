/*
 * Same four zero-defaulted ScanItem fields as SmsItem, plus a detectPkg string; serializable, kept
 * by @Keep, and compared by all five fields.
 */
package com.telsarix.v3mobileplus.notificationscan.item

import androidx.annotation.Keep

import com.igaworks.dfinery.internal.scan.ScanItem

import java.io.Serializable

@Keep
data class SnsItem (
    override var category: Int = 0,
    override var level: Int = 0,
    override var detectTime: Long = 0L,
    override var detectType: Int = 0,
    var detectPkg: String = ""
) : Serializable, ScanItem {
}
