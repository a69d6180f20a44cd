/*
 * Holds the identifiers and payloads that OnlineHelper places into request URLs and JSON bodies.
 * Three constructors fill it from a parsed unblock response, from raw response bytes plus explicit
 * IDs, or from only suid and TA UUID for activation logging. setKinibiVersionString and setSuid
 * adjust it afterwards and return this for chaining.
 */
package com.talnobex.components.thpagent.agent;

import android.util.Base64;

import com.talnobex.asn1types.gp.UnblockSDRequest;

class OnlineParameters {
    private String kinibiVersionString;
    private String otahandlerResponse;
    private String sdUUID;
    private String suid;
    private String taUUID;
    private String taVersion;
    private String encryptedSymmetricKey;

    public OnlineParameters() {
    }

    /**
     * suid and sdUUID are read as hex strings from the nested unblock-response crypto data. The
     * whole response is re-encoded as Base64 without line breaks, the form OnlineHelper sends as
     * otahandler-response.
     */
    public OnlineParameters(UnblockSDRequest otaHandlerResponse, Long taVersion, String taUUID, String encryptedSymmetricKey) {
        this.suid = otaHandlerResponse.getContainerContent().getCmdRespPayload().getCryptoData().getUnblockSDResponseCryptoData().getSuid().getUUID().getValueOctetsAsHexString();
        this.sdUUID = otaHandlerResponse.getContainerContent().getCmdRespPayload().getCryptoData().getUnblockSDResponseCryptoData().getSdUUID().getValueOctetsAsHexString();
        // A null TA version becomes "" rather than the text "null" in the request body.
        this.taVersion = taVersion == null ? "" : Long.toString(taVersion);
        this.otahandlerResponse = Base64.encodeToString(otaHandlerResponse.toByteArray(), Base64.NO_WRAP);
        this.taUUID = taUUID;
        this.encryptedSymmetricKey = encryptedSymmetricKey;
    }

    public OnlineParameters(byte[] otaHandlerResponse, String suid, String sdUUID, String taUUID, Long taVersion) {
        this.suid = suid;
        this.sdUUID = sdUUID;
        this.taUUID = taUUID;
        this.taVersion = taVersion == null ? "" : Long.toString(taVersion);
        this.otahandlerResponse = Base64.encodeToString(otaHandlerResponse, Base64.NO_WRAP);
        this.encryptedSymmetricKey = null;
    }

    /**
     * taVersion, otahandlerResponse and the Kinibi version stay null here, while sdUUID is set to
     * the empty string.
     */
    public OnlineParameters(String suid, String taUUID) {
        this.suid = suid;
        this.taUUID = taUUID;
        this.sdUUID = "";
        this.encryptedSymmetricKey = null;
    }

    public String getEncryptedSymmetricKey() {
        return encryptedSymmetricKey;
    }

    /**
     * Stays null until setKinibiVersionString is called; createHash then leaves the version out of
     * the hash.
     */
    public String getKinibiVersion() {
        return kinibiVersionString;
    }

    public String getOtahandlerResponse() {
        return otahandlerResponse;
    }

    public String getSdUUID() {
        return sdUUID;
    }

    public String getSuid() {
        return suid;
    }

    public String getTaUUID() {
        return taUUID;
    }

    public String getTaVersion() {
        return taVersion;
    }

    public OnlineParameters setKinibiVersionString(String kinibiVersion) {
        kinibiVersionString = kinibiVersion;
        return this;
    }

    public OnlineParameters setSuid(String suid) {
        this.suid = suid;
        return this;
    }

    @Override
    public String toString() {
        // The result includes the full Base64 response and the encrypted symmetric key.
        return "OnlineParameters{" +
                "suid='" + suid + '\'' +
                ", sdUUID='" + sdUUID + '\'' +
                ", otahandlerResponse='" + otahandlerResponse + '\'' +
                ", taVersion='" + taVersion + '\'' +
                ", taUUID='" + taUUID + '\'' +
                ", encryptedSymmetricKey='" + encryptedSymmetricKey + '\'' +
                '}';
    }
}
