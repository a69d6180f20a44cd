package com.igaworks.dfinery.internal.scan

/**
 * The last detection of one kind of message scan (SmsItem, UrlItem, SnsItem), as
 * NotificationScanManager stores it: what was found (category), how bad (level), when, and how.
 */
interface ScanItem {
    /**
     * var, so the stored last detection can be overwritten in place.
     */
    var category: Int
    var level: Int
    var detectTime: Long
    var detectType: Int
}
