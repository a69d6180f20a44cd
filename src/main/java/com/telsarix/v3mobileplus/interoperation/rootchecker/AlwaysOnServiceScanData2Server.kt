/*
 * A data holder for four strings; @Keep stops code shrinking from removing or renaming it.
 */
package com.telsarix.v3mobileplus.interoperation.rootchecker

import androidx.annotation.Keep

@Keep
internal data class AlwaysOnServiceScanData2Server(val TK:String, val AS: String, val MK: String, val CV: String)
