/*
 * A static facade over two backends: the CANative singleton, used for on-device signing, PIN and
 * key operations, and a KSCmp object created on first use, used for certificate issue, reissue,
 * update and revoke with a remote host. Native calls signal failure by a negative or nonzero
 * return or by null. The native error code is then read and mapped into this class's own negative
 * codes. Most methods record their outcome through SETERR in the static error field, so getError
 * right after a call reports that call's status, 0 on success. The ProtectedData overloads pass
 * the unwrapped bytes to their byte-array overload and clear the wrapper in a finally block on
 * every path.
 */
package com.zenvotro.cert.ca;

import com.selvetra.ks.KSCmp;
import androidx.annotation.NonNull;

import java.util.Hashtable;

public class CACert {
    public static final int BRIEF_SIGN_BUF = 512;
    /**
     * Holds the same value (1) that the byte-array issue passes to KSCmp.issue as its last
     * argument; RECOVERY matches the 2 that reissue passes. Both wrappers use literals rather than
     * these constants.
     */
    public static final int NEW = 1;
    public static final int RECOVERY = 2;
    public static final int SIGN_ALGID_SHA1RSA = 2;
    public static final int SIGN_ALGID_SHA256RSA = 20;
    /**
     * Status of the latest call that set it: 0 on success or a negative code on failure. It is one
     * static value shared by all callers, so read it straight after the call you care about.
     */
    public static int error;
    /**
     * Only cmpInstance creates and returns this instance. The CMP calls and the key and
     * certificate getters all go through this one object.
     */
    private static KSCmp inst_cmp;

    /**
     * Passes the unwrapped plainContent to the byte-array overload. If that returns a negative
     * value, the status is mapped again from the current native error code, so error ends up
     * reflecting that code. Any exception gives -1101.
     */
    public static int BriefSign(@NonNull byte[] keyAlg, byte[] keySpec, @NonNull byte[] CertValue, @NonNull ProtectedData plainContent, int signAlg) {
        if (CertValue == null) {
            return SETERR(-3607);
        }
        try {
            int result = BriefSign(keyAlg, keySpec, CertValue, plainContent.getData(), signAlg);
            if (result < 0) {
                long errorCode = ntvInstance().getNativeErr();
                // A native code whose bits above the low byte equal this mask carries a detail in
                // its low byte. Any other failure falls to the method's generic code.
                if ((errorCode & -256) == -1879113472) {
                    errorCode &= 255;
                    if (errorCode != 0) {
                        // A low byte n becomes -1000 - n; for example, 5 gives -1005. A low byte
                        // of 0 would give -1000, so it is sent to -1001 instead, the same value
                        // that a low byte of 1 produces.
                        return SETERR((-1001 - ((int) errorCode)) + 1);
                    }
                    return SETERR(-1001);
                }
                return SETERR(-1101);
            }
            SETERR(0);
            return result;
        } catch (Exception e) {
            return SETERR(-1101);
        } finally {
            // Runs after the result has been computed, so the secret is cleared before control
            // returns to the caller, whether signing succeeded, failed or threw.
            plainContent.clear();
        }
    }

    /**
     * Sends an already computed hash and the certificate to the native BriefSignHashTAP. A
     * non-negative native result is returned unchanged after error is set to 0. A null certificate
     * gives -3607 and a null hash gives -3603; an unmapped native failure or any exception gives
     * -1101.
     */
    public static int BriefSignHash(@NonNull byte[] keyAlg, byte[] keySpec, @NonNull byte[] iCert, @NonNull byte[] HashValue, int signAlg) {
        if (iCert == null) {
            return SETERR(-3607);
        }
        if (HashValue == null) {
            return SETERR(-3603);
        }
        try {
            int nRet = ntvInstance().BriefSignHashTAP(keyAlg, keySpec, iCert, HashValue, signAlg);
            if (nRet < 0) {
                long nErr = ntvInstance().getNativeErr();
                if ((nErr & -256) == -1879113472) {
                    nErr &= 255;
                    if (nErr != 0) {
                        return SETERR((-1001 - ((int) nErr)) + 1);
                    }
                    return SETERR(-1001);
                }
                return SETERR(-1101);
            }
            SETERR(0);
            return nRet;
        } catch (Exception e) {
            return SETERR(-1101);
        }
    }

