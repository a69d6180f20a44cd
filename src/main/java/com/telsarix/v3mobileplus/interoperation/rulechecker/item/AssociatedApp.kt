/*
 * Mutable record for one app, holding a name and three Long times, all defaulting to empty or
 * zero.
 */
package com.telsarix.v3mobileplus.interoperation.rulechecker.item

import androidx.annotation.Keep
import com.igaworks.dfinery.internal.fieldinfo.FieldInfoProvider

@Keep
data class AssociatedApp(
    var name: String = "",
    var detectTime: Long = 0,
    var firstInstalledTime: Long = 0,
    var lastUsedTime: Long = 0,
) : FieldInfoProvider
