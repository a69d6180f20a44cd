/*
 * Bridges Android code to a native firewall engine: the "ahnfwmanager" library is loaded once, and
 * each public method that reaches the engine first calls load_fw_engine with the path of
 * "libahnfw.so" in the app's files directory. Whitelist files are kept encrypted on disk. The
 * read, write, load and revision methods decrypt or encrypt through a sibling "_plain" file, hand
 * that path to native code, and delete it afterwards. A static uid list, rebuilt each time the
 * start command is sent, marks the uids that killProcessByUid must leave alone. Start and reload
 * requests reach FirewallService as intents carrying an FirewallCommon.OP extra.
 */
package com.telsarix.mobilecommon.Firewall;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.telsarix.mobilecommon.Util.EndeMgr.V3MEnDeEngineInterface;
import com.telsarix.mobilecommon.Util.ServiceUtil;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;

public class FWEngInterface
{
	/**
	 * Static, so it is shared by every instance. It holds this app's own uid plus the uids of the
	 * packages passed to onSendStartCommand, and killProcessByUid returns early for any uid in it.
	 */
	private static ArrayList<Integer> 					mUidList 		= new ArrayList<Integer>();
	/**
	 * A single encrypt/decrypt helper shared by every instance; it turns the whitelist files into
	 * their "_plain" copies and back.
	 */
	private static V3MEnDeEngineInterface	mEndeInterface	= new V3MEnDeEngineInterface();

	private Context									mFWServiceContext	= null;
	private PackageManager							mPackageManager		= null;
    private ActivityManager                         mActivityManager    = null;
    private String									libahnfw_path		= null;
	
	
	static 
	{
		// Runs once, when the class is first used; the native methods declared below bind to this
		// library.
		System.loadLibrary("ahnfwmanager");
	};
	
	
	public FWEngInterface(Context fw_service) 
	{
		mFWServiceContext	= fw_service;
		mPackageManager 	= mFWServiceContext.getPackageManager();
        mActivityManager    = (ActivityManager)(fw_service.getSystemService(Context.ACTIVITY_SERVICE));
        
		// This is the engine path handed to load_fw_engine before every native call.
		libahnfw_path		= fw_service.getFilesDir() + "/libahnfw.so";
	}
	

	public void onSendStartCommand(ArrayList<String> pkglist) 
	{
		// Loads the engine before the service is asked to start, so the policy thread's native
		// calls find it ready.
		load_fw_engine(libahnfw_path);

		// The list is rebuilt on every start, so uids protected by an earlier start are dropped;
		// this app's own uid is always the first entry.
		mUidList.clear();
		mUidList.add(new Integer(android.os.Process.myUid())); 
		
		if(pkglist != null && !pkglist.isEmpty()) {
			for(String pkgname : pkglist) {
				// If a package is not installed, getUIDbyPkgName returns -1, and -1 is added to
				// the list in its place.
				mUidList.add(new Integer(getUIDbyPkgName(pkgname))); 
			}
		}
		
		Intent service = new Intent(mFWServiceContext, FirewallService.class);
		
		// FirewallService reads this OP extra in onStartCommand and dispatches it through
		// handleCommand.
		service.putExtra(FirewallCommon.OP, FirewallCommon.OP_START_SERVICE);
		mFWServiceContext.startService(service);
	}

    public void onSendStopCommand()
    {
        Intent service = new Intent(mFWServiceContext, FirewallService.class);
        // The service's onDestroy runs stopFirewall, which ends the policy loop.
        mFWServiceContext.stopService(service);
    }

    public void onSendReloadCommand()
    {
        Intent service = new Intent(mFWServiceContext, FirewallService.class);

        // In the service this only sets mLoadRule; the policy thread reloads the whitelists on its
        // next pass.
        service.putExtra(FirewallCommon.OP, FirewallCommon.OP_RELOAD_RULE);
        mFWServiceContext.startService(service);
    }

    /**
     * Returns the package's uid, or -1 when the package is not found or the lookup throws.
     */
    public int getUIDbyPkgName (String pkgname)
    {
        int uid = -1;

        try {
            ApplicationInfo appinfo = mPackageManager.getApplicationInfo(pkgname, PackageManager.GET_META_DATA);
            uid = appinfo.uid;
        } catch (Exception e) {
            ;
        }
        return uid;
    }

