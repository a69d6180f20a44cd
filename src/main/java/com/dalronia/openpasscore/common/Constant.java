/*
 * Holds app-wide constants: deploy, product, launch and remote action enums, storage paths, JSON,
 * intent and preference key names, result codes with messages, and activity request codes. The
 * paths are computed once when the class initializes. Two of them read Global's application
 * context, so Constant must not be first touched before Global holds that context.
 */
package com.dalronia.openpasscore.common;

import android.os.Environment;

import java.io.File;

public class Constant {

	/* global */
	public enum DEPLOY_MODE {
		DEV, DEBUG, DEMO, PROD
	}

	public enum PRODUCT_TYPE {
		CERT, OTP, FIDO
	}

	public enum LAUNCH_TYPE {
		UNKNOWN, STANDALONE, PUSH, APPTOAPP, BROWSER, INAPPSVC, CLOUDIF
	}

	public enum REMOTE_SERVICE_ACTION {
		YES, NO, MSG
	}

	/**
	 * This path has no trailing separator, while SOURCE_FOLDER_PATH ends with one: a root of
	 * /mnt/sdcard gives /mnt/sdcard/NPKI and /mnt/sdcard/OpenPass/Source/.
	 */
	public static final String EXTERNAL_NPKI_FOLDER_PATH = Environment.getExternalStorageDirectory() // /mnt/sdcard/NPKI
			.getAbsolutePath() + File.separator + "NPKI";

	public static final String SOURCE_FOLDER_PATH = Environment.getExternalStorageDirectory() // /mnt/sdcard/OpenPass/Source
			.getAbsolutePath() + File.separator +
			"OpenPass" + File.separator +
			"Source" + File.separator;

	/**
	 * Kept as strings, so "00000" keeps its leading zeros.
	 */
	public static final String DEFAULT_COMPANY_ID = "00000";
	public static final String DEFAULT_CLIENT_APP_ID = "single";

	public static final String VERSION_NAME = "2.5.-1";

	/* agent */
	public static final String INTENT_ACTION_VIEW = "android.intent.action.VIEW";
	public static final String INTENT_ACTION_MAIN = "android.intent.action.MAIN";

	/**
	 * Each custom action starts with the package name, so a filter on one must use the full
	 * string.
	 */
	public static final String INTENT_ACTION_NOTIFICATION_MSG = "com.dalronia.openpasscore.NOTIFICATION_MSG";
	public static final String INTENT_ACTION_NOTIFICATION_NOTI = "com.dalronia.openpasscore.NOTIFICATION_NOTI";
	public static final String INTENT_ACTION_NOTIFICATION_HEAD_UP = "com.dalronia.openpasscore.NOTIFICATION_HEAD_UP";
	public static final String INTENT_ACTION_NOTIFICATION_YES = "com.dalronia.openpasscore.NOTIFICATION_YES";
	public static final String INTENT_ACTION_NOTIFICATION_NO = "com.dalronia.openpasscore.NOTIFICATION_NO";

	/**
	 * Android identifies notification channels by id, so changing one of these makes a new
	 * channel.
	 */
	public static final String NOTI_CHANNEL_ID_PUSH = "op_noti_ch_push";
	public static final String NOTI_CHANNEL_ID_APP_INTERFACE = "op_noti_ch_app_interface";
	public static final String FCM_SENDER_ID = "YOUR_FCM_SENDER_ID";

	public static final String IS_INSTALL_TZ = "is_install_tz";
	public static final String USE_TZ = "use_tz";
	public static final String FINGERPRINT = "fingerprint";
	public static final String IRIS = "iris";
	public static final String CERT_COUNT = "cert_count";
	public static final String SIGN_COUNT = "sign_count";

	/**
	 * Read from the application context at class load, with no trailing separator, so callers add
	 * File.separator before a file name.
	 */
	public static final String INTERNAL_UI_FOLDER_PATH = Global.getInstance().getApplicationContext()
			.getFilesDir() // data/data/com.dalronia.openpasscore/files
			.getAbsoluteFile() + File.separator +
			"UI";

	/**
	 * The app data directory as ApplicationInfo reports it, also read at class load.
	 */
	public static final String INTERNAL_DATA_FOLDER_PATH = Global.getInstance().getApplicationContext()
			.getApplicationInfo()
			.dataDir; // data/data/com.dalronia.openpasscore

