/*
 * Finds a certificate string for an installed app. It first looks for a cache file under baseDir
 * whose name is built from the APK's name, modification time, length, the engine values,
 * licenseState and a hash of the APK path. If no valid cache file is found, it falls back to a
 * 16-digit hex CRC of the APK's first signature. The constructor reads the engine values and one
 * byte of a license file once. Both lookups need the SDKManager singleton, and a negative
 * licenseState turns off the CRC fallback.
 */
package com.telsarix.enginesdk.store_info;

import android.content.pm.ApplicationInfo;

import com.telsarix.enginesdk.EngineConfig;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SDKManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.IllegalFormatException;
import java.util.Locale;

public class StoreInfo {
	/**
	 * The byte at offset 47 of the license file, or -35, -251 or -1 when it can't be read. Any
	 * negative value makes computeSignatureCrc return null.
	 */
	public final int licenseState;
	public final SignatureReader signatureReader;
	private final String TAG = "StoreInfoUtils";
	/**
	 * Joined directly to "v3mobiled.v3d" and "caches/" with no separator added, so it must end
	 * with a path separator.
	 */
	public final String baseDir;
	/**
	 * Both engine fields stay 0 when EngineConfig.getInstance() returns null; otherwise they take
	 * getAvOperationCtrlFlag() and getAvIconDensity().
	 */
	public int engineMajorVersion = 0;
	public int engineMinorVersion = 0;

	/**
	 * Reads the engine values and the license state used to locate cached store certificates.
	 */
	public StoreInfo(String baseDir) {
		EngineConfig engineConfig = EngineConfig.getInstance();
		if (engineConfig != null) {
			this.engineMajorVersion = engineConfig.getAvOperationCtrlFlag();
			this.engineMinorVersion = engineConfig.getAvIconDensity();
		}
		this.baseDir = baseDir;
		// readLicenseState builds its path from baseDir, so it must run after the assignment
		// above; called earlier it would look for "nullv3mobiled.v3d".
		this.licenseState = readLicenseState();
		this.signatureReader = new SignatureReader();
	}

	public final byte[] readFile(File target) {
		// An empty file gives an empty array, because reading 0 bytes returns 0, which equals the
		// requested size.
		return readFileRange(target, 0, (int) target.length());
	}

