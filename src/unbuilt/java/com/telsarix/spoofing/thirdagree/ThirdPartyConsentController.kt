/*
 * Keeps a local table of third-party customers and their consent types in step with a server, and
 * answers consent questions from that table through DbHandler. When the server's customer version
 * is newer than the version on the first stored row, or no row exists, fetchCustomerListFromServer
 * downloads the list. It deletes dropped codes, inserts new ones, updates the rest while keeping
 * their stored agreeType, and then rebuilds agreedCustomerCodes. postAgreeInfo sends consent
 * choices and writes them locally only after the server reports status 200. cachedConsentData
 * carries rows across refreshConsentData's table clear so saveConsentData can restore agreeType.
 */
package com.telsarix.spoofing.thirdagree

import android.content.Context
import android.provider.Settings
import app.DbHandler
import app.NetworkStateChecker
import app.ResultCallback
import com.telsarix.database.entity.ThirdPartyConsentData
import com.telsarix.v3mobileplus.utils.KtorClientManager
import com.telsarix.v3mobileplus.utils.RemoteUtil
import com.telsarix.v3mobileplus.utils.VersionType
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

object ThirdPartyConsentController {
    /**
     * Selects the branch taken in saveConsentData; fetchCustomerListFromServer receives a type but
     * its body never reads it.
     */
    const val TYPE_ARS = 1
    const val TYPE_CUSTOMER = 2

    /**
     * RESULT_NONE means a sync or post finished without error; RESULT_ERROR covers non-200
     * responses and exceptions.
     */
    const val RESULT_ERROR = -1
    const val RESULT_NONE= 0
    const val RESULT_OK = 1
    const val RESULT_FAILED = 2

    /**
     * These share the values 1 and 2 with RESULT_OK and RESULT_FAILED, so a result from
     * checkThirdPartyAgreeForARS must be read against these two names.
     */
    const val RESULT_AGREED = 1
    const val RESULT_NOT_AGREED = 2

    const val ARS_TAG = "ars"

    /**
     * Holds ARS number pieces taken from rows whose agreeType contains "1".
     * reloadAgreedCustomerCodes and removeAgreedCustomers clear it in place, but
     * loadAgreedCustomerCodes may replace the instance.
     */
    var agreedCustomerCodes = hashSetOf<String>()
    /**
     * Starts as one default row until refreshConsentData replaces it with a snapshot of the table.
     */
    private var cachedConsentData = listOf(ThirdPartyConsentData())

    suspend fun checkThirdPartyAgreeForARS(context: Context): Int {
        var result: Int = RESULT_ERROR
        val dbHandler = DbHandler()

        try {
            val data = dbHandler.arsCustomerInfo
            val serverVersion = KtorClientManager.getServerVersion(context, VersionType.CUSTOMER)

            // Example: server version 5 and stored "5" skip the fetch, while server 6 fetches. A
            // non-numeric stored version throws there and ends as RESULT_ERROR.
            if (data.isNotEmpty() && serverVersion <= data[0].version.toInt()) {
                result = RESULT_NONE
            } else {
                // A failed sync returns RESULT_ERROR here without checking consent at all.
                result = fetchCustomerListFromServer(serverVersion.toString(), TYPE_ARS)
            }

            if (result == RESULT_NONE) {
                val arsSelectList = dbHandler.arsAgreeTypeList

                // Every entry must contain "1": for ["[1, 2]", "[2]"] the second fails, giving
                // RESULT_NOT_AGREED. An empty list gives RESULT_AGREED.
                for (isAgreeType in arsSelectList) {
                    if (!isAgreeType.contains("1")) {
                        return RESULT_NOT_AGREED
                    }
                }

                result = RESULT_AGREED
            }
        } catch (e: java.lang.Exception) {
            result = RESULT_ERROR
        }

        return result
    }

