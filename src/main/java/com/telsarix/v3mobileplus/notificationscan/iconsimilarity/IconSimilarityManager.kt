/*
 * Compares a notification's large icon with reference vector icons kept for watched messenger
 * packages and raises a phishing alert when they look alike. startCalculate rebuilds the
 * package-to-resource map through loadIconResourceMap on each call. It then renders each reference
 * icon with getVectorIconBitmap and the posted icon with getLargeIconBitmap. Both are hashed on
 * the Default dispatcher and compared by Hamming distance. A close match is saved as an
 * AlarmScanData and announced on the Main thread, after which no further icons are checked.
 */
package com.telsarix.v3mobileplus.notificationscan.iconsimilarity

import android.app.Notification
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.VectorDrawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.toBitmapOrNull
import com.telsarix.database.entity.AlarmScanData
import com.telsarix.v3mobileplus.R
import com.telsarix.v3mobileplus.notificationscan.NotificationScanConstants
import com.telsarix.v3mobileplus.notificationscan.NotificationScanManager
import com.telsarix.v3mobileplus.notificationscan.item.PackageItem
import com.google.gson.Gson
import com.igaworks.dfinery.internal.config.MplConfig
import com.igaworks.dfinery.internal.logging.Logger2
import com.igaworks.dfinery.internal.similarity.SimilarityProcessor
import com.igaworks.dfinery.internal.storage.DataAccessFacade
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object IconSimilarityManager {

    /**
     * Built on first use; the default lazy mode is synchronized, so concurrent first calls still
     * create one processor.
     */
    private val similarityProcessor by lazy {
        createProcessor()
    }

    private fun createProcessor() = SimilarityProcessor()

    /**
     * Shared state that each startCalculate call overwrites; it is null when the last load threw.
     */
    private var iconResourceMap: HashMap<String, ArrayList<Int>>? = null

    /**
     * Draws the large icon at its intrinsic size. Returns null when there is no large icon, it
     * cannot be loaded or converted, or anything throws.
     */
    private fun getLargeIconBitmap(context: Context, notification: Notification): Bitmap? {

        try {
            notification.getLargeIcon()?.loadDrawable(context)?.let {
                return it.toBitmapOrNull(
                    width = it.intrinsicWidth,
                    height = it.intrinsicHeight,
                    config = Bitmap.Config.ARGB_8888
                )
            }
        } catch (ex: Exception) {
        }

        return null
    }

    /**
     * Renders resId at the system large-icon size, or at the posted large icon's intrinsic size
     * when one loads, so it matches the bitmap from getLargeIconBitmap. Returns null for drawables
     * that are not VectorDrawable, or on any exception.
     */
    private fun getVectorIconBitmap(
        context: Context,
        resId: Int,
        notification: Notification
    ): Bitmap? {

        try {
            var mWidth =
                context.resources.getDimensionPixelOffset(android.R.dimen.notification_large_icon_width)

            var mHeight =
                context.resources.getDimensionPixelOffset(android.R.dimen.notification_large_icon_height)

            //큰 아이콘이 있으면 그 크기로 그린다
            notification.getLargeIcon()?.loadDrawable(context)?.let {
                mWidth = it.intrinsicWidth
                mHeight = it.intrinsicHeight
            }

            val drawable = ContextCompat.getDrawable(context, resId)
            if (drawable is VectorDrawable) {
                // mutate gives this drawable its own state, so setBounds here does not change
                // other users of the same resource.
                val wrapDrawable: Drawable = DrawableCompat.wrap(drawable).mutate()
                val bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888)
                val canvas = android.graphics.Canvas(bitmap)
                wrapDrawable.setBounds(0, 0, canvas.width, canvas.height)
                wrapDrawable.draw(canvas)
                return bitmap
            }
        } catch (ex: Exception) {
        }

        return null
    }

    /**
     * Keeps only packages found both in the url list of the scan filter and in sns_detect_pkg, and
     * only com.kakao.talk receives icon ids. Any exception, such as an unparsable filter, yields
     * null.
     */
    private fun loadIconResourceMap(context: Context): HashMap<String, ArrayList<Int>>? {
        try {
            var resourceMap = HashMap<String, ArrayList<Int>>()

            //감지 대상 패키지 설정을 가져온다
            val detectedPackages = MplConfig.getInstance().getNotificationScanPackageFilter(
                context,
                "{\"sms\":[\"com.samsung.android.messaging\",\"com.google.android.apps.messaging\",\"com.android.mms\"]\n ,\"url\" : [\"com.kakao.talk\"]}"
            )

            val detectPkg = Gson().fromJson(detectedPackages, PackageItem::class.java)

            var detectPackageNames: MutableList<String> = ArrayList()
            for (pkg in context.resources.getStringArray(R.array.sns_detect_pkg)) {
                if (detectPkg.url.contains(pkg)) {
                    detectPackageNames.add(pkg)
                }
            }
            for (pkg in detectPackageNames) {
                if (pkg == "com.kakao.talk") {
                    val typedArray = context.resources.obtainTypedArray(R.array.globe_kakao_icon)
                    val length = typedArray.length()
                    for (i in 0 until length) {
                        // A new list is made each pass but stored only when the key is absent, so
                        // all ids collect in one list per package.
                        var iconList: ArrayList<Int> = ArrayList()
                        if (resourceMap[pkg] == null) {
                            resourceMap[pkg] = iconList
                        }
                        // Entries that are not resources give 0, which getVectorIconBitmap cannot
                        // load and turns into null.
                        resourceMap[pkg]?.add(
                            typedArray.getResourceId(
                                i,
                                0
                            )
                        )
                    }
                    // Releases the TypedArray; it must come after the last getResourceId read.
                    typedArray.recycle()
                }
            }

            return resourceMap
        } catch (ex: Exception) {

        }

        return null
    }

    suspend fun startCalculate(
        context: Context,
        notification: Notification,
        packageName: String?,
        title: String?,
        contents: String?,
        detectedTime: Long,
        alarmType: Int,
    ) {

        // Without a package name no map key can match.
        if (packageName == null) {
            return
        }

        val contentsStr: String = contents.orEmpty()
        val titleStr: String = title.orEmpty()

        // Reloaded on every call, so filter changes apply to the next notification.
        iconResourceMap = loadIconResourceMap(context)
        if (iconResourceMap == null) {
            return
        }

        if (iconResourceMap?.containsKey(packageName) == false) {
            return
        }

        val pList = iconResourceMap ?: return
        // Walks every entry, but only the one equal to packageName does work.
        for ((key, value) in pList) {
            if (packageName == key) {
                for (resId in value) {
                    val original: Bitmap? = getVectorIconBitmap(context, resId, notification)
                    // The same large icon is decoded again for each reference id.
                    val compare: Bitmap? = getLargeIconBitmap(context, notification)
                    var matched = false

                    // Hashing runs off the caller's thread; the function resumes in the caller's
                    // context afterwards.
                    withContext(Dispatchers.Default) {
                        val hashA =
                            similarityProcessor.computeHash(original, 1)
                        val hashB =
                            similarityProcessor.computeHash(compare, 2)

                        // A null hash skips this reference icon; matched stays false and the loop
                        // goes on.
                        if (hashA == null || hashB == null) {
                            return@withContext
                        }

                        val distance = similarityProcessor.hammingDistance(hashA, hashB)
                        Logger2.info("AVMPL", "APP1062 - $distance")
                        //Hamming Distance가 5 이하면 유사한 패턴 - 피싱 검출
                        if (distance <= 5) {
                            matched = true
                            val data = AlarmScanData()
                            data.packageName = key
                            data.detectedTime = detectedTime
                            data.detectType = 2
                            data.alarmType = alarmType
                            data.title = titleStr //보여질 내용은 알림텍스트로 한다
                            data.contents = contentsStr //보여질 내용은 알림텍스트로 한다
                            data.category = 0
                            data.level = 2
                            // The record is saved on the Default thread before the alert is shown.
                            val dataAccessFacade = DataAccessFacade()
                            dataAccessFacade.saveAlarmScan(data)

                            // Taking the notification id and showing the alert both happen on
                            // Main, nested inside the Default block.
                            withContext(Dispatchers.Main) {
                                val id = NotificationScanManager.getInstance()
                                    .nextNotificationId()
                                NotificationScanManager.getInstance().showPhishingNotification(
                                    context,
                                    NotificationScanConstants.NOTI_TYPE.ICON,
                                    id,
                                    data
                                )
                            }
                        }
                    }
                    // Stops at the first match, so one call raises at most one alert.
                    if (matched) break
                }
            }
        }
    }
}
