/*
 * Constants shared across the library: API version numbers, authentication bit values and
 * auth-type codes derived from them, bit flags meant to be OR-ed together, integer result and
 * request codes, Korean result messages, and string keys that name fields in JSON request objects.
 * SKParamBuilder writes several of these keys, such as VERSION, UI_TYPE, DATA and REQUEST_CODE,
 * into the object it builds. Nothing here holds state. Every member is a static final compile-time
 * constant, so javac copies its value into each class that reads it, and those classes must be
 * recompiled after a value changes.
 */
package com.dalronia.openpasscore.common;

/**
 * Only static constants live here, so an instance carries no data.
 */
public class SKConstant {

    /**
     * SKParamBuilder.VER is API_V2, and build() writes it under the VERSION key of every request
     * object.
     */
    public static final int API_V1 = 1;
    public static final int API_V2 = 2;

    /**
     * AUTH_PW, AUTH_PIN, AUTH_BIO and AUTH_PATTERN each hold one distinct bit (1, 2, 4, 8), so a
     * combination stays decodable, for example AUTH_PW | AUTH_BIO = 5. AUTH_ALL is zero, which has
     * no bit set.
     */
    public static final int AUTH_ALL = 0;
    public static final int AUTH_PW = 1;
    public static final int AUTH_PIN = 2;
    public static final int AUTH_BIO = 4;
    public static final int AUTH_PATTERN = 8;

    /**
     * The AUTH_TYPE_* codes are a separate family built from the bit values by fixed offsets: NONE
     * = 0 - 1 = -1, ALL = 0 + 10 = 10, PASSWORD = 1 + 10 = 11, PIN = 2 + 10 = 12, FINGERPRINT = 4
     * + 9 = 13, PATTERN = 8 + 6 = 14. The types are therefore the consecutive values 10 to 14 and
     * are not bit masks, so they must not be OR-ed or compared with the AUTH_* bits.
     */
    public static final int AUTH_TYPE_NONE = AUTH_ALL - 1;
    public static final int AUTH_TYPE_ALL = AUTH_ALL + 10;
    public static final int AUTH_TYPE_PASSWORD = AUTH_PW + 10;
    public static final int AUTH_TYPE_PIN = AUTH_PIN + 10;
    public static final int AUTH_TYPE_FINGERPRINT = AUTH_BIO + 9;
    public static final int AUTH_TYPE_PATTERN = AUTH_PATTERN + 6;
    /**
     * Year counts 1 and 5. setCertIssueInfo stores an int validity under the VALIDITY key.
     */
    public static final int CERT_VALIDITY_1YEAR = 1;
    public static final int CERT_VALIDITY_5YEAR = 5;
    public static final int OPTION_NONE = 0;
    /**
     * Each value repeats the grid size as two digits, so 33 and 44 rather than bit flags.
     */
    public static final int PATTERN_3X3 = 33;
    public static final int PATTERN_4X4 = 44;
    /**
     * Storage choices are the sequential values 0, 1 and 2, so exactly one is chosen and they are
     * not combined with OR.
     */
    public static final int STORAGE_LOCAL_ONLY = 0;
    public static final int STORAGE_LOCAL_AND_CLOUD = 1;
    public static final int STORAGE_CLOUD_ONLY = 2;
    /**
     * The SKParamBuilder constructor writes UI_TYPE_B under the "ui" key, so a request uses layout
     * type 2 unless setUIType overrides it.
     */
    public static final int UI_TYPE_A = 1;
    public static final int UI_TYPE_B = 2;
    /**
     * The PROCESS_* options are single bits from 1 up to 64 (1<<6) and combine into one int, for
     * example PROCESS_ENABLE_CERT_MENU_BTN | PROCESS_GET_CERT_INFO = 4 + 32 = 36. linkProcess
     * stores such an int under the PROCESS_LINK key.
     */
    public static final int PROCESS_DISABLE_CHANGE_AUTH_METHOD_BTN = 1;
    public static final int PROCESS_NO_DNCERT_SHOW_CERTLIST = 1<<1;
    public static final int PROCESS_ENABLE_CERT_MENU_BTN = 1<<2;
    public static final int PROCESS_REGISTER_AUTH_METHOD_IF_NOT_EXIST = 1<<3;
    public static final int PROCESS_SELECT_OTHER_CERT = 1<<4;
    public static final int PROCESS_GET_CERT_INFO = 1<<5;
    public static final int PROCESS_EXIT_TO_CHANGE_AUTH = 1<<6;
    /**
     * The policy modes step by four bits: 1, 16 (1<<4), 256 (1<<8) and 4096 (1<<12), which is 0x1,
     * 0x10, 0x100 and 0x1000. Each sits in its own hex digit, and POLICY_MODE_ALL is 0. setPolicy
     * writes the chosen mode under the POLICY_MODE key.
     */
    public static final int POLICY_MODE_ALL = 0;
    public static final int POLICY_MODE_GENERAL_PRIVATE = 1;
    public static final int POLICY_MODE_GENERAL_BUSINESS = POLICY_MODE_GENERAL_PRIVATE << 4;
    public static final int POLICY_MODE_SECURITIES_ONLY = POLICY_MODE_GENERAL_PRIVATE << 8;
    public static final int POLICY_MODE_SPECIFIED_ONLY = POLICY_MODE_GENERAL_PRIVATE << 12;
    public static final int REDIRECT_SIGN = 1;
    public static final int REDIRECT_REGISTER_AUTH = 1 << 1;
    /**
     * Shift binds tighter than OR, so 1 << 1 | 1 is (2) | 1 = 3. That equals REDIRECT_SIGN |
     * REDIRECT_REGISTER_AUTH, with both bits set.
     */
    public static final int REDIRECT_SIGN_LIST = 1 << 1 | 1;

