/*
 * Groups initialize, essential and sim sections into one mutable record extending
 * BehaviorDetectionInfo, each defaulting to a fresh instance.
 */
package com.telsarix.v3mobileplus.interoperation.rulechecker.item

import androidx.annotation.Keep
import com.igaworks.dfinery.internal.fieldinfo.FieldInfoProvider

@Keep
data class AttackerDetectionInfo(
    var initialize: Initialize = Initialize(),
    var essential: Essential = Essential(),
    var sim: Sim = Sim(),
) : BehaviorDetectionInfo(), FieldInfoProvider
