package com.telsarix.v3mobileplus.interoperation.rootchecker

import android.content.Context
import com.telsarix.enginesdk.atsc.a_2
import com.telsarix.enginesdk.atsc.b
import com.telsarix.enginesdk.rootcheck.RootCheckInfo
import com.telsarix.enginesdk.rootcheck.e
import com.telsarix.enginesdk.rootcheck.f
import com.telsarix.enginesdk.rootcheck.g
import com.telsarix.v3mobileplus.interfaces.AppInterfaceService
import com.telsarix.v3mobileplus.interfaces.InternalAppInterfaceService
import com.telsarix.v3mobileplus.interoperation.rulechecker.item.RemoteItem
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.igaworks.dfinery.internal.rootcheck.h
import com.igaworks.dfinery.internal.logging.q
import com.igaworks.dfinery.internal.logging.x
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

object RootCheckScanManager {
    /**
     * Runs the three root-check steps concurrently and returns only when all three finish; if any
     * one throws, coroutineScope cancels the others and rethrows.
     */
    suspend fun enqueueRootCheckTask(rootCheckerInfo: h, context: Context, tdsAuthOn: Boolean) {
        coroutineScope {
            awaitAll(
                async {
                    checkByTypeAsync(rootCheckerInfo, context)
                },
                async {
                    requestRootCheckTokenAsync(rootCheckerInfo, tdsAuthOn, context)
                },
                async {
                    runRootCheckAsync(context, rootCheckerInfo)
                }
            )
        }
    }

    class RootCheckSingleListener(
        private val context: Context,
        private val key: String,
        private val slot: Int,
        private val continuation: Continuation<String>,
        private val gsonValue: Lazy<Gson>
    ) : e {
        override fun onCheck(
            i: Int,
            rootCheckElement: f,
            rcInfo: RootCheckInfo
        ) {
            // "-1" is what the continuation receives when the check status is nonzero or
            // serialization throws, so a caller cannot tell those two cases apart by the result.
            var result:String ="-1"
            // Only status 0 builds a payload; any other status resumes at once with "-1".
            if(0 == i) {
                q.c("AVMPL", "APP1038 - ${rcInfo.ruleID}")
                val rootCheckInfo = findRootCheckInfoFor(context, com.igaworks.dfinery.internal.x2.a_2.a(key, slot), rcInfo)
                var rootCheckServerInfo: RootCheckInfoForServer? = null
                try {
                    rootCheckServerInfo = RootCheckInfoForServer(rootCheckInfo.ruleID, rootCheckInfo.description ?: "", rootCheckInfo.detectedType, rootCheckInfo.reason, remoteAppInfos = listRemoteAppInfos(
                        context,
                        rootCheckInfo.description ?: ""
                    ))
                    val jsonObj = getGsonValue(gsonValue).toJson(rootCheckServerInfo)
                    // Trims every leading and trailing character at or below the space character,
                    // control characters included, not just blanks.
                    result = jsonObj.trim { it <= ' ' }
                } catch (ignored: Exception) {
                }
            }

            // Resumes exactly once per callback; a second onCheck on the same listener would
            // resume the continuation twice, which the coroutine library rejects with an
            // exception.
            continuation.resume(
                result
            )
        }

        override fun onStop() {
        }

    }

    class RootCheckBatchListener(
        private val context: Context,
        private val key: String,
        private val slot: Int,
        private val continuation: Continuation<String>,
        private val gsonValue: Lazy<Gson>
    ) : g {
        override fun a(
            i: Int,
            rootCheckElement: f,
            rcInfoListFromMSDK: ArrayList<RootCheckInfo>
        ) {
            var result:String ="-1"
            if (0 == i) {
                val rootCheckServerInfoList: MutableList<RootCheckInfoForServer> = ArrayList()
                val list: ArrayList<RootCheckInfo> = ArrayList()
                // Entries with ruleID 0 or below count as not detected and are dropped; for
                // example, ruleIDs [0, 3, -1] leave only [3].
                rcInfoListFromMSDK.forEach { next ->
                    if (next.ruleID > 0) {
                        list.add(next)
                    }
                }
                // An empty filtered list still yields a one-element JSON array built from a
                // default RootCheckInfo, so status 0 never produces "[]".
                if (list.isEmpty()) {
                    // Nothing detected: report a default entry
                    val rootCheckInfo = RootCheckInfo()
                    rootCheckServerInfoList.add(
                        RootCheckInfoForServer(
                            rootCheckInfo.ruleID, rootCheckInfo.description ?: "",
                            rootCheckInfo.detectedType, rootCheckInfo.reason,
                            remoteAppInfos = listRemoteAppInfos(context, rootCheckInfo.description ?: "")
                        )
                    )
                } else {
                    list.forEach { rootCheckInfo ->
                        q.c("AVMPL", "APP1038 - ${rootCheckInfo.ruleID}")
                        // This shadows the loop variable; the fields read below come from the
                        // lookup result, not from the entry the SDK reported.
                        val rootCheckInfo = findRootCheckInfoFor(
                            context,
                            com.igaworks.dfinery.internal.x2.a_2.a(key, slot),
                            rootCheckInfo
                        )
                        rootCheckServerInfoList.add(
                            RootCheckInfoForServer(
                                rootCheckInfo.ruleID,
                                rootCheckInfo.description ?: "",
                                rootCheckInfo.detectedType,
                                rootCheckInfo.reason,
                                remoteAppInfos = listRemoteAppInfos(context, rootCheckInfo.description ?: "")
                            )
                        )
                    }
                }
                // A serialization failure leaves result at "-1" even though the list was built.
                try {
                    val jsonObj = getGsonValue(gsonValue).toJson(rootCheckServerInfoList)
                    result = jsonObj.trim { it <= ' ' }
                } catch (ignored: Exception) {
                }
            }

            // Resumes on every batch callback; onCheck on this listener is a no-op, so results
            // arrive only through this method.
            continuation.resume(result)
        }

        override fun onCheck(
            i: Int,
            rootCheckElement: f,
            rootCheckInfo: RootCheckInfo
        ) { }

        override fun onStop() {

        }
    }

