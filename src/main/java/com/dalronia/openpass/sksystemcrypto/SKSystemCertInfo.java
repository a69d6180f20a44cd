/*
 * Parses a DER certificate, given as raw bytes or as Base64, once at construction, then answers
 * read-only queries about its names, validity dates, public key, serial, algorithm and policy.
 * Every public getter first checks mCert, which stays null when parsing fails, and then returns
 * null or -1 instead of touching the certificate. Date getters go through getStrDate, which
 * formats in GMT or the device's default zone; the no-argument forms use the pattern yyyy.MM.dd
 * HH:mm:ss.
 */
package com.dalronia.openpass.sksystemcrypto;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SKSystemCertInfo extends SKDefine {
	public enum TimeZoneID {
		TIMEZONE_GMT,
		TIMEZONE_LOCAL
	}
	
	private X509Certificate mCert;
	private int mLastErrorCode = 0;
	private static final long LONG_LIMIT = 72057594037927808L;
	private static final String EXTENSION_CERTIFICATE_POLICY = "2.5.29.32";
	
	
	public SKSystemCertInfo(byte[] binCert) {
		init(binCert);
	}
	
	/**
	 * A new SimpleDateFormat is built on each call, so no formatter state is shared between calls;
	 * any zone other than GMT falls back to TimeZone.getDefault().
	 */
	private String getStrDate(TimeZoneID timezoneID, String format, Date date) { 
		String result = "";
		
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		if ( timezoneID == TimeZoneID.TIMEZONE_GMT )
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		else
			sdf.setTimeZone(TimeZone.getDefault());

		result = sdf.format(date);
		
		return result;
	}
	
	/**
	 * On a CertificateException the error code goes to the superclass field and mCert stays null,
	 * which every getter then treats as having no certificate.
	 */
	private void init(byte[] binCert) {
		reset();
		
		try {
			byte[] tmpCert = binCert;			
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			InputStream in = new ByteArrayInputStream(tmpCert);
			mCert = (X509Certificate)cf.generateCertificate(in);            
			  
			return;
		} catch (CertificateException e) {
			e.printStackTrace();
			super.mLastErrorCode = ERROR_CertificateException;
			mLastErrorString = "ERROR_CertificateException";
		}
	}
	
	public String getB64PublicKeyInfo() {
		if ( mCert == null )
			return null;
		
		return SKUtil.bin2b64(getPublicKeyInfo());
	}

	public String getCertPolicyIdString() {
		if ( mCert == null )
			return null;
		
		byte[] oids = mCert.getExtensionValue(EXTENSION_CERTIFICATE_POLICY);
		SKDEROid oidObj = new SKDEROid();
		// getExtensionValue returns null when the certificate has no policy extension; the raw
		// bytes are handed to SKDEROid.der2str with the argument 6.
		return oidObj.der2str(oids, 6);
	}
	
	public String getSubjectCommonName() {
		if ( mCert == null )
			return null;
		
		String subDN = getSubjectDN();
		String[] arrDN = subDN.split(",");	// split the DN at commas; the CN is expected first.
		
		String cn = null;
		// Example: for the DN CN=Alice,O=Org the result is Alice; if the first component is
		// anything else, null is returned even when a CN appears later.
		if (arrDN[0].startsWith("cn=") || arrDN[0].startsWith("CN=")) {
			cn = arrDN[0].substring(3);
		}
		
		return cn;
	}

	public String getIssuerDN() {
		if ( mCert == null )
			return null;
		
		return mCert.getIssuerDN().getName();
	}
	
	public String getIssuerName() {
		if ( mCert == null )
			return null;
		
		String subDN = getIssuerDN();
		String[] arrDN = subDN.split(","); // split the DN at commas and look for the O component.
		String cn = null;
		
		// Only the first O component is used: for CN=Root CA,O=Example the result is Example, and
		// it is null when no component starts with o= or O=.
		for ( int i = 0; i < arrDN.length; i++ ) {
			if ( arrDN[i].startsWith("o=") || arrDN[i].startsWith("O=") ) {
				cn = arrDN[i].substring(2);
				break;
			}
		}
		
		return cn;
	}

	public String getNotAfter() {
		if ( mCert == null )
			return null;
		
		return getNotAfter("yyyy.MM.dd HH:mm:ss");
	}
	
	public String getNotAfterGMT() {
		if ( mCert == null )
			return null;
		
		return getNotAfterGMT("yyyy.MM.dd HH:mm:ss");
	}
	
	public String getNotBefore() {
		if ( mCert == null )
			return null;
		
		return getNotBefore("yyyy.MM.dd HH:mm:ss");
	}
	
	public String getNotBeforeGMT() {
		if ( mCert == null )
			return null;
		
		return getNotBeforeGMT("yyyy.MM.dd HH:mm:ss");
	}
	
	public byte[] getPublicKeyInfo() {
		if ( mCert == null )
			return null;
		
		return mCert.getPublicKey().getEncoded();
	}
	
	public int getSerialNumber() {
		if ( mCert == null )
			return -1;
		
		// BigInteger.intValue keeps only the low 32 bits, so a serial wider than an int comes back
		// cut down and may be negative.
		return mCert.getSerialNumber().intValue();
	}
	
	public String getSignAlgorithmName() {
		if ( mCert == null )
			return null;
		
		return mCert.getSigAlgName();
	}
	
	public String getSignAlgorithmOidString() {
		if ( mCert == null )
			return null;
		
		return mCert.getSigAlgOID();
	}
	
	public String getSubjectDN() {
		if ( mCert == null )
			return null;
		
		return mCert.getSubjectDN().getName();
	}
	
	public int getVersion() {
		if ( mCert == null )
			return -1;
		
		return mCert.getVersion();
	}
	
	/**
	 * Returns 0 while the current time is inside the validity window and 1 once it has passed; -1
	 * covers both a window that has not started and an unparsed certificate.
	 */
	public int isExpired() {
		if ( mCert == null )
			return -1;
		
		try {
			mCert.checkValidity();
		} catch ( CertificateExpiredException e ) {
			return 1;
		} catch ( CertificateNotYetValidException e1 ) {
			return -1;
		}
		
		return 0;
	}
	
	public boolean isExpriredAfterDays(int offsetDays) {
		// Casting to long before multiplying keeps large offsets from overflowing int: 30 days
		// gives 2,592,000,000 ms, which is above Integer.MAX_VALUE.
		long offsetMillis = (long)offsetDays * 24L * 60L * 60L * 1000L;
		long expireMillis = mCert.getNotAfter().getTime();
		long now = System.currentTimeMillis();
		
		// True when the certificate ends before now plus the offset; a negative offsetDays tests a
		// moment in the past.
		if ( expireMillis < now + offsetMillis )
			return true;
		
		return false;
	}
	
	public SKSystemCertInfo(String b64Cert) {
		init(Base64.decode(b64Cert, Base64.DEFAULT));
	}

	
	/**
	 * Any SimpleDateFormat pattern can be passed; an invalid pattern makes the SimpleDateFormat
	 * constructor throw.
	 */
	public String getNotAfter(String format) {
		if ( mCert == null )
			return null;
		
		return getStrDate(TimeZoneID.TIMEZONE_LOCAL, format, mCert.getNotAfter());
	}
	
	public String getNotAfterGMT(String format) {
		if ( mCert == null )
			return null;
		
		return getStrDate(TimeZoneID.TIMEZONE_GMT, format, mCert.getNotAfter());
	}
	
	public String getNotBefore(String format) {
		if ( mCert == null )
			return null;
		
		return getStrDate(TimeZoneID.TIMEZONE_LOCAL, format, mCert.getNotBefore());
	}
	
	public String getNotBeforeGMT(String format) {
		if ( mCert == null )
			return null;
		
		return getStrDate(TimeZoneID.TIMEZONE_GMT, format, mCert.getNotBefore());
	}
}
