/*
 * Parses an incoming browser URL into a Bundle of request fields, which later code reads through
 * getHolder and the typed accessors. init first checks the URI's scheme and host. It then pulls
 * named parameters through the GoldenGate object, stores the shared ones, and branches on the
 * numeric request code to check and store the fields that code needs. The Bundle is the only
 * state, shared by init and the getters and setters, so the getters return stored values only
 * after init or a setter has filled them.
 */
package com.dalronia.openpasscore.service.browser;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dalronia.openpass.sksystemcrypto.SKUtil;
import com.dalronia.openpasscore.certificate.CertManager;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.StringUtil;
import com.seltavel.goldengate.service.GoldenGate;

public class RequestHolder {

    /**
     * Holds every parsed field under either a UrlSchemeDef name or a literal key such as "link" or
     * "storage".
     */
    private final Bundle holder;

    public RequestHolder() {
        // The capacity of 3 is only an initial size hint; the Bundle grows as init adds its many
        // entries.
        this.holder = new Bundle(3);
    }

    /**
     * Returns 0 when the URL is accepted and -1 otherwise. Entries written before a rejection or
     * exception stay in the Bundle, so after -1 it may hold a partial request.
     */
    public int init(@NonNull GoldenGate gg, @NonNull Uri url) {
        // Both checks use String.equals, so the scheme and host must match UrlSchemeDef.SCHEME and
        // HOST exactly, case included.
        if (url.getScheme() == null) {
            LogUtil.e("Service.Browser.URL", "Scheme is not defined.");
            return -1;
        } else if (!url.getScheme().equals(UrlSchemeDef.SCHEME)) {
            LogUtil.e("Service.Browser.URL", "Unknown scheme: " + url.getScheme());
            return -1;
        }
        if (url.getHost() == null) {
            LogUtil.e("Service.Browser.URL", "Host is not defined.");
            return -1;
        } else if (!url.getHost().equals(UrlSchemeDef.HOST)) {
            LogUtil.e("Service.Browser.URL", "Unknown host: " + url.getHost());
            return -1;
        }

        try{
            // Request parameters come through gg, not from url itself; url is used only for the
            // scheme and host checks above.
            String strReq = gg.getGGParameter(UrlSchemeDef.GGKEY);

            int nVer;
            String strCompanyID, strAppID;

            String strData, strIdentifier, strSubjectDN, strCertID, strOTPID, strRefNumber, strAuthCode, strAuthRand;
            String strServerPubKey, strServerRand;
            String strDumData, strDumLength;
            String strPolicyMode, strPolicyList;

            String strLogoUrl;

            // Checked before parseInt so that a missing request code logs its own message instead
            // of the generic parse error.
            if (StringUtil.isNull(strReq)) {
                LogUtil.e("Service.Browser.URL", "Request is not specified");
                return -1;
            }

            // launch mode is read but not used
            gg.getGGParameter(UrlSchemeDef.LAUNCH_MODE);
            // parseInt throws NumberFormatException for a null or non-numeric code, and likewise
            // for the version just below; the catch at the end turns that into -1.
            final int nReq = Integer.parseInt(strReq);
            strCompanyID = gg.getGGParameter(UrlSchemeDef.COMPANY_ID);
            strAppID = gg.getGGParameter(UrlSchemeDef.APP_ID);
            nVer = Integer.parseInt(gg.getGGParameter(UrlSchemeDef.SCHEME_VERSION));
            holder.putInt(UrlSchemeDef.REQUEST_CODE, nReq);
            holder.putString(UrlSchemeDef.COMPANY_ID, strCompanyID);
            holder.putString(UrlSchemeDef.APP_ID, strAppID);
            // The app ID is stored a second time under "clientPackageName", so both keys carry the
            // same value.
            holder.putString("clientPackageName", strAppID);
            holder.putInt(UrlSchemeDef.SCHEME_VERSION, nVer);

            strData = gg.getGGParameter(UrlSchemeDef.DATA);
            strIdentifier = gg.getGGParameter(UrlSchemeDef.IDENTIFIER);
            strSubjectDN = gg.getGGParameter(UrlSchemeDef.SUBJECT_DN);
            strCertID = gg.getGGParameter(UrlSchemeDef.CERT_SERIAL);
            strOTPID = gg.getGGParameter(UrlSchemeDef.OTP_ID);
            strRefNumber = gg.getGGParameter(UrlSchemeDef.REFERENCE_NUMBER);
            strAuthCode = gg.getGGParameter(UrlSchemeDef.AUTH_CODE);
            strAuthRand = gg.getGGParameter(UrlSchemeDef.VALIDITY);
            strServerPubKey = gg.getGGParameter(UrlSchemeDef.SERVER_PUBLIC_KEY);
            strServerRand = gg.getGGParameter(UrlSchemeDef.SERVER_RANDOM);
            strDumData = gg.getGGParameter(UrlSchemeDef.MASKING_DATA);
            strDumLength = gg.getGGParameter(UrlSchemeDef.MASKING_LENGTH);
            strPolicyMode = gg.getGGParameter(UrlSchemeDef.POLICY_MODE);
            strPolicyList = gg.getGGParameter(UrlSchemeDef.POLICY_LIST);

            String strAuthSelect = gg.getGGParameter("authSelect");
            String strAuthAllow = gg.getGGParameter("authAllow");
            String strLink = gg.getGGParameter("link");
            String strUI = gg.getGGParameter("ui");

            strLogoUrl = gg.getGGParameter("logo_url");
            String strLogoHeight = gg.getGGParameter("logo_height");
            String strStorageType = gg.getGGParameter("storage");

            // Optional fields are copied only when present, so readers must treat each of these
            // keys as possibly absent; the numeric ones go through parseInt, and one non-numeric
            // value fails the whole request with -1.
            if(StringUtil.isNotNull(strIdentifier)) holder.putString(UrlSchemeDef.IDENTIFIER, strIdentifier);
            if(StringUtil.isNotNull(strSubjectDN)) holder.putString(UrlSchemeDef.SUBJECT_DN, strSubjectDN);
            if(StringUtil.isNotNull(strOTPID)) holder.putString(UrlSchemeDef.OTP_ID, strOTPID);
            if(StringUtil.isNotNull(strPolicyMode)) holder.putString(UrlSchemeDef.POLICY_MODE, strPolicyMode);
            if(StringUtil.isNotNull(strPolicyList)) holder.putString(UrlSchemeDef.POLICY_LIST, strPolicyList);
            if(StringUtil.isNotNull(strLink)) holder.putInt("link", Integer.parseInt(strLink));
            if(StringUtil.isNotNull(strUI)) holder.putInt("ui", Integer.parseInt(strUI));
            if(StringUtil.isNotNull(strAuthSelect)) holder.putInt("authSelect", Integer.parseInt(strAuthSelect));
            if(StringUtil.isNotNull(strAuthAllow)) holder.putInt("authAllow", Integer.parseInt(strAuthAllow));
            if(StringUtil.isNotNull(strCertID)) holder.putString(UrlSchemeDef.CERT_SERIAL, strCertID);
            if(StringUtil.isNotNull(strLogoUrl)) holder.putString("logo_url", strLogoUrl);
            if(StringUtil.isNotNull(strLogoHeight)) holder.putInt("logo_height", Integer.parseInt(strLogoHeight));
            if(StringUtil.isNotNull(strStorageType)) holder.putInt("storage", Integer.parseInt(strStorageType));

            // A code must be listed in this switch to be accepted; any other code reaches default
            // and returns -1, even though the shared fields above are already in the Bundle.
            switch (nReq) {
                case 111:
                case 112:
                case 113:
                case 114:
                case 115:
                case 117:
                case 118:
                case 119:
                case 120:
                case 121:
                case 124:
                case 125:
                case 127:
                case 130:
                case 141:
                case 142:
                case 143:
                case 213:
                case 217:
                case 218:
                case 220:
                case 221:
                case 224:
                case 230:
                case 241:
                case 242:
                case 243:
                    // These codes need only the shared fields; a present identifier was already
                    // stored above, so this put writes the same value again.
                    if(StringUtil.isNotNull(strIdentifier)) holder.putString(UrlSchemeDef.IDENTIFIER, strIdentifier);
                    break;
                // Accepted with no checks beyond the shared fields.
                case 126:
                case 128:
                    break;
                case 104:
                case 105:
                case 106:
                case 107:
                case 109:
                case 134:
                case 139:
                case 152: {
                    // Sign requests require data, which is stored as "plainText" unchanged for
                    // every code in this group except 152.
                    if(StringUtil.isNull(strData)) {
                        LogUtil.e("Service.Browser.URL", "No data to sign");
                        return -1;
                    }

                    LogUtil.d("Service.Browser.URL", "Sign request (" + nReq + ")");
                    LogUtil.d("Service.Browser.URL", "data: " + strData);

                    // this request carries the data base64-encoded
                    if (nReq == 152) {
                        // new String uses the platform default charset, so the decoded bytes come
                        // back as the intended text only if they are in that encoding.
                        strData = new String(SKUtil.b642bin(strData));
                    }
                    holder.putString("plainText", strData);

                    break;
                }
                case 135:
                case 136:
                case 137:
                case 138: {
                    // All three values are required; the checks run in order, so only the first
                    // missing one is logged.
                    if(StringUtil.isNull(strData)) {
                        LogUtil.e("Service.Browser.URL", "No data.");
                        return -1;
                    }
                    if(StringUtil.isNull(strDumData) ) {
                        LogUtil.e("Service.Browser.URL", "No plain data.");
                        return -1;
                    }
                    if(StringUtil.isNull(strDumLength) ) {
                        LogUtil.e("Service.Browser.URL", "No plain length data.");
                        return -1;
                    }

                    // The incoming data goes to "messageDigest", while "plainText" receives a
                    // generated placeholder instead.
                    holder.putString("messageDigest", strData);

                    // dummy plaintext of the given length, built from the first byte of the masking data
                    String strPlain = CertManager.generateDummyForHashSign(Integer.parseInt(strDumLength), (byte)0x3f, strDumData.getBytes()[0]);
                    holder.putString("plainText", strPlain);

                    LogUtil.d("Service.Browser.URL", "Hash sign request (full)");
                    LogUtil.d("Service.Browser.URL", "length: " + strDumLength);
                    LogUtil.d("Service.Browser.URL", "data: " + strData);
                    LogUtil.d("Service.Browser.URL", "temp: " + strPlain);

                    break;
                }
                case 150:
                case 151:
                {
                    if(StringUtil.isNull(strData)) {
                        LogUtil.e("Service.Browser.URL", "No data.");
                        return -1;
                    }
                    holder.putString("messageDigest", strData);

                    // Unlike the full variant, no length or masking data is needed; plainText is
                    // the word "dummy" base64-encoded, the same value code 171 uses.
                    holder.putString("plainText", SKUtil.bin2b64("dummy".getBytes()));

                    LogUtil.d("Service.Browser.URL", "Hash sign request (compact)");
                    LogUtil.d("Service.Browser.URL", "data: " + strData);

                    break;
                }
                case 171:
                    // Code 171 requires no data and gets this placeholder plainText.
                    holder.putString("plainText", SKUtil.bin2b64("dummy".getBytes()));
                    break;
                case 181:
                    if(StringUtil.isNull(strData)) {
                        LogUtil.e("Service.Browser.URL", "No data to sign");
                        return -1;
                    }
                    // The decoded data replaces the raw value under the "data" key rather than
                    // going to "plainText", and ui is set to 2, overriding any ui parameter stored
                    // above.
                    holder.putString(UrlSchemeDef.DATA, new String(SKUtil.b642bin(strData)));
                    holder.putInt("ui", 2);
                    // Raises the stored version to at least 2: a URL with version 1 is stored as
                    // 2, while version 3 stays 3.
                    if (nVer < 2) {
                        holder.putInt(UrlSchemeDef.SCHEME_VERSION, 2);
                    }
                    break;
                case 132:
                    // All three fields are mandatory; the checks run in order, so only the first
                    // missing one is logged.
                    if(StringUtil.isNull(strRefNumber)) {
                        LogUtil.e("Service.Browser.URL", "Reference number is null.");
                        return -1;
                    }
                    if(StringUtil.isNull(strAuthCode)) {
                        LogUtil.e("Service.Browser.URL", "Auth code is null.");
                        return -1;
                    }
                    if(StringUtil.isNull(strAuthRand)) {
                        LogUtil.e("Service.Browser.URL", "Validity is null.");
                        return -1;
                    }
                    holder.putString(UrlSchemeDef.REFERENCE_NUMBER, strRefNumber);
                    holder.putString(UrlSchemeDef.AUTH_CODE, strAuthCode);
                    // The validity text is parsed to an int; a non-numeric value throws and the
                    // request fails with -1.
                    holder.putInt(UrlSchemeDef.VALIDITY, Integer.valueOf(strAuthRand));
                    break;
                case 226:
                case 244:
                    if (StringUtil.isNull(strServerPubKey)) {
                        LogUtil.e("Service.Browser.URL", "Server public key is null.");
                        return -1;
                    }

                    if(StringUtil.isNull(strServerRand)) {
                        LogUtil.e("Service.Browser.URL", "Server random is null.");
                        return -1;
                    }

                    // The identifier is optional for 244 but required for 226, which fails with
                    // the OTP ID message when it is absent.
                    if(StringUtil.isNotNull(strIdentifier)) {
                        holder.putString(UrlSchemeDef.IDENTIFIER, strIdentifier);
                    } else if (nReq == 226) {
                        LogUtil.e("Service.Browser.URL", "OTP ID is null.");
                        return -1;
                    }

                    // Key and random arrive base64-encoded and are stored as raw bytes under keys
                    // that have no UrlSchemeDef constant.
                    holder.putByteArray("otpSvrPub", SKUtil.b642bin(strServerPubKey));
                    holder.putByteArray("otpSvrRand", SKUtil.b642bin(strServerRand));
                    break;
                default:
                    LogUtil.e("Service.Browser.URL", "Invalid request: " + nReq);
                    return -1;
            }

            return 0;
        }catch(Exception e){
            e.printStackTrace();
            LogUtil.e("Service.Browser.URL", "Parse error");
        }

        return -1;
    }

    /**
     * Returns the Bundle field itself, so changes the caller makes, and later setter calls, are
     * seen by both sides.
     */
    public Bundle getHolder() {
        return holder;
    }

    public String getCompanyId() {
        return holder.getString(UrlSchemeDef.COMPANY_ID);
    }

    /**
     * Overwrites any value init stored and returns this, so setter calls can be chained.
     */
    public RequestHolder setCompanyId(String companyId) {
        holder.putString(UrlSchemeDef.COMPANY_ID, companyId);

        return this;
    }

    public String getAppId() {
        return holder.getString(UrlSchemeDef.APP_ID);
    }

    public RequestHolder setAppId(String appId) {
        holder.putString(UrlSchemeDef.APP_ID, appId);

        return this;
    }

    public int getStorageType() {
        // Falls back to 0 when no storage value was parsed or set.
        return holder.getInt("storage", 0);
    }

    public RequestHolder setStorageType(int storageType) {
        holder.putInt("storage", storageType);

        return this;
    }

}
