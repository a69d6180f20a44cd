/*
 * Wraps a native antivirus engine library behind Java methods that never let a Throwable escape,
 * turning failures into ERR_UNKNOWN, null or a fixed fallback string. Engine state lives in static
 * fields, so every instance shares the same application context, multi-process flag and library
 * timestamps. initEngine must run first: it records the context and takes a timestamp snapshot of
 * the .so and .v3d files. The checked operations then call ensureEngineLoaded, which in
 * multi-process mode reloads the engine when those files have changed on disk.
 */
package com.telsarix.mobilecommon.AntiVirus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.HashMap;

import com.telsarix.mobilecommon.Util.Internal.InternalManager;

public class AVEngInterface {
	public static final int ERR_CODE_114 = -114;
	public static final int ERR_NOT_INITIALIZED = -100;

	public static final int RESULT_OK = 0;

	// generic error conditions
	public static final int ERR_FAILURE = -1;
	public static final int ERR_UNKNOWN = -2;
	public static final int ERR_INVALID_ARG = -22;
	public static final int ERR_BUSY = -3;
	public static final int ERR_NO_FILE = -11;

	/**
	 * Read once from the manifest meta-data key multi-process; only when it is true does
	 * ensureEngineLoaded compare library timestamps.
	 */
	private static boolean multiProcess = false;
	private static Context appContext = null;
	/**
	 * Maps a library file name to its last-modified time as of the latest snapshot; it is empty
	 * until the first successful initEngine.
	 */
	private static HashMap<String, Long> libTimestamps = new HashMap<String, Long>();

	static {
		try {
			// A load failure is swallowed here, so later native calls throw UnsatisfiedLinkError,
			// which each wrapper catches and maps to its failure value.
			System.loadLibrary("avenginemanager");
		} catch (Throwable e) {
		}
	}

	/* JNI interface */
	private native int loadEngine(String cfgPath, String loadPredefined, String cfgString);
	private native int unloadEngine();
	private native String scanFile(String filePath, int count, int follow);
	private native String scanFile2(String filePath, int count);
	private native String scanFileBySha1(byte[] sha1, int filesize, int max);
	private native String getEngineVersion();
	private native String[] getFileList(String buf);

	private native int loadEngine3(Context context, String path);
	private native int updateRule(String path);
	private native int cancelScanFiles();
	private native String scanFile3(String path, int count, int follow);
	private native int scanFiles3(int type, String path, int max, AVScanListResult result, Context context);
	private native String getEngManagerVersion();

	private native String nativeReadScanStatus();

	@Deprecated
	public int loadEngineLegacy(String cfgPath, String loadPredefined, String cfgString) {
		int ret = ERR_UNKNOWN;
		try {
			ret = loadEngine(cfgPath, loadPredefined, cfgString);
		} catch (Throwable e) {
		}
		return ret;
	}

