/*
 * Scans files and APKs through the native engine interface and keeps the detections in a shared
 * list. scanMalware picks a file type and runs a whole-file scan. For an APK that this scan flags,
 * it either rescans by the SHA-1 taken from the embedded DEX header or extracts the DEX to
 * class.dex and scans that. It then parses the engine's pipe-separated result into an item and
 * appends it unless an item with the same path is already listed. loadAVEngine loads the engine
 * files into a fresh interface that later scans use, and the list can be saved to and reloaded
 * from a semicolon-separated file.
 */
package com.telsarix.mobilecommon.AntiVirus;

import android.content.Context;

import com.telsarix.mobilecommon.Util.Etc.StrTok;
import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.zip.ZipInputStream;

public class AVScanInfoData {

	private Context mContext = null; 
	
	/**
	 * Replaced by loadAVEngine; every scan and unloadAVEngine go through whichever instance is
	 * current.
	 */
	private AVEngInterface mEngInterface  = null;
	
	/**
	 * Detections added by scanMalware; getMalwareArray hands out this same list, so callers see
	 * later additions and clears.
	 */
	private ArrayList<AVDetectedItem> mMalInfoArray = null;
	
	/**
	 * Preferences read by getRTSScope.
	 */
	private PreferenceMgr mSMMgr = null; 
	
	public AVScanInfoData(Context aContext)
	{
		mContext = aContext;
		mEngInterface = new AVEngInterface();
		mMalInfoArray = new ArrayList<AVDetectedItem>();
		mSMMgr = new PreferenceMgr(mContext);
	}
	
	/**
	 * Walks every zip entry and tests its first 36 bytes for the DEX magic. With aMode 1, each
	 * matching entry is written, header first and then the rest, to aDestFilePath, overwriting the
	 * previous one, and null is returned. With any other mode, the 20 signature bytes of the last
	 * matching entry are returned. Any exception, such as an unreadable APK, yields null.
	 */
	public byte [] getDexSha1AndCreateDex(String aApkFilePath, String aDestFilePath, int aMode)
	{
		byte [] ret = null;
		try
		{
			FileInputStream fisOriginalApk = new FileInputStream(aApkFilePath);
			ZipInputStream zisUnzipApk = new ZipInputStream(fisOriginalApk);
			byte [] pHeaderBuf = null;
			byte [] pMagic = null;
			byte [] pDexSHA1 = null;
			
			while(zisUnzipApk.getNextEntry() != null)
			{
				FileOutputStream fosUnzipFile = null;
				byte [] buf = new byte [2048];

				// DEX header: 8-byte magic "dex\n035\0", checksum, then the 20-byte SHA-1 signature at offset 12
				pHeaderBuf = new byte[36];
				// The header is read until 36 bytes are filled or the entry ends; the bytes
				// written after it continue from where that reading stopped.
				int nHeaderLen = 0;
				int nRead;
				while(nHeaderLen < 36 && (nRead = zisUnzipApk.read(pHeaderBuf, nHeaderLen, 36 - nHeaderLen)) > 0)
					nHeaderLen += nRead;
				pMagic = new byte[8];
				System.arraycopy(pHeaderBuf, 0, pMagic, 0, 8);

				if(Arrays.equals(pMagic, new byte[] {100, 101, 120, 10, 48, 51, 53, 0}) == true)
				{
					if(1 == aMode)
					{
						fosUnzipFile = new FileOutputStream(aDestFilePath);
						fosUnzipFile.write(pHeaderBuf, 0, 36);  
								
						int length;
						while ((length = zisUnzipApk.read(buf)) != -1) 
						{
							fosUnzipFile.write(buf, 0, length);      
						}
						fosUnzipFile.close();
					}
					else
					{
						pDexSHA1 = new byte[20];
						System.arraycopy(pHeaderBuf, 12, pDexSHA1, 0, 20);
						ret = pDexSHA1;
					}
				}

				zisUnzipApk.closeEntry();
			}
			zisUnzipApk.close();
		}
		catch (Exception e) 
		{
			ret = null;
		} 

		return ret; 
	}
	
	
	/**
	 * Fills aFileList with the engine's listing of the root path, only when aFiles is non-null;
	 * aScanMode is not read and the return value stays -1.
	 */
	public int getFileList(int aScanMode, File aFiles, ArrayList<String> aFileList)
	{
		int ret = -1;

		if(aFiles != null) 
		{
			String[] scanFileList = mEngInterface.getFileListSafe("/");
			if(scanFileList != null)
			{
				for(String file : scanFileList)
				{
					aFileList.add(file);
				}
			}
		}

		return ret;
	}
	
