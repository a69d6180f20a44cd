/*
 * Holds the app's shared constants. These are key strings for passing client data and commands,
 * integer command and notification codes, file and directory names, property keys for version and
 * patch data, and numeric result and error codes. Nothing here runs. Other classes compare against
 * these values or look them up, so changing one value changes behaviour wherever it is read.
 */
package com.telsarix.v3mobileplus.utils;

public class UTCommonValue {
	
	public final static String DBG_TAG = "V3MobilePlus 2.0";

	public final static String APP_INTERFACE		= "APP_INTERFACE";
	public final static int CLIENT_TYPE_APP			= 1;
	public final static int CLIENT_TYPE_WEB			= 2;
	public final static String DATA_CLIENT_NAME		= "DATA_CLIENT_NAME";
	public final static String DATA_CLIENT_TYPE		= "DATA_CLIENT_TYPE";
	public final static String DATA_LICENSE			= "DATA_LICENSE";
	
	
	public final static String CMD_MAIN				= "CMD_MAIN";
	public final static String CMD_MAIN2AV			= "CMD_MAIN2AV";
	public final static String CMD_MAIN2FW			= "CMD_MAIN2FW";
	
	/**
	 * The values 0 to 6 run in one sequence, so each command value sent under CMD_MAIN is
	 * distinct.
	 */
	public final static int CMD_MAIN_NONE			= 0;
	public final static int CMD_MAIN_START			= 1;
	public final static int CMD_MAIN_END			= 2;
	public final static int CMD_MAIN_REFRESH		= 3;
	public final static int CMD_MAIN_KEEP_ALIVE		= 4;
	public final static int CMD_MAIN_TIME_CHECK		= 5;
	public final static int CMD_MAIN_KILL			= 6;
	
	/**
	 * CMD_MAIN2AV_REFRESH has the value 1, the same as CMD_MAIN_START, so an integer command only
	 * has meaning together with the key it was sent under.
	 */
	public final static int CMD_MAIN2AV_REFRESH		= 1;
	public final static int CMD_MAIN2FW_REFRESH		= 10;
	
	public final static String MYMASTER_NAME 		= "V3MobilePlus2.0Transaction.apk";

	public final static String PRVIATE_PATCH_DIR 	= "patch";
	public final static String PRVIATE_UPDATE_DIR 	= "update";
	
	public final static String PROFILE_DAT			= "profile.dat";
	public final static String FW_RULEFILE_NAME		= "fwwhitelist.dat";
	
	public final static String PATCH_FILE_LIST		= "PATCHFILELIST";
	public final static String PATCH_AHNUI_SECTION_ST	= "V3M_PLUS_20_TRANSACTION";
	public final static String PATCH_DONE_CHECK		= "patching";
	
	public final static String ENGINE_VERSION		= "engineversion";
	public final static String WHITELIST_REVISION	= "whitelistrevision";
	public final static String PROFILE_REVISION		= "profilerevision";
	public final static String VERSION_CODE			= "versioncode";
	public final static String PRODUCE_PATCH_CODE	= "8c";
	public final static String PRODUCT_VERSION		= "productversion";
	public final static String PRODUCT_BUILD_NUMBER	= "productbuildnumberdate";
	public final static String PRODUCT_INITIALZING_STATE	= "initialzingstate";
	public final static String PRODUCT_PATCH_URL	= "patchurl";
	
	/**
	 * These two are declared without final, unlike the other constants, so an assignment anywhere
	 * in the process changes the value every reader sees.
	 */
	public static boolean SET_ON					= true;
	public static boolean SET_OFF					= false;
	
	/**
	 * Each error type is a hundreds digit, and a detail code is type * 100 + offset. For example,
	 * ERROR_AUTH_SERVER is 1 * 100 + 5 = 105 and ERROR_UPDATE_PROFILE is 2 * 100 + 2 = 202, so
	 * integer division by 100 gives back the type. ERROR_NETWORK (1) sits outside this scheme and
	 * divides to 0.
	 */
	public final static int ERROR_TYPE_AUTH 		= 1;
	public final static int ERROR_TYPE_UPDATE 		= 2;
	public final static int ERROR_TYPE_PATCH 		= 3;
	
	public final static int ERROR_NETWORK					= 1;
	public final static int ERROR_AUTH_INVALID_LICENSE 		= ERROR_TYPE_AUTH * 100 + 0;
	public final static int ERROR_AUTH_EXPIRED_LICENSE		= ERROR_TYPE_AUTH * 100 + 1;
	public final static int ERROR_AUTH_NOT_SERVICE			= ERROR_TYPE_AUTH * 100 + 2;
	public final static int ERROR_AUTH_NOT_SOPPORTED_PLATFORM = ERROR_TYPE_AUTH * 100 + 3;
	public final static int ERROR_AUTH_INVALID_QUERY		= ERROR_TYPE_AUTH * 100 + 4;
	public final static int ERROR_AUTH_SERVER				= ERROR_TYPE_AUTH * 100 + 5;
	public final static int ERROR_AUTH_UNKNOWN				= ERROR_TYPE_AUTH * 100 + 6;
	
	
	/**
	 * Offsets must stay below 100, or a code would divide to the next type's hundreds digit.
	 */
	public final static int ERROR_ENG_UPDATE_FAILURE		= ERROR_TYPE_UPDATE * 100 + 0;	
	public final static int ERROR_ALREADY_ENG_UPDATE_FAILURE	= ERROR_TYPE_UPDATE * 100 + 1;
	public final static int ERROR_UPDATE_PROFILE		= ERROR_TYPE_UPDATE * 100 + 2;						
	public final static int ERROR_ALREADY_UPDATE_PROFILE= ERROR_TYPE_UPDATE * 100 + 3;			
	public final static int ERROR_UPDATE_FWWHITELIST	= ERROR_TYPE_UPDATE * 100 + 4;			
	public final static int ERROR_ALREADY_UPDATE_FWWHITELIST		= ERROR_TYPE_UPDATE * 100 + 5;
	
	public final static int ERROR_PATCHURL_NOTFOUNT_FAILURE			= ERROR_TYPE_PATCH * 100 + 0;
	public final static int ERROR_PATCH_DOWNLOAD_FAILURE			= ERROR_TYPE_PATCH * 100 + 1;
	

	/**
	 * Success is 0 and failure is -1, so neither clashes with the positive error codes.
	 */
	public final static int V3M_SUCCESS				= 0;
	public final static int V3M_FAILURE				= -1;
	
	/**
	 * The values 101 to 105 coincide with ERROR_AUTH_EXPIRED_LICENSE through ERROR_AUTH_SERVER, so
	 * a number alone does not tell which set it came from.
	 */
	public final static int ERR_NOT_INSTALLED 		= 101;
	public final static int ERR_NOT_CONNECTABLE 	= 102;
	public final static int ERR_INVALIED_AUTHKEY	= 103;
	public final static int ERR_INVALIED_LICENSEKEY = 104;
	public final static int ERR_NOTFOUND_MAINSERVICE = 105;
	
	/**
	 * UTUIMessageManager uses these both as the option argument and as its remembered display
	 * state, and acts only on these two values.
	 */
	public final static int NOTIFICATION_ID_NORMAL	= 0;
	public final static int NOTIFICATION_ID_AV		= 1;
	
	public final static int MSG_UPDATE2MAIN_RESULT_UPDATE	= 1;
	public final static int MSG_UPDATE2MAIN_RESULT_PATCH	= 2;
	
	
	public final static int MSG_V3MPLOGO_SHOW		= 0;
	
	
}
