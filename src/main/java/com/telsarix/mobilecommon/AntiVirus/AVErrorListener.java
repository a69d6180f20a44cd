/*
 * Callback receiving one int from AVErrorListenerController for each error report.
 */
package com.telsarix.mobilecommon.AntiVirus;

public interface AVErrorListener {
	public void onSendErrorResult(int scanMode);
}