    class RootCheckSaveListener(
        private val context: Context
    ) : e {

        override fun onCheck(i: Int, request: f?, info: RootCheckInfo?) {
            // Saves only detections with a positive ruleID; nothing is written for a clean result.
            if (info != null && info.ruleID > 0) {
                // One timestamp is shared by both stored values so they describe the same
                // detection moment.
                val currentTimeMillis = System.currentTimeMillis()
                val json = Gson().toJson(RemoteItem(info.description, currentTimeMillis))

                x.B(x(), context, null, "pref_remote_value", json, 2, null)

                // The second write is wrapped on its own, so a failure here cannot undo the first
                // write.
                try {
                    val gson = GsonBuilder().create()
                    // The tree is expected to be a JSON object; if it is not, asJsonObject throws
                    // and the catch skips the second write.
                    val elem = gson.toJsonTree(info)
                    elem.asJsonObject.add(
                        "detectTime",
                        gson.toJsonTree(currentTimeMillis)
                    )

                    val jsonValue = Gson().toJson(elem)
                    x.B(x(), context, null, "pref_remote_for_kcb", jsonValue, 2, null)
                } catch (ignored: Exception) {
                }
            }
        }

        override fun onStop() {

        }

    }

    class RootCheckReportListener(private val context: Context) : e {
        override fun onCheck(i: Int, request: f?, info: RootCheckInfo?) {
            // Reports every positive ruleID, and a non-positive one only when it differs from the
            // last reported ruleID, so a return to a clean state is announced once.
            if (i == 0 && info != null && (info.ruleID > 0 || currentStatus != info.ruleID)) {
                for (pkg in remoteAppPackages) {
                    // Each package is handled in its own try so one failing recipient does not
                    // stop delivery to the rest.
                    try {
                        val rootCheckInfo = findRootCheckInfoFor(context, pkg, info)
                        val gson = Gson()
                        val rootCheckServerInfo = RootCheckInfoForServer(
                            rootCheckInfo.ruleID,
                            rootCheckInfo.description ?: "",
                            rootCheckInfo.detectedType,
                            rootCheckInfo.reason,
                            remoteAppInfos = listRemoteAppInfos(context, rootCheckInfo.description ?: "")
                        )

                        val rootCheckInfoJson = Gson().toJson(rootCheckServerInfo)
                        val scanPayloadJson = gson.toJson(com.igaworks.dfinery.internal.g3.e("", rootCheckInfoJson))

                        AppInterfaceService.notifyScanResult(
                            pkg,
                            i,
                            0,
                            scanPayloadJson
                        )

                        InternalAppInterfaceService.broadcastScanEvent(
                            packageName = pkg,
                            status = i,
                            sdkToken = 0,
                            scanPayloadJson
                        )
                    } catch (ignored: Exception) {
                    }
                }

                // Updated after the loop even when every delivery failed, so a failed report is
                // not retried for the same ruleID.
                currentStatus = info.ruleID
            }
        }

        override fun onStop() {
            rootCheckCallback = null
        }

    }

    class RootCheckCacheCallback(
        private val continuation: Continuation<Int>,
        private val key: String
    ) : b {
        /**
         * The policy is cached only for status 0 with a non-null policy, but the status is always
         * passed to the continuation.
         */
        override fun a(i: Int, policy: a_2?) {
            if (i == 0 && policy != null) {
                appCheckMap[key] = policy
            }
            continuation.resume(i)
        }
    }

    object GsonProvider : () -> Gson {

        override fun invoke(): Gson = Gson()

    }
}
