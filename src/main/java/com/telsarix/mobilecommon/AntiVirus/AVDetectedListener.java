/*
 * Callback that receives a scan mode and a result for each detection report.
 */
package com.telsarix.mobilecommon.AntiVirus;

public interface AVDetectedListener {
	public void onDetected(int scanMode, int scanResult);
}