    /**
     * Hands the certificate, content and the caller's outBuffer to the native CmsSignTAP and
     * returns its result when it is not negative. The null checks run in a fixed order, so the
     * first null decides the code: certificate -3602, content -3607, buffer -3603. Unlike the
     * Brief variants, an exception maps to -3004.
     */
    public static int CMSSign(@NonNull byte[] keyAlg, byte[] keySpec, @NonNull byte[] CertValue, @NonNull byte[] plainContent, @NonNull byte[] outBuffer, int signAlg) {
        if (CertValue == null) {
            return SETERR(-3602);
        }
        if (plainContent == null) {
            return SETERR(-3607);
        }
        if (outBuffer == null) {
            return SETERR(-3603);
        }
        try {
            int nRet = ntvInstance().CmsSignTAP(keyAlg, keySpec, CertValue, plainContent, outBuffer, signAlg);
            if (nRet < 0) {
                long nErr = ntvInstance().getNativeErr();
                if ((nErr & -256) == -1879113472) {
                    nErr &= 255;
                    if (nErr != 0) {
                        return SETERR((-1001 - ((int) nErr)) + 1);
                    }
                    return SETERR(-1001);
                }
                return SETERR(-1101);
            }
            SETERR(0);
            return nRet;
        } catch (Exception e) {
            return SETERR(-3004);
        }
    }

    /**
     * The only signing call that passes each array together with its length, so every array
     * checked here must be non-null before its length is read. Null codes, in check order:
     * password -3602, certificate -3607, pVidVal -3603, envelope -3606, file name -3605, buffer
     * -3608.
     */
    public static int CMSSignFile(@NonNull byte[] strAlias, @NonNull byte[] strPasswd, @NonNull byte[] pbtCert, @NonNull byte[] pVidVal, @NonNull byte[] strEnvelopedMessage, @NonNull byte[] fileName, @NonNull byte[] outBuffer, int signAlg) {
        if (strPasswd == null) {
            return SETERR(-3602);
        }
        if (pbtCert == null) {
            return SETERR(-3607);
        }
        if (pVidVal == null) {
            return SETERR(-3603);
        }
        if (strEnvelopedMessage == null) {
            return SETERR(-3606);
        }
        if (fileName == null) {
            return SETERR(-3605);
        }
        if (outBuffer == null) {
            return SETERR(-3608);
        }
        try {
            // Each length is the full array length, so a caller who wants fewer bytes passed must
            // size the arrays exactly.
            int nRet = ntvInstance().CmsSignFileTAP(strAlias, strPasswd, strPasswd.length, pbtCert, pbtCert.length, pVidVal, pVidVal.length, strEnvelopedMessage, strEnvelopedMessage.length, fileName, fileName.length, outBuffer, outBuffer.length, signAlg);
            if (nRet < 0) {
                long nErr = ntvInstance().getNativeErr();
                if ((nErr & -256) == -1879113472) {
                    nErr &= 255;
                    if (nErr != 0) {
                        return SETERR((-1001 - ((int) nErr)) + 1);
                    }
                    return SETERR(-1001);
                }
                return SETERR(-1101);
            }
            SETERR(0);
            return nRet;
        } catch (Exception e) {
            return SETERR(-3004);
        }
    }

    /**
     * Checks only the hash (-3602), envelope (-3607) and buffer (-3603) for null. CertValue goes
     * to CmsSignHashTAP as given. Result and error mapping match CMSSign.
     */
    public static int CMSSignHash(@NonNull byte[] keyAlg, byte[] keySpec, byte[] CertValue, @NonNull byte[] HashValue, @NonNull byte[] strEnvelopedMessage, @NonNull byte[] outBuffer, int signAlg) {
        if (HashValue == null) {
            return SETERR(-3602);
        }
        if (strEnvelopedMessage == null) {
            return SETERR(-3607);
        }
        if (outBuffer == null) {
            return SETERR(-3603);
        }
        try {
            int nRet = ntvInstance().CmsSignHashTAP(keyAlg, keySpec, CertValue, HashValue, strEnvelopedMessage, outBuffer, signAlg);
            if (nRet < 0) {
                long nErr = ntvInstance().getNativeErr();
                if ((nErr & -256) == -1879113472) {
                    nErr &= 255;
                    if (nErr != 0) {
                        return SETERR((-1001 - ((int) nErr)) + 1);
                    }
                    return SETERR(-1001);
                }
                return SETERR(-1101);
            }
            SETERR(0);
            return nRet;
        } catch (Exception e) {
            return SETERR(-3004);
        }
    }

