/*
 * Keeps a process-wide, in-memory map from threat category to app entries, built from threat info
 * or the local database, and lets callers read, flag and remove entries in it.
 * updateFromThreatInfo replaces the whole map and so fixes which categories exist; refresh later
 * rebuilds only those categories, using the database and the antivirus scanner. Both paths go
 * through buildItems, which turns database rows into one entry per installed package and one entry
 * per downloaded file that still exists. Exception flags change in memory at once and are written
 * to the database later on an IO coroutine. The map is a plain HashMap with no locking, and it is
 * shared with the listener and with getThreatMap callers.
 */
package com.telsarix.v3mobileplus.threatapp

import android.content.Context
import com.telsarix.database.entity.ThreatAppData
import com.telsarix.v3mobileplus.spoofing.item.ThreatInfoItem
import com.igaworks.dfinery.internal.storage.DataAccessFacade
import com.igaworks.dfinery.internal.threat.ThreatAppDetailItem
import com.igaworks.dfinery.internal.listener.ThreatListener
import com.igaworks.dfinery.internal.logging.PackageUtil
import com.igaworks.dfinery.internal.antivirus2.AntivirusScanManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.util.Enumeration

object ThreatAppManager {

    /**
     * This is the live map handed to the listener and to getThreatMap callers, so they see every
     * change made here. New keys are added only by updateFromThreatInfo, because refresh reassigns
     * only keys that already exist.
     */
    private val threatsByCategory = HashMap<String, ArrayList<ThreatAppDetailItem>>()
    private var listener: ThreatListener? = null

    fun notifyCount(count: Int) {
        listener?.onMalwareCountUpdated(count)
    }

    fun getThreatCount(): Int = getMalwareCount()

    // Rebuilds every known category from the database; the malware category is taken from the scanner's detections.
    fun refresh(context: Context): Int {
        val dao = DataAccessFacade()
        val foundPackages = ArrayList<String>()
        // Rows whose remove status is true; buildItems treats their package names as exceptions.
        val allExceptions = dao.selectThreatAppDataByRemoveStatus(true)
        val exceptionPackages = ArrayList<String>()
        for (app in allExceptions) {
            exceptionPackages.add(app.getName() as String)
        }

        // Only categories already present as keys are rebuilt, so a category never loaded by
        // updateFromThreatInfo stays absent. Malware comes last, so foundPackages is filled first.
        for (category in threatsByCategory.keys.sortedBy { it == THREAT.TYPE_ITEM_MALWARE.getValue() }) {
            val appsInCategory = dao.selectInstalledThreatAppDataByCategory(category)
            // The old list is cleared in place before rebuilding. If the scanner finds nothing new
            // for malware, the category stays as an empty list rather than being removed.
            threatsByCategory[category]?.clear()

            if (category == THREAT.TYPE_ITEM_MALWARE.getValue()) {
                val scanManager = AntivirusScanManager.getInstance()
                if (scanManager.getDetectedCount() > 0) {
                    val results = ArrayList<ThreatAppDetailItem>()
                    // The keys of the scanner's detected map are package names. Packages already
                    // placed in another category by buildItems are skipped, so an app is not
                    // listed again under malware.
                    val detectedKeys: Enumeration<*> = scanManager.getDetectedApps().keys()
                    while (detectedKeys.hasMoreElements()) {
                        val pkg = detectedKeys.nextElement() as String
                        if (!foundPackages.contains(pkg)) {
                            val label = PackageUtil.getAppLabel(context, pkg)
                            // In the positions buildItems uses for exception flag, severity,
                            // malware flag, path and status, these entries get false, 0, false, an
                            // empty path and -1.
                            results.add(ThreatAppDetailItem(label, pkg, false, 0, false, "", -1))
                        }
                    }
                    // The list is replaced only when there are results; with none, the cleared
                    // list stays and getMalwareCount returns 0.
                    if (results.size > 0)
                        threatsByCategory[THREAT.TYPE_ITEM_MALWARE.getValue()] = results
                }
            } else {
                val items = buildItems(appsInCategory, foundPackages, exceptionPackages)
                threatsByCategory[category] = items
            }
        }
        // Returns the number of category keys, including emptied ones, not the number of apps.
        return threatsByCategory.size
    }

    fun getMalwareCount(): Int {
        // A category that was never loaded counts as 0.
        val list = threatsByCategory[THREAT.TYPE_ITEM_MALWARE.getValue()]
        return list?.size ?: 0
    }

