/*
 * Static facade whose operation methods (signing, PIN change, key and certificate import, OTP,
 * attestation, TA install and removal) forward to one Methods implementation supplied through
 * registerApp. Each wrapper first calls isRegistered. Without an implementation it logs and
 * returns a failure value: -1 for int and long results, null for arrays, strings and Hashtables,
 * false for open, and nothing for void methods; installTa and uninstallTa report failure to their
 * listener instead. open and close keep mIsOpened in step. The TA install and uninstall callbacks
 * update stored preferences and Global's TA load status before passing the result on.
 */
package com.dalronia.openpasscore;

import android.app.Activity;

import com.dalronia.openpasscore.application.activity.ActivityMain;
import com.dalronia.openpasscore.certificate.CertInstaller;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.PreferencesUtil;
import com.dalronia.openpasscore.util.StringUtil;
import com.dalronia.openpasscore.webview.WvPopupHandler;

import java.util.Hashtable;

public class TapInterface {

    private static final String TAG = "TapInterface";
    /**
     * The implementation that all wrappers forward to. It is null until registerApp is called and
     * is replaced by any later registerApp call.
     */
    private static Methods instance = null;
    /**
     * Last result of open(). Only close() sets it back to false, and only while an implementation
     * is registered.
     */
    private static boolean mIsOpened = false;

    public static final int SIGN_ALGID_SHA1RSA	=	0x0002;
    public static final int SIGN_ALGID_SHA256RSA	=0x0014;	/*256bit*/

    public static final int BRIEF_SIGN_BUF = 512;	/*brief sign buffer size*/

    public static final int NEW = 1;
    public static final int RECOVERY = 2;

    private static final boolean mIsHistoryTransmitting = false;

    /**
     * Like the other int-returning wrappers, this returns -1 when no implementation is registered;
     * otherwise it returns the implementation's value unchanged.
     */
    public static int BriefSign(byte[] bContent, byte[] bSigner, byte[] bKS, byte[] bPassword, int seedAlgorithmID){

        if(isRegistered() == false){return -1;}
      return instance.BriefSign(bContent , bSigner  , bKS  , bPassword , seedAlgorithmID);

    }

    public static int BriefSignHash(byte[] bHashValue,
                                byte[] bSignerCert,
                                byte[] bKeyStorage,
                                byte[] bPassword,
                                int iHashAlg) {

        if(isRegistered() == false){return -1;}
        return instance.BriefSignHash(bHashValue,bSignerCert, bKeyStorage, bPassword, iHashAlg);

    }

    public static int CMSSign(byte[] bPlainOriginBuf,
                          byte[] bSignerCertBuf,
                          byte[] bPrivateKey,
                          byte[] bPassword,
                          byte[] bPolicy,
                          int algID) {

        if(isRegistered() == false){return -1;}
        return instance.CMSSign(bPlainOriginBuf, bSignerCertBuf, bPrivateKey, bPassword, bPolicy, algID);

    }

    public static int CMSSignHash(byte[] pBinbHashValue, byte[] bSignerCert,  byte[] bPrivateKey,
                              byte[] bPassword,  byte[] bPolicy, byte[] bAttrData, int algID) {

        if(isRegistered() == false){return -1;}
      return instance.CMSSignHash(pBinbHashValue, bSignerCert, bPrivateKey, bPassword, bPolicy, bAttrData, algID);

    }

    public static int CMSSignHashWithSigningTime(byte[] bHashVal,
                                             byte[] bSignerCert,
                                             byte[] bPrivateKey,
                                             byte[] bPriSignInfo,
                                             byte[] bPlainOriginBuf,
                                             int hashAlg) {

        if(isRegistered() == false){return -1;}
        return instance.CMSSignHashWithSigningTime(bHashVal, bSignerCert, bPrivateKey, bPriSignInfo, bPlainOriginBuf, hashAlg);

    }

    public static int ZenvotroSign(byte[] bPlainOriginBuf,
                             byte[] bSignerCertBuf,
                             byte[] bPrivateKey,
                             byte[] bPassword,
                             byte[] bPolicy,
                             int algID) {

        if(isRegistered() == false){return -1;}
        return instance.ZenvotroSign(bPlainOriginBuf, bSignerCertBuf, bPrivateKey, bPassword, bPolicy, algID);

    }

