package com.priralio.usimlib;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

/**
 * TSM Request Data.
 * <p/>
 * type 에 따라 JSON data 가 달라진다.
 */
public class TsmRequest extends TsmMsg {

    /**
     * Request type names, grouped into open API, proxy API and wallet API types. Each value is
     * stored under "reqType" and matched exactly, case included, by the isXxxApi checks below.
     */
    static public final String T_isMnoUser = "isMnoUser";
    static public final String T_uiccId = "uiccId";
    static public final String T_usimInfo = "usimInfo";
    static public final String T_appletInfo = "appletInfo";
    static public final String T_appletVersion = "appletVersion";
    static public final String T_issuedList = "issuedList";
    static public final String T_appletStatus = "appletStatus";
    static public final String T_creditCardList = "creditCardList";
    static public final String T_transportCardList = "transportCardList";
    static public final String T_registerPerso = "registerPerso";

    static public final String T_issueApplet = "issueApplet";
    static public final String T_deleteApplet = "deleteApplet";
    static public final String T_lockApplet = "lockApplet";
    static public final String T_unlockApplet = "unlockApplet";
    static public final String T_enableApplet = "enableApplet";
    static public final String T_blockApplet = "blockApplet";
    static public final String T_setPpse = "setPpse";
    static public final String T_setCreditMaincard = "setCreditMaincard";
    static public final String T_setTransportMaincard = "setTransportMaincard";
    static public final String T_setConfigDf = "setConfigDf";
    static public final String T_lockTransportCard = "lockTransportCard";

    static public final String T_serviceList = "serviceList";
    /**
     * The string value is "spInfomation", spelled as it stands. A peer that sends "spInformation"
     * will not match T_spInfo or isWalletApi.
     */
    static public final String T_spInfo = "spInfomation";
    static public final String T_banner = "banner";
    static public final String T_image = "serviceImage";
    static public final String T_appInstallInfo = "serviceAppInstallInfo";

    /**
     * A parcel whose JSON body fails to parse yields a null element instead of an exception, so
     * callers of createFromParcel must handle null.
     */
    public static final Parcelable.Creator<TsmRequest> CREATOR =
            new Parcelable.Creator<TsmRequest>() {
                @Override
                public TsmRequest createFromParcel(Parcel source) {

                    try {
                        TsmRequest ret = new TsmRequest(source);
                        return ret;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                public TsmRequest[] newArray(int size) {
                    return new TsmRequest[size];
                }
            };

    /**
     * Construct.
     *
     * @param source a parcel to copy from
     * @throws JSONException pass parcel data to JSONObject constructor. It really can't happen.
     */
    TsmRequest(Parcel source) throws JSONException {
        // All state lives in the JSON object held by TsmMsg, so reading a parcel is left entirely
        // to the superclass.
        super(source);
    }

    /**
     * Construct.
     *
     * @param type request type
     */
    public TsmRequest(String type) {
        // A JSONException is logged and swallowed. The object is still built, but with no
        // "reqType", and getType on it returns null.
        try {
            put("reqType", type);
        } catch (JSONException e) {
            TsmUtil.loge("TsmRequest", "TsmRequest", e);
        }
    }

    /**
     * Get request type.
     *
     * @return request type if there is. Null otherwise.
     */
    public String getType() {
        try {
            // getString throws when "reqType" is absent, so a request built from a parcel without
            // that key reads as a null type.
            return getString("reqType");
        } catch (JSONException e) {
            TsmUtil.loge("TsmRequest", "getType", e);
            return null;
        }
    }

    /**
     * Tell you if the type represents TSM proxy API.
     *
     * @param type type
     * @return true if the type represents TSM proxy API. False otherwise.
     */
    public static boolean isProxyApi(final String type) {
        // Throws NullPointerException for a null type, so pass the result of getType only after a
        // null check. The three type groups do not overlap, so at most one of isProxyApi,
        // isOpenApi and isWalletApi is true for a given type.
        return (type.equals(TsmRequest.T_issueApplet) ||
                type.equals(TsmRequest.T_deleteApplet) ||
                type.equals(TsmRequest.T_lockApplet) ||
                type.equals(TsmRequest.T_unlockApplet) ||
                type.equals(TsmRequest.T_enableApplet) ||
                type.equals(TsmRequest.T_blockApplet) ||
                type.equals(TsmRequest.T_setPpse) ||
                type.equals(TsmRequest.T_setCreditMaincard) ||
                type.equals(TsmRequest.T_setTransportMaincard) ||
                type.equals(TsmRequest.T_setConfigDf) ||
                type.equals(TsmRequest.T_lockTransportCard));
    }

    /**
     * Tell you if the type represents TSM open API.
     *
     * @param type type
     * @return true if the type represents TSM open API. False otherwise.
     */
    public static boolean isOpenApi(final String type) {
        return (type.equals(TsmRequest.T_isMnoUser) ||
                type.equals(TsmRequest.T_uiccId) ||
                type.equals(TsmRequest.T_usimInfo) ||
                type.equals(TsmRequest.T_appletInfo) ||
                type.equals(TsmRequest.T_appletVersion) ||
                type.equals(TsmRequest.T_issuedList) ||
                type.equals(TsmRequest.T_appletStatus) ||
                type.equals(TsmRequest.T_creditCardList) ||
                type.equals(TsmRequest.T_transportCardList) ||
                type.equals(TsmRequest.T_registerPerso));
    }

    /**
     * Tell you if the type represents TSM wallet API.
     *
     * @param type type
     * @return true if the type represents TSM wallet API. False otherwise.
     */
    public static boolean isWalletApi(final String type) {
        return (type.equals(TsmRequest.T_serviceList) ||
                type.equals(TsmRequest.T_spInfo) ||
                type.equals(TsmRequest.T_banner) ||
                type.equals(TsmRequest.T_image) ||
                type.equals(TsmRequest.T_appInstallInfo));
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only what TsmMsg writes. Any field added to this class must also be written here
        // and read in TsmRequest(Parcel), in the same order.
        super.writeToParcel(dest, flags);
    }

}