    /**
     * Zero means success and the small negative values are general failures. The specific errors
     * use positive codes grouped by range: 11xx for parameter, session and certificate errors,
     * 12xx for license and UI resources, 13xx for permissions and biometrics, 15xx for fingerprint
     * progress, 16xx for cancel and exit, 17xx for notifications, plus the separate values 5180,
     * 9001 and 9002.
     */
    public static final int RESULT_CODE_OK = 0;
    public static final int RESULT_CODE_FAIL = -1;
    public static final int RESULT_CODE_INVALID_PASSWORD = -2;
    public static final int RESULT_CODE_NOT_SUPPORT = -3;
    public static final int RESULT_CODE_ERROR_PARAM = 1100;
    public static final int RESULT_CODE_ERROR_NOT_INSTALL = 1103;
    public static final int RESULT_CODE_ERROR_TIME_OUT = 1104;
    public static final int RESULT_CODE_ERROR_NO_CERTIFICATE = 1105;
    public static final int RESULT_CODE_FAIL_TO_MAKE_SECURE_SESSION = 1107;
    public static final int RESULT_CODE_ERROR_SESSION_EXPIRED = 1108;
    public static final int RESULT_CODE_ERROR_UNKNOWN_CALLER_APP = 1109;
    public static final int RESULT_CODE_ERROR_NEED_UPDATE = 1110;
    public static final int RESULT_CODE_ERROR_APP_DISABLED = 1111;
    public static final int RESULT_CODE_ERROR_ALREADY_EXIST = 1112;
    public static final int RESULT_CODE_ERROR_NO_AUTH_METHOD = 1113;
    public static final int RESULT_CODE_ERROR_CERTIFICATE_EXPIRED = 1114;
    public static final int RESULT_CODE_ERROR_CERT_SERIAL_NOT_FOUND = 1115;
    public static final int RESULT_CODE_ERROR_ACCESS_SECURE_MODE = 1120;
    public static final int RESULT_CODE_ERROR_NETWORK = 9001;
    public static final int RESULT_CODE_ERROR_AUTHENTICATION = 9002;
    public static final int RESULT_CODE_CLOUD_CERT_LOCKED = 5180;
    public static final int RESULT_CODE_INVALID_LICENSE = 1201;
    public static final int RESULT_CODE_NOT_EXIST_UI_RESOURCE = 1202;
    public static final int RESULT_CODE_NOT_PERMISSIONS = 1301;
    public static final int RESULT_CODE_BIO_NOT_SUPPORTED = 1302; // 생체인증 하드웨어 없음
    public static final int RESULT_CODE_BIO_NOT_ENROLLED = 1303;  // 등록된 생체정보 없음
    public static final int RESULT_CODE_BIO_HW_TMP_UNAVAILABLE = 1304; // 생체인증 하드웨어 일시 사용 불가
    public static final int RESULT_CODE_NOTIFICATION_DISABLED = 1701;
    public static final int RESULT_CODE_NOTIFICATION_CHANNEL_DISABLED = 1702;
    public static final int RESULT_CODE_CLEAR = 1400;
    public static final int RESULT_CODE_USER_CANCELED = 1600;
    public static final int RESULT_CODE_EXIT_TO_CHANGE_AUTH = 1601;
    /**
     * Fingerprint events share the 1500 to 1504 range, which sets them apart from the biometric
     * hardware codes in 1302 to 1304.
     */
    public static final int RESULT_CODE_WAITING_FINGERPRINT = 1500;
    public static final int RESULT_CODE_FINGERPRINT_MESSAGE = 1501;
    public static final int RESULT_CODE_FINGERPRINT_ERROR = 1502;
    public static final int RESULT_CODE_FINGERPRINT_FAILED = 1503;    // 지문인식 실패
    public static final int RESULT_CODE_FINGERPRINT_CANCELED = 1504;
    /**
     * Korean display strings. Only some result codes have one, and a message is paired with a code
     * by name alone, since nothing here links them. RESULT_MESSAGE_ERROR_APP and
     * RESULT_MESSAGE_ERROR_LIB hold the same text.
     */
    public static final String RESULT_MESSAGE_OK = "성공";
    public static final String RESULT_MESSAGE_FAIL = "실패";
    public static final String RESULT_MESSAGE_INVALID_PASSWORD = "비밀번호가 일치하지 않습니다.";
    public static final String RESULT_MESSAGE_FAIL_BRIEF_SIGN = "간편 서명 실패. 풀서명이 필요합니다.";
    public static final String RESULT_MESSAGE_ERROR_APP = "오류";
    public static final String RESULT_MESSAGE_ERROR_PARAM = "파라미터 오류";
    public static final String RESULT_MESSAGE_ERROR_NOT_INSTALL = "MyPass 연동앱 미설치";
    public static final String RESULT_MESSAGE_ERROR_TIME_OUT = "통합인증 서비스 응답 없음";
    public static final String RESULT_MESSAGE_ERROR_NO_CERTIFICATE = "인증서 없음";
    public static final String RESULT_MESSAGE_ERROR_SESSION_EXPIRED = "MyPass가 초기화되지 않았거나 강제 종료 되었습니다.";
    public static final String RESULT_MESSAGE_ERROR_UNKNOWN_CALLER_APP = "호출한 앱의 패키지명이 초기화 시점의 앱 패키지명과 일치하지 않습니다.";
    public static final String RESULT_MESSAGE_ERROR_LIB = "오류";
    public static final String RESULT_MESSAGE_INVALID_LICENSE = "라이센스 검증 실패";

