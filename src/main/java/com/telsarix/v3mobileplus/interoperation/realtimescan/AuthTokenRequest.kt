/*
 * Starts an engine check whose token comes back later through AuthResultContinuation. A shared
 * flag makes callers that overlap skip the request. When no check is started, the data is sent at
 * once with token "-1".
 */
package com.telsarix.v3mobileplus.interoperation.realtimescan

import android.content.Context
import com.telsarix.v3mobileplus.interoperation.rootchecker.RootCheckScanManager
import com.telsarix.v3mobileplus.interoperation.rootchecker.ScanResultSendController
import com.igaworks.dfinery.internal.antivirus.PackageNameResolver
import kotlinx.coroutines.CoroutineScope

// Only one auth token request runs at a time; otherwise the result is sent with token "-1".
internal suspend fun CoroutineScope.requestAuthToken(context: Context, data: RealTimeScanManager.RealTimeScanData) {
    // compareAndSet claims the flag atomically, so two callers can't both start a request.
    val isAuthTokenFreeFlag = RealTimeScanManager.isRunningAuthToken.compareAndSet(false, true)
    if (isAuthTokenFreeFlag) {
        val retVal = try {
            RootCheckScanManager.invokeEngineCheck(
                context,
                "AS",
                PackageNameResolver.resolve(data.customerKey, 2),
                AuthResultContinuation(this, data, context)
            )
        } catch (e: Throwable) {
            // The flag is released before rethrowing, or every later call would take the busy
            // branch.
            RealTimeScanManager.isRunningAuthToken.set(false)
            throw e
        }

        // A nonzero return counts as a failed start, so the flag is released and the data is sent
        // here.
        if (retVal != 0) {
            RealTimeScanManager.isRunningAuthToken.set(false)

            data.authToken = "-1"
            val scanResultSendController = ScanResultSendController()
            scanResultSendController.sendAlwaysOnServiceScanToServer(context, data)
        }
    } else {
        data.authToken = "-1"
        val scanResultSendController = ScanResultSendController()
        scanResultSendController.sendAlwaysOnServiceScanToServer(context, data)
    }
}
