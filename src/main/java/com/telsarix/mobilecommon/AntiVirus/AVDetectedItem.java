package com.telsarix.mobilecommon.AntiVirus;

/**
 * One detection of the legacy AV engine: state, malware type and number, name, and the package or
 * file it was found in. Stored line by line (";"-separated) by AVScanInfoData.
 */
public class AVDetectedItem {
	public int mMalState;
	public int mMalType;
	public int mFileType;
	public int mVirusNum;
	public int mSortType;
	public String mMalName;
	public String mPackageName;
	public String mFilePath;

	/**
	 * Leaves every field 0 or null, to be filled one by one.
	 */
	public AVDetectedItem() {
	}

	/**
	 * Takes the values in field order, from malware state first to file path last.
	 */
	public AVDetectedItem(int aMalState, int aMalType, int aFileType, int aVirusNum, int aSortType,
						  String aMalName, String aPackageName, String aFilePath) {
		mMalState = aMalState;
		mMalType = aMalType;
		mFileType = aFileType;
		mVirusNum = aVirusNum;
		mSortType = aSortType;
		mMalName = aMalName;
		mPackageName = aPackageName;
		mFilePath = aFilePath;
	}
}
