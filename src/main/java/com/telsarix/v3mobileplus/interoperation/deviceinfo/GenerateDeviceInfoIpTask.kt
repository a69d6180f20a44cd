/*
 * Sets a device info's IP list. Types other than KCB fetch the list from the manager on every
 * call. KCB types reuse the manager's cached list and fill that cache the first time.
 */
package com.telsarix.v3mobileplus.interoperation.deviceinfo

import com.igaworks.dfinery.internal.logging.Logger2

class GenerateDeviceInfoIpTask(
    private val info: DeviceInfo,
    private val manager: DeviceInfoManager
) {

    suspend fun execute() {
        if (info.type != "KCB") {
            info.ipInfo = manager.getIpInfo()
            return
        }

        // KCB requests reuse the cached IP list once it has been filled.
        if (manager.listRef.get().isNotEmpty()) {
            info.ipInfo = manager.listRef.get()
            Logger2.info("AVMPL", "APP1064 - 1")
            return
        }

        // An empty fetched list is cached as well, so the next KCB call still sees an empty cache
        // and fetches again.
        info.ipInfo = manager.getIpInfo().also { list ->
            manager.listRef.set(list)
        }
        Logger2.info("AVMPL", "APP1064 - 0")
    }
}
