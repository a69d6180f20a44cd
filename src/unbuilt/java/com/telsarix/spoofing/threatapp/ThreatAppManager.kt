/*
 * Keeps an in-memory map from threat category to ExceptionItem lists, built from database
 * ThreatAppData rows and the RTS detector's malware map, and lets callers query and edit which
 * apps are exceptions. updateThreatInfo rebuilds the whole map from a ThreatInfoItem and notifies
 * the listener, while reload rebuilds only the categories already present from SpoofingDatabase.
 * Both pass rows through createItems, which also collects non-installer package names so the
 * malware category, built last, leaves out packages already listed elsewhere. Exception changes
 * update the items in memory at once and are written to the database later on an IO coroutine.
 */
package com.telsarix.spoofing.threatapp

import android.content.Context
import com.telsarix.database.entity.ThreatAppData
import com.telsarix.spoofing.item.ThreatInfoItem
import common.AppLabelHelper
import common.ExceptionItem
import common.RtsDetector
import common.RtsMalwareInfo
import common.SpoofingDatabase
import common.ThreatListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Manages the in-memory cache of threat apps grouped by category.
 * Provides access to categories, exception lists, and malware data.
 */
object ThreatAppManager {
    /**
     * Maps each category key to its items. One package can appear twice in a list: once as an
     * installed entry with an empty path, and once as a downloaded APK entry that carries its
     * path.
     */
    private val categoryDataInfo = HashMap<String, ArrayList<ExceptionItem>>()
    /**
     * Set through setListener and may be null. It receives category updates from updateThreatInfo
     * and counts from notifyMalwareCount.
     */
    private var listener: ThreatListener? = null


    /**
     * Returns the internal map itself rather than a copy, so any change a caller makes is seen by
     * every other method here.
     */
    fun categories(): HashMap<String, ArrayList<ExceptionItem>> = categoryDataInfo

    fun malwareCount(): Int = countMalware()

    /**
     * Hands back the detector's own map when its count is above zero and null otherwise, so
     * callers get null instead of an empty map.
     */
    fun detectedMalware(): ConcurrentHashMap<String, RtsMalwareInfo>? {
        return if (RtsDetector.getInstance().detectedRTSMalwareCount > 0) RtsDetector.getInstance().detectedRTSMalware
        else null
    }

    /**
     * Categories whose filtered list is empty get no key, so a category holding only non-exception
     * items is missing from the result.
     */
    fun getExceptionMap(distinct: Boolean): HashMap<String, ArrayList<ExceptionItem>> {
        return HashMap<String, ArrayList<ExceptionItem>>().apply {
            categoryDataInfo.keys.forEach { cat ->
                val items = if (distinct) getDistinctExceptionItems(cat) else getExceptionItems(cat)
                if (items.isNotEmpty()) put(cat, items)
            }
        }
    }

    fun getExceptionItems(category: String): ArrayList<ExceptionItem> {
        val result = ArrayList<ExceptionItem>()
        categoryDataInfo[category]?.forEach { if (it.isException) result.add(it) }
        return result
    }

    /**
     * Skips entries stored with the downloaded status and keeps the first exception item per
     * package name. For an installed-and-downloaded row, both entries carry that combined status,
     * so the installed entry that createItems adds first is kept and the APK entry is dropped as a
     * repeat. A null pkgName throws.
     */
    fun getDistinctExceptionItems(category: String): ArrayList<ExceptionItem> {
        val result = ArrayList<ExceptionItem>()
        val seen = HashSet<String>()
        categoryDataInfo[category]?.forEach { item ->
            if (item.isException && item.status != STATUS.TYPE_DOWNLOADED.value && seen.add(item.pkgName!!)) {
                result.add(item)
            }
        }
        return result
    }

    /**
     * An unknown category yields an empty list.
     */
    fun getNotExceptionItems(category: String): ArrayList<ExceptionItem> {
        val list = categoryDataInfo[category] ?: ArrayList()
        return ArrayList<ExceptionItem>().apply {
            list.forEach { if (!it.isException) add(it) }
        }
    }

    fun addCategoryException(category: String, pkgName: String) =
        updateCategoryException(category, pkgName, true)

    fun removeCategoryException(category: String, pkgName: String) =
        updateCategoryException(category, pkgName, false)

