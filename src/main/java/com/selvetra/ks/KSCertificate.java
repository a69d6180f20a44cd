package com.selvetra.ks;

import com.zenvotro.cert.ca.KSException;
import com.zenvotro.cert.ca.KSUtil;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A user certificate as stored on the device: the decoded X.509 fields (KSX509Util) plus where it
 * lies: its folder (signCert.der / signPri.key, kmCert.der / kmPri.key) or explicit file paths.
 */
public class KSCertificate extends KSX509Util {

	private final byte[] certBytes;
	private final String dirPath;
	private final String certPath;
	private final String keyPath;

	public KSCertificate(byte[] cert, String path) throws KSException {
		// Certificate and key files lie in the folder under KSUtil's standard names.
		this(cert, path, KSUtil.makeSignCertFilePath(path), KSUtil.makeKeyFilePath(path));
	}

	public KSCertificate(byte[] cert, String path, String certPath, String keyPath) throws KSException {
		super(cert);
		this.certBytes = cert;
		this.dirPath = path;
		this.certPath = certPath;
		this.keyPath = keyPath;
	}

	public String getPath() {
		return dirPath;
	}

	public String getDirPath() {
		return dirPath;
	}

	public String getCertPath() {
		return certPath;
	}

	public String getKeyPath() {
		return keyPath;
	}

	public byte[] getCertByteArray() {
		return certBytes;
	}

	public byte[] getKeyByteArray() {
		// Read from disk on every call; null when the file is missing or unreadable.
		return readOrNull(keyPath);
	}

	public byte[] getKmCertByteArray() {
		// KM files are always taken from the folder, even when explicit cert and key paths were
		// given.
		return readOrNull(inDir("kmCert.der"));
	}

	public byte[] getKmKeyByteArray() {
		return readOrNull(inDir("kmPri.key"));
	}

	public boolean isKeyFileExist() {
		return keyPath != null && new File(keyPath).exists();
	}

	/** The fields could be decoded and the certificate has a subject. */
	public boolean isValidFormat() {
		return subject != null && subject.commonName != null && expirationDate != null;
	}

	public boolean isExpired() {
		return getExpirationDate().getTimeInMillis() < System.currentTimeMillis();
	}

	/** -1 expired, 0 expires within 30 days, 1 valid for more than 30 days. */
	public int isExpiredTime() {
		// The UTC calendar gives the same epoch milliseconds as currentTimeMillis; the zone does
		// not change diff.
		long diff = getExpirationDate().getTimeInMillis() - Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
		if (diff < 0) return -1;
		// 30 days is 2,592,000,000 ms, above int's maximum, so the 30L keeps the product from
		// overflowing. Exactly 30 days left gives 0.
		if (diff > 30L * 24 * 60 * 60 * 1000) return 1;
		return 0;
	}

	public String getIssuerCn() {
		// Raw name bytes are decoded with the platform default charset.
		return issuer.commonName == null ? "" : new String(issuer.commonName);
	}

	public String getSubjectName() {
		return getSubjectNameOnly();
	}

	public String getIssuerName() {
		try {
			return getIssuerOrg();
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		}
	}

	public byte[] getPublicKey() {
		return getSubjectPublicKey_ByteArray();
	}

	/** SHA-1 of the encoded certificate, upper-case hex. */
	public String getCertHashHex() {
		try {
			return KSHex.encodeUpper(MessageDigest.getInstance("SHA-1").digest(certBytes));
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}

	public String getUserNoticeStr() {
		try {
			byte[] notice = getUserNotice();
			// Any failure, or no notice, gives "".
			return notice == null ? "" : new String(notice, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private String inDir(String name) {
		// Both "/a/b" and "/a/b/" give "/a/b/kmCert.der".
		return dirPath.endsWith("/") ? dirPath + name : dirPath + "/" + name;
	}

	private static byte[] readOrNull(String path) {
		try {
			// A null path, a missing file or a read error gives null; this never throws.
			return path == null || !new File(path).exists() ? null : KSUtil.readFile(path);
		} catch (IOException e) {
			return null;
		}
	}
}
