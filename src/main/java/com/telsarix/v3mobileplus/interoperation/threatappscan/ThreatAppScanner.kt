/*
 * Decides how threat-app scans run and assembles the data they report. Scan requests enter through
 * startScan or scanThreatApp. When ThreatScanner.isEnabled(), the work is handed to ThreatScanner,
 * and its callback sends the result; otherwise the THREAT permission from SpoofingManager is
 * checked and the log goes on to ThreatAppScanController.processNextScan. A missing permission
 * sets the result "-18"; on the scanThreatApp path it also posts a notification leading to
 * SpoofingPermissionCheckActivity and sends the result at once. createThreatInfo and
 * buildThreatAppList turn an integer bit mask into category names through toCategories and load
 * the stored threat-app rows for each category through DataAccessFacade.
 */
package com.telsarix.v3mobileplus.interoperation.threatappscan

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.telsarix.v3mobileplus.R
import com.telsarix.v3mobileplus.interoperation.rootchecker.ScanResultSendController
import com.telsarix.v3mobileplus.spoofing.SpoofingManager
import com.telsarix.v3mobileplus.spoofing.SpoofingPermissionCheckActivity
import com.telsarix.v3mobileplus.spoofing.item.MsdkItem
import com.telsarix.v3mobileplus.spoofing.item.ThreatInfoItem
import com.telsarix.v3mobileplus.utils.notification.AntiVirusNotificationUtil
import com.telsarix.v3mobileplus.utils.notification.NotificationIdUtil
import com.igaworks.dfinery.internal.storage.DataAccessFacade
import com.igaworks.dfinery.internal.threatscan.ThreatScanInfo
import com.igaworks.dfinery.internal.threatscan.ThreatScanInfoBase
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper
import com.igaworks.dfinery.internal.logging.ThreatScanner
import java.util.Objects

/**
 * The constructor is private, so callers obtain the single shared instance through getInstance.
 */
class ThreatAppScanner private constructor() {
    /**
     * Returns the first MsdkItem in items.threatAppData whose category equals the given string, or
     * null when none matches.
     */
    fun findMsdkItem(items: ThreatInfoItem, category: String): MsdkItem? {
        return items.threatAppData.firstOrNull { it.category == category }
    }

    /**
     * fromInt is the category bit mask handed to buildThreatAppList; deviceStatus and spoofingData
     * are filled from other sources that do not depend on it.
     */
    fun createThreatInfo(
        context: Context,
        fromInt: Int
    ): ThreatInfoItem {
        val dataAccessFacade = DataAccessFacade()

        return ThreatInfoItem().apply {
            threatAppData = buildThreatAppList(fromInt)
            deviceStatus = ThreatAppScanController.buildDeviceStatus(context)
            spoofingData = dataAccessFacade.getAllThreatApps()
        }
    }

    fun ensurePermission(
        context: Context,
        log: ThreatScanInfo
    ): Boolean {
        // These two scan types skip the permission check and return true. startScan sets
        // THREAT_APP_SCAN_PERMISSION after it has already recorded a missing permission, so such a
        // log is not checked or notified about again here.
        if (log.getThreatScanType() == ThreatAppScanType.THREAT_APP_SCAN ||
            log.getThreatScanType() == ThreatAppScanType.THREAT_APP_SCAN_PERMISSION) {
            return true
        }

        val hasThreatPermission =
            SpoofingManager.getInstance().checkPermission(
                context,
                SpoofingManager.PERMISSION_TYPE.THREAT
            )

        if (!hasThreatPermission) {
            // On a missing permission the log is marked "-18", the user is notified and the result
            // is sent right away, because returning false makes scanThreatApp stop before
            // processNextScan.
            log.setThreatAppScanResult("-18")
            showScanNotification(context)

            val scanResultSendController = ScanResultSendController()
            scanResultSendController.sendScanResult(context, log)
            return false
        }

        return true
    }

    /**
     * Example: fromInt 37 (1 + 4 + 32) gives three MsdkItems for forceCall, rooting and phishing,
     * in ascending bit order, each holding a new ArrayList of the rows stored for that category.
     */
    fun buildThreatAppList(fromInt: Int): ArrayList<MsdkItem> {
        val dataAccessFacade = DataAccessFacade()
        return toCategories(fromInt)
            .map { cate ->
                MsdkItem().apply {
                    category = cate
                    data = ArrayList(dataAccessFacade.selectThreatAppDataByCategory(cate))
                }
            }
            .toCollection(ArrayList())
    }

    /**
     * 스캔 요청 시 위협 탐지에 필요한 권한이 없음을 알리는 알림을 띄운다.
     */
    fun showScanNotification(context: Context) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val intent = Intent(context, SpoofingPermissionCheckActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // SINGLE_TOP reuses an instance already at the top of the stack instead of creating
        // another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra("from", 3)
        intent.putExtra("options", 5)
        intent.putExtra("feature", context.getString(R.string.THRTAPP_LIST_TTL01))
        // The same number serves as the request code here and as the notification id below, and
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with that code, so a repeated call
        // replaces both the intent and the shown notification.
        val pendingIntent = ActivityCompatHelper().createPendingIntent(
            context, 20201014, intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )

        val builder = NotificationCompat.Builder(
            context,
            AntiVirusNotificationUtil.etcChannelId
        )
        builder.setSmallIcon(NotificationIdUtil.getNotificationIcon())
        builder.setTicker(context.resources.getString(R.string.COMMON_PRODUCT_SHORT_NAME))
        builder.setWhen(System.currentTimeMillis())
        builder.setContentTitle(context.getText(R.string.COMMON_PRODUCT_SHORT_NAME))
        builder.setContentText(
            context.getString(R.string.NOTI_PLUS_DES01)
        )
        builder.setContentIntent(pendingIntent)
        // Tapping the notification opens the intent and removes the notification.
        builder.setAutoCancel(true)
        builder.priority = 3

        // requireNonNull throws a NullPointerException if the notification service is unavailable.
        Objects.requireNonNull(notificationManager)
            .notify(20201014, builder.build())
    }