    /**
     * Keeps only entries whose exception flag is false; an unknown category gives an empty list.
     */
    fun getNotInstalled(category: String): ArrayList<ThreatAppDetailItem> {
        val filtered = ArrayList<ThreatAppDetailItem>()
        val apps = threatsByCategory[category] ?: ArrayList()
        for (info in apps) {
            if (!info.isException())
                filtered.add(info)
        }
        return filtered
    }

    fun getInstalledUnique(category: String): ArrayList<ThreatAppDetailItem> {
        val unique = ArrayList<ThreatAppDetailItem>()
        val seen = HashSet<String>()
        val apps = threatsByCategory[category]

        if (apps != null) {
            for (info in apps) {
                if (info.isException()) {
                    val pkg = info.getPkgName()!!
                    // Keeps flagged entries that are not downloaded files, taking the first one
                    // per package. For example, two flagged installed rows for the same package
                    // yield one entry. A null package name throws.
                    if (info.getStatus() != STATUS.TYPE_DOWNLOADED.code && seen.add(pkg)) {
                        unique.add(info)
                    }
                }
            }
        }
        return unique
    }

    /**
     * Returns all flagged entries, including file entries and repeated packages.
     */
    fun getInstalled(category: String): ArrayList<ThreatAppDetailItem> {
        val installed = ArrayList<ThreatAppDetailItem>()
        val apps = threatsByCategory[category]
        if (apps != null) {
            for (info in apps) {
                if (info.isException())
                    installed.add(info)
            }
        }
        return installed
    }

    fun getItemsByCategory(distinct: Boolean): HashMap<String, ArrayList<ThreatAppDetailItem>> {
        val result = HashMap<String, ArrayList<ThreatAppDetailItem>>()
        // Categories with no matching entries are left out, so the result can be empty even when
        // the map is not.
        for (category in threatsByCategory.keys) {
            val items = if (distinct) getInstalledUnique(category) else getInstalled(category)
            if (items.size > 0)
                result[category] = items
        }
        return result
    }

    fun updateFromThreatInfo(context: Context, threatInfoItem: ThreatInfoItem) {
        val dao = DataAccessFacade()
        val exceptionPackages = ArrayList<String>()
        val allExceptions = dao.selectThreatAppDataByRemoveStatus(true)
        for (app in allExceptions) {
            exceptionPackages.add(app.getName() as String)
        }

        // Clearing first means that a category missing from threatInfoItem, or present with empty
        // data, disappears, and later refresh calls will not bring it back.
        threatsByCategory.clear()
        val foundPackages = ArrayList<String>()

        for (mapping in threatInfoItem.getThreatAppData()) {
            if (mapping.getData().size > 0) {
                val items = buildItems(mapping.getData(), foundPackages, exceptionPackages)
                threatsByCategory[mapping.getCategory()] = items
            }
        }

        // The listener receives the live map, not a copy.
        listener?.onCategoriesUpdated(threatsByCategory)
    }

    /**
     * Matching is exact and case-sensitive, so "High" or "critical" gives 0.
     */
    fun getSeverityLevel(severity: String): Int {
        return when (severity) {
            "low" -> 1
            "medium" -> 2
            "high" -> 3
            else -> 0
        }
    }

    fun setListener(listener: ThreatListener?) {
        this.listener = listener
    }

    /**
     * Returns the field itself, so a caller that changes it changes the manager's state.
     */
    fun getThreatMap(): HashMap<String, ArrayList<ThreatAppDetailItem>> = threatsByCategory

    fun removeException(category: String, pkgName: String) {
        updateCategoryException(category, pkgName, false)
    }

    fun addException(category: String, pkgName: String) {
        updateCategoryException(category, pkgName, true)
    }

    /**
     * Flags every entry of the package in that category, for example both its installed entry and
     * its file entry. An unknown category or package changes nothing, and the coroutine then
     * writes nothing.
     */
    fun updateCategoryException(category: String, packageName: String, isException: Boolean) {
        val updated = ArrayList<ThreatAppDetailItem>()
        val items = threatsByCategory[category]

        if (items != null) {
            for (item in items) {
                if (item.getPkgName() == packageName) {
                    item.setException(isException)
                    updated.add(item)
                }
            }
        }

        // Persist the changed flags off the calling thread
        CoroutineScope(Dispatchers.IO).launch {
            val dao = DataAccessFacade()
            for (item in updated) {
                // The flag is read when the coroutine runs, after the in-memory change is already
                // made; write failures are not reported back.
                dao.updateThreatAppExceptionStatus(item.isException(), item.getPkgName(), item.getPath())
            }
        }
    }

