/*
 * Static helpers for the certificate code: byte comparison, turning "YYMMDD" ASCII dates into day
 * counts for diffTime, and password policy checks in which isValidPasswordEx runs isValidPassword
 * first. It also covers file reading and writing, which copyCertificate builds on, AES decryption
 * of keypad input, and buffer wiping. The only shared state is a SecureRandom used by removeBytes
 * and a static translator. getTranslator fills the translator with the Korean one on first use
 * unless setTranslator or setLanguage set it earlier.
 */
package com.zenvotro.cert.ca;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

public class KSUtil {

	public static final String ver = "1.10.5";
	
	private static final SecureRandom random = new SecureRandom();
	private static KSTranslator translator;
	public static final int TYPE_LANGUAGE_KR = 1;
	public static final int TYPE_LANGUAGE_US = 2;
	
	/**
	 * Arrays of different length are unequal; otherwise the loop returns false at the first
	 * differing byte. A null argument throws NullPointerException.
	 */
	public static boolean bytesCmp(byte[] a, byte[] b) {
    	if(a.length != b.length) {
    		return false;
    	}
    	
    	int len = a.length;
    	for(int i = 0; i < len; i++) {
    		if(a[i] != b[i]) {
    			return false;
    		}
    	}
    	
    	return true;
    }
	
