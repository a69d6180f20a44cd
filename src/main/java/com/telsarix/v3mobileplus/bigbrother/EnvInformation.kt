/*
 * Pairs one SettingsInfo with one PermissionInfo; @Keep stops shrinkers renaming or removing the
 * class.
 */
package com.telsarix.v3mobileplus.bigbrother

import androidx.annotation.Keep

@Keep
data class EnvInformation (
    val settings : SettingsInfo
    ,val permission : PermissionInfo
)
