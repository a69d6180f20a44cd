/*
 * Reads device facts. Connection state and type come through ConnectivityManager, and model and OS
 * version come from Build. Operator, IMEI and line number come through TelephonyManager, and the
 * Wi-Fi MAC comes through WifiManager. It also finds storage mount points by running cat as a
 * child process: getStorageMountPoints parses /etc/vold.fstab for dev_mount entries, and
 * getCurrentStorageMountPoints keeps only those that also appear in /proc/mounts. The vold list is
 * cached in a static field on first use, so later calls only reread /proc/mounts.
 */
package com.telsarix.mobilecommon.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class DevicesInfo {
    private static final String[] CMD_VOLD_FSTAB  = {"cat", "/etc/vold.fstab"};
    private static final String[] CMD_LS_MOUNT = {"cat", "/proc/mounts"};

    /**
     * Cache of vold.fstab mount points, filled by getCurrentStorageMountPoints and not refreshed
     * once set; it stays null if the first read found nothing, so the next call reads the file
     * again.
     */
    private static ArrayList<String> mount_points = null;
    
    // 현재 네트워크가 연결되어 있는지 여부를 반환한다.
    public static boolean getDevicesNetworkState(Context aContext) {
    	ConnectivityManager mgr = (ConnectivityManager)aContext.getSystemService(aContext.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = mgr.getActiveNetworkInfo();
    	boolean ret = false;
    	// No active network gives a null NetworkInfo, which maps to false here.
    	if (networkInfo != null) {
    		if (networkInfo.isConnected()) {
    			ret = true;
    		}
    	}
    	return ret;
    }
    
    // 연결된 네트워크가 Wifi면 1, 그 외 연결이면 0, 연결이 없으면 -1을 반환한다.
    public static int getDevicesNetwork(Context aContext) {
    	// Starts at -1, so a missing active network falls through to -1 without entering any
    	// branch.
    	int result = -1 ;
    	ConnectivityManager mgr = (ConnectivityManager)aContext.getSystemService(aContext.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = mgr.getActiveNetworkInfo();
    	boolean isWifi ;

    	if (networkInfo != null) {
    		if(networkInfo.isConnected()){
    			// Wi-Fi is judged from the TYPE_WIFI entry, not from the active network's type,
    			// and counts as connected or connecting; so with an active connection while Wi-Fi
    			// is still connecting, the result is 1.
    			if(mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!=null){
    				isWifi = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
    				if(true== isWifi)
    				{
    					result=1;	
    				}
    				else
    				{
    					result=0;
    				}		
    			}else
    			{
    				// A device with no Wi-Fi entry at all reports any active connection as 0.
    				result=0;
    			}
    		}
    		else
    		{
    			result=-1;
    		}
    	}
    	return result;
    }
    
    	// 단말의 모델명을 구한다. aSpaceState가 true면 공백을 '-'로 바꾼다.
    public static String getModelName(boolean aSpaceState)	{	
    	String result="";
    	
    	if(true==aSpaceState)
    	{
    		// Only literal spaces are replaced; replaceAll takes a regex, but a single space has
    		// no special meaning there, so a model "A B C" becomes "A-B-C".
    		result = Build.MODEL.replaceAll(" ", "-");
    	}
    	else{
    		result = Build.MODEL;
    	}
    	
    	return result;
    }
    
	public static String getAndroidOSVersion() {
		return Build.VERSION.RELEASE;
	}
	public static int getIntegerAndroidOSVersion()
	{		
		return Build.VERSION.SDK_INT ;
	}
    
    public static String getDeviceOperator(Context aCtx) {
    	String result = "";

    	TelephonyManager telMgr = (TelephonyManager)aCtx.getSystemService(aCtx.TELEPHONY_SERVICE);

    	// getNetworkOperator returns the MCC followed by the MNC of the registered network as one
    	// string.
    	result = telMgr.getNetworkOperator();

    	return result;
    }
    
    
	// android.permission.READ_PHONE_STATE 권한 요
	public static String getDeviceIdImei(Context aCtx) {
		String result = "";

    	TelephonyManager telMgr = (TelephonyManager)aCtx.getSystemService(aCtx.TELEPHONY_SERVICE);
    	result = telMgr.getDeviceId();

    	return result;
    }
    
	
	
	public static String getWifiMacAddress(Context aCtx){
		String result = "";
    	WifiManager wifiManage = (WifiManager)aCtx.getSystemService(aCtx.WIFI_SERVICE);
    	WifiInfo wifiInfo = wifiManage.getConnectionInfo();

    	result = wifiInfo.getMacAddress();       

    	return result;
	}
	
	
	// android.permission.READ_PHONE_STATE 권한 요
	public static String getDevicePhoneNumber(Context aCtx) {
		String result = "";

    	TelephonyManager telMgr = (TelephonyManager)aCtx.getSystemService(aCtx.TELEPHONY_SERVICE);
    	result = telMgr.getLine1Number();
    	return result;
	}
	
	/**
     * This function open the process information for specified command.
     * @param command is specified command.
     * @return input stream of process information.
     */
    public static InputStream processOpen(String[] command)
    {
        // Stays null if exec throws, so callers get null rather than an exception.
        InputStream result = null;
        try
        {
        	Process ps = Runtime.getRuntime().exec(command);
            result = ps.getInputStream();
           
            try			            {
            	// Waits for the child to exit before handing back its output stream; if the wait
            	// is interrupted or fails, null is returned even though the process was started.
            	ps.waitFor();
            }
            catch (Exception e) {
            	result = null;
            }
        }
        catch (Exception e)
        {
            // Process Input Stream open error. It is not care this exception.
            //
        }        
        return result;
    }
    
    
    /**
     * This function get currently mounted path from "/proc/mounts", that is, only belong to the mount point information of the DEV_MOUNT
     * @return String list of only belong to the mount point information of the DEV_MOUNT
     */
    public static ArrayList<String> getCurrentStorageMountPoints()
    {
        ArrayList<String> ret = new ArrayList<String>();
        
        // The first call loads the dev_mount list from vold.fstab; later calls reuse the cached
        // list.
        if (mount_points == null)
        {
            mount_points = getStorageMountPoints();
        }
        
        InputStream psInputStream = processOpen(CMD_LS_MOUNT);
        BufferedReader br = new BufferedReader(new InputStreamReader(psInputStream));

        String line;
        StringTokenizer tok;
        try {
            while ((line = br.readLine()) != null) {   
                if (line.trim().length() != 0)
                {
                    tok = new StringTokenizer(line, " \t\n");
                    if (tok.hasMoreElements())
                    {
                        String fstabDevice = tok.nextToken().trim();
                        if ( fstabDevice != null && tok.hasMoreElements() )
                        {
                            String mountedPoint = tok.nextToken().trim();

                            // A line counts only with at least three fields (device, mount point
                            // and one more) and only if its mount point is in the vold list; for
                            // example "/dev/block/vold/179:1 /mnt/sdcard vfat rw" adds
                            // "/mnt/sdcard" when vold listed it.
                            if (mountedPoint != null && tok.hasMoreElements())
                            {
                            	if(mount_points.contains(mountedPoint))
                                {
                                    ret.add(mountedPoint);
                                }
                            }
                        }
                    }
                }
            }
            br.close();
        } catch (Exception e) {
            // Input Stream error. End Input Stream.
            //
        }       

        // An empty result becomes null, so callers must check for null, not for size zero.
        return (ret.isEmpty() ? null : ret);
    }
    
    /**
     * This function get DEV_MOUNT device information.
     * @return list of DEV_MOUNT mount points, or null if none was found or reading failed.
     */
    public static ArrayList<String> getStorageMountPoints()
    {
    	ArrayList<String> retInfo = new ArrayList<String>();

    	InputStream psInputStream = processOpen(CMD_VOLD_FSTAB);
        BufferedReader br = new BufferedReader(new InputStreamReader(psInputStream));

        String line;
        StringTokenizer tok;
        try {        
            while ((line = br.readLine()) != null) 
            {
                // comment line pass
                if (line.trim().startsWith("#")||(line.length() == 0) )
                {
                    continue;
                }
                // Whitespace-only lines pass the length test above but yield no tokens, so the
                // next check skips them.
                tok = new StringTokenizer(line, " \t\n");
                if (tok != null && tok.hasMoreElements()) 
                {
                    String category =  tok.nextToken().trim();
                    // The second field is read and discarded. The third field is the mount point,
                    // and any text from its first colon on is dropped, so "dev_mount sdcard
                    // /mnt/sdcard:x" yields "/mnt/sdcard".
                    if (category.equalsIgnoreCase("dev_mount") && tok.hasMoreElements()&& tok.nextToken().trim() != null)
                    {
                    	if( tok.hasMoreElements())
                        {
                    		String mountPoint =  tok.nextToken().trim();
                    		
                    		 if(mountPoint!=null){
                    			 StringTokenizer  mountPointTok = new StringTokenizer(mountPoint, ":");
                                 
                                 try
                                 {
                                     if( mountPointTok.hasMoreElements())
                                     {
                                         mountPoint =  mountPointTok.nextToken().trim();
                                     }
                                 }
                                 catch(Exception e)
                                 {
                                     
                                 }
                                 finally
                                 {
                                	 // Added in finally, so the mount point is kept even if
                                	 // splitting threw, in which case the unsplit text is stored.
                                	 retInfo.add(mountPoint);
                                 }
                    		 }
                        }
                        
                    }
                    
                }
                
            }
            br.close();

        } catch (Exception e) {
            //  Input Stream error. End Input Stream.
            return null;
        }
        // A read error and a file without dev_mount lines both give null, so the two cases cannot
        // be told apart.
        return (retInfo.isEmpty() ? null : retInfo);
    }

    
 	
}
