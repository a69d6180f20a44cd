/*
 * Describes a popup; the defaults leave showPopup false and period -1, the only mutable field.
 */
package com.telsarix.v3mobileplus.utils

import androidx.annotation.Keep

@Keep
data class AppConfigOnClosingData(
    val title: Tw? = null,
    val desc: Tw? = null,
    val rBtn: Tw? = null,
    val linkUrl: String = "",
    val showPopup: Boolean = false,
    var period: Int = -1
)
