/*
 * Bundles device and app identifiers with an optional list of PushData entries; pushGroups may be
 * null, unlike every other field.
 */
package com.telsarix.v3mobileplus.gcm

import androidx.annotation.Keep
import java.util.ArrayList

@Keep
data class PushInfoToServer(
    val androidId: String,
    val gcmId: String,
    val telCo: String,
    val deviceName: String,
    val osVer: String,
    val appVer: String,
    val pushGroups: ArrayList<PushData>?
)
