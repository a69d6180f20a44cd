/*
 * Replaces engine files in the files directory with newer copies staged in the private "update"
 * directory. refresh unloads the engine and lists staged files newer than the installed copies.
 * For each listed file, it renames the installed file to a .backup name and then copies the staged
 * one in. On failure the backups made so far are renamed back. On success the engine version is
 * re-read into preferences and all .backup files are deleted.
 */
package com.telsarix.mobilecommon.AntiVirus;

import android.content.Context;

import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.mobilecommon.Util.TimeCheckUtil;

import java.io.File;
import java.util.ArrayList;

public class AVEngineRefreshManager {

	private static final String PRIVIATE_UPDATE_DIR = "update";
	private static final String FILE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
	private static final String BACKUP_FILE_POSTFIX = ".backup";

	/**
	 * 갱신 기능 수행
	 * @param context
	 * @return
	 */
	public static int refresh(Context context) {

		AVScanInfoData scanInfoData = new AVScanInfoData(context);
		
		int refreshResult = AVCommonValue.AV_ENGINE_REFRESH_SUCCESS;

		// The engine must unload first so the files can be replaced. A negative result aborts
		// before any file is touched.
		if (scanInfoData.unloadAVEngine() < 0){
			return AVCommonValue.AV_ENGINE_REFRESH_UNLOAD_ERROR;
		}
		
		/* 갱신할 엔진 파일 List 가져오기. */
		ArrayList<String> updateFileList = getUpdateAVFilelist(context);
		// null means the update directory could not be listed or checking it threw an exception.
		// An empty list means nothing is newer.
		if (updateFileList == null) {
			refreshResult = AVCommonValue.AV_ENGINE_REFRESH_ERROR;
		} else if (updateFileList.size() == 0) {
			refreshResult = AVCommonValue.AV_ENGINE_REFRESH_ALREADY_SUCCESS;
		} else {
			int result = updateAVFiles(context, updateFileList);

			if (result < 0) {
				refreshResult = AVCommonValue.AV_ENGINE_REFRESH_UPDATE_ERROR;
			} else {

				/* v3 engine version을 갱신한다. */
				setEngineVersion(context);
				
				/* backup 파일을 지운다. */
				result = removeBackupFileList(context);
				// The new files are already in place at this point, so a cleanup failure returns 2
				// without rolling back.
				if (result < 0) {
					refreshResult = AVCommonValue.AV_ENGINE_REFRESH_REMOVE_BACKUP_ERROR;
				} 
			}
		}
		return refreshResult;
	}

	/**
	 * 엔진 파일 갱신
	 * @param context
	 * @param aUpdateFileList
	 * @return
	 */
	private static int updateAVFiles(Context context,
			ArrayList<String> aUpdateFileList) {

		// Names of backups created in this call. A staged file that had no installed copy gets no
		// entry here, so rollback leaves it in place.
		ArrayList<String> backupFileList = new ArrayList<String>();
		int copyResult = 0;

		File privateDir = context.getFilesDir();
		File updateFiles = context.getDir(AVEngineRefreshManager.PRIVIATE_UPDATE_DIR,
				Context.MODE_PRIVATE);
		
		for (int i = 0; i < aUpdateFileList.size(); i++) {
			String fileName = aUpdateFileList.get(i);

			File privateFp = new File(privateDir, fileName);

			if (true == privateFp.exists()) {
				File backupFile = new File(privateDir, fileName
						+ AVEngineRefreshManager.BACKUP_FILE_POSTFIX);

				/* 이전에 갱신을 시도하다가 실패한 경우가 있을 수 있으므로, backup 파일은 삭제. */
				if (backupFile.exists()) {
					backupFile.delete();
				}
				// A failed rename stops the loop with -2 before this file is copied.
				if (privateFp.renameTo(new File(privateDir, fileName
						+ AVEngineRefreshManager.BACKUP_FILE_POSTFIX)) == false) {
					copyResult = AVCommonValue.AV_ENGINE_REFRESH_UPDATE_ERROR;
					break;
				} else {
					backupFileList.add(fileName
							+ AVEngineRefreshManager.BACKUP_FILE_POSTFIX);
				}
			}

			copyResult = InternalManager.copyInternalFile(context,
					AVEngineRefreshManager.PRIVIATE_UPDATE_DIR, fileName, fileName,
					Context.MODE_PRIVATE);
			/* Private.dir에 파일이 복사후 변경시점을 변경하여 중복갱신을 방지한다. */
			if (copyResult >= 0) {
				File fileList = new File(updateFiles, fileName);
				// Copies the staged file's exact millisecond time. Because getUpdateAVFilelist
				// compares with a strict "<", the equal times keep this file out of the next
				// refresh.
				new File(privateDir, fileName).setLastModified(fileList.lastModified());
			}

			if (copyResult < 0) {
				break;
			}
		}

		// A failed rollback gives -3, and a successful one gives -2. Both are negative.
		if (copyResult < 0) {
			if (rollbackAVFileList(context, backupFileList) < 0) {
				copyResult = AVCommonValue.AV_ENGINE_REFRESH_ROLLBACK_ERROR;
			} else {
				copyResult = AVCommonValue.AV_ENGINE_REFRESH_UPDATE_ERROR;
			}
		}
		return copyResult;
	}

