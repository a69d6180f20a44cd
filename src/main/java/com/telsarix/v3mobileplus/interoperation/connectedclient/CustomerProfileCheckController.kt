/*
 * Works out which feature profile applies to a bound client and sends it on. checkProfile compares
 * the locally saved profile's version with the one KtorClientManager reports. When the local
 * profile is missing or older, it fetches from the server under a 2-second limit; otherwise it
 * rebuilds the profile from the database. Server failures and timeouts fall back to
 * loadStoredProfile, which reads a bundled asset that is decrypted once into filesDir.
 * startProfileCheck copies the result onto the BindingRequest, unregisters the request and sends
 * the profile as JSON to both interface services, while buildQueryParams appends the shared
 * version buffer to its query strings.
 */
package com.telsarix.v3mobileplus.interoperation.connectedclient

import android.content.Context
import android.provider.Settings
import com.telsarix.database.entity.ProfileData
import com.telsarix.v3mobileplus.interfaces.AppInterfaceService
import com.telsarix.v3mobileplus.interfaces.InternalAppInterfaceService
import com.telsarix.v3mobileplus.privacy.saveCollaborationIcon
import com.telsarix.v3mobileplus.utils.KtorClientManager
import com.telsarix.v3mobileplus.utils.RemoteUtil
import com.telsarix.v3mobileplus.utils.VersionType
import com.telsarix.mobilecommon.Util.EndeMgr.V3MEnDeEngineInterface
import com.google.gson.Gson
import com.igaworks.dfinery.internal.binding.BindingManager
import com.igaworks.dfinery.internal.binding.BindingRequest
import com.igaworks.dfinery.internal.collaboration.CollaborationHelper
import com.igaworks.dfinery.internal.storage.DataAccessFacade
import com.igaworks.dfinery.internal.logging.TelsarixEngineReporter
import com.igaworks.dfinery.internal.logging.Logger2
import com.igaworks.dfinery.internal.logging.PackageUtil
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

object CustomerProfileCheckController {
    /**
     * Only the buffer's contents are replaced, never the object, so a caller holding the result of
     * getVersion sees later setVersion changes.
     */
    private var version: StringBuffer = StringBuffer()

    fun setVersion(version: String) {
        // Clearing before appending replaces the whole value; passing an empty string leaves the
        // buffer empty.
        this.version.delete(0, this.version.length)
        this.version.append(version);
    }

    fun getVersion(): StringBuffer {
        return version
    }


    /**
     * Builds a query fragment that starts with "&name=" and the app label encoded in EUC-KR,
     * followed by fields chosen by type. Types 1 and 3 add the installer, the customer key and the
     * current version. Type 2 adds the record's channel as url, or "empty" when the channel is
     * null. Other types add nothing. For example, type 2 with a null channel yields
     * "&name=<label>&url=empty".
     */
    fun buildQueryParams(
        context: Context,
        info: BindingRequest
    ): String {

        // The ANDROID_ID value is read, but it is neither stored nor used in the result.
        Settings.Secure.getString(context.contentResolver,
            Settings.Secure.ANDROID_ID)

        val name = URLEncoder.encode(PackageUtil.getAppLabel(context, info.getKey()), "EUC-KR")

        val status = if (info.getType() == 1 || info.getType() == 3){
            "&installer=" + PackageUtil.getInstallerPackage(context, info.getKey()) + "&customer=" + info.getKey() + "&version=" +  version.toString()
        } else if (info.getType() == 2) {
            var appplink = info.getRecord().getChannel()
            if (appplink == null) {
                appplink = "empty"
            }
            "&url=" + appplink
        }
        else ""

        var requestdata = "&name=" + name + status

        return requestdata
    }

