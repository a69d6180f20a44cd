/*
 * Stores a name and two Long times, with a check for the all-default state.
 */
package com.telsarix.v3mobileplus.interoperation.rulechecker.item

import androidx.annotation.Keep
import com.igaworks.dfinery.internal.fieldinfo.FieldInfoProvider

@Keep
data class RemoteItem(
    var name: String? = "",
    var detectTime: Long = 0,
    var firstInstalledTime: Long = 0
) : FieldInfoProvider {
    fun isEmpty(): Boolean {
        // A null name makes this false, since null?.isEmpty() yields null, which is not true.
        return name?.isEmpty() == true && (detectTime == 0L) && (firstInstalledTime == 0L)
    }
}
