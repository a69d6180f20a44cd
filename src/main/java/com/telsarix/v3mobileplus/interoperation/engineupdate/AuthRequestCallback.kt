/*
 * Receives the engine SDK's authentication answer and folds the response code and auth result into
 * one Int. It then resumes the coroutine suspended in requestEngineUpdate with that Int. When a
 * successful response carries auth result 52, the license data is saved with its remaining days.
 * The shared license-check flag is cleared just before resuming.
 */
package com.telsarix.v3mobileplus.interoperation.engineupdate

import com.telsarix.enginesdk.update.AuthParams
import com.telsarix.enginesdk.update.AuthResult
import com.telsarix.enginesdk.update.ResultListener
import com.igaworks.dfinery.internal.logging.Logger2
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class AuthRequestCallback(
    private val licenseKey: String,
    private val customerId: String,
    private val cont: Continuation<Int>
) : ResultListener {

    /**
     * Set directly by requestEngineUpdate when authenticate fails synchronously; it stays 0 if a 0
     * response has no auth result or -1033 arrives without params.
     */
    var result: Int = 0
    override fun onResult(resultCode: Int, params: AuthParams?, authResult: AuthResult?) {
        // Falls back to -1 when authResult is null, for logging and for the 52 check.
        val authResultCode = authResult?.authResult?: -1
        Logger2.info("AVMPL", "APP1008 - $authResultCode, ($resultCode)")
        when (resultCode) {
            -1033 -> params?.let {
                result =  authResult?.authResult!!
            }
            -4, -100 -> {
                result = resultCode
            }
            0 -> {
                if (authResultCode == 52) {
                    EngineUpdateManager.saveAuthData(licenseKey, customerId, authResult!!.remainDays)
                }
                if (authResult != null) {
                    result = authResult.authResult
                }
            }
            else -> result = resultCode
        }
        EngineUpdateManager.licenseCheckInProgress.set(false)
        cont.resume(result)

    }
}