    /**
     * Runs the blocking HTTP GET for /mplprofile inside suspendCancellableCoroutine. The caller
     * resumes with a ProfileSet on success or on a non-200 reply, and with the thrown exception
     * otherwise.
     */
    private suspend fun getProfileFromServer(
        context: Context, input: BindingRequest, ): ProfileSet {

        // Key and name are URL-encoded in UTF-8, while the type is appended as a raw number.
        val urlPath = "/mplprofile" + "?key=" + URLEncoder.encode(input.getKey(), "UTF-8") + "&license=${URLEncoder.encode(input.getName(), "UTF-8")}&type=" + input.getType()

        return suspendCancellableCoroutine { continuation ->
            var wr: DataOutputStream? = null
            var conn: HttpURLConnection? = null
            try {
                val url = URL(RemoteUtil.serverUrl + urlPath)

                conn = url.openConnection() as HttpURLConnection
                // Connect and read are each capped at 2000 ms, the same limit as the outer
                // withTimeoutOrNull in checkProfile.
                conn.setConnectTimeout(2000)
                conn.setReadTimeout(2000)
                conn.requestMethod = "GET"
                conn.setRequestProperty("Cache-Control", "no-cache")
                conn.setRequestProperty("Content-Type", "application/json")
                conn.setRequestProperty("Accept", "application/json")
                conn.doOutput = true
                conn.doInput = true

                wr = DataOutputStream(conn.outputStream)
                wr.flush()
                wr.write("".toByteArray(charset("UTF-8")))

                var returndata :ProfileSet
                if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                    Logger2.info("AVMPL", "APP1040 - 1")

                    // The response carries profiles as a JSON string, so it is parsed a second
                    // time into Feature.
                    val result = Gson().fromJson(InputStreamReader(conn.inputStream, charset("UTF-8")), ServerResult::class.java) as ServerResult
                    var profile = Gson().fromJson(result.profiles, Feature::class.java) as Feature
                    returndata = ProfileSet(result.status, result.version_code, result.regist, profile , result.favicon, result.customerCode)
                    // Only a registered ("Y") result is written to the database, and a null
                    // customer code or favicon is stored as an empty string.
                    if (result.regist == "Y") {
                        var profileData = ProfileData()
                        profileData.setClient(input.getKey())
                        profileData.setFeature(result.profiles)
                        profileData.setVersion(result.version_code)
                        profileData.setCustomerCode(result.customerCode ?: "")
                        profileData.setFaviconUrl(result.favicon ?: "")
                        saveProfile(profileData)
                        // The icon is saved on a separate IO coroutine, so the result is returned
                        // without waiting for the save to finish.
                        if (result.favicon.isNullOrEmpty().not()) {
                            CoroutineScope(Dispatchers.IO).launch {
                                saveCollaborationIcon(context, input.getKey())
                            }
                        }
                    }
                    Logger2.info("AVMPL", "APP1003 - 0")
                } else {
                    // On a non-200 status, the profile from the stored asset is returned and a
                    // report with code 10002 and the HTTP status is sent. For type 1 the report is
                    // keyed by the customer key. For other types it is keyed by the cached
                    // client's display name, and only when the record has a token that is found in
                    // the cache.
                    returndata = loadStoredProfile(context, input.getKey())
                    if (input.getType() == 1) {
                        TelsarixEngineReporter().sendEngineReport(context, 10002, conn.responseCode, conn.responseMessage, input.getKey())
                    } else if (input.getRecord() != null) {
                        if (input.getRecord()?.getToken() != null) {
                            val client = BindingManager.getInstance().getCacheEntry(input.getRecord().getToken())
                            if (client != null) {
                                TelsarixEngineReporter().sendEngineReport(context, 10002, conn.responseCode, conn.responseMessage, client.getDisplayName() ?: "empty")
                            }
                        }
                    }
                }
                wr.close()
                conn.disconnect()
                continuation.resume(returndata)
            } catch (e: Exception) {
                e.printStackTrace()

                // The exception path sends the same report with status -1 and then resumes with
                // the exception, so the fallback profile comes from checkProfile instead.
                loadStoredProfile(context, input.getKey())
                wr?.close()
                conn?.disconnect()
                if (input.getType() == 1 ) {
                    TelsarixEngineReporter().sendEngineReport(context, 10002, -1, e.message?: "exception", input.getKey())
                } else if (input.getRecord() != null) {
                    if (input.getRecord()?.getToken() != null) {
                        val client = BindingManager.getInstance().getCacheEntry(input.getRecord().getToken())
                        if (client != null) {
                            TelsarixEngineReporter().sendEngineReport(context, 10002, -1, e.message?: "exception", client.getDisplayName() ?: "empty")
                        }
                    }
                }

                continuation.resumeWithException(e)
            }
        }

    }

    /**
     * Looks up customerId in the decrypted profile file and returns the first matching entry as a
     * registered profile with status 200 and the file's latestVersion. If no entry matches, the
     * file cannot be prepared, or parsing throws, it returns status 200, version 0, regist "N" and
     * all-"N" features.
     */
    private fun loadStoredProfile(context: Context, customerId: String): ProfileSet {
        Logger2.info("AVMPL", "APP1040 - 2")
        var status = 200
        var version = 0
        var regist = "N"
        var feature = Feature("N", "N", "N", "N", "N", "N", "N", "N", "N", "N", "N", "N")
        var favicon: String? = ""

        try {
            val filePath = prepareProfileFile(context)
            if (filePath != null) {
                val reader = File(filePath).bufferedReader()
                val profileStorageSet = Gson().fromJson(reader, ProfileStorageSet::class.java) as ProfileStorageSet
                profileStorageSet.profiles?.forEach {
                    if (it.key == customerId) {
                        Logger2.info("AVMPL", "APP1003 - 0")
                        // latestVersion belongs to the whole file, so every matching customer gets
                        // the same version. Non-numeric text makes toInt throw, which ends in the
                        // default result.
                        version = profileStorageSet.latestVersion.toInt()
                        feature = Gson().fromJson(it.feature, Feature::class.java) as Feature
                        favicon = it.favicon
                        regist = "Y"
                        return ProfileSet(status, version, regist, feature, favicon)
                    }
                }
                Logger2.info("AVMPL", "APP1003 - 0")
            } else {
                Logger2.info("AVMPL", "APP1003 - -1")
            }
        } catch (e: Exception) {
            Logger2.info("AVMPL", "APP1003 - -1")
        }

        return ProfileSet(status, version, regist, feature, favicon)
    }

    /**
     * The profile is applied to the request, then its feature flags are copied into the stored
     * binding (a binding removed meanwhile stays removed).
     */
    suspend fun startProfileCheck(context: Context, input: BindingRequest)
    {
        // Normal fetch failures do not surface here, because checkProfile falls back to the stored
        // profile instead of throwing.
        var result = checkProfile(context, input)

        applyProfileSet(result, input)


        // The request is unregistered from BindingManager only after the profile has been applied
        // to it.
        BindingManager.getInstance().unregisterBinding(context, input)
        var tmpClient :String? = null
        // The id tested for newness is the key for type 1 and the record token for type 2. Any
        // other type gets an empty string, which skips the check.
        when (input.getType()) {
            1  -> tmpClient = input.getKey()
            2 -> tmpClient = input.getRecord().getToken()
            else  -> tmpClient = ""
        }
        if (tmpClient != null && tmpClient.isNotEmpty()) {
            // A client that BindingManager reports as new triggers CollaborationHelper.start with
            // argument 1.
            if(BindingManager.getInstance().isNewClient(tmpClient, input.getType())) {
                CollaborationHelper.start(context,  1)

            }
        }

        // Only the Feature part is serialized, and both services receive the same JSON.
        var sProfile = Gson().toJson(result.profiles)
        AppInterfaceService.sendProfile(1, sProfile, input.getKey())
        InternalAppInterfaceService.sendProfile(1, sProfile)


    }

    /**
     * Upserts by client key: it inserts when no row exists and updates otherwise.
     */
    private fun saveProfile(input: ProfileData)
    {
        val profileDao = DataAccessFacade()
        val clientDB = profileDao.getProfile(input.getClient())
        if (clientDB == null)
        {
            profileDao.insertProfile(input)
        }
        else {
            profileDao.updateProfile(input)
        }
    }

    /**
     * Copies a ProfileSet onto the request and returns the same request object. Priority is set
     * from version_code whenever status is 200. Flags, title and label are set only when regist is
     * also "Y". A null argument, a non-200 status or an exception leaves the request unchanged
     * apart from logging.
     */
    private fun applyProfileSet(input: ProfileSet?, output: BindingRequest?) : BindingRequest? {
        try {
            if (output == null || input == null) {
                Logger2.info("AVMPL", "APP1004 - -1")
                Logger2.info("AVMPL", "APP1037 - 0")
                return output
            }
            var status = input.status;
            var vercode = input.version_code;
            var registered = input.regist;

            Logger2.info("AVMPL", "APP1005 - ${vercode}")
            if (status == 200) {
                output.setPriority(vercode)

                if (registered == "Y") {
                    val feature = input.profiles

                    // Each flag becomes true only for exactly "Y"; any other value, including
                    // lowercase or null, gives false.
                    output.setNotified(if (feature.AV == "Y") true else false)
                    output.setEnabled(if (feature.RC == "Y") true else false)
                    output.setChecked(if (feature.RA == "Y") true else false)
                    output.setSent(if (feature.TA == "Y") true else false)
                    output.setVisible(if (feature.VR == "Y") true else false)
                    output.setBound(if (feature.TS == "Y") true else false)
                    output.setVerified(if (feature.BD == "Y") true else false)
                    output.setScanned(if (feature.DI == "Y") true else false)
                    output.setBlocked(if (feature.CN == "Y") true else false)
                    output.setRooted(if (feature.PA == "Y") true else false)
                    output.setActive(if (feature.AS == "Y") true else false)
                    output.setReported(if (feature.US == "Y") true else false)
                    output.setCleared(if (feature.PB == "Y") true else false)
                    output.setTitle(input.customerCode)
                    output.setLabel(input.favicon)
                    output.getRecord()?.setNote(input.favicon)
                    Logger2.info("AVMPL", "APP1004 - 0")
                    // The logged value is 2 when the request is both enabled and active, 1 when it
                    // is enabled only, and 0 otherwise.
                    if (output.isEnabled()) {
                        if (output.isActive()) {
                            Logger2.info("AVMPL", "APP1037 - 2")
                        } else {
                            Logger2.info("AVMPL", "APP1037 - 1")
                        }
                    } else {
                        Logger2.info("AVMPL", "APP1037 - 0")
                    }
                } else {
                    Logger2.info("AVMPL", "APP1004 - -1")
                    Logger2.info("AVMPL", "APP1037 - 0")
                }
            } else {
                Logger2.info("AVMPL", "APP1003 - -1")
                Logger2.info("AVMPL", "APP1037 - 0")
            }
        }  catch (e: Exception) {
            Logger2.info("AVMPL", "APP1003 - -1")
            Logger2.info("AVMPL", "APP1037 - 0")


        }
        return output
    }


    /**
     * Returns the path of profile.json in filesDir and creates it on first use. It copies the
     * encrypted "profile" asset to profile.copy and then decrypts that copy into the target file.
     * A copy failure or a negative decrypt result returns null. Once the file exists, it is reused
     * without checking its contents.
     */
    private fun prepareProfileFile(context: Context): String? {
        val profileFile =  context.getAssets().open("profile")
        val targetFile = "${context.filesDir.getAbsolutePath()}/profile.json"
        if (!File(targetFile).exists()) {
            val encFile = "${context.filesDir.getAbsolutePath()}/profile.copy"
            val out : FileOutputStream = FileOutputStream(encFile)
            try {
                profileFile.copyTo(out)
            } catch (e : Exception) {
                return null
            } finally {
                profileFile.close()
                out.close()
            }
            val result = V3MEnDeEngineInterface().decryptFile(encFile, targetFile)
            // The encrypted copy is deleted whether decryption succeeded or not.
            File(encFile).delete()
            if (result < 0) {
                return null
            }
        }

        return targetFile
    }


    /**
     * Chooses where the profile comes from by comparing versions. For example, a saved profile
     * with version 3 and a reported version 5 causes a server fetch, while a saved version of 5
     * against a reported 5 uses the database row.
     */
    suspend fun checkProfile(context: Context, info: BindingRequest) : ProfileSet {
        var installedCustomer: ProfileData?

        try {
            installedCustomer = DataAccessFacade().getProfile(info.getKey())

            val version = KtorClientManager.getVersionInfo(context, VersionType.PROFILE, info)

            if (installedCustomer == null || installedCustomer.getVersion() < version) {
                // 플테 서버에서 가져오려다가 timeout도 fallback으로 처리한다
                val fetchResult = withTimeoutOrNull(2000) {
                    try {
                        CoroutineScope(Dispatchers.IO).async {
                            getProfileFromServer(context, info)
                        }.await()
                    } catch (e: Exception) {
                        coroutineContext.job.cancel()
                        null
                    }
                } ?: loadStoredProfile(context, info.getKey())

                val result = fetchResult
                return result
            } else {
                Logger2.info("AVMPL", "APP1040 - 3")
                val feature = Gson().fromJson(installedCustomer.getFeature(), Feature::class.java) as Feature
                // The database path always returns an empty favicon rather than the stored favicon
                // URL.
                return ProfileSet(200, installedCustomer.getVersion(), "Y", feature, "", installedCustomer.getCustomerCode())
            }

        } catch (e: Exception) {
            // fall-through
        }

        // Reached when the database lookup, the version query or the feature parse throws.
        val fetchResult = loadStoredProfile(context, info.getKey())
        val result =fetchResult

        return result
    }
}
