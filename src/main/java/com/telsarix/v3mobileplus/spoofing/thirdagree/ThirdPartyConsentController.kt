/*
 * Keeps a local table of third-party customers in step with a server list and records this
 * device's consent for each one. Every check and name lookup compares a server-side customer
 * version with the customerVersion on the first stored row. When that row is missing, or the
 * server version is higher, it calls getCustomerInfoListFromServer before reading the database.
 * That sync reconciles inserts, deletes and updates and then rebuilds the shared agreedCodes
 * cache. Consent changes go through postAgreeInfo. Only after the server confirms does it write
 * the type list into each row's agreeType.
 */
package com.telsarix.v3mobileplus.spoofing.thirdagree

import android.content.Context
import android.provider.Settings
import com.telsarix.database.entity.ThirdPartyConsentData
import com.telsarix.v3mobileplus.analytics.UserProperty
import com.telsarix.v3mobileplus.utils.KtorClientManager
import com.telsarix.v3mobileplus.utils.RemoteUtil
import com.telsarix.v3mobileplus.utils.VersionType
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.igaworks.dfinery.internal.callback.ResultCallback
import kotlinx.coroutines.Dispatchers
import com.igaworks.dfinery.internal.logging.NetworkUtils
import com.igaworks.dfinery.internal.storage.DataAccessFacade
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlin.coroutines.resume

/**
 * Singleton that mirrors the server's customer list in the local consent table and keeps an
 * in-memory cache of numbers for customers whose stored consent value lists type 1 first.
 */
object ThirdPartyConsentController {

    /**
     * Holds the individual numbers split out of arsNumber, not customer codes. It is a var because
     * getAgreedCodes may replace the instance, while the other methods clear and refill it in
     * place.
     */
    private var agreedCodes = hashSetOf<String>() // 현재 동의 한 회원사 코드

    // 성공(응답 코드 200) 시 0, 그 외 응답 코드나 예외 발생 시 -1
    suspend fun getCustomerInfoListFromServer(version: String): Int = suspendCancellableCoroutine { continuation ->
        try {
            // suspendCancellableCoroutine runs this block straight away on the calling thread, so
            // this blocking connection and the runBlocking calls below run on whatever dispatcher
            // the caller uses.
            val conn = URL("${RemoteUtil.serverUrl}/customer/list").openConnection() as HttpURLConnection
            // Connect and read each time out after 2000 ms; a timeout throws and ends in the
            // catch, which resumes with -1.
            conn.connectTimeout = 2000
            conn.readTimeout = 2000
            conn.requestMethod = "GET"
            conn.setRequestProperty("Cache-Control", "no-cache")
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("Accept", "application/json")
            conn.doInput = true

            // A non-200 response skips the sync and returns -1, like an exception.
            val responseCode = conn.responseCode
            if(responseCode == HttpURLConnection.HTTP_OK) {
                val listType = object : TypeToken<List<CustomerInfo>>() {}.type
                // The body is read as a JSON array of CustomerInfo in one pass from the buffered
                // stream.
                val customerInfoList: List<CustomerInfo> =
                    Gson().fromJson(conn.inputStream.bufferedReader(), listType)


                val dao = DataAccessFacade()
                // 서버에서 customerCode 정보를 모두 가져온다
                val insertedConsentList = arrayListOf<String>()
                // A customer code is collected once, and only if at least one of its profile
                // entries has a non-empty name.
                for (info in customerInfoList) {
                    with(info) {
                        for (typeInfo in profileTypeInfos) {
                            with(typeInfo) {
                                if (name.isNotEmpty()) {
                                    if (!insertedConsentList.contains(customerCode)) {
                                        insertedConsentList.add(customerCode)
                                    }
                                }
                            }
                        }
                    }
                }
                // Example: server codes {A, B} and local codes {B, C} give addCodeList {A} and
                // deleteCodeList {C}. B is saved again with its existing consent kept.
                val consentList = dao.getConsentList()
                // 새롭게 추가될 코드
                val addCodeList = insertedConsentList subtract consentList.toSet()  // 새로운 버전에만 존재하는 업체
                // 예전버전에만 존재한 회원사 데이터 삭제
                val deleteCodeList = consentList subtract insertedConsentList.toSet()

                if (deleteCodeList.isNotEmpty()) {
                    for (code in deleteCodeList) {
                        dao.deleteConsent(code)
                    }
                }

                // 서버데이터로 저장
                for (info in customerInfoList) {
                    with(info) {
                        var arsNumber = ""
                        var clientType = 0
                        // Entries of type 3 or higher are joined with ":". For example, a type 3
                        // entry with name "1588" and a type 4 entry with name "1600" give
                        // arsNumber "1588:1600" and clientType 4, the type of the last matching
                        // entry.
                        for (typeInfo in profileTypeInfos) {
                            with(typeInfo) {
                                if(type.toInt() >= 3) {
                                    clientType = type.toInt()
                                    arsNumber = if(arsNumber.isEmpty()) { name } else { "$arsNumber:$name" }
                                }
                            }
                        }

                        if(addCodeList.contains(customerCode)) {
                            // Each write completes before the loop continues, so the cache rebuild
                            // below and the caller's next DB read see these rows.
                            runBlocking(Dispatchers.IO) {
                                dao.insertConsent(ThirdPartyConsentData().also {
                                    it.customerCode = customerCode
                                    it.nameKr = nameKr
                                    it.nameEn = nameEn
                                    it.arsNumber = arsNumber
                                    it.customerVersion = version
                                    it.clientType = clientType
                                })
                            }
                        } else {
                            runBlocking(Dispatchers.IO) {
                                dao.saveConsent(ThirdPartyConsentData().also {
                                    it.customerCode = customerCode
                                    it.nameKr = nameKr
                                    it.nameEn = nameEn
                                    // Re-reads the stored agreeType so that refreshing names and
                                    // numbers does not wipe a consent the user already gave; a
                                    // missing row falls back to "".
                                    it.agreeType = (dao.getConsent(customerCode)?.agreeType ?: "")
                                    it.arsNumber = arsNumber
                                    it.customerVersion = version
                                    it.clientType = clientType
                                })
                            }
                        }
                    }
                }

                // The cache is rebuilt only after every row is written, because buildAgreedCodes
                // reads the table again.
                agreedCodes.clear()
                agreedCodes.addAll(buildAgreedCodes())
            }
            conn.disconnect()
            // The connection is closed before resuming; the result is 0 only for HTTP 200.
            continuation.resume(if(responseCode == HttpURLConnection.HTTP_OK) 0 else -1)
        } catch (e: Exception) {
            continuation.resume(-1)
        }
    }


