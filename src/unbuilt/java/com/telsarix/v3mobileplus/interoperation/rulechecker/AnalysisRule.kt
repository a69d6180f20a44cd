/*
 * Evaluates a configured rule set against scan results and device state, decides whether a
 * detection occurred, and builds the detection-info object that reports it. analysis walks the
 * rules from RuleManager in the order they are returned. It folds each rule's items through
 * evaluateItem using the rule's and/or operation, and for every matching rule records its id, its
 * reason names and any related threat apps or alarm items. evaluateItem both tests an item and
 * caches the data it read in lateinit fields, which makeInfo later copies into the output for each
 * collected reason name. getValue is the single comparison routine that every item test goes
 * through.
 */
package com.telsarix.v3mobileplus.interoperation.rulechecker

import android.content.Context
import com.telsarix.database.entity.AlarmScanData
import com.telsarix.database.entity.SpoofingData
import com.telsarix.database.entity.ThreatAppData
import com.telsarix.v3mobileplus.interoperation.deviceinfo.DeviceInfoManager
import com.telsarix.v3mobileplus.interoperation.rootchecker.RootCheckScanManager
import com.telsarix.v3mobileplus.interoperation.rulechecker.item.AssociatedApp
import com.telsarix.v3mobileplus.interoperation.rulechecker.item.AttackerDetectionInfo
import com.telsarix.v3mobileplus.interoperation.rulechecker.item.BehaviorDetectionInfo
import com.telsarix.v3mobileplus.interoperation.rulechecker.item.CombinedDetectionInfo
import com.telsarix.v3mobileplus.interoperation.rulechecker.item.Essential
import com.telsarix.v3mobileplus.interoperation.rulechecker.item.Initialize
import com.telsarix.v3mobileplus.interoperation.rulechecker.item.RecentThreatApp
import com.telsarix.v3mobileplus.interoperation.rulechecker.item.RemoteItem
import com.telsarix.v3mobileplus.interoperation.rulechecker.item.Response
import com.telsarix.v3mobileplus.interoperation.rulechecker.item.Sim
import com.telsarix.v3mobileplus.interoperation.rulechecker.item.VictimDetectionInfo
import com.telsarix.v3mobileplus.interoperation.rulechecker.rule.Item
import com.telsarix.v3mobileplus.notificationscan.NotificationScanManager
import com.telsarix.v3mobileplus.notificationscan.item.SmsItem
import com.telsarix.v3mobileplus.notificationscan.item.SnsItem
import com.telsarix.v3mobileplus.notificationscan.item.UrlItem
import com.telsarix.v3mobileplus.spoofing.item.MsdkItem
import com.telsarix.v3mobileplus.spoofing.item.ThreatInfoItem
import com.telsarix.v3mobileplus.threatapp.THREAT
import com.google.gson.Gson
import com.igaworks.dfinery.internal.ne.v0
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Holds per-instance state, so one instance should serve one analysis call: the reason set,
 * recent-threat-app list, rule-id list and SNS list are only ever added to, never cleared.
 */
class AnalysisRule {


    /**
     * Last result built by makeInfo; it is only written there and returned straight away.
     */
    private lateinit var mBehaviorDetectionInfo: BehaviorDetectionInfo
    /**
     * The lateinit item fields are assigned inside evaluateItem branches, and each reason name is
     * added only after its field has been set in the same branch. Because makeInfo reads a field
     * only when its reason is present, the read always follows the assignment.
     */
    private lateinit var mSmsItem: SmsItem
    private lateinit var mUrlItem: UrlItem
    private lateinit var mSpoofingItem: SpoofingData
    private lateinit var mRemoteItem : RemoteItem
    private lateinit var mInitialize : Initialize
    private lateinit var mEssential : Essential
    private lateinit var mSim : Sim
    /**
     * Union of reason names from every rule that matched; a HashSet, so a name found by several
     * rules appears once in the response.
     */
    private val detectedRuleReasonList = HashSet<String>()
    /**
     * Filled only by rules whose id falls in 1000..1500 or 2001..2500, with duplicates skipped by
     * equality of RecentThreatApp.
     */
    private val detectedRecentThreatAppList = ArrayList<RecentThreatApp>()
    /**
     * Ids of every matched rule in evaluation order, returned as the second element of analysis's
     * Pair.
     */
    private val detectedRuleList = ArrayList<Int>()
    /**
     * Milliseconds in one day (86,400,000), used by the LASTDATE comparison; the trailing L makes
     * the product a Long.
     */
    private val oneDay = 1000 * 60 * 60 * 24L
    /**
     * Receives one alarm item per matching rule in the same id ranges as the threat-app list: the
     * alarm with the latest detect time.
     */
    private var mSnsDataList : MutableList<SnsItem> = arrayListOf()
    private var mAssociatedAppList : List<AssociatedApp> = arrayListOf()

