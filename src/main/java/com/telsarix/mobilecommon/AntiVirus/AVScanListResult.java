package com.telsarix.mobilecommon.AntiVirus;

import java.util.ArrayList;

/**
 * Filled by the legacy engine's list scan (scanFiles3): how many files were scanned and the raw
 * "state|number|type|name" result of each detection with its path.
 */
public class AVScanListResult {
	public int mScannedCount = 0;
	public int mDetectedCount = 0;
	/**
	 * mResults and mPaths run in parallel: the same index is the same detection.
	 */
	public ArrayList<String> mResults = new ArrayList<String>();
	public ArrayList<String> mPaths = new ArrayList<String>();

	public AVScanListResult() {
	}
}
