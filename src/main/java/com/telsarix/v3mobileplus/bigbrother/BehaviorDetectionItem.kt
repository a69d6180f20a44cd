/*
 * Pairs one behavior detection record with the device metadata gathered alongside it.
 */
package com.telsarix.v3mobileplus.bigbrother

import androidx.annotation.Keep
import com.telsarix.v3mobileplus.interoperation.rulechecker.item.BehaviorDetectionInfo

@Keep
data class BehaviorDetectionItem(
    val behaviorDetectionInfo: BehaviorDetectionInfo,
    val deviceMetaInfo: DeviceMetaInfo
)
