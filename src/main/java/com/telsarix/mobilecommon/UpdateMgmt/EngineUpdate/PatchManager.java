package com.telsarix.mobilecommon.UpdateMgmt.EngineUpdate;

import android.content.Context;

import com.telsarix.mobilecommon.Util.HttpConnectionMgr;
import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.mobilecommon.Util.Parser.INIFileParser;
import com.telsarix.mobilecommon.Util.TimeCheckUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * <STRONG>패치 업데이트</STRONG>
 * <p>엔진에 대한 패치 업데이트 관련 기능을 지원한다.</p>
 */
public class PatchManager
{
	private final String TAG = "MobileCommon/PatchManager";
	
	private static final int FAILURE = -1;
    private static final int SUCCESS = 0;
    
	final String AHN_UI_FILE = "ahn.ui";
	final String SLASH = "/";
	final String FILE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
	/**
	 * This is the total number of connection attempts per URL, not the number of retries after the
	 * first.
	 */
	final int HTTP_CONN_MAX_RETRY = 3; 
	
	// smart update ahnpatch.ui에서 프로덕트별 보안성패치 업데이트 정보 url 정보 가져오기
    final String AHNPATCH_PATCH_URL = "PatchURL";  
	
    private UpdateFileList mUpdateFile = null;
	private Context mContext = null;
	/**
	 * Set only after every listed patch file was downloaded, verified and copied. Nothing here
	 * sets it back to false.
	 */
	private boolean mPatchExistState = false;
	private String mPrivateAppDir = null; 
	
