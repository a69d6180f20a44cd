/*
 * Binds the Java side to the native library CertJavaClient: the static initializer loads it when
 * the class is first initialized, and every method after getNativeErr is a native declaration
 * whose body lives in that library. CAFido and CAOneTimePassword reach it through getInstance,
 * call a native, and on a null result read getNativeErr to fill their own error field, so the
 * static error field here is where the code they report on failure comes from.
 */
package com.zenvotro.cert.ca;

public class CANative {	
	static {		
		System.loadLibrary("CertJavaClient");
	}		
	       public static final int BRIEF_SIGN_BUF = 512;
		   
		   public static final int SIGN_ALGID_SHA1RSA   = 2;
		   public static final int SIGN_ALGID_SHA256RSA = 20;
		
		   private static long ctxPtr = 0;
		   private static long sessPtr = 0;
		   /**
		    * Error code read through getNativeErr; CAFido and CAOneTimePassword copy it into their
		    * own error field after a failed call, narrowing it back to int, and Java code in this
		    * class assigns it only in this initializer.
		    */
		   public static int error = 0;
		   
		   private static CANative instance;
		   
		   /**
		    * Builds the single instance lazily on the first call and returns that same object
		    * afterwards; the private constructor leaves this as the only way to get one, and the
		    * non-static natives such as pkcs1Verify and the cmp methods need an instance as
		    * receiver.
		    */
		   public static CANative getInstance() {
		      if(instance == null) {
		         instance = new CANative();		         
		      }
		      
		      return instance;
		   }
		   
		   private CANative() {
		      
		   }
		   
		   /**
		    * Returns error widened to long; since the source is an int field, casting it back to
		    * int, as the wrappers do, loses nothing.
		    */
		   public static long getNativeErr() {
		      return error;
		   }
	  /**
	   * CAFido.open and CAOneTimePassword.open treat true as success and reset their error to 0,
	   * and on false copy getNativeErr into it.
	   */
	  public native static boolean open();
	  public native static void close();	  
	  
	       public native static byte[][] genRSAKey(byte[] Passwd);
		   public native static byte[] getCert(byte[] Passwd);
		   public native static byte[] importKeyAndCert(byte[] Passwd, byte[] Cert, byte[] Prikey, byte[] Licence);
		   public native static byte[][] exportKeyAndCert(byte[] Cert, byte[] Passwd, byte[] Licence);
		   public native static int delKeyAndCert(byte[] Cert, byte[] Passwd);
		   public native static int verifyLicense(byte[] Licence, byte[] LicenceSign);
		   public native        int pkcs1Verify(byte[] PlainText, int PlainTextLength, byte[] Signature, int SignatureLength, byte[] SignerCert, int SignerCertLength);
		   public native        int selfUserVerify(byte[] UserInfo, String KeyWord, byte[] PlainText, byte[] SignerCert);
		   public native        int CmsSignTAP(byte[] PlainText, byte[] SignerCert, byte[] UserInfo, byte[] KeyWord, byte[] UserExInfo, int bCounterSign);
		   public native        int CmsSignHashTAP(byte[] Hash, byte[] SignerCert, byte[] UserInfo, byte[] KeyWord, byte[] UserExInfo, byte[] NotUse, int bCounterSign);
		   public native        int CmsSignFileTAP(byte[] InDir, byte[] InFile, int InFileLen, byte[] OutDir, int OutDirLen, byte[] SignerCert, int SignerCertLen,
		                                           byte[] UserInfo, int UserInfoLen, byte[] KeyWord, int KeyWordLen, byte[] UserExInfo, int bCounterSign, int bAppendTSA);
		   public native        int[] PKCS10CertReq(byte[] KeyWord, int KeyWordLen, byte[] PKey, int PKeyLen, String SubjectDN, String SignatureAlgorithm, String Attribute, String Password, String hWin,
					                                String keySize, int keyGenerationAlgorithm);
		   
		   public native        int EnvIDNandRandom(byte[] Cert, byte[] UserInfo, int UserInfoLen, byte[] IDN, int IDNLen, byte[] SignerCert, int SignerCertLen);
		   public native        int EnvIDNandRandomWhitoutIDN(byte[] Cert, byte[] UserInfo, int UserInfoLen, byte[] SignerCert, int SignerCertLen);
		   
		   public native static byte[] getSign(byte[] Passwd, byte[] Cert, byte[] HashData);
		   public native static byte[] getSignWithHash(byte[] Passwd, byte[] Cert, byte[] Hash);
		   public native static byte[] encAesCTR(byte[] Passwd, byte[] Iv, byte[] Data);
		   public native static byte[] decAesCTR(byte[] Passwd, byte[] Iv, byte[] Data);
		   public native static int verifySign(byte[] Data, byte[] Kanon_Pos, byte[] SessionId);
		   public native static int verifySignWithHash(byte[] Hash, byte[] Cert, byte[] Kanon_Pos);
		                                                    
		   /**
		    * CAOneTimePassword.genECDHKey passes its password here and treats a null result as
		    * failure.
		    */
		   public native static byte[][] genECDHKey(byte[] Param);
		   public native static byte[] genAesKey(byte[] Param);
		   public native static byte[] getConvPwd(byte[] Offset);
		      
