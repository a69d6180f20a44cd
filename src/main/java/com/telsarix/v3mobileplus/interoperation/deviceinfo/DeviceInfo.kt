/*
 * Holds one device's state as a mutable record of settings, network, SIM and IP data, to be turned
 * into JSON with Gson. Only @Expose fields are written when Gson is built to honor @Expose, so the
 * customer key, token, type, timestamp, client type and key version stay out of that JSON.
 */
package com.telsarix.v3mobileplus.interoperation.deviceinfo

import androidx.annotation.Keep
import com.google.gson.annotations.Expose

@Keep
class DeviceInfo() {
    @Expose
    var uid: Int = 0
    @Expose
    var developerMode: Int = 0
    @Expose
    var usbDebugging: Boolean = false
    @Expose
    var usbConnected: Boolean = false
    @Expose
    var wirelessDebugging: Boolean = false
    @Expose
    var autoTime: Int = 0
    @Expose
    var date: Long = 0
    @Expose
    var initializeTime: Long = 0
    var customerKey: String = ""
    var authToken: String = ""
    var type: String = ""
    var timeStamp: String = ""
    @Expose
    var deviceId: String = ""
    @Expose
    var modelName: String = ""
    @Expose
    var language: String = ""
    @Expose
    var osVersion: String = ""
    @Expose
    var manufacturer: String = ""
    @Expose
    var essentialApp: Int = 0
    @Expose
    var dataState: Int = -1
    @Expose
    var networkCountryIso: String = ""
    @Expose
    var networkOperatorName: String = ""
    @Expose
    var networkOperator: String = ""
    @Expose
    var simState: Int = -1
    @Expose
    var ipInfo: List<IpInfo> = emptyList()
    @Expose
    var localIpInfo: String = ""
    @Expose
    var proxyInfo: String = ""
    @Expose
    var deviceStatus: String = ""
    @Expose
    var os: String = "android"
    @Expose
    var SIMIdx: List<Int> = emptyList()
    @Expose
    var usedTime: String = ""
    @Expose
    var esId: String = ""
    @Expose
    var esIdLevel: String = ""
    @Expose
    var vpnTransport: Int = 0
    @Expose
    var isRoaming: Boolean = false
    var clientType: Int = 0
    /**
     * Only the secondary constructor sets this; reading it after the no-arg constructor throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cryptoKeyVersion: String

    constructor(aCustomerKey: String, aCryptoKeyVersion: String?) : this() {
        customerKey = aCustomerKey
        // Null or empty becomes "-1", so DeviceInfo("k", "") gives "-1", while "2" is kept as is.
        cryptoKeyVersion = if (aCryptoKeyVersion == null || aCryptoKeyVersion.contentEquals("")) {
            "-1"
        } else {
            aCryptoKeyVersion
        }
    }

    @Keep
    data class IpInfo(
        @Expose var country: String,
        @Expose var subdivision: String,
        @Expose var ip: String,
        @Expose var city: String
    )

    /**
     * Wraps a list of IpInfo under a single ipInfos key.
     */
    @Keep
    data class IpInfos(
        @Expose val ipInfos: List<IpInfo>
    )
}
