/*
 * Scans incoming notifications for risky messages by pulling the title, text and sender out of a
 * Notification's extras and classifying the message by its posting package and sender. It sends
 * device details and scan requests through a RemoteDetectionAdapter. Detection results are kept as
 * JSON in PrefStore under SMS_ITEM and URL_ITEM, and the getSaved readers parse them back or fall
 * back to empty items. Device registration is skipped while the stored SHA-1 of the device details
 * under KEY_DEVICE_HASH matches the current one. getOrCreate hands out one shared instance.
 */
package com.telsarix.notificationscan

import android.annotation.SuppressLint
import android.app.Notification
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.SpannableString
import android.text.TextUtils
import androidx.annotation.RequiresApi
import androidx.core.content.pm.PackageInfoCompat
import com.telsarix.msgclient.RemoteDetectionAdapter
import com.telsarix.notificationscan.item.PackageItem
import com.telsarix.notificationscan.item.SmsItem
import com.telsarix.notificationscan.item.UrlItem
import com.google.gson.Gson
import com.google.i18n.phonenumbers.PhoneNumberUtil
import common.ApiResponse
import common.AppInfo
import common.ContactFinder
import common.ContactPhone
import common.DeviceInfo
import common.DispatcherProvider
import common.EulaPrefs
import common.NumberFormatter
import common.OpenPassSettings
import common.PrefStore
import common.SuperItem
import common.UrlExtractor
import java.net.HttpURLConnection
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotificationScanManager(val context: Context) {

    companion object {
        /**
         * These key names are shared with other code, and this class does not read them itself.
         */
        const val PKG_NAME_KEY = "pkgName"

        const val TITLE_KEY = "title"

        const val NUMBER_KEY = "number"

        const val CONTENTS_KEY = "contents"

        const val TIME_KEY = "time"


        /**
         * Volatile lets the unlocked read in getOrCreate see an instance fully published by
         * another thread.
         */
        @Volatile
        private var instance: NotificationScanManager? = null

        /**
         * Uses double-checked locking: once the field is set, the fast path returns without
         * locking, and inside the lock the field is read again so racing callers get the same
         * object. Only the first caller's context is kept, and later contexts are ignored.
         */
        fun getOrCreate(context: Context): NotificationScanManager {
            return instance ?: synchronized(this) {
                var instance = instance
                if (instance == null) {
                    instance = NotificationScanManager(context)
                    NotificationScanManager.instance = instance
                }
                instance
            }
        }
    }

    /**
     * Counts any active network as available without checking what that network can reach.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetwork
        return netInfo != null
    }

    /**
     * Reads package lists from settings, with a JSON default holding three packages under sms and
     * one under url. Returns 1 for the sms list, 2 for the url list and 0 otherwise. A package
     * listed in both gets 1 because sms is checked first.
     */
    fun getPackageCategory(packageName: String?): Int {
        val packeageString = OpenPassSettings.getInstance().getPackageConfig(
            context,
            "{\"sms\":[\"com.samsung.android.messaging\",\"com.google.android.apps.messaging\",\"com.android.mms\"]\n ,\"url\" : [\"com.kakao.talk\"]}"
        )
        val packageItem = Gson().fromJson<PackageItem>(packeageString, PackageItem::class.java)

        if (packageItem.sms.contains(packageName)) {
            return 1
        } else if (packageItem.url.contains(packageName)) {
            return 2
        }
        return 0
    }

    /**
     * Runs only while no device hash is stored. The work starts in a new scope that is not kept,
     * so callers cannot await or cancel it.
     */
    fun registerDeviceInfo() {

        if ((PrefStore().getString(context, key = "KEY_DEVICE_HASH", defaultValue = "") == "")) {

            CoroutineScope(DispatcherProvider.dispatcher()).launch {

                val msgClient = getOrCreate(context).createMsgClient()
                getOrCreate(context).sendDefaultDeviceInfo(msgClient)

            }
        }
    }

    suspend fun sendDefaultDeviceInfo(msgClient: RemoteDetectionAdapter): Int {
        return sendDeviceInfo(msgClient, null)
    }

    /**
     * Returns 0 when the details are unchanged since the last success or when the server answers
     * HTTP 200. Returns -1 when offline, on any other code, or on an exception. For example, the
     * same operator, OS release, model and reg id give the same hash, so no network call is made.
     */
    private suspend fun sendDeviceInfo(msgClient: RemoteDetectionAdapter, regId: String?): Int {

        val deviceHash = PrefStore().getString(context, key = "KEY_DEVICE_HASH", defaultValue = "")
        val di = DeviceInfo(
            getNetworkOperator2(context),
            android.os.Build.VERSION.RELEASE,
            android.os.Build.MODEL,
            getGcmRegId(context),
            null
        )

        // The hash is taken over DeviceInfo.toString(), so a change in anything that string
        // includes triggers registration again.
        val newHash = hashDeviceValue(di.toString())

        if (!TextUtils.isEmpty(deviceHash) && deviceHash == newHash) {
            return 0
        }

        if (isNetworkAvailable(context) != true) {
            return -1
        }

        // The hash is stored only after HTTP 200, so a failed attempt is retried on the next call.
        return try {
            when(msgClient.registerDevice(di).code){
                HttpURLConnection.HTTP_OK -> {
                    PrefStore().putString(context, key = "KEY_DEVICE_HASH", value = newHash!!)
                    0
                }
                else -> -1
            }
        } catch (e: Exception) {
            -1
        }
    }

    suspend fun requestScan(msgClient: RemoteDetectionAdapter, pkgName: String, contents: String): ApiResponse {
        return msgClient.scan(contents, pkgName, null)
    }

    /**
     * Builds the scan info on DispatcherProvider's dispatcher, passing the privacy EULA flag, and
     * then sends the request from the caller's coroutine context.
     */
    suspend fun requestMsgScan(
        msgClient: RemoteDetectionAdapter,
        pkgName: String,
        contents: String,
        title: String?
    ): ApiResponse {
        val d = withContext(DispatcherProvider.dispatcher()) {
            val isEUla = EulaPrefs.isPrivacyEulaAgreed(context)
            msgClient.createScanInfo(context, title, contents, null, pkgName, isEUla)
        }
        return msgClient.sendScanRequest(d)
    }

    /**
     * Maps 3 to 2 and passes every other value through, so 1 stays 1 and 0 stays 0.
     */
    fun normalizeLevel(level: Int)= when(level){
        3 -> 2
        1 -> 1
        else -> level
    }

    /**
     * With detectCategory 1, an item is saved only if its normalized level is 1; any other
     * category always saves. For example, category 1 with level 3 normalizes to 2, so nothing is
     * written and the previous item stays. Items that are neither SmsItem nor UrlItem are dropped.
     */
    fun saveDetectItem(item: SuperItem, detectCategory: Int) {
        val level = normalizeLevel(item.level)

        // 위험 메시지가 아닌 경우 최신감지(위험)메시지를 대체하지 않는다.
        if (detectCategory != 1 || level == 1) {

            if (item is SmsItem) {
                // A plain SuperItem copy carrying the normalized level is serialized, not the
                // subtype itself.
                val newItem = SuperItem(item.category, level, item.detectTime, item.detectType)
                val smsString = Gson().toJson(newItem)
                val p = PrefStore()
                p.putString(context, key = "SMS_ITEM", value = smsString)
            }
            else if (item is UrlItem) {
                val newItem = SuperItem(item.category, level, item.detectTime, item.detectType)
                val urlString = Gson().toJson(newItem)
                val p = PrefStore()
                p.putString(context, key = "URL_ITEM", value = urlString)
            }
        }
    }

    /**
     * Returns the saved SMS item only if it was detected at or after time; otherwise it returns a
     * new SmsItem. For example, a detectTime of 1000 with a time of 1500 gives an empty SmsItem.
     */
    fun getSavedSmsItemSince(time: Long): SuperItem {
        val p = PrefStore()
        val smsString = p.getString(context, key = "SMS_ITEM", defaultValue = "")
        // Gson returns null for the empty default string, and the null check below covers that
        // case.
        val smsItem = Gson().fromJson<SuperItem>(smsString, SmsItem::class.java.genericSuperclass)

        if (smsItem == null || smsItem.detectTime < time) {

            return SmsItem()

        }

        return smsItem
    }

    /**
     * Applies the same time rule as the SMS reader, using the URL_ITEM key and UrlItem.
     */
    fun getSavedUrlItemSince(time: Long): SuperItem {
        val p = PrefStore()
        val urlString = p.getString(context, key = "URL_ITEM", defaultValue = "")
        val urlItem = Gson().fromJson<SuperItem>(urlString, UrlItem::class.java.genericSuperclass)

        if (urlItem == null || urlItem.detectTime < time) {

            return UrlItem()

        }

        return urlItem
    }


    /**
     * Applies no time filter, and an empty store gives a new SmsItem.
     */
    fun getSavedSmsItem(): SuperItem {
        val p = PrefStore()
        val smsString = p.getString(context, key = "SMS_ITEM", defaultValue = "")
        var gsonElement = Gson().fromJson<SuperItem>(smsString, SmsItem::class.java.genericSuperclass)

        return gsonElement ?: SmsItem()
    }


    fun getSavedUrlItem(): SuperItem {
        val p = PrefStore()
        val urlString = p.getString(context, key = "URL_ITEM", defaultValue = "")
        var gsonElement = Gson().fromJson<SuperItem>(urlString, UrlItem::class.java.genericSuperclass)

        return gsonElement ?: UrlItem()
    }


    /**
     * Writes two lowercase hex digits per byte and masks with 0xff so negative bytes do not
     * sign-extend, turning byte -1 into "ff". Null or empty input gives null.
     */
    private fun toHexString(bytes: ByteArray?): String? {
        val hexString = StringBuilder()

        if (bytes != null && bytes.isNotEmpty()) {

            for (b in bytes)
                hexString.append(java.lang.String.format("%02x", b.toInt() and 0xff))

            return hexString.toString()
        }

        return null
    }

    /**
     * Turns any failure into null instead of throwing, so callers must allow for a null hash.
     */
    private fun hashDeviceValue(value: String): String? {
        try {
            val hashBytes = hashBytes(value.toByteArray(StandardCharsets.UTF_8))
            return toHexString(hashBytes)
        } catch (exception: Exception) {
            return null
        }
    }

    private fun hashBytes(bytes: ByteArray): ByteArray? {
        return computeSha1(bytes)
    }


    /**
     * Returns the 20-byte digest, which becomes 40 hex characters, or null if the SHA1 algorithm
     * cannot be obtained.
     */
    private fun computeSha1(bytes: ByteArray): ByteArray? {
        try {
            val digest = MessageDigest.getInstance("SHA1")
            digest.reset()
            digest.update(bytes)
            return digest.digest()
        } catch (exception: Exception) {}

        return null
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun getNotificationTitle(notification: Notification): String? {

        val extras = notification.extras
        val titleString = toStringSafe(extras.getCharSequence(Notification.EXTRA_TITLE)).replace("\u2068", "").replace("\u2069", "")
        val bigTitleString = toStringSafe(extras.getCharSequence(Notification.EXTRA_TITLE_BIG)).replace("\u2068", "").replace("\u2069", "")

        var temp = StringBuilder()

        if (titleString.isNotBlank()) {
            temp.append(titleString)
            temp.append(" ")
        }

        if (bigTitleString.isNotBlank() && titleString != bigTitleString) {
            temp.append(bigTitleString)
        }

        return if (temp.isBlank()) {
            null
        } else {
            temp.toString()
        }

    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun getNotificationText(notification: Notification): String? {
        val extras = notification.extras
        val text = toStringSafe(extras.getCharSequence(Notification.EXTRA_TEXT))
        val bigText = toStringSafe(extras.getCharSequence(Notification.EXTRA_BIG_TEXT))
        val subText = toStringSafe(extras.getCharSequence(Notification.EXTRA_SUB_TEXT))
        val summaryText = toStringSafe(extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT))
        val lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)

        var temp = StringBuilder()
        if (lines == null) {
            if (text.isNotBlank()) {
                temp.append(text)
                temp.append(" ")
            }
            if (bigText.isNotBlank() && text != bigText) {
                temp.append(bigText)
                temp.append(" ")
            }
            if (subText.isNotBlank() && text != subText && bigText != subText) {
                temp.append(subText)
                temp.append(" ")
            }
            if (summaryText.isNotBlank() && text != summaryText && subText != summaryText) {
                temp.append(summaryText)
            }
        } else {
            for (i in lines.indices) {
                val line = toStringSafe(lines[i])
                temp.append(line)
                temp.append(" ")
            }
        }

        return if (temp.isBlank()) {
            null
        } else {
            temp.toString().trim()
        }
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun getPhoneNumber(notification: Notification): String? {
        val extras = notification.extras

        val number = toStringSafe(extras.getCharSequence(Notification.EXTRA_TITLE))

        if (number.isNullOrBlank() == true) {
            return null
        }
        var formatNumber = PhoneNumberUtil.M0(number)
        return if (formatNumber != null && formatNumber!!.length > 2) {
            formatNumber
        } else null
    }


    /**
     * Null or empty input gives "", and spanned text comes back as a plain String through
     * toString.
     */
    private fun toStringSafe(cs: CharSequence?): String {
        var cs: CharSequence? = cs ?: return ""
        if (cs.isEmpty()) return ""
        if (cs is SpannableString) {
            val ss = SpannableString.valueOf(cs)
            cs = ss
        }
        return cs.toString()
    }

    /**
     * For the sms category, starts from the contact check (0 known, 1 unknown), and each later
     * match overrides earlier ones: web-sent prefix gives 2, a sender of 12 or more characters
     * gives 3, a URL gives 4. For example, an unknown 11-character number whose message has a link
     * ends as 4. In the url category, only the one literal package name checked gets 1.
     */
    fun classifyMessage(packageName: String?, phoneFrom: String?, title: String?, msgContents: String): Int {
        var category = 0
        val pCategory = getPackageCategory(packageName)
        if (pCategory == 1) {
            val isUnknown = checkContactList(phoneFrom ?: "", title ?: "")
            category = isUnknown
            // Matches a bracketed web-sent tag at the very start, ignoring case and allowing
            // spaces after the first word.
            if (Pattern.compile("^\\[web\\s*발신]", Pattern.CASE_INSENSITIVE).matcher(msgContents).find()) {
                category = 2 // 미등록 발신
            }
            if (!TextUtils.isEmpty(phoneFrom) && phoneFrom!!.length >= 12) {
                category = 3 // 더미 발신
            }
            if (containsUrl(msgContents)) {
                category = 4 // URL 포함
            }
        } else if (getPackageCategory(packageName) == 2 && packageName == "com.kakao.talk") {
            category = 1
        }
        return category
    }

    /**
     * Returns 0 only when contact consent is given and the sender matches a saved contact; every
     * other path gives 1. A number must equal M0 of a stored number exactly. With no number, any
     * contact hit for the trimmed name counts as known.
     */
    private fun checkContactList(phoneFrom: String, from: String): Int {
        if (TextUtils.isEmpty(phoneFrom) && TextUtils.isEmpty(from)) {
            return 1 // 알 수 없음
        }

        // 주소록 정보를 얻기 위해 동의가 필수임
        if (NumberFormatter.getInstance().isContactAgreed(context)) {
            if (!TextUtils.isEmpty(phoneFrom)) {
                val listPhoneNum = ContactFinder(context).findByNumber(phoneFrom).results()
                if (listPhoneNum != null) {
                    val listItem = ArrayList<ContactPhone>()
                    listPhoneNum.forEach { listItem.addAll(it.phoneList) }
                    for (item in listItem) {
                        val numberString = item.mainData
                        if (numberString != null) {
                            val number = PhoneNumberUtil.M0(numberString)
                            if (phoneFrom == number) {
                                return 0 // 알려진 번호
                            }
                        }
                    }
                }
                // A number that is present but not found gives 1 without trying the name.
                return 1 // 알 수 없음
            } else if (!TextUtils.isEmpty(from)) {
                val listFrom = ContactFinder(context).findByName(from.trim()).build().results()
                if (listFrom != null && !listFrom.isEmpty()) {
                    return 0 // 알려진 번호
                }
            } else {
                return 1 // 알 수 없음
            }
        }

        return 1
    }

    /**
     * Returns true when UrlExtractor finds at least one URL.
     */
    private fun containsUrl(content: String): Boolean {
        val list = UrlExtractor().extract(content).urls()
        return if (list != null && list.size > 0) {
            true
        } else false
    }

    @Suppress("DEPRECATION")
    private fun getNetworkOperator2(context: Context): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return telephonyManager.networkOperator
    }

    /**
     * Gives an empty string when no ID has been stored.
     */
    private fun getGcmRegId(context: Context): String {
        val p = PrefStore()
        return p.getString(context, key = "KEY_GCM_REG_ID", defaultValue = "")
    }

    /**
     * Any lookup failure gives an empty version name.
     */
    private fun getAppVersionName(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA).versionName
    } catch (e: Exception) {
        ""
    }

    /**
     * Falls back to 0 when the package info cannot be read.
     */
    private fun getVersionCode(context: Context) = try {
        PackageInfoCompat.getLongVersionCode(
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)
        )
    } catch (e: Exception) {
        0L
    }

    private fun createAppInfo(context: Context) = AppInfo(
            "V3MobilePlus",
            getAppVersionName(context),
            context.packageName,
            getVersionCode(context).toString()
    )

    /**
     * Hashes ANDROID_ID with the same SHA-1 hex routine used for the device hash.
     */
    @SuppressLint("HardwareIds")
    @Suppress("DEPRECATION")
    private fun getDeviceId(context: Context): String? {
        val androidId =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        return hashDeviceValue(androidId)
    }

    /**
     * Each call builds a new adapter, and none is cached on the instance.
     */
    fun createMsgClient() =
            RemoteDetectionAdapter(context, "APP_ID", "V3MobilePlus")
}
