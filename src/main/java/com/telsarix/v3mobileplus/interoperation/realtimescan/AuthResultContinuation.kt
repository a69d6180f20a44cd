/*
 * Handles the delayed result of an auth token request. It clears the shared busy flag, stores the
 * token on the scan data ("-1" if the result failed or was empty), and then sends that data to the
 * server.
 */
package com.telsarix.v3mobileplus.interoperation.realtimescan

import android.content.Context
import com.telsarix.v3mobileplus.interoperation.rootchecker.ScanResultSendController
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

internal class AuthResultContinuation(scope: CoroutineScope, private val data: RealTimeScanManager.RealTimeScanData, private val appContext : Context) : Continuation<String?> {
    override val context: CoroutineContext = scope.coroutineContext
    override fun resumeWith(result: Result<String?>) {
        // The flag is cleared before the send, so a new request can start even if the send below
        // throws.
        RealTimeScanManager.isRunningAuthToken.set(false)
        val token = result.getOrNull()
        // A failed or empty result is reported as "-1".
        val authToken = if (token.isNullOrEmpty()) "-1" else token

        data.authToken = authToken

        val scanResultSendController = ScanResultSendController()
        scanResultSendController.sendAlwaysOnServiceScanToServer(appContext, data)
    }
}