    /**
     * Maps a ThreatAppData row to a RecentThreatApp, turning a null category or path into an empty
     * string so the result compares cleanly in contains checks.
     */
    private val threatAppMapper: (ThreatAppData) -> RecentThreatApp = { threatAppData ->
        RecentThreatApp(
            threatAppData.getCategory() ?: "",
            threatAppData.getDetectTime(),
            threatAppData.getPath() ?: "",
            threatAppData.getName(),
            threatAppData.getFirstInstalledTime(),
            threatAppData.getLastUsedTime()
        )
    }

    /**
     * Decides whether analysis should stop before evaluating the next rule, based on what has
     * matched so far and the next rule's id. Examples: risk and vd both set with id 1600 stops;
     * risk set and vd clear with id 2100 stops; risk clear and vd set with id 2600 stops; risk
     * clear and vd clear never stops.
     */
    private fun shouldStop(isRiskDetected: Boolean, isVdDetected: Boolean, ruleInfo: RuleManager.RuleInfo):Boolean{
        if(isRiskDetected){
            // With both flags set, the threshold drops to 1500, so rules above 1500 are skipped.
            if(isVdDetected && ruleInfo.getRuleId() > 1500){
                return true
            }
            if(ruleInfo.getRuleId() > 2000){
                return true
            }
        }
        // This check applies whether or not risk was detected, so vd alone stops at ids above
        // 2500.
        if(isVdDetected && ruleInfo.getRuleId() > 2500){
            return true
        }
        return false
    }


    /**
     * Returns the detection info built from all matching rules together with the list of matched
     * rule ids. The task name "kcb" skips early stopping and selects combined output, while "tsc"
     * changes the output only when the final type is ad.
     */
    suspend fun analysis(context : Context, tInfo : ThreatInfoItem, taskName:String) : Pair<BehaviorDetectionInfo,List<Int>> {
        val ruleSet = RuleManager.getRule(context).getRuleInfo()
        val responseResult = Response()
        var riskDetected = false
        var isVdDetected = false
        var isDetectedAssigned = false

        // Rules are processed in the iteration order of the collection getRuleInfo returns;
        // stopping depends on that order because the flags only ever reflect rules already
        // processed.
        for((rInfo, element) in ruleSet){
            if(taskName != "kcb" && shouldStop(riskDetected, isVdDetected, rInfo)){
                break
            }

            // The temporary reason set, threat-app list and alarm list belong to this rule alone
            // and are merged into the instance state only if the rule matches.
            val mTempReasonSet = HashSet<String>()
            val mTempThreatAppList = ArrayList<ThreatAppData>()
            val mTempAlarmLst = ArrayList<SnsItem>()
            // Seeds the fold with the identity of the operation: 1 for "and" so one failing item
            // drops the result to 0, and 0 for "or" so one passing item raises it to 1.
            var originalResult = if(element.getOperation() == "and") 1 else 0

            coroutineScope {
                for (item in element.getItems()) {
                    // Each item is awaited before the next starts, in the context given by v0.b().
                    // This keeps the evaluation strictly sequential, so every item sees the
                    // running result and the shared temporary lists left by the items before it.
                    originalResult = withContext(v0.b()) {
                        async {
                            evaluateItem(context, item, tInfo, element.getOperation(),
                                originalResult, mTempReasonSet, mTempThreatAppList, mTempAlarmLst)
                        }.await()
                    }
                }

                // A rule matches only if the folded result is exactly 1; an unknown operation or
                // item name yields -1 and so never matches.
                if(originalResult == 1){

                    detectedRuleReasonList.addAll(mTempReasonSet)
                    // Ids in 1000..1500 or 2001..2500 set the vd flag and are the only rules whose
                    // threat apps and alarm items are kept.
                    if(rInfo.getRuleId() in 1000..1500 || rInfo.getRuleId() in 2001..2500) {
                        isVdDetected = true
                        mTempThreatAppList.forEach {
                            val recentThreatApp = threatAppMapper(it)
                            if(! detectedRecentThreatAppList.contains(recentThreatApp)) {
                                detectedRecentThreatAppList.add(recentThreatApp)
                            }
                        }
                        // maxBy throws on an empty list, hence the emptiness check; only the
                        // newest alarm, by detect time, is kept per rule.
                        if(mTempAlarmLst.isNotEmpty()){
                            mSnsDataList.add(mTempAlarmLst.maxBy { it.getDetectTime() })
                        }
                    } else if(rInfo.getRuleId() in 1501..2000 || rInfo.getRuleId() in 2501..3000) {
                        isVdDetected = false
                    }
                    // Any match in 1000..2000 sets the risk flag permanently for this call, which
                    // lowers the stopping threshold in shouldStop.
                    if(rInfo.getRuleId() in 1000..2000){
                        riskDetected = true
                    }
                    detectedRuleList.add(rInfo.getRuleId())
                    val type = if(isVdDetected) RuleConst.RuleType.vd else RuleConst.RuleType.ad


                    // The first match sets type and risk group. After that, only a change from ad
                    // to vd overwrites them, so vd, once recorded, is never replaced.
                    if (!isDetectedAssigned || (responseResult.getType() == RuleConst.RuleType.ad && type == RuleConst.RuleType.vd)) {
                        responseResult.setType(type)
                        responseResult.setRiskGroup(rInfo.getRiskGroup())
                        isDetectedAssigned =  true
                    }

                }
            }
        }
        // Reasons come from the instance-wide set, so they include every matching rule's reasons,
        // not just the one that set the type.
        responseResult.setReason(detectedRuleReasonList.toTypedArray())
        return Pair(makeInfo(context,responseResult, taskName),detectedRuleList)
    }

