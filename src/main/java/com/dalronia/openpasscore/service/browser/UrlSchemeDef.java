/*
 * Names shared between the browser URL and the request Bundle: the accepted scheme and host, plus
 * parameter names that RequestHolder reads through GoldenGate and then reuses as keys in its
 * Bundle.
 */
package com.dalronia.openpasscore.service.browser;

public class UrlSchemeDef {

    /**
     * RequestHolder.init accepts a URL only when its scheme and host equal these two values
     * exactly.
     */
    public static final String SCHEME = "openpass";
    public static final String HOST = "webpassm";
    /**
     * Names the parameter that carries the numeric request code, which RequestHolder parses and
     * stores under REQUEST_CODE.
     */
    public static final String GGKEY = "GGkey";
    public static final String SCHEME_VERSION = "version";
    public static final String LAUNCH_MODE = "launchMode";
    public static final String REQUEST_CODE = "requestCode";
    public static final String COMPANY_ID = "companyId";
    public static final String APP_ID = "appId";
    public static final String DATA = "data";
    public static final String POLICY_MODE = "policyMode";
    public static final String POLICY_LIST = "policyList";
    public static final String RESULT_CODE = "resultCode";
    public static final String RESULT_DATA = "resultData";
    public static final String RESULT_MESSAGE = "resultMessage";
    /**
     * Both are required, together with DATA, for request codes 135 to 138.
     */
    public static final String MASKING_DATA = "dum_data";
    public static final String MASKING_LENGTH = "dum_length";
    public static final String SERVER_PUBLIC_KEY = "svrPubKey";
    public static final String SERVER_RANDOM = "svrRandom";
    public static final String CLIENT_PUBLIC_KEY = "clientPubKey";
    public static final String IDENTIFIER = "identifier";
    public static final String SUBJECT_DN = "subjectDn";
    public static final String OTP_ID = "otpId";
    public static final String EXPORT_AUTH_CODE = "exportAuthCode";
    public static final String REFERENCE_NUMBER = "referenceNumber";
    public static final String AUTH_CODE = "authCode";
    /**
     * RequestHolder parses this parameter as an int for request 132 and stores it under the same
     * key.
     */
    public static final String VALIDITY = "validity";
    public static final String OTP_VALUE = "otpValue";
    public static final String CERT_SERIAL = "serial";

}
