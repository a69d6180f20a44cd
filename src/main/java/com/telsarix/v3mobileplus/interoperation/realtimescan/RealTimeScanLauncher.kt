/*
 * Starts a real-time threat scan and passes results to a callback built from the same context and
 * data.
 */
package com.telsarix.v3mobileplus.interoperation.realtimescan

import android.content.Context
import com.igaworks.dfinery.internal.logging.ThreatScanner

internal suspend fun startRealTimeScan(context: Context, data: RealTimeScanManager.RealTimeScanData) {
    ThreatScanner.scanRealTime(context, data, RealTimeScanResultCallback(context, data))
}
