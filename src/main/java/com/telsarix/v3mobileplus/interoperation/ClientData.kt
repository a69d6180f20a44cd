/*
 * Describes a client by type, name and token; Gson set to serialize only Expose fields leaves
 * token out.
 */
package com.telsarix.v3mobileplus.interoperation

import androidx.annotation.Keep
import com.google.gson.annotations.Expose

@Keep
data class ClientData (
    @Expose var type: String = "",
    @Expose var name: String = "",
    var token: String = ""
)
