package com.telsarix.v3mobileplus.interfaces.arsinterface.item

import androidx.annotation.Keep

@Keep
data class SI (
    val UserInfo : UserInfo,
    val ScanInfo : ScanInfo,
    val ARSNumber : String
)