	/**
	 * File 변경시간을 수정
	 * @param context
	 * @param aFileName
	 * @param aPrivateAppDir
	 * @param aFileTime
	 * @return
	 */
	private static int changeFileLastModified(Context context, String aFileName,
			String aPrivateAppDir, String aFileTime) {
		int ret = 0;
		File fpDir;
		if (aPrivateAppDir != null) {
			fpDir = context.getDir(aPrivateAppDir, Context.MODE_PRIVATE);
		} else {
			fpDir = context.getFilesDir();
		}

		File fp = new File(fpDir, aFileName);

		if (fp.exists() == true) {
			fp.setLastModified(TimeCheckUtil.getTimeLong(
					AVEngineRefreshManager.FILE_TIME_FORMAT, aFileTime));
		}
		return ret;
	}	

	/**
	 * exists backup 파일이 존재하는 경우 제거한다.
	 * @param context
	 * @return
	 */
	private static int removeBackupFileList(Context context) {
		int result = 0;
		File privateDir = context.getFilesDir();
		File[] privateFiles = privateDir.listFiles();

		if (privateFiles == null) {
			result = -1;
		} else {
			// Deletes any name containing ".backup" anywhere, not only at the end. Failed
			// deletions are ignored, and only an unreadable directory returns -1.
			for (File file : privateFiles) {
				if (true == file.getName().contains(
						AVEngineRefreshManager.BACKUP_FILE_POSTFIX)) {
					file.delete();
				}
			}
		}

		return result;
	}

	/**
	 * 엔진파일롤백
	 * @param context
	 * @param aRollbackFileList
	 * @return
	 */
	private static int rollbackAVFileList(Context context,
			ArrayList<String> aRollbackFileList) {

		int result = 0;
		File privateFileListDir = context.getFilesDir();
		File[] privateFileList = privateFileListDir.listFiles();

		// An unreadable files directory or a null list returns -1 before anything is renamed.
		if (privateFileList == null || aRollbackFileList == null) {
			result = -1;
		} else {
			for (String backupName : aRollbackFileList) {
				// Every backup in the list is restored. The partly copied file, if any, is
				// deleted first, and the backup is then renamed back.
				if (true == backupName.endsWith(AVEngineRefreshManager.BACKUP_FILE_POSTFIX)) {
					String fileName = backupName.substring(0, backupName.length()
							- AVEngineRefreshManager.BACKUP_FILE_POSTFIX.length());
					File file = new File(privateFileListDir, fileName);
					file.delete();
					File rollbackFile = new File(privateFileListDir, fileName
							+ AVEngineRefreshManager.BACKUP_FILE_POSTFIX);

					// When the backup is missing, nothing is restored, and the file deleted above
					// stays gone.
					if (rollbackFile.exists() == true) {
						if (rollbackFile.renameTo(new File(privateFileListDir,
								fileName)) == false) {
							// Stops at the first failed rename, so later backups keep their
							// .backup names.
							result = 2;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 갱신할 엔진 파일을 받음
	 * @param context
	 * @return
	 */
	private static ArrayList<String> getUpdateAVFilelist(Context context) {
		ArrayList<String> updateFileList = new ArrayList<String>();
		File updateFiles = context.getDir(AVEngineRefreshManager.PRIVIATE_UPDATE_DIR,
				Context.MODE_PRIVATE);
		File[] fileList = updateFiles.listFiles();

		if (fileList == null) {
			return null;
		}
		try {
			for (File updateFile : fileList) {
				if (updateFile.isDirectory() == false) {
					String fileName = updateFile.getName();
					File privateDir = context.getFilesDir();
					File privateFp = new File(privateDir, fileName);

					// Strict comparison on modification times. An installed file at 1000 ms and a
					// staged one at 2000 ms is listed, and equal times are skipped. A staged file
					// with no installed copy compares against 0 and is listed.
					if (privateFp.lastModified() < updateFile.lastModified()) {
						updateFileList.add(updateFile.getName());
					}
				}
			}
		} catch (Exception e) {
			// Any exception discards the partial list and returns null.
			updateFileList.clear();
			updateFileList = null;
		}

		return updateFileList;
	}

	/**
	 * Loads the native engine from the files directory to read its version.
	 */
	private static void setEngineVersion(Context context) {
		String engVersion = null;
		String engLibPath = context.getFilesDir() + "/"
				+ AVCommonValue.V3M_ENG_LIB;
		String engNameV3DPath = context.getFilesDir() + "/"
				+ AVCommonValue.V3M_ENG_SIGDAT_NAMEV3D;
		String engDataV3DPath = context.getFilesDir() + "/"
				+ AVCommonValue.V3M_ENG_SIGDAT_DATAV3D;

		/* error시 엔진버전을 설정하지 않기 위해 load한다. */
		AVEngInterface eng = new AVEngInterface();
		if (eng.loadEngineLegacy(engNameV3DPath, engDataV3DPath, engLibPath) >= 0) {
			engVersion = eng.engineVersionSafe();
		}
		// When the load fails, engVersion is still null and null is written to the ENGINE_VERSION
		// preference.
		new PreferenceMgr(context).setStringValue(
				AVCommonValue.ENGINE_VERSION, engVersion);
	}
}
