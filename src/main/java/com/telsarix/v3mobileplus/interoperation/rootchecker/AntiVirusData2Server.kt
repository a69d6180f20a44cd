/*
 * A four-string value class; @Keep stops it from being renamed or stripped by shrinking.
 */
package com.telsarix.v3mobileplus.interoperation.rootchecker

import androidx.annotation.Keep

@Keep
internal data class AntiVirusData2Server(val TK: String, val AI: String, val MK: String, val CV: String)