    public void killProcessByUid(int uid)
    {
        // Protected uids (this app and the packages given at start) are never killed.
        for(Integer laucher_uid : mUidList) {
            if ((uid == laucher_uid.intValue())) {
                return;
            }
        }

        try {
            String[] pkgs = mPackageManager.getPackagesForUid(uid);
            if (pkgs != null) {
                // When several packages share the uid, only the first one returned is checked and
                // killed.
                PackageInfo pkgInfo = mPackageManager.getPackageInfo(pkgs[0], 0);
                ApplicationInfo appinfo = pkgInfo.applicationInfo;

                // ApplicationInfo.FLAG_SYSTEM is bit 0, so the masked value is 1 for system apps
                // and 0 for the rest; only non-system packages are killed.
                if (!(1 == (appinfo.flags & ApplicationInfo.FLAG_SYSTEM))) {
                    killPackage(appinfo.packageName);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            ;
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    private void killPackage(String pkgName)
    {
        try {
            // On API 8 and later killBackgroundProcesses is used; older releases fall back to
            // restartPackage.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                mActivityManager.killBackgroundProcesses(pkgName);
            } else {
                mActivityManager.restartPackage(pkgName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	public String[] ReadWhitelists(String path)
	{
		// The plaintext copy sits beside the encrypted file, for example "fwwhitelist.dat" becomes
		// "fwwhitelist.dat_plain".
		String tmp_path = path + "_plain";
		
		if(mEndeInterface == null) {
			return null;
		}
		
		// A decryptFile result of zero or less counts as failure: null is returned and the engine
		// is never touched.
		if(mEndeInterface.decryptFile(path, tmp_path) <= 0) {
			return null;
		}

		load_fw_engine(libahnfw_path);
		
		String[] result = readWhitelists(tmp_path);
		
		// The plaintext copy is removed once the native read has finished.
		File f = new File(tmp_path);
		f.delete();
		
		return result;
	}
	
	
	public int WriteWhitelists(String path, String[] PkgNames)
	{
		String tmp_path = path + "_plain";
		
		if(mEndeInterface == null) {
			return -1;
		}
		
		load_fw_engine(libahnfw_path);
		
		// The native side writes plaintext to tmp_path, which is then encrypted into path. A
		// failed encryption turns the result into -1 even when the native write succeeded.
		int result = writeWhitelists(tmp_path, PkgNames);
		
		if(mEndeInterface.encryptFile(tmp_path, path) <= 0) {
			result = -1;
		}
		
		File f = new File(tmp_path);
		f.delete();
		
		// When the service is already running, a reload is requested so the policy thread picks up
		// the new lists.
		if(ServiceUtil.isServiceRunning(mFWServiceContext, FirewallService.class.getCanonicalName()) == true) {
			Intent service = new Intent(mFWServiceContext, FirewallService.class);
			
			service.putExtra(FirewallCommon.OP, FirewallCommon.OP_RELOAD_RULE);
			mFWServiceContext.startService(service);
		}
		
		return result;
	}

	public int LoadWhitelists(String[] WhitelistPath)
	{
        int len = WhitelistPath.length;
        String[] plain_whitelistpath = new String[len];
        load_fw_engine(libahnfw_path);

        int i = 0;
        for(i = 0; i < len; i++) {
            plain_whitelistpath[i] = WhitelistPath[i] + "_plain";
            // The result of decryptFile is ignored here, so a file that fails to decrypt still has
            // its "_plain" path passed to loadWhitelists.
            mEndeInterface.decryptFile(WhitelistPath[i], plain_whitelistpath[i]);
        }

        int ret = loadWhitelists(plain_whitelistpath);

        // Every plaintext copy is deleted once the engine has loaded them.
        for(i = 0; i < len; i++) {
            File f = new File(plain_whitelistpath[i]);
            f.delete();
        }

		return ret;
	}

	public void UnloadWhitelists()
	{
		load_fw_engine(libahnfw_path);
		// The whitelists are released before the engine itself is unloaded.
		unloadWhitelists();
		unload_fw_engine();
	}

	
	public int DoIt()
	{
		load_fw_engine(libahnfw_path);
		// Runs one engine pass; the policy thread calls this every SLEEP_TIME milliseconds.
		return doIt();
	}
	
	
	public int getRevision(String path)
	{
		String tmp_path = path + "_plain";
		int ret;
		
		// Returns -1 without loading the engine when decryption fails; otherwise returns the
		// native revision read from the plaintext copy, which is then deleted.
		if(mEndeInterface.decryptFile(path, tmp_path) <= 0) {
			ret = -1;
		} else {
			load_fw_engine(libahnfw_path);
			ret = get_revision(tmp_path);

			File f = new File(tmp_path);
			f.delete();
		}
		
		return ret;
	}
	
	
	private native void load_fw_engine(String libPath);
	private native void unload_fw_engine();

	private native String[] readWhitelists(String path);
	private native int writeWhitelists(String path, String[] pkgNames);

	private native int loadWhitelists(String[] whitelistPaths);
	private native int unloadWhitelists();
	
	private native int doIt();
	private native int get_revision(String path);

	
	/**
	 * Each digest byte is turned into two lower-case hex characters, giving 64 characters for
	 * SHA-256; for example byte 0x0A gives "a", which is padded to "0a". If an exception occurs,
	 * the buffer built so far is returned.
	 */
	private StringBuffer makeSHA256(byte [] data) {
		StringBuffer hexString = new StringBuffer();
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] sha256 = md.digest(data);
				
			for (int i = 0; i < sha256.length; i++) {
				String appendString = Integer.toHexString(0xFF & sha256[i]);
		
		        if(appendString.length() == 1) {
		        	hexString.append("0");
		        }
		        hexString.append(appendString);
			}
		} catch (Exception e) {
		}
		return hexString;
	}
	
	/**
	 * Hashes the first signature of the first package owning the uid. Returns null if the uid has
	 * no packages (the resulting exception is caught) or if any lookup fails.
	 */
	public String getSignInfobyUid(int uid) {
		String sign_sha_256 = null;
		try {
			String pkgs[] = mPackageManager.getPackagesForUid(uid);
			PackageInfo pkgInfo = mPackageManager.getPackageInfo(pkgs[0], PackageManager.GET_SIGNATURES);
		    byte[] signature = pkgInfo.signatures[0].toByteArray();
		    StringBuffer sha_256_buf = makeSHA256(signature);
		    sign_sha_256 = sha_256_buf.toString();
		} catch (Exception e) { }
		
		return sign_sha_256;
	}

		
}
