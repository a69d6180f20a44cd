/*
 * Callback contract for event codes 0 to 2, delivered with one string payload.
 */
package com.telsarix.mobilecommon.Util;

public interface V3MEventObserver {
	public static final int EVENT_APP_INSTALLED = 0;
	public static final int EVENT_APP_EXECUTED = 1;
	public static final int EVENT_STORATE_MOUNTED = 2;

	void onV3Event(int aEvent, String aData);
}