    /**
     * Synchronized on the instance, so this method and startScan never run at the same time on the
     * shared scanner.
     */
    @Synchronized
    fun scanThreatApp(
        context: Context,
        log: ThreatScanInfoBase?
    ) {
        // A null log, or a log that is not a ThreatScanInfo, goes straight to processNextScan with no permission
        // check.
        if (log != null) {
            if (ThreatScanner.isEnabled() && log is ThreatScanInfo) {
                ThreatScanner.scanThreatApp(context, log, object : ThreatScanner.ThreatScanCallback {
                    override fun onResult(result: ThreatScanInfo) {
                        ScanResultSendController().sendScanResult(context, result)
                    }
                })
                // When ThreatScanner.isEnabled() holds, ThreatScanner.scanThreatApp handles the scan and sends the result through the
                // callback, so processNextScan is not called here.
                return
            }
            else if (log is ThreatScanInfo) {
                // Only a ThreatScanInfo log with the scanner disabled is permission-checked; on
                // false, the result has already been sent inside ensurePermission.
                if (!ensurePermission(context, log)) return
            }
        }
        ThreatAppScanController.processNextScan(context, log)
    }

    @Synchronized
    fun startScan(context: Context, threatLog: ThreatScanInfo) {
        // Same delegation as in scanThreatApp: the callback sends the result, and processNextScan
        // is not reached.
        if (ThreatScanner.isEnabled()) {
            ThreatScanner.scanThreatApp(context, threatLog, object: ThreatScanner.ThreatScanCallback {
                override fun onResult(result: ThreatScanInfo) {
                    ScanResultSendController().sendScanResult(context, result)
                }
            })
        }
        else {
            val hasPermission =
                SpoofingManager.getInstance().checkPermission(context,
                    SpoofingManager.PERMISSION_TYPE.THREAT)

            // Both branches fall through to processNextScan, and no notification is posted here;
            // only the scan type and the result differ.
            if(hasPermission){
                threatLog.setThreatScanType(ThreatAppScanType.THREAT_APP_SCAN_WITH_INFO)
            }
            // 권한이 없으면 결과 코드 -18과 권한 스캔 타입으로 표시한다
            else{
                threatLog.setThreatAppScanResult("-18")
                threatLog.setThreatScanType(ThreatAppScanType.THREAT_APP_SCAN_PERMISSION)
            }
            ThreatAppScanController.processNextScan(context, threatLog)
        }
    }

    companion object {
        /**
         * Read as bit masks for toCategories, defaultCategories matches 103 (1+2+4+32+64) and
         * allCategories matches 127 (bits 1 to 64); network, malware and pup appear in neither.
         */
        val defaultCategories = arrayOf("forceCall", "remoteControl", "rooting", "phishing", "tampering")
        val allCategories = arrayOf("forceCall", "remoteControl", "rooting", "unIdentifiedInstaller", "specialPermission", "phishing", "tampering")
        val forceCallCategory = arrayOf("forceCall")
        val remoteControlCategory = arrayOf("remoteControl")
        val rootingCategory = arrayOf("rooting")
        val unIdentifiedInstallerCategory = arrayOf("unIdentifiedInstaller")
        val specialPermissionCategory = arrayOf("specialPermission")
        val phishingCategory = arrayOf("phishing")
        val tamperingCategory = arrayOf("tampering")

        /**
         * Volatile, so a fully constructed instance published by getInstance is seen by other
         * threads.
         */
        @Volatile private var instance: ThreatAppScanner? = null

        // 비트 값을 카테고리 이름 목록으로 변환한다
        fun toCategories(threatCategoryValue: Int): ArrayList<String> {
            val categories = ArrayList<String>()
            var bit = 1
            // The loop tests bits 1 through 512; the next shift gives 1024, which exceeds 1015, so
            // bits above 512 are ignored. Each set bit adds its name in ascending bit order, so 3
            // yields forceCall then remoteControl, and 0 yields an empty list.
            while (bit <= 1015) {
                if ((threatCategoryValue and bit) > 0) {
                    val category = when (bit) {
                        1 -> "forceCall"
                        2 -> "remoteControl"
                        4 -> "rooting"
                        8 -> "unIdentifiedInstaller"
                        16 -> "specialPermission"
                        32 -> "phishing"
                        64 -> "tampering"
                        128 -> "network"
                        256 -> "malware"
                        512 -> "pup"
                        else -> ""
                    }
                    categories.add(category)
                }
                bit = bit shl 1
            }
            return categories
        }


        /**
         * Double-checked locking: the unsynchronized read avoids locking once the instance exists,
         * and the second check inside the lock stops two threads from each creating one.
         */
        fun getInstance(): ThreatAppScanner {
            return instance ?: synchronized(this) {
                instance ?: ThreatAppScanner().also { instance = it }
            }
        }
    }
}
