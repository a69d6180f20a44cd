/*
 * Immutable pair of two strings, pkg and name, compared by value.
 */
package com.telsarix.v3mobileplus.interoperation.rootchecker

import androidx.annotation.Keep

@Keep
data class RemoteInfo(
        val pkg: String,
        val name: String
)
