/*
 * Collects device, engine and app metadata into static fields once, then serves each value by the
 * position of its constant in ID. init fills the fields in order: DeviceEnvironment first, then
 * the Android ID (which reads DeviceEnvironment), the engine version parsed from SDKManager, the
 * app package info, and finally the product ID. getIntValueAt and getStringValueAt map a position
 * to a field. The int lookup returns -18 past the end and -15 for string-only IDs, while the
 * string lookup returns null in both cases. The int fields hold -17 until they are loaded or when
 * loading fails.
 */
package com.telsarix.enginesdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class MetadataManager {
	
	public static enum ID {
		METADATA_ID_OS_MAJOR,
		METADATA_ID_OS_MINOR,
		METADATA_ID_OS_PATCH,
		METADATA_ID_OS_BUILD,
		METADATA_ID_ENGINE_MAJOR,
		METADATA_ID_ENGINE_MINOR,
		METADATA_ID_ENGINE_PATCH,
		METADATA_ID_ENGINE_BUILD,
		METADATA_ID_PRODUCT_ID,
		METADATA_ID_APP_PACKAGE_NAME,
		METADATA_ID_APP_VERSION_CODE,
		METADATA_ID_ANDROID_ID,
		METADATA_ID_DEVICE_NAME,
		METADATA_ID_APP_VERSION_NAME,
		METADATA_ID_MAX;
		
		/**
		 * Returns the constants in declaration order, which is the same order as values(), so a
		 * constant's position in this array equals its ordinal().
		 */
		public static ID[] getAll() {
			return new ID[] {
					METADATA_ID_OS_MAJOR,
					METADATA_ID_OS_MINOR,
					METADATA_ID_OS_PATCH,
					METADATA_ID_OS_BUILD,
					METADATA_ID_ENGINE_MAJOR,
					METADATA_ID_ENGINE_MINOR,
					METADATA_ID_ENGINE_PATCH,
					METADATA_ID_ENGINE_BUILD,
					METADATA_ID_PRODUCT_ID,
					METADATA_ID_APP_PACKAGE_NAME,
					METADATA_ID_APP_VERSION_CODE,
					METADATA_ID_ANDROID_ID,
					METADATA_ID_DEVICE_NAME,
					METADATA_ID_APP_VERSION_NAME,
					METADATA_ID_MAX};
		}
	}
	
	
	/**
	 * Position table shared by both lookups; index i holds the constant whose ordinal is i, so
	 * METADATA_ID_ENGINE_MAJOR sits at 4.
	 */
	public static ID[] idValues = ID.values();
	
	/**
	 * Set only at the end of a successful init, so a throw during loading leaves it false and the
	 * next init call loads everything again.
	 */
	public static boolean initialized = false;
	
	
	public static String appPackageName = null;
	/**
	 * -17 marks a value that is not yet loaded or was not found; the engine fields share this
	 * default.
	 */
	public static int appVersionCode = -17;
	public static String appVersionName = null;
	
	public static int engineMajor = -17;
	public static int engineMinor = -17;
	public static int enginePatch = -17;
	public static int engineBuild = -17;
	public static int productId = -17;
	
	public static String androidId = null;

	
	/**
	 * 
	 * Precondition: {@link #init} was called.
	 * @return Value of specified ID, -18 for an index out of range or -15 for an ID without an int value.
	 */
	@CommandKey(index = 117)
	public static int getIntValueAt(int idx) {
		// Any idx of 15 or more returns -18; METADATA_ID_MAX at index 14 passes this check but
		// falls to the default case and yields -15.
		if(idValues.length <= idx) {
			return -18;
		}
		
		ID id = idValues[idx];
		
		switch (id) {

		case METADATA_ID_OS_MAJOR:
			return DeviceEnvironment.majorVersion;
		case METADATA_ID_OS_MINOR:
			return DeviceEnvironment.minorVersion;
		case METADATA_ID_OS_PATCH:
			return DeviceEnvironment.patchVersion;
		case METADATA_ID_OS_BUILD:
			return DeviceEnvironment.lastFailedSdk;
		case METADATA_ID_ENGINE_MAJOR:
			return engineMajor;
		case METADATA_ID_ENGINE_MINOR:
			return engineMinor;
		case METADATA_ID_ENGINE_PATCH:
			return enginePatch;
		case METADATA_ID_ENGINE_BUILD:
			return engineBuild;
		case METADATA_ID_PRODUCT_ID:
			return productId;
		case METADATA_ID_APP_VERSION_CODE:
			return appVersionCode;
		// String-valued IDs such as METADATA_ID_APP_PACKAGE_NAME at index 9 land here and yield
		// -15.
		default:
			break;
		}

		return -15;
	}
	
	/**
	 * @return Value of specified ID or an error code.
	 * @see {@link #getIntValueAt(int)}
	 */
	public static int getIntValue(ID id) {
		return getIntValueAt(id.ordinal());
	}
		
	
	@CommandKey(index = 118)
	public static String getStringValueAt(int idx) {
		// Unlike the int lookup, an out-of-range index and an int-only ID both give null, so
		// callers cannot tell either apart from a string that was never loaded.
		if(idValues.length <= idx) {
			return null;
		}
		
		ID id = idValues[idx];
		
		switch (id) {
		
		case METADATA_ID_APP_PACKAGE_NAME:
			return appPackageName;
		case METADATA_ID_ANDROID_ID:
			return androidId;
		case METADATA_ID_DEVICE_NAME:
			return DeviceEnvironment.deviceModel;
		case METADATA_ID_APP_VERSION_NAME:
			return appVersionName;
		default:
			break;
		}
		return null;
	}

	/**
	 * @return Value of specified ID or null. 
	 * @see {@link #getStringValueAt(int)}
	 */
	public static String getStringValue(ID id) {
		return getStringValueAt(id.ordinal());
	}
	
	
	
	/**
	 * Initializes {@link DeviceEnvironment} and load all field of {@link MetadataManager}.
	 */
	public static synchronized void init(Context context, String keyString, int productId) {
		
		// Arguments are checked before the initialized flag, so a bad argument throws even after a
		// successful init; a productId of 0 is accepted.
		if(null == context || null == keyString || 0 > productId) {
			throw new IllegalArgumentException("Invalid Argument(s).");
		}
		
		if(initialized) {
			return;
		}

		// DeviceEnvironment must be initialized first, because loadAndroidId reads
		// DeviceEnvironment.androidIdHex and the getters read its version and model fields.
		DeviceEnvironment.initialize(context, keyString);
		loadAndroidId(context);
		loadEngineVersion();
		loadAppInfo(context);
		
		MetadataManager.productId = productId;
		
		initialized = true;
	}
	
	
	public static void loadAndroidId(Context context) {
		// Prefer the ID already held by DeviceEnvironment
		String idString = DeviceEnvironment.androidIdHex; 
			
		if(null != idString) {
			androidId = idString;
			return;
		}
		
		
		// Falls back to the secure settings ID and gives it a 0x prefix: "abc123" becomes
		// "0xabc123", while "0xabc123" is kept as it is.
		idString = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(null == idString) {
			androidId = null;
		} else if (idString.startsWith("0x")){
			androidId = idString;
		} else {
			androidId = ("0x" + idString);
		}
	}
	
	public static void loadAppInfo(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo pkgInfo = null;
		
		appPackageName = context.getPackageName();
		try {
			pkgInfo = packageManager.getPackageInfo(appPackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// On lookup failure the package name and version code are reset; appVersionName keeps
			// whatever value it held before.
			e.printStackTrace();
			appPackageName = null;
			appVersionCode = -17;
			return;
		}
		
		appVersionCode = pkgInfo.versionCode;
		
		String versionNameString = pkgInfo.versionName;
		// A missing version name is stored as the four-character text "null", so after a
		// successful lookup getStringValue does not return null for this ID.
		appVersionName = versionNameString == null ? "null" : versionNameString;
		
		
		return;
	}
	
	public static void loadEngineVersion() {
		String versionString = SDKManager.getEngineVersion();
		
		String patternString = "(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+) \\(Build \\d+\\)";
		Pattern pattern = Pattern.compile(patternString);
		Matcher matcher = pattern.matcher(versionString);
		
		if(false == matcher.matches()) {
			engineMajor = -17;
			engineMinor = -17;
			enginePatch = -17;
			engineBuild = -17;
			return;
		}
		
		engineMajor = Integer.parseInt(matcher.group(1));
		engineMinor = Integer.parseInt(matcher.group(2));
		enginePatch = Integer.parseInt(matcher.group(3));
		engineBuild = Integer.parseInt(matcher.group(4));
	}
}
