/*
 * Runs breach-scan work on the IO dispatcher. runScan turns the callback-based engine check "PB"
 * into a suspend call that yields a token string or "-1", and getMK wraps it for callers that want
 * a lambda. A shared running flag allows only one such check to be in flight at a time.
 * requestPrivacyBreachScan checks its inputs in a fixed order and reports a result code through
 * the callback at the first failure. Otherwise it maps the client type to a license key and a
 * message type and passes the request to MsgClientWrapper.
 */
package com.telsarix.v3mobileplus.breachscan

import android.content.Context

import com.telsarix.v3mobileplus.interoperation.rootchecker.RootCheckScanManager
import com.igaworks.dfinery.internal.binding.BindingManager
import com.igaworks.dfinery.internal.logging.ThreatScanner
import kotlinx.coroutines.Dispatchers
import com.telsarix.v3mobileplus.notificationscan.MsgClientWrapper

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object PrivacyBreachScan {
    /**
     * runScan sets this when a check starts. ScanCallback or a failed start clears it, so a second
     * call made in the meantime gets "-1".
     */
    private val running = AtomicBoolean(false)

    suspend fun runScan(context: Context, licenseKey: String): String
    = suspendCoroutine { cont ->
        if (running.compareAndSet(false, true)) {
            val startCode = RootCheckScanManager.invokeEngineCheck(context, "PB", licenseKey, ScanCallback(cont))
            // A nonzero start code counts as failure: the flag is released here and the caller
            // gets "-1".
            if (startCode != 0) {
                running.set(false)
                cont.resume("-1")
            }
        }
        else {
            cont.resume("-1")
        }
    }

    fun getMK(context: Context, client: String, onAuthTokenComplete: (authToken: String) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val authToken = runScan(context, client)
            onAuthTokenComplete(authToken)
        }
    }

    fun requestPrivacyBreachScan(
        context: Context,
        email: String?,
        licenseKey: String,
        client: String?,
        clientType: Int,
        timeout: Int,
        onPrivacyBreachScanComplete: (result: PrivacyBreachResult) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            if (ThreatScanner.isEnabled()) {
                onPrivacyBreachScanComplete(PrivacyBreachResult("-15".toInt(), "[]"))
                return@launch
            }

            if (client.isNullOrEmpty()) {
                onPrivacyBreachScanComplete(PrivacyBreachResult(-1, "[]"))
                return@launch
            }

            // Only timeouts from 3 to 60 inclusive pass; for example, 2 or 61 gives -1.
            if (timeout > 60 || timeout < 3) {
                onPrivacyBreachScanComplete(PrivacyBreachResult(-1, "[]"))
                return@launch
            }

            if (!BindingManager.getInstance().isSilentKey(client, clientType)) {
                onPrivacyBreachScanComplete(PrivacyBreachResult(-2, "[]"))
                return@launch
            }

            if (ThreatScanner.isSafeMessageEnabled()) {
                onPrivacyBreachScanComplete(PrivacyBreachResult(0, "[]"))
                return@launch
            }

            val msgClientWrapper = MsgClientWrapper()

            // Type 1 uses client itself as the license key, and type 2 looks it up in the binding
            // cache. Any other type returns without calling the callback.
            val clientLicenseKey = when (clientType) {
                1 -> {
                    client
                }
                2 -> {
                    BindingManager.getInstance().getCacheEntry(client).getRecord().getLicenseKey()
                }
                else -> return@launch
            }

            val privacyBreachMessageType = when (clientType) {
                1 -> 1
                2 -> 2
                else -> return@launch
            }

            msgClientWrapper.requestBreachScan(context, email, licenseKey, clientLicenseKey, privacyBreachMessageType, timeout, onPrivacyBreachScanComplete)
        }
    }

    private class ScanCallback(private val cont : Continuation<String>) : Continuation<Any> {
        override val context: CoroutineContext = Dispatchers.IO

        override fun resumeWith(result: Result<Any>) {
            running.set(false)
            // The flag is released first. Then a failure result, or a null or empty token, resumes
            // the caller with "-1".
            val token = result.getOrNull() as String?
            if (result.isSuccess && !token.isNullOrEmpty()) {
                cont.resume(token)
            }
            else {
                cont.resume("-1")
            }
        }
    }
}
