/*
 * Shared constants for the antivirus code. They cover file names, preference and result keys,
 * scan-type and real-time-scan command codes, engine scan flags, the layout of the behavior data
 * file, and result codes for engine refresh.
 */
package com.telsarix.mobilecommon.AntiVirus;

public class AVCommonValue {
		
	/**
	 * File name for temporary dex output.
	 */
	public static final String AV_DEX_TEMP_FILE = "class.dex";

	public static final String AV_APP_INSPECTOR_PACKAGE_NAME = "apppackagename";
	public static final String AV_APP_INSPECTOR_ACTION = "action";
	
	public static final boolean AV_RTS_RUNNING = true;
	public static final String AV_DETAIL_SCAN_ROOT_PATH = "/";
	
	/**
	 * Native engine library and its two signature data files. AVEngineRefreshManager loads all
	 * three from the files directory to read the engine version.
	 */
	public static final String V3M_ENG_LIB = "libavengine.so";
	public static final String V3M_ENG_SIGDAT_NAMEV3D = "v3mobilen.v3d";
	public static final String V3M_ENG_SIGDAT_DATAV3D = "v3mobiled.v3d";
	
	public static final int AV_INSERT_SDCARD_OFF = 0;
	public static final int AV_INSERT_SDCARD_ON = 1;

	/**
	 * Scan-run codes. No constant takes the value 1.
	 */
	public static final int AV_SCAN_RUN_FILE = 0;
	public static final int AV_SCAN_GENERAL_FILE = 2;

	/**
	 * Fixed path string used for the external storage scan.
	 */
	public static final String AV_SCAN_SDCARD_PATH = "/sdcard/";
	public static final String AV_SCAN_APK_FILE = ".apk";
	
	/**
	 * String keys paired with scan mode, result, count and real-time-scan state values.
	 */
	public static final String AV_PUTSTR_SCAN_MODE = "scanmode";
	public static final String AV_PUTSTR_SCAN_RESULT = "scanresult";
	public static final String AV_PUTSTR_SCAN_COUNT = "scacount";
	public static final String AV_PUTSTR_SCAN_RTS = "realtimescan";
	public static final String AV_PUTSTR_SCAN_RTS_RUNNING = "realtimescanrunning";
	public static final String AV_PUTSTR_SCAN_RTS_NEW_INSTALL = "installedApp";
	public static final String AV_HEU_PACKAGE_NAME = "heupackage";
	
	/**
	 * Result file names, one for each scan kind listed in the AV_TYPE_* codes below.
	 */
	public static final String AV_RESULT_FSSCAN = "fscan.lst";
	public static final String AV_RESULT_DETAILSCAN = "detail.lst";
	public static final String AV_RESULT_RTS = "rts.lst";	
	public static final String AV_RESULT_BEHAVIOR = "behavior.lst";
	public static final String AV_RESULT_SCHE_SCAN = "sched.lst";	
	public static final String AV_RESULT_SDCARD_SCAN = "external.lst";
	public static final String AV_RESULT_FILE_NAME = "scanresult";
	
	/**
	 * Scan-type codes from 0 to 7.
	 */
	public static final int AV_TYPE_FSSCAN = 0;
	public static final int AV_TYPE_DETAILSCAN = 1;
	public static final int AV_TYPE_RTS = 2;
	public static final int AV_TYPE_SCHE_SCAN = 3;
	public static final int AV_TYPE_BEHAVIOR = 4;
	public static final int AV_TYPE_ENGUPDATE = 5;
	public static final int AV_TYPE_SCHE_ENGUPDATE = 6;
	public static final int AV_TYPE_SDCARD_SCAN = 7;

	public static final int AV_SCAN_MODE_DETAIL_INIT = -1;
	
	/**
	 * Real-time scan commands, numbered 0 to 10 in sequence.
	 */
	public static final int AV_RTS_SCAN_INIT = 0;
	public static final int AV_RTS_SCAN_LEVELCHANGE = 1;
	public static final int AV_RTS_SCAN_PSSCAN = 2;
	public static final int AV_RTS_SCAN_RESET = 3;
	public static final int AV_RTS_BEHAVIOR_ON = 4;
	public static final int AV_RTS_BEHAVIOR_OFF = 5;
	public static final int AV_RTS_SCAN = 6;
	public static final int AV_RTS_SCAN_NEW_INSTALL = 7;
	public static final int AV_RTS_SCAN_REFRESH = 8;
	public static final int AV_RTS_STOP = 9;
	public static final int AV_RTS_STOP_PSSCAN = 10;
	
	public static final int AV_VIRUS_TYPE_MALCODE = 1;
	public static final int AV_VIRUS_TYPE_INVALID_APP = 2;
	public static final int AV_VIRUS_TYPE_PUP_APP = 2;

	public static final int AV_VIRUS_SORT_TYPE_FASTSCAN = 0;
	public static final int AV_VIRUS_SORT_TYPE_DETAILSCAN = 1;
	public static final int AV_VIRUS_SORT_TYPE_RTS = 2;
	public static final int AV_VIRUS_SORT_TYPE_SDCARDSCAN = 3;
	public static final int AV_VIRUS_SORT_TYPE_SCHEDULESCAN = 4;
	