    /**
     * Follows the same flow as CMSSign but calls the signing-time native entry point with a hash
     * instead of content. Null certificate gives -3602, hash -3607 and buffer -3603.
     */
    public static int CMSSignHashWithSigningTime(byte[] strAlias, byte[] keySpec, byte[] CertValue, byte[] HashValue, byte[] outBuffer, int signAlg) {
        if (CertValue == null) {
            return SETERR(-3602);
        }
        if (HashValue == null) {
            return SETERR(-3607);
        }
        if (outBuffer == null) {
            return SETERR(-3603);
        }
        try {
            int nRet = ntvInstance().CmsSignHashWithSigningTimeTAP(strAlias, keySpec, CertValue, HashValue, outBuffer, signAlg);
            if (nRet < 0) {
                long nErr = ntvInstance().getNativeErr();
                if ((nErr & -256) == -1879113472) {
                    nErr &= 255;
                    if (nErr != 0) {
                        return SETERR((-1001 - ((int) nErr)) + 1);
                    }
                    return SETERR(-1001);
                }
                return SETERR(-1101);
            }
            SETERR(0);
            return nRet;
        } catch (Exception e) {
            return SETERR(-3004);
        }
    }

    /**
     * Like CMSSignHashWithSigningTime but also forwards ParaValue, which is checked last and gives
     * -3608 when null.
     */
    public static int CMSSignWithSigningTime(@NonNull byte[] strAlias, byte[] keySpec, @NonNull byte[] CertValue, @NonNull byte[] HashValue, @NonNull byte[] outBuffer, @NonNull byte[] ParaValue, int signAlg) {
        if (CertValue == null) {
            return SETERR(-3602);
        }
        if (HashValue == null) {
            return SETERR(-3607);
        }
        if (outBuffer == null) {
            return SETERR(-3603);
        }
        if (ParaValue == null) {
            return SETERR(-3608);
        }
        try {
            int nRet = ntvInstance().CmsSignWithSigningTimeTAP(strAlias, keySpec, CertValue, HashValue, outBuffer, ParaValue, signAlg);
            if (nRet < 0) {
                long nErr = ntvInstance().getNativeErr();
                if ((nErr & -256) == -1879113472) {
                    nErr &= 255;
                    if (nErr != 0) {
                        return SETERR((-1001 - ((int) nErr)) + 1);
                    }
                    return SETERR(-1001);
                }
                return SETERR(-1101);
            }
            SETERR(0);
            return nRet;
        } catch (Exception e) {
            return SETERR(-3004);
        }
    }

    /**
     * Does not look at the native error code: any negative result becomes -1003 and any exception
     * -3004. The lengths come from the caller, not from the arrays.
     */
    public static int EnvIDNandRandom(byte[] strAlias, byte[] keySpec, int aliasLen, byte[] R, int RLen, byte[] outBuffer, int outBufferLen) {
        try {
            int nRet = ntvInstance().EnvIDNandRandom(strAlias, keySpec, aliasLen, R, RLen, outBuffer, outBufferLen);
            if (nRet < 0) {
                return SETERR(-1003);
            }
            SETERR(0);
            return nRet;
        } catch (Exception e) {
            return SETERR(-3004);
        }
    }

    /**
     * Same mapping as EnvIDNandRandom, but calls a native entry point that takes neither keySpec
     * nor aliasLen.
     */
    public static int EnvIDNandRandomWhitoutIDN(byte[] strAlias, byte[] R, int RLen, byte[] outBuffer, int outBufferLen) {
        try {
            int nRet = ntvInstance().EnvIDNandRandomWhitoutIDN(strAlias, R, RLen, outBuffer, outBufferLen);
            if (nRet < 0) {
                return SETERR(-1003);
            }
            SETERR(0);
            return nRet;
        } catch (Exception e) {
            return SETERR(-3004);
        }
    }