    /**
     * The table is read on every call, but the cache is rebuilt only when it is empty and the
     * table has rows. The returned set is the live shared instance, not a copy.
     */
    fun getAgreedCodes(): HashSet<String> {
        val dao = DataAccessFacade()

        val customerInfo = dao.getAllConsents()

        if (agreedCodes.isEmpty()) {
            if (!customerInfo.isNullOrEmpty()) {
                agreedCodes = buildAgreedCodes()
            }
        }
        return agreedCodes
    }


    // 1: 동의한 회원사 있음, -1: 동의한 회원사 없음 또는 오류
    suspend fun checkThirdPartyAgree(context: Context): Int {
        var errorCode = 0
        try {
            // A non-numeric customerVersion makes toInt throw, which the catch turns into -1.
            val expiredlist = DataAccessFacade().getExpiredConsents()
            val targetVersion = KtorClientManager.getVersionInfo(context, VersionType.CUSTOMER)
            // Example: stored version "5" and server version 6 trigger a sync; versions 6 and 6
            // skip it and use local data.
            if(expiredlist.size == 0 || targetVersion > expiredlist[0].customerVersion.toInt()) {
                // 서버에서 데이터를 가져온다 -> 내부적으로 DB 자동 업데이트
                errorCode = getCustomerInfoListFromServer(targetVersion.toString())
            }

            if(errorCode == 0) {
                // The table is read again, since the sync may have replaced rows. Any row with a
                // non-empty agreeType gives 1.
                val list = DataAccessFacade().getExpiredConsents().filter {
                    it.agreeType.isNotEmpty()
                }.map { it.nameKr }
                if(list.isNotEmpty()) {
                    return 1
                }
            } else {
                return -1
            }
        } catch (e: Exception) {
           return -1
        }
        return -1
    }

    // 1: 모두 동의, 2: "1"로 시작하지 않는 동의 값 있음, -1: 오류
    suspend fun checkThirdPartyAgreeForWithServer(context: Context): Int {
        var errorCode = 0
        try {
            // Same refresh rule as checkThirdPartyAgree, applied to the rows that
            // getThirdPartyConsentDataForServer returns.
            val expiredlist = DataAccessFacade().getThirdPartyConsentDataForServer()
            val targetVersion = KtorClientManager.getVersionInfo(context, VersionType.CUSTOMER)
            if(expiredlist.size == 0 || targetVersion > expiredlist[0].customerVersion.toInt()) {
                // 서버에서 데이터를 가져온다 -> 내부적으로 DB 자동 업데이트
                errorCode = getCustomerInfoListFromServer(targetVersion.toString())
            }

            if(errorCode == 0) {
                var needUpdate = false
                val dao = DataAccessFacade()
                // Only the values from getActiveConsents are tested, in the same "[" prefix form
                // that postAgreeInfo writes.
                for(info in dao.getActiveConsents()) {
                    // Any active consent value whose first type is not 1 yields 2; an empty
                    // active list yields 1.
                    if(!info.removePrefix("[").startsWith("1")) {
                        needUpdate = true
                        break
                    }
                }
                if(needUpdate) {
                    return 2
                } else {
                    return 1
                }
            } else {
                return -1
            }
        } catch (e: Exception) {
            return -1
        }
    }

