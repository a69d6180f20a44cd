/*
 * Java front end for a native logging library that is loaded when the class is first used. The
 * write methods reject a null or blank tag or message with -15 and a combined length over 4000
 * with -20, then hand off to a native call and return its result. initLogFile must succeed before
 * initSecondaryLogFile, and both paths are recorded in static fields that closeLog clears. The
 * file-path methods create a missing parent folder before any native work.
 */
package com.telsarix.enginesdk;

import java.io.File;

public class SDKLogger {
	static {
		System.loadLibrary("EngineManager");
	}
	
	
	
	
	/**
	 * Set only after the native open returns 0; while it is non-null, initLogFile accepts only
	 * this same path.
	 */
	public static String logFilePath;
	public static String secondaryLogFilePath;
	
	public static int writeLog(String tag, String message) {
		if(null == tag || null == message) {
			return -15;
		}
		
		if(SDKUtils.isBlank(tag) || SDKUtils.isBlank(message)) {
			return -15;
		}
		
		// The limit is inclusive: a 10-character tag with a 3990-character message passes, and one
		// more character returns -20.
		if(tag.length() + message.length() > 4000) {
			return -20;
		}
		
		return f(tag, message);
	}
	
	public static synchronized int initLogFile(String fullPath) {
		if(null == fullPath) {
			throw new IllegalArgumentException("Log file path cannot be null.");
		}
		
		File dirFile = new File(fullPath);
		dirFile = dirFile.getParentFile();
		
		// The folder is created before the already-initialized check, so a call that is later
		// rejected with -16 can still leave a new folder behind.
		if(dirFile.exists()) {
			if(false == dirFile.isDirectory()) {
				throw new IllegalArgumentException("Can not make folder in log file(Exist a file of folder name).");
			}
		} else {
			if(false == dirFile.mkdirs()) {
				throw new IllegalArgumentException("Can not make folder in log file(Invalid log path).");
			}
		}
		
		// Repeating the current path returns 2 without reopening the file; a different path
		// returns -16 until closeLog succeeds.
		if(null != logFilePath) {
			if(fullPath.equals(logFilePath)) {
				return 2;
			} else {
				return -16;
			}
		}
		
		int result = b(fullPath);
		if(0 == result) {
			logFilePath = fullPath;
		}
		
		return result;
	}
	
	public static int writeEncryptedLog(String tag, String message) {
		if(null == tag || null == message) {
			return -15;
		}
		
		if(SDKUtils.isBlank(tag) || SDKUtils.isBlank(message)) {
			return -15;
		}
		
		if(tag.length() + message.length() > 4000) {
			return -20;
		}
		
		return ay(tag, message);
	}
	
	public static int writeLogWithSize(String fullPath, String tag, String message, boolean isLargeSize) {
		if(null == fullPath || null == tag || null == message) {
			return -15;
		}
		
		if(SDKUtils.isBlank(tag) || SDKUtils.isBlank(message)) {
			return -15;
		}
		
		if(tag.length() + message.length() > 4000) {
			return -20;
		}
		
		
		
		File dirFile = new File(fullPath);
		dirFile = dirFile.getParentFile();
		
		// The size argument is 1024 for large logs and 512 otherwise; folder problems return -15
		// here instead of throwing.
		int logFileSize = isLargeSize ? 1024 : 512;
		
		if(dirFile.exists()) {
			if(false == dirFile.isDirectory()) {
				return -15;
			}
		} else {
			if(false == dirFile.mkdirs()) {
				return -15;
			}
		}
		
		return g(fullPath, tag, message, logFileSize);
	}
	
	public static int dumpLogcat(String fullPath) {
		if(null == fullPath) {
			return -15;
		}
		
		File dirFile = new File(fullPath);
		dirFile = dirFile.getParentFile();
		
		if(dirFile.exists()) {
			if(false == dirFile.isDirectory()) {
				return -15;
			}
		} else {
			if(false == dirFile.mkdirs()) {
				return -15;
			}
		}
		
		int result = 0;
		
		try {
			// Pass the path as a single argument so it cannot add options to logcat
			final String[] command = {"logcat", "-v", "threadtime", "-d", "-f", fullPath};
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec(command);
			
			process.waitFor();
		} catch(Throwable e) {
			result = -1;
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static int writeAuxLog(String tag, String message) {
		if(null == tag || null == message) {
			return -15;
		}
		
		if(SDKUtils.isBlank(tag) || SDKUtils.isBlank(message)) {
			return -15;
		}
		
		if(tag.length() + message.length() > 4000) {
			return -20;
		}
		
		return e(tag, message);
	}
	
	public static synchronized int closeLog() {
		int result = c();
		
		// Both paths are cleared only on success, so after a failed close, initLogFile and
		// initSecondaryLogFile still reject new paths.
		if(0 == result) {
			logFilePath = null;
			secondaryLogFilePath = null;
		}
		
		return result;
		
	}
	
	public static synchronized int initSecondaryLogFile(String fullPath) {
		if(null == fullPath) {
			throw new IllegalArgumentException("Log file path cannot be null.");
		}
		
		if(null == logFilePath) {
			throw new IllegalStateException("Not initialized state.");
		}
		
		if(fullPath.equals(logFilePath)) {
			throw new IllegalArgumentException("Input log file path is equal a normal log file path.");
		}
		
		File dirFile = new File(fullPath);
		dirFile = dirFile.getParentFile();
		
		if(dirFile.exists()) {
			if(false == dirFile.isDirectory()) {
				throw new IllegalArgumentException("Can not make folder in log file(Exist a file of folder name).");
			}
		} else {
			if(false == dirFile.mkdirs()) {
				throw new IllegalArgumentException("Can not make folder in log file(Invalid log path).");
			}
		}
		
		// Follows the same 2 and -16 rule as the primary file, applied to the secondary path.
		if(null == secondaryLogFilePath) {
			int result = d(fullPath);
			if(0 == result) {
				secondaryLogFilePath = fullPath;
			}
			return result;
		}
		
		if(fullPath.equals(secondaryLogFilePath)) {
			return 2;
		}
		
		return -16;
	}
	
	private static native int b(String fullPath);
	private static native int f(String tag, String message);
	private static native int c();
	private static native int e(String tag, String message);
	
	private static native int ay(String tag, String message);
	private static native int g(String fullPath, String tag, String message, int logFileSize);
	private static native int d(String fullPath);
}
