package com.telsarix.v3mobileplus.update;

import android.content.Context;

import com.telsarix.mobilecommon.Util.EndeMgr.V3MEnDeEngineInterface;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;

import java.io.File;

/**
 * Version and validity checks for smart update files.
 */
public class SmartUpdateFileList {

	private static final String TAG = "V3MobilePlus 2.0/SmartUpdateFileList";
	
	/**
	 * Check profile version 
	 * @param aNewVersion	new profile version downloaded from server 
	 * @return true - new profile version, false - same or old profile
	 */
	public static boolean isNewProfileVersion( Context aContext, String aNewVersion )
	{
		boolean ret = false;
		
		// Read current profile version
		int currentVersion = 0;
		PreferenceMgr pMgr = new PreferenceMgr(aContext);		
		currentVersion = pMgr.getIntValue("profilerevision", currentVersion);
 
		// A null or non-numeric version counts as not newer.
		// Equal versions return false, so an update needs a strictly higher revision.
		try
		{
			if( Integer.valueOf(aNewVersion) > currentVersion )
			{
				ret = true;
			}
		}
		catch( NumberFormatException e )
		{
			ret = false;
		}
		
		return ret;
	}

	/**
	 * Check validity of downloaded file
	 * @param aFilePath		downloaded file path
	 * @return (boolean) true - is valid file, false - invalid file
	 */
	public static boolean isValidFile( String aFilePath )
	{
		boolean ret = false;
		String TEST_FILENAME = "check";
		
		// The file is test-decrypted into a sibling file with "check" appended, for example
		// profile.dat to profile.datcheck.
		String path = aFilePath + TEST_FILENAME;
	
		V3MEnDeEngineInterface endeInterface = new V3MEnDeEngineInterface();
		
	    // Any positive return from decryptFile counts as valid. The check file is deleted
	    // only on success.
	    if( endeInterface.decryptFile(aFilePath, path) > 0 )
	    {
			ret = true;
			// Delete decrypted check file which is not used.
			new File(path).delete();
	    }

		return ret;
	}
	
	/**
	 * Check whitelist version 
	 * @param aNewVersion	new whitelist version downloaded from server 
	 * @return true - new whitelist version, false - same or old whitelist
	 */
	public static boolean isNewWhiteListVersion( Context aContext, String aNewVersion )
	{
		boolean ret = false;
		
		// Read current whitelist version
		int currentVersion = 0;
		PreferenceMgr pMgr = new PreferenceMgr(aContext);		
		currentVersion = pMgr.getIntValue("whitelistrevision", currentVersion);
 
		// Same strict greater-than rule as the profile: stored 5 with new "5" gives false, and new
		// "6" gives true.
		try
		{
			if( Integer.valueOf(aNewVersion) > currentVersion )
			{
				ret = true;
			}
		}
		catch( NumberFormatException e )
		{
			ret = false;
		}
		
		return ret;
	}
	
	
}
