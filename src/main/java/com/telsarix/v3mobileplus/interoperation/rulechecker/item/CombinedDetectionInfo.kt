/*
 * Bundles every detection input into one object; each field defaults to an empty or zero instance,
 * so a CombinedDetectionInfo() built without arguments has no null parts.
 */
package com.telsarix.v3mobileplus.interoperation.rulechecker.item

import androidx.annotation.Keep
import com.telsarix.database.entity.SpoofingData
import com.telsarix.v3mobileplus.notificationscan.item.SmsItem
import com.telsarix.v3mobileplus.notificationscan.item.SnsItem
import com.telsarix.v3mobileplus.notificationscan.item.UrlItem

@Keep
data class CombinedDetectionInfo(
    var manipulatedCallInfo: SpoofingData = SpoofingData(),
    var sms: SmsItem = SmsItem(),
    var url: UrlItem = UrlItem(),
    var recentThreatApp: ArrayList<RecentThreatApp> = arrayListOf(),
    var remote: RemoteItem = RemoteItem(),
    var sns: List<SnsItem> = arrayListOf(),
    var initialize: Initialize = Initialize(),
    var essential: Essential = Essential(),
    var sim: Sim = Sim(),
    var associatedApp: List<AssociatedApp> = arrayListOf()
) : BehaviorDetectionInfo()
