/*
 * Scores an installed app by the permissions it requests, using a permission-weight table from a
 * binary data file in the app's files directory, and flags the app when its total exceeds a
 * threshold read from the same file. loadEngine reads the whole file into memory, parses the fixed
 * header for the entry count, then walks the entries and the trailing threshold. scanBehavior uses
 * that table. Before any load it always reports 0, because the table is empty and the threshold is
 * 0. unloadEngine drops the table. refresh copies a newer staged file from the private "update"
 * directory but does not reload it.
 */
package com.telsarix.mobilecommon.AntiVirus;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telsarix.mobilecommon.Util.Etc.ByteConverter;
import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.mobilecommon.Util.TimeCheckUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class AVBehaviorEngine {
	
	/**
	 * Raw bytes of the data file. It is replaced only when the file exists at load time.
	 */
	private byte [] mEngData = null;
	private Context mContext = null;
	/**
	 * Parsed entries. The array length is the header count, but parsing fills every slot except
	 * the last.
	 */
	private AVBehaviorEngineData [] mAVEngData = null;
	private AVBehaviorEngineHeader mHeader = null;
	/**
	 * Read cursor into mEngData. getEngineHeader sets it, and loadEngineData advances it.
	 */
	private int mCurrentOffset = 0;
	/**
	 * Number of usable entries. After a load it is one less than the header count, so scan and
	 * unload never reach the unfilled last slot.
	 */
	private int mTotalNumber = 0;
	
	private static final String PRIVIATE_UPDATE_DIR = "update";
	private static final String FILE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
	
	public AVBehaviorEngine(Context aCtx) {
		// The header starts zeroed, so the threshold is 0 until a load succeeds.
		mHeader = new AVBehaviorEngineHeader();
		mHeader.mEngineVersion = null;
		mHeader.mFileSymbol = 0;
		mHeader.mTotalNumber = 0;
		mHeader.mMalcodePoint = 0;
		mTotalNumber = 0; 
		mContext = aCtx;
	}
	
	/**
	 * Start behavior scan
	 * @param packageManager PackageManager
	 * @param aPkgName package name
	 * @param scanResult int[0]
	 */
	public int scanBehavior(PackageManager packageManager, String aPkgName, int [] scanResult) {
		int ret = AVError.AV_HEU_NOERR;
		try {
			// GET_PERMISSIONS is needed for requestedPermissions to be filled. For an unknown
			// package the exception is caught below and scanResult is left as the caller passed
			// it.
			PackageInfo packageInfo = packageManager.getPackageInfo(aPkgName,	PackageManager.GET_PERMISSIONS);
	   		String [] permi = packageInfo.requestedPermissions;
	   		int appPoint = 0;
	   	
	   		if(permi!=null) {
		   		for(int i=0; i<mTotalNumber; i++) {
		   			for(int ii=0; ii<permi.length && mAVEngData!=null; ii++) {
		   				// Matching uses suffixes. An entry "READ_SMS" matches
		   				// "android.permission.READ_SMS". Each requested permission that matches
		   				// adds the entry's points again.
		   				if(true==permi[ii].endsWith(mAVEngData[i].permissionName)) {
		   					appPoint += mAVEngData[i].point;
		   				}
		   			}
		   		}
	   		}
	   		// The comparison is strict. With entry points 30 and 25 and a threshold of 50, an app
	   		// requesting both scores 55 and is flagged, while a score of exactly 50 is not.
	   		if(appPoint > mHeader.mMalcodePoint) {
	   			scanResult[0] = 1;
	   		}
	   		else {
	   			scanResult[0] = 0;
	   		}
		} 
		catch (Exception e) {
		}
		// ret is never reassigned, so this returns AV_HEU_NOERR in every case, and the verdict is
		// carried only in scanResult[0].
		return ret;
	}
	
	public int refresh() {
		int ret = 0;
		
		boolean isExistUpdate = isExistUpdateAVFilelist(mContext);
		if(isExistUpdate == false) {
			// 1 means no staged file is newer, the same value as
			// AV_ENGINE_REFRESH_ALREADY_SUCCESS.
			ret = 1;
		}
		else {
			int result = updateAVFiles(mContext, AVCommonValue.AV_HEU_ENGINE_DATA);
			ret = (result < 0) ? AVCommonValue.AV_ENGINE_REFRESH_UPDATE_ERROR 
				: result;
		}
		
		return ret;
	}

	private int updateAVFiles(Context context, String fileName) {
		int copyResult = 0;
		File updateFiles = context.getDir(AVBehaviorEngine.PRIVIATE_UPDATE_DIR,	Context.MODE_PRIVATE);
		
		copyResult = InternalManager.copyInternalFile(context,	AVBehaviorEngine.PRIVIATE_UPDATE_DIR, fileName, fileName, Context.MODE_PRIVATE);
		if (0 == copyResult) {
			File fileList = new File(updateFiles, fileName);
			// The update file's time is passed as a minute-precision string, and that time is then
			// set on the files-directory copy.
			changeFileLastModified(context, fileName, null,	TimeCheckUtil.getStringDateTime(AVBehaviorEngine.FILE_TIME_FORMAT, fileList.lastModified()));
		}
		// Any negative copy result collapses to -2, which is AV_ENGINE_REFRESH_UPDATE_ERROR.
		copyResult = (copyResult < 0) ? -2 : copyResult;

		return copyResult;
	}
	
	/**
	 * Uses getDir(aPrivateAppDir) when a directory name is given, otherwise the files directory. A
	 * missing file is left alone, and the method returns 0 either way.
	 */
	private static int changeFileLastModified(Context context, String aFileName, String aPrivateAppDir,	String aFileTime) {
		int ret = 0;
		
		File fpDir;
		if (aPrivateAppDir != null) {
			fpDir = context.getDir(aPrivateAppDir, Context.MODE_PRIVATE);
		} else {
			fpDir = context.getFilesDir();
		}
		
		File fp = new File(fpDir, aFileName);
		if (fp.exists() == true) {
			fp.setLastModified(TimeCheckUtil.getTimeLong(AVBehaviorEngine.FILE_TIME_FORMAT, aFileTime));
		}
		return ret;
	}	
	
	/**
	 * Check whether a newer engine file exists in the update directory
	 * @param context Context
	 * @return false or true 
	 */
	private boolean isExistUpdateAVFilelist(Context context) {
		File updateFiles = context.getDir(AVBehaviorEngine.PRIVIATE_UPDATE_DIR,	Context.MODE_PRIVATE);
		File updateFile = new File(updateFiles,AVCommonValue.AV_HEU_ENGINE_DATA);
		
		boolean ret = false;

		try {
			if (updateFile.isDirectory() == false) {
				String fileName = updateFile.getName();
				File privateDir = context.getFilesDir();
				File privateFp = new File(privateDir, fileName);
				// File.lastModified returns 0 for a missing file. So a staged file with no
				// installed copy counts as newer, and a missing staged file never does.
				if (privateFp.lastModified() < updateFile.lastModified()) {
					ret = true;
				}
			}
		}
		catch (Exception e) {
			ret = false; 
		}
		return ret;
	}
	
	/**
	 * Load engine
	 * 
	 * @return AVError.AV_HEU_NOERR AVError.AV_HEU_ENGINE_ERROR AVError.AV_HEU_HEADER_ERR AVError.AV_HEU_SIG_ERR
	 */
	public int loadEngine() {
		int ret = 0;
		
		try {
			// When the file is missing, mEngData keeps whatever an earlier load read.
			getEngineData();
			if(getEngineHeader() < 0) {
				ret = AVError.AV_HEU_HEADER_ERR;
			}
			else {
				ret = loadEngineData();
				if(ret < 0) {
					ret = AVError.AV_HEU_SIG_ERR;
				}
			}
		
		}catch (Exception e) {
			// Runtime failures while parsing land here, for example the String constructor's
			// IndexOutOfBoundsException on a truncated file.
			ret =	AVError.AV_HEU_ENGINE_ERROR;
		}
		return ret;
	}

	/**
	 * Unload engine
	 */
	public void unloadEngine() {
		// mMalcodePoint and mCurrentOffset are not reset here. A later loadEngine sets the
		// offset again from the header.
		mHeader.mEngineVersion = null;
		mHeader.mFileSymbol = 0;
		mHeader.mTotalNumber = 0;

		// Entries that were never parsed are skipped.
		for(int i=0; mAVEngData!=null && i<mTotalNumber; i++) {
			if(mAVEngData[i] == null) {
				continue;
			}
			mAVEngData[i].permissionInfo = -1;
			mAVEngData[i].permissionName = "";
			mAVEngData[i].point = 0;
			mAVEngData[i] = null;
		}
		
		mAVEngData = null;
		mTotalNumber = 0;
	}
	
	/**
	 * Analysis engine and make signature data
	 * @return AVError.AV_HEU_NOERR
	 */
	private int loadEngineData() {
		int ret = AVError.AV_HEU_NOERR;
		int val = 0;
		
		if(mTotalNumber>0) {
			mAVEngData = new AVBehaviorEngineData[mTotalNumber];
		}
		
		int nameLen = 0;
		// Each entry is 4 bytes of info, a 2-byte name length, the name bytes, and 2 bytes of
		// points. A 9-byte name therefore moves the cursor 17 bytes.
		for(int i=0; i<mTotalNumber-1; i++) {
			mAVEngData[i] = new AVBehaviorEngineData();
			val = ByteConverter.byteArrayToInt(mEngData, mCurrentOffset, 4);
			mCurrentOffset += 4;
			
			mAVEngData[i].permissionInfo = val;
			nameLen = ByteConverter.byteArrayToInt(mEngData, mCurrentOffset, 2);
			mCurrentOffset += 2;
			// This constructor decodes the name with the platform default charset.
			mAVEngData[i].permissionName = new String(mEngData, mCurrentOffset, nameLen);
			mCurrentOffset += nameLen;
			mAVEngData[i].point = ByteConverter.byteArrayToInt(mEngData, mCurrentOffset, 2);
			mCurrentOffset += 2;
		}
		
		// The header count is treated as including the trailing threshold record.
		mTotalNumber--;
		// Skips 19 bytes ("MALCODEPOINT=" is 13 characters, plus 6), then reads the 2-byte
		// threshold.
		mCurrentOffset += ("MALCODEPOINT=".length()+6);
		mHeader.mMalcodePoint = ByteConverter.byteArrayToInt(mEngData, mCurrentOffset, 2);
		
		return ret;
	}

	/**
	 * Get information of engine header
	 * @return total number of entries
	 */
	private int getEngineHeader() {
		int chunkOffset = 0;
		
		mHeader.mFileSymbol = ByteConverter.byteArrayToInt(mEngData, chunkOffset, 2);
		chunkOffset += 2;
		// The version occupies bytes 2 to 14. Bytes 15 to 27 are skipped, because the count is
		// read at the fixed offset 28.
		mHeader.mEngineVersion = new String(mEngData, chunkOffset, AVCommonValue.AV_HEU_DATA_VERSION_SIZE);
		chunkOffset = AVCommonValue.AV_HEU_DATA_TOTALNUMBER_OFFSET;
		mHeader.mTotalNumber = ByteConverter.byteArrayToInt(mEngData, chunkOffset, 4);
		mTotalNumber = mHeader.mTotalNumber;
		// Parsing of entries always starts right after the header.
		mCurrentOffset = AVCommonValue.AV_HEU_DATA_HEADER_SIZE;
		
		return mTotalNumber;
	}

	/**
	 * Get engine data from file
	 * @return AVError.AV_HEU_NOERR, 0 if the file does not exist, AVError.AV_HEU_FILEOPEN_ERR
	 */
	private int getEngineData() {
		int ret = AVError.AV_HEU_NOERR;
		
		String filePath = InternalManager.getInternalFilesPath(mContext, "/files/");
		File file = new File(filePath + AVCommonValue.V3M_BEHAVIOR_ENG_FILE);
		
		if(!file.exists()) {
			ret = 0;
		}
		else {
			try {
				FileInputStream fIn = new FileInputStream(file);
				InputStreamReader isr = new InputStreamReader(fIn);
				
				// The buffer is sized from available() and filled by one read call.
				int engSize = fIn.available();
				mEngData = new byte[engSize];
				
				fIn.read(mEngData,0,engSize);
				isr.close();
				fIn.close();
				
			} catch (IllegalArgumentException e) {
				ret = AVError.AV_HEU_FILEOPEN_ERR;
			} catch (Exception e) {
			}
		}

		return ret;
	}
}
