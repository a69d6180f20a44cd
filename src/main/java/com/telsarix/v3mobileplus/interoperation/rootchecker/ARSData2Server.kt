/*
 * A data holder for three strings; @Keep stops shrinking from removing or renaming it.
 */
package com.telsarix.v3mobileplus.interoperation.rootchecker

import androidx.annotation.Keep

@Keep
internal data class ARSData2Server(val SI: String, val CC: String, val CV: String)
