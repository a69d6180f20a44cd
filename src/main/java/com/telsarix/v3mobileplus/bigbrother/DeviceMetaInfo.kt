/*
 * Data holder pairing a service number and device ID with a detection timestamp.
 */
package com.telsarix.v3mobileplus.bigbrother

import androidx.annotation.Keep

@Keep
data class DeviceMetaInfo (
	val serviceNumber: Int,
	val deviceId: String,
	val detectTime: Long,
)
