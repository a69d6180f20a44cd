/*
 * Scans posted notifications for phishing and turns stored scan results into user alerts.
 * classifyPackage decides whether a source app is treated as an SMS app (1), a URL app (2) or
 * neither (0). onNotificationPosted copies the title, body and a digits-only phone number into
 * shared fields on the singleton and passes them to background coroutines. Each call overwrites
 * the values left by the previous call. Scan levels are stored as JSON in preferences, read back
 * with an optional age cutoff, and stored alarm scans older than fourteen days can be pruned.
 */
package com.telsarix.v3mobileplus.notificationscan

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmapOrNull
import com.telsarix.database.entity.AlarmScanData
import com.telsarix.v3mobileplus.R
import com.telsarix.v3mobileplus.mainwebview.MainActivity
import com.telsarix.v3mobileplus.notificationscan.item.PackageItem
import com.telsarix.v3mobileplus.notificationscan.item.SmsItem
import com.telsarix.v3mobileplus.notificationscan.item.UrlItem
import com.telsarix.v3mobileplus.notificationscan.iconsimilarity.IconSimilarityManager
import com.telsarix.v3mobileplus.utils.notification.AntiVirusNotificationUtil
import com.google.gson.Gson
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.igaworks.dfinery.internal.logging.PackageUtil
import com.igaworks.dfinery.internal.config.MplConfig
import com.igaworks.dfinery.internal.contacts.EmailExtractor
import com.igaworks.dfinery.internal.logging.PreferenceStore
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper
import com.igaworks.dfinery.internal.scan.ScanItem
import com.igaworks.dfinery.internal.storage.DataAccessFacade
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

class NotificationScanManager {
    /**
     * Milliseconds in one day, 86,400,000; getCutoffTime multiplies it by a day count.
     */
    private val oneDayMillis: Long = 24L * 60L * 60L * 1000L
    /**
     * Kept as a function value, so deleteOldScanData reaches getCutoffTime through this field and
     * not by a direct call.
     */
    private val cutoffTimeProvider: (Int) -> Long = ::getCutoffTime
    /**
     * Starts at 1; the atomic keeps IDs unique when several threads ask for one at once.
     */
    private val counter: AtomicInteger = AtomicInteger(1)
    /**
     * Shared scratch state written by the extract and ticker helpers and read later in the same
     * onNotificationPosted call.
     */
    private var title: String? = null
    private var text: String? = null
    private var phoneNumber: String? = null

    companion object {
        @Volatile
        private var instance: NotificationScanManager? = null
        /**
         * Folds level 3 into 2 and keeps 1 as 1; any other value passes through unchanged, so 2
         * stays 2 and 5 stays 5.
         */
        private val levelNormalizer: (Int) -> Int = {
            when (it) {
                1 ->
                    1
                3 ->
                    2
                else ->
                    it
            }
        }

        fun getInstance(): NotificationScanManager {
            return instance ?: synchronized(this) {
                instance ?: NotificationScanManager().also { instance = it }
            }
        }

        fun getLevelNormalizer(): (Int) -> Int = levelNormalizer
    }

    /**
     * Returns the current value and then increments, so the first IDs are 1, 2, 3.
     */
    fun nextNotificationId(): Int = counter.getAndIncrement()

    /**
     * After this call, nextNotificationId hands out 1 again, so earlier IDs can repeat.
     */
    fun resetCounter() {
        counter.set(1)
    }

    /**
     * The JSON literal is the default that the config filter receives; it lists SMS apps under
     * "sms" and one messenger under "url". A package found in both lists returns 1, because the
     * sms check runs first.
     */
    fun classifyPackage(context: Context, packageName: String?): Int {
        val input = MplConfig.getInstance().getNotificationScanPackageFilter(
            context,
            "{\"sms\":[\"com.samsung.android.messaging\",\"com.google.android.apps.messaging\",\"com.android.mms\"]\n ,\"url\" : [\"com.kakao.talk\"]}"
        )
        // The filter is fetched and parsed again on every call, so a changed config takes effect
        // immediately.
        val item: PackageItem = Gson().fromJson(input, PackageItem::class.java)
        return when {
            item.sms.contains(packageName) -> 1
            item.url.contains(packageName) -> 2
            else -> 0
        }
    }

