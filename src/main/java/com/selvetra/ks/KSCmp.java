package com.selvetra.ks;

import android.content.Context;

import com.zenvotro.cert.ca.KSException;
import com.zenvotro.cert.ca.KSNetException;
import com.zenvotro.cert.ca.KSUtil;
import com.zenvotro.cert.ca.ProtectedData;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * CMP client (certificate issue, renewal, revocation at the CA). The engine (KSNative cmp*) builds
 * and reads the CMP messages; this class carries them to the CA over TCP (KSNet tokens): the
 * engine's first request, the CA's answer, the confirmation, the CA's final answer. Results are
 * tables with "CODE" (CMP200 issued, CMP201 renewed, CMP202 revoked, else the engine's error
 * code) and "MESSAGE"; an issued or renewed pair is left in cert/key (kmcert/kmkey when the CA
 * also sent a key-management pair).
 */
public class KSCmp {

    public static final String CODE_ISSUED = "CMP200";
    public static final String CODE_UPDATED = "CMP201";
    public static final String CODE_REVOKED = "CMP202";

    /**
     * Each engine step writes at most 20480 bytes into this buffer; head() sends only the n it
     * reports.
     */
    private static final int BUFFER = 20 * 1024;

    public byte[] cert;
    public byte[] key;
    public byte[] kmcert;
    public byte[] kmkey;
    public boolean hasKM;

    private int lastError = 0;
    /**
     * The last step reached (1 to 4), left as is after a failure to show where it stopped.
     */
    private byte cmpStep = 0;
    private int billFlag = 0;

    private interface First { int run(byte[] out); }
    private interface Next { int run(byte[] out, byte[] in); }
    private interface Last { int run(); }

    protected KSNative engine() {
        return KSNative.getInstance();
    }

    public void setBillFlag(int flag) {
        billFlag = flag;
    }

    protected boolean isBilled() {
        return billFlag != 0;
    }

    public int getLastError() {
        return lastError;
    }

    public byte getCmpStep() {
        return cmpStep;
    }

    /** The engine's text for its last error (trans and code are kept for the callers' logs). */
    public String cmpErrMsg(int trans, String code) {
        // The engine writes NUL-terminated text; without a NUL, all 1024 bytes are used.
        byte[] msg = new byte[1024];
        try {
            engine().cmpGetErrMsg(msg);
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            return "";
        }
        int n = 0;
        while (n < msg.length && msg[n] != 0) n++;
        return new String(msg, 0, n, StandardCharsets.UTF_8);
    }

    public Hashtable<String, Object> createCMPResultFromKSException(KSException e) {
        lastError = e.errorCode;
        Hashtable<String, Object> r = new Hashtable<>();
        r.put("CODE", Integer.toString(e.errorCode));
        r.put("MESSAGE", e.getMessage() == null ? "" : e.getMessage());
        return r;
    }

    private Hashtable<String, Object> failure(int code) {
        lastError = code;
        Hashtable<String, Object> r = new Hashtable<>();
        r.put("CODE", Integer.toString(code));
        r.put("MESSAGE", cmpErrMsg(0, Integer.toString(code)));
        return r;
    }

    private static byte[] head(byte[] b, int n) {
        return Arrays.copyOf(b, n);
    }

    /** Runs the four steps with the CA; returns null when all went well, else the error table. */
    private Hashtable<String, Object> exchange(String ip, int port, First first, Next second, Next third, Last fin) {
        KSNet net = null;
        byte[] buf = new byte[BUFFER];
        try {
            cmpStep = 1;
            int n = first.run(buf);
            // Negative engine results are error codes and become the result's CODE.
            if (n < 0) return failure(n);
            net = new KSNet(ip, port);
            net.writeToken(head(buf, n), (byte) 0);
            byte[] answer = net.readToken();
            // No answer from the CA gives -4001.
            if (answer == null) return failure(-4001);
            cmpStep = 2;
            n = second.run(buf, answer);
            if (n < 0) return failure(n);
            // 0 means no confirmation is needed, so steps 3 and the second round trip are skipped.
            if (n > 0) {
                net.writeToken(head(buf, n), (byte) 0);
                answer = net.readToken();
                // cmpStep reaches 3 before the answer is checked. A null answer skips the third
                // step without error.
                cmpStep = 3;
                if (answer != null && (n = third.run(buf, answer)) < 0) return failure(n);
            }
            // fin runs whether or not a confirmation was sent.
            n = fin.run();
            if (n < 0) return failure(n);
            cmpStep = 4;
            return null;
        } catch (KSNetException e) {
            // The catches map failures to fixed codes: connection -4004, read or write -4002,
            // engine library missing -3004.
            return failure(-4004);
        } catch (IOException e) {
            return failure(-4002);
        } catch (UnsatisfiedLinkError e) {
            return failure(-3004);
        } finally {
            if (net != null) net.close();
        }
    }

