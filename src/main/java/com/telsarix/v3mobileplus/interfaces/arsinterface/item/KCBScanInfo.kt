/*
 * Five mutable string fields each default to empty, so an instance can be built without arguments.
 */
package com.telsarix.v3mobileplus.interfaces.arsinterface.item

import androidx.annotation.Keep

@Keep
data class KCBScanInfo(
    var AI : String = "",
    var RC : String = "",
    var TI : String = "",
    var DI : String = "",
    var RQ : String = ""
)