    /**
     * Rebuilds the existing categories of categoryDataInfo from the DB.
     */
    fun reload(context: Context): Int {
        val dbHandler = SpoofingDatabase()
        val removeApps = dbHandler.selectThreatAppDataByRemoveStatus(true).map { it.name!! }
        val installedApps = ArrayList<String>()

        // Sorting on the boolean puts the malware key last (false sorts before true), so every
        // other category has filled installedApps before the malware list is filtered against it.
        for (category in categoryDataInfo.keys.sortedBy { it == THREAT.TYPE_ITEM_MALWARE.key }) {
            val dbData = dbHandler.selectInstalledThreatAppDataByCategory(category)
            // The list is cleared before the branch. If the detector reports no packages, or none
            // that are new, the malware category stays as an empty list rather than being removed.
            categoryDataInfo[category]?.clear()

            if (category == THREAT.TYPE_ITEM_MALWARE.key) {
                if (RtsDetector.getInstance().detectedRTSMalwareCount > 0) {
                    val items = ArrayList<ExceptionItem>()
                    // Only packages not already listed in another category are added, each
                    // labelled through AppLabelHelper and with isException set to false.
                    RtsDetector.getInstance().detectedRTSMalware.keys().iterator().let { it ->
                        it.forEach { packageName ->
                            if (!installedApps.contains(packageName)) {
                                items.add(
                                    ExceptionItem(
                                        AppLabelHelper.getAppLabel(context, packageName),
                                        packageName, false
                                    )
                                )
                            }
                        }
                    }
                    if (items.isNotEmpty()) {
                        categoryDataInfo[THREAT.TYPE_ITEM_MALWARE.key] = items
                    }
                }
            } else {
                val items = createItems(dbData, installedApps, removeApps)
                categoryDataInfo[category] = items
            }
        }
        // Counts category keys, including any whose list was left empty.
        return categoryDataInfo.size
    }

    /**
     * Populate categoryDataInfo fresh from a ThreatInfoItem.
     */
    fun updateThreatInfo(context: Context, threatInfoItem: ThreatInfoItem) {
        val dbHandler = SpoofingDatabase()
        // Package names on the database removal list, passed on to createItems. A row with a null
        // name throws here.
        val removeApps = dbHandler.selectThreatAppDataByRemoveStatus(true).map { it.name!! }

        // Unlike reload, every category is dropped first, so categories that are missing from
        // threatInfoItem or have no data disappear.
        categoryDataInfo.clear()
        val metaAppNames = HashSet<String>()
        val installedRtsApps = ArrayList<String>()

        for (each in threatInfoItem.getThreatAppData()) {
            if (each.getData().isNotEmpty()) {
                // Fills installedRtsApps with the non-installer names so that the malware list
                // below excludes them.
                val items = createItems(each.getData(), installedRtsApps, removeApps)
                categoryDataInfo[each.getCategory()] = items
            }
        }

        if (RtsDetector.getInstance().detectedRTSMalwareCount > 0) {
            val items = ArrayList<ExceptionItem>()
            RtsDetector.getInstance().detectedRTSMalware.keys().iterator().let { it ->
                it.forEach { packageName ->
                    if (!installedRtsApps.contains(packageName)) {
                        items.add(
                            ExceptionItem(
                                AppLabelHelper.getAppLabel(context, packageName),
                                packageName, false
                            )
                        )
                    }
                }
            }
            if (items.isNotEmpty()) {
                categoryDataInfo[THREAT.TYPE_ITEM_MALWARE.key] = items
            }
        }

        // The listener receives the internal map itself.
        listener?.onCategoriesUpdated(categoryDataInfo)
    }

    /**
     * Zero when there is no malware category.
     */
    private fun countMalware(): Int =
        categoryDataInfo[THREAT.TYPE_ITEM_MALWARE.key]?.size ?: 0

