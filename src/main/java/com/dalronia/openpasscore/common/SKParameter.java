package com.dalronia.openpasscore.common;

import com.dalronia.openpasscore.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only view over a JSON parameter object, apart from setAuthSelect, setSubjectDn and remove.
 * Each getter falls back to a fixed default when its key is missing, holds the wrong type, or the
 * JSON never parsed. Callers therefore cannot tell an absent key from one that holds the default.
 */
public class SKParameter {
    private final String TAG = "Parameter";
    private JSONObject mParams;

    /**
     * Logs the missing key and rethrows, so the public getter that called it decides on the
     * default value.
     */
    private int getInt(JSONObject obj, String key) throws JSONException {
        int val = 0;
        try {
            val = obj.getInt(key);
        }
        catch (JSONException e) {
            LogUtil.i(TAG, "cannot retrieve " + key + "\n" + e.toString());
            throw e;
        }
        return val;
    }

    private String getString(JSONObject obj, String key) throws JSONException {
        String val = "";
        try {
            val = obj.getString(key);
        }
        catch (JSONException e) {
            LogUtil.i(TAG, "cannot retrieve " + key + "\n" + e.toString());
            throw e;
        }
        return val;
    }

    /**
     * Overwrites any authSelect already present. A failed put, including one on a null mParams, is
     * only printed and otherwise ignored.
     */
    public void setAuthSelect(int noAuthSelectScreen) {
        try {
            mParams.put("authSelect", noAuthSelectScreen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSubjectDn(String subjectDn) {
        try {
            mParams.put("subjectDn", subjectDn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parameter constructor
     *
     * @param paramString JSON string
     */
    public SKParameter(String paramString) {

        // Stays null if parsing fails. The getters still return their defaults, because the
        // NullPointerException they then hit is caught the same way as a JSONException, but has
        // and remove throw.
        mParams = null;

        try {
            mParams = new JSONObject(paramString);
        } catch (JSONException e) {
            LogUtil.e(TAG, "invalid parameter format\n" + e.toString());
        }

    }

    public SKParameter(JSONObject params) {
        mParams = params;
    }


    /**
     *
     * @return Value of authAllow, 0 if missing
     * <br><br> * <strong>short description </strong>
     * <ul>
     * <li><strong> param : authAllow</strong></li>
     * </ul>
     */
    public int getAuthAllow() {

        // 0 comes back both when authAllow is absent and when it is explicitly 0.
        int authAllow = 0;
        try {
            authAllow = getInt(mParams, "authAllow");
        } catch (Exception e) {
        }

        return authAllow;
    }


    /**
     *
     * @return Value of authSelect, 0 if missing
     * <br><br> * <strong>short description </strong>
     * <ul>
     * <li><strong> param : authSelect</strong></li>
     * </ul>
     */
    public int getAuthSelect() {

        int authSelect = 0;
        try {
            authSelect = getInt(mParams, "authSelect");
        } catch (Exception e) {
        }

        return authSelect;
    }

    /**
     *
     * @return Authentication code
     * <br><br> * <strong>short description </strong>
     * <ul>
     * <li>returns authentication code </li>
     * </ul>
     */
    public String getCertIssueAuthCode() {

        String authCode = "";
        try {
            authCode = getString(mParams, "authCode");
        } catch (Exception e) {
        }

        return authCode;
    }

    /**
     *
     * @return Reference number
     * <br><br> * <strong>short description </strong>
     * <ul>
     * <li>returns reference number </li>
     * </ul>
     */
    public String getCertIssueRefNum() {

        String refNum = "";
        try {
            refNum = getString(mParams, "referenceNumber");
        } catch (Exception e) {
        }

        return refNum;
    }

    /**
     *
     * @return Certificate validity
     * <br><br> * <strong>short description </strong>
     * <ul>
     * <li>returns certificate validity </li>
     * </ul>
     */
    public int getCertIssueValidity() {

        int validity = 0;
        try {
            validity = getInt(mParams, "validity");
        } catch (Exception e) {
        }

        return validity;
    }

    /**
     * Getter for data to be signed
     *
     * @return The data to be signed in String format
     */
    public String getDataForSign() {

        String data = "";
        try {
            data = getString(mParams, "data");
        } catch (Exception e) {
        }

        return data;
    }

    /**
     *
     * @return Authentication code for export purpose
     * <br><br> * <strong>short description </strong>
     * <ul>
     * <li><strong> param : exportAuthCode</strong></li>
     * </ul>
     */
    public String getExportAuthCode() {

        String authCode = "";
        try {
            authCode = getString(mParams, "exportAuthCode");
        } catch (Exception e) {
        }

        return authCode;
    }

    /**
     *
     * @return Logo height as in int, -1 if missing
     * <br><br> * <strong>short description </strong>
     * <ul>
     * <li><strong> param : logo_height</strong></li>
     * </ul>
     */
    public int getLogoHeight() {

        // -1 rather than 0 marks an absent height, so a caller can tell it apart from an explicit
        // zero.
        int logoHeight = -1;
        try {
            logoHeight = getInt(mParams, "logo_height");
        } catch (Exception e) {
        }

        return logoHeight;
    }

    /**
     *
     * @return URL for service logo, null if missing
     * <br><br> * <strong>short description </strong>
     * <ul>
     * <li> 서비스 로고 URL </li>
     * <li><strong> param : logo_url</strong></li>
     * </ul>
     */
    public String getLogoUrl() {

        // null rather than "" when absent, unlike the other string getters.
        String logoUrl = null;
        try {
            logoUrl = getString(mParams, "logo_url");
        } catch (Exception e) {
        }

        return logoUrl;
    }

    /**
     * Getter for data to be masked when signing
     *
     * @return Data to be masked as String
     */
    public String getMaskingDataForSign() {
        // Paired with getMaskingLengthForSign; when dum_data is absent this gives "" and that one
        // gives 0.
        String data = "";
        try {
            data = getString(mParams, "dum_data");
        } catch (Exception e) {
        }

        return data;
    }

    /**
     * Getter for length of mask
     *
     * @return Length of mask as int
     */
    public int getMaskingLengthForSign() {
        int length = 0;
        try {
            length = getInt(mParams, "dum_length");
        } catch (Exception e) {
        }

        return length;
    }


    /**
     *
     * @return Certificate policy list
     * <br><br> * <strong>short description </strong>
     * <ul>
     * <li><strong> param : policyList</strong></li>
     * </ul>
     */
    public String getPolicyList() {

        String policyList = "";
        try {
            policyList = getString(mParams, "policyList");
        } catch (Exception e) {
        }

        return policyList;
    }

    /**
     *
     * @return Policy mode
     * <br><br> * <strong>short description </strong>
     * <ul>
     * <li><strong> param : policyMode</strong></li>
     * </ul>
     */
    public int getPolicyMode() {

        int policyMode = 0;
        try {
            policyMode = getInt(mParams, "policyMode");
        } catch (Exception e) {
        }

        return policyMode;
    }

    /**
     *
     * @return Integer value containing link
     * <br><br> * <strong>short description </strong>
     * <ul>
     * <li><strong> param : link</strong></li>
     * </ul>
     */
    public int getProcessLink() {

        int link = 0;
        try {
            link = getInt(mParams, "link");
        } catch (Exception e) {
        }

        return link;
    }

    /**
     *
     * @return Request code
     * <br><br> * <strong>short description </strong>
     * <ul>
     * <li><strong> param : requestCode</strong></li>
     * </ul>
     */
    public int getRequestCode() {

        int code = 0;
        try {
            code = getInt(mParams, "requestCode");
        } catch (Exception e) {
        }

        return code;
    }

    /**
     *
     * @return Certificate serial number
     * <br><br> * <strong>short description </strong>
     * <ul>
     * <li><strong> param : serial</strong></li>
     * </ul>
     */
    public String getSerial() {

        String serial = "";
        try {
            serial = getString(mParams, "serial");
        } catch (Exception e) {
        }

        return serial;
    }

    /**
     *
     * @return Integer value containing storage number
     * <br><br> * <strong>short description </strong>
     * <ul>
     * <li><strong> param : storage</strong></li>
     * </ul>
     */
    public int getStorage() {

        int storage = 0;
        try {
            storage = getInt(mParams, "storage");
        } catch (Exception e) {
        }

        return storage;
    }

    /**
     *
     * @return Subject distinguished name
     * <br><br> * <strong>short description </strong>
     * <ul>
     * <li><strong> param : subjectDn</strong></li>
     * </ul>
     */
    public String getSubjectDn() {

        String subjectDn = "";
        try {
            subjectDn = getString(mParams, "subjectDn");
        } catch (Exception e) {
        }

        return subjectDn;
    }

    /**
     *
     * @return Integer value containing UI settings, 1 if missing
     * <br><br> * <strong>short description </strong>
     * <ul>
     * <li> UI 설정</li>
     * <li><strong> param : ui</strong></li>
     * </ul>
     */
    public int getUIType() {

        // Defaults to 1, not 0, when ui is absent or unreadable.
        int uiValue = 1;
        try {
            uiValue = getInt(mParams, "ui");
        } catch (Exception e) {
        }

        return uiValue;
    }

    /**
     *
     * @return Integer value containing version, 1 if missing
     * <br><br> * <strong>short description </strong>
     * <ul>
     * <li>param : version</li>
     * </ul>
     */
    public int getVersion() {

        // An absent or unreadable version reads as 1.
        int version = 1;
        try {
            version = getInt(mParams, "version");
        } catch (Exception e) {
        }

        return version;
    }

    /**
     * Throws NullPointerException when the constructor's JSON failed to parse, since mParams is
     * then null.
     */
    public boolean has(String key) {
        return mParams.has(key);
    }

    public void remove(String key) {
        mParams.remove(key);
    }
}