    /**
     * Passes the hash and the caller's buffer to ZenvotroSignTAP and returns the non-negative
     * result. Null certificate gives -3602, hash -3607 and buffer -3603. Native failures are
     * mapped through the mask with -1101 as the generic code, and exceptions give -3004.
     */
    public static int ZenvotroSign(@NonNull byte[] strAlias, byte[] keySpec, @NonNull byte[] CertValue, @NonNull byte[] HashValue, @NonNull byte[] outBuffer, int signAlg) {
        if (CertValue == null) {
            return SETERR(-3602);
        }
        if (HashValue == null) {
            return SETERR(-3607);
        }
        if (outBuffer == null) {
            return SETERR(-3603);
        }
        try {
            int nRet = ntvInstance().ZenvotroSignTAP(strAlias, keySpec, CertValue, HashValue, outBuffer, signAlg);
            if (nRet < 0) {
                long nErr = ntvInstance().getNativeErr();
                if ((nErr & -256) == -1879113472) {
                    nErr &= 255;
                    if (nErr != 0) {
                        return SETERR((-1001 - ((int) nErr)) + 1);
                    }
                    return SETERR(-1001);
                }
                return SETERR(-1101);
            }
            SETERR(0);
            return nRet;
        } catch (Exception e) {
            return SETERR(-3004);
        }
    }

    /**
     * Like ZenvotroSign but with an extra Param array. CertValue is not checked and is passed as
     * given; null hash, Param and buffer give -3602, -3607 and -3603 in that order.
     */
    public static int ZenvotroSignHash(@NonNull byte[] keyAlg, byte[] keySpec, byte[] CertValue, @NonNull byte[] HashValue, @NonNull byte[] Param, @NonNull byte[] outBuffer, int signAlg) {
        if (HashValue == null) {
            return SETERR(-3602);
        }
        if (Param == null) {
            return SETERR(-3607);
        }
        if (outBuffer == null) {
            return SETERR(-3603);
        }
        try {
            int nRet = ntvInstance().ZenvotroSignHashTAP(keyAlg, keySpec, CertValue, HashValue, Param, outBuffer, signAlg);
            if (nRet < 0) {
                long nErr = ntvInstance().getNativeErr();
                if ((nErr & -256) == -1879113472) {
                    nErr &= 255;
                    if (nErr != 0) {
                        return SETERR((-1001 - ((int) nErr)) + 1);
                    }
                    return SETERR(-1001);
                }
                return SETERR(-1101);
            }
            SETERR(0);
            return nRet;
        } catch (Exception e) {
            return SETERR(-3004);
        }
    }

    /**
     * Returns the array from native getR, or null. On null, the native code is mapped as
     * elsewhere, with -1006 as the generic failure. There is no try block, so a runtime exception
     * from the native call reaches the caller.
     */
    public static byte[] VIDRandom(byte[] keyAlg, byte[] keySpec) {
        byte[] R = ntvInstance().getR(keyAlg, keySpec);
        if (R == null) {
            long nErr = ntvInstance().getNativeErr();
            if ((nErr & -256) == -1879113472) {
                nErr &= 255;
                if (nErr != 0) {
                    SETERR((-1001 - ((int) nErr)) + 1);
                    return null;
                }
                SETERR(-1001);
                return null;
            }
            SETERR(-1006);
            return null;
        }
        SETERR(0);
        return R;
    }

    /**
     * Any nonzero native result counts as failure. Success returns 0; failure returns a mapped
     * detail code or the generic -1002.
     */
    public static int changePIN(byte[] keyAlg, byte[] oldKeySpec, byte[] newKeySpec) {
        if (ntvInstance().changePIN(keyAlg, oldKeySpec, newKeySpec) != 0) {
            long nErr = ntvInstance().getNativeErr();
            if ((nErr & -256) == -1879113472) {
                nErr &= 255;
                if (nErr != 0) {
                    return SETERR((-1001 - ((int) nErr)) + 1);
                }
                return SETERR(-1001);
            }
            return SETERR(-1002);
        }
        return SETERR(0);
    }

