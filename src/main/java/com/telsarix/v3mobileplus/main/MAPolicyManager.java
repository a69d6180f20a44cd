/*
 * Holds the client policy profile as a list of app (type 1) and web (type 2) entries. Each entry
 * has AV and FW flags, a connected flag and a keep-alive time. A separate list holds temporary
 * clients not yet matched to the profile. refreshProfile decrypts profile.dat into profile.ini,
 * parses the REMOTE_APP and REMOTE_WEB sections, and swaps in the new entries only when the
 * revision grows. Callers then ask whether any connected entry grants AV or FW, mark entries
 * connected, refresh keep-alives, or expire them through checkTimeOut. Entries match on type plus
 * name, with case ignored.
 */
package com.telsarix.v3mobileplus.main;

import android.content.Context;
import android.widget.Toast;

import com.telsarix.mobilecommon.Util.EndeMgr.V3MEnDeEngineInterface;
import com.telsarix.mobilecommon.Util.Parser.INIFileParser;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.utils.UTUIMessageManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class MAPolicyManager {
	
	private final String TAG 						= "V3MobilePlus 2.0/MAPolicyManager";
	
	public static final boolean STATUS_CONNECTED 	= true;
	public static final boolean STATUS_DISCONNECTED = false;
	
	/**
	 * Index positions into each entry's two-element feature array.
	 */
	private final int FEATURE_AV_IDX				= 0;
	private final int FEATURE_FW_IDX				= 1;
	
	/**
	 * Revision of the held profile; refreshProfile accepts only a strictly higher one, so from 0
	 * any positive revision loads first.
	 */
	private int mProfileRevision 					= 0;
	private ArrayList<ProfileInfo> mProfileInfo 	= null;
	private ArrayList<TempClientInfo> mTempClientInfo = null;
	private final String FILE_NAME_PROFILE_DAT 		= "profile.dat";
	private final String FILE_NAME_PROFILE_INI 		= "profile.ini";
	
	MAPolicyManager()
	{
	}
	
	/**
	 * Loads only once. Later calls return 0 without reading the file, so refreshProfile is needed
	 * to pick up a new one.
	 */
	public int loadProfile(Context context)
	{
		if (mProfileInfo != null)
		{
			return 0;
		}
		else
		{
			return refreshProfile(context);
		}
	}
	
	/**
	 * Returns -1 when decryption returns zero or less, when parsing or REVISION fails, or when
	 * either section is missing. It returns 0 both on install and when the revision is not newer;
	 * for example, a held revision 5 and file revision 5 keep the current list. After decryption
	 * succeeds, every path deletes the ini file.
	 */
	public int refreshProfile(Context context)
	{
		String datFileName = context.getFilesDir() + "/" + FILE_NAME_PROFILE_DAT;
		String iniFileName = context.getFilesDir() + "/" + FILE_NAME_PROFILE_INI;
		int ret = new V3MEnDeEngineInterface().decryptFile(datFileName, iniFileName);
		
		if (ret <= 0)
		{
			UTUIMessageManager.showToastMessage(context, context.getResources().getString(R.string.PRFL_ERR_MSG01), Toast.LENGTH_LONG);
			return -1;
		}
		else
		{
			INIFileParser v3profile = new INIFileParser();	
			
			try 
			{
				InputStream in = new BufferedInputStream(new FileInputStream(iniFileName));				
				v3profile.doParsing(in);
				in.close();
				
				new File(iniFileName).delete();
			}
			catch (Exception e)
			{			
				new File(iniFileName).delete();
				return -1;
			} 
			
			int revision = 0;
			
			try
			{
				revision = Integer.parseInt(v3profile.getValue("INFO", "REVISION"));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				new File(iniFileName).delete();
				return -1;
			}
			
			if (revision <= mProfileRevision)
			{
				new File(iniFileName).delete();
				return 0;
			}
			
			ArrayList<ProfileInfo> newInfo = new ArrayList<ProfileInfo>();
			
			// Keys in REMOTE_APP are package names and values are comma lists of features. A
			// missing section aborts the whole load, even when the other one is present.
			Map<String, String> section = v3profile.getParsingData() == null ? null : v3profile.getParsingData().get("REMOTE_APP");
			Iterator<String> props = section == null ? null : section.keySet().iterator();
			if (props == null)
			{
				new File(iniFileName).delete();
				return -1;
			}
			
			while (props.hasNext()) 
			{
				String pkgName = props.next();
				String feature = v3profile.getValue("REMOTE_APP", pkgName);
				
				if (feature != null)
				{
					// A value of "AV,FW" yields {true, true}. New entries start disconnected with
					// keep-alive 0.
					ProfileInfo entry = new ProfileInfo(1, pkgName, getFeature(feature));
					newInfo.add(entry);
				}
			}
			
			section = v3profile.getParsingData() == null ? null : v3profile.getParsingData().get("REMOTE_WEB");
			props = section == null ? null : section.keySet().iterator();
			if (props == null)
			{
				new File(iniFileName).delete();
				return -1;
			}
			
			while (props.hasNext()) 
			{
				String urlName = props.next();
				String feature = v3profile.getValue("REMOTE_WEB", urlName);

				if (feature != null)
				{
					ProfileInfo entry = new ProfileInfo(2, urlName, getFeature(feature));
					newInfo.add(entry);
				}
			}
			
			new File(iniFileName).delete();
			
			// The revision is committed and saved as profilerevision before the swap, while the
			// old list can still supply state.
			mProfileRevision = revision;
			PreferenceMgr pMgr = new PreferenceMgr(context);
			pMgr.setIntValue("profilerevision", mProfileRevision);
			
			// State is copied from old entries first, then temporary clients mark their new
			// entries connected, so a temporary client overrides an old disconnected state.
			updateClientConnectionState(mProfileInfo, newInfo);
			updateTempClient(newInfo);
			
			// The same list object is kept and refilled rather than replaced.
			if (mProfileInfo == null)
			{
				mProfileInfo = new ArrayList<ProfileInfo>();
			}
			else
			{
				mProfileInfo.clear();
			}
				
			mProfileInfo.addAll(newInfo);
			
			return 0;
		}
	}
	
	public int getProfileRevision()
	{
		return mProfileRevision;
	}
	
	/**
	 * True when an entry is both connected and grants FW; false with no profile loaded.
	 */
	public boolean isFirewallAvailable()
	{
		boolean ret = false;
		
		if (mProfileInfo != null)
		{
			for (ProfileInfo aClient : mProfileInfo)
			{
				if (aClient.getConnectionState() && aClient.getFWPolicy())
				{
					ret = true;
					break;
				}
			}
		}
		
		return ret;
	}
	
	public boolean isAntivirusAvailable()
	{
		boolean ret = false;
		
		if (mProfileInfo != null)
		{
			for (ProfileInfo aClient : mProfileInfo)
			{
				if (aClient.getConnectionState() && aClient.getAVPolicy())
				{
					ret = true;
					break;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * True when the profile lists this type and name, connected or not.
	 */
	public boolean isAgentAvailable(int type, String name)
    {
    	boolean ret = false;
    	
    	ProfileInfo client = getClientInfoFromProfile(type, name);
    	
    	if (client != null)
    	{
    		ret = true;
    	}
    	
    	return ret;
    }
	
	/**
	 * Updates only the first matching entry; unknown names are ignored.
	 */
	public void updateKeepAliveTime(int type, String clientName)
	{
		if (mProfileInfo != null)
		{
			for (ProfileInfo aClient : mProfileInfo)
			{
				if (aClient.getType() == type && aClient.getClientName().equalsIgnoreCase(clientName))
				{
					aClient.updateKeepAliveTime();
					break;
				}
			}
		}
	}
	
	/**
	 * Also restarts the keep-alive clock, so a newly connected entry gets a full timeout window.
	 */
	public void setConnectionStatus(boolean status, int type, String clientName)
	{
		if (mProfileInfo != null)
		{
			for (ProfileInfo aClient : mProfileInfo)
			{
				if (aClient.getType() == type && aClient.getClientName().equalsIgnoreCase(clientName))
				{
					aClient.setConnectStatus(status);
					aClient.updateKeepAliveTime();
					break;
				}
			}
		}
	}
	
	/**
	 * Creates the list lazily and always returns 0.
	 */
	public int addTempClient(int type, String name)
    {
    	if (mTempClientInfo == null)
    	{
    		mTempClientInfo = new ArrayList<MAPolicyManager.TempClientInfo>();
    	}
    	
    	TempClientInfo temp = new TempClientInfo(type, name);
    	if (mTempClientInfo.contains(temp) == false)
    	{
    		mTempClientInfo.add(temp);
    	}

    	return 0;
    }
	
    /**
     * Removes every record matching type and name, ignoring case. The iterator's remove allows
     * deletion during the walk.
     */
    public int removeTempClient(int type, String name)
    {
    	if(mTempClientInfo!= null)
    	{
    		Iterator<TempClientInfo> it = mTempClientInfo.iterator();
    		while (it.hasNext())
    		{
    			TempClientInfo tempClient = it.next();
    			if(tempClient.getType() == type &&  tempClient.getClientName().equalsIgnoreCase(name))
    			{
    				it.remove();
    			}
    		}
    	}
    	
    	return 0;
    }
    
	private ProfileInfo getClientInfoFromProfile(int type, String clientName)
	{	
		if (mProfileInfo != null)
		{
			for (ProfileInfo aClient : mProfileInfo)
			{
				if (aClient.getType() == type && aClient.getClientName().equalsIgnoreCase(clientName))
				{
					return aClient;
				}
			}
			
			return null;
		}
		else
		{
			return null;
		}
	}
	/**
	 * Marks each new entry that matches a temporary client as connected with a fresh keep-alive,
	 * then clears all temporary clients, matched or not. If either list is empty, nothing changes
	 * and temporary clients stay.
	 */
	private void updateTempClient(ArrayList<ProfileInfo> dst)
    {
    	if (dst != null && dst.isEmpty() == false
    			&& mTempClientInfo != null && mTempClientInfo.isEmpty() == false)
    	{
    		for (TempClientInfo srcClient : mTempClientInfo)
    		{
    			int type 		= srcClient.getType();
    			String name 	= srcClient.getClientName();
    			
    			for (ProfileInfo dstClient : dst)
    			{
    				if (dstClient.getType() == type && dstClient.getClientName().equalsIgnoreCase(name))
    				{
    					dstClient.setConnectStatus(STATUS_CONNECTED);
    					dstClient.updateKeepAliveTime();
    				}
    			}
    		}
    		
    		mTempClientInfo.clear();
    	}
    }
	/**
	 * With timeOutValue 90000 and a keep-alive 100000 ms old, 100000 > 90000 disconnects the
	 * entry. Entries never refreshed have keep-alive 0 and expire at the first check.
	 */
	public void checkTimeOut(long timeOutValue)
	{
		if (mProfileInfo != null)
		{
			long currTime = System.currentTimeMillis();
			
			for (ProfileInfo client : mProfileInfo)
			{
				if ((currTime - client.getKeepAliveTime()) > timeOutValue)
				{
					client.setTimeOut(true);
					client.setConnectStatus(STATUS_DISCONNECTED);
				}
			}
		}
	}
	
	/**
	 * Lists connected app entries, then temporary app clients; web entries are left out. It
	 * expects a loaded profile, since that list is iterated without a null check.
	 */
	public ArrayList<String> getConnectedAppClient()
	{
		ArrayList<String> currentClient = new ArrayList<String>();		
		
		for (ProfileInfo client : mProfileInfo)
		{
			if (client.getConnectionState() && client.getType() == 1)
			{
				currentClient.add(client.getClientName());
			}
		}
		if(isThereTempClient())
		{
			for (TempClientInfo client : mTempClientInfo)
			{
				if (client.getType() == 1)
				{
					currentClient.add(client.getClientName());
				}
			}
		}
		
		return currentClient;
	}
	
    /**
     * Copies each old entry's connected flag and keep-alive time to new entries of the same type
     * and name, so reloading keeps clients connected. New entries without an old match stay
     * disconnected.
     */
    private void updateClientConnectionState(ArrayList<ProfileInfo> src, ArrayList<ProfileInfo> dst)
    {
    	if (src != null && src.isEmpty() == false)
    	{
    		for (ProfileInfo srcClient : src)
    		{
    			int type 		= srcClient.getType();
    			String name 	= srcClient.getClientName();
    			
    			for (ProfileInfo dstClient : dst)
    			{
    				if (dstClient.getType() == type && dstClient.getClientName().equalsIgnoreCase(name))
    				{
    					dstClient.setConnectStatus(srcClient.getConnectionState());
    					dstClient.updateKeepAliveTime(srcClient.getKeepAliveTime());
    				}
    			}
    		}
    	}
    }
    
	/**
	 * Splits on commas and matches tokens ignoring case; unknown tokens and empty input leave both
	 * flags false. Tokens are not trimmed, so "AV, FW" sets only AV.
	 */
	private boolean[] getFeature(String aFeature)
	{
		boolean mFeature[]	= {false, false};
		
		if (aFeature != null && aFeature.length() != 0)
		{
			String[] profile = aFeature.split(",");
			
			for (String token : profile)
			{
				if (token.equalsIgnoreCase("AV"))
				{
					mFeature[FEATURE_AV_IDX] = true;
				}
				else if (token.equalsIgnoreCase("FW"))
				{
					mFeature[FEATURE_FW_IDX] = true;
				}
			}
		}
		
		return mFeature;
	}
	
	public boolean 	isThereTempClient()
    {
    	boolean ret = false;
    	
    	if (mTempClientInfo != null && mTempClientInfo.isEmpty() == false)
    	{
    		ret = true;
    	}
    	
    	return ret;
    }
	
	/**
	 * One profile entry; checkTimeOut sets timedOut alongside the disconnect.
	 */
	class ProfileInfo
	{
		private int type								= -1;
		private String name								= null;
		private boolean connected;
		private boolean[] feature						= new boolean[2];
		private long keepAliveTime						= 0;
		private boolean timedOut						= false;
		
		ProfileInfo(int aType, String aName, boolean[] aFeature)
		{
			type = aType;
			name = aName;

			// Stores the array passed in by reference.
			feature	= aFeature;
		}
		public void setTimeOut(boolean value)
		{
			timedOut = value;
		}
		
		public String getClientName()
		{
			return name;
		}
		
		public int getType()
		{
			return type;
		}
		
		public boolean getConnectionState()
		{
			return connected;
		}
		
		public boolean getAVPolicy()
		{
			return feature[FEATURE_AV_IDX];
		}
		
		public boolean getFWPolicy()
		{
			return feature[FEATURE_FW_IDX];
		}
		
		public void setConnectStatus(boolean status)
		{
			connected = status;
		}
		
		public void updateKeepAliveTime()
		{
			keepAliveTime = System.currentTimeMillis();
		}
		
		public void updateKeepAliveTime(long time)
		{
			keepAliveTime = time;
		}
		
		public long getKeepAliveTime()
		{
			return keepAliveTime;
		}
	}
	
	/**
	 * A client waiting for the profile to list it, identified by type and name only.
	 */
	class TempClientInfo
	{
		private int type								= -1;
		private String name								= null;
		
		TempClientInfo(int aType, String aName)
		{
			type = aType;
			name = aName;
		}
		
		public String getClientName()
		{
			return name;
		}
		
		public int getType()
		{
			return type;
		}
	}
}
