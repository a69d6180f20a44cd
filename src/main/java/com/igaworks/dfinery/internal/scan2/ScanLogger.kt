/*
 * Builds one scan record per key in a shared concurrent map and later sends it, serialized to
 * JSON, to a server. Each setter reads the current record or a blank one, copies it with one part
 * changed, and puts the copy back. Setters can therefore be called in any order, and fields that
 * were never set stay empty strings or zero. sendScanResult reads the record by the same key the
 * setters used, so callers must fill the record under that key before sending.
 */
package com.igaworks.dfinery.internal.scan2

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.telsarix.v3mobileplus.interfaces.arsinterface.item.SI
import com.telsarix.v3mobileplus.interfaces.arsinterface.item.ScanInfo
import com.telsarix.v3mobileplus.interfaces.arsinterface.item.UserInfo
import com.telsarix.v3mobileplus.interoperation.rootchecker.ScanResultSendController
import com.telsarix.v3mobileplus.spoofing.SpoofingManager
import com.google.gson.Gson
import com.igaworks.dfinery.internal.binding.LicenseCache
import java.util.concurrent.ConcurrentHashMap

object ScanLogger {
    /**
     * Keyed by the caller's string; sendScanResult looks records up by the ARS number, so that is
     * the key it expects.
     */
    @JvmField
    val infoMap = ConcurrentHashMap<String, SI>()
    fun createEmptyInfo() = SI(
        UserInfo("",0,""),
        ScanInfo("","","",""),
        ""
    )

    fun setArsNumber(
        key : String,
        mARSNumber: String

    )
    {
        // A missing key starts from createEmptyInfo, so the first call for any key creates the
        // record.
        infoMap[key] = infoMap.getOrDefault(key, createEmptyInfo()).copy(arsNumber = mARSNumber)
    }

    fun setAppId(
        key: String,
        ai: String
    )
    {
        val prev = infoMap.getOrDefault(key, createEmptyInfo())
        infoMap[key] = prev.copy(
            scanInfo = prev.scanInfo.copy(appId = ai)
        )
    }

    fun setDeviceId(
        key: String,
        di: String
    )
    {
        val prev = infoMap.getOrDefault(key, createEmptyInfo())
        infoMap[key] = prev.copy(
            scanInfo = prev.scanInfo.copy(deviceId = di)
        )
    }

    fun setResultCode(
        key: String,
        rc: String
    )
    {
        val prev = infoMap.getOrDefault(key, createEmptyInfo())
        infoMap[key] = prev.copy(
            scanInfo = prev.scanInfo.copy(resultCode = rc)
        )
    }

    fun setTransactionId(
        key: String,
        ti: String
    )
    {
        val prev = infoMap.getOrDefault(key, createEmptyInfo())
        infoMap[key] = prev.copy(
            scanInfo = prev.scanInfo.copy(transactionId = ti)
        )
    }

    /**
     * Replaces the whole user part at once, unlike the scan setters, which each change a single
     * field.
     */
    fun setUserInfo(key: String, userInfo: UserInfo) {
        val prev = infoMap.getOrDefault(key, createEmptyInfo())
        infoMap[key] = prev.copy(
            userInfo = userInfo
        )
    }

    /**
     * Returns null for a key that no setter has touched.
     */
    fun getInfo(key : String) = infoMap[key]
    fun getLine1Number(context: Context):String? {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
        }
        // The line number is returned only when the phone permission is granted; otherwise
        // the result is an empty string.
        return if (SpoofingManager.getInstance().hasPhonePermission(context)) {
            telephonyManager.line1Number
        } else {
            ""
        }

    }

    fun sendScanResult(
        context: Context,
        mARSNumber: String
    )
    {
        // Nothing is sent unless LicenseCache holds licenses. The license looked up by the ARS
        // number supplies the extra value that is passed along with the JSON.
        if (LicenseCache.INSTANCE.hasLicenses()) {
            var specialLicense = LicenseCache.INSTANCE.getLicense(mARSNumber)
            val extra = specialLicense!!.extra
            val sc = ScanResultSendController()
            val scanInfo = ScanLogger.getInfo(mARSNumber)
            // If no record exists for the key, Gson serializes the null as "null".
            val dataJson = Gson().toJson(scanInfo)
            sc.sendScanInfoFDSToServer(context, dataJson, extra, "1")
        }
    }
    /**
     * True only when spoofing is enabled and the phone permission check also passes.
     */
    fun isSpoofingActive(ctx: Context) =
        SpoofingManager.getInstance().isSpoofingEnabled(ctx) && SpoofingManager.getInstance().hasPhonePermission(ctx)
}