	public static final String AHN_AV_RTS_LEVEL = "rtsscanlevel";
	/**
	 * These keys have no access modifier, so only classes in this package can use them.
	 */
	static final String AHN_AV_RTS_INVALID_APP_SCAN = "rtsinvalidappscan";
	static final String AHN_AV_RTS_PUP_APP_SCAN = "rtspupappscan";
	static final String AHN_AV_BEHAVIOR_SCAN = "behaviorscan";
	static final String AHN_AV_RTS_ADDSCAN = "rtsaddscan";
	public static final String ENGINE_VERSION = "engineversion";
	
	public static final int RTS_LEVEL3 = 0;
	public static final int RTS_LEVEL1 = 1;
	
	/**
	 * Fully qualified class name held as a string. Renaming or moving that class requires changing
	 * this value by hand.
	 */
	public static final String AV_RTS_SERVICE_CLASS = "com.telsarix.mobilecommon.AntiVirus.AVRTSService";
	public static final String AHN_VA_DEFAULT_TIME = "N/A"; // default time	

	/**
	 * Bit flags that can be combined with bitwise OR.
	 */
	public static final int ENG_SCAN_MODE_SIMPLE = 0x00000001;
	public static final int ENG_SCAN_MODE_DETAIL = 0x00000002;
	
	public static final int ENG_SCAN_SCOPE_VIRUS = 0x00000001;
	public static final int ENG_SCAN_SCOPE_PUP = 0x00000002;
	public static final int ENG_SCAN_SCOPE_POTENTIAL = 0x00000004;
	/**
	 * Evaluates to 1 | 2 | 4 = 7.
	 */
	public static final int ENG_SCAN_SCOPE_ALL = ENG_SCAN_SCOPE_VIRUS | ENG_SCAN_SCOPE_PUP | ENG_SCAN_SCOPE_POTENTIAL;
	
	/**
	 * Sequential codes from 1 to 9, not bit flags. For example, 3 is 1 | 2, so these values must
	 * not be combined.
	 */
	public static final int ENG_DETECTED_TYPE_VIRUS = 0x00000001;
	public static final int ENG_DETECTED_TYPE_SPYWARE = 0x00000002;
	public static final int ENG_DETECTED_TYPE_ADWARE = 0x00000003;
	public static final int ENG_DETECTED_TYPE_PUP = 0x00000004;
	public static final int ENG_DETECTED_TYPE_TROJAN = 0x00000005;
	public static final int ENG_DETECTED_TYPE_WORM = 0x00000006;
	public static final int ENG_DETECTED_TYPE_APPCARE = 0x00000007;
	public static final int ENG_DETECTED_TYPE_UNKNWN_HARMFUL = 0x00000008;
	public static final int ENG_DETECTED_TYPE_BEHAVIOR = 0x00000009;
	
	public static final int ENG_SCAN_RESULT_NEGATIVE = 0;
	public static final int ENG_SCAN_RESULT_POSITIVE = 1;
	public static final int ENG_SCAN_RESULT_ERROR = -1;
	
	/**
	 * Both names refer to the same file. The behavior engine loads it from the files directory and
	 * stages it in the "update" directory.
	 */
	public static final String V3M_BEHAVIOR_ENG_FILE = "v3hengine.dat";
	public static final String AV_HEU_ENGINE_DATA = "v3hengine.dat";
	/**
	 * Layout of the behavior data file header. A 2-byte symbol sits at offset 0, a 13-byte version
	 * at offset 2, and the 4-byte entry count at offset 28. Entries start at byte 32.
	 */
	public static final int AV_HEU_DATA_HEADER_SIZE = 32;
	public static final int AV_HEU_DATA_INIT_OFFSET = 0;
	public static final int AV_HEU_DATA_VERSION_SIZE = 13;
	/**
	 * Derived from INIT_OFFSET, so it moves if that changes, but HEADER_SIZE does not.
	 */
	public static final int AV_HEU_DATA_TOTALNUMBER_OFFSET = AV_HEU_DATA_INIT_OFFSET + 28;
	
	/**
	 * OK is 0 and ERROR is -1, so callers can tell them apart.
	 */
	public static final int AV_SCAN_DEL_OK = 0;
	public static final int AV_SCAN_DEL_ERROR = -1;
	
	/**
	 * Not-found and found outcomes of a heuristic check.
	 */
	public static final int AV_HEU_NOT_FOUND = 0;
	public static final int AV_HEU_FOUND_OK = 1;
	
	public static final int AV_ENGINE_LOAD_ERROR = -1;
	
	/**
	 * Results of AVEngineRefreshManager.refresh. 0 is success, -1 means the update directory
	 * cannot be listed, 1 means nothing is newer, 2 means backup removal failed, and -2, -3 and -4
	 * are update, rollback and unload failures.
	 */
	public static final int AV_ENGINE_REFRESH = 11;
	public static final int AV_ENGINE_REFRESH_SUCCESS = 0;
	public static final int AV_ENGINE_REFRESH_ERROR = -1;
	public static final int AV_ENGINE_REFRESH_ALREADY_SUCCESS = 1;
	public static final int AV_ENGINE_REFRESH_REMOVE_BACKUP_ERROR = 2;
	public static final int AV_ENGINE_REFRESH_UPDATE_ERROR = -2;
	public static final int AV_ENGINE_REFRESH_ROLLBACK_ERROR = -3;
	public static final int AV_ENGINE_REFRESH_UNLOAD_ERROR = -4;
}