    /**
     * The JSON key is the string value, not the constant name. Several differ, such as
     * ENCRYPTED_MESSAGE_DIGEST = "encMD" and VID_MSG_HEX = "voidMsgHex", so search by value when
     * matching fields across code.
     */
    public static final String ZIP_FILE_PATH = "zipFilePath";
    public static final String PLAIN_TEXT = "plainText";
    public static final String ENCRYPTED_PLAIN_TEXT = "encryptedPlainText";
    public static final String PLAIN_TEXT_LIST = "plainTextList";
    public static final String MESSAGE_DIGEST = "messageDigest";
    public static final String ENCRYPTED_MESSAGE_DIGEST = "encMD";
    public static final String VID_MSG_HEX = "voidMsgHex";
    public static final String OPENPASS_NONCE = "openpassNonce";
    public static final String CLIENT_NONCE = "clientNonce";
    public static final String LOGIN_DATA = "loginData";
    public static final String OPENPASS_PUBLICKEY = "openpassPublicKey";
    public static final String CLIENT_PUBLIC_KEY = "clientPublicKey";
    public static final String LOGIN_DATA_PUBLIC_KEY = "loginDataPublicKey";
    public static final String USE_TRUST_ZONE = "useTrustZone";
    public static final String FINGER_YN = "fingerYn";
    public static final String PASSWORD_YN = "passwordYn";
    public static final String PATTERN_YN = "patternYn";
    public static final String PIN_YN = "pinYn";
    public static final String DATA = "data";
    public static final String SIGN_DATA = "signData";
    public static final String POLICY_MODE = "policyMode";
    public static final String POLICY_LIST = "policyList";
    public static final String USER_KEY = "userKey";
    public static final String USER_CERT = "userCert";
    public static final String POLICY = "policy";
    /**
     * The UI layout key is the short "ui", which SKParamBuilder.setUIType writes.
     */
    public static final String UI_TYPE = "ui";
    public static final String VERSION = "version";
    public static final String POLICY_NUM = "policyNum";
    public static final String APP_VERSION = "appVersion";
    public static final String UI_RESOURCE_VERSION = "uiResourceVersion";
    public static final String APP_ID = "appId";
    public static final String COMPANY_ID = "companyId";
    public static final String SUBJECT_NAME = "subjectName";
    public static final String IS_EXPIRED = "isExpired";
    public static final String IS_EXPIRED_TIME = "isExpiredTime";
    public static final String IS_OTP = "isOTP";
    public static final String EXPIRED_TIME = "expiredTime";
    public static final String OTP_ID = "otpId";
    public static final String OTP_CLI_PUBKEY = "otpCliPub";
    public static final String OTP_SVR_RANDOM = "otpSvrRand";
    public static final String OTP_SVR_PUBKEY = "otpSvrPub";
    public static final String OTP_VALUE = "otpValue";
    public static final String MTS_APP_ID = "mtsAppId";

