/*
 * Runs the interval root check for one request again and again, waiting the given milliseconds
 * before each run. It stops once the request's customer key is no longer in the task group that
 * the shared int reference selects.
 */
package com.telsarix.v3mobileplus.interoperation.rootchecker

import android.content.Context
import com.igaworks.dfinery.internal.rootcheck.ScanRequest
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

/**
 * [rootCheckerInfo]가 구간 작업 목록에 남아있는 동안 구간 루트체크를 반복 실행한다.
 */
suspend fun intervalRootCheckLoop(
    calculatedIntervalTime: Ref.IntRef,
    rootCheckerInfo: ScanRequest,
    intervalTimeToMillis: Long,
    context: Context
) {
    while (true) {
        // The group key is read from the Ref on each pass, so a change made elsewhere takes effect
        // on the next pass, and a missing group ends the loop.
        val intervalTask = RootCheckScanManager.intervalTasks[calculatedIntervalTime.element] ?: break
        if (!intervalTask.containsKey(rootCheckerInfo.getCustomerKey())) break

        delay(intervalTimeToMillis)
        RootCheckScanManager.startRootCheckForInterval(context, rootCheckerInfo)
    }
}