	/**
	 * Converts a "YYMMDD..." ASCII time into an approximate day count.
	 */
	public static int getTimeNum(byte[] timeBytes) {
		// Reads only the first six bytes as a two-digit year, month and day. It counts 365 days
		// per year, one extra day per four years, and one more from March on. Example "250315":
		// 25*365=9125, then table entry 59 plus day 15 gives 74, then k=25/4=6 is raised to 7 for
		// March, for a total of 9206. Fewer than six bytes, or a month of 00 or above 12, throws
		// ArrayIndexOutOfBoundsException.
		int i = 0;
		int k;
		int yearNum;
		int yearDayCount = 0;
		int yearDayOffset = 0;
		
		int[] intYearDay;
		
		int yearNum10 = (timeBytes[i++] - (byte)'0') * 10;
		int yearNum1 = timeBytes[i++] - (byte)'0';
		
		int monthNum10 = (timeBytes[i++] - (byte)'0') * 10;
		int monthNum1 = timeBytes[i++] - (byte)'0';
		
		int dateNum10 = (timeBytes[i++] - (byte)'0') * 10;
		int dateNum1 = timeBytes[i++] - (byte)'0';
		
		yearNum = yearNum10 + yearNum1;
		yearDayCount = (yearNum) * 365;
		
		// Days before each month in a 365-day year, indexed by month minus one.
		intYearDay = new int[] {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
		
		int monthNum = (monthNum10 + monthNum1);
		yearDayOffset = intYearDay[monthNum-1] + (dateNum10 + dateNum1);
		
		k = yearNum / 4;
		
		if(monthNum > 2){
			k++;
		}
		
		yearDayCount += yearDayOffset + (k);
		
		return yearDayCount;
	}
	
	public static KSTranslator getTranslator() {
		// Defaults to KOREAN here, so a translator reset by setTranslator(null) comes back as
		// KOREAN on the next call.
		if ( translator == null ) {
			translator = KSTranslator.KOREAN;
		}
		
		return translator;
	}

	/**
	 * Checks length and character classes of a private key password.
	 */
	@Deprecated
	public static boolean isValidPassword(byte[] priKeyPWD) throws KSException {
		// Checks run in order and the first failure throws. Under ten bytes gives -1501, and a
		// single quote, backslash, pipe or double quote gives -1505 at its first occurrence. After
		// that, a missing letter, digit or special character gives -1502, -1503 or -1504. The
		// method never returns false.
		if ( priKeyPWD.length < 10 ) {
			throw new KSException(-1501);
		}
		
		// Check Password Strength for Valid Range
		boolean bFoundAlphabet = false;
		boolean bFoundNumber = false;
		boolean bFoundSpecial = false;
		
		for ( byte c : priKeyPWD ) {
			if ( c == '\'' || c == '\\' || c == '|' || c == '\"' ) {
				// 사용 불가 특수 문자
				throw new KSException(-1505);
			}
			
			if ( isAlphabetic(c) ) {
				bFoundAlphabet = true;
			}
			if ( isNumber(c) ) {
				bFoundNumber = true;
			}
			if ( isSpecialChar(c) ) {
				bFoundSpecial = true;
			}
		}
		
		if ( bFoundAlphabet == false ) {
			throw new KSException(-1502);
		}
		if ( bFoundNumber == false ) {
			throw new KSException(-1503);
		}
		if ( bFoundSpecial == false ) {
			throw new KSException(-1504);
		}
		
		return true;
	}

	/**
	 * Extends {@link #isValidPassword(byte[])} with checks for repeated and sequential characters.
	 */
	public static boolean isValidPasswordEx(byte[] priKeyPWD) throws KSException {
		// Because isValidPassword either returns true or throws, its codes take precedence over
		// every check below.
		if ( isValidPassword(priKeyPWD) != true ) {
			return false;
		}
		
		// check password duplication
		int samePasswordChars = 0;
		// Throws -1506 once three adjacent equal pairs occur in a row, that is four identical
		// bytes such as "aaaa". "aaa" passes because the count resets at the next different byte.
		for ( int i = 0 ; i < priKeyPWD.length-1 ; i++ ) {
			if ( priKeyPWD[i] == priKeyPWD[i + 1] ) {
				samePasswordChars++;
				if ( samePasswordChars == 3 ) {
					throw new KSException(-1506);
				}
			} else {
				if ( samePasswordChars > 0 ) {
					samePasswordChars = 0;
				}
			}
		}
		
		// check password pair
		int pairs = 0;
		// Compares each byte with the one two places ahead to find a repeated two-byte unit.
		// "abab" counts one, while "ababa" reaches two and throws -1507.
		for ( int i = 0 ; i < priKeyPWD.length-3 ; i++ ) {
			if ( priKeyPWD[i] == priKeyPWD[i+2] && priKeyPWD[i+1] == priKeyPWD[i+3] ) {
				pairs++;
				if ( pairs == 2 ) {
					// 중복 패턴 2개 이상
					throw new KSException(-1507);
				}
			} else {
				if (pairs > 0) {
					pairs = 0;
				}
			}
		}
		
		// check duplication patten.
		for ( int i = 0 ; i < priKeyPWD.length-5 ; i++ ) {
			// Any three bytes repeated immediately, such as "abcabc", throw -1508.
			if ( priKeyPWD[i] == priKeyPWD[i+3] && priKeyPWD[i+1] == priKeyPWD[i+4] && priKeyPWD[i+2] == priKeyPWD[i+5] ) {
				// 3자리 중복 패턴
				throw new KSException(-1508);
			}
		}
		
		// check consecutive ascending characters
		int ascendingNums = 0;
		// Byte values rising by one across four consecutive bytes, such as "abcd" or "1234", throw
		// -1509. The descending loop below uses the same code for runs such as "dcba".
		for ( int i = 0 ; i < priKeyPWD.length-1 ; i++ ) {
			if ( priKeyPWD[i] == priKeyPWD[i + 1] - 1 ) {
				ascendingNums++;
				if ( ascendingNums == 3 ) {
					throw new KSException(-1509);
				}
			} else {
				if ( ascendingNums > 0 ) {
					ascendingNums = 0;
				}
			}
		}
		
		// check consecutive descending characters
		int descendingNums = 0;
		for ( int i = 0 ; i < priKeyPWD.length-1 ; i++ ) {
			if ( priKeyPWD[i] == priKeyPWD[i + 1] + 1 ) {
				descendingNums++;
				if ( descendingNums == 3 ) {
					throw new KSException(-1509);
				}
			} else {
				if ( descendingNums > 0 ) {
					descendingNums = 0;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Big-endian order: 0x01020304 becomes {1, 2, 3, 4} and -1 becomes four 0xFF bytes.
	 */
	public static byte[] intToByte(int value) {
		return new byte[] {(byte)((value >>> 24) & 0xFF), (byte)((value >>> 16) & 0xFF), (byte)((value >>> 8) & 0xFF), (byte)(value & 0xFF)};
	}

	private static boolean isAlphabetic(byte b) {
		// Accepts ASCII a–z and A–Z only; bytes above 127 are negative in Java and never match.
		if ( (b >= 97 && b <= 122) || (b >= 65 && b <= 90) ) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isISOControl(char c) {
		// True for 0x00–0x1F and 0x7F–0x9F.
		return c <= 0x9F && (c <= 0x1F || c >= 0x7F);
	}
	
	private static boolean isNumber(byte b) {
		if ( b >= 48 && b <= 57 ) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Space counts as special because the first range starts at 32. The four characters that
	 * isValidPassword forbids also fall in these ranges, but that loop throws before reaching this
	 * call.
	 */
	private static boolean isSpecialChar(byte b) {
		// has special character (032 ~ 047 // 058 ~ 064 // 091 ~ 096 // 123 ~ 126)
		if ( (b >= 32 && b <= 47) || (b >= 58 && b <= 64) || (b >= 91 && b <= 96) || (b >= 123 && b <= 126) ) {
			return true;
		}
		
		return false;
	}
	
	public static int diffTime(byte[] time1, byte[] time2) {
		// Positive when time2 is later than time1, measured in getTimeNum's day units.
		return getTimeNum(time2) - getTimeNum(time1);
	}
	
	public static byte[] readFile(String filePath) throws IOException {
		// A null or empty path and a missing file throw IOException, but an existing empty file
		// returns null rather than an empty array.
		if ( filePath == null || filePath.length() == 0 ) {
			throw new IOException("invalid path");
		}
        
		File f = new File(filePath);
		if ( f.exists() == false ) {
			throw new IOException("no exist keyfile");
		}
		
		byte[] fileData = null;
		
		int file_size = (int)f.length();
		
		if ( file_size == 0 ) {
			return null;
		}
        fileData = new byte[file_size];
        FileInputStream f_in = new FileInputStream(filePath);
        f_in.read(fileData);
        f_in.close();

        return fileData;
	}

	public static char forDigit(int digit, int radix) {
		// An out-of-range digit or radix returns '\0'. Letters come out lowercase, so forDigit(11,
		// 16) gives 97 + 1, which is 'b'.
		if ( (digit >= radix) || (digit < 0) ) {
			return '\0';
		}
		if ( (radix < 2) || (radix > 36) ) {
			return '\0';
		}
		
		char ch = 48;
		
		if ( digit < 10 ) {
			ch = (char)(48 + digit);
		} else {
			ch = (char)(97 + digit - 10);
	    }
	    
	    return ch;
	}
	
    public static String getVersion() {
        return ver;
    }
    
    /**
     * Data is random reset and fill with zero.
     */
    public static void removeBytes(byte[] bytes) {
    	if ( bytes == null ) {
    		return;
    	}
    	
    	
    	// Random bytes are written first and zeros after them, so the array always ends all zero;
    	// a null array is ignored.
    	random.nextBytes(bytes);
    	
    	for (int i = 0; i < bytes.length; i++) {
    		bytes[i] = (byte)0x00;
    	}
    }
    
	public static void saveFile(String filePath, byte[] byteData) throws IOException {
		// Opens the file in append mode, so existing content is kept and the bytes go after it.
		// saveFileAppend lets the caller choose truncation instead.
		FileOutputStream fOut = new FileOutputStream(filePath, true);

		fOut.write(byteData);
		fOut.close();
	}
	
	public static void saveFile(String filePath, byte[] byteData, int offset, int length) throws IOException {
		FileOutputStream fOut = new FileOutputStream(filePath, true);

		fOut.write(byteData, offset, length);
		fOut.close();
	}
	
	public static void saveFileAppend(String filePath, byte[] byteData, boolean append) throws IOException {
		FileOutputStream fOut = new FileOutputStream(filePath, append);
		
		fOut.write(byteData);
		fOut.close();
	}

    public static void setLanguage(int type) {
    	// Any other type leaves the current translator unchanged.
    	if ( type == TYPE_LANGUAGE_KR ) {
    		setTranslator(KSTranslator.KOREAN);
    	}
    	if ( type == TYPE_LANGUAGE_US ) {
    		setTranslator(KSTranslator.ENGLISH);
    	}
    }

	public static void setTranslator(KSTranslator translator) {
		KSUtil.translator = translator;
	}

	/** signCert.der in the certificate folder; a path that already names a .der/.cer file stays. */
	public static String makeSignCertFilePath(String path) {
		// "/certs" and "/certs/" both become "/certs/signCert.der", while a null path returns
		// null.
		if (path == null) return null;
		if (path.endsWith(".der") || path.endsWith(".cer")) return path;
		return path.endsWith("/") ? path + "signCert.der" : path + "/signCert.der";
	}

	/** signPri.key in the certificate folder; a path that already names a .key file stays. */
	public static String makeKeyFilePath(String path) {
		// Follows the same rule as makeSignCertFilePath, except that only a .key ending is kept as
		// is.
		if (path == null) return null;
		if (path.endsWith(".key")) return path;
		return path.endsWith("/") ? path + "signPri.key" : path + "/signPri.key";
	}

	/**
	 * The password typed on the secure keypad: encData is AES-CBC (zero IV, PKCS#5 padding) under
	 * encKey (16, 24 or 32 bytes).
	 */
	public static byte[] getPasswdFromTranskeyEncData(byte[] encData, byte[] encKey) throws KSException {
		try {
			// The IV is sixteen zero bytes. Every failure, including a key that is not 16, 24 or
			// 32 bytes and a padding error from a wrong key, is reported as KS_INVALID_PASSWORD.
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(encKey, "AES"),
					new javax.crypto.spec.IvParameterSpec(new byte[16]));
			return c.doFinal(encData);
		} catch (Exception e) {
			throw new KSException(KSException.KS_INVALID_PASSWORD);
		}
	}

	/** Copies the certificate tree under src into dst (existing files are kept). */
	public static void copyCertificate(File src, File dst, android.content.Context ctx) {
		// listFiles returns null when src is not a readable directory, and then nothing is
		// created, not even dst.
		File[] list = src.listFiles();
		if (list == null) return;
		dst.mkdirs();
		for (File f : list) {
			File target = new File(dst, f.getName());
			if (f.isDirectory()) {
				copyCertificate(f, target, ctx);
			} else if (!target.exists()) {
				// An IOException skips only this file, with no report. An empty source, for which
				// readFile returns null, is written as a zero-length file. Because target did not
				// exist, saveFile's append mode simply creates it.
				try {
					byte[] data = readFile(f.getPath());
					saveFile(target.getPath(), data != null ? data : new byte[0]);
				} catch (IOException ignored) {
				}
			}
		}
	}
}