    /**
     * Combines 0/1 results bitwise: "and" with 1 and 0 gives 0, "or" with 0 and 1 gives 1. Any
     * other operation returns -1.
     */
    private fun combineResults(op: String, previousResult: Int, currentResult: Int): Int {
        return when (op) {
            "and" -> previousResult and currentResult
            "or" -> previousResult or currentResult
            else -> -1
        }
    }


    private fun makeInfo(context: Context, response:Response, taskName:String): BehaviorDetectionInfo {
        // "kcb" always gets the combined info regardless of type; otherwise vd selects victim
        // info, and ad selects tsc or attacker info depending on the task name.
        val info = if(taskName == "kcb"){
            createCombinedInfo(context, response)
        }
        else{
            when (response.getType()) {
                RuleConst.RuleType.vd -> createVictimInfo(context, response)
                RuleConst.RuleType.ad -> {
                    if(taskName == "tsc"){
                        createTscInfo(response)
                    }
                    else{
                        createAttackerInfo(response)
                    }
                }
            }
        }

        mBehaviorDetectionInfo = info
        return mBehaviorDetectionInfo
    }

    /**
     * Builds an AttackerDetectionInfo with a new, empty Response rather than the passed-in one,
     * and attaches no cached items.
     */
    private fun createTscInfo(response: Response): BehaviorDetectionInfo {
        val info = AttackerDetectionInfo()
        info.setResponse(Response())
        return info
    }

    /**
     * 복합 탐지 정보 생성
     */
    private fun createCombinedInfo(context: Context, response: Response): BehaviorDetectionInfo {
        val info = CombinedDetectionInfo()
        // Handles all ten reason names; a reason not listed in the when adds nothing.
        for (reason in response.getReason()) {
            when (reason) {
                RuleConst.RuleName.SMS.getValue() -> info.setSms(mSmsItem)
                RuleConst.RuleName.URL.getValue() -> info.setUrl(mUrlItem)
                RuleConst.RuleName.RECENTAPP.getValue() -> info.setRecentThreatApp(detectedRecentThreatAppList)
                RuleConst.RuleName.MANIPULATED_CALL_INFO.getValue() -> info.setManipulatedCallInfo(mSpoofingItem)
                RuleConst.RuleName.REMOTE.getValue() -> info.setRemote(mRemoteItem)
                RuleConst.RuleName.SNS.getValue() -> info.setSns(mSnsDataList)
                RuleConst.RuleName.INITIALIZE.getValue() -> info.setInitialize(mInitialize)
                RuleConst.RuleName.ESSENTIAL.getValue() -> info.setEssential(mEssential)
                RuleConst.RuleName.SIM.getValue() -> info.setSim(mSim)
                RuleConst.RuleName.ASSOCIATED_APP.getValue() -> info.setAssociatedApp(mAssociatedAppList)
            }

        }
        info.setResponse(response)
        return info
    }