    /**
     * The first call constructs KSCmp and every later call returns that same object.
     */
    private static KSCmp cmpInstance() {
        if (inst_cmp == null) {
            inst_cmp = new KSCmp();
        }
        return inst_cmp;
    }

    /**
     * Any nonzero native result is a failure, mapped through the mask or else to -3008.
     */
    public static int deleteKeyAndCert(byte[] strAlias, byte[] pszPassword) {
        if (ntvInstance().delKeyAndCert(strAlias, pszPassword) != 0) {
            long nErr = ntvInstance().getNativeErr();
            if ((nErr & -256) == -1879113472) {
                nErr &= 255;
                if (nErr != 0) {
                    return SETERR((-1001 - ((int) nErr)) + 1);
                }
                return SETERR(-1001);
            }
            return SETERR(-3008);
        }
        return SETERR(0);
    }

    /**
     * Same shape as changePIN, including -1002 as the generic failure code.
     */
    public static int deletePIN(byte[] keyAlg, byte[] keySpec) {
        if (ntvInstance().deletePIN(keyAlg, keySpec) != 0) {
            long nErr = ntvInstance().getNativeErr();
            if ((nErr & -256) == -1879113472) {
                nErr &= 255;
                if (nErr != 0) {
                    return SETERR((-1001 - ((int) nErr)) + 1);
                }
                return SETERR(-1001);
            }
            return SETERR(-1002);
        }
        return SETERR(0);
    }

    /**
     * Returns the native two-dimensional array unchanged. A null result maps through the mask or
     * else to -3003.
     */
    public static byte[][] exportKeyAndCert(byte[] strAlias, byte[] strPasswd, byte[] strPDPasswd) {
        byte[][] sKeyCertValue = ntvInstance().exportKeyAndCert(strAlias, strPasswd, strPDPasswd);
        if (sKeyCertValue == null) {
            long nErr = ntvInstance().getNativeErr();
            if ((nErr & -256) == -1879113472) {
                nErr &= 255;
                if (nErr != 0) {
                    SETERR((-1001 - ((int) nErr)) + 1);
                    return null;
                }
                SETERR(-1001);
                return null;
            }
            SETERR(-3003);
            return null;
        }
        SETERR(0);
        return sKeyCertValue;
    }

    /**
     * Does not consult the native error code: a null certificate always gives -3003.
     */
    public static byte[] getCertFromTAP(byte[] strAlias) {
        byte[] pbtCert = ntvInstance().getCert(strAlias);
        if (pbtCert == null) {
            SETERR(-3003);
            return null;
        }
        SETERR(0);
        return pbtCert;
    }

    /**
     * Same as getCertFromTAP: a null result sets -3003 without reading the native error.
     */
    public static byte[] getConvPwd(byte[] strAlias) {
        byte[] value = ntvInstance().getConvPwd(strAlias);
        if (value == null) {
            SETERR(-3003);
            return null;
        }
        SETERR(0);
        return value;
    }

    /**
     * Returns a copy, so a caller changing the result cannot alter the array held by the shared
     * KSCmp. If the field is null, the length access throws NullPointerException.
     */
    public static byte[] getKmCert() {
        byte[] kmcert = cmpInstance().kmcert;
        byte[] ret = new byte[kmcert.length];
        System.arraycopy(kmcert, 0, ret, 0, kmcert.length);
        return ret;
    }

    /**
     * Same copying and null behaviour as getKmCert, applied to the kmkey field.
     */
    public static byte[] getKmKey() {
        byte[] kmkey = cmpInstance().kmkey;
        byte[] ret = new byte[kmkey.length];
        System.arraycopy(kmkey, 0, ret, 0, kmkey.length);
        return ret;
    }

    /**
     * Same copying and null behaviour as getKmCert, applied to the cert field.
     */
    public static byte[] getUserCert() {
        byte[] cert = cmpInstance().cert;
        byte[] ret = new byte[cert.length];
        System.arraycopy(cert, 0, ret, 0, cert.length);
        return ret;
    }