    /**
     * A package name removes only entries with that package and an empty path, which are the app
     * entries. A path removes file entries with exactly that path. If both are given, both kinds
     * are removed; empty strings skip their step.
     */
    fun removeMatching(category: String, pkgName: String, path: String) {
        if (pkgName.length > 0) {
            threatsByCategory[category]?.removeAll { matchesPackage(pkgName, it) }
        }
        if (path.length > 0) {
            threatsByCategory[category]?.removeAll { matchesPath(path, it) }
        }
    }

    fun matchesPackage(pkg: String, item: ThreatAppDetailItem): Boolean {
        return item.getPkgName() == pkg && item.getPath().length == 0
    }

    fun matchesPath(path: String, item: ThreatAppDetailItem): Boolean {
        return item.getPath() == path
    }

    /**
     * Converts rows into entries for one category and appends each non-excepted package outside
     * the unidentified-installer category to the caller's foundPackages. refresh relies on that
     * list to keep scanner results from repeating packages.
     */
    fun buildItems(
        threats: List<ThreatAppData?>,
        foundPackages: ArrayList<String>,
        exceptions: List<String>
    ): ArrayList<ThreatAppDetailItem> {

        val items = ArrayList<ThreatAppDetailItem>()
        val processedPackages = HashSet<String>()

        for (threat in threats) {
            // Null rows and rows without a package name are skipped.
            val pkgName = threat?.getName() ?: continue

            // Excluded packages only keep downloaded files that are still present
            if (!exceptions.isEmpty() && exceptions.contains(pkgName)) {
                val status = STATUS.fromCode(threat.getStatus())
                if (status == STATUS.TYPE_DOWNLOADED) {
                    val path = threat.getPath() ?: ""
                    // File("") does not exist, so a row with no path adds nothing.
                    if (File(path).exists()) {
                        items.add(ThreatAppDetailItem("", threat.getName(), threat.isExceptionStatus(), getSeverityLevel(threat.getSeverity() ?: ""), false, threat.getPath() ?: "", status.code))
                    }
                }
                continue
            }

            val isMalware: Boolean
            val shouldProcess: Boolean

            // Unidentified-installer rows are not added to foundPackages, so refresh can still
            // list these packages under malware.
            if (threat.getCategory() == THREAT.TYPE_ITEM_UNIDENTIFIED_INSTALLER.getValue()) {
                shouldProcess = true
                isMalware = false
            } else {
                isMalware = threat.getCategory() == THREAT.TYPE_ITEM_MALWARE.getValue()
                // foundPackages is shared with the caller and can hold the same package more than
                // once.
                foundPackages.add(threat.getName()!!)
                shouldProcess = true
            }

            if (!shouldProcess) continue

            val status = STATUS.fromCode(threat.getStatus())
            when (status) {
                STATUS.TYPE_INSTALLED -> {
                    // processedPackages allows one app entry per package per call. Malware always
                    // gets severity 3, whatever its stored severity.
                    if (processedPackages.add(threat.getName()!!)) {
                        items.add(ThreatAppDetailItem(threat.getAppName(), threat.getName(), threat.isExceptionStatus(),
                            if (isMalware) 3 else getSeverityLevel(threat.getSeverity() ?: ""), isMalware, "", status.code))
                    }
                }
                // Downloaded entries are not deduplicated; each row whose file exists adds one
                // entry.
                STATUS.TYPE_DOWNLOADED -> {
                    val path = threat.getPath() ?: ""
                    if (File(path).exists()) {
                        items.add(ThreatAppDetailItem("", threat.getName(), threat.isExceptionStatus(), getSeverityLevel(threat.getSeverity() ?: ""), false, threat.getPath() ?: "", status.code))
                    }
                }
                // This status adds both kinds of entry. For example, an installed row followed by
                // this row for the same package, with an existing file, gives one app entry and
                // one file entry.
                STATUS.TYPE_INSTALLED_DOWNLODED -> {
                    if (processedPackages.add(threat.getName()!!)) {
                        items.add(ThreatAppDetailItem(threat.getAppName(), threat.getName(), threat.isExceptionStatus(),
                            if (isMalware) 3 else getSeverityLevel(threat.getSeverity() ?: ""), isMalware, "", status.code))
                    }
                    val path = threat.getPath() ?: ""
                    if (File(path).exists()) {
                        items.add(ThreatAppDetailItem("", threat.getName(), threat.isExceptionStatus(), getSeverityLevel(threat.getSeverity() ?: ""), false, threat.getPath() ?: "", status.code))
                    }
                }
                else -> {}
            }
        }

        return items
    }
}