	/**
	 * Uses one read call, so a short read, an I/O error or a missing file all return null rather
	 * than a partial buffer.
	 */
	public final byte[] readFileRange(File target, int pos, int size) {
		byte[] buf = new byte[size];

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(target);
			try {
				if (pos > 0) {
					fis.getChannel().position(pos);
				}
				if (fis.read(buf, 0, size) != size) {
					return null;
				}

				return buf;
			} catch (IOException e) {
				return null;
			} finally {
				// The finally block closes the stream on every path after it opens, including both
				// early returns.
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * Returns the cached store certificate of the app, or the CRC of its first signature if none is cached.
	 */
	public String getStoreInfo(ApplicationInfo appInfo) {
		String cert = lookupCachedStoreInfo(appInfo);
		if (cert == null) {
			cert = computeSignatureCrc(appInfo);
		}

		return cert;
	}

	public final byte[] getFirstSignature(ApplicationInfo appInfo) {
		// With no publicSourceDir the signature reader is never called and the result is null.
		return appInfo.publicSourceDir != null ? signatureReader.readFirstSignature(
			appInfo.publicSourceDir) : null;
	}

	public final String computeSignatureCrc(ApplicationInfo appInfo) {
		// Checked before any file or SDK access, so a missing or unreadable license file skips the
		// CRC work.
		if (this.licenseState < 0) {
			return null;
		}

		byte[] signature = getFirstSignature(appInfo);
		if (signature == null) {
			SDKLogger.writeLog(TAG, "[" + appInfo.packageName + "] - Unable to get first signature");
			return null;
		}

		try {
			final SDKManager sdkManager = SDKManager.getInstance();
			if (sdkManager == null) {
				SDKLogger.writeLog(TAG, "sdkManager not initialized");
				return null;
			}

			final long hash = sdkManager.computeCrc(signature);
			// The CRC is printed as 16 zero-padded lowercase hex digits, e.g. 255 gives
			// "00000000000000ff" and -1 gives "ffffffffffffffff".
			return String.format(Locale.US, "%016x", hash);
		} catch (IllegalStateException | IllegalFormatException e) {
			SDKLogger.writeAuxLog(TAG, "sdkManager not initialized or unable to get crc due to : " + e.getMessage());
		}
		return null;
	}

	public final int readLicenseState() {
		final int OFFSET_OBSOLETED_BETA = 47;
		String licensePath = baseDir + "v3mobiled.v3d";
		File file = new File(licensePath);
		if (!file.exists()) {
			return -35;
		}

		RandomAccessFile randomFile = null;
		byte[] readBuffer = new byte[1];
		try {
			randomFile = new RandomAccessFile(file, "r");
			// Seeking past the end is allowed; the read below then returns -1.
			randomFile.seek(OFFSET_OBSOLETED_BETA);
			int readLength = randomFile.read(readBuffer, 0, 1);
			if (readLength != 1) {
				// Reached when the file is shorter than 48 bytes.
				return -251;
			}

			// The byte is signed, so stored values 0x80 to 0xFF come back negative and also turn
			// off the CRC fallback.
			return (int) readBuffer[0];
		} catch (FileNotFoundException e) {
			return -35;
		} catch (IOException e) {
			return -1;
		} finally {
			try {
				if (randomFile != null) {
					randomFile.close();
				}
			} catch (IOException e) {

			}
		}
	}

	/**
	 * Sets out[i] = src[to-1-i] for each i in [from, to) and leaves the other positions 0. With
	 * from 0 and to 4, bytes A B C D come out as D C B A.
	 */
	public final byte[] reverseBytes(byte[] src, int from, int to) {
		byte[] out = new byte[src.length];
		if (src.length < to) {
			return null;
		}
		for (int i = from; i < to; i++) {
			out[i] = src[to - (i + 1)];
		}
		return out;
	}

	/**
	 * Walks backwards from data[begin+len-1] to data[begin], two hex digits per byte. This prints
	 * a little-endian value most-significant byte first; a negative byte prints as its unsigned
	 * form, e.g. -1 gives "ff".
	 */
	public final String toHexString(byte[] data, int begin, int len) {
		StringBuilder sb = new StringBuilder();
		int end = begin + len;
		for (int i = 0; i < len; i++) {
			sb.append(String.format(Locale.US, "%02x", data[end - (i + 1)]));
		}
		return sb.toString();
	}

	public final String readCachedCertificate(String fileName, long packageTimeStamp, long packageLength,
										 int engineMajor, int engineVerSub, int enginePatch, String crcInfo) {
		// The five numbers run together with no separator. For example "app.apk", 12345, 678, 1,
		// 2, 3 and crc "99" give "<baseDir>caches/app.apk-1234567812399.acert".
		final String cachedCertPath = String.format(Locale.US, "%s%s-%d%d%d%d%d%s",
			baseDir + "caches/", fileName, packageTimeStamp, packageLength, engineMajor, engineVerSub, enginePatch, crcInfo);
		File cacheFile = new File(cachedCertPath + ".acert");
		cacheFile = cacheFile.exists() ? cacheFile : null;
		if (cacheFile == null) {
			return null;
		}

		byte[] cacheFileData = readFile(cacheFile);
		if (cacheFileData == null) {
			return null;
		}

		// The first four bytes are stored little-endian; reversing them lets the big-endian
		// ByteBuffer read them. For example 0C 00 00 00 gives 12, which must equal the file's
		// length.
		byte[] preservedCrc = reverseBytes(cacheFileData, 0, 4);
		if (preservedCrc == null) {
			return null;
		}

		int expectedSize = ByteBuffer.wrap(preservedCrc).getInt();
		if (expectedSize != cacheFile.length()) {
			return null;
		}

		// Bytes 4 to 11 are printed as one little-endian 64-bit value, giving 16 hex characters.
		return toHexString(cacheFileData, 4, 8);
	}

	public final String lookupCachedStoreInfo(ApplicationInfo appInfo) {
		String path = appInfo.publicSourceDir;
		if (path == null) {
			return null;
		}
		File apk = new File(path);

		// File.lastModified and File.length return 0 for a missing file, so the lookup still runs
		// with zeros.
		long timeStampInSecs = apk.lastModified() / 1000;
		long length = apk.length();

		String crcInfo = null;
		SDKManager sdkManager;
		try {
			sdkManager = SDKManager.getInstance();
			if (sdkManager == null) {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
		// The path is hashed using the default charset. toUnsignedString keeps the name free of a
		// minus sign, e.g. -1 becomes "18446744073709551615".
		long hashedFilePath = sdkManager.computeHash(apk.getAbsolutePath().getBytes());
		crcInfo = Long.toUnsignedString(hashedFilePath);

		// Argument order: licenseState fills the engineVerSub slot and engineMinorVersion fills
		// the enginePatch slot.
		return readCachedCertificate(apk.getName(), timeStampInSecs, length, engineMajorVersion, licenseState, engineMinorVersion, crcInfo);
	}
}
