/*
 * Builds the user's consent flags, posts them with device details as JSON to the push_agree
 * endpoint, and stores what the server confirms. buildPushData turns stored consent values into
 * PushData entries. sendPushAgreement checks for Google Play services, then gathers device fields
 * and calls postAgreement on Dispatchers.IO. postAgreement turns the HTTP exchange into 0 or -1,
 * and the caller delivers that through the callback on the main thread. When the response body
 * reports status 200, saveAgreements writes the sent consents, the server's agreement time and the
 * current EULA state back to preferences and reports user properties.
 */
package com.telsarix.v3mobileplus.gcm

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.telsarix.v3mobileplus.analytics.UserProperty
import com.telsarix.v3mobileplus.utils.RemoteUtil
import com.google.gson.Gson
import com.igaworks.dfinery.internal.agreement.AgreementStorage
import com.igaworks.dfinery.internal.logging.NetworkUtils
import com.igaworks.dfinery.internal.logging.PackageUtil
import com.igaworks.dfinery.internal.logging.PreferenceStore
import kotlinx.coroutines.Dispatchers
import com.igaworks.dfinery.internal.n2.PushAgreementCallback
import com.igaworks.dfinery.internal.n2.PushAgreementState
import com.igaworks.dfinery.internal.n2.PushRegistration
import com.igaworks.dfinery.internal.n2.UserPropertyReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets

class PushAgreementHandler {
    /**
     * Both timeouts are in seconds; postAgreement multiplies them by 1000, so each becomes 10000
     * ms.
     */
    private val connectTimeout: Int = 10
    private val readTimeout: Int = 10
    private val agreeUrl: String

    init {
        // The URL is built once, when the handler is constructed, so every request from this
        // instance uses the serverUrl read at that moment.
        agreeUrl = RemoteUtil.serverUrl + "/" + "push_agree"
    }

    /**
     * Returns four entries in a fixed order: EulaAgree, EventAd, NewsInfo, EulaPrivAgree. EventAd
     * and NewsInfo are stored strings passed through unchanged, with "N" when absent. The other
     * two are booleans converted to "Y" or "N".
     */
    fun buildPushData(context: Context): ArrayList<PushData> {
        val pushDataList = ArrayList<PushData>()
        val preferenceStore = PreferenceStore()

        // The EULA flag comes from AgreementStorage rather than from the preference keys used
        // below.
        val eulaAgreement = if (AgreementStorage.isAgreed(context)) {
            "Y"
        } else {
            "N"
        }

        pushDataList.add(PushData(AGREEMENT_TYPE.EulaAgree.key, eulaAgreement))

        pushDataList.add(
            PushData(
                AGREEMENT_TYPE.EventAd.key,
                preferenceStore.getString(
                    context,
                    "KEY_ADVERTISEMENT_AGREEMENT",
                    "N"
                )
            )
        )

        pushDataList.add(
            PushData(
                AGREEMENT_TYPE.NewsInfo.key,
                preferenceStore.getString(
                    context,
                    "KEY_NEWSINFO_AGREEMENT",
                    "N"
                )
            )
        )

        // Privacy consent is kept as a Boolean, unlike the two string keys above, so it is mapped
        // to "Y" or "N" here.
        val privacyAgreement = if (preferenceStore.getBoolean(
                context,
                "KEY_PRIVACY_AGREEMENT",
                false
            )) {
            "Y"
        } else {
            "N"
        }

        pushDataList.add(PushData(AGREEMENT_TYPE.EulaPrivAgree.key, privacyAgreement))

        return pushDataList
    }

    /**
     * Gives an empty string when no registration id is stored, and that empty value is sent as it
     * is.
     */
    private fun loadGcmRegId(context: Context): String {
        val preferenceStore = PreferenceStore()
        return preferenceStore.getString(
            context,
            "KEY_GCM_REG_ID",
            ""
        )
    }