	public void initMalwareArray()
	{
		// removeAll with the list itself as argument empties it.
		mMalInfoArray.removeAll(mMalInfoArray);
	}
	
	public int getInfectCount()
	{
		return mMalInfoArray.size();
	}
	
	public ArrayList<AVDetectedItem> getMalwareArray()
	{
		return mMalInfoArray;
	}
	
	/**
	 * Builds a fresh interface and loads the two data files and the native library from the app's
	 * internal files directory; the engine's status code is returned as is.
	 */
	public int loadAVEngine()
	{
		String localPath = InternalManager.getInternalFilesPath(mContext, "/files/");
		
		mEngInterface = new AVEngInterface();
		return mEngInterface.loadEngineLegacy(localPath + "v3mobilen.v3d",
										  localPath + "v3mobiled.v3d", 
										  localPath + "libavengine.so");
	}
	
	public int unloadAVEngine()
	{
		return mEngInterface.unloadAllEngines();
	}
	
	/**
	 * Splits "state|number|type|name" on the first three pipes, so "1|42|3|Name" gives state 1,
	 * number 42, type 3 and name "Name", and a name containing pipes stays whole. State 0 or -1
	 * means no detection and returns null. A result with fewer pipes throws from substring, and a
	 * non-numeric field throws NumberFormatException.
	 */
	public AVDetectedItem parsingResultValue(String aResult, int aFileType, int aSortType, String aPackgeName, String aFilePath)
	{
		AVDetectedItem appItem = null;
		String mVirusResult = aResult;

		// Result format: state|number|type|name
		int mMalState = Integer.valueOf(mVirusResult.substring(0, mVirusResult.indexOf('|')));
		if (mMalState == 0 || -1 == mMalState) {
			return appItem;
		}

		mVirusResult = mVirusResult.substring(mVirusResult.indexOf('|') + 1);
		int mVirusNum = Integer.valueOf(mVirusResult.substring(0, mVirusResult.indexOf('|')));

		mVirusResult = mVirusResult.substring(mVirusResult.indexOf('|') + 1);
		int mMalType = Integer.valueOf(mVirusResult.substring(0, mVirusResult.indexOf('|')));

		mVirusResult = mVirusResult.substring(mVirusResult.indexOf('|') + 1);
		String mMalName = mVirusResult;

		appItem = new AVDetectedItem(mMalState, mMalType, aFileType, mVirusNum, aSortType, mMalName, aPackgeName, aFilePath);
		
		return appItem;
	}
	
	/**
	 * Returns 0 only when a whole-file scan of aFilePath parses to a detection, otherwise -1; the
	 * parsed item itself is dropped and aScanMode is not read.
	 */
	private int getAPKUnzipState(String aFilePath, String aPackagName, int aFileType, int aScope, int aScanMode)
	{
		int ret = -1;
		String mVirusResult = new String();
		mVirusResult = mEngInterface.scanFileSafe(aFilePath, 1, aScope);

		if(mVirusResult != null)
		{
			AVDetectedItem appItem = null;
			appItem = parsingResultValue(mVirusResult, aFileType, 2, aPackagName, aFilePath);
			if(appItem != null)
				ret = 0;
		}

		return ret;
	}
	
	private int getFileType(String aFilePath)
	{
		// Any path containing ".apk" anywhere, such as "a.apk.bak", counts as type 0; all others
		// are type 2.
		int ret = 2;
		
		if(aFilePath.contains(".apk"))
			ret = 0;

		return ret;
	}
	
