package com.dalronia.cloud;

import com.selvetra.ks.KSCmp;
import com.zenvotro.cert.ca.KSException;
import com.zenvotro.cert.ca.ProtectedData;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * The CMP client as the cloud certificate manager uses it: CA address picked by test/real mode,
 * passwords as protected data (opened only for the call), the CA type and key size per request,
 * and certificates issued for the cloud store.
 */
public class KSCmpExt extends KSCmp {

    /**
     * isTest picks the first host, otherwise the second; both use CA_PORT.
     */
    static final String CA_HOST_TEST = "203.0.113.10";
    static final String CA_HOST = "203.0.113.20";
    static final int CA_PORT = 4099;
    static final int CA_TYPE = 300;

    private static String host(boolean isTest) {
        return isTest ? CA_HOST_TEST : CA_HOST;
    }

    /** Issue with the CA of caName, a key of keySize bits; isNew 1 = new, otherwise re-issue. */
    @Override
    public Hashtable<String, Object> issue(String refNum, String authCode, byte[] password, String ip, int port,
                                           int caName, int keySize, int isNew) {
        // Maps isNew to the request type: 1 stays 1 (new), any other value becomes 2 (re-issue).
        return issue(refNum, authCode, password, ip, port, isNew == 1 ? 1 : 2, keySize, true);
    }

    public Hashtable<String, Object> issue(String refNum, String authCode, ProtectedData password, int type, boolean isTest) {
        byte[] pw = null;
        try {
            // The password bytes are opened only for this call and wiped in finally, even when
            // issue throws.
            pw = password.getData();
            // Issuing always asks for a 2048-bit key.
            return issue(refNum, authCode, pw, host(isTest), CA_PORT, type, 2048, true);
        } catch (KSException e) {
            // A KSException becomes a result table, so callers get the same form either way.
            return createCMPResultFromKSException(e);
        } finally {
            if (pw != null) Arrays.fill(pw, (byte) 0);
        }
    }

    public Hashtable<String, Object> update(byte[] oldCert, byte[] oldKey, ProtectedData password, String ip, int port,
                                            int caName, int keySize) {
        byte[] pw = null;
        try {
            pw = password.getData();
            return update(oldCert, oldKey, pw, ip, port, caName, keySize, true);
        } catch (KSException e) {
            return createCMPResultFromKSException(e);
        } finally {
            if (pw != null) Arrays.fill(pw, (byte) 0);
        }
    }

    public Hashtable<String, Object> update(byte[] oldCert, byte[] oldKey, ProtectedData password, int keySize, boolean isTest) {
        return update(oldCert, oldKey, password, host(isTest), CA_PORT, CA_TYPE, keySize);
    }

    public Hashtable<String, Object> revoke(byte[] certificate, byte[] encryptedKey, byte[] kmCert, ProtectedData password, boolean isTest) {
        byte[] pw = null;
        try {
            pw = password.getData();
            // Same value as CA_TYPE.
            return revoke(certificate, encryptedKey, kmCert, pw, host(isTest), CA_PORT, 300);
        } catch (KSException e) {
            return createCMPResultFromKSException(e);
        } finally {
            if (pw != null) Arrays.fill(pw, (byte) 0);
            // Unlike issue and update, revoke also clears the ProtectedData itself, so the caller
            // cannot use it again.
            password.clear();
        }
    }
}
