/*
 * Collects consent, permission, carrier, city and push-agreement states as short code strings and
 * sends them as user profile values to Dfinery and as user properties to Firebase Analytics.
 * getValue turns each property name into its code by adding one digit for each condition that
 * holds. The two name lists decide which backend receives which names. Push opt-in flags are
 * worked out from the push code before the Dfinery batch is sent. The other public methods pass
 * caller-supplied values, a JSON string array, the advertising id or the push token to Dfinery,
 * the last two on background coroutines.
 */
package com.telsarix.v3mobileplus.analytics

import kotlinx.coroutines.Dispatchers
import android.content.Context
import android.telephony.TelephonyManager
import com.telsarix.v3mobileplus.interoperation.deviceinfo.DeviceInfoManager
import com.telsarix.v3mobileplus.spoofing.SpoofingManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.igaworks.dfinery.DfineryProperties
import com.igaworks.dfinery.internal.storage.DataAccessFacade
import com.igaworks.dfinery.internal.agreement.AgreementStorage
import com.igaworks.dfinery.internal.n2.PushAgreementState
import com.igaworks.dfinery.internal.logging.PreferenceStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class UserProperty {
    /**
     * Names that go to Dfinery; the three send methods never give Dfinery a name outside this
     * list.
     */
    private val differyProperties = arrayListOf<String>(
        "tel", "region", "consent", "default_perm", "special_perm", "push"
    )
    /**
     * Names that go to Firebase; tel and region are not here, so carrier and city reach Dfinery
     * only.
     */
    private val gaProperties = arrayListOf<String>(
        "consent", "default_perm", "special_perm", "push"
    )

//    プロフィール項目例
//    "consent:「1」アプリ統計保存「2」アプリ情報に関する同意「3」マーケティング同意"
//    "tel:モバイルネットワークコード"
//    "region:都市"
//    "default_perm:「1」アドレス帳「2」電話「3」通知「4」ストレージ"
//    "special_perm:「1」通知リスナーサービス「2」利用情報アクセス「3」他のアプリの上に重ねて表示"
//    "push:「1」新着ニュースおよび提携カード相談情報に関する同意「2」広告に関する情報受信に対するユーザー同意「12」「1」+「2」"

    private fun getPermissionCode(context: Context): String {
        // Digits are added in the fixed order 1, 2, 3, one for each granted item, so notification
        // listener access plus overlay permission gives "13", and nothing granted gives an empty
        // string.
        var userProperty = ""
        // A new SpoofingManager is built here, while getValue uses the shared getInstance.
        val manager = SpoofingManager()
//        通知リスナーサービス
        val isNotificationEnable = manager.isNotificationListenerEnabled(context)
        if (isNotificationEnable) {
            userProperty += "1"
        }
//        利用情報アクセス
        val hasUsageStatsPermission = manager.hasUsageStatsPermission(context)
        if (hasUsageStatsPermission) {
            userProperty += "2"
        }
//        他のアプリの上に重ねて表示
        val canDrawOverlay = manager.canDrawOverlay(context)
        if (canDrawOverlay) {
            userProperty += "3"
        }
        return userProperty
    }

    /**
     * Each call reads current storage and system state again, and nothing is cached, so the same
     * name can give a different code from one call to the next.
     */
    private fun getValue(context: Context, propertyName: String): String {
        when (propertyName) {
            "consent" -> {
                var userProperty = ""
                val prefs = PreferenceStore()
//                アプリ統計保存
                if(AgreementStorage.isAgreed(context)) {
                    userProperty += "1"
                }
//                アプリ情報に関する同意
                if(prefs.getBoolean(context, "KEY_PRIVACY_AGREEMENT", false)) {
                    userProperty += "2"
                }
//                マーケティング同意
                val consentStorage = DataAccessFacade()
                val typeId = consentStorage.getActiveConsents()
                // The marketing digit is added when any active consent id contains the character 1
                // anywhere, so ids such as "11" or "21" also count; a null or empty list adds
                // nothing.
                if(!typeId.isNullOrEmpty() && typeId.any{it.contains("1")}) {
                    userProperty += "3"
                }
                return userProperty
            }
            "tel" -> {
                // The carrier code is the SIM operator string; any exception during the service
                // lookup or the cast gives "-1".
                return try {
                    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    val simOperator = telephonyManager.simOperator
                    simOperator
                } catch (e: Exception) {
                    "-1"
                }
            }
            "region" -> {
                val prefs = PreferenceStore()
                if (prefs.getBoolean(context, "KEY_PRIVACY_AGREEMENT", false)
                ) {
                    // runBlocking holds the calling thread until the IP lookup returns, and only
                    // the city of the first entry is used.
                    return runBlocking {
                        val ipInfo = DeviceInfoManager.getInstance().getIpInfo()
                        if (!ipInfo.isNullOrEmpty()) {
                            ipInfo[0].city
                        } else {
                            ""
                        }
                    }
                }
                // Without the privacy agreement no lookup is made and the city stays empty.
                return ""
            }
            "default_perm" -> {
                // Digits follow the fixed order contacts, phone, notification, storage; for
                // example, contacts and storage granted gives "14".
                var userProperty = ""
//                アドレス帳
                if (SpoofingManager.getInstance().hasContactsPermission(context)) {
                    userProperty += "1"
                }
//                電話
                if (SpoofingManager.getInstance().hasPhonePermission(context)) {
                    userProperty += "2"
                }
//                通知
                if (SpoofingManager.getInstance().hasNotificationPermission(context)) {
                    userProperty += "3"
                }
//                ストレージ
                if (SpoofingManager.getInstance().hasStoragePermission(context)) {
                    userProperty += "4"
                }

                return userProperty
            }
            "special_perm" -> {
                return getPermissionCode(context)
            }
            "push" -> {
                var userProperty = ""
                val prefs = PreferenceStore()
//                新着ニュースおよび提携カード相談情報に関する同意
                if (prefs.getString(context, "KEY_NEWSINFO_AGREEMENT", "N") == "Y") {
                    userProperty += "1"
                }
//                広告に対するユーザー同意
                if (prefs.getString(context, "KEY_ADVERTISEMENT_AGREEMENT", "N") == "Y") {
                    userProperty += "2"
                }

                return userProperty
            }
        }
        // Unknown property names are returned unchanged
        return propertyName
    }

    /**
     * All Dfinery names go into one map and are sent in a single call. The Firebase names are then
     * sent one at a time, and getValue runs a second time for the four names both lists share.
     */
    public fun sendAllUserProperties(context: Context) {
        val map = mutableMapOf<String, Any>()
        differyProperties.forEach {
            map[it] = getValue(context, it)
        }
        applyPushOptin(map)

        if (map.isNotEmpty()) {
            DfineryProperties.setUserProfiles(map)
        }

        gaProperties.forEach {
            FirebaseAnalytics.getInstance(context).setUserProperty(it, getValue(context, it))
        }
    }

    /**
     * Unknown names are skipped without notice. A repeated name only overwrites its map entry, but
     * it is sent to Firebase once for each time it appears.
     */
    public fun sendUserProperties(context: Context, properties: Array<String>) {
        val map = mutableMapOf<String, Any>()

        properties.forEach {
            if (differyProperties.contains(it)) {
                map[it] = getValue(context, it)
            }
        }
        // Opt-in flags are added only when push was among the requested names.
        applyPushOptin(map)

        // The Dfinery call is skipped when none of the requested names is a Dfinery name.
        if (map.isNotEmpty()) {
            DfineryProperties.setUserProfiles(map)
        }

        properties.forEach {
            if (gaProperties.contains(it)) {
                FirebaseAnalytics.getInstance(context).setUserProperty(it, getValue(context, it))
            }
        }
    }

    /**
     * Opt-in flags are not worked out on this path, so only the raw push code reaches Dfinery.
     */
    public fun sendUserProperty(context: Context, property: String) {
        if (differyProperties.contains(property)) {
            DfineryProperties.setUserProfile(property, getValue(context, property))
        }
        if (gaProperties.contains(property)) {
            FirebaseAnalytics.getInstance(context).setUserProperty(property, getValue(context, property))
        }
    }

    /**
     * The value is stored as its toString form, so the number 5 is stored as "5".
     */
    public fun setUserProfileValue(property: String, value: Any) {
        DfineryProperties.setUserProfile(property, value.toString())
    }

    /**
     * value must be a JSON array of strings; for example, ["a","b"] sends a and b as the values of
     * the profile array.
     */
    public fun sendUserPropertyForArray(property: String, value: String) {
        val typeToken = object: TypeToken<List<String>>(){}.type
        val returnClass = try {
            val list: List<String> = Gson().fromJson(value, typeToken)
            list.toTypedArray()
        } catch (_: Exception){
            // Malformed JSON, or a null parse result that fails the non-null declaration, sends an
            // empty array instead.
            arrayOf()
        }
        DfineryProperties.setUserProfile(property, *returnClass)
    }

    public fun setGoogleAdvertisingId(context: Context) {
        // Reading the advertising id blocks, so it runs on the IO dispatcher. The scope is not
        // kept, so this method returns at once and the caller cannot cancel the job.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                DfineryProperties.setGoogleAdvertisingId(advertisingIdInfo.id, advertisingIdInfo.isLimitAdTrackingEnabled)
            } catch (e: Exception) {
                // Advertising id is unavailable; nothing is sent
            }
        }
    }

    /**
     * Turns the push code into two booleans: "" sets both false, "1" sets news only, "2" sets ads
     * only, and anything else, such as "12", sets both true. A map without push is left unchanged.
     */
    private fun applyPushOptin(map: MutableMap<String, Any>) {
        if (map["push"] != null) {
//                "push:「1」新着ニュースおよび提携カード相談情報に関する同意「2」広告に関する情報受信に対するユーザー同意「""」その他"
            val pushOption  = map["push"].toString()
            if (pushOption.isEmpty()) {
                map["df_push_optin"] = false
                map["df_push_ads_optin"] = false

            } else if (pushOption == "1") {
                map["df_push_optin"] = true
                map["df_push_ads_optin"] = false

            } else if (pushOption == "2") {
                map["df_push_optin"] = false
                map["df_push_ads_optin"] = true

            } else {
                map["df_push_optin"] = true
                map["df_push_ads_optin"] = true
            }
        }
    }

    public fun setPushTokenToDfinery(context:  Context) {
        // The token is read off the main thread; an empty token sends nothing, so Dfinery keeps
        // whatever token it had before.
        CoroutineScope(Dispatchers.IO).launch {
            val token = PushAgreementState.getRegistrationId(context)
            if (token.isNotEmpty()) {
                DfineryProperties.setPushToken(token)
            }
        }
    }
}