    /**
     * notiType follows classifyPackage, where 1 is SMS and 2 is URL.
     */
    fun onNotificationPosted(context: Context, notiType: Int, noti: Notification, pkgName: String, detectedTime: Long) {
        // SMS notifications on Android 15 (VANILLA_ICE_CREAM) and later are read from the ticker
        // text. All other cases read the extras bundle.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM || notiType != 1) {
            val extras = noti.extras
            if (extras == null || extras.isEmpty) {
                return
            }
            text = extractText(extras)
            phoneNumber = extractPhoneNumber(extras)
            title = extractTitle(extras)
            // Stops only when all three fields are null; a notification with just a title still
            // goes on.
            if (title == null && text == null && phoneNumber == null) {
                return
            }
        } else {
            // If reading the ticker throws, the exception is dropped and the method carries on
            // with whatever the fields hold.
            try {
                val ticker = noti.tickerText?.toString()?.trim()
                if (ticker.isNullOrBlank()) {
                    return
                }
                parseTickerText(noti, ticker)
            } catch (e: Exception) {
            }
        }

        // For URL-type notifications, the icon comparison always starts. Message processing
        // continues only if the text yields at least one email address.
        if (notiType == 2) {
            // Copied into locals so the coroutine keeps this call's values even if a later
            // notification overwrites the fields first.
            val iconTitle = title
            val iconText = text
            CoroutineScope(Dispatchers.IO).launch {
                IconSimilarityManager.startCalculate(context, noti, pkgName, iconTitle, iconText, detectedTime, notiType)
            }
            val emails = EmailExtractor().extractEmails(text)
            if (emails.isEmpty()) {
                return
            }
        }