    // Maps the SIM operator code (MCC + MNC) to a Korean carrier.
    private fun detectTelecom(context: Context): DEVICETel {
        var deviceType: DEVICETel
        try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // A null operator code, or any exception from the lookup or the cast, yields UNKNOWN.
            // For example, "45005" maps to SKT and "45001" maps to UNKNOWN.
            val operator = telephonyManager.simOperator ?: return DEVICETel.UNKNOWN
            deviceType = when (operator) {
                "45002", "45004", "45008" -> DEVICETel.KT
                "45003", "45005" -> DEVICETel.SKT
                "45006" -> DEVICETel.LGT
                else -> DEVICETel.UNKNOWN
            }
        } catch (e: Exception) {
            return DEVICETel.UNKNOWN
        }
        return deviceType
    }

    private fun saveAgreements(
        context: Context,
        agreementTimeEpochMillis: Long,
        pushDataList: ArrayList<PushData>
    ) {
        val preferenceStore = PreferenceStore()
        // The registered flag is written before the zero check. A response with agreeTime 0 still
        // marks the device as registered but skips every other write and the reporting.
        preferenceStore.putBoolean(context, "KEY_GCM_REGISTERD", true)

        // The epoch milliseconds are stored as text; for example, 12345L is stored as "12345".
        val agreementTime = agreementTimeEpochMillis.toString()
        if (agreementTimeEpochMillis == 0L) {
            return
        }

        // Entries whose name matches no branch are skipped without any write.
        for (data in pushDataList) {
            when (data.name) {
                AGREEMENT_TYPE.EventAd.key -> {
                    preferenceStore.putString(context, "KEY_ADVERTISEMENT_AGREEMENT", data.agree)
                    preferenceStore.putString(context, "KEY_ADVERTISEMENT_AGREEMENT_DATE", agreementTime)
                }

                AGREEMENT_TYPE.NewsInfo.key -> {
                    preferenceStore.putString(context, "KEY_NEWSINFO_AGREEMENT", data.agree)
                    preferenceStore.putString(context, "KEY_NEWSINFO_AGREEMENT_DATE", agreementTime)
                }

                // Only the privacy entry is stored back; the EulaAgree entry sent by
                // buildPushData is never stored back here.
                AGREEMENT_TYPE.EulaPrivAgree.key -> {
                    AgreementStorage.setPrivacyEulaAgreed(context, data.agree == "Y")
                }
            }
        }

        // Records the EULA time and flag as AgreementStorage holds them now, after the privacy
        // flag was updated in the loop above.
        val sentPreferenceStore = PreferenceStore()
        sentPreferenceStore.putLong(
            context,
            "KEY_SENT_EULA_AGREE_DATE",
            AgreementStorage.getAgreedTime(context)
        )
        PreferenceStore().putBoolean(
            context,
            "KEY_SENT_IS_EULA_AGREE",
            AgreementStorage.isAgreed(context)
        )

        val appVersionName = PushAgreementState.getAppVersionName(context)
        PreferenceStore().putString(context, "KEY_SENT_APP_VERSION", appVersionName)

        // Reporting runs last, after all the preference writes in this method.
        UserPropertyReporter.INSTANCE.reportAgreements(context)
        UserProperty().sendUserProperties(context, arrayOf("push", "consent"))
    }

    /**
     * The callback is optional. A null callback still sends the request and saves the results.
     */
    fun sendPushAgreement(
        context: Context,
        pushDataList: List<PushData>,
        callback: PushAgreementCallback?
    ) {
        // If the check throws, onError("100") runs at once on the caller's thread and nothing is
        // sent.
        try {
            PushRegistration.ensureGmsInstalled(context)
        } catch (e: Exception) {
            callback?.onError("100")
            return
        }

        // Device data and the HTTP call run on the Dispatchers.IO dispatcher; the callback is switched to
        // Dispatchers.Main only after postAgreement returns.
        CoroutineScope(Dispatchers.IO).launch {

            val androidId = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID
            )
            val gcmRegId = loadGcmRegId(context)
            val telecom = detectTelecom(context)
            val deviceModel = NetworkUtils.getDeviceModel(true)
            val deviceVersion = Build.VERSION.RELEASE
            val appVersionName = PackageUtil.getVersionName(context, context.packageName)

            // The caller's list is copied into a new ArrayList when this coroutine builds the
            // payload.
            val pushInfoToServer = PushInfoToServer(
                androidId,
                gcmRegId,
                telecom.key,
                deviceModel,
                deviceVersion,
                appVersionName,
                ArrayList(pushDataList)
            )

            // Blocks this IO coroutine for the whole HTTP exchange, up to the two 10-second
            // timeouts.
            val result = postAgreement(context, pushInfoToServer)
            withContext(Dispatchers.Main) {
                when (result) {
                    -1 -> callback?.onFailure()
                    0 -> callback?.onSuccess()
                    else -> callback?.onError("100")
                }
            }
        }
    }

    /**
     * Returns -1 when offline, on a non-OK HTTP code, on any exception, on a body status of 400,
     * 410, 411 or 500, or on status 200 with a mismatched appId. It returns 0 otherwise.
     */
    private fun postAgreement(context: Context, pushInfoToServer: PushInfoToServer): Int {
        if (!NetworkUtils.isNetworkConnected(context)) {
            return -1
        }

        var inputStream: InputStream? = null
        var connection: HttpURLConnection? = null
        var bufferedReader: BufferedReader? = null

        return try {
            val url = URL(agreeUrl)
            val httpURLConnection: HttpURLConnection = url.openConnection() as HttpURLConnection
            connection = httpURLConnection
            httpURLConnection.setConnectTimeout(connectTimeout * 1000)
            connection.setReadTimeout(readTimeout * 1000)
            connection.setRequestMethod("POST")
            connection.setRequestProperty("Cache-Control", "no-cache")
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setDoOutput(true)
            connection.setDoInput(true)

            val outputStream = connection.getOutputStream()
            val gson = Gson()
            val json = gson.toJson(pushInfoToServer)
            // The body is the Gson JSON of PushInfoToServer, encoded as UTF-8.
            outputStream.write(json.toByteArray(StandardCharsets.UTF_8))

            outputStream.flush()
            outputStream.close()

            // The HTTP code and the status field inside the JSON body are separate values, and
            // both are checked.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                val inputStream2 = connection.getInputStream()
                inputStream = inputStream2
                if (inputStream2 != null) {
                    bufferedReader = BufferedReader(InputStreamReader(inputStream2, StandardCharsets.UTF_8), 8192)
                }
                val serverData = gson.fromJson(bufferedReader, ServerResponseData::class.java)

                when (serverData.status) {
                    200 -> {
                        // Agreements are saved even when the ids differ. For example, appId "abc"
                        // against androidId "abd" still saves, but the method returns -1 and the
                        // caller gets onFailure.
                        val equals = pushInfoToServer.androidId.contentEquals(serverData.appId)
                        if (pushInfoToServer.pushGroups != null) {
                            saveAgreements(context, serverData.agreeTime, pushInfoToServer.pushGroups)
                        }
                        if (equals) 0 else -1
                    }
                    400, 410, 411, 500 -> -1
                    else -> 0
                }
            } else {
                -1
            }
        } catch (e: Exception) {
            -1
        } finally {
            // The connection is closed on every path, and errors from closing the input stream are
            // ignored.
            if (connection != null) {
                connection.disconnect()
            }
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e2: Exception) {
                }
            }
        }
    }
}
