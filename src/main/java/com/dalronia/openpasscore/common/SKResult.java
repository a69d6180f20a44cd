/*
 * Builds the JSON result of a request and reads fields back from it, with fluent setters that
 * return this so calls can be chained. All state lives in one JSONObject. Every read and write
 * goes through private helpers that catch exceptions, so a missing key reads as false, 0, null or
 * "", and a failed write is logged while the chain goes on. The no-argument constructor fills in
 * defaults, which the other int-based constructors reuse through this(). getResult gives a compact
 * string and toString an indented one.
 */
package com.dalronia.openpasscore.common;

import androidx.annotation.NonNull;

import com.dalronia.openpasscore.certificate.CertManager;
import com.dalronia.openpasscore.certificate.TotalCert;
import com.dalronia.openpasscore.service.response.ServiceResponser;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.StringUtil;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class SKResult {
    private final String TAG = "SKResult";

    /**
     * The only state of the class; getRawResult hands out this same reference, so changes made
     * through it show up in every getter here.
     */
    private final JSONObject mResult;

    // // Constructor // //
    public SKResult() {
        // These defaults mean a result that is never updated reports code 1600, the StringUtil
        // message for ERR_USER_CANCELLED_OR_FINISHED, and version 2.
        mResult = new JSONObject();
        setResultCode(1600);
        setResultMessage(StringUtil.getMessage(StringUtil.MSG_LIST.ERR_USER_CANCELLED_OR_FINISHED));
        setVersion(2);
    }

    public SKResult(int requestCode) {
        this();
        setRequestCode(requestCode);
    }

    public SKResult(int requestCode, int resultCode, String resultMsg) {
        // this() must run first so the given values overwrite the defaults instead of being
        // replaced by them.
        this();
        setRequestCode(requestCode)
                .setResultCode(resultCode)
                .setResultMessage(resultMsg);
    }

    public SKResult(JSONObject resultObj) {
        // Wraps the object as given with no defaults; if it is null, getResult returns null and
        // the helpers' catch blocks turn every read into its default value.
        mResult = resultObj;
    }

    // // Private methods // //
    private boolean getBoolean(JSONObject json, String key) {
        try {
            return json.getBoolean(key);
        } catch (Exception e) {
            LogUtil.i(TAG, "cannot find " + key);
            return false;
        }
    }

    /**
     * A stored 0 and a missing key both give 0, so callers cannot tell them apart.
     */
    private int getInt(JSONObject json, String key) {
        try {
            return json.getInt(key);
        } catch (Exception e) {
            LogUtil.i(TAG, "cannot find " + key);
            return 0;
        }
    }

    private Object getObject(JSONObject json, String key) {
        try {
            return json.get(key);
        } catch (Exception e) {
            LogUtil.i(TAG, "cannot find " + key);
            return null;
        }
    }

    private String getString(JSONObject json, String key) {
        try {
            return json.getString(key);
        } catch (Exception e) {
            LogUtil.i(TAG, "cannot find " + key);
            return "";
        }
    }

    private SKResult putBoolean(JSONObject json, String key, boolean value) {
        try {
            json.put(key, value);
            return this;
        } catch (Exception e) {
            LogUtil.e(TAG, "cannot set " + key);
            return this;
        }
    }

    private SKResult putInt(JSONObject json, String key, int value) {
        try {
            json.put(key, value);
            return this;
        } catch (Exception e) {
            LogUtil.e(TAG, "cannot set " + key);
            return this;
        }
    }

    private SKResult putObject(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
            return this;
        } catch (Exception e) {
            LogUtil.e(TAG, "cannot set " + key);
            return this;
        }
    }

    private SKResult putString(JSONObject json, String key, String value) {
        // A null value is skipped, not stored, so any earlier value stays; for example,
        // setResultMessage(null) keeps the default message.
        if (value == null) return this;
        try {
            json.put(key, value);
            return this;
        } catch (Exception e) {
            LogUtil.e(TAG, "cannot set " + key);
            return this;
        }
    }

    // // Public methods // //
    public String getResult() {
        return mResult != null ? mResult.toString() : null;
    }

    public SKResult setBasicCertInfo(TotalCert cert) {
        // A null cert leaves the result unchanged.
        if (cert != null) {
            putString(mResult, "subjectDn", cert.getSubjectDn());
            putString(mResult, "serial", cert.getSerialNumberInt());
            // For the INAPPSVC launch type, only subjectDn and serial are written.
            if (Global.getInstance().getClientContext().getType() != Constant.LAUNCH_TYPE.INAPPSVC) {
                putString(mResult, "certPeriodFrom", cert.getNotBefore());
                putString(mResult, "certPeriodTo", cert.getNotAfter());
                putInt(mResult, "regAuthList", cert.getRegisteredAuth());
                // selectedAuthType is reset to 0 on every call.
                putInt(mResult, "selectedAuthType", 0);
                // A nonzero addedAuthList from an earlier call is kept; otherwise the key is
                // written as 0 so it is always present.
                if (getInt(mResult, "addedAuthList") == 0) {
                    putInt(mResult, "addedAuthList", 0);
                }
            }
        }
        return this;
    }

    public int getCertAuthMethod(String key) {
        return getInt(mResult, key);
    }

    public SKResult setCertAuthMethod(String key, int value, boolean overwrite) {
        // Without overwrite, the new bits are ORed into the stored ones: stored 1 and value 2 give
        // 1 | 2 = 3. A missing key reads as 0, so the first call stores the value unchanged.
        if (overwrite) {
            return putInt(mResult, key, value);
        } else {
            return putInt(mResult, key, value | getInt(mResult, key));
        }
    }

    public String getCertPeriodFrom() {
        return getString(mResult, "certPeriodFrom");
    }

    public SKResult setCertPeriodFrom(String certPeriodFrom) {
        return putString(mResult, "certPeriodFrom", certPeriodFrom);
    }

    public String getCertPeriodTo() {
        return getString(mResult, "certPeriodTo");
    }

    public SKResult setCertPeriodTo(String certPeriodTo) {
        return putString(mResult, "certPeriodTo", certPeriodTo);
    }

    public String getCertSubjectDn() {
        return getString(mResult, "subjectDn");
    }

    public String getCertificate() {
        return getString(mResult, "certificate");
    }

    public String getCertificateData() {
        return getString(mResult, "certificateData");
    }

    public SKResult setCertificateData(String certData) {
        return putString(mResult, "certificateData", certData);
    }

    public SKResult setBasicCertInfo(String subjectDn) {
        // subjectDn is written first so it is present even when CertManager finds no cert and the
        // call below adds nothing.
        putString(mResult, "subjectDn", subjectDn);
        return setBasicCertInfo(CertManager.getCert(subjectDn));
    }

    public SKResult setBriefCertsInfo(JSONArray certArr) {
        putObject(mResult, "certsInfo", certArr);
        return this;
    }

    @Override
    @NonNull
    public String toString() {
        try {
            // Indents nested values by two spaces; this is meant for logging, while getResult
            // gives the compact form.
            return mResult.toString(2);
        } catch (Exception e) {
            e.printStackTrace();
            return "[ERR] toString Failed";
        }
    }

    public SKResult setDeviceUuid(String deviceUuid) {
        return putString(mResult, "deviceUuid", deviceUuid);
    }

    public int getRequestCode() {
        return getInt(mResult, "requestCode");
    }

    public SKResult setRequestCode(int requestCode) {
        return putInt(mResult, "requestCode", requestCode);
    }

    public JSONObject getRawResult() {
        return mResult;
    }

    public String getResultData() {
        return getString(mResult, "resultData");
    }

    public SKResult setResultData(@NonNull JSONArray resultData) {
        return putObject(mResult, "resultData", resultData);
    }

    public SKResult setResultData(@NonNull byte[] resultData) {
        String resultDataString = "";
        // The request code is read back from this result, so setRequestCode must be called first;
        // if it was never set, 0 is used.
        int requestCode = getRequestCode();
        // sign requests and request codes 108, 171, 181 get encoded data instead of plain text
        if (CertManager.isSignRequest(requestCode) || requestCode == 108 || requestCode == 171 || requestCode == 181) {
            resultDataString = ServiceResponser.getInstance().encodeData(requestCode, resultData);
        } else {
            try {
                // With an explicit charset, malformed bytes become replacement characters instead
                // of throwing; if this fails anyway, the empty string set above is stored.
                resultDataString = new String(resultData, StandardCharsets.UTF_8);
            } catch (Exception e) {
                LogUtil.e(TAG, "cannot convert to string");
            }
        }
        // If encodeData returned null, putString skips the write and any earlier resultData stays.
        return putString(mResult, "resultData", resultDataString);
    }

    public int getResultCode() {
        return getInt(mResult, "resultCode");
    }

    public SKResult setResultCode(int resultCode) {
        return putInt(mResult, "resultCode", resultCode);
    }

    public String getResultMessage() {
        return getString(mResult, "resultMessage");
    }

    /**
     * Reads the same key as getResultMessage.
     */
    public String getResultMsg() {
        return getString(mResult, "resultMessage");
    }

    public SKResult setResultMessage(String resultMessage) {
        return putString(mResult, "resultMessage", resultMessage);
    }

    public SKResult setSubjectDn(String subjectDn) {
        return putString(mResult, "subjectDn", subjectDn);
    }

    public SKResult setTrustZoneUsage(boolean useTrustZone) {
        return putBoolean(mResult, "useTrustZone", useTrustZone);
    }

    public int getVersion() {
        return getInt(mResult, "version");
    }

    public SKResult setVersion(int version) {
        return putInt(mResult, "version", version);
    }
}