    /**
     * 감염 단말 탐지 정보 생성
     */
    private fun createVictimInfo(context: Context, response: Response): BehaviorDetectionInfo {
        val victimDetectionResult = VictimDetectionInfo()
        // Handles seven reason names and leaves out INITIALIZE, ESSENTIAL and SIM, so those cached
        // values never reach victim output.
        for (reason in response.getReason()) {
            when (reason) {
                RuleConst.RuleName.SMS.getValue() -> victimDetectionResult.setSms(mSmsItem)
                RuleConst.RuleName.URL.getValue() -> victimDetectionResult.setUrl(mUrlItem)
                RuleConst.RuleName.RECENTAPP.getValue() -> victimDetectionResult.setRecentThreatApp(detectedRecentThreatAppList)
                RuleConst.RuleName.MANIPULATED_CALL_INFO.getValue() -> victimDetectionResult.setManipulatedCallInfo(mSpoofingItem)
                RuleConst.RuleName.REMOTE.getValue() -> victimDetectionResult.setRemote(mRemoteItem)
                RuleConst.RuleName.SNS.getValue() -> victimDetectionResult.setSns(mSnsDataList)
                RuleConst.RuleName.ASSOCIATED_APP.getValue() -> victimDetectionResult.setAssociatedApp(mAssociatedAppList)
            }

        }
        victimDetectionResult.setResponse(response)
        return victimDetectionResult
    }

    /**
     * 공격자 탐지 정보 생성
     */
    private fun createAttackerInfo(response: Response): BehaviorDetectionInfo {
        val attackerDetectionResult = AttackerDetectionInfo()
        // Handles only INITIALIZE, ESSENTIAL and SIM; all other reasons are ignored.
        for (reason in response.getReason()) {
            when (reason) {
                RuleConst.RuleName.INITIALIZE.getValue() -> attackerDetectionResult.setInitialize(mInitialize)
                RuleConst.RuleName.ESSENTIAL.getValue() -> attackerDetectionResult.setEssential(mEssential)
                RuleConst.RuleName.SIM.getValue() -> attackerDetectionResult.setSim(mSim)
            }
        }
        attackerDetectionResult.setResponse(response)
        return attackerDetectionResult
    }


