/*
 * Gives one shared object whose methods are almost all native calls into the "espider" library:
 * listing certificate paths, reading PKCS#12 and certificate details, importing and exporting, and
 * checking or changing a password. The library is loaded when the class is first initialized, so
 * every native method can be called on the instance that getInstatnce returns. Collection
 * arguments are handed straight to the native side, and the results come back as an int, a boolean
 * or a String.
 */
package com.alvilor.espider;

import java.util.ArrayList;
import java.util.HashMap;

public class Cert
{
	@SuppressWarnings("unused")
	private Cert()
	{
		
	}
	

	/**
	 * Being volatile keeps the check outside the lock from seeing a half-constructed instance.
	 */
	private static volatile Cert single;

	/**
	 * Runs once, when the class is initialized; if the library cannot be found, an
	 * UnsatisfiedLinkError makes the class unusable.
	 */
	static 
	{
		System.loadLibrary( "espider" );
	}
	
	public static Cert getInstatnce( )
	{
		if ( single == null )
		{
			// Only one thread at a time gets past here, so two callers that both saw null do not
			// each build an instance.
			synchronized ( Cert.class )
			{
				// The second check covers a thread that waited on the lock while another thread
				// created the instance.
				if ( single == null ) {
					single = new Cert();
				}
			}
		}
		
		return single;
	}
	
	public native String getSystemPath();
	
	public native int getCertificationPaths(String path,ArrayList<?> pathArrayList);
	
	public native int getCertificationsFromPath(String path,ArrayList<?> certArrayList);
	
	public native int getExternal(ArrayList<?> arrayList);
	
    
	/**
	 * Holds three int values, 0 to 2; nothing shown here passes them to getP12Info's code
	 * argument.
	 */
	public static class P12InfoOption{
		public static final int	NUMBER_P12INFO_UNIQUENAME  = 0;  
	    public static final int NUMBER_P12INFO_SUBJECTNAME  = 1;  
	    public static final int NUMBER_P12INFO_SUBJECTCN  = 2; 	
	}
	
	
	public native String getP12Info(String P12_path,String password,int code);
	
	/*************************************************/
	/*				import / export
	/*************************************************/
	
	public native boolean importCertification(String keyPath,String password,String certPath,String path,String _newName);
	
	public native boolean importCertificationB64(String keyb64,String password,String certData,String certb64,String _newName);
	
	public native boolean exportCertification(String keyPath, String password,String certPath,String certPathB64,String _newName);
	
	public native String exportCertificationB64(String keyPath,String password,String certPathB64,String _newName);
	
	/*************************************************/
	/*				cert - encryption
	/*************************************************/
	public native boolean checkPassword(String path,String password);
	
	public native boolean changePassword(String path,String oldPwd,String newPwd);
	
	/**
	 * String keys named for certificate fields; none of the Java code shown here reads them.
	 */
	public static final String CERT_DER_FILE_PATH = "cert.der.path";
	public static final String CERT_KEY_FILE_PATH = "cert.key.path";
	public static final String CERT_FINGER_PRINT_MD5 = "cert.fingerprint.MD5";
	public static final String CERT_FINGER_PRINT_SHA1 = "cert.fingerprint.SHA1";
	public static final String CERT_EXT_POLICY_ID = "cert.extension.policyid";
	public static final String CERT_KEY_ALGORISM = "cert.key.algorism";
	public static final String CERT_SIGNATURE_ALGORISM = "cert.signature.algorism";
	public static final String CERT_VERSION = "cert.version";
	public static final String CERT_SERIAL = "cert.serialNumber";
	public static final String CERT_SUBJECT_NAME_CN = "cert.subjectname.CN";
	public static final String CERT_SUBJECT_NAME_OU = "cert.subjectname.OU";
	public static final String CERT_SUBJECT_NAME_O = "cert.subjectname.O";
	public static final String CERT_SUBJECT_NAME_C = "cert.subjectname.C";
	public static final String CERT_ISSURE_NAME_CN = "cert.issuername.CN";
	public static final String CERT_ISSURE_NAME_OU = "cert.issuername.OU";
	public static final String CERT_ISSURE_NAME_O = "cert.issuername.O";
	public static final String CERT_ISSURE_NAME_C = "cert.issuername.C";
	public static final String CERT_VALIDITY_NOT_AFTER = "cert.validity.notAfter";
	public static final String CERT_VALIDITY_NOT_BEFORE = "cert.validity.notBefore";
	
	/**
	 * The two-argument public form only forwards to the private native getCertificationInfo2,
	 * while the three-argument overload is native itself.
	 */
	public boolean getCertificationInfo(String path,HashMap<?, ?> dict)
	{
		return getCertificationInfo2(path,dict);
	}

	private native boolean getCertificationInfo2(String path,HashMap<?, ?> dict);
	
	public native boolean getCertificationInfo(String certPath,String certPathB64,HashMap<?, ?> info);
	
}