    private void collectKeys() {
        KSNative n = engine();
        byte[] buf = new byte[BUFFER];
        int len = n.cmpGetUserCert(buf);
        // A length of 0 or less gives null.
        cert = len > 0 ? head(buf, len) : null;
        len = n.cmpGetUserKey(buf);
        key = len > 0 ? head(buf, len) : null;
        len = n.cmpGetKmCert(buf);
        kmcert = len > 0 ? head(buf, len) : null;
        len = n.cmpGetKmKey(buf);
        kmkey = len > 0 ? head(buf, len) : null;
        // hasKM needs both halves.
        hasKM = kmcert != null && kmkey != null;
        // The working copy is wiped; the fields keep their own copies from head().
        Arrays.fill(buf, (byte) 0);
    }

    private static Hashtable<String, Object> success(String code, String message) {
        Hashtable<String, Object> r = new Hashtable<>();
        r.put("CODE", code);
        r.put("MESSAGE", message);
        return r;
    }

    /**
     * New certificate with the reference number and authorization code the CA gave the user; the
     * new key is protected with password (param). type 1 = new, 2 = re-issue.
     */
    public Hashtable<String, Object> issue(String refNum, String authCode, byte[] password, String ip, int port,
                                           int timeout, int useAltServer, int type) {
        // 2048-bit key, not the cloud path.
        return issue(refNum, authCode, password, ip, port, type, 2048, false);
    }

    protected Hashtable<String, Object> issue(String refNum, String authCode, byte[] password, String ip, int port,
                                              int type, int keyBits, boolean cloud) {
        // Wiped first, so after a failure cert, key, kmcert and kmkey are all null.
        clearCert();
        KSNative n = engine();
        int r;
        try {
            // With a bill flag set, the Bill variants of the init call are used.
            r = isBilled() ? n.cmpIssueInitBill(refNum, authCode, password, type, keyBits, 0, cloud)
                    : n.cmpIssueInit(refNum, authCode, password, type, keyBits, 0, cloud);
        } catch (UnsatisfiedLinkError e) {
            return failure(-3004);
        }
        if (r < 0) return failure(r);
        // An effectively final copy, for the lambdas.
        int c = cloud ? 1 : 0;
        Hashtable<String, Object> err = exchange(ip, port,
                out -> n.cmpIssue1(out, c),
                (out, in) -> n.cmpIssue2(out, in, c, 0),
                (out, in) -> n.cmpIssue3(out, in, c, 0),
                n::cmpIssueFinal);
        if (err != null) return err;
        collectKeys();
        return success(CODE_ISSUED, "issued");
    }

    /** Renewal of the certificate (cert/encrypted key, opened with password). */
    public Hashtable<String, Object> update(byte[] oldCert, byte[] oldKey, byte[] password, String ip, int port,
                                            int timeout, int caType) {
        // 2048-bit key, not the cloud path.
        return update(oldCert, oldKey, password, ip, port, caType, 2048, false);
    }

    protected Hashtable<String, Object> update(byte[] oldCert, byte[] oldKey, byte[] password, String ip, int port,
                                               int caType, int keyBits, boolean cloud) {
        clearCert();
        KSNative n = engine();
        int r;
        try {
            r = isBilled() ? n.cmpUpdateInitBill(oldCert, oldKey, password, caType, keyBits, cloud)
                    : n.cmpUpdateInit(oldCert, oldKey, password, caType, keyBits, cloud);
        } catch (UnsatisfiedLinkError e) {
            return failure(-3004);
        }
        if (r < 0) return failure(r);
        // Steps 2 and 3 also get the answer's length.
        Hashtable<String, Object> err = exchange(ip, port,
                n::cmpUpdate1,
                (out, in) -> n.cmpUpdate2(out, in, in.length),
                (out, in) -> n.cmpUpdate3(out, in, in.length),
                n::cmpUpdateFinal);
        if (err != null) return err;
        collectKeys();
        return success(CODE_UPDATED, "updated");
    }