    /**
     * Same copying and null behaviour as getKmCert, applied to the key field.
     */
    public static byte[] getUserKey() {
        byte[] key = cmpInstance().key;
        byte[] ret = new byte[key.length];
        System.arraycopy(key, 0, ret, 0, key.length);
        return ret;
    }

    /**
     * Returns the native result, or null on failure. Besides the masked detail codes, one specific
     * native value maps to -3001, and every other failure maps to -3003.
     */
    public static byte[] importKeyAndCert(byte[] strAlias, byte[] strOldPasswd, byte[] strNewPasswd, byte[] strInData) {
        byte[] tempKeyPassword = ntvInstance().importKeyAndCert(strAlias, strOldPasswd, strNewPasswd, strInData);
        if (tempKeyPassword == null) {
            long nErr = ntvInstance().getNativeErr();
            if ((nErr & -256) == -1879113472) {
                nErr &= 255;
                if (nErr != 0) {
                    SETERR((-1001 - ((int) nErr)) + 1);
                    return null;
                }
                SETERR(-1001);
                return null;
            } else if (nErr == -1879113722) {
                SETERR(-3001);
                return null;
            } else {
                SETERR(-3003);
                return null;
            }
        }
        SETERR(0);
        return tempKeyPassword;
    }

    /**
     * Chooses one of two fixed hosts by no_tls, with port 4099 and timeout 300. It then goes
     * through the seven-argument byte-array issue, which passes mode 1 to KSCmp.
     */
    public static Hashtable<String, Object> issue(String passwd, String certReq, byte[] oids, int useAltServer, boolean no_tls) {
        return issue(passwd, certReq, oids, no_tls ? "203.0.113.10" : "203.0.113.20", 4099, 300, useAltServer);
    }

    /**
     * Unlike the other methods, stores the raw native code in error instead of a mapped value. The
     * int cast keeps only its low 32 bits; success sets 0.
     */
    public static boolean open() {
        if (ntvInstance().open()) {
            error = 0;
            return true;
        }
        error = (int) ntvInstance().getNativeErr();
        return false;
    }

    /**
     * Uses the same host choice, port and timeout as the short issue, but ends in KSCmp.issue with
     * mode 2.
     */
    public static Hashtable<String, Object> reissue(String passwd, String kmCert, byte[] oids, int useAltServer, boolean no_tls) {
        return reissue(passwd, kmCert, oids, no_tls ? "203.0.113.10" : "203.0.113.20", 4099, 300, useAltServer);
    }

    /**
     * Fixes no_tls to false, so the request goes to the host chosen for false, with port 4099 and
     * timeout 300.
     */
    public static Hashtable<String, Object> revoke(@NonNull byte[] passwd, @NonNull byte[] pin, byte[] kmCert, @NonNull byte[] conv) {
        return revoke(passwd, pin, kmCert, conv, false);
    }

    /**
     * Uses the same host, port and timeout defaults as the short issue, then goes to KSCmp.update.
     */
    public static Hashtable<String, Object> update(byte[] keyAlg, byte[] pin, byte[] p12pin, int useAltServer, boolean no_tls) {
        return update(keyAlg, pin, p12pin, no_tls ? "203.0.113.10" : "203.0.113.20", 4099, 300, useAltServer);
    }

    /**
     * Returns 0 only when native selfUserVerify returns 0; any other value becomes -1004 and any
     * exception -3004.
     */
    public static int userVerify(byte[] strAlias, String strKeySpec, byte[] strSign, byte[] cert) {
        try {
            int isVerify = ntvInstance().selfUserVerify(strAlias, strKeySpec, strSign, cert);
            if (isVerify != 0) {
                return SETERR(-1004);
            }
            SETERR(0);
            return isVerify;
        } catch (Exception e) {
            return SETERR(-3004);
        }
    }

    /**
     * Any nonzero native result gives -3002. There is no try block, so exceptions propagate.
     */
    public static int verifyLicense(byte[] strAlias, byte[] strSign) {
        if (ntvInstance().verifyLicense(strAlias, strSign) != 0) {
            return SETERR(-3002);
        }
        return SETERR(0);
    }