	public int getRTSScope()
	{
		// Neither preference gives 1, invalid-app only gives 5, PUP only gives 3, and both give 7;
		// the last check overrides the 3 set just above.
		int ret = 1;
		boolean invalidApp = mSMMgr.getBooleanValue("rtsinvalidappscan", false);
		if(true == invalidApp)
			ret = 5;

		boolean pupApp = mSMMgr.getBooleanValue("rtspupappscan", false);
		if(true == pupApp)
			ret = 3;

		if(true == invalidApp && true == pupApp)
			ret = 7;
		
		return ret;
	}
	
	/**
	 * aScope is passed to every engine call, and aScanMode becomes the item's sort type.
	 */
	public void 	scanMalware(String aFilePath, String aPackagName, String aUnzipName, int aScope, int aScanMode, String aRequestCode)
	{
		String mVirusResult = null;
		AVDetectedItem appItem = null;

		int fileType = getFileType(aFilePath);

		if(aScanMode == 0 ||
		   2 == aScanMode ||
		   3 == aScanMode)
		{
			// An APK is rescanned by DEX hash only after its whole-file scan reports a detection;
			// if that scan finds nothing or no DEX header matches, mVirusResult stays null and
			// nothing is recorded.
			if(fileType == 0)
			{
				int ret = getAPKUnzipState(aFilePath, aPackagName, fileType, aScope, aScanMode);
				if(ret == 0)
				{
					byte [] pDexSHA1 = getDexSha1AndCreateDex(aFilePath, null, 0);
					if(pDexSHA1 != null)
					{
						mVirusResult = mEngInterface.scanFileBySha1Safe(pDexSHA1, 1, aScope);
					}
				}
			}
			else
			{
				mVirusResult = mEngInterface.scanFileSafe(aFilePath, 1, aScope);
			}

		}
		else
		{
			if(fileType == 0)
			{
				int ret = getAPKUnzipState(aFilePath, aPackagName, fileType, aScope, aScanMode);
				if(ret == 0)
				{
					// The previous extract is deleted first, so a failed extraction is not
					// followed by a scan of an older DEX.
					String pDexPath = InternalManager.getInternalFilesPath(mContext, "/files/class.dex");
					File fp = new File(pDexPath);
					if(fp.exists())
						fp.delete();
					getDexSha1AndCreateDex(aFilePath, pDexPath, 1);
					mVirusResult = mEngInterface.scanFileSafe(pDexPath, 1, aScope);
				}
			}
			else
			{
				mVirusResult = mEngInterface.scanFileSafe(aFilePath, 1, aScope);
			}
		}

		if(mVirusResult != null)
			appItem = parsingResultValue(mVirusResult, fileType, aScanMode, aPackagName, aFilePath);

		if(appItem != null)
		{
			// The walk stops at the first item without a package name; an earlier item with the
			// same file path makes the call return without adding, so repeat scans of one path are
			// recorded once while that item precedes any package-less one.
			Iterator<AVDetectedItem> iterator = mMalInfoArray.iterator();
			if(iterator!=null)
			{
				AVDetectedItem mal = null;
				while(iterator.hasNext()){
					mal = iterator.next();
					if(mal.mPackageName == null)
						break;

					if(!mal.mFilePath.equals(aFilePath))
						continue;

					return;
				}
			}
			mMalInfoArray.add(appItem);
		}
	}