	public static final String OS_TYPE = "os_type";
	/**
	 * Values are numeric strings, not ints, and each key type has its own numbering: "1" means
	 * Android here and a phone for dev_id_type.
	 */
	public static final String OS_TYPE_ANDROID = "1";

	public static final String DEV_KEY_TYPE = "dev_key_type";
	/**
	 * Unique key types run from 2 to 4, and no value 1 is defined.
	 */
	public static final String DEVICE_UNIQUE_KEY_TYPE_IMEI = "2";
	public static final String DEVICE_UNIQUE_KEY_TYPE_ANDROID_ID = "3";
	public static final String DEVICE_UNIQUE_KEY_TYPE_DRM_ID = "4";

	public static final String COMP_ID = "comp_id";

	public static final String DEV_ID_TYPE = "dev_id_type";
	public static final String DEVICE_ID_TYPE_PHONE = "1";
	public static final String DEVICE_ID_TYPE_EMAIL = "2";

	public static final String DEV_MODEL = "dev_model";

	public static final String DEV_VERSION = "dev_version";
	/**
	 * The stored key string is first_yn, which differs from the constant name, so match stored
	 * data by the string.
	 */
	public static final String INITIAL_REGISTERATION = "first_yn";

	/* layer */
	public static final String SERVICE_TYPE_CERT = "cert";
	public static final String SERVICE_TYPE_OTP = "otp";
	public static final String SERVICE_TYPE_MYPASS_CERT = "mypass";

	/**
	 * Single letters compared as strings; "c" is the cloud variant.
	 */
	public static final String SERVICE_DETAIL_CERT_SINGLE_YEAR = "s";
	public static final String SERVICE_DETAIL_CERT_MULTI_YEAR = "m";
	public static final String SERVICE_DETAIL_CERT_CLOUD = "c";

	public static final String CERT_DETAIL_PROTECTION_NPKI = "npki";
	public static final String CERT_DETAIL_PROTECTION_TAP = "tap";
	public static final String CERT_DETAIL_PROTECTION_ZKEYBOX = "zbox";

	// 기준일로 부터 1년 미만 인증서를 의미 (31일, 366일 둘 다 포함)
	public static final int CERT_CODE_YEAR_TYPE_1 = 1;

	// 기준일로 부터 5년 미만 인증서를 의미 (5년에서 1일 빠진 인증서 등등 포함)
	public static final int CERT_CODE_YEAR_TYPE_5 = 5;

	// 구분 불가
	public static final int CERT_CODE_YEAR_UNDEFIEND = -1;

	// 인증서 발급 성공
	public static final String CMP_CODE_ISSUE_SUCCESS = "CMP200";

	// 인증서 갱신 성공
	public static final String CMP_CODE_UPDATE_SUCCESS = "CMP201";

	// ICRP 인증서 import 성공
	public static final String ICRP_CODE_IMPORT_SUCCESS = "SC201";

	public static final int OP_CODE_NONE = -1; // 조건들에 의해 PASS 도 OTP 도 둘 다 사용이 불가능한 경우를 의미 함
	/**
	 * Operation codes 1 to 9 are contiguous, and OP_CODE_NONE sits outside them at -1.
	 */
	public static final int OP_CODE_1_ZENVOTRO_FULL = 1;
	public static final int OP_CODE_2_CMS_FULL = 2;
	public static final int OP_CODE_3_P58 = 3;
	public static final int OP_CODE_4_RANDOM = 4;
	public static final int OP_CODE_5_BRIEF_SIGN = 5;
	public static final int OP_CODE_6_OTP_SIGN = 6;
	public static final int OP_CODE_7_SIGN_HASH_ZENVOTRO = 7;
	public static final int OP_CODE_8_RANDOM_HASH_ZENVOTRO = 8;
	public static final int OP_CODE_9_CMS_HASH_FILE_WITH_TIME = 9;

	/**
	 * These bound the valid op code range: a check MIN <= code <= MAX accepts 1 to 9 and rejects
	 * -1, and a new code past 9 needs OP_CODE_MAX moved.
	 */
	public static final int OP_CODE_MIN = OP_CODE_1_ZENVOTRO_FULL;
	public static final int OP_CODE_MAX = OP_CODE_9_CMS_HASH_FILE_WITH_TIME;

