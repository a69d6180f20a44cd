/*
 * Retries through the manager's auth key handler and always passes "-1" as the result value.
 */
package com.telsarix.v3mobileplus.interoperation.deviceinfo

import android.content.Context

class GetDeviceInfoRetry(
    private val manager: DeviceInfoManager,
    private val context: Context,
    private val info: DeviceInfo
) {

    suspend fun execute() {
        manager.handleAuthKeyResult(context, "-1", info)
    }
}