	/**
	 * Constructor
	 * @param 	aCtx 	Context
	 */
	public PatchManager(Context aCtx) 
	{
		mContext = aCtx;
		mUpdateFile = null;
		mPrivateAppDir = null;
	}
	
	
	/**
	 * <STRONG>패치 업데이트시 사용하는 Parser 초기화 함수</STRONG>
	 * @param 	aSection			ahn.ui에서 가져올 섹션
	 * @param 	aPrivateAppDir 		패치파일을 저장할 디렉토리
	 */
	public int initUpdateManager(String aSection, String aPrivateAppDir)
	{
		// Must be called before any other method, because the constructor leaves mUpdateFile and
		// mPrivateAppDir null. Always returns SUCCESS.
		int ret = SUCCESS;
		
		mPrivateAppDir = aPrivateAppDir;
		mUpdateFile = new UpdateFileList(mContext);
		mUpdateFile.initUpdateFileList(aSection, mPrivateAppDir);
		
		return ret;
	}
	
	
	/**
     * <STRONG>패치 업데이트를 수행한다.</STRONG>
     * @param  aAhnPatchURL 	패치업데이트 정보가 존재하는 경로를 저장한 ahnpatch.ui의 URL
     * @param  aProductCode 	프로덕트코드
     * @return SUCCESS(0)       파일 업데이트 성공.
     * @return FAILURE(-1)      파일 업데이트 실패.
     */
	public int startPatchSmartUpdate(String aAhnPatchURL, String aProductCode)
	{
		int ret = SUCCESS;
		String patchAhnUiPath = null;
		ArrayList<UpdateFileInfo> updateFileList = new ArrayList<UpdateFileInfo>();
		
		// 스트림으로 ahnpatch.ui 파일 파싱후 패치 서버의 패치 업데이트 정보가 존재하는 ahn.ui의 URL주소 가져오기
		InputStream ahnPatchUiStream = patchStreamDownLoad(aAhnPatchURL);
		if(ahnPatchUiStream == null) 	
		{ 
			ret = FAILURE; 
		}
		else 
		{
			INIFileParser parser = new INIFileParser();
			parser.doParsing(ahnPatchUiStream);
			String patchAhnUiURL = parser.getValue(AHNPATCH_PATCH_URL,aProductCode)+ SLASH;
			
			// 패치 ahn.ui 다운로드
			if(patchAhnUiURL != null)	
			{
				// ahn.ui is written into mPrivateAppDir with no timestamp. The CRC check and
				// parserAhnUi both read it from there.
				ret = patchFileDownLoad(patchAhnUiURL + AHN_UI_FILE, AHN_UI_FILE, null);
			}
			
			// 서버의 ahn.ui CRC검사
			if(FAILURE != ret)	
			{
				File fpDir = mContext.getDir(mPrivateAppDir, Context.MODE_PRIVATE);
				patchAhnUiPath = fpDir.getAbsolutePath() + SLASH + AHN_UI_FILE;
				// Checked before parsing, so an ahn.ui whose trailer CRC does not match is never
				// parsed.
				ret = CheckFILECRC.checkAhnuiCRC(patchAhnUiPath);
			}
			
			// 다운로드한 ahn.ui 파일 파싱
			if(FAILURE != ret)	
			{
				ret = mUpdateFile.parserAhnUi();
			}
			
			//ahn.ui에서 파일정보를 파싱해서 업데이트 대상이 저장된 리스트로 가져온다.(예: EngFileList, 부가파일리스트)
			if(FAILURE != ret)	
			{
				// Returns 0 and leaves the list empty when the server BuildDate is not newer than
				// the stored one.
				ret = mUpdateFile.getUpdateFileList(updateFileList, patchAhnUiURL);
			}
			
			// The ahn.ui copy is removed once the list is built, whether or not parsing succeeded.
			// It is skipped only when the ahn.ui download failed.
			if(patchAhnUiPath != null)					
			{
				File file = new File(patchAhnUiPath);
				file.delete();
			}

			if(FAILURE != ret)
			{
				// An empty list leaves ret at SUCCESS without saving the BuildDate or setting
				// mPatchExistState.
				if(updateFileList.size() > 0)
				{
					// The first failing file ends the loop. Files already copied by earlier
					// iterations stay in place.
					for(int i = 0; i < updateFileList.size(); ++i)	
					{
						String fileName = updateFileList.get(i).getFileName();
						
						// 패치파일 다운로드
						if(FAILURE == patchFileDownLoad(updateFileList.get(i).getFileDownLoadURL(), fileName, updateFileList.get(i).getFileTime()))
						{
							ret = FAILURE;
							break;
						}
						
						// CRC 검사
						if(FAILURE == CheckFILECRC.compareFileCRC(updateFileList.get(i).getDownLoadFilePath(), updateFileList.get(i).getFileCRC()))  
						{
							ret = FAILURE;
							break;
						}
						
						// 패치파일 어플내부 디렉토리에 저장
						if(FAILURE == replacePatchFile(fileName, fileName, updateFileList.get(i).getFileTime()))	
						{
							ret = FAILURE;
							break;
						}
					}

					if(FAILURE != ret)		
					{
						// Uses the parser state already loaded. PatchManager.reflashPatchBuildDate
						// would re-read ahn.ui from disk, and that file was deleted above.
						mUpdateFile.reflashPatchBuildDate();
						mPatchExistState = true;
					}
				}
			}
		}
		return ret;
	}
	
	
	/**
     * <STRONG>패치 파일이 존재하는지 조사한다.</STRONG>
     * @param  aPatchFileList 	패치 업데이트 정보가 저장될 변수.
     * @param  aAhnPatchURL 	패치업데이트 정보가 존재하는 경로를 저장한 ahnpatch.ui의 URL
     * @param  aProductCode 	프로덕트코드
     * @return SUCCESS(0)       성공.
     * @return FAILURE(-1)      실패.
     */
	public int isExistPatchFileList(ArrayList<UpdateFileInfo> aPatchFileList, String aAhnPatchURL, String aProductCode)
	{
		int ret = SUCCESS;
		if(aPatchFileList == null || aAhnPatchURL == null || aProductCode == null)	
		{
			ret = FAILURE;
		}
		else
		{
			// 스트림으로 ahnpatch.ui 파일 파싱후 패치 서버의 패치 업데이트 정보가 존재하는 ahn.ui의 URL주소 가져오기
			InputStream ahnPatchUiStream = patchStreamDownLoad(aAhnPatchURL);
			if(ahnPatchUiStream == null) 	
			{ 
				ret = FAILURE; 
			}
			else 
			{
				INIFileParser parser = new INIFileParser();
				parser.doParsing(ahnPatchUiStream);
				String patchAhnUiURL = parser.getValue(AHNPATCH_PATCH_URL,aProductCode)+ SLASH;
				
				// 패치 ahn.ui 다운로드
				if(patchAhnUiURL != null)	
				{
					ret = patchFileDownLoad(patchAhnUiURL + AHN_UI_FILE, AHN_UI_FILE, null);
				}
				
				// 서버의 ahn.ui CRC검사
				if(FAILURE != ret)	
				{
					File fpDir = mContext.getDir(mPrivateAppDir, Context.MODE_PRIVATE);
					// Unlike startPatchSmartUpdate, this path leaves the downloaded ahn.ui in
					// place.
					ret = CheckFILECRC.checkAhnuiCRC(fpDir.getAbsolutePath() + SLASH + AHN_UI_FILE);
				}
				
				// 다운로드한 ahn.ui 파일 파싱
				if(FAILURE != ret)	
				{
					ret = mUpdateFile.parserAhnUi();
				}
				
				//ahn.ui에서 파일정보를 파싱해서 업데이트 대상이 저장된 리스트로 가져온다.(예: EngFileList, 부가파일리스트)
				if(FAILURE != ret)	
				{
					ret = mUpdateFile.getUpdateFileList(aPatchFileList, patchAhnUiURL);
				}
			}
		}
		return ret;
	}
	
	
	/**
     * <STRONG>패치 ahn.ui 정보를 다운로드한다.</STRONG>
     * @param  aAhnPatchURL 	패치업데이트 정보가 존재하는 경로를 저장한 ahnpatch.ui의 URL
     * @param  aProductCode     프로덕트코드
     * @return SUCCESS(0)       정상적으로 다운로드.
     * @return FAILURE(-1)      다운로드 실패.
     */
	public int checkPatchAhnUi(String aAhnPatchURL, String aProductCode)
	{
		int ret = SUCCESS;
		
		if(aAhnPatchURL == null || aProductCode == null)	
		{
			ret = FAILURE;
		}
		else
		{
			InputStream ahnPatchUiStream; 
			
			// 스트림으로 ahnpatch.ui 파일 파싱후 패치 서버의 패치 업데이트 정보가 존재하는 ahn.ui의 URL주소 가져오기
			ahnPatchUiStream = patchStreamDownLoad(aAhnPatchURL);
			if(ahnPatchUiStream == null) 
			{ 
				ret = FAILURE; 
			}
			else 
			{
				INIFileParser parser = new INIFileParser();
				parser.doParsing(ahnPatchUiStream);
				String patchAhnUiURL = parser.getValue(AHNPATCH_PATCH_URL,aProductCode) + SLASH;
				
				// 패치 ahn.ui 다운로드
				if(patchAhnUiURL != null)	
				{
					ret = patchFileDownLoad(patchAhnUiURL + AHN_UI_FILE, AHN_UI_FILE, null);
				}
				
				// 서버의 ahn.ui CRC검사
				if(FAILURE != ret)	
				{
					File fpDir = mContext.getDir(mPrivateAppDir, Context.MODE_PRIVATE);
					ret = CheckFILECRC.checkAhnuiCRC(fpDir.getAbsolutePath() + SLASH + AHN_UI_FILE);
				}
				
				// 다운로드한 ahn.ui 파일 파싱
				if(FAILURE != ret)	
				{
					// Leaves the parser loaded, which isExistPatchVersion and
					// reflashPatchBuildDate rely on afterwards.
					ret = mUpdateFile.parserAhnUi();
				}
			}
		}
		return ret;
	}
	
	
	/**
     * <STRONG>checkPatchAhnUi를 실행한 후 상태를 보고 ahnpatch.ui의 버전이 있는지 조사한다.</STRONG><br>
     * @return true       패치 파일 또는 패치 버전 존재
     * @return false      패치 파일 또는 패치 버전이 존재하지 않음.
     */
	public boolean isExistPatchVersion()
	{
		boolean ret = true;
		
		// Expects checkPatchAhnUi to have loaded the parser. Only -1 (same or older BuildDate)
		// yields false.
		int result = mUpdateFile.checkAhnUiVersion();
		
		if(result == FAILURE)	
		{
			ret = false;	
		}
		
		return ret;
	}
	
	
	/**
     * <STRONG>다운로드 받은 패치 파일이 존재하는지 조사한다.</STRONG><br>
     * @return true     패치 파일 또는 패치 버전 존재
     * @return false    패치 파일 또는 패치 버전이 존재하지 않음.
     */
	public boolean isExistPatchFile()
	{
		return mPatchExistState;
	}
	
	
	/**
     * <STRONG>패치 파일을 다운로드 한다.</STRONG>
     * @param  aDownloadURL 다운로드 URL
     * @return InputStream  다운로드 파일의 inputStream
     */
	public InputStream patchStreamDownLoad(String aDownloadURL)
	{
		InputStream ret = getHttpConnectionStream(aDownloadURL);
		return ret;
	}

	
	/**
     * <STRONG>패치 파일 다운로드, 저장</STRONG>
     * @param  aDownloadURL 		다운로드 받을 파일이 저장되어있는 URL
     * @param  aFileName 			저장할 파일이름
     * @param  aFileTime 			저장할 파일의 시간
     * @return SUCCESS(0)       	성공
     * @return FAILURE(-1)      	실패한 경우
     */
	public int patchFileDownLoad(String aDownloadURL, String aFileName, String aFileTime)
	{
		int ret = FAILURE;
		
		InputStream in = getHttpConnectionStream(aDownloadURL);
		if(in != null)  
        {	
        	ret = InternalManager.writeEngFileFromStream(mContext, in, mPrivateAppDir, aFileName);
        }
		
		// The server time is stamped on the download so that UpdateFileList.isNewDownloadFile
		// skips it on the next run. ahn.ui passes null and keeps the current time.
		if(FAILURE!= ret && aFileTime != null)		
        {
			ret = changeFileLastModified(aFileName, mPrivateAppDir, aFileTime);
        }

		return ret;
	}
	
	
	/**
     * <STRONG>다운된 파일의 시간 정보를 수정한다.</STRONG>
     * @param  aFileName 		저장할 파일이름
     * @param  aPrivateAppDir   내부저장디렉토리
     * @param  aFileTime        저장할 파일의 시간
     * @return SUCCESS(0)       성공.
     * @return FAILURE(-1)      실패.
     */
	public int changeFileLastModified(String aFileName, String aPrivateAppDir, String aFileTime)
	{
		int ret = SUCCESS;
		
		File fpDir;
		if(aPrivateAppDir != null)		
		{
			fpDir = mContext.getDir(aPrivateAppDir, Context.MODE_PRIVATE);
		}
		else	
		{
			fpDir = mContext.getFilesDir();
		}

		// A null directory selects getFilesDir(). Returns SUCCESS even when the file is absent.
		File fp = new File(fpDir, aFileName);
		if(fp.exists())		
		{
			fp.setLastModified( TimeCheckUtil.getTimeLong(FILE_TIME_FORMAT, aFileTime));			
		}
		return ret;
	}
	
