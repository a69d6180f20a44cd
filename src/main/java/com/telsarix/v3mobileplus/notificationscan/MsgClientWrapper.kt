package com.telsarix.v3mobileplus.notificationscan

import android.content.Context
import android.provider.Settings
import com.telsarix.database.entity.AlarmScanData
import com.telsarix.msgclient.CommonUtils
import com.telsarix.msgclient.MSGValue
import com.telsarix.msgclient.MsgScanInterface
import com.telsarix.msgclient.ScanClient
import com.telsarix.v3mobileplus.breachscan.PrivacyBreachItem
import com.telsarix.v3mobileplus.breachscan.PrivacyBreachResult
import com.telsarix.v3mobileplus.notificationscan.item.SmsItem
import com.telsarix.v3mobileplus.notificationscan.item.UrlItem
import com.igaworks.dfinery.internal.contacts.EmailExtractor
import com.igaworks.dfinery.internal.crypto2.CryptoUtil
import com.igaworks.dfinery.internal.g2.AppInfo
import com.igaworks.dfinery.internal.config.MplConfig
import com.igaworks.dfinery.internal.logging.PackageUtil
import com.igaworks.dfinery.internal.storage.DataAccessFacade
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.google.gson.Gson
import java.util.Locale

/**
 * The app's side of the message-scan client: builds the client for this device and asks the scan
 * server about the web addresses of a message notification (NotificationScanManager) or of a
 * scanned QR code (QRCodeBaseActivity). A dangerous or suspicious address is stored as an alarm
 * (tbl_alarm_data, listed by PhishingReportActivity) and announced.
 */
class MsgClientWrapper {

    companion object {
        /** This product's code at the scan server. */
        const val PRODUCT_CODE = "41001"

        /** The scan server; null means the product's own host (ServerUrls). */
        @JvmStatic
        var serverUrl: String? = null
    }

    /**
     * Version name and code come from this app's package. serverUrl null selects the default host.
     */
    fun createMsgClient(context: Context): MsgScanInterface {
        val utils = CommonUtils()
        val appInfo = AppInfo(
            "", utils.getVersionName(context), context.packageName,
            utils.getVersionCode(context).toString(), 0
        )
        // The device is known to the server by the SHA-1 of its android_id; forty zeros without one.
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // The hex form of a SHA-1 digest is 40 characters, the same length as the fallback.
        val clientKey = androidId?.let { utils.toHexString(CryptoUtil().sha1Hash(it)) }
            ?: "0000000000000000000000000000000000000000"
        return MsgScanInterface(PRODUCT_CODE, clientKey, appInfo, context.packageName, serverUrl)
    }

    /**
     * Asks about one address and hands the 3-digit result code (-1 when there is no answer) and the
     * address to [onResult] on the main thread.
     */
    fun checkUri(context: Context, client: MsgScanInterface, uri: String, onResult: (Int, String) -> Unit): Job =
        CoroutineScope(Dispatchers.IO).launch {
            val code = scanUrl(context, client, uri, context.packageName)
            withContext(Dispatchers.Main) {
                requestUrlScanCallback(onResult, code, uri)
            }
        }

    private suspend fun scanUrl(context: Context, client: MsgScanInterface, url: String, packageName: String?): Int {
        // A null or empty package sends no app name.
        val appName = if (packageName.isNullOrEmpty()) null else PackageUtil.getAppLabel(context, packageName)
        val response = client.scanSingleUrl(url, appName, Locale.getDefault().language, null)
        // A non-zero result means no verdict and gives -1, and so does an empty item list.
        if (response.result != 0) return -1
        return response.items.firstOrNull()?.scanResult ?: -1
    }

    /**
     * Scans every web address in the notification's text; each one the server calls dangerous or
     * suspicious becomes an alarm.
     */
    suspend fun processNotiInfo(context: Context, notiInfo: NotiInfoData) {
        val text = notiInfo.contents ?: return
        // distinct makes an address repeated in one text get scanned and alarmed once.
        val urls = EmailExtractor().extractEmails(text).distinct()
        // With no text or no address, no client is created.
        if (urls.isEmpty()) return

        val client = createMsgClient(context)
        val manager = NotificationScanManager.getInstance()
        for (url in urls) {
            val code = scanUrl(context, client, url, notiInfo.pkgName)
            val type = MSGValue.getResultType(code)
            // Only danger and caution verdicts go on; every other type is skipped.
            if (type != MSGValue.TYPE_DANGER && type != MSGValue.TYPE_CAUTION) continue

            // The notification time when known, else now. The same value goes into the stored
            // alarm and the saved item.
            val detectedTime = notiInfo.time ?: System.currentTimeMillis()
            val category = MSGValue.getResultDetail(code)
            val data = AlarmScanData().apply {
                packageName = notiInfo.pkgName ?: ""
                this.detectedTime = detectedTime
                title = notiInfo.title ?: ""
                contents = text
                alarmType = notiInfo.notiType
                this.category = category
                // The stored level decides the verdict text of the detail screen, where level 1
                // shows a warning.
                level = NotificationScanManager.getLevelNormalizer()(type)
                detectType = 1
            }
            // The alarm is stored before the notice is posted.
            DataAccessFacade().saveAlarmScan(data)

            // notiType 1 is an SMS; every other type is saved as a URL item.
            val item = if (notiInfo.notiType == 1) SmsItem(category, type, detectedTime, 1) else UrlItem(category, type, detectedTime, 1)
            manager.saveItemLevel(context, item, 0)

            withContext(Dispatchers.Main) {
                // Posted on the main thread, one notice per flagged address, each with an id from
                // nextNotificationId.
                manager.showPhishingNotification(
                    context,
                    if (type == MSGValue.TYPE_DANGER) NotificationScanConstants.NOTI_TYPE.RISK else NotificationScanConstants.NOTI_TYPE.OBSERVATION,
                    manager.nextNotificationId(),
                    data
                )
            }
        }
    }

    /**
     * Asks the scan server whether the account [email] appears in known credential leaks since the
     * configured base time (privacy breach scan for a partner app, type 1, or web client, type 2) and
     * hands [onComplete] 0 with the leaks (address, source, first and last seen; no passwords) as a
     * JSON array, or -1 with none when the server gave no answer.
     */
    suspend fun requestBreachScan(context: Context, email: String?, licenseKey: String, clientLicenseKey: String, type: Int, timeout: Int, onComplete: (PrivacyBreachResult) -> Unit) {
        val client = ScanClient(context, PRODUCT_CODE, "", 0, context.packageName, serverUrl)
        val config = MplConfig.getInstance()
        // A null email is sent as "".
        val response = leakageScanBlock(client, email ?: "", config.getPrivacyBreachBaseTime(context), licenseKey, clientLicenseKey,
            type, System.currentTimeMillis(), config.getPrivacyBreachExpiryDays(context), timeout)
        // With no answer, or a non-zero result, callers get -1 and the empty JSON array "[]", so
        // the list parses either way.
        if (response == null || response.result != 0) {
            onComplete(PrivacyBreachResult(-1, "[]"))
            return
        }
        // Only address, first and last seen, and url are passed on.
        val items = response.items.map { PrivacyBreachItem(it.address, it.firstSeen, it.lastSeen, it.url) }
        onComplete(PrivacyBreachResult(0, Gson().toJson(items)))
    }
}
