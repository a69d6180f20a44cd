/*
 * Routes key operations for one entry of a TotalCert to one of two backends, TapInterface or the
 * native ZlibJni, chosen by that entry's protection type. Signing, hash signing, VID random, PIN
 * verification and change, and key import each turn the backend's result code into a wrapper code
 * kept in lastErr, which callers read back through getLastErr. Successful operations record a
 * usage row through saveAndSubmitUseHistory, which then starts a background history submission
 * guarded so that only one runs at a time. getInstance initialises ZlibJni from Global's
 * application context, so that context must be set before the first call.
 */
package com.dalronia.openpasscore;

import com.dalronia.openpasscore.asynktask.ATTZHistory;
import com.dalronia.openpasscore.certificate.CertManager;
import com.dalronia.openpasscore.certificate.TotalCert;
import com.dalronia.openpasscore.common.Constant;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.database.dao.CertDetailDAO;
import com.dalronia.openpasscore.database.dao.TapUseHistoryDAO;
import com.dalronia.openpasscore.database.dao.TapUseHistorySendLogDAO;
import com.dalronia.openpasscore.database.dto.CertDetailDTO;
import com.dalronia.openpasscore.service.ClientContext;
import com.dalronia.openpasscore.util.DeviceUtil;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.PreferencesUtil;
import com.dalronia.openpasscore.util.Util;
import com.dalronia.zkeylib.ZlibJni;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class SecureStorageWrapper {
    public static final int ZK_OK = 0;
    public static final int ZK_ERROR_UNKNOWN = -4;
    public static final int ZK_ERROR_NOT_EXIST = -3;
    public static final int ZK_ERROR_NOT_INITIALIZED = -2;
    public static final int ZK_ERROR_FAIL = -1;
    public static final int ZK_ERROR_OUT_OF_MEMORY = -4002;
    public static final int ZK_ERROR_STORAGE = -4001;
    public static final int ZK_ERROR_ZKEYBOX = -3001;
    public static final int ZK_ERROR_KSHOP = -5001;
    public static final int ZK_ERROR_ENCODE_KEY = -2005;
    public static final int ZK_ERROR_DECODE_KEY = -2004;
    public static final int ZK_ERROR_SIGN = -2003;
    public static final int ZK_ERROR_ENCRYPT = -2002;
    public static final int ZK_ERROR_DECRYPT = -2001;
    public static final int ZK_ERROR_INVALID_SSN = -1004;
    public static final int ZK_ERROR_INVALID_PASSWORD = -1003;
    public static final int ZK_ERROR_INVALID_STATE = -1002;
    public static final int ZK_ERROR_INVALID_PARAM = -1001;
    /**
     * Both unknown-protection and unknown-sign-type failures store -1, the same value as
     * ZK_ERROR_FAIL, so lastErr alone cannot tell these cases apart.
     */
    public static int ERROR_UNKNOWN_PROTECTION = -1;
    public static int ERROR_UNKNOWN_SIGN_TYPE = -1;

    private static final String TAG = "SecureStorageWrapper";
    /**
     * Result of the most recent operation on the one shared instance; operations overwrite it, so
     * read it right after the call it belongs to.
     */
    private int lastErr;

    /**
     * Holder class whose instance is built when Singleton is first initialised, which happens on
     * the first getInstance call.
     */
    public static class Singleton {
        private static final SecureStorageWrapper instance = new SecureStorageWrapper();

        private Singleton() {
        }
    }

    private SecureStorageWrapper() {
    }

    /**
     * Singleton 패턴으로 구현된 클래스로 클래스의 객체는 getInstance를 통해서만 얻을 수 있다.
     *
     * @return SecureStorageWrapper
     */
    public static SecureStorageWrapper getInstance() {
        // ZlibJni.init runs on every getInstance call, not only the first, using the device key
        // and the app's files directory.
        ZlibJni.init(DeviceUtil.getDeviceKey(), Global.getInstance().getApplicationContext().getFilesDir().getAbsolutePath());
        return Singleton.instance;
    }

    /**
     * Builds a three-letter code from product, launch type and protection, in that order; for
     * example CERT, PUSH and "zbox" give "CPZ". A protection string other than the three listed
     * adds no letter, so CERT, BROWSER and "other" give "CW".
     */
    private static String getProductCode(Constant.PRODUCT_TYPE product, Constant.LAUNCH_TYPE launch, String protection) {
        String productCode = "";

        switch (product) {
            case OTP:
                productCode += "O";
                break;
            case CERT:
                productCode += "C";
                break;
            case FIDO:
                productCode += "F";
                break;
        }

        switch (launch) {
            case PUSH:
                productCode += "P";
                break;
            case APPTOAPP:
                productCode += "A";
                break;
            case BROWSER:
                productCode += "W";
                break;
            case STANDALONE:
                productCode += "S";
                break;
        }

        switch (protection) {
            case "zbox":
                productCode += "Z";
                break;
            case "tap":
                productCode += "T";
                break;
            case "npki":
                productCode += "N";
                break;
        }

        return productCode;
    }

    /**
     * Shuts down ZlibJni and closes TapInterface; any exception is only logged, and if
     * ZlibJni.release throws, TapInterface.close is not reached.
     */
    public static void release() {
        try {
            ZlibJni.release();
            TapInterface.close();
        } catch (Exception ex) {
            LogUtil.d(TAG, "check on release");
        }
    }

    public enum SIGN_TYPE {
        ZENVOTRO,
        CMS,
        ZENVOTRO_HASH,
        CMS_HASH,
        CMS_HASH_WITH_TIME, 
        BRIEF,
        BRIEF_HASH
    }

    /**
     * Signs data with the key of entry certIdxInList, passing pw to the backend as the password. A
     * positive native result is the signature length, so with 100 bytes of data the 4196-byte
     * buffer is cut down to that length; a zero or negative result is mapped into lastErr and null
     * is returned.
     */
    private byte[] sign(SIGN_TYPE type, TotalCert cert, int certIdxInList, byte[] data, byte[] pw) {
        // Avoid 4K bytes of buffer overflow
        byte[] buffer = new byte[data.length + 4096];
        int retVal;

        byte[] keyIDinTA = cert.getKeyIdInTA(certIdxInList);
        
        // Cleared first so that a success leaves lastErr at 0; only the failure paths below set it
        // again.
        this.lastErr = 0;

        // TapInterface is opened for this single call and closed in the finally block, which also
        // runs when open fails or an unknown type returns early.
        if (cert.isProtectionTap(certIdxInList)) {
            try {
                if (!TapInterface.open()) {
                    this.lastErr = 1120;
                    return null;
                }

                if (type == SIGN_TYPE.ZENVOTRO) {
                    // Only the ZENVOTRO, CMS and BRIEF types are handled here; the hash types belong
                    // to signHash.
                    retVal = TapInterface.ZenvotroSign(buffer, data, cert.getBinSignCert(), keyIDinTA, pw, 20);
                } else if (type == SIGN_TYPE.CMS) {
                    retVal = TapInterface.CMSSign(buffer, data, cert.getBinSignCert(), keyIDinTA, pw, 20);
                } else if (type == SIGN_TYPE.BRIEF) {
                    retVal = TapInterface.BriefSign(buffer, data, keyIDinTA, pw, 20);
                } else {
                    LogUtil.e(TAG, "Unknown signature type");
                    this.lastErr = ERROR_UNKNOWN_SIGN_TYPE;
                    return null;
                }
            } finally {
                TapInterface.close();
            }
        } else if (cert.isProtectionZKeyBox(certIdxInList)) {
            // The ZlibJni branch needs no open or close step and accepts the same three types.
            if (type == SIGN_TYPE.ZENVOTRO) {
                retVal = ZlibJni.zenvotroSign(buffer, data, cert.getBinSignCert(), keyIDinTA, pw);
            } else if (type == SIGN_TYPE.CMS) {
                retVal = ZlibJni.cmsSign(buffer, data, cert.getBinSignCert(), keyIDinTA, pw);
            } else if (type == SIGN_TYPE.BRIEF) {
                retVal = ZlibJni.briefSign(buffer, data, keyIDinTA, pw);
            } else {
                LogUtil.e(TAG, "Unknown signature type");
                this.lastErr = ERROR_UNKNOWN_SIGN_TYPE;
                return null;
            }
        } else {
            LogUtil.e(TAG, "Unknown Protection");
            this.lastErr = ERROR_UNKNOWN_PROTECTION;
            return null;
        }

        if (retVal > 0) {
            saveAndSubmitUseHistory(Constant.PRODUCT_TYPE.CERT, cert.getProtectionType(certIdxInList));
            return Arrays.copyOf(buffer, retVal);
        } else {
            // map native error codes to the wrapper's error codes
            if (retVal == -3607 ||
                    retVal == -3602
                    ) {
                // Two native codes collapse to 1105, and both -1101 and -3603 become -1.
                this.lastErr = 1105;
            } else if (retVal == -1101) {
        		this.lastErr = -1;
            } else if (retVal == -1001) {
        		this.lastErr = -2;
                // Only native -1001 becomes -2 and also raises the entry's fail count; a code with
                // no case here, such as -2003, is stored unchanged.
                cert.increaseFailCount(certIdxInList);
            } else if (retVal == -3) {
        		this.lastErr = -3;
            } else if (retVal == -3603) {
        		this.lastErr = -1;
            } else {
        		this.lastErr = retVal;
            }

            return null;
        }
    }

    /**
     * Same as sign, but the caller supplies the hash. With no reserved data the output buffer is
     * sized from the signing certificate.
     */
    private byte[] signHash(SIGN_TYPE type, TotalCert cert, int certIdxInList, byte[] data, byte[] reserved, byte[] hash) {
        // Avoid 4K bytes of buffer overflow
        byte[] buffer = new byte[((reserved == null) ? cert.getBinSignCert().length : reserved.length) + 4096];
        // For example, a null reserved with a 1500-byte signing certificate gives a 5596-byte
        // buffer, and a 200-byte reserved gives 4296 bytes.
        int retVal;

        byte[] keyIDinTA = cert.getKeyIdInTA(certIdxInList);

        this.lastErr = 0;

        if (cert.isProtectionTap(certIdxInList)) {
            try {
                if (!TapInterface.open()) {
                    TapInterface.close();
                    this.lastErr = 1120;
                    return null;
                }

                // Only the four hash types are accepted here; passing ZENVOTRO, CMS or BRIEF ends
                // in the unknown-type branch and returns null.
                if (type == SIGN_TYPE.ZENVOTRO_HASH) {
                    retVal = TapInterface.ZenvotroSignHash(buffer, data, reserved, cert.getBinSignCert(), keyIDinTA, hash, 20);
                } else if (type == SIGN_TYPE.CMS_HASH) {
                    retVal = TapInterface.CMSSignHash(buffer, data, reserved, cert.getBinSignCert(), keyIDinTA, hash, 20);
                } else if (type == SIGN_TYPE.CMS_HASH_WITH_TIME) {
                    retVal = TapInterface.CMSSignHashWithSigningTime(buffer, data, cert.getBinSignCert(), keyIDinTA, hash, 20);
                } else if (type == SIGN_TYPE.BRIEF_HASH) {
                    retVal = TapInterface.BriefSignHash(buffer, data, keyIDinTA, hash, 20);
                } else {
                    LogUtil.e(TAG, "Unknown signature type");
                    this.lastErr = ERROR_UNKNOWN_SIGN_TYPE;
                    return null;
                }
            } finally {
                TapInterface.close();
            }
        } else if (cert.isProtectionZKeyBox(certIdxInList)) {
            if (type == SIGN_TYPE.ZENVOTRO_HASH) {
                retVal = ZlibJni.zenvotroSignHash(buffer, data, reserved, cert.getBinSignCert(), keyIDinTA, hash);
            } else if (type == SIGN_TYPE.CMS_HASH) {
                retVal = ZlibJni.cmsSignHash(buffer, data, reserved, cert.getBinSignCert(), keyIDinTA, hash);
            } else if (type == SIGN_TYPE.CMS_HASH_WITH_TIME) {
                retVal = ZlibJni.cmsSignHashWithSigningTime(buffer, data, cert.getBinSignCert(), keyIDinTA, hash);
            } else if (type == SIGN_TYPE.BRIEF_HASH) {
                retVal = ZlibJni.briefSignHash(buffer, data, keyIDinTA, hash);
            } else {
                LogUtil.e(TAG, "Unknown signature type");
                this.lastErr = ERROR_UNKNOWN_SIGN_TYPE;
                return null;
            }
        } else {
            LogUtil.e(TAG, "Unknown Protection");
            this.lastErr = ERROR_UNKNOWN_PROTECTION;
            return null;
        }

        // On success this path sets ZK_OK explicitly and resets the entry's fail count before
        // recording usage.
        if (retVal > 0) {
            this.lastErr = ZK_OK;
            cert.resetFailCount(certIdxInList);
            saveAndSubmitUseHistory(Constant.PRODUCT_TYPE.CERT, cert.getProtectionType(certIdxInList));

            return Arrays.copyOf(buffer, retVal);
        } else {
            // map native error codes to the wrapper's error codes
            if (retVal == -3607 ||
                    retVal == -3602
                    ) {
                this.lastErr = 1105;
            } else if (retVal == -1101) {
        		this.lastErr = -1;
            } else if (retVal == -1001) {
        		this.lastErr = -2;
                // Same error mapping as sign: native -1001 is the one case that raises the entry's
                // fail count.
                cert.increaseFailCount(certIdxInList);
            } else if (retVal == -3) {
        		this.lastErr = -3;
            } else if (retVal == -3603) {
        		this.lastErr = -1;
            } else {
        		this.lastErr = retVal;
            }

            return null;
        }
    }

    public int getLastErr() {
        return this.lastErr;
    }

    /**
     * The fourth argument is forwarded to sign as the password bytes.
     */
    public byte[] zenvotroSign(TotalCert cert, int certIdxInList, byte[] data, byte[] reserved) {
        return sign(SIGN_TYPE.ZENVOTRO, cert, certIdxInList, data, reserved);
    }

    public byte[] cmsSign(TotalCert cert, int certIdxInList, byte[] data, byte[] reserved) {
        return sign(SIGN_TYPE.CMS, cert, certIdxInList, data, reserved);
    }

    public byte[] briefSign(TotalCert cert, int certIdxInList, byte[] data, byte[] reserved) {
        return sign(SIGN_TYPE.BRIEF, cert, certIdxInList, data, reserved);
    }

    public byte[] zenvotroSignHash(TotalCert cert, int certIdxInList, byte[] data, byte[] reserved, byte[] hash) {
        return signHash(SIGN_TYPE.ZENVOTRO_HASH, cert, certIdxInList, data, reserved, hash);
    }

    public byte[] cmsSignHash(TotalCert cert, int certIdxInList, byte[] data, byte[] reserved, byte[] hash) {
        return signHash(SIGN_TYPE.CMS_HASH, cert, certIdxInList, data, reserved, hash);
    }

    public byte[] cmsSignHashWithSigningTime(TotalCert cert, int certIdxInList, byte[] data, byte[] hash) {
        // Passes a null reserved, so signHash sizes the buffer from the signing certificate.
        return signHash(SIGN_TYPE.CMS_HASH_WITH_TIME, cert, certIdxInList, data, null, hash);
    }

    public byte[] briefSignHash(TotalCert cert, int certIdxInList, byte[] data, byte[] hash) {
        return signHash(SIGN_TYPE.BRIEF_HASH, cert, certIdxInList, data, null, hash);
    }

    /**
     * Returns the VID random value for the entry, or null with lastErr set. The Tap path takes the
     * array that TapInterface.VIDRandom returns and checks TapInterface.getCertError; the ZlibJni
     * path fills a 128-byte buffer and keeps the first size bytes when ZlibJni.lastError is 0.
     */
    public byte[] vidRandom(TotalCert cert, int certIdxInList, byte[] serverRandom) {
        byte[] vidRand = null;
        byte[] keyIDinTA = cert.getKeyIdInTA(certIdxInList);

        if (cert.isProtectionTap(certIdxInList)) {
            lastErr = 0;

            try {
                if (!TapInterface.open()) {
                    TapInterface.close();
                    lastErr = 1120;
                    return null;
                }

                byte[] retVidRandom = TapInterface.VIDRandom(keyIDinTA, serverRandom);

                if (TapInterface.getCertError() != 0) {
                    lastErr = TapInterface.getCertError();
                } else {
                    vidRand = retVidRandom;
                }
            } finally {
                TapInterface.close();
            }
        } else {
            byte[] retVidRandom = new byte[128];
            int size = ZlibJni.vidRandom(retVidRandom, keyIDinTA, serverRandom);

            lastErr = ZlibJni.lastError;

            if (lastErr == 0) {
                vidRand = Arrays.copyOfRange(retVidRandom, 0, size);
            }
        }

        // Usage is recorded only when a value was produced, so an open failure or a backend error
        // records nothing.
        if (vidRand != null) {
            saveAndSubmitUseHistory(Constant.PRODUCT_TYPE.CERT, cert.getProtectionType(certIdxInList));
        }

        return vidRand;
    }

    /**
     * Returns the mapped code rather than the native one: 0 on success, 1100 for native -1004 and
     * -1 for anything else; on the Tap path a failed open returns 1120.
     */
    public int userVerify(TotalCert cert, int certIdxInList, byte[] password, byte[] reserved) {
        int retVal;
        byte[] keyIDinTA = cert.getKeyIdInTA(certIdxInList);

        if (cert.isProtectionTap(certIdxInList)) {
            try {
                if (!TapInterface.open()) {
                    TapInterface.close();
                    return 1120;
                }

                // new String(byte[]) decodes the password with the platform default charset,
                // whereas the ZlibJni call below receives the raw bytes.
                retVal = TapInterface.userVerify(cert.getBinSignCert(), new String(password), keyIDinTA, reserved);

                if (retVal == 0) {
                    lastErr = 0;
                } else if (retVal == -1004) {
                    lastErr = 1100;
                } else {
                    lastErr = -1;
                }
            } finally {
                TapInterface.close();
            }
        } else {
            retVal = ZlibJni.userVerify(cert.getBinSignCert(), password, keyIDinTA, reserved);

            if (retVal == 0) {
                lastErr = 0;
            } else if (retVal == -1004) {
                lastErr = 1100;
            } else {
                lastErr = -1;
            }
        }

        if (lastErr == 0) {
            saveAndSubmitUseHistory(Constant.PRODUCT_TYPE.CERT, cert.getProtectionType(certIdxInList));
        }

        return lastErr;
    }

    /**
     * The backends report a wrong old PIN with different codes, -1001 from TapInterface and -1003
     * from ZlibJni, and both are mapped to -2; any other failure becomes -1.
     */
    public int changePin(TotalCert cert, int certIdxInList, byte[] oldPassword, byte[] newPassword) {
        int retVal;
        byte[] keyIDinTA = cert.getKeyIdInTA(certIdxInList);

        if (cert.isProtectionTap(certIdxInList)) {
            try {
                if (!TapInterface.open()) {
                    TapInterface.close();
                    return 1120;
                }

                retVal = TapInterface.changePIN(keyIDinTA, oldPassword, newPassword);

                if (retVal == 0) {
                    lastErr = 0;
                } else if (retVal == -1001) {
                    lastErr = -2;
                } else {
                    lastErr = -1;
                }
            } finally {
                TapInterface.close();
            }
        } else {
            retVal = ZlibJni.changePin(keyIDinTA, oldPassword, newPassword);

            if (retVal == 0) {
                lastErr = 0;
            } else if (retVal == -1003) {
                lastErr = -2;
            } else {
                lastErr = -1;
            }
        }

        if (lastErr == 0) {
            // Usage is filed under OTP or CERT according to cert.isOTP(), while the other
            // operations here always file it under CERT.
            saveAndSubmitUseHistory(cert.isOTP() ? Constant.PRODUCT_TYPE.OTP : Constant.PRODUCT_TYPE.CERT, cert.getProtectionType(certIdxInList));
        }

        return lastErr;
    }

    /**
     * Imports the entry's certificate and key through ZlibJni, whatever the entry's current
     * protection, then saves the 48-byte certInfo buffer passed to the native call as the new
     * detail row with protection "zbox". A native failure returns 1100 for -1001 and -1 otherwise,
     * before any database change.
     */
    public int importKeyAndCert(TotalCert cert, int certIdxInList, byte[] zBoxPW, byte[] toPW, String whereCert) {
        byte[] certInfo = new byte[48];
        int retVal = ZlibJni.importCertAndKey(cert.getBinSignCert(), cert.getBinSignKey(), zBoxPW, toPW, certInfo);

        if (retVal != 0) {
            LogUtil.e(TAG, "cert import failed: " + lastErr);

            if (retVal == -1001) {
                return 1100;
            } else
                return -1;
        }

        // The old entry is deleted before the new one is saved. If saving fails, the old entry's
        // row is written back, and the method returns -1.
        CertDetailDTO oldDetail = new CertDetailDAO().queryCertDetailData(cert.getSubjectDn(), certIdxInList);
        // If no old row existed, oldDetail is null, and a failed save leaves the entry with no
        // detail row.
        cert.deleteCert(certIdxInList);

        if (CertManager.saveNewCertDetailData(cert.getSubjectDn(),
                certIdxInList,
                whereCert,
                certInfo,
                0,
                "zbox") == false) {
            LogUtil.e(TAG, "Certificate is imported successfully but failed to insert into DB");
            if (oldDetail != null) {
                new CertDetailDAO().saveOrUpdateCertDetailData(cert.getSubjectDn(), certIdxInList, oldDetail.getKeystoreAliasName(), oldDetail.getKeyIdInTA(), oldDetail.getProtectionType());
            }
            lastErr = -1;
        } else {
            lastErr = 0;
            saveAndSubmitUseHistory(Constant.PRODUCT_TYPE.CERT, "zbox");
        }

        return lastErr;
    }

    /**
     * Stamps the record with Util.getCurrentTime().
     */
    public void saveAndSubmitUseHistory(Constant.PRODUCT_TYPE product, String protection) {
        saveAndSubmitUseHistory(product, protection, Util.getCurrentTime());
    }

    /**
     * Writes the usage row and the send-log row only when Global has a ClientContext, whose launch
     * type supplies the middle letter of the product code. submitUseHistory is called in every
     * case, so a submission can still start, subject to the in-flight check, when no row was
     * written.
     */
    private void saveAndSubmitUseHistory(Constant.PRODUCT_TYPE product, String protection, String actionTime) {
        String devKey = PreferencesUtil.getString("DEV_KEY", "");
        ClientContext icc = Global.getInstance().getClientContext();

        if (icc != null) {
            String prodCode = SecureStorageWrapper.getProductCode(product, icc.getType(), protection);

            LogUtil.i("Usage.TA.Record", icc.getCompanyID() + ", " + icc.getAppID() + ", " + prodCode);
            // A failed history save is only logged; the send-log insert below still runs with the
            // same company, code and time.
            if (new TapUseHistoryDAO().saveUseHistory(devKey, icc.getCompanyID(), icc.getAppID(), prodCode, actionTime) == false) {
                LogUtil.e(TAG, "Usage history is not recorded.");
            }
            new TapUseHistorySendLogDAO().insert(icc.getCompanyID(), prodCode, actionTime);
        }

        submitUseHistory();
    }


    /**
     * True from the moment submitUseHistory starts an ATTZHistory until that task's callback
     * clears it.
     */
    private final AtomicBoolean mIsHistoryTransmitting = new AtomicBoolean(false);

    public boolean isHistoryTransmitting() {
        return mIsHistoryTransmitting.get();
    }

    /**
     * Skips the request while a submission is in flight; otherwise it sets the flag and hands
     * ATTZHistory a callback that clears it, so a new submission can start only after that
     * callback runs.
     */
    public void submitUseHistory() {
        if (isHistoryTransmitting()) {
            LogUtil.d(TAG, "Previous submit request running.");
            return;
        }

        mIsHistoryTransmitting.set(true);

        ATTZHistory attz = new ATTZHistory(() -> mIsHistoryTransmitting.set(false));

        attz.execute();
    }
}