    public static int ZenvotroSignHash(byte[] pBinbHashValue,
                                 byte[] bSignerCert,
                                 byte[] bPrivateKey,
                                 byte[] bPassword,
                                 byte[] bPolicy,
                                 byte[] bAttrData,
                                 int algID) {

        if(isRegistered() == false){return -1;}
        return instance.ZenvotroSignHash(pBinbHashValue, bSignerCert, bPrivateKey, bPassword, bPolicy, bAttrData, algID);

    }

    /**
     * Returns null when unregistered, so callers must null-check the result before using it.
     */
    public static byte[] VIDRandom(byte[] bRand, byte[] bVidRand) {

        if(isRegistered() == false){return null;}
        return instance.VIDRandom(bRand, bVidRand);

    }

    public static int changePIN(byte[] bNewPIN,
                            byte[] bOldPIN,
                            byte[] bPMD) {

        if(isRegistered() == false){return -1;}
        return instance.changePIN(bNewPIN, bOldPIN, bPMD);

    }

    /**
     * The flag is cleared only after instance.close() returns, so if that call throws, isOpened()
     * still reports true. When unregistered, nothing is changed.
     */
    public static void close() {

        if(isRegistered() == false){return;}
        instance.close();
        mIsOpened = false;
    }

    /**
     * Returns null when unregistered rather than falling back to strErrMsg, so callers that show
     * the text must handle null.
     */
    public static String cmpErrMsg(int err_code, String strErrMsg) {
        if(isRegistered() == false){return null;}
        return instance.cmpErrMsg(err_code,strErrMsg);

    }

    /**
     * null here can also mean that no implementation is registered, not only a result from the
     * implementation.
     */
    public static byte[][] genECDSAKey(byte[] bAttr) {

        if(isRegistered() == false){return null;}
      return instance.genECDSAKey(bAttr);


  }

    public static byte[][] getAttSign(byte[] bChallenge) {

        if(isRegistered() == false){return null;}
        return instance.getAttSign(bChallenge);

    }

    public static int getCertError() {

        if(isRegistered() == false){return -1;}
        return instance.getCertError();

    }

    /**
     * The -1 failure value is widened to a long -1L here.
     */
    public static long getCertNativeErr() {

        if(isRegistered() == false){return -1;}
        return instance.getCertNativeErr();

    }

    public static int getFidoError() {

        if(isRegistered() == false){return -1;}
        return  instance.getFidoError();



  }

    public static int getOtpError() {

        if(isRegistered() == false){return -1;}
        return  instance.getOtpError();



    }

    public static byte[] getSign(byte[] bData, byte[] bPW, byte[] bAppInfo) {

        if(isRegistered() == false){return null;}
        return instance.getSign(bData, bPW, bAppInfo);


    }

    public static byte[] getUserCert() {

        if(isRegistered() == false){return null;}
        return instance.getUserCert();


    }

    public static byte[] getUserKey() {

        if(isRegistered() == false){return null;}
        return instance.getUserKey();

    }

    public static byte[] importKeyAndCert(byte[] bPlainKey,
                                      byte[] bPlainCert,
                                      byte[] bFinalPW,
                                      byte[] bPMD) {

        if(isRegistered() == false){return null;}
        return instance.importKeyAndCert(bPlainKey, bPlainCert, bFinalPW, bPMD);

    }