    /**
     * Clears the cache and blanks every non-empty agreeType in the local table. Nothing is sent to
     * the server.
     */
    fun clearAgreements() {
        agreedCodes.clear()

        val dao = DataAccessFacade()
        val list = dao.getExpiredConsents()

        if (!list.isNullOrEmpty()) {
            for (info in list) {
                with(info) {
                    if(agreeType.isNotEmpty()) {
                        dao.updateConsentValue("", customerCode)
                    }
                }
            }
        }
    }


    /**
     * Posts consent type 2 alone for one customer, identifying the device by its ANDROID_ID. The
     * network call runs on the caller's thread.
     */
    fun agreeForCustomer(context: Context, customerCode: String, callback: ResultCallback) {
        val agreedName = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val agreementInfo = listOf(
            AgreeInfo(
                customerCode,
                listOf(2)
            )
        )

        postAgreeInfo(context, AgreeInfoToServer(agreedName, agreementInfo), callback)
    }

    suspend fun getCustomerName(context: Context, targetCustomerCode: String): String {
        val dao = DataAccessFacade()
        val info = dao.getConsent(targetCustomerCode)
        val targetVersion = KtorClientManager.getVersionInfo(context, VersionType.CUSTOMER)
        // The sync result is ignored, so a failed refresh still falls through to whatever row is
        // stored.
        if(info == null || targetVersion > info.customerVersion.toInt()) {
            getCustomerInfoListFromServer(targetVersion.toString())
        }

        var returnName = ""
        dao.getConsent(targetCustomerCode)?.let {
            // Korean locales get nameKr and all others get nameEn. If the row is still missing
            // after the sync, the result is "".
            returnName = if(Locale.getDefault().language == Locale.KOREAN.language) it.nameKr else it.nameEn
        }

        return returnName
    }


    /**
     * Builds a comma-separated list of localized names for customers with a non-empty agreeType,
     * syncing first under the same version rule as the checks.
     */
    suspend fun getCustomerNameForAll(context: Context): String {
        val dao = DataAccessFacade()
        val list = dao.getExpiredConsents()

        var returnString = StringBuilder()
        val targetVersion = KtorClientManager.getVersionInfo(context, VersionType.CUSTOMER)
        if(list.size == 0 || targetVersion > list[0].customerVersion.toInt()) {
            getCustomerInfoListFromServer(targetVersion.toString())
        }

        val consents = DataAccessFacade().getExpiredConsents().filter {
            it.agreeType.isNotEmpty()
        }
        for(info in consents) {
            with(info) {
                returnString.append((if(Locale.getDefault().language == Locale.KOREAN.language) nameKr else nameEn) + ", ")
            }
        }

        var resultString = ""
        if(returnString.isNotEmpty()) {
            // Example: "A, B, " has length 6, and cutting the last 2 characters gives "A, B".
            resultString = returnString.toString().subSequence(0, returnString.length - 2).toString() // 문자열 오른쪽에 ", " 가 붙음
        }

        return resultString
    }

    /**
     * Unlike getCustomerNameForAll, every row from getThirdPartyConsentDataForServer is listed,
     * whatever its agreeType.
     */
    suspend fun getCustomerNameForWithServer(context: Context): String {
        val dao = DataAccessFacade()
        val list = dao.getThirdPartyConsentDataForServer()

        var returnString = StringBuilder()
        val targetVersion = KtorClientManager.getVersionInfo(context, VersionType.CUSTOMER)
        if(list.size == 0 || targetVersion > list[0].customerVersion.toInt()) {
            getCustomerInfoListFromServer(targetVersion.toString())
        }

        val consents = DataAccessFacade().getThirdPartyConsentDataForServer()
        for(info in consents) {
            with(info) {
                returnString.append((if(Locale.getDefault().language == Locale.KOREAN.language) nameKr else nameEn) + ", ")
            }
        }

        var resultString = ""
        if(returnString.isNotEmpty()) {
            resultString = returnString.toString().subSequence(0, returnString.length - 2).toString() // 문자열 오른쪽에 ", " 가 붙음
        }

        return resultString
    }

