/*
 * After five seconds, starts a remote-app root check on the engine that AntivirusHelper returns.
 * It does so only if no root-check callback is registered yet and the coroutine is still active.
 * The engine's return value is written into the caller's int reference.
 */
package com.telsarix.v3mobileplus.interoperation.rootchecker

import android.content.Context
import com.telsarix.enginesdk.RootCheckEngine
import com.telsarix.enginesdk.rootcheck.RootCheckRequest
import com.igaworks.dfinery.internal.antivirus2.AntivirusHelper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * 5초 대기 후 콜백이 아직 등록되지 않았고 코루틴이 유효하면
 * 원격 앱 탐지 루트 체크를 시작한다.
 */
suspend fun CoroutineScope.remoteCheckAfterDelay(context: Context, result: Ref.IntRef, requester: String) {
    delay(5000L)
    // The callback field is checked first so that this call never replaces a callback that is
    // already stored.
    if (RootCheckScanManager.rootCheckCallback == null && isActive) {
        // If the cast yields null, nothing starts and result keeps its earlier value.
        val rootCheckEngine = AntivirusHelper.getEngine(context, 2) as RootCheckEngine?
        if (rootCheckEngine != null) {
            val requestBuilder = RootCheckRequest.RootCheckRequestBuilder(context)
            requestBuilder.addDetectMask(32)
            requestBuilder.addProperty("detect-remoteapp", "true")
            requestBuilder.addFlags(65536)
            requestBuilder.addProperty("default-scope", "false")
            requestBuilder.setRequestor(requester)
            requestBuilder.setTimeout(5)
            val request = requestBuilder.build()
            // The shared callback is assigned before performCheck, so the field is already set
            // when the engine receives it through the non-null assertion.
            RootCheckScanManager.rootCheckCallback = RootCheckScanManager.createCallbackHelperFor(context)
            result.element = rootCheckEngine.performCheck(request, RootCheckScanManager.rootCheckCallback!!)
        }
    }
}
