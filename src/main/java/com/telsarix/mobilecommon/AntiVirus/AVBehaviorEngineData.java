package com.telsarix.mobilecommon.AntiVirus;

/**
 * One permission rule of the heuristic (behaviour) engine: permission bit, name and its point.
 */
public class AVBehaviorEngineData {
	public int permissionInfo;
	public String permissionName;
	public int point;

	/**
	 * Fields stay 0 or null until set; nothing here checks them.
	 */
	public AVBehaviorEngineData() {
	}
}
