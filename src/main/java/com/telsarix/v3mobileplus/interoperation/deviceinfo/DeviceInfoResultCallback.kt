/*
 * Takes a scan's device info result, stores it in the shared contents holder, and then hands that
 * holder to a new controller that sends it to the server.
 */
package com.telsarix.v3mobileplus.interoperation.deviceinfo

import android.content.Context
import com.telsarix.v3mobileplus.interoperation.rootchecker.ScanResultSendController
import com.igaworks.dfinery.internal.logging.ThreatScanner

class DeviceInfoResultCallback(
    private val contents: DeviceInfoContents,
    private val context: Context
) : ThreatScanner.DeviceInfoCallback {

    override fun onDeviceInfo(result: DeviceInfo) {
        contents.deviceInfo = result
        ScanResultSendController().sendDeviceInfoDataToServer(context, contents)
    }
}
