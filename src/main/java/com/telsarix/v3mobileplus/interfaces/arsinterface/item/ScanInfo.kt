/*
 * Carries a scan result; Gson maps each field to a two-letter JSON key, and keys absent from the
 * JSON stay as empty strings.
 */
package com.telsarix.v3mobileplus.interfaces.arsinterface.item

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ScanInfo(
    @SerializedName("AI") var appId: String = "",
    @SerializedName("RC") var resultCode: String = "",
    @SerializedName("TI") var transactionId: String = "",
    @SerializedName("DI") var deviceId: String = ""
)
