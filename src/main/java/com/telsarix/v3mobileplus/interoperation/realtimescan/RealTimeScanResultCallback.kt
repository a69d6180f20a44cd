/*
 * Connects ThreatScanner's real-time scan callback to ScanResultSendController. When onResult
 * fires, it sends the data captured at construction and ignores the result argument.
 */
package com.telsarix.v3mobileplus.interoperation.realtimescan

import android.content.Context
import com.telsarix.v3mobileplus.interoperation.rootchecker.ScanResultSendController
import com.igaworks.dfinery.internal.logging.ThreatScanner

class RealTimeScanResultCallback(
    private val context: Context,
    private val data: RealTimeScanManager.RealTimeScanData
) : ThreatScanner.RealTimeScanCallback {
    override fun onResult(result: RealTimeScanManager.RealTimeScanData) {
        ScanResultSendController().sendScanResult(context, data)
    }
}
