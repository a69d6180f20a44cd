/*
 * A value class of four strings, which @Keep keeps from being renamed or removed by shrinking.
 */
package com.telsarix.v3mobileplus.interoperation.rootchecker

import androidx.annotation.Keep

@Keep
internal data class DeviceInfoData2Server(val TK: String, val DI: String, val MK: String, val CV: String)