	/**
	 * Each line holds eight ';'-separated fields in the order getStringFromClass writes them. A
	 * missing file gives an empty list; once opened, the file is deleted after reading, so a saved
	 * list loads only once.
	 */
	public ArrayList<AVDetectedItem> getArrayFromFile(String fileName)
	{
		ArrayList<AVDetectedItem> returnArray = new ArrayList<AVDetectedItem>();
		String filePath = InternalManager.getInternalFilesPath(mContext, "/files/")+fileName;
		
		BufferedReader bufferedReader = null;

		try 
		{
			String sLine;
			try 
			{
				bufferedReader = new BufferedReader(new FileReader(filePath));
			} 
			catch (Exception e1) 
			{
				return returnArray;
			}
	
			while (true) 
			{
				sLine = bufferedReader.readLine();
				if (sLine == null) 
					break;
				
				AVDetectedItem data = new AVDetectedItem();
				
				int i=0;
				// a malformed line is skipped
				try
				{
					StrTok mStrTok = new StrTok(sLine.trim(), ";");
					for (i = 0; i < 8; i++) 
					{
						String mToken = null;
						// The last field takes the rest of the line, so a file path containing ';'
						// survives.
						if (i == 8-1)
							mToken = mStrTok.rest();
						else
							mToken = mStrTok.next();
						if (mToken == null)	
							break;
						
						switch (i)
						{
							case 0:
								data.mMalState = Integer.parseInt(mToken);
								break;
								
							case 1:
								data.mMalType = Integer.parseInt(mToken);
								break;
							
							case 2:
								data.mFileType = Integer.parseInt(mToken);
								break;
							case 3:
								data.mVirusNum = Integer.parseInt(mToken);
								break;
							case 4:
								data.mSortType = Integer.parseInt(mToken);
								break;
							case 5:
								data.mMalName = mToken;
								break;
							case 6:
								// An empty token maps back to the null package name that
								// getStringFromClass writes as nothing.
								if(mToken.length()>0)
									data.mPackageName = mToken;
								else
									data.mPackageName = null;
								break;
							case 7:
								data.mFilePath = mToken;
								break;
								
							// If you add data member into a class, save and load functions need have modification.
						}
					}
				}
				catch (Exception e)
				{
					continue;
				}
				
				// invalid record filter
				if (i == 8)
					returnArray.add(data);
			}
		} 
		catch (Exception e) 
		{

		}
		finally 
		{
			if(bufferedReader != null)
			{
				try{
					bufferedReader.close();
					
					// File remove
					File file = new File(filePath);
					file.delete();
				} 
				catch (Exception e) 
				{

				}
			}			
		}
		return returnArray;
	}
	
	/**
	 * Writes one line per item into the internal files directory, replacing any existing file, and
	 * skips null items. Returns false if the file can't be opened or a write, flush or close
	 * throws.
	 */
	public Boolean 	saveArrayToFile(ArrayList<AVDetectedItem> items, String fileName)
	{
		Boolean returnValue = true;
		BufferedWriter bufferedWriter = null;
		String filePath = InternalManager.getInternalFilesPath(mContext, "/files/") + fileName;

		try 
		{
			try 
			{
				bufferedWriter = new BufferedWriter(new FileWriter(filePath));
			} 
			catch (Exception e1) 
			{
				return returnValue = false;
			}
			
			for (AVDetectedItem data : items) 
			{
				String sLine = getStringFromClass(data);
				if (sLine != null) 
				{
					bufferedWriter.write(sLine);
					bufferedWriter.newLine();
				}
			}
		} 
		catch (Exception e) 
		{
			returnValue = false;
		} 
		finally 
		{
			if (bufferedWriter != null) 
			{
				try 
				{
					bufferedWriter.flush();
					bufferedWriter.close();
				} 
				catch (Exception e) 
				{
					returnValue = false;
				}
			}
		}
		return returnValue;
	}

	private String getStringFromClass(AVDetectedItem item)
	{
		String retString = null;
		if(item == null)
			return retString;
		
		// With state 1, type 3, file type 0, number 42, sort 2, name N, package p and path /a.apk,
		// this gives "1;3;0;42;2;N;p;/a.apk"; a null package leaves an empty field, as in
		// "...;N;;/a.apk".
		retString = item.mMalState + ";" + item.mMalType + ";" + item.mFileType + ";" + item.mVirusNum + ";"
					+ item.mSortType +";" + item.mMalName + ";";

		if(item.mPackageName != null)
		{
			retString = retString + item.mPackageName;
		}

		// If you add data member into a class, save and load functions need have modification.
		retString =  retString + ";" + item.mFilePath;

		return retString;
	}

	
}
