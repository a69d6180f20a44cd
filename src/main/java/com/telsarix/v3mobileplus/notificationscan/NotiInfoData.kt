/*
 * Mutable notification record; strings default to empty, time and notiType to 0.
 */
package com.telsarix.v3mobileplus.notificationscan

import androidx.annotation.Keep

@Keep
data class NotiInfoData(
        var pkgName: String?="",
        var title: String?="",
        var number: String?="",
        var contents: String?="",
        var time: Long?=0,
        var notiType: Int=0,
)
