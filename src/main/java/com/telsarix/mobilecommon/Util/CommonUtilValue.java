/*
 * Shared constants for the library: engine and signature file names, private directory path
 * fragments, keys for stored build dates, three integer selector codes, the key names read from an
 * authentication response, and a logging switch.
 */
package com.telsarix.mobilecommon.Util;

public final class CommonUtilValue {
	public final static String BEHAVIOR_ENG_FILE = "v3hengine.dat";
	public final static String ENG_LIB_FILE = "libavengine.so";
	public final static String ENG_SIGDAT_DATAV3D = "v3mobiled.v3d";
	public final static String ENG_SIGDAT_NAMEV3D = "v3mobilen.v3d";
	public final static String PRIVATE_APP_PATH = "/app/";
	public final static String PRIVATE_LIB_PATH = "/lib/";
	public final static String PRIVATE_FILE_PATH = "/files/";
	public final static String UPDATE_AHNUI_BUILD_DATE = "updateahnuibuilddate";
	public final static String PATCH_AHNUI_BUILD_DATE = "patchahnuibuilddate";
	/**
	 * Distinct integer codes 1, 2 and 3; any change must keep them distinct from one another.
	 */
	public final static int ENDEMGR_CRC = 1;
	public final static int ENDEMGR_SEED = 2;
	public final static int ENDEMGR_AESHASH = 3;
	
	// Auth Response Values
	public final static String AUTH_RESULT_CODE = "ResultCode";
	/**
	 * Each value is the key text, not the data, and the constant name can differ from it:
	 * AUTH_EXPIREED_DATE holds "ExpireDate" and AUTH_MASTER_URL holds "MURL".
	 */
	public final static String AUTH_RESULT_TELSARIX = "Telsarix";
	public final static String AUTH_RESULT_AHNPATCH = "AhnPatch";
	public final static String AUTH_SERVER_DATE = "ServerDate";
	public final static String AUTH_EXPIREED_DATE = "ExpireDate";
	public final static String AUTH_UPDATE_URL = "UpdateURL";
	public final static String AUTH_PROFILE_VER = "ProfileVersion";
	public final static String AUTH_WHITELIST_VER = "WhiteListVersion";
	public final static String AUTH_PROFILE_URL = "ProfileURL";
	public final static String AUTH_WHITELIST_URL = "WhiteListURL";
	public final static String AUTH_MASTER_URL = "MURL";
	public final static String AUTH_ETC_ITEM = "Etcitem";
	public final static String AUTH_PATCH_URL = "PatchUrl";
	// Test Code , Log Flag
	public static final boolean DO_LOG = false;
}
