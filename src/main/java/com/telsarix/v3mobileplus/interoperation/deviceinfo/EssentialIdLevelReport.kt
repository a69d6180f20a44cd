/*
 * Sends one engine report with 30002 as both code arguments and the exception's message as text,
 * or an empty string when the message is null.
 */
package com.telsarix.v3mobileplus.interoperation.deviceinfo

import android.content.Context
import com.igaworks.dfinery.internal.logging.TelsarixEngineReporter
import kotlinx.coroutines.CoroutineScope

internal class EssentialIdLevelReport(
    private val context: Context,
    private val e: Exception,
) {
    suspend fun CoroutineScope.invoke() {
        val reporter = TelsarixEngineReporter()
        reporter.sendReport(
            context,
            30002,
            30002,
            e.message ?: ""
        )
        return
    }
}
