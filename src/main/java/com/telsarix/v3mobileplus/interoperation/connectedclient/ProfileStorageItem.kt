/*
 * Mutable record for one stored entry: a key, a type, an integer revision, and feature and favicon
 * strings.
 */
package com.telsarix.v3mobileplus.interoperation.connectedclient

import androidx.annotation.Keep

@Keep
data class ProfileStorageItem(
    var key: String,
    var type: String,
    var revision: Int,
    var feature: String,
    var favicon: String
)
