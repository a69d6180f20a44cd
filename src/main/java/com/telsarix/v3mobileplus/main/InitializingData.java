/*
 * Prepares the app's private storage on first launch and after an upgrade. A completion flag and
 * version code are kept in preferences. startInitData checks them and, when initialization is
 * needed, unpacks asset entries from the app's own installed APK into the files, patch and update
 * directories. It then copies the installed APK under a fixed name, and finally stores the
 * product, engine and firewall whitelist versions before setting the flag. An entry is only copied
 * where no same-named file at least as new as the archive entry already exists.
 */
package com.telsarix.v3mobileplus.main;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telsarix.mobilecommon.AntiVirus.AVEngInterface;
import com.telsarix.mobilecommon.Firewall.FWEngInterface;
import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.mobilecommon.Util.Parser.INIFileParser;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.v3mobileplus.utils.UTCommonValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class InitializingData {
	
	// TAG
    private final String TAG= "V3MobilePlus 2.0/InitializingData";
    
    // Class instance object
  	private static InitializingData instance = null;
  	
  	
  	private final String ASSETFOLDER = "asset";
  	private final String PRVIATE_UPDATE_DIR = "update";
  	private final String PRVIATE_PATCH_DIR = "patch";
  	private final String BUILD_FILE = "bldinfo.ini";
  	private final String AMS_DSR = "ams.dsr";
  	private final String LIB_FW_FILE = "libahnfw.so";
  	
  	private final String BUILD_SECTION = "Build";
	private final String BUILD_STATE = "State";
	private final String BUILD_BUIDLNUMBER = "BuildNumber";
	
	private final String PRODUCT_APK_FILE_NAME = "V3MobilePlus2.0Transaction.apk";
  	
  	private Context mContext = null;
  	private PreferenceMgr mPrferenceMgr = null;

  	private InitializingData(Context aCtx){
  		mContext = aCtx;
  		mPrferenceMgr = new PreferenceMgr(aCtx);
  	}
  	
  	
  	/**
  	 * Only the first caller's context is kept; later calls get the same instance whatever context
  	 * they pass.
  	 */
  	public static InitializingData getInstance(Context aCtx){
  		if(instance == null){
  			synchronized (InitializingData.class) {
  				if(instance == null){
  					instance = new InitializingData(aCtx);
  				}
  			}
  		}
  		
  		return instance;
  	}
  	
	/**
	 * Runs the steps in order and stops at the first that returns -1. The completion flag is set
	 * only after all steps succeed, so a failed run is retried on the next call. It returns 0 when
	 * initialization was already done.
	 */
	public synchronized int startInitData(){
  		int result = 0;
  		
  		if(UTCommonValue.SET_OFF == checkInitData()){
  			
  			result = initWritePrivateFile();
  			
  			if(-1 != result){
  				result = initWriteProductAPKFile();
  				
  				if(-1 != result){
  					initSetPreferenceValue();
  					
  					mPrferenceMgr.setBooleanValue("initialzingstate", 
  							UTCommonValue.SET_ON);
  				}
  			}
  		}
  		
  		return result;
  	}
  	
  	/**
	 * 초기화가 필요한지 확인한다.
	 * 
	 * @return 초기화 플래그 값
	 */
  	private boolean checkInitData(){
  		// A missing flag reads as off, so a first run always initializes.
  		boolean intiState = mPrferenceMgr.getBooleanValue("initialzingstate", 
  				UTCommonValue.SET_OFF);
  		
  		int newVersionCode = getManifestVersion();
  		
		if (UTCommonValue.SET_ON == intiState) {
			int curVersionCode = mPrferenceMgr.getIntValue("versioncode", 0);
			
			// An upgrade forces a new initialization, e.g. stored code 5 and manifest code 6. The
			// flag is cleared and saved, the new code recorded, and the product APK in the files
			// directory deleted.
			if (curVersionCode < newVersionCode) {
				intiState = UTCommonValue.SET_OFF;
				
				mPrferenceMgr.setIntValue("versioncode", 
						newVersionCode);
				
				mPrferenceMgr.setBooleanValue("initialzingstate", 
						intiState);

				String productAPKPath = mContext.getFilesDir() + "/" + PRODUCT_APK_FILE_NAME;
				File fp = new File(productAPKPath);
				
				/* Product Update APK File Delete
				 * */
				fp.delete();
			}	
				
			File patchFlagFile = new File(InternalManager.getInternalFilesPath(mContext, "/files/") + 
					"patching");
			
			// A leftover patching marker empties the patch directory and removes the marker. This
			// happens only when the flag was on, whether or not the version changed.
			if(patchFlagFile.exists() == true){
				File[] deleteList = mContext.getDir(PRVIATE_PATCH_DIR, Context.MODE_PRIVATE).listFiles();
				
				if(deleteList != null){
					for(File file : deleteList){
						file.delete();
					}
				}
				
				patchFlagFile.delete();
			}
			
		} else {
			// On a first run only the version code is recorded, giving later launches a baseline
			// to compare against.
			mPrferenceMgr.setIntValue("versioncode", 
					newVersionCode);
		}
		
		return intiState;
	}
  	
  	/**
	 * 앱의 Manifest의 Version Code를 가져온다.
	 * 
	 * @return Versioncode 번호
	 */
	private int getManifestVersion() {
		PackageInfo pInfo = null;
		try {
			pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
					        PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		}

		int result = pInfo.versionCode;

		return result;
	}
	
	/**
	 * 초기화에 필요한 각 엔진 및 버전 정보를 저장한다.
	 */
	private void initSetPreferenceValue(){
		setProductVersion();
		
		setEngineVersion();
		
		setFWWhiteListVersion();
	}
	
	/**
	 * V3Mobile Product Version 을 저장하다.
	 */
	private void setProductVersion(){
		InputStream readBldinfo = InternalManager.readInternalFileStream(mContext.getFilesDir() + "/" + 
				BUILD_FILE);
		
		INIFileParser parser = new INIFileParser();
		
		boolean result = parser.doParsing(readBldinfo);
		
		if(true == result){
			String buildNumber = parser.getValue(BUILD_SECTION, BUILD_BUIDLNUMBER);
			String state = parser.getValue(BUILD_SECTION, BUILD_STATE);
		
			String buildNum = buildNumber.substring(buildNumber.lastIndexOf('.') + 1);
			String buildStr = "(Build " + buildNum + ")";
			String productFullVersion = buildNumber.substring(0, buildNumber.lastIndexOf('.') + 1) + state + buildStr;
		
			mPrferenceMgr.setStringValue("productversion", 
					productFullVersion);			
			
			mPrferenceMgr.setStringValue("productbuildnumberdate", 
					buildNumber);
			
			mPrferenceMgr.setStringValue("patchahnuibuilddate", 
					buildNumber);
		}
	}
	
	
	/**
	 * V3Mobile Engine Version을 저장한다.
	 */
	private void setEngineVersion(){
		String engVersion = null;
		String engLibPath = mContext.getFilesDir() + "/" + "libavengine.so";
		String engNameV3DPath = mContext.getFilesDir() + "/" + "v3mobilen.v3d";
		String engDataV3DPath = mContext.getFilesDir() + "/" + "v3mobiled.v3d";
		
		AVEngInterface eng =  new AVEngInterface();
		if(eng.loadEngineLegacy(engNameV3DPath, engDataV3DPath, engLibPath) >= 0){
			engVersion = eng.engineVersionSafe();
		}
		
		// Stays null, and null is stored, when the engine does not load (negative result).
		mPrferenceMgr.setStringValue("engineversion", engVersion);
		
	}
	
	/**
	 * WL Revision 을 저장한다.
	 */
	private void setFWWhiteListVersion(){
		String fwFilePath = mContext.getFilesDir() + "/" + "fwwhitelist.dat";
		
		FWEngInterface fwInterface = new FWEngInterface(mContext);
		
		int fwRevision = fwInterface.getRevision(fwFilePath);
		
		// A revision of -1 leaves any previously stored revision unchanged.
		if(-1 != fwRevision){
			mPrferenceMgr.setIntValue("whitelistrevision", fwRevision);
		}
	}
	
	
	/**
	 * Product Transaction APK File을 복사한다.
	 * 
	 * @return 복사 성공 여부
	 */
	private int initWriteProductAPKFile(){
		String packagePath = getPackageNameFilePath();

		// The InternalManager copy result is returned unchanged, and startInitData treats -1 as
		// failure.
		return InternalManager.copyToInternalFileFromEtcFile(mContext, PRVIATE_PATCH_DIR, 
					packagePath, PRODUCT_APK_FILE_NAME);
	}
	
	
	/**
	 * Internal 파일 저장 공간에 파일이 존재하는 가를 check 후 파일 타임 스탬프가 크면 복사하고,
	 * 파일이 없다면 복사한다.
	 * 
	 * @return 복사 설정 여부
	 */
  	private int initWritePrivateFile(){
  		int result = 0;
  		String packagePath = getPackageNameFilePath();
  		
  		try{
  			// Opens the installed APK as a zip archive and passes each entry on with its
  			// modification time. Any open or read error makes this step return -1.
  			FileInputStream v3mFile = new FileInputStream(packagePath);
  			
  			ZipInputStream zisUnzipApk = new ZipInputStream(v3mFile);
  			
  			ZipEntry zeUnzipList;

  			while((zeUnzipList = zisUnzipApk.getNextEntry())!=null){
  				String fileName = zeUnzipList.getName();
  				long fileTime = zeUnzipList.getTime();
  				
  				updateFileInfoCheck(fileName, fileTime);
			
  				zisUnzipApk.closeEntry();
  			}
  			
  		}catch(FileNotFoundException e){
  			result = -1;
  		}catch (IOException e) {
  			result = -1;
  		}
  		
  		return result;
	}
	
  	/**
	 * V3Mobile apk 파일의 경로를 가져온다.
	 * 
	 * @return v3Mobile apk 파일의 경로
	 */
	private String getPackageNameFilePath() {
		String ret = null;
		PackageManager packMgr = mContext.getPackageManager();
		PackageInfo info;

		try {
			info = packMgr.getPackageInfo(mContext.getPackageName(), 
					PackageManager.GET_CONFIGURATIONS);
			
			if (info != null) {
				// sourceDir is the installed APK's path; null is returned if the package lookup
				// fails.
				ret = info.applicationInfo.sourceDir;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		return ret;
	}

	/**
	 * apk 안의 파일과 Internal 파일의 타임 스탬프를 비교하여 Internal 파일이 없거나 더 오래되었으면,
	 * Internal 저장 공간에 파일을 복사한다.
	 * 
	 * @param aFileName 파일 명
	 * @param aFileTime 파일 타임 스탬프
	 */
	private void updateFileInfoCheck(String aFileName, long aFileTime) {
		
		// Only entries whose path contains the asset folder name are handled, using the name after
		// the last slash, e.g. "assets/foo.v3d" becomes "foo.v3d".
		if(aFileName.contains(ASSETFOLDER)){
			String nameStr = aFileName.substring(aFileName.lastIndexOf('/') + 1, aFileName.length());
			
			// Each asset first goes to the files directory, unless a copy there is at least as new
			// as the archive entry.
			if(!isPrivateFilesFile(nameStr, aFileTime)){
				InternalManager.copyToAssetFromInternalFile(mContext, null, nameStr, aFileTime);
			}
			
			if(nameStr.equalsIgnoreCase("profile.dat") || 
					nameStr.equalsIgnoreCase("fwwhitelist.dat") || 
					nameStr.equalsIgnoreCase(this.AMS_DSR)){
				// these files are kept only in the files directory
			} else if(nameStr.equalsIgnoreCase(this.BUILD_FILE) || nameStr.equals(this.LIB_FW_FILE)){
				
				// The build info file and the firewall library also get a patch directory copy.
				// The build file name is matched ignoring case, the library name exactly.
				if(!isPrivateUpdatePatchFile(PRVIATE_PATCH_DIR, nameStr, aFileTime)){
					InternalManager.copyToAssetFromInternalFile(mContext, PRVIATE_PATCH_DIR, nameStr, aFileTime);
				}
				
			} else{
				// Every other asset also gets a copy in the update directory.
				if(!isPrivateUpdatePatchFile(PRVIATE_UPDATE_DIR, nameStr, aFileTime)){
					InternalManager.copyToAssetFromInternalFile(mContext, PRVIATE_UPDATE_DIR, nameStr, aFileTime);
				}
			}
		}
	}

	/**
	 * FILE_DIR 디렉토리에 파일이 있는지 확인한다.
	 * 
	 * @param aFileName 파일 명
	 * @param aFileTime 파일 타임 스탬프
	 * @return 파일 내용에 해당하는 파일의 존재 여부
	 */
	private boolean isPrivateFilesFile(String aFileName, Long aFileTime) { // FILE_DIR
		// True only when a regular file of exactly this name has lastModified not older than the
		// entry time. With entry time 1000 and file time 900 the result is false, so the caller
		// copies. An unlistable directory also returns false and leads to a copy.
		boolean ret = false;
		File fp = mContext.getFilesDir();

		if (fp == null) {
			return false;
		}

		File[] fpList = fp.listFiles();

		if (fpList == null) {
			return false;
		}

		try {
			for (File currentFile : fpList) {
				if (currentFile.isDirectory()) {
					continue;
				}

				if (aFileName.equals(currentFile.getName()) == true
						&& currentFile.lastModified() >= aFileTime) {
					return true;
				}
			}
		} catch (NullPointerException e) {

		}
		
		return ret;
	}

	/**
	 * 해당 디렉토리에 파일이 존재하는지 확인한다.
	 * 
	 * @param aPrivateAppDir 디렉토리
	 * @param aFileName 파일 명
	 * @param aFileTime 파일 타임 스탬프
	 * @return 파일의 내용 해당 파일의 존재 여부
	 */
	private boolean isPrivateUpdatePatchFile(String aPrivateAppDir, String aFileName, Long aFileTime) {
		// UPDATE/PATCH_DIR
		boolean ret = false;
		// Same test as isPrivateFilesFile, but on the named private app directory, which getDir
		// creates if absent.
		File fp = mContext.getDir(aPrivateAppDir, Context.MODE_PRIVATE);

		if (fp == null) {
			return false;
		}

		File[] fpList = fp.listFiles();

		if (fpList == null) {
			return false;
		}

		try {
			for (File currentFile : fpList) {
				if (currentFile.isDirectory()) {
					continue;
				}

				if (aFileName.equals(currentFile.getName()) == true
						&& currentFile.lastModified() >= aFileTime) {
					return true;
				}
			}
		} catch (NullPointerException e) {

		}

		return ret;
	}
}