    /**
     * A KSException raised inside the try is turned by KSCmp into a result table and returned
     * instead of thrown. oids is cleared last on every path.
     */
    public static Hashtable<String, Object> issue(String passwd, String certReq, ProtectedData oids, String targetIP, int targetPort, int timeout, int useAltServer) {
        try {
            return issue(passwd, certReq, oids.getData(), targetIP, targetPort, timeout, useAltServer);
        } catch (KSException ex) {
            return cmpInstance().createCMPResultFromKSException(ex);
        } finally {
            oids.clear();
        }
    }

    /**
     * Same unwrap, KSException conversion and clear as the ProtectedData issue, but routed through
     * reissue.
     */
    public static Hashtable<String, Object> reissue(String passwd, String kmCert, ProtectedData oids, String targetIP, int targetPort, int timeout, int useAltServer) {
        try {
            return reissue(passwd, kmCert, oids.getData(), targetIP, targetPort, timeout, useAltServer);
        } catch (KSException ex) {
            return cmpInstance().createCMPResultFromKSException(ex);
        } finally {
            oids.clear();
        }
    }

    /**
     * Unwraps conv and fixes no_tls to false. conv is cleared whether the call returns a table or
     * KSCmp converts a KSException into one.
     */
    public static Hashtable<String, Object> revoke(@NonNull byte[] passwd, @NonNull byte[] pin, byte[] kmCert, @NonNull ProtectedData conv) {
        try {
            return revoke(passwd, pin, kmCert, conv.getData(), false);
        } catch (KSException ex) {
            return cmpInstance().createCMPResultFromKSException(ex);
        } finally {
            conv.clear();
        }
    }

    /**
     * Unwraps p12pin for the byte-array update and clears it in the finally block on every path.
     */
    public static Hashtable<String, Object> update(byte[] keyAlg, byte[] pin, ProtectedData p12pin, String targetIP, int targetPort, int timeout, int useAltServer) {
        try {
            return update(keyAlg, pin, p12pin.getData(), targetIP, targetPort, timeout, useAltServer);
        } catch (KSException ex) {
            return cmpInstance().createCMPResultFromKSException(ex);
        } finally {
            p12pin.clear();
        }
    }

    /**
     * Passes mode 1, the value of NEW, and returns KSCmp's table unchanged. error is not touched;
     * KSCmp keeps its own status, read through cmpLastError.
     */
    public static Hashtable<String, Object> issue(String passwd, String certReq, byte[] oids, String targetIP, int targetPort, int timeout, int useAltServer) {
        return cmpInstance().issue(passwd, certReq, oids, targetIP, targetPort, timeout, useAltServer, 1);
    }

    /**
     * The same KSCmp.issue call as issue, with mode 2, the value of RECOVERY, and kmCert in the
     * place of certReq.
     */
    public static Hashtable<String, Object> reissue(String passwd, String kmCert, byte[] oids, String targetIP, int targetPort, int timeout, int useAltServer) {
        return cmpInstance().issue(passwd, kmCert, oids, targetIP, targetPort, timeout, useAltServer, 2);
    }

    /**
     * Picks the host by no_tls with port 4099 and timeout 300. Unlike issue and update, revoke
     * takes no useAltServer value.
     */
    public static Hashtable<String, Object> revoke(@NonNull byte[] passwd, @NonNull byte[] pin, byte[] kmCert, @NonNull byte[] conv, boolean no_tls) {
        return revoke(passwd, pin, kmCert, conv, no_tls ? "203.0.113.10" : "203.0.113.20", 4099, 300);
    }

    public static Hashtable<String, Object> update(byte[] keyAlg, byte[] pin, byte[] p12pin, String targetIP, int targetPort, int timeout, int useAltServer) {
        return cmpInstance().update(keyAlg, pin, p12pin, targetIP, targetPort, timeout, useAltServer);
    }

    public static Hashtable<String, Object> revoke(@NonNull byte[] passwd, @NonNull byte[] pin, byte[] kmCert, @NonNull byte[] conv, String targetIP, int targetPort, int timeout) {
        return cmpInstance().revoke(passwd, pin, kmCert, conv, targetIP, targetPort, timeout);
    }

