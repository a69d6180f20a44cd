/*
 * Reads an encrypted INI file and returns one value from it. InternalManager loads the file and
 * decrypts it with SEED, INIFileParser parses the plain bytes from an in-memory stream, and the
 * value is looked up by aKey and aCountryCode. Returns null when the file can't be read or
 * decrypted.
 */
package com.telsarix.mobilecommon.Util.Internal;

import com.telsarix.mobilecommon.Util.EndeMgr.V3MEnDeManager;
import com.telsarix.mobilecommon.Util.Parser.INIFileParser;

import java.io.ByteArrayInputStream;

public class ProductInfo {
	public static String getAuthServerURL( String aFilePath, String aKey, String aCountryCode ) {
		String result = null;
		
		byte[] rImg = InternalManager.readInternalFileByteAndDecrypt(aFilePath, V3MEnDeManager.ENDEMGR_SEED);
		if( null != rImg ) {
			INIFileParser iniParser = new INIFileParser();
			iniParser.doParsing(new ByteArrayInputStream(rImg));
			result = iniParser.getValue(aKey, aCountryCode);
		}

		return result;
	}
	
	/**
	 * Works like the three-argument form but passes aDKey to the SEED cipher as its key; the other
	 * form passes null, so no key is set.
	 */
	public static String getAuthServerURL( String aFilePath, String aKey, String aCountryCode, String aDKey ) {
		String result = null;
		
		byte[] rImg = InternalManager.readInternalFileByteAndDecrypt(aFilePath, V3MEnDeManager.ENDEMGR_SEED, aDKey);
		if( null != rImg ) {
			INIFileParser iniParser = new INIFileParser();
			iniParser.doParsing(new ByteArrayInputStream(rImg));
			result = iniParser.getValue(aKey, aCountryCode);
		}

		return result;
	}
	
	public static String getProductVersion() {
		String version = null;
		
		return version;
	}
	
	public static String getEngineVersion() {
		String version = null;
		
		return version;
	}

	public static String getLastScanDate() {
		String version = null;
		
		return version;
	}

	public static String getLastUpdateDate() {
		String version = null;
		
		return version;
	}
	
	public static boolean getRTSState() {
		return false;
	}
	
	public static String getProductBuildNumber() {
		String buildNumber = null;
		return buildNumber;
	}
	
}