	/* common */
	public static final String SEL_CERT_DN = "sel_cert_dn";
	public static final String OP_CODE = "op_code";

	/* ICRP */
	public static final int ACTIVITY_REQUEST_ICRP_VERIFY_CODE = 447;
	public static final int ACTIVITY_REQUEST_ICRP_IMPORT = 774;
	public static final int ACTIVITY_REQUEST_ICRP_EXPORT = 776;

	/* push */
	public static final String FROM = "from";
	public static final String TO = "to";
	public static final String WHEN = "when";
	public static final String TIMEOUT = "timeout";
	public static final String CONTENT = "content";
	public static final String TITLE = "title";
	public static final String NAME = "name";
	public static final String APP_ID = "app_id";
	public static final String PASSWORD = "password";
	public static final String PIN = "pin";
	public static final String AUTH_CODE = "auth_code"; // AuthCodeSE 가 한타임 인증코드를 생성하기 위해 사용하는 패스워드
	public static final String ACCEPT = "accept";
	public static final String ACTION = "action";
	public static final String HISTORY = "history";
	public static final String URL = "url";

	/* socket (server) */
	public static final String MESSAGE = "message";
	public static final String CAUSE = "cause";

	public static final String COUNT = "count";
	public static final String SIGNATURE = "signature";
	public static final String CODE = "code";
	public static final String DESC = "desc";
	public static final String USER_KEY = "user_key"; // 비밀번호 암호화 키
	public static final String PUB_KEY = "pub_key"; // 비밀번호 암호화 공개키
	public static final String CHANNEL_ID = "channel";
	public static final String TOKEN = "token";
	public static final String VERIFY = "verify";
	public static final String NONCE = "nonce";
	public static final String VERSION = "version";
	public static final String PRODUCT = "product";
	public static final String GATEWAY = "gateway";

	public static final String AUTH_KEY = "auth_key";
	public static final String DEV_KEY = "dev_key"; // 암호화된 고유번호
	public static final String DEV_ID = "dev_id";
	public static final String CERTIFICATE = "certificate";

	public static final String DATA = "data"; // 서명대상 데이타
	public static final String RESULT = "result"; // 처리 결과

	public static final String PC_PUB_KEY = "pc_pub_key";
	public static final String PC_NONCE = "pc_nonce";

	/* CloudAgent */
	public static final String CERT_STR_SUBJECT_DN = "subjectDn";
	public static final String CERT_STR_AUTH_TYPE = "authType";
	public static final String CERT_STR_YEAR_TYPE_NAME = "certYearType";

	/* web socket */
	public static final int WEB_SOCKET_TIME_OUT = 180;

	/**
	 * Each code pairs with the message constant after it: 0 with OK, -1 with ERROR_KEY and -2 with
	 * ERROR_VALUE, so change both together.
	 */
	public static final int WEB_SOCKET_CODE_OK = 0;
	public static final String WEB_SOCKET_MESSAGE_OK = "성공";
	public static final int WEB_SOCKET_CODE_ERROR_KEY = -1;
	public static final String WEB_SOCKET_MESSAGE_ERROR_KEY = "유효하지 않은 파라미터";
	public static final int WEB_SOCKET_CODE_ERROR_VALUE = -2;
	public static final String WEB_SOCKET_MESSAGE_ERROR_VALUE = "유효하지 않은 인증 요청 정보";

	public static final int HTTP_TIME_OUT = 10000;

	public static final int ACTIVITY_REQUEST_CERT_ISSUE_WITH_BILLING = 778;
	public static final int ACTIVITY_REQUEST_CERT_UPDATE_WITH_BILLING = 780;

	public static final int ACTIVITY_REQUEST_CERT_TZ_ISSUE_WITH_BILLING = 788;

	public static final int ACTIVITY_REQUEST_VACCINE_SCAN = 6300;

	/**
	 * Web view storage location parameter: 0 is local and 1 is cloud.
	 */
	public static final int WEBVIEW_PARAM_STORAGE_LOCATION_LOCAL = 0;
	public static final int WEBVIEW_PARAM_STORAGE_LOCATION_CLOUD = 1;
}
