/*
 * Holds an app id, an integer status, a long uptime, a message and a raw JSON response; @Keep
 * keeps shrinking from renaming it.
 */
package com.telsarix.v3mobileplus.interoperation.rootchecker

import androidx.annotation.Keep

@Keep
internal data class FDSResultFromServer(val appId: String,
                     val status: Int,
                     val uptime: Long,
                     val msg: String,
                     val jsonResponse: String)