    public static final String LOGO_URL = "logo_url";
    public static final String LOGO_HEIGHT = "logo_height";
    /**
     * The masking keys are "dum_length" and "dum_data", written by setMaskingLengthForSign and
     * setMaskingDataForSign. They are snake_case like the logo keys, unlike the camelCase keys
     * around them.
     */
    public static final String MASKING_LENGTH = "dum_length";
    public static final String MASKING_DATA = "dum_data";
    public static final String IS_TRUSTZONE = "isTrustzone";
    /**
     * setRequestCode stores its int under "requestCode", which is one of the REQUEST_CODE_* values
     * below.
     */
    public static final String REQUEST_CODE = "requestCode";
    public static final String RESULT_CODE = "resultCode";
    public static final String RESULT_DATA = "resultData";
    public static final String RESULT_MESSAGE = "resultMessage";
    public static final String RESULT_RECEIVER = "resultReceiver";
    public static final String RESULT_RECEIVER_BUNDLE = "resultReceiverBundle";

    /**
     * The certificate serial key is just "serial". setCertSerial writes the caller's serial number
     * under it.
     */
    public static final String CERT_SERIAL = "serial";
    public static final String CERT_TYPE = "certType";
    public static final String SERIAL_NUMBER_INT = "serialNumberInt";
    public static final String REFERENCE_NUMBER = "referenceNumber";
    public static final String CERT_PASSWORD = "certPassword";
    public static final String CERT_USER_NOTICE = "certUserNotice";
    public static final String STORAGE = "storage";
    public static final String ISSUER_NAME = "issuerName";
    public static final String SIGNATURE_ALGORITHM = "signatureAlgorithm";
    public static final String CERT_PERIOD_FROM = "certPeriodFrom";
    public static final String CERT_PERIOD_TO = "certPeriodTo";
    public static final String CA_ORG = "caOrg";
    public static final String ISSUER_ORG = "issuerOrg";
    public static final String ISSUER_CN = "issuerCn";
    public static final String ISSUER_DN = "issuerDn";
    public static final String CERTS_INFO = "certsInfo";
    public static final String AUTH_SELECT = "authSelect";
    public static final String AUTH_ALLOW = "authAllow";
    public static final String AUTH_TYPE = "authType";
    public static final String AUTH_CODE = "authCode";
    /**
     * These three keys differ from their constant names: "regAuthList", "selectedAuthType" and
     * "addedAuthList".
     */
    public static final String AUTH_REGISTERED = "regAuthList";
    public static final String AUTH_USED = "selectedAuthType";
    public static final String AUTH_ADDED = "addedAuthList";
    public static final String OID = "oid";
    public static final String CERTIFICATE_DATA = "certificateData";
    public static final String CERTIFICATE_LIST = "certificateList";
    public static final String PUBLIC_KEY_HEX = "publicKeyHex";
    public static final String B64_LICENSE_DATA = "b64LicenseData";
    public static final String AUTH_FAIL_COUNT = "authFailCount";
    public static final String PENDING_ACTIVITY = "pendingActivity";
    public static final String SUBJECT_DN = "subjectDn";
    public static final String NOT_BEFORE = "notBefore";
    public static final String NOT_AFTER = "notAfter";
    public static final String CERT_HASH_HEX = "certHashHex";
    public static final String CERT_HASH_SHA1_HEX = "certHashSha1Hex";
    public static final String KM_KEY = "kmKey";
    public static final String KM_CERT = "kmCert";
    public static final String VALIDITY = "validity";
    public static final String LAST_AUTH_TYPE = "lastAuthType";
    /**
     * The request codes are plain ints, not bit flags, with -1 for undefined. Certificate
     * operations sit mostly in 1xx, but the values are not listed in numeric order, so check the
     * whole class before choosing a new one.
     */
    public static final int REQUEST_CODE_UNDEFINED = -1;
    public static final int REQUEST_CODE_IMPORT_CERT = 111;
    public static final int REQUEST_CODE_EXPORT_CERT = 112;
    public static final int REQUEST_CODE_USE_HISTORY_CERT = 113;
    public static final int REQUEST_CODE_REGISTER_PASSWORD_CERT = 114;
    public static final int REQUEST_CODE_CHANGE_PASSWORD_CERT = 115;
    public static final int REQUEST_CODE_REMOVE_PASSWORD_CERT = 116;
    public static final int REQUEST_CODE_REGISTER_PIN_CERT = 117;
    public static final int REQUEST_CODE_CHANGE_PIN_CERT = 118;
    public static final int REQUEST_CODE_REMOVE_PIN_CERT = 119;
    public static final int REQUEST_CODE_REGISTER_FINGER_CERT = 120;
    public static final int REQUEST_CODE_REMOVE_FINGER_CERT = 121;
    public static final int REQUEST_CODE_SET_APP_PASSWORD = 123;
    public static final int REQUEST_CODE_CERT_DETAIL = 124;
    public static final int REQUEST_CODE_REGISTER_DEVICE = 125;
    public static final int REQUEST_CODE_ISSUE_CERT = 126;
    public static final int REQUEST_CODE_UPDATE_CERT = 127;
    public static final int REQUEST_CODE_IDENTIFY_CERT = 128;
    public static final int REQUEST_CODE_REMOVE_APP_PASSWORD = 129;
    public static final int REQUEST_CODE_REMOVE_CERT = 130;
    @Deprecated
    public static final int REQUEST_CODE_SET_USER_ID = 131;
    /**
     * Both this deprecated code and REQUEST_CODE_GET_MYPASS_VERSION below equal 133, so a received
     * 133 cannot tell them apart. A switch also cannot list both as case labels, because Java
     * rejects duplicate case constants.
     */
    @Deprecated
    public static final int REQUEST_CODE_GET_OPENPASS_VERSION = 133;
    public static final int REQUEST_CODE_GET_MYPASS_VERSION = 133;
    public static final int REQUEST_CODE_EXPORT_NPKI_CERTS = 145;
    /**
     * The signing variants take the consecutive values 150 to 154.
     */
    public static final int REQUEST_CODE_COMPACT_SIGN_HASH = 150;
    public static final int REQUEST_CODE_COMPACT_SIGN_HASH_WITH_CERT = 151;
    public static final int REQUEST_CODE_SIGN_HASH_CMS_WITH_TIME = 152;
    public static final int REQUEST_CODE_SIGN_CMS_WITH_TIME = 153;
    public static final int REQUEST_CODE_SIGN_MY_DATA = 154;
    public static final int REQUEST_CODE_GET_CERTS_INFO = 161;
    public static final int REQUEST_CODE_EXPORT_CERT_TO_BROWSER = 171;
    /**
     * The values 170 and 171 are listed in reverse order.
     */
    public static final int REQUEST_CODE_COMPACT_SIGN_BY_BROWSER_KEY = 170;
    public static final int REQUEST_CODE_P58 = 108;
    public static final int REQUEST_CODE_RANDOM_CMS = 134;
    public static final int REQUEST_CODE_SIGN_HASH_ZENVOTRO = 135;
    public static final int REQUEST_CODE_SIGN_HASH_CMS = 136;
    public static final int REQUEST_CODE_RANDOM_HASH_ZENVOTRO = 137;
    public static final int REQUEST_CODE_RANDOM_HASH_CMS = 138;
    public static final int REQUEST_CODE_COMPACT_SIGN_WITH_CERT = 139;
    public static final int REQUEST_CODE_MOVE_CERT_TO_MYPASS = 140;
    public static final int REQUEST_CODE_REGISTER_PATTERN_CERT = 141;
    public static final int REQUEST_CODE_CHANGE_PATTERN_CERT = 142;
    public static final int REQUEST_CODE_REMOVE_PATTERN_CERT = 143;
    public static final int REQUEST_CODE_SCRAPING_CERT = 181;
    public static final int REQUEST_CODE_ISSUE_CERT_WITH_INFO = 132;
    /**
     * The OTP codes mirror the certificate codes with 2 in place of 1 in the hundreds digit. For
     * example REGISTER_PIN_CERT is 117 and REGISTER_PIN_OTP is 217, and REMOVE_PATTERN_CERT is 143
     * and REMOVE_PATTERN_OTP is 243. MAKE_OTP_VALUE = 244 has no certificate counterpart.
     */
    public static final int REQUEST_CODE_USE_HISTORY_OTP = 213;
    public static final int REQUEST_CODE_REGISTER_PIN_OTP = 217;
    public static final int REQUEST_CODE_CHANGE_PIN_OTP = 218;
    public static final int REQUEST_CODE_REGISTER_FINGER_OTP = 220;
    public static final int REQUEST_CODE_REMOVE_FINGER_OTP = 221;
    public static final int REQUEST_CODE_OTP_DETAIL = 224;
    public static final int REQUEST_CODE_ISSUE_OTP = 226;
    public static final int REQUEST_CODE_REMOVE_OTP = 230;
    public static final int REQUEST_CODE_REGISTER_PATTERN_OTP = 241;
    public static final int REQUEST_CODE_CHANGE_PATTERN_OTP = 242;
    public static final int REQUEST_CODE_REMOVE_PATTERN_OTP = 243;
    public static final int REQUEST_CODE_MAKE_OTP_VALUE = 244;
    // 클라우드 관련
    public static final int REQUEST_CODE_CLOUD_CONNECT = 351;
    /**
     * The cloud codes use the 35x and 36x range, from 351 to 364.
     */
    public static final int REQUEST_CODE_CLOUD_DISCONNECT = 352;
    public static final int REQUEST_CODE_CLOUD_UNREGISTER = 353;
    public static final int REQUEST_CODE_CLOUD_UPLOAD = 354;
    public static final int REQUEST_CODE_CLOUD_EXPORT = 355;
    public static final int REQUEST_CODE_CLOUD_CHANGE_PIN = 356;
    public static final int REQUEST_CODE_CLOUD_HISTORY = 357;
    public static final int REQUEST_CODE_CLOUD_AUTO_CONNECTION = 358;
    public static final int REQUEST_CODE_CLOUD_DELETE_CERT = 361;
    public static final int REQUEST_CODE_CLOUD_CERT_UNLOCK = 362;
    public static final int REQUEST_CODE_CLOUD_NOTI = 363;
    public static final int REQUEST_CODE_CLOUD_SIGN = 364;
    // 클라우드 관련 종료

