package com.telsarix.mobilecommon.AntiVirus;

/**
 * Header of the heuristic engine data: file symbol, version, rule count and the point from which
 * an app counts as malicious.
 */
public class AVBehaviorEngineHeader {
	public int mFileSymbol;
	public String mEngineVersion;
	/**
	 * Number of AVBehaviorEngineData rules expected after this header.
	 */
	public int mTotalNumber;
	public int mMalcodePoint;

	public AVBehaviorEngineHeader() {
	}
}