    /**
     * Returns -1 when no network is reported or the request fails, and 0 once HTTP 200 is
     * received. The callback reports the outcome.
     */
    fun postAgreeInfo(context: Context, agreementInfo: AgreeInfoToServer, callback: ResultCallback?): Int {
        if(NetworkUtils.isNetworkConnected(context) == false) {
            callback?.onFailure(-1, "no network")
            return -1
        }

        var errorCode = -1
        var responseStream : InputStream? = null
        var conn: HttpURLConnection? = null
        try {
            conn = URL("${RemoteUtil.serverUrl}/third_agree").openConnection() as HttpURLConnection
            conn.connectTimeout = 2000
            conn.readTimeout = 2000
            conn.requestMethod = "POST"

            conn.setRequestProperty("Cache-Control", "no-cache")
            conn.setRequestProperty("Accept", "application/json")
            conn.setRequestProperty("Content-Type", "application/json")
            conn.doOutput = true
            conn.doInput = true

            conn.outputStream.apply {
                val payload = Gson().toJson(agreementInfo)

                // Kotlin's toByteArray encodes as UTF-8 by default, which matches the JSON content
                // type.
                write(payload.toByteArray())
                flush()
                close()
            }

            if(conn.responseCode == HttpURLConnection.HTTP_OK) {
                responseStream = conn.inputStream
                // The HTTP status and the status field inside the JSON body are checked
                // separately. Local rows change only when both are 200.
                val resultFromServer = Gson().fromJson(responseStream?.bufferedReader(), AgreeInfoResultFromServer::class.java)

                if(resultFromServer.status == HttpURLConnection.HTTP_OK) {
                    // 서버에서 업데이트 성공시 동의 정보를 업데이트
                    agreementInfo.agreeInfo.forEach {
                        // Stores the type list's toString, e.g. listOf(1, 2) becomes "[1, 2]"; the
                        // checks read the first type after the leading "[".
                        DataAccessFacade().updateConsentValue(it.type.toString(), it.customer)
                    }

                    // 동의관련 통계 처리
                    UserProperty().sendUserProperty(context, "consent")

                    callback?.onComplete() // 동의 / 비동의 성공시 콜백 실행
                } else {
                    callback?.onFailure(-1, "consent not sent")
                }
                errorCode = 0
            } else {
                callback?.onFailure(-1, "consent not sent")
            }
        } catch (e: Exception) {
            callback?.onFailure(-1, "consent not sent")
        } finally {
            // The finally block runs on every path after the connection is opened. It closes the
            // response stream quietly so a close error cannot replace the result.
            conn?.disconnect()
            responseStream?.let {
                try {
                    it.close()
                } catch (e: Exception) {

                }
            }
        }
        return errorCode
    }

    // 저장된 동의 값이 type("1" 또는 "2")으로 시작하는지 확인
    fun isAgreed(customerCode: String, type: String): Boolean {
        val dao = DataAccessFacade()
        dao.getConsentValue(customerCode)?.removePrefix("[")?.let {
            if(type == "1") {
                return it.startsWith("1")
            } else if(type == "2") {
                return it.startsWith("2")
            }
        }
        return false
    }

    /**
     * Sends types 1 and 2 for every row from getThirdPartyConsentDataForServer in a single
     * request. An empty table still posts an empty list.
     */
    fun agreeAllThirdParty(context: Context, callback: ResultCallback) {
        val agreedName = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val agreementInfos = arrayListOf<AgreeInfo>()

        val list = DataAccessFacade().getThirdPartyConsentDataForServer()
        for(info in list) {
            with(info) {
                agreementInfos.add(AgreeInfo(customerCode, listOf(1, 2)))
            }
        }

        postAgreeInfo(context, AgreeInfoToServer(agreedName, agreementInfos), callback)
    }

    /**
     * Holds a single default-constructed consent entity.
     */
    val defaultConsentList = listOf(ThirdPartyConsentData())

    /**
     * Always builds a new set from the whole table; the callers decide whether to copy it into
     * agreedCodes or replace agreedCodes with it.
     */
    private fun buildAgreedCodes(): HashSet<String> {
        val set = hashSetOf<String>()
        with(DataAccessFacade().getAllConsents()) {
            if (!isNullOrEmpty()) {
                for (customerInfo in this) {
                    with(customerInfo) {
                        // Only rows with a non-empty arsNumber and an agreeType whose first type
                        // is 1 contribute; split always returns at least one element, so the else
                        // branch never runs.
                        if (!arsNumber.isEmpty() && agreeType.removePrefix("[").startsWith("1")) {
                            // Example: arsNumber "1588:1600" adds the numbers "1588" and "1600" to
                            // the set.
                            val list = arsNumber.split(":")
                            if (list.isNotEmpty()) {
                                for (number in list) {
                                    set.add(number)
                                }
                            } else
                                set.add(arsNumber)
                        }
                    }
                }
            }
        }
        return set
    }

    /**
     * Refreshes in place, so a set handed out earlier by getAgreedCodes sees the new contents.
     */
    internal fun refreshAgreedCodes() {
        agreedCodes.clear()
        agreedCodes.addAll(buildAgreedCodes())
    }
}
