/*
 * Mostly mutable record whose every field has a default, so it can be built with no arguments;
 * info stays null until assigned.
 */
package com.telsarix.v3mobileplus.interoperation.rootchecker

import androidx.annotation.Keep

@Keep
data class RootCheckInfoForServer (
    var ruleid: Int = 0, var description: String? = "", var detectedType: Int = 0,
    val reason: Int = 0,
    var ret: Int = 0,
    var info: ArrayList<RemoteInfo>? = null
)
