package com.telsarix.v3mobileplus.bigbrother

import androidx.annotation.Keep

/**
 * Fields are var and default to 0, so an unset permission reads as allowed; 1 means refused.
 */
@Keep
data class PermissionInfo (
    var storage : Int = 0 // 0 허용 // 1 거절
    , var noti : Int  = 0 // 0 허용 // 1 거절
    , var notiAccess : Int  = 0 // 0 허용 // 1 거절
    , var telephone : Int  = 0  //  0 허용 // 1 거절
    , var contacts : Int  = 0 // 0 허용 // 1 거절
    , var appearOnTop : Int = 0 // 0 허용 // 1 거절
    , var usageStatus : Int = 0 // 0 허용 // 1 거절
)
