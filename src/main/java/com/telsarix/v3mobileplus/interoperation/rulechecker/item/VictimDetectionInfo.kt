/*
 * Holds victim-detection data as one mutable record that extends BehaviorDetectionInfo: a
 * SpoofingData call record, single SMS, URL and remote items, and lists of recent threat apps, SNS
 * items and associated apps, each defaulting to an empty instance or list.
 */
package com.telsarix.v3mobileplus.interoperation.rulechecker.item

import androidx.annotation.Keep
import com.telsarix.database.entity.SpoofingData
import com.telsarix.v3mobileplus.notificationscan.item.SmsItem
import com.telsarix.v3mobileplus.notificationscan.item.SnsItem
import com.telsarix.v3mobileplus.notificationscan.item.UrlItem

@Keep
data class VictimDetectionInfo (
    var manipulatedCallInfo: SpoofingData = SpoofingData(),
    var sms: SmsItem = SmsItem(),
    var url: UrlItem = UrlItem(),
    var recentThreatApp: ArrayList<RecentThreatApp> = ArrayList(),
    var remote: RemoteItem = RemoteItem(),
    var sns: List<SnsItem> = ArrayList(),
    var associatedApp: List<AssociatedApp> = ArrayList()
) : BehaviorDetectionInfo()
