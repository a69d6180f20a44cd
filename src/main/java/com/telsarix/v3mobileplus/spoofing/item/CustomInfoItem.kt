/*
 * Pairs a license string with an info string, both marked with Gson's @Expose.
 */
package com.telsarix.v3mobileplus.spoofing.item

import com.google.gson.annotations.Expose

data class CustomInfoItem(
    @Expose var license : String,
    @Expose var info : String
)
