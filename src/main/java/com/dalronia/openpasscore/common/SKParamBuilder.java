package com.dalronia.openpasscore.common;

import com.dalronia.openpass.sksystemcrypto.SKUtil;
import com.dalronia.openpasscore.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fluent builder for the JSON request object. Setters write into one shared JSONObject and return
 * this, so calls can be chained. A key written twice keeps the last value.
 */
public class SKParamBuilder {
    /**
     * Protocol version that build() stamps into every request.
     */
    public static final int VER = SKConstant.API_V2;

    private final JSONObject mJSON;

    /**
     * UI type B is the default. A later setUIType call overwrites it.
     */
    public SKParamBuilder() {
        mJSON = new JSONObject();
        // The try block exists only because setUIType declares JSONException. Putting an int under
        // a non-null key does not throw, so the catch is not expected to run.
        try {
            setUIType(SKConstant.UI_TYPE_B);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the version, then returns the builder's own JSONObject, not a copy. Later setter calls
     * change an object already returned. Calling build() twice just rewrites the same version. It
     * returns null only if put throws.
     */
    public JSONObject build() {
        try {
            mJSON.put(SKConstant.VERSION, VER);
            return mJSON;
        } catch (Exception e) {
            LogUtil.e("SKParamBuilder", e.toString());
            return null;
        }
    }

    /**
     * Both values are int masks built from SKConstant.AUTH_* bits, for example AUTH_PW | AUTH_PIN
     * = 3. AUTH_ALL (0) sets no bit.
     */
    public SKParamBuilder setAuthMethodOptions(int authSelect, int authAllow) throws JSONException {
        mJSON.put(SKConstant.AUTH_SELECT, authSelect).put(SKConstant.AUTH_ALLOW, authAllow);
        return this;
    }

    /**
     * With org.json, putting a null String value removes that key rather than storing null.
     */
    public SKParamBuilder setCertIssueInfo(String referenceNumber, String authCode, int validity) throws JSONException {
        mJSON.put(SKConstant.REFERENCE_NUMBER, referenceNumber).put(SKConstant.AUTH_CODE, authCode).put(SKConstant.VALIDITY, validity);
        return this;
    }

    public SKParamBuilder setLogoInfo(String url, int height) throws JSONException{
        mJSON.put(SKConstant.LOGO_URL, url);
        mJSON.put(SKConstant.LOGO_HEIGHT, height);
        return this;
    }

    /**
     * Writes a JSONArray under the same DATA key that setData and setPlainText use, so whichever
     * of the three runs last wins. A null array throws NullPointerException. Null elements are
     * appended as-is.
     */
    public SKParamBuilder setPlainTextList(String[] plainTextList) throws JSONException {
        JSONArray array = new JSONArray();
        for(String plainText : plainTextList)
            array.put(plainText);
        mJSON.put(SKConstant.DATA, array);
        return this;
    }

    /**
     * policyMode takes an SKConstant.POLICY_MODE_* value. The policy list is passed through as a
     * single string.
     */
    public SKParamBuilder setPolicy(int policyMode, String policyList) throws JSONException {
        mJSON.put(SKConstant.POLICY_MODE, policyMode).put(SKConstant.POLICY_LIST, policyList);
        return this;
    }

    /**
     * The key is a literal here rather than an SKConstant entry; the receiver must look up the
     * same text.
     */
    public SKParamBuilder enableLocalSign(boolean useLocalSign) throws JSONException {
        mJSON.put("useLocalSign", useLocalSign);
        return this;
    }

    /**
     * 연동 처리 옵션(link)을 설정하는 메소드
     * @param link : 연동 처리 옵션 값
     */
    public SKParamBuilder linkProcess(int link) throws JSONException {
        mJSON.put(SKConstant.PROCESS_LINK, link);
        return this;
    }

    /**
     * 사용자가 소유한 인증서 중 지정된 일련번호의 인증서를 선택하도록 지정하는 메소드
     * @param serialNumber : 사용하고자 하는 인증서의 일련번호
     */
    public SKParamBuilder setCertSerial(String serialNumber) throws JSONException{
        mJSON.put(SKConstant.CERT_SERIAL, serialNumber);
        return this;
    }

    /**
     * 전자서명에 사용할 평문데이터를 설정하는 메소드
     * @param data : 전자서명할 평문데이터 (base64 encode string)
     */
    public SKParamBuilder setData(String data) throws JSONException {
        // Shares the DATA key with setPlainText and setPlainTextList. The caller must pass data
        // already base64-encoded.
        mJSON.put(SKConstant.DATA, data);
        return this;
    }

    /**
     * Export 시 입력해야할 인증번호를 설정하는 메소드
     * @param authCode : 인증번호
     */
    public SKParamBuilder setExportAuthCode(String authCode) throws JSONException {
        // Literal key that has no constant in SKConstant.
        mJSON.put("exportAuthCode", authCode);
        return this;
    }

    /**
     * 서명에 관한 마스킹 정책에서 사용할 마스킹 데이터를 설정하는 메소드
     * @param maskingData : 마스킹 데이터
     */
    public SKParamBuilder setMaskingDataForSign(String maskingData) throws JSONException {
        mJSON.put(SKConstant.MASKING_DATA, maskingData);
        return this;
    }

    /**
     * 서명에 관한 마스킹 정책에서 사용할 마스킹 데이터의 길이를 설정하는 메소드
     * @param length : 마스킹 할 데이터의 길이
     */
    public SKParamBuilder setMaskingLengthForSign(int length) throws JSONException{
        mJSON.put(SKConstant.MASKING_LENGTH, length);
        return this;
    }

    /**
     * 전자서명에 사용할 평문데이터를 설정하는 메소드
     * @param data : 전자서명할 평문데이터
     */
    public SKParamBuilder setPlainText(byte[] data) throws JSONException {
        // Base64-encodes the bytes before storing them, so setPlainText(bytes) and
        // setData(alreadyEncoded) write the same form under DATA.
        mJSON.put(SKConstant.DATA, SKUtil.bin2b64(data));
        return this;
    }

    /**
     * 요청 코드를 설정하는 메소드
     * @param requestCode : 요청 코드
     */
    public SKParamBuilder setRequestCode(int requestCode) throws JSONException {
        mJSON.put(SKConstant.REQUEST_CODE, requestCode);
        return this;
    }

    /**
     * 사용자가 소유한 인증서 중 지정된 subjectDN의 인증서를 선택하도록 지정하는 메소드
     * @param subjectDN : 사용하고자 하는 인증서의 subjectDN
     */
    public SKParamBuilder setSubjectDn(String subjectDN) throws JSONException{
        mJSON.put(SKConstant.SUBJECT_DN, subjectDN);
        return this;
    }

    /**
     * 사용할 레이아웃을 설정하는 메소드
     * @param type : 사용할 레이아웃 유형
     */
    public SKParamBuilder setUIType(int type) throws JSONException {
        mJSON.put(SKConstant.UI_TYPE, type);
        return this;
    }

}
