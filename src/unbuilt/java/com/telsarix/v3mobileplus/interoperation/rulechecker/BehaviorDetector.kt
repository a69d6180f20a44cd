/*
 * Gathers stored threat records, runs them through an AnalysisRule, and reports any resulting risk
 * group along with client data chosen by scan type. Control runs from reportBehavior into
 * detectBehavior, then through threatInfoProvider to collectThreatInfo. collectThreatInfo reads
 * from DataAccessFacade and groups SDK records by category. The companion's lambdas turn the
 * configured period in days into a cutoff timestamp. BindingManager supplies the per-customer
 * record that yields the client identifier.
 */
package com.telsarix.v3mobileplus.interoperation.rulechecker

import android.content.Context
import com.telsarix.database.entity.SpoofingData
import com.telsarix.database.entity.ThreatAppData
import com.telsarix.v3mobileplus.interoperation.ClientData
import com.telsarix.v3mobileplus.interoperation.rulechecker.item.BehaviorDetectionInfo
import com.telsarix.v3mobileplus.interoperation.threatappscan.ThreatAppScanner
import com.telsarix.v3mobileplus.spoofing.item.MsdkItem
import com.telsarix.v3mobileplus.spoofing.item.ThreatInfoItem
import com.igaworks.dfinery.internal.binding.BindingManager
import com.igaworks.dfinery.internal.config.MplConfig
import com.igaworks.dfinery.internal.logging.TelsarixEngineReporter
import com.igaworks.dfinery.internal.storage.DataAccessFacade
import com.igaworks.dfinery.internal.threatscan.ThreatAppScanForWeb
import com.igaworks.dfinery.internal.threatscan.ThreatScanInfo
import com.igaworks.dfinery.internal.threatscan.ThreatScanInfoForARS
import com.igaworks.dfinery.internal.threatscan.ThreatScanInfoForApp
import kotlinx.coroutines.runBlocking

class BehaviorDetector {

    companion object {

        /**
         * Subtracts whole days in milliseconds from now, so day 3 gives now minus 259,200,000 ms.
         * The product is computed in Long, so large day counts don't overflow Int.
         */
        val daysAgoMillis: (Int) -> Long = { day ->
            val todayEpoch = System.currentTimeMillis()
            todayEpoch - (day.toLong() * 24L * 60L * 60L * 1000L)
        }

        /**
         * The configured behavior detection period serves as the day count for the history window.
         */
        val readOption: (Context) -> Int = { context ->
            MplConfig.getInstance().getBehaviorDetectPeriod(context)
        }

        /**
         * Chains the two lambdas to get the cutoff time for a context's configured period.
         */
        val contextTimeProvider: (Context) -> Long = { context -> daysAgoMillis(readOption(context)) }
    }

    /**
     * The configured period bounds the stored-record queries, while option is passed on as the
     * download-day window for the threat app list.
     */
    val threatInfoProvider: (Context, Int) -> ThreatInfoItem = { context, option ->
        collectThreatInfo(readOption(context), option)
    }

    /**
     * runBlocking holds the calling thread until analysis completes, then returns the pair
     * produced by AnalysisRule.analyze.
     */
    fun detectBehavior(
        context: Context,
        option: Int,
        type: String?
    ): Pair<BehaviorDetectionInfo, ArrayList<MsdkItem>> = runBlocking {
        val strategy = AnalysisRule()
        val behaviorData = threatInfoProvider(context, option)
        val pair = strategy.analyze(context, behaviorData, type)
        pair
    }

