/*
 * Holds three mutable integer settings, each defaulting to zero when omitted.
 */
package com.telsarix.v3mobileplus.bigbrother

import androidx.annotation.Keep

@Keep
data class SettingsInfo(
    var threatScan          : Int = 0,
    var spoofing            : Int = 0,
    var phishing            : Int = 0
)