    /** Revocation of the certificate (cert/encrypted key, opened with password). */
    public Hashtable<String, Object> revoke(byte[] certificate, byte[] encryptedKey, byte[] kmCert, byte[] password,
                                            String ip, int port, int timeout) {
        // revoke does not clear an issued pair held from an earlier call.
        KSNative n = engine();
        int r;
        try {
            r = n.cmpRevokeInit(1, certificate, encryptedKey, password, kmCert);
        } catch (UnsatisfiedLinkError e) {
            return failure(-3004);
        }
        if (r < 0) return failure(r);
        Hashtable<String, Object> err = exchange(ip, port,
                n::cmpRevoke1,
                (out, in) -> n.cmpRevoke2(in) < 0 ? -4003 : 0,
                (out, in) -> 0,
                () -> {
                    // The final step counts as success whatever cmpRevokeFinal returns.
                    n.cmpRevokeFinal();
                    return 0;
                });
        if (err != null) return err;
        return success(CODE_REVOKED, "revoked");
    }

    private static String folderOf(String certPath) {
        File f = new File(certPath);
        // A path ending in .der or .key gives its parent folder, e.g. "/x/abc/signCert.der" gives
        // "/x/abc"; any other path is taken as the folder itself.
        return certPath.endsWith(".der") || certPath.endsWith(".key") ? f.getParent() : certPath;
    }

    /** The encrypted key of the certificate kept at certPath (its folder or its signCert.der); null when unreadable. */
    public byte[] getKeyFromLocal(String certPath) {
        try {
            return KSUtil.readFile(KSUtil.makeKeyFilePath(folderOf(certPath)));
        } catch (IOException e) {
            return null;
        }
    }

    /** Renews the stored certificate at certPath; on success the new pair replaces it on the device. */
    public Hashtable<String, Object> update(String certPath, ProtectedData password, String ip, int port,
                                            int timeout, int keyBits, Context context) {
        byte[] pw = null;
        try {
            pw = password.getData();
            // The same password serves as old and new, so the renewed key is stored as the engine
            // returned it.
            return updatePWD(certPath, pw, pw, ip, port, timeout, keyBits, context);
        } catch (KSException e) {
            return createCMPResultFromKSException(e);
        } finally {
            // The password copy is wiped on every exit, also when updatePWD throws.
            if (pw != null) Arrays.fill(pw, (byte) 0);
        }
    }

    /** As update, with the renewed key stored under newPassword. */
    public Hashtable<String, Object> updatePWD(String certPath, byte[] oldPassword, byte[] newPassword, String ip,
                                               int port, int timeout, int keyBits, Context context) throws KSException {
        String folder = folderOf(certPath);
        byte[] oldCert;
        byte[] oldKey;
        try {
            oldCert = KSUtil.readFile(KSUtil.makeSignCertFilePath(folder));
            oldKey = KSUtil.readFile(KSUtil.makeKeyFilePath(folder));
        } catch (IOException e) {
            // Either file unreadable gives -3003 before the CA is contacted.
            throw new KSException(-3003);
        }
        Hashtable<String, Object> r = update(oldCert, oldKey, oldPassword, ip, port, 0, keyBits, false);
        if (CODE_UPDATED.equals(r.get("CODE")) && cert != null && key != null) {
            // Re-encrypted only when the passwords differ; Arrays.equals treats two nulls as
            // equal.
            byte[] storedKey = Arrays.equals(oldPassword, newPassword) ? key
                    : new KSPkcs8Util().changedPwdPrivateKey(key, oldPassword, newPassword);
            boolean saved = hasKM ? KSCertificateManager.saveCertAndKey(cert, storedKey, kmcert, kmkey, context)
                    : KSCertificateManager.saveCertAndKey(cert, storedKey, context);
            if (!saved) {
                // A failed save gives -3005 even though the CA has already renewed the
                // certificate; the new pair stays in cert and key.
                return failure(-3005);
            }
        }
        return r;
    }

    /** Forgets the issued pair held in memory. */
    public void clearCert() {
        for (byte[] b : new byte[][]{cert, key, kmcert, kmkey}) {
            // Wiped before the references are dropped, so callers holding these arrays see zeros.
            if (b != null) Arrays.fill(b, (byte) 0);
        }
        cert = key = kmcert = kmkey = null;
        hasKM = false;
    }
}