    public static final int REQUEST_CODE_MAIN = 301;
    /**
     * The app screen codes are 301 to 304, which sit below the cloud range.
     */
    public static final int REQUEST_CODE_QR_READER = 302;
    public static final int REQUEST_CODE_GUIDE = 303;
    public static final int REQUEST_CODE_INAPP_SVC = 304;
    /**
     * The initialization, certificate list, ZENVOTRO and CMS signing codes fill 101 to 109
     * together with P58 = 108 and RANDOM_ZENVOTRO = 109.
     */
    public static final int REQUEST_CODE_INIT = 101;
    public static final int REQUEST_CODE_CMS_FULL_SIGN = 106;
    public static final int REQUEST_CODE_CMS_COMPACT_SIGN = 107;
    public static final int REQUEST_CODE_GET_CERTIFICATE_LIST = 103;
    public static final int REQUEST_CODE_ZENVOTRO_FULL_SIGN = 104;
    public static final int REQUEST_CODE_ZENVOTRO_COMPACT_SIGN = 105;
    /**
     * This is a key string, not a request code. linkProcess writes the PROCESS_* bit mask under
     * "link".
     */
    public static final String PROCESS_LINK = "link";

    /**
     * 9000 is a request code and belongs to a separate family from the result code
     * RESULT_CODE_ERROR_NETWORK = 9001.
     */
    public static final int REQUEST_CODE_HEALTHCHECK = 9000;
    public static final int REQUEST_CODE_RANDOM_ZENVOTRO = 109;
    /**
     * The JSON key under which a client package name is sent.
     */
    public static final String CLIENT_PACKAGE_NAME = "clientPackageName";
}