    /**
     * No try block here, so a failing version lookup or toInt throws to the caller. The sync's
     * result is ignored, and the row is simply read again.
     */
    suspend fun getCustomerName(context: Context, code: String): String {
        val dbHandler = DbHandler()
        var data = dbHandler.getThirdPartyConsentData(code)
        val serverVersion = KtorClientManager.getServerVersion(context, VersionType.CUSTOMER)

        if (data == null || serverVersion > data.version.toInt()) {
            fetchCustomerListFromServer(serverVersion.toString(), TYPE_ARS)
        }
        data = dbHandler.getThirdPartyConsentData(code) ?: return ""

        // A Korean default locale picks nameKr; every other language gets nameEn.
        return if (Locale.getDefault().language == Locale.KOREAN.language)
            data.nameKr
        else
            data.nameEn
    }

    suspend fun getCustomerNameForARS(context: Context): String {
        val dbHandler = DbHandler()
        val data = dbHandler.arsCustomerData
        var customerName = StringBuilder()
        val serverVersion = KtorClientManager.getServerVersion(context, VersionType.CUSTOMER)

        // Only the first row's version is compared, the same rule checkThirdPartyAgreeForARS uses.
        if (data.size == 0 || serverVersion > data[0].version.toInt()) {
            fetchCustomerListFromServer(serverVersion.toString(), TYPE_ARS)
        }

        // Reads the table again so names added by the sync above are included; the loop variable
        // shadows the earlier list.
        for (data in dbHandler.arsCustomerData) {
            customerName.append(if (Locale.getDefault().language == Locale.KOREAN.language) data.nameKr else data.nameEn).append(", ")
        }

        // Drops the trailing ", " separator: "A, B, " becomes "A, B".
        return if (customerName.isNotEmpty())
            customerName.toString().substring(0, customerName.length-2)
        else
            ""
    }

