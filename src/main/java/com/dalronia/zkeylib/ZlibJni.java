package com.dalronia.zkeylib;

/**
 * Every method is a static native entry point, so argument order must match the native side
 * exactly; most return an int status code.
 */
public class ZlibJni {

    public static final String TAG = "ZlibJni";

    static {
        // The static block loads the native library once, on first use of the class; if it cannot
        // be found, class initialization fails and no native method here can be called.
        System.loadLibrary("zkeylib");
    }

    /**
     * ZK_OK and lastError are mutable statics, not constants, so any caller can overwrite them and
     * every thread shares them.
     */
    public static int ZK_OK = 0;
    public static int lastError = 0;

    // zlib 모드 설정
    public static native void setZlibMode(int mode);

    //작업 완료
    public static native int release();


    // zlib 모듈을 시작한다.
    public static native int init(String szIniPath, String szDataPath);


    // 모듈 동작 준비 여부를 리턴한다.
    public static native boolean isReady();


    // 채번 명령을 수행한다.
    public static native int vidRandom(byte[] szAccCode, byte[] pVsn, byte[] pVrn);


    // 해시값으로 전자 서명한다.
    public static native int signWithHash(byte[] szAltSvrData, byte[] szPwd, byte[] PriKey, byte[] szMsg);


    // CMS 전자서명
    public static native int cmsSign(byte[] szPwd, byte[] pCert, byte[] PriKey, byte[] pszSource, byte[] pSigned);


    // 해시값으로 CMS 전자서명
    public static native int cmsSignHash(byte[] szAltSvrData, byte[] szPwd, byte[] pCert, byte[] PriKey, byte[] pszSource, byte[] pSigned);


    // 서명 시각을 포함하여 CMS 전자서명
    public static native int cmsSignWithSigningTime(byte[] szPwd, byte[] pCert, byte[] PriKey, byte[] szSigningTime, byte[] pszSource, byte[] pSigned);


    // 서명 시각을 포함하여 해시값으로 CMS 전자서명
    public static native int cmsSignHashWithSigningTime(byte[] szPwd, byte[] pCert, byte[] szSigningTime, byte[] pszSource, byte[] pSigned);



    // 인증서와 개인키를 등록한다.
    public static native int importCertAndKey(byte[] szAltSvrData, byte[] szSvcId, byte[] pPwd, byte[] pCert, byte[] pPrikey);


    // PIN 을 삭제한다.
    public static native int deletePin(byte[] szAltSvrData, byte[] szAccCode);


    // 데이터를 삭제한다.
    public static native int deleteData(byte[] szAltSvrData);


    // 인증서를 리턴한다.
    public static native int getCert(byte[] szAltSvrData, byte[] pCert);



    // 개인키를 리턴한다.
    public static native int getPriKey(byte[] szAltSvrData, byte[] szAccCode, byte[] Prikey);


    // DER 구조의 개인키를 리턴한다.
    public static native int getPrivateKeyDer(byte[] szAltSvrData, byte[] szAccCode, byte[] Prikey);




    // 사용자가 입력한 PIN 을 검증한다.
    public static native int userVerify(byte[] szAltSvrData, byte[] szAccCode, byte[] szSvcId, byte[] szPin);


    // 간결서명
    public static native int briefSign(byte[] szAltSvrData, byte[] szDigest, byte[] szPin, byte[] szSign);

    // 간결서명. Hash 로 서명 요청을 하는 경우이다.
    public static native int briefSignHash(byte[] szAltSvrData, byte[] szDigest, byte[] szPin, byte[] szSign);


    // PIN 번호 변경
    public static native int changePin(byte[] szAltSvrData, byte[] ZkOldPin, byte[] ZkPin);


    // 파일 CMS 전자서명
    public static native int cmsSignFile(byte[] szAltSvrData, byte[] szPwd, byte[] pCert, byte[] szSignFile, byte[] szSourceFile, byte[] pPriKey,byte[] szSigningTime);


    // ZENVOTRO 전자서명
    public static native int zenvotroSign(byte[] pAltSvrData, byte[] pPriKey, byte[] pPwd, byte[] pIn, byte[] pSign);
    /**
     * Unlike zenvotroSign, this variant takes an extra leading buffer before the other arguments.
     */
    public static native int zenvotroSignHash(byte[] pLastErrCode, byte[] pAltSvrData, byte[] pPriKey, byte[] pPwd, byte[] pIn, byte[] pSign);
}