		   public native        int ZenvotroSignTAP(byte[] PlainText, byte[] SignerCert, byte[] UserInfo, byte[] KeyWord, byte[] UserExInfo, int bCounterSign);
		   public native        int ZenvotroSignHashTAP(byte[] Hash, byte[] SignerCert, byte[] UserInfo, byte[] KeyWord, byte[] UserExInfo, byte[] NotUse, int bCounterSign);
		   
		   public native int cmpGetKmCert(byte[] kmcert);
		   public native int cmpGetUserCert(byte[] UserCert);
		   public native int cmpGetKmKey(byte[] kmKey);
		   public native int cmpGetUserKey(byte[] UserKey);
		   
		   public native int cmpIssueInit(String Reference, String Code, byte[] KmCert, int KmCertLen, int ReqColumnData, int ReqClientKm);
		   public native int cmpUpdateInit(byte[] UserInfo, byte[] Password, byte[] KeyWord, int ReqColumnData, int ReqClientKm);
		   public native int cmpRevokeInit(int operationNum, byte[] Reference, byte[] Code, byte[] ReqColumnData, byte[] ReqClientKm);
		   
		   
		   public native int cmpIssueInitTAP(String Reference, String Code, byte[] KmCert, int KmCertLen, int ReqColumnData, int ReqClientKm);
		   public native int cmpUpdateInitTAP(byte[] UserInfo, byte[] Password, byte[] KeyWord, int ReqColumnData, int ReqClientKm);
		   public native int cmpRevokeInitTAP(int operationNum, byte[] Reference, byte[] Code, byte[] ReqColumnData, byte[] ReqClientKm);		   
		   
		   public native int cmpIssueInitBill(String Reference, String Code, byte[] KmCert, int KmCertLen, int ReqColumnData, int ReqClientKm);
		   public native int cmpUpdateInitBill(byte[] UserInfo, byte[] Password, byte[] KeyWord, int ReqColumnData, int ReqClientKm);
		   
		   public native int cmpIssue1(byte[] Cert, int CertLen);
		   public native int cmpIssue2(byte[] Cert, byte[] outReq, int inLen, int reqLen);
		   public native int cmpIssue3(byte[] Cert, byte[] UserCert, int reqLen, int outlen);
		   public native int cmpIssueFinal();
		   
		   public native int cmpUpdate1(byte[] Cert);
		   public native int cmpUpdate2(byte[] outReq, byte[] Cert, int reqLen);
		   public native int cmpUpdate3(byte[] Cert, byte[] UserCert, int reqLen);
		   public native int cmpUpdateFinal();
		   public native int cmpDeleteKey(int idxKey);
		   
		   public native int cmpRevoke1(byte[] outReq);
		   public native int cmpRevoke2(byte[] Cert);	   
		   public native void cmpRevokeFinal();	   
		   public native void cmpGetErrMsg(byte[] ErrMsg);
		       
	       /**
	        * CAOneTimePassword.makeOTPValue passes its certificate DER, counter or challenge, user
	        * ID and pin to the four parameters of makeOTPValue in that order, and treats a null
	        * return as failure.
	        */
	       public native static byte[] makeSymmOTPValue(byte[] Key, byte[] CounterOrChallenge, byte[] Code, byte[] Extension);
	       public native static byte[] makeOTPValue(byte[] PriKey, byte[] CounterOrChall, byte[] Parameter, byte[] Pin);
	       public native static byte[][] genSymmOTPKey(byte[] Param, byte[] Code);
	       
	       public native static byte[] getR(byte[] Kanon_enc_key, byte[] UserId);	
	       
	       //fido
	       public native static byte[][] genECDSAKey(byte[] Pin);	       
	       /**
	        * For this group, CAFido treats a null array from genECDSAKey, getAttSign or
	        * getECDSASign as failure and then reads getNativeErr, while the int returned by
	        * delECDSAKey, verifyECDSASign, changePIN and deletePIN is stored directly as its error
	        * code.
	        */
	       public native static int delECDSAKey(byte[] Pin, byte[] PrivKey);	   
	       public native static int verifyECDSASign(byte[] Cert, byte[] Hash, byte[] Sign);
	       public native static byte[][] getAttSign(byte[] Hash);
	       public static native byte[] getECDSASign(byte[] PrivKey, byte[] Pin, byte[] Hash);
	       public native static int changePIN(byte[] OldPQR, byte[] NewPQR, byte[] Cert);
	       public native static int deletePIN(byte[] PIN, byte[] Cert);
		   
		   //TAP API
		   public native int BriefSignTAP(byte[] Data, byte[] SignerCert, byte[] UserInfo, byte[] KeyWord, int DataLen);
		   public native int BriefSignHashTAP(byte[] Data, byte[] SignerCert, byte[] UserInfo, byte[] KeyWord, int DataLen);
		   public native int CmsSignWithSigningTimeTAP(byte[] PlainText, byte[] SignerCert, byte[] UserInfo, byte[] KeyWord, byte[] UserExInfo, byte[] SigningTime, int bCounterSign);
		   public native int CmsSignHashWithSigningTimeTAP(byte[] Hash, byte[] SignerCert, byte[] UserInfo, byte[] KeyWord, byte[] SigningTime, int bCounterSign);
}
