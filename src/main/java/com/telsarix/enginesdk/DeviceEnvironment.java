package com.telsarix.enginesdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Static device facts, captured once when the class loads, plus version fields parsed from the OS
 * release string.
 */
public class DeviceEnvironment {

	public static final int sdkInt = Build.VERSION.SDK_INT;
	public static final String buildDisplay = Build.DISPLAY;
	public static final String osRelease = Build.VERSION.RELEASE;
	public static final String deviceModel = Build.MODEL;

	public static int majorVersion = 0;
	public static int minorVersion = 0;
	public static int patchVersion = 0;

	public static String androidIdHex = null;
	public static String appKey = null;

	// SDK level recorded when the major version could not be parsed
	public static int lastFailedSdk = 0;


	/**
	 * Returns false if the version cannot be fully parsed or ANDROID_ID is null. appKey is only
	 * stored after parsing succeeds.
	 */
	public static boolean initialize(Context context, String appKey) {
		if(!parseOsVersion())
			return false;

		DeviceEnvironment.appKey = appKey;

		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(androidId == null)
			return false;

		// Adds a "0x" prefix unless the ID already has one.
		if(!androidId.startsWith("0x")) {
			androidIdHex = "0x" + androidId;
		}
		else {
			androidIdHex = androidId;
		}

		return true;
	}

	/**
	 * Parses "major.minor.patch", so "8.1.0" gives 8, 1 and 0, and "11" gives 11, 0 and 0. The
	 * fields that parsed are kept when a later part fails.
	 */
	public static boolean parseOsVersion() {
		try {
			int point1 = osRelease.indexOf('.');
			if(point1 < 0) {
				majorVersion = Integer.parseInt(osRelease);
				minorVersion = 0;
				patchVersion = 0;
				return true;
			}

			majorVersion = Integer.parseInt(osRelease.substring(0, point1));

			try {
				int point2 = osRelease.indexOf('.', point1 + 1);
				if(point2 < 0) {
					minorVersion = Integer.parseInt(osRelease.substring(point1 + 1));
					patchVersion = 0;
					return true;
				}

				minorVersion = Integer.parseInt(osRelease.substring(point1 + 1, point2));

				try {
					patchVersion = Integer.parseInt(osRelease.substring(point2 + 1));
					return true;
				}
				catch (Throwable t2) {
					patchVersion = 0;
					return false;
				}
			}
			catch (Throwable t1) {
				minorVersion = 0;
				patchVersion = 0;
				return false;
			}
		}
		catch (Throwable t0) {
			majorVersion = 0;
			minorVersion = 0;
			patchVersion = 0;
			// The SDK level is recorded only when the major part cannot be parsed.
			DeviceEnvironment.lastFailedSdk = DeviceEnvironment.sdkInt;
			return false;
		}
	}
}