    /**
     * The blocking HTTP request runs inside the block on the caller's thread, and the continuation
     * is resumed exactly once, from either the success path or the catch.
     */
    suspend fun fetchCustomerListFromServer(version: String, type: Int): Int = suspendCancellableCoroutine { continuation ->
        // 서버에서 고객 목록 가져오기
        try {
            val url = URL("${RemoteUtil.getServerUrl()}/customer/list")
            val conn: HttpURLConnection = url.openConnection() as HttpURLConnection
            // A connect or read taking over 2000 ms throws and resumes with RESULT_ERROR.
            conn.connectTimeout = 2000
            conn.readTimeout = 2000
            conn.requestMethod = "GET"
            conn.setRequestProperty("Cache-Control", "no-cache")
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("Accept", "application/json")
            conn.doInput = true

            // Reading responseCode sends the request and waits for the reply.
            val responseCode = conn.responseCode
            if (responseCode == 200) {
                val typeToken = object : TypeToken<List<CustomerInfo>>() {}.type
                val gS: Gson = Gson()
                val customerList = gS.fromJson<List<CustomerInfo>>(conn.inputStream.bufferedReader(), typeToken)

                val receiveCustomerCodeList = mutableListOf<String>()

                // A customer is kept once if any profile has a non-empty name. A customer with
                // only unnamed profiles is left out, so below it lands in the update branch rather
                // than the insert branch.
                for (customer in customerList) {
                    for (profileTypeInfo in customer.profileTypeInfos) {
                        if (profileTypeInfo.name.isNotEmpty() && !receiveCustomerCodeList.contains(customer.customerCode)) {
                            receiveCustomerCodeList.add(customer.customerCode)
                        }
                    }
                }

                // 기존에 있던 customer code list
                val dbCustomerCodeList = DbHandler().customerCodeList
                // 신규만 있는 list
                val newCustomerCodeList = receiveCustomerCodeList.subtract(dbCustomerCodeList.toSet())
                // 삭제만 리스트
                val deleteCustomerCodes = dbCustomerCodeList.subtract(receiveCustomerCodeList.toSet())

                if (deleteCustomerCodes.isNotEmpty()) {
                    //삭제된 고객에 대해서는 데이터 삭제
                    deleteCustomerCodes.forEach{
                        DbHandler().deleteCustomer(it)
                    }
                }

                for (customerInfo in customerList) {
                    var number = ""
                    var clientType = 0

                    // Joins names of profiles with type 3 or higher using ":", and clientType ends
                    // as the last such type. Example: (3,"111") and (4,"222") give "111:222" and
                    // clientType 4. A non-numeric type throws and fails the whole sync.
                    for (profileTypeInfo in customerInfo.profileTypeInfos) {
                        if (profileTypeInfo.type.toInt() >= 3) {
                            clientType = profileTypeInfo.type.toInt()
                            number += if (number.isEmpty())
                                profileTypeInfo.name
                            else
                                ":" + profileTypeInfo.name
                        }
                    }

                    if (newCustomerCodeList.contains(customerInfo.customerCode)) {
                        //신규 고객에 대해서만 insert 수행
                        run {
                            val db = DbHandler()
                            val data = ThirdPartyConsentData().apply {
                                this.customerCode = customerInfo.customerCode
                                this.nameKr = customerInfo.nameKr
                                this.nameEn = customerInfo.nameEn
                                this.arsNumber = number
                                // Stores the server version string passed in, so later version
                                // checks compare against it.
                                this.version = version
                                this.clientType = clientType
                            }
                            db.insertThirdPartyConsentData(data)
                        }
                    } else {
                        //신규 고객이 아닌 경우에는 customer code를 이용하여 consent 값들을 가져옴
                        run {
                            val db = DbHandler()
                            var data = ThirdPartyConsentData().apply {
                                this.customerCode = customerInfo.customerCode
                                this.nameKr = customerInfo.nameKr
                                this.nameEn = customerInfo.nameEn
                                // Copies consent from the stored row, or "" if none, so re-syncing
                                // a customer keeps its agreeType.
                                val saveData = DbHandler().getThirdPartyConsentData(customerInfo.customerCode)
                                this.agreeType = saveData?.agreeType ?: ""
                                this.arsNumber = number
                                this.version = version
                                this.clientType = clientType
                            }
                            db.updateThirdPartyConsentData(data)
                        }
                    }
                }

                // This rebuild reads the table after the inserts and updates above have finished,
                // so it sees the synced data.
                reloadAgreedCustomerCodes()
            }

            // Reached only when no exception occurred; the catch path returns without
            // disconnecting.
            conn.disconnect()
            // RESULT_NONE is returned only for a 200 response; a non-200 response or an exception
            // yields RESULT_ERROR.
            continuation.resume(if (responseCode == 200) RESULT_NONE else RESULT_ERROR)
        } catch (e: java.lang.Exception) {
            continuation.resume(RESULT_ERROR)
        }
    }

    // 동의 유형 1이 포함된 제3자 데이터 삭제
    fun removeAgreedCustomers() {
        // The in-memory set is cleared but not rebuilt here; loadAgreedCustomerCodes rebuilds it
        // on its next call when agreeInfoList is non-empty.
        agreedCustomerCodes.clear()
        val db = DbHandler()
        val list = db.thirdPartyConsentDataList

        if (list.isNullOrEmpty()) {
            return
        }
        for (v in list) {
            // Substring test, so "[1, 2]" and "[1]" both match.
            if (v.agreeType.contains("1")) {
                db.deleteCustomer(v.customerCode)
            }
        }
    }

    /**
     * Snapshot first, then clear. saveConsentData with TYPE_CUSTOMER reads agreeType back from
     * this snapshot, so it must run after this call.
     */
    fun refreshConsentData() {
        val db = DbHandler()
        cachedConsentData = db.thirdPartyConsentDataList
        db.clearThirdPartyConsentData()
    }