    /**
     * Tests one rule item against the data named by the item, caches that data for makeInfo, and
     * folds the outcome into result with combineResults. threatAppNames is the rule's temporary
     * reason set; threatApps and snsDataList are the rule's temporary lists, which persist across
     * the rule's items. An unknown item name returns -1.
     */
    private fun evaluateItem(
        context: Context,
        ruleItem: Item,
        threatInfoItem: ThreatInfoItem,
        operation: String,
        result: Int,
        threatAppNames: HashSet<String>,
        threatApps: ArrayList<ThreatAppData>,
        snsDataList: MutableList<SnsItem>
    ): Int {
        return when (ruleItem.getName()) {
            RuleConst.RuleName.MANIPULATED_CALL_INFO.getValue() -> {
                val spoofingItems = ArrayList<SpoofingData>()
                // Any spoofing record whose field matches satisfies the item; only the first match
                // is kept for the output.
                threatInfoItem.getSpoofingData().forEach { data ->
                    if (getValue(
                            data.getFieldInfo(ruleItem.getField()),
                            ruleItem.getType(),
                            ruleItem.getValue()
                        )
                    ) {
                        spoofingItems.add(data)
                    }
                }
                val spoofingCondition = spoofingItems.isNotEmpty()
                if (spoofingCondition) {
                    mSpoofingItem = spoofingItems.first()
                    threatAppNames.add(ruleItem.getName())
                }
                combineResults(operation, result, if (spoofingCondition) 1 else 0)
            }
            RuleConst.RuleName.MOBILE_DEVICE_THREAT_INFO.getValue() -> {
                // Drops groups with null or empty data and groups in the remote-control category
                // before matching individual rows.
                val dataList = threatInfoItem.getThreatAppData().filter { it: MsdkItem ->
                    !it.getData().isNullOrEmpty() && it.getCategory() != THREAT.TYPE_ITEM_REMOTE_CONTROL.getValue()
                }
                // Captured before any change: an empty list means no earlier item in this rule has
                // contributed apps yet.
                val threatBoolean = threatApps.isEmpty()
                val threatDatas = ArrayList<ThreatAppData>()

                dataList.forEach { data ->
                    threatDatas.addAll(data.getData().filter { value ->
                        getValue(
                            value.getFieldInfo(ruleItem.getField()),
                            ruleItem.getType(),
                            ruleItem.getValue()
                        )
                    })
                }
                // Under "and", apps from successive items are intersected. If earlier items left
                // [A, B] and this item matches [B, C], retainAll keeps [B] and the item passes; if
                // it matches only [C], the list empties and the item fails. Under "or" the apps
                // are added and the item passes. If nothing matches, the && short-circuits and the
                // list is left untouched.
                val threatCondition = threatDatas.isNotEmpty() && if (operation == "and") {
                    if (!threatBoolean)
                        threatApps.retainAll(threatDatas.toSet())
                    else
                        threatApps.addAll(threatDatas)

                    threatApps.isNotEmpty()
                } else {
                    threatApps.addAll(threatDatas)
                    true
                }
                if (threatCondition) {
                    // Records the RECENTAPP reason rather than the item's own name, so makeInfo
                    // attaches the recent threat app list for this item.
                    threatAppNames.add(RuleConst.RuleName.RECENTAPP.getValue())
                }
                combineResults(operation, result, if (threatCondition) 1 else 0)
            }
            RuleConst.RuleName.SMS.getValue() -> {
                // Reads SMS results since the check start time; the cast assumes the start-time
                // function returns a Long, and any failure propagates out of evaluateItem.
                mSmsItem = NotificationScanManager.getInstance().getSmsItem(context, BehaviorDetector.getCheckStartTime().invoke(context) as Long)
                val smsCondition = getValue(
                    mSmsItem.getFieldInfo(ruleItem.getField()),
                    ruleItem.getType(),
                    ruleItem.getValue()
                )
                if (smsCondition) {
                    threatAppNames.add(ruleItem.getName())
                }
                combineResults(operation, result, if (smsCondition) 1 else 0)
            }
            RuleConst.RuleName.URL.getValue() -> {
                mUrlItem = NotificationScanManager.getInstance().getUrlItem(context, BehaviorDetector.getCheckStartTime().invoke(context) as Long)
                val urlCondition = getValue(
                    mUrlItem.getFieldInfo(ruleItem.getField()),
                    ruleItem.getType(),
                    ruleItem.getValue()
                )
                if (urlCondition) {
                    threatAppNames.add(ruleItem.getName())
                }
                combineResults(operation, result, if (urlCondition) 1 else 0)
            }
            RuleConst.RuleName.REMOTE.getValue() -> {
                // Any exception while reading or parsing the remote info yields an empty
                // RemoteItem, which is then tested like any other value.
                mRemoteItem = try {
                    if (RootCheckScanManager.getRemoteInfo(context).isNotEmpty()) {
                        val remoteInfo =
                            Gson().fromJson(RootCheckScanManager.getRemoteInfo(context), RemoteItem::class.java)

                        // If the named package is not installed, getPackageInfo throws and the
                        // parsed item keeps no install time, but it is still used.
                        try {
                            val pKgInfo = context.packageManager.getPackageInfo(
                                remoteInfo.getName().toString(), 0
                            )
                            remoteInfo.setFirstInstalledTime(pKgInfo.firstInstallTime)
                        } catch (_: Exception) { }

                        // A remote record detected before the check start time is replaced by an
                        // empty RemoteItem, so only records from the current window can match.
                        if (remoteInfo.getDetectTime() < BehaviorDetector.getCheckStartTime().invoke(context) as Long) RemoteItem() else remoteInfo
                    } else RemoteItem()
                }catch (e : Exception){RemoteItem()}

                val remoteCondition = getValue(mRemoteItem.getFieldInfo(ruleItem.getField()), ruleItem.getType(), ruleItem.getValue())
                if (remoteCondition) {
                    threatAppNames.add(ruleItem.getName())
                }
                combineResults(operation, result, if (remoteCondition) 1 else 0)
            }
            RuleConst.RuleName.SNS.getValue() -> {
                val snsDB = com.igaworks.dfinery.internal.c2.l()
                val snsBoolean = snsDataList.isEmpty()
                val snsDatas = ArrayList<SnsItem>()

                // Reads stored alarm rows from the check start time on and wraps each row as an
                // SnsItem before matching it.
                for (data: AlarmScanData in snsDB.selectAlarmDataList(BehaviorDetector.getCheckStartTime().invoke(context) as Long)) {
                    val snsItem = SnsItem(data.getScanType(), data.getScanResult(), data.getDetectTime(), data.getDetectCount(), data.getPackageName())
                    if (getValue(
                            snsItem.getFieldInfo(ruleItem.getField()),
                            ruleItem.getType(),
                            ruleItem.getValue()
                        )
                    ) {
                        snsDatas.add(snsItem)
                    }
                }
                // Uses the same intersect-under-and, append-under-or logic as the threat apps,
                // applied to the rule's alarm list.
                val snsCondition = snsDatas.isNotEmpty() && if (operation == "and") {
                    if (!snsBoolean)
                        snsDataList.retainAll(snsDatas.toSet())
                    else
                        snsDataList.addAll(snsDatas)

                    snsDataList.isNotEmpty()
                } else {
                    snsDataList.addAll(snsDatas)
                    true
                }
                if (snsCondition) {
                    threatAppNames.add(ruleItem.getName())
                }
                combineResults(operation, result, if (snsCondition) 1 else 0)
            }
            RuleConst.RuleName.INITIALIZE.getValue() -> {
                // The INITIALIZE, SIM and ESSENTIAL branches each take a fresh snapshot of one
                // device-info value, wrap it in its item type, and compare the item's field.
                mInitialize = Initialize(
                    DeviceInfoManager.getInstance().getDeviceInfo(context).getInitialize().getInitializeTime()
                )
                val initializeCondition = getValue(
                    mInitialize.getFieldInfo(ruleItem.getField()),
                    ruleItem.getType(),
                    ruleItem.getValue()
                )
                if (initializeCondition) {
                    threatAppNames.add(ruleItem.getName())
                }
                combineResults(operation, result, if (initializeCondition) 1 else 0)
            }
            RuleConst.RuleName.SIM.getValue() -> {
                mSim = Sim(
                    DeviceInfoManager.getInstance().getDeviceInfo(context).getSim().getSIMIdx()
                )
                val simCondition = getValue(
                    mSim.getFieldInfo(ruleItem.getField()),
                    ruleItem.getType(),
                    ruleItem.getValue()
                )
                if (simCondition) {
                    threatAppNames.add(ruleItem.getName())
                }
                combineResults(operation, result, if (simCondition) 1 else 0)
            }
            RuleConst.RuleName.ESSENTIAL.getValue() -> {
                mEssential = Essential(
                    DeviceInfoManager.getInstance().getDeviceInfo(context).getEssential().getEssentialApp()
                )
                val essentialCondition = getValue(
                    mEssential.getFieldInfo(ruleItem.getField()),
                    ruleItem.getType(),
                    ruleItem.getValue()
                )
                if (essentialCondition) {
                    threatAppNames.add(ruleItem.getName())
                }
                combineResults(operation, result, if (essentialCondition) 1 else 0)
            }
            RuleConst.RuleName.ASSOCIATED_APP.getValue() -> {
                mAssociatedAppList =  DeviceInfoManager.getInstance().getAssociatedAppList(context)
                // Passes if any associated app matches; an empty list fails.
                val associatedAppCondition = mAssociatedAppList.any { getValue(it.getFieldInfo(ruleItem.getField()), ruleItem.getType(), ruleItem.getValue())  }

                if (associatedAppCondition) {
                    threatAppNames.add(ruleItem.getName())
                }
                combineResults(operation, result, if (associatedAppCondition) 1 else 0)
            }
            else -> {-1}
        }
    }

