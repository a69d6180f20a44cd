/*
 * Defines the string keys for stored configuration values and the name of the preference file most
 * of them live in. No logic runs here: the class is abstract and its constants are
 * package-private, so only code in this package, such as MplConfig, reads them and passes
 * CONFIG_FILENAME with one key to PreferenceStore.
 */
package com.igaworks.dfinery.internal.config;

abstract class ConfigBase {

	// MplConfig
	static final String CONFIG_FILENAME = "com.telsarix.v3mobileplus.mplconfig";
	static final String CONFIG_KEY_FUNCTION_START = "function_start";
	static final String CONFIG_KEY_FUNCTION_STOP = "function_stop";
	static final String CONFIG_KEY_AUTH_MODE = "auth_mode";
	static final String CONFIG_KEY_BEHAVIOR_DETECT_PERIOD = "behavior_detect_period";
	static final String CONFIG_KEY_AV_CLOUD_SCAN = "av_cloud_scan";
	static final String CONFIG_KEY_GA_SAMPLE_RATE = "ga_sample_rate";
	static final String CONFIG_KEY_INTERNATIONAL_NOTI = "international_noti";
	static final String CONFIG_KEY_SPOOFING_NOTI = "spoofing_noti";
	static final String CONFIG_KEY_CNS_ENABLE = "cns_enable";
	static final String CONFIG_KEY_LICENSE_ERROR = "license_error";
	static final String CONFIG_KEY_PROFILE_ERROR = "profile_error";
	static final String CONFIG_KEY_INSIGHTPORTAL_ENABLE = "insightportal_enable";
	static final String CONFIG_KEY_RECURSIVE_SCAN = "recursive_scan";
	static final String CONFIG_KEY_MULTI_DEX_SCAN = "multi_dex_scan";
	static final String CONFIG_KEY_CLOUD_SCAN = "cloud_scan";
	static final String CONFIG_KEY_VERSION_CACHE_PERIOD = "version_cache_period";
	static final String CONFIG_KEY_REAL_TIME_REMOTE_LIST = "real_time_remote_list";

	static final String CONFIG_KEY_REMOTE_EXCLUSION_PACKAGE = "remote_exclusion_package";
	static final String CONFIG_KEY_ALIM_AGREE = "alimAgreeConfig";
	static final String CONFIG_KEY_ALIM_DISAGREE = "alimDisagreeConfig";
	static final String CONFIG_KEY_CLOSE_APP = "closeAppConfig";

	/**
	 * Holds a long passed in by the caller; MplConfig does not compute it.
	 */
	static final String CONFIG_KEY_MPL_CONFIG_LAST_REQ_TIME = "mpl_config_last_req_time";
	/**
	 * The stored key text differs from the constant name; keep the text unchanged, since the text
	 * and not the constant identifies values already saved.
	 */
	static final String CONFIG_KEY_MPL_CONFIG_MIGRATED = "mpl_config_stroage_migrated";

	static final String CONFIG_KEY_INITIAL_TIME_APP = "initialtimeApp";
	static final String CONFIG_KEY_PRIVACY_BREACH_BASE_TIME = "privacy_breach_base_time";
	static final String CONFIG_KEY_PRIVACY_BREACH_EXPIRY_DAYS = "privacy_breach_expiry_days";
	/**
	 * Used as the only argument after the context in a three-argument PreferenceStore call, not as
	 * a key inside CONFIG_FILENAME.
	 */
	static final String STORE_INFO_SCAN_FILENAME = "store_info_scan";
	static final String CONFIG_KEY_NOTICE_NEW = "notice_new";
	static final String CONFIG_KEY_PATCH_ALARM_SUMMARY = "patch_alarm_summary";
	static final String CONFIG_KEY_FDS_CONFIG_SETTING = "fds_config_setting";
	static final String CONFIG_KEY_OPENPASS_ENABLE = "openpass_enabled";

	static final String CONFIG_KEY_ESSENTIALAPP = "essentialApp";
	static final String CONFIG_KEY_GCM_EXIST = "gcmExist";

	// Noti
	static final String NOTI_REVISION = "notice_revision";

	/**
	 * Like most keys below, this one is read with a default supplied by the caller.
	 */
	static final String CONFIG_KEY_WEB_CONFIG_VERSION = "webConfigVersion";
	static final String CONFIG_KEY_APPPATCH_MIN_VERSION_CODE = "app_patch_mininum_version_code";
	static final String CONFIG_KEY_APPPATCH_DOWNLOAD_URL = "app_patch_download_url";
	static final String CONFIG_KEY_THREAT_INFO_PERIOD = "threat_info_period";
	static final String CONFIG_KEY_NOTIFICATION_SCAN_PACKAGE_FILTER = "notification_scan_package_filter";

	// WebView
	static final String CONFIG_KEY_WEBVIEW_AVINFO_BASE_URL = "webview_avinfo_base_url";
	static final String CONFIG_KEY_WEBVIEW_MAIN_BASE_URL= "webview_main_base_url";
	static final String CONFIG_KEY_WEBVIEW_MAIN_ENABLED= "webview_main_enabled";
}
