/*
 * Runs the engine's "DI" check for the customer key and passes its outcome to the manager's
 * auth-key handler. The result arrives through a hand-built continuation, which launches the
 * handler on a fresh Default-dispatcher scope and then clears the manager's pending flag; a failed
 * start takes the same path with "-1".
 */
package com.telsarix.v3mobileplus.interoperation.deviceinfo

import android.content.Context
import com.telsarix.v3mobileplus.interoperation.rootchecker.RootCheckScanManager
import com.igaworks.dfinery.internal.antivirus.PackageNameResolver
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DeviceInfoCheck(
    private val appContext: Context,
    private val deviceInfo: DeviceInfo,
    private val manager: DeviceInfoManager,
    private val is3rdFail: Boolean,
) {
    suspend fun CoroutineScope.invoke() {
        val call = RootCheckScanManager.invokeEngineCheck(
            appContext,
            "DI",
            PackageNameResolver.toClient(deviceInfo.customerKey, 2),
            object : Continuation<String?> {
                override fun resumeWith(result: Result<String?>) {
                    // A null or empty result becomes "-1", so the handler never gets an empty
                    // string; for example, "" is passed on as "-1".
                    val content = result.getOrNull()?.takeIf { it.isNotEmpty() } ?: "-1"
                    // Only this branch forwards is3rdFail, through the four-argument overload.
                    if (is3rdFail) {
                        CoroutineScope(Dispatchers.Default).launch {
                            manager.handleAuthKeyResult(appContext, content, deviceInfo, is3rdFail)
                        }
                    } else {
                        CoroutineScope(Dispatchers.Default).launch {
                            manager.handleAuthKeyResult(appContext, content, deviceInfo)
                        }
                    }
                    // The flag is cleared once the launch is queued, not when the handler
                    // finishes.
                    manager.pendingFlag.set(false)
                }
                // Captured once from the launching scope
                override val context: CoroutineContext = coroutineContext
            }
        )

        // A return of zero means the check started and its result will come through resumeWith.
        if (call == 0) {
            return
        }
        // The engine check could not be started
        CoroutineScope(Dispatchers.Default).launch {
            manager.handleAuthKeyResult(appContext, "-1", deviceInfo)
        }
        manager.pendingFlag.set(false)
    }
}