	/**
     * <STRONG>내부 저장공간에 있는 업데이트 파일을 내부 저장공간의 대상파일이름으로 copy 한다.</STRONG>
     * @param  aUpdateFile 			복사할 소스파일이름
     * @param 	aOriFile 			복붙할 대상파일이름
     * @param 	aFileTime 		    저장할 파일의 시간
     * @return 	SUCCESS(0)       	성공
     * @return 	FAILURE(-1)      	다운로드 파일이 내부 디렉토리에 저장시 에러
     */
	public int replacePatchFile(String aUpdateFile, String aOriFile, String aFileTime)
	{
		int ret = InternalManager.copyInternalFile(mContext, mPrivateAppDir, aUpdateFile, aOriFile, Context.MODE_PRIVATE);
	    if(FAILURE!= ret && aFileTime != null)		 
        {
			ret = changeFileLastModified(aOriFile, null, aFileTime);
        }
		return ret;	
	}
	
	
	/**
     * <STRONG>checkPatchAhnUi를 실행한 후 최신 버전의 BuildDate를 저장한다.</STRONG>
     */
	public void reflashPatchBuildDate()
	{
		if(mUpdateFile != null)		
		{
			// Re-reads ahn.ui from disk, so the file must still exist. After startPatchSmartUpdate
			// it has already been deleted.
			int ret = mUpdateFile.parserAhnUi();
			if(FAILURE != ret)			
			{
				mUpdateFile.reflashPatchBuildDate();
			}	
		}
	}
	
	
	/**
     * <STRONG>Internet의 특정 URL의 정보를 다운로드 한다.</STRONG>
     * @param   aDownloadURL 다운로드 받을 파일이 저장되어있는 URL
     * @return  InputStream  다운로드 파일의 inputStream
     */
	private InputStream getHttpConnectionStream(String aDownloadURL)
	{
		InputStream in = null;
		
		// Each attempt opens a new connection with no delay. null is returned only after all
		// attempts fail.
		for(int i=0; i < HTTP_CONN_MAX_RETRY; ++i)
		{
			HttpConnectionMgr conn = new HttpConnectionMgr();
			conn.setUrlAndConnection(aDownloadURL);
			
			in = conn.getInputStreamFromInternet();
			
			if(in != null)	break;
		}
		return in;
	}

}
