/*
 * Gathers plain-text diagnostics about the app and its antivirus engine: the APK file listing, the
 * app version, engine component versions, connection entries and the device log. Each version
 * getter first reads a stored preference, and asks the engine's resource map only when that read
 * returns the "N/A" default. The shell-based methods share two helpers: runCommand collects a
 * process's output into a string, and pipeCommandOutput streams it into a file the caller
 * supplies. Failures are printed and become "N/A" or an empty result instead of being thrown.
 */
package com.igaworks.dfinery.internal.diagnostics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telsarix.enginesdk.BaseEngine;
import com.telsarix.enginesdk.SDKManager;
import com.igaworks.dfinery.internal.antivirus2.AntivirusHelper;
import com.igaworks.dfinery.internal.binding.BindingManager;
import com.igaworks.dfinery.internal.binding.CacheEntry;
import com.igaworks.dfinery.internal.binding.LicenseEntry;
import com.igaworks.dfinery.internal.logging.PreferenceStore;

import java.util.concurrent.ConcurrentHashMap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class SystemDiagnostics {

	// Runs the command and returns its standard output, or an empty string if it cannot be read.
	public final String runCommand(String[] command) {
        Process process;
        InputStream is = null;

        // If exec throws, is stays null and the method skips straight to the empty-string return.
        try {
            process = Runtime.getRuntime().exec(command);
            is = process.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (is != null) {
            try {
                final byte[] buf = new byte[256];
                StringBuilder sb = new StringBuilder();
                int numOfRead;

                // read returns -1 at end of stream, so the loop ends once the process closes its
                // output. The > 0 test also stops on a zero-length read.
                while ((numOfRead = is.read(buf)) > 0)                	
                    sb.append(new String(buf, 0, numOfRead, Charset.defaultCharset()));

                return sb.toString();
            } catch (IOException ex) {
            	ex.printStackTrace();
            } finally {
                try {
                	is.close();
                } catch (IOException ex) {
                	ex.printStackTrace(); 
                }
            }
        }
        return "";
    }	

	public String getApkFileInfo(Context context) {
        String filePath;

        try {
        	// publicSourceDir is the path of the installed APK, so the result is one "ls -l" line
        	// describing that file.
        	filePath = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.publicSourceDir;
        	if (filePath != null) {
				return runCommand(new String[]{"ls", "-l", filePath});
			} else {
				// A null path is sent to the same "N/A" result as an unknown package name.
				throw new PackageManager.NameNotFoundException();
			}
        } catch (PackageManager.NameNotFoundException e) {
            return "N/A";
        }
    }

	public String getAppVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo install;
        try {
            install = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return "N/A";
        }

        // For example, versionName "1.2" and versionCode 12 give "1.2(12)".
        return install.versionName + "(" + install.versionCode + ")";
    }

	public String getAvEngineVersion(Context context){
		// Only the exact default "N/A" triggers the engine lookup. If no engine is returned, "N/A"
		// comes back; if the map lacks the key, the result is null.
		String avEngineVer = new PreferenceStore().getString(context, "avsmartengineversion", "N/A");
		
		if(avEngineVer.equals("N/A")){
			BaseEngine engine = AntivirusHelper.getEngine(context, SDKManager.ENGINE_AV);
			
			if(engine != null){
				avEngineVer = (String) engine.getResourceMap().get("libavengine.so");				
			}
		}		
		
		return avEngineVer;	 
	}
	
	/**
	 * Returns one string per section header and one per entry. An empty manager yields only
	 * "N/A\n\n". A manager that is not empty but has neither flag set yields an empty list.
	 */
	public ArrayList getConnectionInfo(){
		ArrayList connList = new ArrayList();
		
		if(!BindingManager.getInstance().isEmpty()){
			if(BindingManager.getInstance().hasPrimaryFlag()){
				connList.add("[APP Connection Info]" + "\n");
				ConcurrentHashMap licenseMap = BindingManager.getInstance().getPrimaryMap();
				
				for(Map.Entry mapEntry : (Set<Map.Entry>) licenseMap.entrySet()){
					// The value is fetched again by key, and the null check skips entries removed
					// between iteration and lookup in the concurrent map.
					LicenseEntry entry = (LicenseEntry) licenseMap.get(mapEntry.getKey());
					
					if(entry != null){
						// The "Package Name" line is filled from the entry's customer key.
						connList.add("APP Name : " + entry.getAppName() + "\n" + "Package Name : " + 
								entry.getCustomerKey() + "\n" + 
								"License Key : " + entry.getLicenseKey() + "\n\n");
					}
				}
			}
			
			if(BindingManager.getInstance().hasCachedEntries()){
				connList.add("[Web Connection Info]" + "\n");
				ConcurrentHashMap cacheMap = BindingManager.getInstance().getCacheMap();
				
				for(Map.Entry mapEntry : (Set<Map.Entry>) cacheMap.entrySet()){
					CacheEntry entry = (CacheEntry) cacheMap.get(mapEntry.getKey());
					
					if(entry != null){
						// The URL comes from the entry's record server address and the key from
						// the entry's id.
						connList.add("Web URL : " + entry.getRecord().getServerAddress() + "\n" + 
								"License Key : " + entry.getId() + "\n\n");
					}
				}
			}
		}else{
			connList.add("N/A\n\n");
		}
	
		return connList;
	}
	

	public String getEngineVersion(Context context) {
		// Uses the same preference-then-engine fallback as getAvEngineVersion, with different
		// preference and resource keys.
		String engineVer = new PreferenceStore().getString(context, "engineversion", "N/A");
		
		if(engineVer.equals("N/A")){
			BaseEngine engine = AntivirusHelper.getEngine(context, SDKManager.ENGINE_AV);
			
			if(engine != null){
				engineVer = (String) engine.getResourceMap().get("v3mobilen.v3d");					
			}
		}
		
		return engineVer;
	}

	public String getEngineDirListing(Context context) {
        // Lists the engine directory under the app's private files directory, or returns "" if the
        // command cannot run.
        return runCommand(new String[] {"ls", "-l", context.getFilesDir().getPath() + "/telsarix/engine/"});
    }

	public String getEngineSdkVersion(Context context) {
		// Uses the same fallback pattern, here for the engine SDK version.
		String engineVer = new PreferenceStore().getString(context, "mobileengingsdkversion", "N/A");
	
		if(engineVer.equals("N/A")){
			BaseEngine engine = AntivirusHelper.getEngine(context, SDKManager.ENGINE_AV);
			
			if(engine != null){
				engineVer = (String) engine.getResourceMap().get("libEngineManager.so");				
			}
		}
		
		return engineVer;
    }
	
    // Runs the command and copies its standard output into the given stream.
    public final void pipeCommandOutput(String[] command, FileOutputStream out) {
        Process process;
        InputStream is = null;

        try {
            process = Runtime.getRuntime().exec(command);
            is = process.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (is != null) {
            try {
                final byte[] buf = new byte[256];
                int numOfRead;
                while ((numOfRead = is.read(buf)) > 0) {
                    // Each chunk is decoded and re-encoded with the default charset before it is
                    // written.
                    out.write(new String(buf, 0, numOfRead, Charset.defaultCharset()).getBytes(Charset.defaultCharset()));
                }
            } catch (IOException ex) {
            	ex.printStackTrace();
            } finally {
            	try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }
    }

	public void writeLogcat(FileOutputStream out) {
		// "-d" dumps the current log and exits, which lets the read loop finish. "-v time"
		// prefixes each line with a timestamp.
		pipeCommandOutput(new String[]{"logcat", "-v", "time", "-d"}, out);
	}

}
