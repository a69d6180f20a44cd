/*
 * Runs a background root check for each package: startRemoteProcess records a channel id and, for
 * the first channel of a package, starts a loop that waits 5 s and then calls requestRootCheck
 * once a minute for 60 rounds. requestRootCheck turns the engine callback into a JSON string and,
 * when the result names the package, stores it, logs it, schedules a stop and reports it. Two
 * concurrent maps keyed by package name hold the loop job and the channel ids. stopRemoteProcess
 * removes a channel and drops the job entry once no channels remain and the job has finished.
 */
package com.telsarix.v3mobileplus.interoperation.realtimescan

import android.content.Context
import com.telsarix.database.entity.RemoteData
import com.telsarix.enginesdk.rootcheck.RootCheckInfo
import com.telsarix.enginesdk.rootcheck.RootCheckListener
import com.telsarix.enginesdk.rootcheck.RootCheckRequest
import com.telsarix.v3mobileplus.bigbrother.Report
import com.telsarix.v3mobileplus.interoperation.rootchecker.RootCheckScanManager
import com.google.gson.Gson
import com.igaworks.dfinery.internal.storage.DataAccessFacade
import com.igaworks.dfinery.internal.logging.Logger2
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object RealTimeScanController {
    private val TAG = RealTimeScanController::class.java.simpleName

    /**
     * With a SupervisorJob, a failing child does not cancel the scope or its other children.
     */
    private val job = SupervisorJob()
    private val coroutineScope = CoroutineScope(Dispatchers.Default + job)

    /**
     * Holds one loop job per package; startRepeatingRemoteCheck replaces an older job only after
     * it has finished.
     */
    internal var pkgJobMap = ConcurrentHashMap<String, Job>()
    /**
     * Channel ids per package; when a set becomes empty, stopRemoteProcess may drop the package's
     * job entry.
     */
    internal var pkgChannelIdMap = ConcurrentHashMap<String, MutableSet<String>>()

    private const val INIT_PERIOD_TIME = 5 * 1000L // .... 최초 진입 대기 시간(5초)
    private const val DETECT_PERIOD_TIME = 1 * 60 * 1000L // .... 반복 탐지 상태 체크 타임(1분)
    private const val MAX_REACH_TIME = 60 * 60 * 1000L // .... 최대 도달 시간(1시간)

    /**
     * Does nothing if the package has no job; otherwise it waits for the loop job to end, then
     * waits another hour before stopping the channel.
     */
    internal fun detectedProcess(pkgName: String, channelId: String) {
        coroutineScope.launch {
            if (true == pkgJobMap.containsKey(pkgName)) {
                pkgJobMap[pkgName]?.join()
                delay(MAX_REACH_TIME)
                stopRemoteProcess(pkgName, channelId)
            }
        }
    }
    /**
     * Returns once the child coroutine is launched; the check runs on the shared scope, not in the
     * caller's coroutine.
     */
    internal suspend fun requestRootCheck(context: Context, pkgName: String, channelId: String) {
        coroutineScope.launch {
            // Every path resumes with either JSON or an empty string, so this coroutine cannot
            // stay suspended after a callback or an exception.
            val result = suspendCancellableCoroutine<String> { cont ->
                try {
                    RootCheckScanManager.startRootCheckEngine(context, object : RootCheckListener {
                        override fun onCheck(
                            resultCode: Int, request: RootCheckRequest?, info: RootCheckInfo?
                        ) {
                            try {
                                // Only codes -26 and 0 with a ruleID above zero yield JSON; any
                                // other outcome falls through to the empty string in finally.
                                if (resultCode == -26 || resultCode == 0) {
                                    info?.takeIf { it.ruleID > 0 }?.let {
                                        val json = Gson().toJson(it)
                                        cont.resume(json)
                                    }
                                }
                            } catch (e: Exception) {
                            } finally {
                                // After a JSON resume the continuation is no longer active, so
                                // this only fires when nothing was resumed.
                                if (cont.isActive) {
                                    cont.resume("")
                                }
                            }
                        }

                        override fun onStop() {
                            if (cont.isActive) {
                                cont.resume("")
                            }
                        }
                    })

                } catch (e: Exception) {
                    // If starting the engine throws, the coroutine resumes with an empty string
                    // instead of waiting for a callback.
                    if (cont.isActive) {
                        cont.resume("")
                    }
                }
            }
            // An empty string means nothing was detected, and the IO block is skipped.
            if (result.isNotEmpty())
            withContext(Dispatchers.IO) {
                try {
                    RemoteData().let { remoteData ->
                        remoteData.detectedTime = System.currentTimeMillis()
                        remoteData.result = result
                        // The JSON is parsed back only to inspect the description; the JSON string
                        // itself is what gets stored.
                        Gson().fromJson<RootCheckInfo>(
                            remoteData.result, RootCheckInfo::class.java
                        ).let { result ->
                            if (result.description.isNotEmpty() && result.description.contains(
                                    pkgName
                                )
                            ) {
                                // A result counts only if its description contains pkgName; a
                                // result naming another package is dropped, and nothing is stored.
                                Logger2.info("AVMPL", "APP1046 - ${result.ruleID}")
                                DataAccessFacade().insertRemoteData(remoteData)
                                detectedProcess(pkgName, channelId)
                                Report.reportRealTimeDataToKCB(2)
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    private fun startRepeatingRemoteCheck(context: Context, pkgName: String, channelId: String) {
        // UNDISPATCHED runs the inner launch and putIfAbsent on the calling thread, so the job
        // entry exists before the synchronized startRemoteProcess returns.
        coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
            launch {
                // There are 3,600,000 / 60,000 = 60 rounds, so the loop lasts about 5 s plus 60
                // minutes.
                for (i in 0 until (MAX_REACH_TIME / DETECT_PERIOD_TIME).toInt()) {
                    if (0 == i)
                        delay(INIT_PERIOD_TIME)

                    if (true == this.isActive) {
                        requestRootCheck(context, pkgName, channelId)
                        delay(DETECT_PERIOD_TIME)
                    }

                    // In the last round (i = 59), the loop stops the channel itself and exits.
                    if (i == (MAX_REACH_TIME / DETECT_PERIOD_TIME).toInt() - 1) {
                        stopRemoteProcess(pkgName, channelId)
                        break
                    }
                }
            }.also {
                val oldJob = pkgJobMap.putIfAbsent(pkgName, it)

                if (null != oldJob) {
                    oldJob.join()
                    pkgJobMap[pkgName] = it
                }
            }
        }
    }
    /**
     * Waits for every active job, then clears both maps; if a join throws, both maps are left as
     * they are.
     */
    fun clearRealTimeScanData() {
        coroutineScope.launch {
            try {
                if (false == pkgJobMap.isEmpty()) {
                    pkgJobMap.forEach {
                        if (true == it.value.isActive) it.value.join()
                    }
                }
            } catch (e: Exception) {
                return@launch
            }

            try {
                pkgChannelIdMap.clear()
                pkgJobMap.clear()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Synchronized so that two callers cannot both see no job and each start a loop for the same
     * package.
     */
    @Synchronized
    fun startRemoteProcess(context: Context, pkgName: String, channelId: String) {
        if (true == pkgJobMap.containsKey(pkgName)) {
            pkgChannelIdMap[pkgName]?.add(channelId)
            return
        }

        pkgChannelIdMap[pkgName] = mutableSetOf(channelId)
        startRepeatingRemoteCheck(context, pkgName, channelId)
    }

    /**
     * For example, with channels {a, b}, stopping a leaves {b} and returns; stopping b empties the
     * set, waits for the job, then removes its entry.
     */
    fun stopRemoteProcess(pkgName: String, channelId: String) {
        coroutineScope.launch {
            try {
                if(true == pkgChannelIdMap.containsKey(pkgName)) {
                    pkgChannelIdMap[pkgName]?.let { if (it.contains(channelId)) pkgChannelIdMap[pkgName]?.remove(channelId) }
                }

                if (false == pkgJobMap.containsKey(pkgName))
                    return@launch

                // The job entry is removed only when the channel set is null or empty, and only
                // after the job has finished.
                pkgChannelIdMap[pkgName].let { if (true == it.isNullOrEmpty()) pkgJobMap[pkgName]?.join() else return@launch }
            } catch(e: Exception) {
                return@launch
            }

            try {
                pkgJobMap.remove(pkgName)
            } catch (e: Exception) {
            }
        }
    }
}