    /**
     * Turns database rows into items. Each row yields zero, one or two items, depending on the
     * removal list, the category, RTS detection and the status.
     */
    private fun createItems(
        list: List<ThreatAppData>,
        metaAppNames: ArrayList<String>,
        removeApps: List<String>
    ): ArrayList<ExceptionItem> {
        val result = ArrayList<ExceptionItem>()
        // A per-call set, so a package gets at most one installed entry in the returned list. APK
        // entries are not deduplicated.
        val installedApps = HashSet<String>()

        for (data in list) {
            if (data?.getName() == null) continue

            // Apps on the DB removal list: only downloaded APK files that still exist are kept
            if (removeApps.isNotEmpty() && removeApps.contains(data.getName()!!)) {
                val status = STATUS.fromValue(data.getStatus())
                if (status == STATUS.TYPE_DOWNLOADED) {
                    val apkPath = data.getApkPath() ?: ""
                    // A null path becomes an empty-string File that does not exist, so the entry
                    // is dropped whenever no APK file is found.
                    if (File(apkPath).exists()) {
                        result.add(
                            ExceptionItem(
                                "", data.getName()!!, data.isException(),
                                priorityOf(data.getRiskLevel() ?: ""), false,
                                data.getApkPath() ?: "", status.value
                            )
                        )
                    }
                }
                continue
            }

            // Unidentified installers are listed only when RTS has not detected them;
            // other apps are always listed and flagged when RTS has detected them
            val isRemovableOther: Boolean
            val shouldAdd: Boolean
            if (data.getCategory() == THREAT.TYPE_ITEM_UNIDENTIFIED_INSTALLER.key) {
                isRemovableOther = false
                shouldAdd = !RtsDetector.getInstance().detectedRTSMalware.containsKey(data.getName()!!)
            } else {
                isRemovableOther = RtsDetector.getInstance().detectedRTSMalware.containsKey(data.getName()!!)
                // Only the names of non-installer rows go into metaAppNames, which the callers use
                // to keep those packages out of the malware category.
                metaAppNames.add(data.getName()!!)
                shouldAdd = true
            }

            if (shouldAdd) {
                val status = STATUS.fromValue(data.getStatus())

                when (status) {
                    STATUS.TYPE_INSTALLED -> {
                        val pkgName = data.getName()!!
                        if (installedApps.add(pkgName)) {
                            // Apps the detector has found get priority 3, the same as a high risk
                            // level. Otherwise the risk text decides; for example, "medium" gives
                            // 2.
                            val priority = if (isRemovableOther) 3 else priorityOf(data.getRiskLevel() ?: "")
                            result.add(
                                ExceptionItem(
                                    data.getAppName(), pkgName, data.isException(),
                                    priority, isRemovableOther, "", status.value
                                )
                            )
                        }
                    }
                    STATUS.TYPE_DOWNLOADED -> {
                        val apkPath = data.getApkPath() ?: ""
                        // Downloaded entries keep an empty label and store the APK path.
                        // removeDataFromArray and updateCategoryException use that path to tell
                        // them apart from installed entries.
                        if (File(apkPath).exists()) {
                            result.add(
                                ExceptionItem(
                                    "", data.getName()!!, data.isException(),
                                    priorityOf(data.getRiskLevel() ?: ""), false,
                                    data.getApkPath() ?: "", status.value
                                )
                            )
                        }
                    }
                    // Produces the installed entry and, if the APK file still exists, a second
                    // entry for the file. Both entries carry this combined status.
                    STATUS.TYPE_INSTALLED_DOWNLODED -> {
                        val pkgName = data.getName()!!
                        if (installedApps.add(pkgName)) {
                            val priority = if (isRemovableOther) 3 else priorityOf(data.getRiskLevel() ?: "")
                            result.add(
                                ExceptionItem(
                                    data.getAppName(), pkgName, data.isException(),
                                    priority, isRemovableOther, "", status.value
                                )
                            )
                        }
                        val apkPath = data.getApkPath() ?: ""
                        if (File(apkPath).exists()) {
                            result.add(
                                ExceptionItem(
                                    "", data.getName()!!, data.isException(),
                                    priorityOf(data.getRiskLevel() ?: ""), false,
                                    data.getApkPath() ?: "", status.value
                                )
                            )
                        }
                    }
                    else -> { /* Do nothing */ }
                }
            }
        }
        return result
    }

    /**
     * Sets the flag on every item in the category with this package name, installed and APK
     * entries alike, then saves each one together with its path.
     */
    private fun updateCategoryException(category: String, pkgName: String, isException: Boolean) {
        val updateData = ArrayList<ExceptionItem>()
        val data = categoryDataInfo[category]
        data?.forEach { item ->
            if (item.pkgName == pkgName) {
                item.isException = isException
                updateData.add(item)
            }
        }

        // The change in memory is visible at once. The database write runs later in a new IO
        // scope, and nothing waits for its result.
        CoroutineScope(Dispatchers.IO).launch {
            val db = SpoofingDatabase()
            updateData.forEach { item ->
                db.updateException(item.isException, item.pkgName, item.path)
            }
        }
    }

    /**
     * Converts risk level text to a priority. Any other value, including an empty string, gives 0.
     */
    private fun priorityOf(value: String): Int = when (value) {
        "high" -> 3
        "medium" -> 2
        "low" -> 1
        else -> 0
    }

    /**
     * Forwards the count it is given, not the value from malwareCount, and does nothing when no
     * listener is set.
     */
    fun notifyMalwareCount(malwareCount: Int) {
        listener?.onMalwareCountUpdated(malwareCount)
    }

    fun setListener(listener: ThreatListener?) {
        this.listener = listener
    }

    /**
     * A package name removes only that package's installed entries (those with an empty path), and
     * a path removes the APK entries with that path. Both removals can run in one call, and an
     * unknown category is ignored.
     */
    fun removeDataFromArray(category: String, pkgName: String, path: String) {
        if (pkgName.isNotEmpty()) {
            categoryDataInfo[category]?.removeAll { it.pkgName == pkgName && it.path.isEmpty() }
        }
        if (path.isNotEmpty()) {
            categoryDataInfo[category]?.removeAll { it.path == path }
        }
    }
}