        // For notiType 1 and 0, the notification always reaches this point once extraction has
        // produced something.
        val notiInfo = NotiInfoData(pkgName, title, phoneNumber, text, detectedTime, notiType)
        // Each call starts a new unscoped IO coroutine, so the work is not cancelled with any
        // caller lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            MsgClientWrapper().processNotiInfo(context, notiInfo)
        }
    }

    private fun parseTickerText(noti: Notification, tickerString: String) {
        // With limit 2 only the first colon splits, so "Bob: see 10:30" gives title "Bob" and text
        // "see 10:30". Without a colon all three fields are cleared.
        val tokens = tickerString.split(":", limit = 2).map { it.trim() }
        if (tokens.size == 2) {
            title = tokens[0]
            // normalizeDigitsOnly keeps only the digits, so a name like "Bob" becomes empty and
            // phoneNumber ends up null. "010-1234" becomes "0101234", which is accepted because it
            // has more than 2 digits.
            val number = PhoneNumberUtil.normalizeDigitsOnly(tokens[0])
            phoneNumber = number?.takeIf { it.isNotBlank() && it.length > 2 }
            text = tokens[1]
        } else {
            title = null
            phoneNumber = null
            text = null
        }
    }

    /**
     * Returns "" for both null and empty input, so callers can use isNotBlank and equality checks
     * without null handling.
     */
    fun toSafeString(sequence: CharSequence?): String {
        if (sequence.isNullOrEmpty()) {
            return ""
        }
        // Spanned text is copied to a plain String, which drops its styling spans.
        return if (sequence is SpannableString) {
            SpannableString.valueOf(sequence).toString()
        } else {
            sequence.toString()
        }
    }

    /**
     * Builds one space-joined body from the text extras and returns null when nothing non-blank is
     * found.
     */
    private fun extractText(bundle: Bundle): String? {
        val bodyText = toSafeString(bundle.getCharSequence(Notification.EXTRA_TEXT))
        val bigText = toSafeString(bundle.getCharSequence(Notification.EXTRA_BIG_TEXT))
        val subText = toSafeString(bundle.getCharSequence(Notification.EXTRA_SUB_TEXT))
        val summaryText = toSafeString(bundle.getCharSequence(Notification.EXTRA_SUMMARY_TEXT))
        val textLines = bundle.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)
        val sb = StringBuilder()

        // When the inbox-style text lines are present, only those lines are used, and the single
        // body, big, sub and summary texts are ignored.
        if (textLines == null) {
            if (bodyText.isNotBlank()) {
                sb.append(bodyText).append(" ")
            }
            // Skips values equal to an earlier one: body "Hi" with big text "Hi" gives "Hi", while
            // big text "Hi there" gives "Hi Hi there".
            if (bigText.isNotBlank() && bodyText != bigText) {
                sb.append(bigText).append(" ")
            }
            if (subText.isNotBlank() && bodyText != subText && bigText != subText) {
                sb.append(subText).append(" ")
            }
            if (summaryText.isNotBlank() && bodyText != summaryText && subText != summaryText) {
                sb.append(summaryText)
            }
        } else {
            for (value in textLines) {
                sb.append(toSafeString(value)).append(" ")
            }
        }

        // A result made only of spaces counts as no text. Trimming removes the trailing separator
        // left by the last append.
        if (sb.isBlank()) {
            return null
        }
        return sb.toString().trim()
    }

    private fun extractTitle(bundle: Bundle): String? {
        // Strip the Unicode directional isolate marks around the title
        val titleText = toSafeString(bundle.getCharSequence(Notification.EXTRA_TITLE))
            .replace("\u2068", "")
            .replace("\u2069", "")
        val bigTitle = toSafeString(bundle.getCharSequence(Notification.EXTRA_TITLE_BIG))
            .replace("\u2068", "")
            .replace("\u2069", "")
        // Joins the title and big title with a space and skips the big title when it equals the
        // title. Because there is no trim, a title "Alice" alone comes back as "Alice " with a
        // trailing space.
        val sb = StringBuilder()
        if (titleText.isNotBlank()) {
            sb.append(titleText).append(" ")
        }
        if (bigTitle.isNotBlank() && titleText != bigTitle) {
            sb.append(bigTitle)
        }
        return if (sb.isBlank()) null else sb.toString()
    }

    /**
     * Uses only the raw title, without removing the isolate marks, and treats its digits as the
     * sender's number.
     */
    private fun extractPhoneNumber(bundle: Bundle): String? {
        val titleText = toSafeString(bundle.getCharSequence(Notification.EXTRA_TITLE))
        if (titleText.isBlank()) {
            return null
        }
        val number = PhoneNumberUtil.normalizeDigitsOnly(titleText)
        // Needs more than two digits, so "A1" gives null, while "+82 10" gives "8210".
        return number?.takeIf { it.length > 2 }
    }

    /**
     * Stores a copy of the item with its level normalized; mode 1 saves only items whose
     * normalized level is 1.
     */
    fun saveItemLevel(context: Context, item: ScanItem, mode: Int) {
        val newLevel = levelNormalizer(item.level)
        if (mode == 1 &&
            newLevel != 1
        ) {
            return
        }
        // SMS and URL results each have a single preference slot, so a save replaces the previous
        // one. Other ScanItem types are not stored.
        when (item) {
            is SmsItem -> {
                val copy = SmsItem(item.category, newLevel, item.detectTime, item.detectType)
                PreferenceStore().putString(context, "SMS_ITEM", Gson().toJson(copy))
            }
            is UrlItem -> {
                val copy = UrlItem(item.category, newLevel, item.detectTime, item.detectType)
                PreferenceStore().putString(context, "URL_ITEM", Gson().toJson(copy))
            }
        }
    }

    fun loadSmsItem(context: Context, cutoffTime: Long = -1L): SmsItem {
        val input = PreferenceStore().getString(context, "SMS_ITEM", "")
        // Gson returns null for the empty default string, so a missing entry falls through to a
        // fresh SmsItem.
        val item = Gson().fromJson(input, SmsItem::class.java)
        if (item != null) {
            // -1 turns off the age check. Otherwise, an item detected before cutoffTime is treated
            // as absent and a default item is returned.
            if (cutoffTime == -1L || item.detectTime >= cutoffTime) {
                return item
            }
        }
        return SmsItem()
    }

    fun loadUrlItem(context: Context, cutoffTime: Long = -1L): UrlItem {
        val input = PreferenceStore().getString(context, "URL_ITEM", "")
        // The same missing-entry and cutoff rules as loadSmsItem apply, using the URL_ITEM key.
        val item = Gson().fromJson(input, UrlItem::class.java)
        if (item != null) {
            if (cutoffTime == -1L || item.detectTime >= cutoffTime) {
                return item
            }
        }
        return UrlItem()
    }

    fun deleteOldScanData() {
        try {
            // A cutoff of 14 days is now minus 1,209,600,000 ms. Scans before that are deleted,
            // and any failure is dropped without notice.
            val cutoffTime = cutoffTimeProvider(14)
            DataAccessFacade().deleteAlarmScansBefore(cutoffTime)
        } catch (e: Exception) {
        }
    }

    private fun getCutoffTime(days: Int): Long {
        // The Int day count is widened to Long by the multiplication, so large day counts do not
        // overflow Int.
        return System.currentTimeMillis() - days * oneDayMillis
    }

    /**
     * Shows a high-priority alert for a detected scan. It does nothing unless the user enabled
     * phishing detection and the source app's label can be resolved.
     */
    fun showPhishingNotification(
        context: Context,
        type: NotificationScanConstants.NOTI_TYPE,
        count: Int,
        alarmScanData: AlarmScanData
    ) {
        val preferenceStore = PreferenceStore()
        // Defaults to false, so no alert is shown until the preference is set to true.
        val isEnable = preferenceStore.getBoolean(context, "KEY_PHISHING_DETECTION_ENABLE", false)
        if (!isEnable) {
            return
        }
        // The extras tell MainActivity to open the phishing screen. SINGLE_TOP reuses an existing
        // top instance instead of stacking another one.
        val intent = Intent(context, MainActivity::class.java).apply {
            putExtra("noti_type", 60)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        }
        try {
            var drawable: Drawable? = null
            val title: String
            val content: String
            val packageName = PackageUtil.getAppLabel(context, alarmScanData.packageName)
            if (packageName == null) {
                return
            }
            // When several detections are batched, a summary alert is built. With count 3, the
            // content names this app and passes "2" for the others.
            if (count > 1) {
                title = String.format(
                    context.resources.getString(R.string.PSHNG_NOTI_ALERT04),
                    count
                )
                content = String.format(
                    context.resources.getString(R.string.PSHNG_NOTI_DES02),
                    packageName,
                    (count - 1).toString()
                )
                drawable = ContextCompat.getDrawable(context, R.drawable.icon_phising_type_warning)
            } else {
                // Each type picks its own title string and icon. The content text is built the
                // same way for all three, from the app label and the scan title.
                when (type) {
                    NotificationScanConstants.NOTI_TYPE.RISK -> {
                        title = String.format(
                            context.resources.getString(R.string.PSHNG_NOTI_ALERT01),
                            context.resources.getString(R.string.PHSNG_RESULT_WARNING)
                        )
                        content = String.format(
                            context.resources.getString(R.string.PSHNG_NOTI_DES01),
                            packageName,
                            alarmScanData.title
                        )
                        drawable = ContextCompat.getDrawable(context, R.drawable.icon_phising_type_warning)
                    }
                    NotificationScanConstants.NOTI_TYPE.OBSERVATION -> {
                        title = String.format(
                            context.resources.getString(R.string.PSHNG_NOTI_ALERT02),
                            context.resources.getString(R.string.PHSNG_RESULT_CAUTION)
                        )
                        content = String.format(
                            context.resources.getString(R.string.PSHNG_NOTI_DES01),
                            packageName,
                            alarmScanData.title
                        )
                        drawable = ContextCompat.getDrawable(context, R.drawable.icon_phising_type_caution)
                    }
                    NotificationScanConstants.NOTI_TYPE.ICON -> {
                        title = String.format(
                            context.resources.getString(R.string.PSHNG_NOTI_ALERT03),
                            context.resources.getString(R.string.PHSNG_RESULT_CAUTION)
                        )
                        content = String.format(
                            context.resources.getString(R.string.PSHNG_NOTI_DES01),
                            packageName,
                            alarmScanData.title
                        )
                        drawable = ContextCompat.getDrawable(context, R.drawable.icon_phising_type_int)
                    }
                }
                // The scan data is attached only to single-detection alerts, so a summary alert
                // opens the activity without alarm_data.
                intent.putExtra("alarm_data", Gson().toJson(alarmScanData))
            }
            // The same request code together with FLAG_UPDATE_CURRENT replaces the extras of any
            // earlier pending intent, so tapping always opens the latest alert.
            val pendIntent =
                ActivityCompatHelper().createPendingIntent(
                    context,
                    19550319,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            // Notification channels exist from Android 8.0 (O) on; older versions use the builder
            // without a channel.
            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationCompat.Builder(context, AntiVirusNotificationUtil.rtsChannelId)
            } else {
                NotificationCompat.Builder(context)
            }

            builder.setContentTitle(title)
            builder.setContentText(content)
            if (drawable != null) {
                // Renders the drawable at the system's large-icon size. If it cannot be converted,
                // the icon is left out instead of failing.
                val icon = drawable.toBitmapOrNull(
                    context.resources.getDimensionPixelOffset(android.R.dimen.notification_large_icon_width),
                    context.resources.getDimensionPixelOffset(android.R.dimen.notification_large_icon_height),
                    Bitmap.Config.ARGB_8888
                )
                if (icon != null) {
                    builder.setLargeIcon(icon)
                }
            }

            builder.setSubText(context.getString(R.string.PHSNG_TXT01))
            builder.setPriority(NotificationCompat.PRIORITY_HIGH)
            builder.setContentIntent(pendIntent)
            builder.setSmallIcon(R.drawable.v3_plus_alarm_scan_noti)
            builder.setShowWhen(true)
            builder.setOngoing(false)
            builder.setAutoCancel(true)
            builder.setTicker(context.resources.getString(R.string.COMMON_PRODUCT_SHORT_NAME))

            val notificationManager = NotificationManagerCompat.from(context)
            // The alert is posted only when notification permission is granted. Because it reuses
            // the same ID each time, a new alert replaces the one already shown.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                notificationManager.notify(19550319, builder.build())
            }
        } catch (e: Exception) {
        }
    }
}
