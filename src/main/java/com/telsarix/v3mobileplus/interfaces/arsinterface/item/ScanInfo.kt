package com.telsarix.v3mobileplus.interfaces.arsinterface.item

import androidx.annotation.Keep

@Keep
data class ScanInfo(
    var AI: String = "",
    var RC: String = "",
    var TI: String = "",
    var DI: String = ""
)