    /**
     * Compares data, a field read from an item, with value, the rule's string, interpreted
     * according to type. Unknown types, parse errors and failed casts all return false through the
     * catch.
     */
    private fun getValue(data: Any?, type: String, value: String): Boolean {
        return try {
            when (type) {
                RuleConst.TYPE.INT.getValue() -> {
                    // A Boolean field matches true when the value is "1" and false for any other
                    // integer. For example, value "0" matches false, while a non-numeric value
                    // throws and returns false.
                    if ((data) is Boolean) {
                        if (value.toInt() == 1)
                            data == true
                        else
                            data == false
                    } else {

                        // The comparison uses boxed equality, so the field must itself be an Int;
                        // a Long holding the same number does not match.
                        data == value.toInt()
                    }
                }
                RuleConst.TYPE.STRING.getValue() -> {
                    data == value
                }
                RuleConst.TYPE.DOUBLE.getValue() -> {
                    data == value.toDouble()
                }
                RuleConst.TYPE.FLOAT.getValue() -> {
                    data == value.toFloat()
                }
                RuleConst.TYPE.ARRAY.getValue() -> {
                    // The value is split on commas without trimming. "a,b" matches data "b", but
                    // "a, b" produces " b" and would not.
                    value.split(",").contains(data)
                }
                RuleConst.TYPE.LASTDATE.getValue() -> {
                    // The value is a day count, and data must be epoch milliseconds after now
                    // minus that many days. With "3", the cutoff is now minus 259,200,000 ms.
                    val picValue = value.toInt()
                    when (data) {
                        is Long -> {
                            data > System.currentTimeMillis() - (picValue * oneDay)
                        }
                        is Int ->{
                            data.toLong() > System.currentTimeMillis() - (picValue * oneDay)
                        }
                        else -> {
                            false
                        }
                    }
                }
                RuleConst.TYPE.RANGE.getValue() -> {
                    // Accepts "a..b", "..b" and "a..". For example, "..5" splits to ["", "5"],
                    // "3.." to ["3", ""], and a value with no ".." gives one element, so the range
                    // becomes a single number.
                    val range = value.split("..")
                    when {
                        // An open lower bound: data must be at most the upper bound; a collection
                        // passes if any element is.
                        range.first().isBlank() -> {
                            when (data) {
                                is Int -> {
                                    range.last().toInt() >= data
                                }
                                is Long -> {
                                    range.last().toLong() >= data
                                }
                                is Collection<*> -> {
                                    var list = false
                                    if (data.isNotEmpty()) {
                                        for (item in data) {
                                            // Collection elements are cast to Int; a non-Int
                                            // element throws and the whole check returns false.
                                            if (item as Int <= range.last().toInt()) {
                                                list = true
                                                break
                                            }
                                        }
                                    }
                                    list
                                }
                                else -> false
                            }
                        }
                        // An open upper bound: data must be at least the lower bound; an empty
                        // collection fails.
                        range.last().isBlank() -> {
                            when (data) {
                                is Int -> {
                                    range.first().toInt() <= data
                                }
                                is Long -> {
                                    range.first().toLong() <= data
                                }
                                is Collection<*> -> {
                                    var list = false
                                    if (data.isNotEmpty()) {
                                        for (item in data) {
                                            if (range.first().toInt() <= item as Int) {
                                                list = true
                                                break
                                            }
                                        }
                                    }
                                    list
                                }
                                else -> false
                            }
                        }
                        else -> {
                            // Both bounds are inclusive, so "3..5" matches 3, 4 and 5.
                            when (data) {
                                is Int -> {
                                    data in range.first().toInt()..range.last().toInt()
                                }
                                is Long -> {
                                    data in range.first().toLong()..range.last().toLong()
                                }
                                is Collection<*> -> {
                                    var list = false
                                    if (data.isNotEmpty()) {
                                        for (item in data) {

                                            if (item as Int in range.first().toInt()..range.last().toInt()) {
                                                list = true
                                                break
                                            }
                                        }
                                    }
                                    list
                                }
                                else -> false
                            }
                        }
                    }
                }
                else -> {
                    false
                }
            }
        } catch (e: Exception) {
            // Any exception, such as NumberFormatException or ClassCastException, counts as no
            // match rather than propagating.
            false
        }

    }


}