	public int unloadAllEngines() {
		int ret = RESULT_OK;

		try {
			// Retries every 300 ms while the engine reports busy; any other return, including an
			// error code, ends the loop and the method still returns RESULT_OK.
			while (unloadEngine() == ERR_BUSY) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
			}
		} catch (Throwable e) {
			ret = ERR_UNKNOWN;
		}
		return ret;
	}

	@Deprecated
	public String scanFileSafe(String filePath, int count, int follow) {
		try {
			return scanFile(filePath, count, follow);
		} catch (Throwable e) {
			return null;
		}
	}

	@Deprecated
	public String scanFile2Safe(String filePath, int count) {
		try {
			return scanFile2(filePath, count);
		} catch (Throwable e) {
			return null;
		}
	}

	@Deprecated
	public String scanFileBySha1Safe(byte[] sha1, int filesize, int max) {
		try {
			return scanFileBySha1(sha1, filesize, max);
		} catch (Throwable e) {
			return null;
		}
	}

	@Deprecated
	public String engineVersionSafe() {
		try {
			return getEngineVersion();
		} catch (Throwable e) {
			return null;
		}
	}

	public String getVersionIfReady() {
		try {
            // A negative code from the reload check means the engine could not be brought up, so
            // no version is queried.
            if (ensureEngineLoaded() >= 0)
                return getEngineVersion();
			return null;
		} catch (Throwable e) {
			return null;
		}
	}

	public String[] getFileListSafe(String buf) {
		try {
			return getFileList(buf);
		} catch (Throwable e) {
			return null;
		}
	}

	public int initEngine(Context context, String path) {
		try {
			// Only the first call stores the application context and reads the flag; later calls,
			// including reloads, reuse them.
			if (appContext == null) {
				appContext = context.getApplicationContext();
				try {
					ApplicationInfo ai = appContext.getPackageManager().getPackageInfo(
							appContext.getPackageName(), PackageManager.GET_META_DATA).applicationInfo;
					multiProcess = ai.metaData.getBoolean("multi-process");
				} catch (Exception e) {
					multiProcess = false;
				}
			}

			int rc = loadEngine3(context, path);
			// Timestamps are captured here only on the first successful load; on reloads the map
			// is no longer empty, so ensureEngineLoaded refreshes it itself.
			if (rc >= 0 && libTimestamps.isEmpty())
				saveLibTimestamps();
			return rc;
		} catch (Throwable e) {
			return ERR_UNKNOWN;
		}
	}

	public int updateRules(String path) {
		try {
			int rc = ensureEngineLoaded();
            if (rc < 0)
                return rc;

			return updateRule(path);
		} catch (Throwable e) {
			return ERR_UNKNOWN;
		}
	}

	public int cancelScan() {
		try {
			int rc = ensureEngineLoaded();
			if (rc < 0)
				return rc;

			return cancelScanFiles();
		} catch (Throwable e) {
			return ERR_UNKNOWN;
		}
	}

	public String scanFileChecked(String path, int count, int follow) {
		try {
			int rc = ensureEngineLoaded();
			// Errors are returned as the code followed by three separators, e.g. a reload that
			// fails with ERR_UNKNOWN gives "-2|||".
			if (rc < 0)
				return String.valueOf(rc) + "|||";

			return scanFile3(path, count, follow);
		} catch (Throwable e) {
			return String.valueOf(ERR_UNKNOWN) + "|||";
		}
	}

	public int scanFilesChecked(int type, String path, int max, AVScanListResult result, Context context) {
		try {
			int rc = ensureEngineLoaded();
			if (rc < 0)
				return rc;

			return scanFiles3(type, path, max, result, context);
		} catch (Throwable e) {
			return ERR_UNKNOWN;
		}
	}

	public String engManagerVersionSafe() {
		try {
			return getEngManagerVersion();
		} catch (Throwable e) {
			return null;
		}
	}

	public String readScanStatus() {
		try {
			return nativeReadScanStatus();
		} catch (Throwable e) {
			// Fallback when the native call fails, shaped as two pipe-separated zeros.
			return "0|0";
		}
	}

	private boolean hasChangedLibs() {
		String libPath = InternalManager.getInternalFilesPath(appContext, "/files/");
		if (false == libPath.endsWith("/"))
			libPath += "/";

		File libDir = new File(libPath);
		// A file counts as changed if it has no recorded stamp, such as a newly added library, or
		// if its modification time differs from the stored one; the first mismatch returns true.
		for (File f : libDir.listFiles()) {
			if (f.exists() == false || f.isFile() == false)
				continue;
			if (f.getName().endsWith(".so") == false && f.getName().endsWith(".v3d") == false)
				continue;

			Long prevStamp = libTimestamps.get(f.getName());
			if (prevStamp == null || prevStamp.longValue() != f.lastModified())
				return true;
		}

		return false;
	}

	// In multi-process mode, reloads the engine when its library files changed on disk
	private int ensureEngineLoaded() {
		int rc = RESULT_OK;

		// Holding the class lock makes the check, unload, reload and re-snapshot one step, so
		// concurrent callers of this method do not both reload.
		synchronized (AVEngInterface.class) {
			if (multiProcess == true && hasChangedLibs() == true) {
				String libPath = InternalManager.getInternalFilesPath(appContext, "/files/");
				if (false == libPath.endsWith("/"))
					libPath += "/";

				unloadAllEngines();
				rc = initEngine(appContext, libPath);
				if (rc >= 0) {
					saveLibTimestamps();
					// Any non-negative load code is normalised to RESULT_OK; a negative one is
					// passed back to the caller unchanged.
					rc = RESULT_OK;
				}
			}
		}

		return rc;
	}

	private void saveLibTimestamps() {
		String libPath = InternalManager.getInternalFilesPath(appContext, "/files/");
		if (false == libPath.endsWith("/"))
			libPath += "/";

		File libDir = new File(libPath);
		for (File f : libDir.listFiles()) {
			if (f.exists() == false || f.isFile() == false)
				continue;
			if (f.getName().endsWith(".so") == false && f.getName().endsWith(".v3d") == false)
				continue;

			libTimestamps.put(f.getName(), f.lastModified());
		}
	}
}
