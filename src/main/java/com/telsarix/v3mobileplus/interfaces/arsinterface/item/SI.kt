/*
 * Bundles user info, scan info and an arsNumber string, which Gson writes under the capitalized
 * SerializedName keys.
 */
package com.telsarix.v3mobileplus.interfaces.arsinterface.item

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SI (
    @SerializedName("UserInfo") val userInfo : UserInfo,
    @SerializedName("ScanInfo") val scanInfo : ScanInfo,
    @SerializedName("ARSNumber") val arsNumber : String
)