    /**
     * Performs the native work for both BriefSign forms. A null certificate gives -3607 and null
     * content -3603; both an unmapped native failure and an exception give -1101.
     */
    public static int BriefSign(@NonNull byte[] keyAlg, byte[] keySpec, @NonNull byte[] CertValue, @NonNull byte[] plainContent, int signAlg) {
        if (CertValue == null) {
            return SETERR(-3607);
        }
        if (plainContent == null) {
            return SETERR(-3603);
        }
        try {
            int nRet = ntvInstance().BriefSignTAP(keyAlg, keySpec, CertValue, plainContent, signAlg);
            if (nRet < 0) {
                long nErr = ntvInstance().getNativeErr();
                if ((nErr & -256) == -1879113472) {
                    nErr &= 255;
                    if (nErr != 0) {
                        return SETERR((-1001 - ((int) nErr)) + 1);
                    }
                    return SETERR(-1001);
                }
                return SETERR(-1101);
            }
            SETERR(0);
            return nRet;
        } catch (Exception e) {
            return SETERR(-1101);
        }
    }

    /**
     * Blocks instantiation; every member of the class is static.
     */
    private CACert() {
    }

    /**
     * Stores err in the shared field and returns it, so a failure path can set and return in one
     * statement. The methods that return null ignore this return value.
     */
    private static int SETERR(int err) {
        error = err;
        return err;
    }

    /**
     * Lower-case alias that forwards every argument unchanged to BriefSignHash.
     */
    public static int briefSignHash(@NonNull byte[] strAlias, byte[] keySpec, @NonNull byte[] iCert, @NonNull byte[] HashValue, int signAlg) {
        return BriefSignHash(strAlias, keySpec, iCert, HashValue, signAlg);
    }

    public static void close() {
        ntvInstance().close();
    }

    /**
     * Delegates to KSCmp, creating it first if no CMP call has run yet.
     */
    public static String cmpErrMsg(int trans, String code) {
        return cmpInstance().cmpErrMsg(trans, code);
    }

    /**
     * Reports KSCmp's own last error, kept separately from this class's error field.
     */
    public static int cmpLastError() {
        return cmpInstance().getLastError();
    }

    public static int cmsSignHash(@NonNull byte[] strAlias, byte[] keySpec, byte[] CertValue, @NonNull byte[] HashValue, @NonNull byte[] strEnvelopedMessage, @NonNull byte[] outBuffer, int signAlg) {
        return CMSSignHash(strAlias, keySpec, CertValue, HashValue, strEnvelopedMessage, outBuffer, signAlg);
    }

    /**
     * Forwards to KSCmp.getCmpStep and returns its byte unchanged.
     */
    public static byte getCmpStep() {
        return cmpInstance().getCmpStep();
    }

    /**
     * Reads the shared field without clearing it, so repeated reads return the same value until
     * another call sets it.
     */
    public static int getError() {
        return error;
    }

    /**
     * Returns the raw native code, unlike error, which holds the mapped value.
     */
    public static long getNativeErr() {
        return ntvInstance().getNativeErr();
    }

    /**
     * Lower-case alias of ZenvotroSignHash.
     */
    public static int zenvotroSignHash(@NonNull byte[] strAlias, byte[] keySpec, byte[] CertValue, @NonNull byte[] HashValue, @NonNull byte[] Param, @NonNull byte[] outBuffer, int signAlg) {
        return ZenvotroSignHash(strAlias, keySpec, CertValue, HashValue, Param, outBuffer, signAlg);
    }

    /**
     * Looks up the CANative singleton on every call rather than caching it here.
     */
    private static CANative ntvInstance() {
        return CANative.getInstance();
    }

    /**
     * Forwards the flag to KSCmp, creating it first if no CMP call has run yet.
     */
    public static void setBillFlag(int flag) {
        cmpInstance().setBillFlag(flag);
    }

    /**
     * Another alias of BriefSignHash, with the same behaviour as briefSignHash.
     */
    public static int simpleSignHash(@NonNull byte[] strAlias, byte[] keySpec, @NonNull byte[] iCert, @NonNull byte[] HashValue, int signAlg) {
        return BriefSignHash(strAlias, keySpec, iCert, HashValue, signAlg);
    }
}