    fun collectThreatInfo(day: Int, downloadDay: Int): ThreatInfoItem {
        val ret = ThreatInfoItem()
        // 해킹/피싱 탐지 이력 수집
        val spoofingDataList = ArrayList<SpoofingData>()
        // 지니(SDK) 앱 탐지 정보
        val threatAppSdkDataList = ArrayList<ThreatAppData>()
        // Detection Info
        val threatAppDataList = ArrayList<MsdkItem>()
        // Both queries use the same cutoff from day, so spoofing history and SDK detections cover
        // one window.
        val facade = DataAccessFacade()
        // 해킹/피싱 탐지 정보
        var spoofingDataListTemp = facade.getThreatAppsSince(daysAgoMillis(day)) as ArrayList<SpoofingData>
        spoofingDataList.addAll(spoofingDataListTemp)

        val mainDataListTemp = facade.getThreatAppsAfter(daysAgoMillis(day)) as ArrayList<ThreatAppData>
        threatAppSdkDataList.addAll(mainDataListTemp)

        // Builds one MsdkItem per listed category and attaches every stored SDK record with a
        // matching category. A category with no match still gets an empty data list, and records
        // whose category is absent from the list are dropped.
        for (item in ThreatAppScanner.buildThreatAppList(downloadDay)) {
            val threatItem = MsdkItem()
            threatItem.category = item
            threatItem.data = ArrayList()
            for (sdkItem in threatAppSdkDataList) {
                if (threatItem.category == sdkItem.category) {
                    threatItem.data.add(sdkItem)
                }
            }
            threatAppDataList.add(threatItem)
        }

        ret.threatAppData = threatAppDataList
        ret.spoofingData = spoofingDataList
        return ret
    }

    // flag 1: app, 2: web, 3: ARS
    fun isRuleActive(info: ThreatScanInfo?): Boolean = when(info) {
        is ThreatAppScanForWeb -> BindingManager.getInstance().isFlaggedKey(info.customerKey, 2)
        is ThreatScanInfoForApp -> BindingManager.getInstance().isFlaggedKey(info.customerKey, 1)
        is ThreatScanInfoForARS -> BindingManager.getInstance().isFlaggedKey(info.customerKey, 3)
        else -> false
    }

    fun reportBehavior(
        context: Context, infoItem: ThreatInfoItem, info: ThreatScanInfo?, option: Int, type: String?) {
        // Runs detection on a fresh BehaviorDetector; infoItem is only written, and only when a
        // risk group is found.
        BehaviorDetector().run {
            val (resultItem : BehaviorDetectionInfo, sdkList : ArrayList<MsdkItem>) = detectBehavior(
                context, option, type)
            // An empty risk group means there is nothing to report, so infoItem stays unchanged
            // and nothing is sent.
            if (resultItem.response.riskGroup.isNotEmpty()) {
                infoItem.behaviorDetectionInfo = resultItem
                var clientData : ClientData? = null
                when (info) {
                    is ThreatAppScanForWeb -> {
                        // For web, ch_data is split on colons and its first part becomes the
                        // identifier, so "abc:def" gives "abc". Empty or missing ch_data, or a
                        // missing cache entry, leaves clientData null.
                        val params = BindingManager.getInstance().getCacheEntry(info.customerKey)?.record?.ch_data
                        clientData = params?.split(Regex(":"))
                            ?.dropLastWhile { it.isEmpty() }
                            ?.toTypedArray()?.getOrNull(0)?.let { customerKey -> ClientData("web", customerKey, "") }

                    }

                    is ThreatScanInfoForApp -> {
                        // App scans use the primary entry's package name; ARS scans below use the
                        // record's ARS number.
                        clientData = BindingManager.getInstance().getPrimaryEntry(info.customerKey)?.let {
                            ClientData("app", it.packageName, "")
                        }
                    }

                    is ThreatScanInfoForARS -> {
                        clientData = BindingManager.getInstance().getRecord(info.customerKey)?.let {
                            ClientData("ars", it.arsNumber, "")
                        }
                    }

                    else -> {}
                }

                // A report goes out only when a client identifier was resolved; an unmatched scan
                // type or a missing record ends silently here.
                clientData?.let { ClientData ->
                    TelsarixEngineReporter().sendRuleReport(
                        context, sdkList, resultItem.response.riskGroup, ClientData
                    )
                }

            }
        }
    }

}
