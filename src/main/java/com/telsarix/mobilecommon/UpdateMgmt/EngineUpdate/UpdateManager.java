package com.telsarix.mobilecommon.UpdateMgmt.EngineUpdate;

import android.content.Context;

import com.telsarix.mobilecommon.Util.HttpConnectionMgr;
import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.mobilecommon.Util.TimeCheckUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Drives engine updates: fetches the AHN_UI_FILE index into the private dir, checks it, lists
 * changed engine files and downloads them. initUpdateManager must run first; until then
 * mUpdateFile and mPrivateAppDir are null.
 */
public class UpdateManager {
	private final String TAG = "MobileCommon/UpdateManager";
	private final int SUCCESS = 0;
	private final int    FAILURE = -1;
	final String AHN_UI_FILE = "ahn.ui";
	final String SLASH ="/";
	final String FILE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
	final int HTTP_CONN_MAX_RETRY = 3;
	private boolean mUpdateExistState = false;
	private Context     mContext = null;
	private UpdateFileList mUpdateFile = null;
	private String mPrivateAppDir = null;
	
	public UpdateManager(Context aCtx) {
		mContext = aCtx;
	}
	
	// initUpdateManager
	// 엔진 업데이트 기능을 수행하기 위한 파라미터 설정 및 초기화 함수
	// aSection : ahn.ui 업데이트 파일 섹션 이름
	// aPrivateAppDir : private app eng UI 저장 경로	
	public int initUpdateManager(String aSection, String aPrivateAppDir) {
		// Always returns SUCCESS; the result of initUpdateFileList is not looked at.
		int ret = SUCCESS;
		mPrivateAppDir = aPrivateAppDir;
		mUpdateFile = new UpdateFileList(mContext);
		mUpdateFile.initUpdateFileList(aSection, mPrivateAppDir);
		return ret;
	}
	
	// startEngineSmartUpdate
	// 엔진 업데이트 기능을 수행하는 함수로서 빌드 날짜를 확인하고 날짜가 다르면 엔진 파일 다운로드
	// 각 엔진 파일에 대한 CRC 계산을 해서 업데이트 가능한 엔진 파일이면 업데이트를 수행한다.
	// aUpdateEngineURL : 업데이트 서버 URL
	public int startEngineSmartUpdate(String aUpdateEngineURL) {
		int ret = SUCCESS;
		String ahnuiPath = null;
		// Each step runs only if the previous one did not return FAILURE. The index is fetched
		// with a null file time, so it keeps its write time.
		ArrayList<UpdateFileInfo> updateFileList = new ArrayList<UpdateFileInfo>();
		
		// get ahn.ui file	
		ret = updateFileDownLoad(aUpdateEngineURL + AHN_UI_FILE, AHN_UI_FILE, null);

		// AHN UI CRC Check
		if (FAILURE != ret) {
			
			// Rebuilt from mPrivateAppDir, the same directory name updateFileDownLoad passes to
			// writeEngFileFromStream.
			File fpDir = mContext.getDir(mPrivateAppDir, mContext.MODE_PRIVATE);
			ahnuiPath = fpDir.getAbsolutePath() + SLASH +AHN_UI_FILE;
			ret = CheckFILECRC.checkAhnuiCRC(ahnuiPath);
		}
		
		// parser AHN UI File
		if (FAILURE != ret) {
			ret = mUpdateFile.parserAhnUi();				
		}
		
		// get UpdateFile List 		
		if (FAILURE != ret) {
			ret = mUpdateFile.getUpdateFileList(updateFileList, aUpdateEngineURL);			
		}
		
		// delete AHNUI File
		if (null != ahnuiPath) {
			File ahnuiFile = new File(ahnuiPath);
			ahnuiFile.delete();
		}
		
		// File DownLoad
		if ((FAILURE != ret) && (updateFileList.size() > 0)) {
			String fileName = null;
			// Stops at the first failed download or CRC mismatch. Only the mismatching file is
			// deleted; files fetched earlier in the loop stay on disk.
			for (int i=0; i < updateFileList.size(); i++) {
				fileName = updateFileList.get(i).getFileName();
				if (FAILURE == updateFileDownLoad(updateFileList.get(i).getFileDownLoadURL(), 
						fileName , updateFileList.get(i).getFileTime())) {
					ret = FAILURE;
					break;
				}
				
				if (FAILURE == CheckFILECRC.compareFileCRC(updateFileList.get(i).getDownLoadFilePath(), 
						updateFileList.get(i).getFileCRC())) {
					ret = FAILURE;
					File delFile = new File(updateFileList.get(i).getDownLoadFilePath());
					delFile.delete();
					break;
				}
			}							
		}
		
		// AhnUi 빌드정보 업데이트
		if ((FAILURE != ret) && (updateFileList.size() > 0)) {			
			mUpdateFile.reflashUpdateBuildDate();
			mUpdateExistState = true;			
		}
		else {
			mUpdateExistState = false;
		}
		
		return ret;
	}
	