    /**
     * When unregistered, the listener is called at once with a fixed message and without a null
     * check, so a null listener throws there. On the registered path a null listener is tolerated.
     */
    public static void installTa(Activity activity, final CertInstaller.CertInstallerListener listener) {

        if(isRegistered() == false) {listener.onCertInstallResult(false, "보안 영역 설치 중 오류가 발생하였습니다."); return;}

        // A popup handler is created against ActivityMain.mWebView when Global has none, so the
        // progress message below has a handler to go to.
        WvPopupHandler wvPopupHandler = Global.getInstance().getWVPopupHandler();
        if (wvPopupHandler == null) {
            Global.getInstance().createPopupHandler(ActivityMain.mWebView);
            wvPopupHandler = Global.getInstance().getWVPopupHandler();
        }
        // The install-step progress message is set before instance.installTa is called.
        wvPopupHandler.updateSignProgressMsg(WvPopupHandler.SIGN_STEP_TA_INSTALL);

        LogUtil.i(TAG, "TA installing...");
        instance.installTa(activity, new CertInstaller.CertInstallerListener() {
            @Override
            public void onCertInstallResult(boolean success, String msg) {

                // Starts as the implementation's message. The success branch rewrites it as a
                // protection type and the failure branch prefixes it.
                String resultMessage = msg;

                if (success) {
                    // On success the implementation's message is stored as the protection type
                    // after renaming TALNOBEX_TEE to TEE and WHITEBOX to SWP. For example,
                    // "TALNOBEX_TEE" is stored as "TEE".
                    resultMessage = msg.replace("TALNOBEX_TEE", "TEE");
                    resultMessage = resultMessage.replace("WHITEBOX", "SWP");
                    LogUtil.i(TAG, "TA installed: " + resultMessage);

                    // Both values are stored through PreferencesUtil; only uninstallTa's success
                    // path clears them.
                    PreferencesUtil.putString("TZ_PROTECTION_TYPE", resultMessage);
                    PreferencesUtil.putBoolean("TZ_INSTALLED", true);
                } else {
                    // On failure the localized failure text is prepended with a colon, so a msg of
                    // "timeout" becomes "<failure text>:timeout".
                    String error_msg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_FAILED);
                    resultMessage = error_msg + ":" + resultMessage;
                    LogUtil.e(TAG, "TA installation failed: " + resultMessage);
                }

                // Reads the stored flag rather than success. A failed attempt after an earlier
                // successful install therefore still marks the TA as loaded, while a failure with
                // no earlier install leaves the status unchanged.
                if (PreferencesUtil.getBoolean("TZ_INSTALLED", false)){
                    Global.getInstance().setTaLoadStatus(true);
                }

                // The result is only forwarded when a listener was given; with a null listener it
                // is dropped.
                if (listener != null) {
                    listener.onCertInstallResult(success,resultMessage);
                }
            }
        });

    }

    /**
     * Logs an error each time it finds no implementation, so every wrapper call made before
     * registerApp leaves one log line.
     */
    public static boolean isRegistered() {
        if (instance == null) {
            LogUtil.e(TAG, "TapInterface Method is not registered.");
        }

        return (instance != null);
    }


    public static Hashtable<String, Object> issue(String getPinNo,
                                    String pinNo,
                                    byte[] pmd,
                                    int mode,
                                    boolean scratchMode) {

        if(isRegistered() == false){return null;}
        return instance.issue(getPinNo, pinNo, pmd, mode, scratchMode);

    }

    public static byte[] makeOTPValue(byte[] otpSeed,
                                  byte[] otpNonce,
                                  byte[] pmd,
                                  byte[] appPkg) {

        if(isRegistered() == false){return null;}
        return instance.makeOTPValue(otpSeed, otpNonce, pmd, appPkg);

    }

    /**
     * mIsOpened takes the implementation's result, so a failed open clears a flag that an earlier
     * successful open had set.
     */
    public static boolean open() {

        if(isRegistered() == false){return false;}
        mIsOpened = instance.open();
        return mIsOpened;

    }

    public static byte[][] registerOTP(byte[] qrData,
                                   byte[] pmd,
                                   byte[] appPkg) {

        if(isRegistered() == false){return null;}
        return instance.registerOTP(qrData, pmd, appPkg);

    }

    /**
     * Does nothing when unregistered, apart from isRegistered's log line.
     */
    public static void setBillFlag(int bill) {

        if(isRegistered() == false){return;}
        instance.setBillFlag(bill);

    }

    /**
     * Same precondition as installTa: when unregistered, a null listener throws as the fixed
     * failure message is delivered.
     */
    public static void uninstallTa(Activity activity, final CertInstaller.CertInstallerListener listener) {

        if(isRegistered() == false) {listener.onCertInstallResult(false, "보안 영역 제거 중 오류가 발생하였습니다."); return;}

        instance.uninstallTa(activity, new CertInstaller.CertInstallerListener() {
            @Override
            public void onCertInstallResult(boolean success, String msg) {

                // Only a successful removal clears the load status, the installed flag and the
                // protection type. On failure all three are kept and only a log line is written.
                if (success) {

                    Global.getInstance().setTaLoadStatus(false);
                    PreferencesUtil.putBoolean("TZ_INSTALLED", false);
                    PreferencesUtil.remove("TZ_PROTECTION_TYPE");

                } else {
                    LogUtil.e(TAG, "TA uninstallation failed: " + msg);
                }

                if (listener != null) {
                    listener.onCertInstallResult(success,msg);
                }
            }
        });

  }

    /**
     * Returns the same Hashtable result type as issue, or null when unregistered.
     */
    public static Hashtable<String, Object> update(byte[] bOldPassword,
                                               byte[] bNewPassword,
                                               byte[] bAlgorithmId,
                                               int mode,
                                               boolean scratchMode) {

        if(isRegistered() == false){return null;}
        return instance.update(bOldPassword, bNewPassword, bAlgorithmId, mode, scratchMode);

    }

    /**
     * Returns -1 when unregistered; otherwise the four arguments are passed on in the order
     * received.
     */
    public static int userVerify(byte[] data,
                             String userKey,
                             byte[] password,
                             byte[] appInfo) {


        if(isRegistered() == false){return -1;}
        return instance.userVerify(data, userKey, password, appInfo);
    }
    /**
     * Reports only what open() and close() through this class last recorded. It does not ask the
     * implementation and does not check registration.
     */
    public static boolean isOpened() {

      return mIsOpened;

  }

    /**
     * Contract that the registered implementation must fulfil. Each static wrapper above passes
     * its arguments positionally to the method of the same name.
     */
    public interface Methods {
        public int BriefSign(byte[] bContent,byte[] bSigner, byte[] bKS, byte[] bPassword, int seedAlgorithmID);

        public int BriefSignHash(byte[] bHashValue, byte[] bSignerCert, byte[] bKeyStorage, byte[] bPassword, int iHashAlg);

        public int CMSSign(byte[] bPlainOriginBuf, byte[] bSignerCertBuf, byte[] bPrivateKey, byte[] bPassword, byte[] bPolicy, int algID);

        public int CMSSignHash(byte[] pBinbHashValue, byte[] bSignerCert, byte[] bPrivateKey, byte[] bPassword, byte[] bPolicy, byte[] bAttrData, int algID);

        public int CMSSignHashWithSigningTime(byte[] bHashVal, byte[] bSignerCert, byte[] bPrivateKey, byte[] bPriSignInfo, byte[] bPlainOriginBuf, int hashAlg);

        public int ZenvotroSign(byte[] bPlainOriginBuf, byte[] bSignerCertBuf, byte[] bPrivateKey, byte[] bPassword, byte[] bPolicy, int algID);

        public int ZenvotroSignHash(byte[] pBinbHashValue, byte[] bSignerCert, byte[] bPrivateKey, byte[] bPassword, byte[] bPolicy, byte[] bAttrData, int algID);

        public byte[] VIDRandom(byte[] bRand, byte[] bVidRand);

        public int changePIN(byte[] bOldPIN, byte[] bNewPIN, byte[] bAppInfo);

        public void close();

        public String cmpErrMsg(int iErrCode, String strLocalErrMsg);

        public byte[][] genECDSAKey(byte[] bAttr);

        public byte[][] getAttSign(byte[] bChallenge);

        public int getCertError();

        public long getCertNativeErr();

        public int getFidoError();

        public int getOtpError();

        public byte[] getSign(byte[] bData, byte[] bPW, byte[] bAppInfo);

        public byte[] getUserCert();

        public byte[] getUserKey();

        public byte[] importKeyAndCert(byte[] bPlainKey, byte[] bPlainCert, byte[] bFinalPW, byte[] bAppInfo);

        public void installTa(Activity activity, final CertInstaller.CertInstallerListener listener);

        public Hashtable<String, Object> issue(String id, String pin, byte[] authdata, int field, boolean canResetPin);

        public byte[] makeOTPValue(byte[] seed, byte[] seedIdx, byte[] authdata, byte[] appInfo);

        public boolean open();

        public byte[][] registerOTP(byte[] qrData, byte[] authdata, byte[] appInfo);

        public void setBillFlag(int bill);

        public void uninstallTa(Activity activity, final CertInstaller.CertInstallerListener listener);

        public Hashtable<String, Object> update(byte[] oldAuth, byte[] newAuth, byte[] aaid, int field, boolean canResetPin);

        public int userVerify(byte[] bAuthData, String userKey, byte[] bAppInfo, byte[] bPubKey);

    }

    /**
     * Replaces any earlier implementation, and passing null returns every wrapper to its failure
     * value. mIsOpened is not reset, so isOpened() may still report an earlier open.
     */
    public static void registerApp(Methods app) {
        instance = app;
    }


}
