/*
 * Reads the ahn.ui INI file from the app-private directory and checks its build date against the
 * one stored in preferences. If the server copy is newer, it turns one subsection's entries into
 * UpdateFileInfo records and keeps only the files whose listed time is later than the local copy.
 * initUpdateFileList must run first, because mPrivateAppDir chooses both the directory and the
 * "update" or "patch" mode. parserAhnUi must then load mParser before getUpdateFileList,
 * checkAhnUiVersion or the build-date writers read it.
 */
package com.telsarix.mobilecommon.UpdateMgmt.EngineUpdate;

import android.content.Context;

import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.mobilecommon.Util.Parser.INIFileParser;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.mobilecommon.Util.TimeCheckUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class UpdateFileList 
{
	private final String TAG = "MobileCommon/UpdateFileList";
	
	final String AHNUI_SECTION_UPDATE      = "UPDATE";
	final String AHNUI_SUB_SECTION_BD      = "BuildDate";              // BuildDate
	final String AHNUI_SUB_SECTION_WARP    = ".SUBSET_WARP";           // .SUBSET_WARP
	final String AHNUI_SUB_SECTION_INCLUDE = ".INCLUDE";
	final String AHNUI_SUB_SECTION_BASE    = ".BASE";
	final String AHNUI_SUB_SECTION_CODEPAGE= ".CODEPAGE";
	final String AHNUI_SUB_SECTION_OS      = ".OS";
	final String SLASH = "/";
	final String BACKSLASH                 = "\\";
	
	 // 업데이트 시 엔진파일을 저장할 내부 private Apps 디렉토리의 이름을 "update"로 설정한다.
	final String PRVIATE_UPDATE_DIR = "update"; 
	final String PRVIATE_PATCH_DIR = "patch";
	
	final String AHN_UI_FILE = "ahn.ui";
	
	final String FILE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
	final String AHN_UI_BUILDDATE_SPLIT = "\\.";			// 빌드번호 나눌때
	final String AHN_UI_FILEINFO_SPLIT = "\\,"; 

	
	/* ahn.ui 파일의 INI 포맷 파서 핸들 */
	private INIFileParser mParser = null;
	private Context mContext = null;
	/**
	 * Names the section whose .SUBSET_WARP or .INCLUDE key gives the subsection that holds the
	 * file entries.
	 */
	private String mMainSectionName = null;
	private String mWarpSectionName = null;
	/**
	 * Serves both as the getDir name and as the switch between "update" and "patch" behaviour;
	 * other names match neither branch.
	 */
	private String mPrivateAppDir = null; 
	
	
	public UpdateFileList(Context aCtx)
	{
		mParser = null;
		mContext = null;
		mMainSectionName = null;
		mWarpSectionName = null;
		mPrivateAppDir = null;
		
		mContext = aCtx;
		mParser = new INIFileParser();
	}
	
	
	public void initUpdateFileList(String aSectionName, String aPrivateAppDir) 
	{
		mMainSectionName = aSectionName;
		mPrivateAppDir = aPrivateAppDir;
	}
	
	
	/* 내부 디렉토리의 ahn.ui를 파싱하는 함수 : Parser 핸들 정보 초기화
	정상	: 0, 
	에러	: -1 */
	public int parserAhnUi()
	{
		int ret = 0;

		
		// Reads from the same getDir(mPrivateAppDir) folder that PatchManager downloads ahn.ui
		// into.
		File fpDir = mContext.getDir(mPrivateAppDir, Context.MODE_PRIVATE);
		InputStream readAhnUi = InternalManager.readInternalFileStream(fpDir.getAbsolutePath() + "/" + AHN_UI_FILE);
		if(readAhnUi != null)
		{
			if(mParser.doParsing(readAhnUi) == false)
			{
				ret = -1;
			}
		}
		else
		{
			ret = -1;
		}
		
		return ret;
	}
	
	// ahn.ui에서 EngFileList 파일 정보를 파싱
	public int getUpdateFileList(ArrayList<UpdateFileInfo> aUpdateFileList, String aDownURL)
	{
		int ret = 0;
		
		String middlePath = null;
		String downLoadURL = null;
		ArrayList<String> dnFileName = new ArrayList<String>();	
		
		// getSubKeyArray also sets mWarpSectionName, which both loops below read, so it must be
		// called before them.
		ArrayList<String> subKeyArray = getSubKeyArray();
		if(subKeyArray == null)
		{
			ret = -1;	
		}
		else if(-1 == checkAhnUiVersion())
		{
			ret = 0;
		}
		else
		{
    		for(int i = 0; i < subKeyArray.size(); i++)
    		{
    			// .BASE gives the server folder; a value such as eng\x86 becomes eng/x86/, so
    			// downLoadURL is aDownURL plus "eng/x86/". The .CODEPAGE and .OS keys are skipped,
    			// and every other key is treated as a file name.
    			if(subKeyArray.get(i).equals(AHNUI_SUB_SECTION_BASE))
    			{
    			        middlePath = mParser.getValue(mWarpSectionName, subKeyArray.get(i)) + SLASH; 

    		        if(middlePath.contains(BACKSLASH) == true)     
    		            middlePath = middlePath.replace(BACKSLASH, SLASH);
    				downLoadURL = aDownURL + middlePath;
    			}
    			else if(subKeyArray.get(i).equals(AHNUI_SUB_SECTION_CODEPAGE) || subKeyArray.get(i).equals(AHNUI_SUB_SECTION_OS)) 
    			{
    			    // .CODEPAGE, .OS 키는 다운로드 대상이 아님
    			}
    			else
    			{
    				dnFileName.add(subKeyArray.get(i));                      
    			}
    		}
    		
    		// Records are built only after all keys have been scanned, so downLoadURL and
    		// middlePath are already known wherever .BASE sits among the keys.
    		for(int j = 0; j < dnFileName.size(); j++)                          
    		{
    			
    			String fileInfoStr = mParser.getValue(mWarpSectionName, dnFileName.get(j));
    			
    			UpdateFileInfo dnEngFileList = parsingAhnUiFileInfo(downLoadURL, dnFileName.get(j), fileInfoStr, middlePath);
    			aUpdateFileList.add(dnEngFileList);                             // 다운 받을 엔진파일 정보를 aUpdateFileList에 Add
    		}
    		
    		ret = checkNewDownloadFile(aUpdateFileList);
		}
		return ret;
	}
	
	
	/**
	 * Update and patch dates go under separate preference keys; checkAhnUiVersion reads the one
	 * that matches mPrivateAppDir.
	 */
	public void reflashUpdateBuildDate()
	{
		if( mParser != null )
        {
			PreferenceMgr pMgr = new PreferenceMgr(mContext);
            String newBuildDate = mParser.getValue(AHNUI_SECTION_UPDATE, AHNUI_SUB_SECTION_BD);
            pMgr.setStringValue("updateahnuibuilddate", newBuildDate);
        }
	}
	
	public void reflashPatchBuildDate()
	{
		if( mParser != null )
        {
			PreferenceMgr pMgr = new PreferenceMgr(mContext); 
            String newBuildDate = mParser.getValue(AHNUI_SECTION_UPDATE, AHNUI_SUB_SECTION_BD);
            pMgr.setStringValue("patchahnuibuilddate", newBuildDate);
        }
	}
	
	
	/**
	 * Returns 0 when an update should proceed: either date is missing (for example, nothing stored
	 * yet), or the new date compares higher. Returns -1 when the dates are equal or the new one is
	 * not higher.
	 */
	public int checkAhnUiVersion()
    {
        int ret = -1;
        String newBuildDate = null;
        String currBuildDate = null;
        
        PreferenceMgr pMgr = new PreferenceMgr(mContext);
        newBuildDate = mParser.getValue(AHNUI_SECTION_UPDATE, AHNUI_SUB_SECTION_BD);
        
        if(mPrivateAppDir.equals(PRVIATE_UPDATE_DIR)) 
        	currBuildDate = pMgr.getStringValue("updateahnuibuilddate", null);
        else if(mPrivateAppDir.equals(PRVIATE_PATCH_DIR))
        	currBuildDate = pMgr.getStringValue("patchahnuibuilddate", null);

        if(currBuildDate == null || newBuildDate == null)
        {
            ret = 0;
        }
        else if(currBuildDate.equals(newBuildDate))
        {
            ret = -1;
        } 
        else
        {
            String newBuildDateSplit[] = newBuildDate.split(AHN_UI_BUILDDATE_SPLIT);
            String currBuildDateSplit[] = currBuildDate.split(AHN_UI_BUILDDATE_SPLIT);
            
            ret = compareBuildDateVersion(newBuildDateSplit, currBuildDateSplit);
        }
        
        return ret;
    }
	
	
    private int compareBuildDateVersion(String[] aNewVersion, String[] aCurrentVersion)
    {
        int ret = -1;

        // Exactly four fields are compared from left to right. The first higher field returns 0,
        // and the first lower field stops with -1. Fewer than four fields or a non-numeric field
        // throws, which is caught and returns 0.
        for(int i = 0; i < 4; i++)
        {
            int newVerions;
            int currentVersion;
            
            try
            {
            	newVerions = Integer.valueOf(aNewVersion[i]);
                currentVersion = Integer.valueOf(aCurrentVersion[i]);
            }
            catch(Exception e)
            {
                return 0;
            }

            if(newVerions > currentVersion)
            {
                ret = 0;
                break;
            }
            else if(newVerions == currentVersion)
            {
                continue;
            }
            else break;
        }
        return ret;
    }
	
	
	private ArrayList<String> getSubKeyArray()
	{
		ArrayList<String> subKeyArray = new ArrayList<String>();
		
		// Update mode takes the subsection name from .SUBSET_WARP, patch mode from .INCLUDE.
		if(mPrivateAppDir.equals(PRVIATE_UPDATE_DIR)) 
			mWarpSectionName = mParser.getValue(mMainSectionName, AHNUI_SUB_SECTION_WARP);
		else if(mPrivateAppDir.equals(PRVIATE_PATCH_DIR)) 
			mWarpSectionName = mParser.getValue(mMainSectionName, AHNUI_SUB_SECTION_INCLUDE);
		
		if(-1 == mParser.getFirstKeyMapData(subKeyArray, mWarpSectionName))
		{
			return null;
		}
		return subKeyArray;
	}
	
	
    private UpdateFileInfo parsingAhnUiFileInfo(String aDownURL, String aFileName, String aFileInfoStr, String aMiddleDir)
	{
		UpdateFileInfo fileInfoData = null;
		
		if(aFileInfoStr == null)
		{
			fileInfoData = null;	
		}
		else
		{
    		// The value needs at least six comma-separated fields in this fixed order: size, time,
    		// copy path, original name, version, CRC.
    		String fileInfoSplit[] = aFileInfoStr.split(AHN_UI_FILEINFO_SPLIT);

    		String fileSize 	   = fileInfoSplit[0];
    		String fileTime 	   = fileInfoSplit[1];
    		String copyPath        = fileInfoSplit[2];                          // 복사 저장하는 경로정보
    		String orgName         = fileInfoSplit[3];
    		String fileVersion     = fileInfoSplit[4];
    		String fileCRC         = fileInfoSplit[5];
    		
    		File fpDir = mContext.getDir(mPrivateAppDir, Context.MODE_PRIVATE);
    		// downloadPath is where PatchManager writes the file and where isNewDownloadFile reads
    		// the local timestamp.
    		String downloadPath = fpDir.getAbsolutePath() + SLASH + aFileName;
    		
    		String updateFilePath = InternalManager.getInternalFilesPath(mContext, "/files/") + aFileName;
    		
    		// The URL is aDownURL plus the file name; aDownURL already ends with the .BASE folder
    		// and a slash.
    		fileInfoData = new UpdateFileInfo(aFileName, fileSize, fileTime, copyPath, orgName, fileVersion, fileCRC, downloadPath, updateFilePath, aDownURL+aFileName);
		}
		return fileInfoData;
	}
	
	
    /**
     * 로컬 파일보다 새로운 파일만 남기고 나머지는 업데이트 대상 리스트에서 제외시킨다.
     * @param aFileList  검사할 파일정보가 저장되어있는 업데이트 대상 리스트
     * @return 0
     */
    private int checkNewDownloadFile(ArrayList<UpdateFileInfo> aFileList)
    {
    	int result = 0;
      
    	for(int i = 0; i < aFileList.size(); i++)
    	{
    		if(isNewDownloadFile(aFileList.get(i).getDownLoadFilePath(), aFileList.get(i).getFileTime()) == false)
    		{
    			aFileList.remove(i);
    			// Stepping i back after a removal makes the element that shifted into slot i get
    			// checked next instead of skipped.
    			--i;
    		}
    	}
    	return result;
    }
    
    
    private boolean isNewDownloadFile(String aDownLoadFilePath, String aNewFileTime)
    {
    	boolean ret = true;
    	
    	File fp = new File(aDownLoadFilePath);
    	// File.lastModified returns 0 for a missing file, so a file never downloaded always counts
    	// as new. Because PatchManager stamps each download with the listed minute-precision time,
    	// a file listed with the same time again is dropped.
    	long localFileTime = fp.lastModified();

    	if(localFileTime < TimeCheckUtil.getTimeLong(FILE_TIME_FORMAT, aNewFileTime))
        {
            ret = true;
        }
        else
        {
        	ret = false;
        }
    	
    	return ret;
    }
    
}