    /**
     * Builds lazily: a non-empty set is returned without rereading the table, and an empty set is
     * rebuilt only when agreeInfoList has rows.
     */
    fun loadAgreedCustomerCodes(): HashSet<String> {
        val db = DbHandler()
        val agreeInfoList = db.agreeInfoList

        if (agreedCustomerCodes.isEmpty()) {
            if (agreeInfoList.isNullOrEmpty()) {
                return agreedCustomerCodes
            } else {
                agreedCustomerCodes = buildAgreedCustomerCodes()
            }
        }

        return agreedCustomerCodes
    }

    /**
     * Substring match with the first hit winning: "1234" matches a stored "5551234:777". Returns
     * "" when nothing matches.
     */
    fun getCustomerCodeByArsNumber(mARSNumber: String): String {
        val db = DbHandler()
        val customerInfoList = db.thirdPartyConsentDataList

        if (customerInfoList.isNullOrEmpty()) {
            return ""
        }

        for (v in customerInfoList) {
            if (v.arsNumber.contains(mARSNumber)) {
                return v.customerCode
            }
        }

        return ""
    }

    fun saveConsentData(data: ThirdPartyConsentData, type: Int) {
        val db = DbHandler()

        when(type) {
            TYPE_ARS -> {
                // An insert result of -1 is taken as an existing row, so its stored agreeType is
                // copied into data before updating.
                if (db.insertThirdPartyConsentData(data) == -1L) {
                    data.agreeType = db.getThirdPartyConsentData(data.customerCode).agreeType
                    db.updateThirdPartyConsentData(data)
                }
            }

            TYPE_CUSTOMER -> {
                // If several cached rows share the code, the last one's agreeType wins. Any other
                // type value saves nothing.
                for (v in cachedConsentData) {
                    if (v.customerCode == data.customerCode) {
                        data.agreeType = v.agreeType
                    }
                }
                db.insertThirdPartyConsentData(data)
            }

            else -> {

            }
        }
    }

    /**
     * Example: a row with arsNumber "111:222" and agreeType "[1, 2]" adds "111" and "222". Rows
     * with an empty arsNumber are skipped.
     */
    fun buildAgreedCustomerCodes(): HashSet<String> {
        val db = DbHandler()
        val agreeInfoList = db.agreeInfoList
        val _agreedCustomerCodes = hashSetOf<String>()

        if (agreeInfoList.isNullOrEmpty()) {
            return _agreedCustomerCodes
        }

        for (v in agreeInfoList) {
            if (v.arsNumber.isNotEmpty() && v.agreeType.contains("1")) {
                val accountCode = v.arsNumber.split(":")
                if(accountCode.isNotEmpty()) {
                    for (account in accountCode) {
                        _agreedCustomerCodes.add(account)
                    }
                } else {
                    _agreedCustomerCodes.add(v.arsNumber)
                }
            }
        }

        return _agreedCustomerCodes
    }

    /**
     * Refills the existing set instance, so callers holding a reference see the new contents.
     */
    fun reloadAgreedCustomerCodes() {
        agreedCustomerCodes.clear()
        agreedCustomerCodes.addAll(buildAgreedCustomerCodes())
    }

    /**
     * Type "2" is satisfied by either "1" or "2", so consent 1 also counts as consent 2. A null
     * agreeType or any other type string gives false.
     */
    fun hasConsentType(customerCode: String, type: String): Boolean {
        val db = DbHandler()
        val typeList =  db.getAgreeType(customerCode) ?: return false

        when(type) {
            "1" -> {
                if (typeList.contains("1")) {
                    return true
                }
            }

            "2" -> {
                if ((typeList.contains("1") or typeList.contains("2"))) {
                    return true
                }
            }

            else -> {

            }
        }

        return false
    }