	// getUpdateFileList
	// 엔진 업데이트 가능 목록을 얻어오는 함수
	// aUpdateEngineURL : 업데이트 서버 URL
	// aUpdateFIleList : 업데이트 가능한 엔진 파일의 목록 
	public int getUpdateFileList(String aUpdateEngineURL, ArrayList<UpdateFileInfo> aUpdateFileList) {
		// Same steps as startEngineSmartUpdate, but no engine file is downloaded, and neither the
		// build date nor mUpdateExistState changes.
		int ret = SUCCESS;
		String ahnuiPath = null;
				
		// get ahn.ui file
		ret = updateFileDownLoad(aUpdateEngineURL + AHN_UI_FILE, AHN_UI_FILE, null);		

		// AHN UI CRC Check
		if (FAILURE != ret) {
			
			File fpDir = mContext.getDir(mPrivateAppDir, mContext.MODE_PRIVATE);
			ahnuiPath = fpDir.getAbsolutePath() + SLASH +AHN_UI_FILE;
			ret = CheckFILECRC.checkAhnuiCRC(ahnuiPath);
		}
		
		// parser AHN UI File
		if (FAILURE != ret) {
			ret = mUpdateFile.parserAhnUi();
		}
				
		// get UpdateFile List
		if (FAILURE != ret) {
			ret = mUpdateFile.getUpdateFileList(aUpdateFileList, aUpdateEngineURL);			
		}
				
		// delete AHNUI File
		if (null != ahnuiPath) {
			File ahnuiFile = new File(ahnuiPath);
			ahnuiFile.delete();
		}
		
		return ret;
	}
	
	// isExistNewUpdateEngVersion
	// 신규 업데이트 가능한 정보가 있는지 여부를 확인하는 함수
	// ahnui 파일의 빌드정보와 저장된 빌드정보가 같다면 업데이트 정보가 없는 것이고 틀리다면 있는것으로 판단된다.
	public boolean isExistNewUpdateEngVersion() {
		boolean flag = false;
		int ret = SUCCESS;
		// Only an exact SUCCESS (0) means a new version; any other code reads as none.
		ret = mUpdateFile.checkAhnUiVersion();
		if (ret == SUCCESS) {			
			flag = true;
		}
		return flag;
	}
	
	// isExistUpdateFile 
	// 업데이트 가능한 파일이 존재하는지 여부 확인 함수
	public boolean isExistUpdateFile() {
		// Reflects the last startEngineSmartUpdate only; false before any run.
		return mUpdateExistState;
	}
	
	// updateFileDownLoad
	// 엔진 파일을 업데이트 서버로부터 다운로드 받는 함수
	// aDownloadURL : 업데이트서버 + 엔진파일 명
	// aFileName : 엔진 파일명 (PATCH_ 파일명)
	// aFileTime : 엔진파일의 생성 시간
	public int updateFileDownLoad(String aDownloadURL, String aFileName, String aFileTime) {
		// Returns FAILURE when all connection attempts give no stream.
		int ret = SUCCESS;
		InputStream in = null;		
		in = getHttpConnectionStream(aDownloadURL);
		if (null != in) {
			ret = InternalManager.writeEngFileFromStream(mContext, in, mPrivateAppDir, aFileName);
		}
		else {
			ret = FAILURE;
		}
		
		// 새로 받은 엔진 파일의 시간을 업데이트
		if ((FAILURE != ret) && ((null != aFileTime))) {
			ret = changeFileLastModified(aFileName, mPrivateAppDir, aFileTime);
		}
		
		return ret;
	}
	
	// changeFileLastModified
	// 엔진파일의 생성시간을 변경하는 함수	
	// aFileName : 엔진파일 명
	// aPrivateAppDir : private app 사용 경로
	// aFileTime : 엔진파일의 생성 시간
	public int changeFileLastModified(String aFileName, String aPrivateAppDir, String aFileTime) {
		int ret = SUCCESS;
		File fpDir;
		// A null dir means getFilesDir(); replaceUpdateFile relies on this for the replaced file.
		if (null != aPrivateAppDir)
			fpDir = mContext.getDir(aPrivateAppDir, mContext.MODE_PRIVATE);
		else
			fpDir = mContext.getFilesDir();
		File fp = new File(fpDir, aFileName);		
		if (true == fp.exists()) {
			// If aFileTime does not parse, getTimeLong gives 0 and the file time becomes the
			// epoch. Always returns SUCCESS, even when the file is missing.
			fp.setLastModified(TimeCheckUtil.getTimeLong(FILE_TIME_FORMAT, aFileTime));
		}
		return ret;
	}
	
	// replaceUpdateFile
	// 업데이트 서버로 부터 받은 엔진파일을 기존 파일과 치환하는 함수	
	// aUpdateFile : 업데이트 서버로 부터 받은 엔진 파일
	// aOriFile : 치환하려는 엔진파일
	// aFileTime : 엔진파일의 생성 시간
	public int replaceUpdateFile(String aUpdateFile, String aOriFile, String aFileTime) {
		int ret = SUCCESS;	
		// Copies within mPrivateAppDir, but the time is then set on aOriFile under getFilesDir(),
		// because a null dir is passed.
		ret = InternalManager.copyInternalFile(mContext, mPrivateAppDir, 
				aUpdateFile, aOriFile, mContext.MODE_PRIVATE);
		
		if ((FAILURE != ret) && (null != aFileTime)) {
			ret = changeFileLastModified(aOriFile, null, aFileTime);
		}
		return ret;
	}
		
	// getHttpConnectionStream
	// 업데이트 서버로부터 엔진파일을 읽어들이는 함수	
	// aDownloadURL : 업데이트 서버 URL
	private InputStream getHttpConnectionStream(String aDownloadURL) {
		InputStream in = null;
		HttpConnectionMgr conn = null;				
		int retryCnt = 0;
		
		// Up to HTTP_CONN_MAX_RETRY (3) attempts with no delay, each on a fresh HttpConnectionMgr.
		// A failed setup shows up as a null stream and uses up an attempt.
		while (retryCnt < HTTP_CONN_MAX_RETRY) {
			conn = new HttpConnectionMgr();
			conn.setUrlAndConnection(aDownloadURL);
			in = conn.getInputStreamFromInternet();
			if (null != in) {
				break;
			}
			else {
				retryCnt++;
			}
		}
		return in;
	}
}
