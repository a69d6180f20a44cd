/*
 * Holds an auth key result value, a device info and a third-party failure flag, and passes all of
 * them to the manager's handleAuthKeyResult when executed.
 */
package com.telsarix.v3mobileplus.interoperation.deviceinfo

import android.content.Context

class GetDeviceInfoResultRetry(
    private val manager: DeviceInfoManager,
    private val context: Context,
    private val resultValue: String,
    private val info: DeviceInfo,
    private val is3rdFail: Boolean
) {

    suspend fun execute() {
        manager.handleAuthKeyResult(
            context,
            resultValue,
            info,
            is3rdFail
        )
    }
}
