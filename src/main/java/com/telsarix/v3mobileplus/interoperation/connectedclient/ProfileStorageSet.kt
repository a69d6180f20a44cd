/*
 * Pairs a latestVersion string with a list of ProfileStorageItem entries that may be null, so
 * readers must check for null.
 */
package com.telsarix.v3mobileplus.interoperation.connectedclient

import androidx.annotation.Keep

@Keep
data class ProfileStorageSet(
    var latestVersion: String,
    var profiles: List<ProfileStorageItem>?,
)