    fun sendAllAgreeInfo(context: Context, callback: ResultCallback) {
        // Identifies the device in the posted body.
        val androidId = Settings.Secure.getString(  context.contentResolver, Settings.Secure.ANDROID_ID)
        val agreeInfoList = mutableListOf<AgreeInfo>()
        val db = DbHandler()
        val selectCustomerList = db.arsCustomerInfo

        // Each ARS customer is sent with both types 1 and 2.
        for (cus in selectCustomerList) {
            agreeInfoList.add(
                AgreeInfo(
                    customer = cus.customerCode,
                    type = listOf(1, 2)
                )
            )
        }

        val postData = AgreeInfoToServer(
            androidId,
            agreeInfoList
        )

        postAgreeInfo(context, postData, callback)
    }

    /**
     * Sends only type 2 for the single customer.
     */
    fun sendAgreeInfo(context: Context, customerCode: String, callback: ResultCallback) {
        val androidId = Settings.Secure.getString(  context.contentResolver, Settings.Secure.ANDROID_ID)
        val postData = AgreeInfoToServer(
            androidId,
            listOf(
                AgreeInfo(customer = customerCode,
                    type = listOf(2)
                )
            )
        )

        postAgreeInfo(context, postData, callback)
    }

    /**
     * Blocks the calling thread on network I/O. It returns RESULT_NONE for any HTTP 200, even when
     * the body status is not 200 and the callback gets onFailure.
     */
    fun postAgreeInfo(context: Context, agreeInfo: AgreeInfoToServer, callback: ResultCallback?): Int {
        var ret = RESULT_ERROR
        var publicProfileConnection: HttpURLConnection? = null
        var inputStream: InputStream? = null

        // With no network the callback fails at once and no request is made.
        if(!NetworkStateChecker.isNetworkAvailable(context)) {
            callback?.onFailure()
            return ret
        }

        // 서버로 동의 정보 전송
        try {
            val url = URL("${RemoteUtil.getServerUrl()}/third_agree")
            publicProfileConnection = url.openConnection() as HttpURLConnection
            publicProfileConnection.connectTimeout = 2000
            publicProfileConnection.readTimeout = 2000
            publicProfileConnection.requestMethod = "POST"
            publicProfileConnection.setRequestProperty("Cache-Control", "no-cache")
            publicProfileConnection.setRequestProperty("Accept", "application/json")
            publicProfileConnection.setRequestProperty("Content-Type", "application/json")

            publicProfileConnection.doOutput = true
            publicProfileConnection.doInput = true

            val os = publicProfileConnection.outputStream
            val jsonStr = (Gson()).toJson(agreeInfo)
            os.write(jsonStr.toByteArray(StandardCharsets.UTF_8))
            os.flush()
            os.close()

            if (publicProfileConnection.responseCode == 200) {
                inputStream = publicProfileConnection.inputStream
                val responseHolder = inputStream?.bufferedReader()
                val gS: Gson = Gson()
                val result = gS.fromJson(responseHolder, AgreeInfoResultFromServer::class.java)

                // HTTP 200 alone is not enough; the JSON body must also carry status 200 before
                // anything is stored.
                if (result.status == 200) {
                    for (v in agreeInfo.agreeInfo) {
                        // Stores the List's toString, so listOf(1, 2) becomes "[1, 2]", which the
                        // contains("1") and contains("2") checks elsewhere match.
                        DbHandler().updateAgreeType(v.type.toString(), v.customer)
                    }
                    callback?.onSuccess()
                } else {
                    callback?.onFailure()
                }
                ret = RESULT_NONE
            } else {
                callback?.onFailure()
                ret = RESULT_ERROR
            }
        } catch (e: java.lang.Exception) {
            callback?.onFailure()
            ret = RESULT_ERROR
        } finally {
            // Runs on every path after the network check, and a failure while closing the stream
            // is swallowed.
            publicProfileConnection?.disconnect()
            try {
                inputStream?.close()
            } catch (e: java.lang.Exception) {
                // 스트림 닫기 실패는 무시
            }
        }

        return ret
    }

}
