/*
 * Runs the interval root check in a child coroutine, and for customer type 2 also a token fetch in
 * a second one, then waits for both. If waiting throws, the request's customer key is dropped from
 * the interval tasks.
 */
package com.telsarix.v3mobileplus.interoperation.rootchecker

import android.content.Context
import com.igaworks.dfinery.internal.rootcheck.ScanRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * 구간 루트체크와 [RootCheckScanManager.fetchTdsTokenAsync]를 병렬로 실행한다.
 * rootCheckerInfo.getCustomerType()가 2일 때만 후자를 추가로 실행하며, 실패하면 구간 작업 목록에서 제거한다.
 */
suspend fun CoroutineScope.runIntervalRootChecks(rootCheckerInfo: ScanRequest, context: Context) {
    try {
        val scanCoroutines = mutableListOf<Deferred<Unit>>()
        scanCoroutines.add(async {
            RootCheckScanManager.runIntervalRootCheckAsync(context, rootCheckerInfo)
        })
        if (rootCheckerInfo.getCustomerType() == 2) {
            scanCoroutines.add(async {
                RootCheckScanManager.fetchTdsTokenAsync(rootCheckerInfo, context)
            })
        }
        // awaitAll rethrows the first child failure, which sends control to the catch.
        scanCoroutines.awaitAll()
    } catch (e: Exception) {
        // A CancellationException is also an Exception, so cancellation during the wait removes
        // the key too.
        RootCheckScanManager.removeFromIntervalTasks(rootCheckerInfo.getCustomerKey())
    }
}
