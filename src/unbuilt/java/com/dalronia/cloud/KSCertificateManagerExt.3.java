package com.dalronia.cloud;

import android.content.Context;

import androidx.annotation.NonNull;

import com.selvetra.ks.KSCertificate;
import com.selvetra.ks.KSCertificateManager;
import com.selvetra.ks.KSException;
import com.selvetra.ks.KSHex;
import com.selvetra.ks.KSNative;
import com.selvetra.ks.KSPkcs8Util;
import com.selvetra.ks.KSUtil;
import com.dalronia.securedata.ProtectedData;
import com.dalronia.securedata.SecureData;
import com.seltavel.cloud.Client;
import com.seltavel.cloud.CloudAPIException;
import com.seltavel.cloud.IncorrectPasscodeException;
import com.seltavel.cloud.NotCachedCertificateException;
import com.seltavel.cloud.models.ExportedCertificate;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

public class KSCertificateManagerExt {
    private KSCmpExt cmp = null;

    public final Client client = new Client();
    private ProtectedData templateIssueParam = null;

    public List<KSCertificateExt> certs = new ArrayList<KSCertificateExt>();
    private SecureDataImpl secureData = new SecureDataImpl();
    private Context c = null;
    private String opp = null;

    public enum CodeType {NUMBER, QWERTY}

    private static void notifyCloudSaveFailed(final Consumer wrapComplete, Exception ex) {
        Hashtable errResult = new Hashtable();
        errResult.put("CODE", "CC302");
        errResult.put("MESSAGE", "클라우드 인증서 저장에 실패했습니다.");
        wrapComplete.accept(errResult);
    }

    private void deleteCMPCert(final ProtectedData certPwd, final Hashtable resultHashtable, final Consumer completion, final boolean isTest, final String id, ExportedCertificate[] s, Boolean b) {
        // The certificate password is no longer needed once the exported certificate has arrived,
        // so it is cleared before the revoke thread starts.
        certPwd.clear();
        Runnable onDeleteCommit = () -> completeRevoke(resultHashtable, completion);
        Consumer onDeleteError = (Consumer<Exception>) ex -> failRevoke(resultHashtable, completion, ex);
        new Thread() {
            @Override
            public void run() {
                // The CA revoke has to succeed (CMP202) before the certificate is deleted from the
                // cloud. Any other result is passed through unchanged and the cloud copy is kept.
                Hashtable hash = cmp.revoke(s[0].getCertificate(), secureData.getData(s[0].getKey()), s[0].getKmCertificate(),
                        new SecureData(secureData.getData(s[0].getSecret())), isTest);
                if (hash.get("CODE").equals("CMP202")) {
                    client.deleteCertificate(new String[]{id}, onDeleteCommit, onDeleteError);
                } else {
                    runOnUiThread(() -> completion.accept(hash));
                }
            }
        }.start();
    }

    private static void onRevokeFailure(final ProtectedData certPwd, final Hashtable resultHashtable, final Consumer completion, Exception ex) {
        certPwd.clear();
        if (ex instanceof IncorrectPasscodeException) {
            resultHashtable.put("CODE", "NL711");
            resultHashtable.put("MESSAGE", "invalid pin");
        } else if (ex instanceof CloudAPIException) {
            int err = ((CloudAPIException) ex).getCode();
            // Cloud error 5180 is reported as a locked PIN (NL715). Every other cloud code is
            // reported as NL716 with the numeric code included.
            if (err == 5180) {
                resultHashtable.put("CODE", "NL715");
                resultHashtable.put("MESSAGE", "pin is locked");
            } else {
                resultHashtable.put("CODE", "NL716");
                resultHashtable.put("MESSAGE", "cloud error[" + err + "]");
            }
        } else {
            resultHashtable.put("CODE", "NL717");
            resultHashtable.put("MESSAGE", "exception [" + ex.getClass().getName() + "]");
        }
        runOnUiThread(() -> notifyRevokeError(completion, resultHashtable));
    }

    private static void clearPinAndRun(final ProtectedData pin, final Runnable completion) {
        pin.clear();
        runOnUiThread(completion);
    }

    private static void clearPinAndReportError(final ProtectedData pin, final Consumer onError, Exception ex) {
        pin.clear();
        runOnUiThread(() -> notifySaveCloudError(onError, ex));
    }

    private void onSelfUserVerified(final ProtectedData certPwd, final ProtectedData userIdv, final byte[] finalIdv, final Runnable completion, final String id, final Consumer onError, ExportedCertificate[] s, Boolean b) {
        certPwd.clear();
        userIdv.clear();
        // A return of 0 means the identity value matches the certificate. Any other value is
        // passed to onError as it is.
        int rtn = new KSPkcs8Util().selfUserByteVerify(s[0].getCertificate(), secureData.getData(s[0].getKey()), finalIdv, secureData.getData(s[0].getSecret()));
        // The identity bytes are wiped straight after the check, whatever the result.
        KSUtil.removeBytes(finalIdv);
        if (rtn == 0) {
            runOnUiThread(() -> notifySelfUserVerified(completion));
            // The bill trail is recorded only after a successful verification, and the completion
            // callback is scheduled first.
            client.setBillTrail(false, 0, id, 1, () -> onBillTrailDone(), e -> onBillTrailError(e));
        } else {
            runOnUiThread(() -> notifySelfUserVerifyFailed(onError, rtn));
        }
    }

    private static void onSelfUserVerifyError(final ProtectedData certPwd, final ProtectedData userIdv, final Consumer onError, Exception ex) {
        certPwd.clear();
        userIdv.clear();
        runOnUiThread(() -> notifySelfUserVerifyError(onError, ex));
    }

    private void onUpdateCertificates(final ProtectedData certPwd, final Hashtable resultHashtable, final Consumer completion, final byte[] tempPin, final boolean isTest, final byte[] finalPin, ExportedCertificate[] s, Boolean b) {
        Runnable onImportCommit = () -> finishImportCommit(certPwd, resultHashtable, completion);
        Consumer onImportError = (Consumer<Exception>) ex -> finishImportError(certPwd, resultHashtable, completion, ex);
        new Thread() {
            @Override
            public void run() {
                byte[] updateKey;
                KSPkcs8Util kPkcs8Tool = new KSPkcs8Util();
                try {
                    // The private key is re-encrypted using the hex-encoded temporary PIN as its
                    // new password. If this throws, the stored password was wrong, which is
                    // reported as NL713.
                    updateKey = kPkcs8Tool.changedPwdPrivateKey(secureData.getData(s[0].getKey()),
                            secureData.getData(s[0].getSecret()), KSHex.encodeUpper(tempPin).getBytes());
                } catch (KSException e) {
                    resultHashtable.put("CODE", "NL713");
                    resultHashtable.put("MESSAGE", "invalid password");
                    runOnUiThread(() -> completion.accept(resultHashtable));
                    return;
                }
                Hashtable hash = cmp.update(s[0].getCertificate(), updateKey, new SecureData(KSHex.encodeUpper(tempPin).getBytes()), 256, isTest);
                if (hash.get("CODE").equals("CMP201")) {
                    // Only a successful update (CMP201) imports the new certificate and keys into
                    // the cloud. That import uses the same hex-encoded temporary PIN that protects
                    // the new key.
                    client.importCertificate(cmp.cert, cmp.key, cmp.kmcert, cmp.kmkey, KSHex.encodeUpper(tempPin).getBytes(), finalPin,
                            onImportCommit, onImportError);
                } else {
                    runOnUiThread(() -> completion.accept(hash));
                }
            }
        }.start();
    }

    private static void onUpdateFailure(final ProtectedData certPwd, final Hashtable resultHashtable, final Consumer completion, Exception ex) {
        certPwd.clear();
        if (ex instanceof IncorrectPasscodeException) {
            resultHashtable.put("CODE", "NL711");
            resultHashtable.put("MESSAGE", "invalid pin");
        } else if (ex instanceof CloudAPIException) {
            int err = ((CloudAPIException) ex).getCode();
            if (err == 5180) {
                resultHashtable.put("CODE", "NL715");
                resultHashtable.put("MESSAGE", "pin is locked");
            } else {
                resultHashtable.put("CODE", "NL716");
                resultHashtable.put("MESSAGE", "cloud error[" + err + "]");
            }
        } else {
            resultHashtable.put("CODE", "NL717");
            resultHashtable.put("MESSAGE", "exception [" + ex.getClass().getName() + "]");
        }
        runOnUiThread(() -> notifyUpdateError(completion, resultHashtable));
    }

    private void onUpdateCloudDone(final ProtectedData pin, final Consumer completion, Hashtable result) {
        pin.clear();
        cmpClear();
        runOnUiThread(() -> notifyUpdateCloudDone(completion, result));
    }

    private void onUpdateCloudResult(final ProtectedData pin, final Consumer wrapComplete, Hashtable result) {
        // The update result is saved to the cloud only on CMP201; any other code is passed through
        // unchanged. A save failure is reported as CC302.
        if (((String) result.get("CODE")).equalsIgnoreCase("CMP201")) {
            saveCloud(pin, () -> notifyUpdateCloudSaved(wrapComplete, result), e -> notifyCloudSaveFailed(wrapComplete, e));
        } else {
            wrapComplete.accept(result);
        }
    }

    private void onUpdateCloudCertificates(final AtomicReference serial, final Consumer wrapComplete, final String ip, final int port, final int caName, final Consumer cmpCompletion, ExportedCertificate[] s, Boolean b) {
        try {
            // Only the serial number is needed here, so the certificate is parsed with an empty
            // password. A parse failure is reported as CC306 before anything is sent to the CA.
            KSCertificate certificate = new KSCertificate(s[0].getCertificate(), "");
            serial.set(certificate.getSerialNumberInt());
        } catch (KSException e) {
            Hashtable errResult = new Hashtable();
            errResult.put("CODE", "CC306");
            errResult.put("MESSAGE", "인증서 추출에 실패했습니다.");
            wrapComplete.accept(errResult);
            return;
        }
        // The serial is passed to the billing prompt as its parameter.
        final String finalSerial = (String) serial.get();

        // A fresh random 16-byte value, hex-encoded to 32 uppercase characters, becomes the new
        // password for the private key during the update. It is kept in templateIssueParam so that
        // the billing retry reuses the same password.
        byte[] tempParamBytes = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(tempParamBytes);
        templateIssueParam = new SecureData(KSHex.encodeUpper(tempParamBytes).getBytes());

        final byte[] finalKey;
        KSPkcs8Util util = new KSPkcs8Util();
        try {
            finalKey = util.changedPwdPrivateKey(secureData.getData(s[0].getKey()),
                    secureData.getData(s[0].getSecret()), KSHex.encodeUpper(tempParamBytes).getBytes());
        } catch (KSException e) {
            Hashtable errResult = new Hashtable();
            errResult.put("CODE", "CC306");
            errResult.put("MESSAGE", "인증서 비밀번호가 틀렸습니다.");
            wrapComplete.accept(errResult);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                Hashtable hash = new Hashtable();
                // The private key was re-encrypted under templateIssueParam above, so this same
                // value has to be passed as the key password for the CA update.
                hash = cmp.update(s[0].getCertificate(), finalKey, templateIssueParam, ip, port, caName, 256);
                procCMPResult(hash, false, finalSerial,
                        () -> { // on billing process
                            new Thread() {
                                @Override
                                public void run() {
                                    Hashtable hash = new Hashtable();
                                    // This is the retry after the user finishes billing. If the CA
                                    // asks for billing a second time, onBilled reports NL707
                                    // instead of prompting again, so the loop stops after one
                                    // retry.
                                    hash = cmp.update(s[0].getCertificate(), finalKey, templateIssueParam, ip, port, caName, 256);
                                    procCMPResult(hash, false, finalSerial,
                                            () -> {
                                                Hashtable errResult = new Hashtable();
                                                errResult.put("CODE", "NL707");
                                                errResult.put("MESSAGE", "또 billing");
                                                wrapComplete.accept(errResult);
                                            }, cmpCompletion
                                    );
                                }
                            }.start();
                        }, cmpCompletion
                );
            }
        }.start();
    }

    private static void onUpdateCloudError(final ProtectedData pin, final Hashtable resultHashtable, final Consumer wrapComplete, Exception e) {
        pin.clear();
        // These are the same exception classes as in onUpdateFailure, but they map to CC3xx codes
        // with Korean user-facing messages, and the result is delivered on the calling thread.
        if (e instanceof IncorrectPasscodeException) {
            resultHashtable.put("CODE", "CC309");
            resultHashtable.put("MESSAGE", "인증서 비밀번호가 틀렸습니다.");
        } else if (e instanceof CloudAPIException) {
            int err = ((CloudAPIException) e).getCode();
            if (err == 5180) {
                resultHashtable.put("CODE", "CC310");
                resultHashtable.put("MESSAGE", "인증서가 잠금 상태입니다.");
            } else {
                resultHashtable.put("CODE", "CC311");
                resultHashtable.put("MESSAGE", "인증서 가져오기 중 오류가 발생했습니다.");
            }
        } else {
            resultHashtable.put("CODE", "CC312");
            resultHashtable.put("MESSAGE", "인증서 가져오기 중 오류가 발생했습니다.");
        }
        wrapComplete.accept(resultHashtable);
    }

    private void onUpdateLocalDone(final ProtectedData pwd, final AtomicReference pin, final Consumer completion, Hashtable result) {
        pwd.clear();
        // The code PIN is only present once the user has entered one, so this null check keeps a
        // cancelled flow from failing here.
        if (pin.get() != null) ((ProtectedData) pin.get()).clear();
        cmpClear();
        runOnUiThread(() -> notifyUpdateLocalDone(completion, result));
    }

    private void onUpdateLocalResult(final AtomicReference type, final ProtectedData pwd, final AtomicReference pin, final Consumer wrapComplete, final Consumer completion, Hashtable result) {
        if (((String) result.get("CODE")).equalsIgnoreCase("CMP201")) {
            // The certificate is always saved locally first. A cloud copy is added only when the
            // code type is still NUMBER; if the flow was switched to QWERTY, the cloud save is
            // skipped.
            saveLocal();

            if (type.get() == CodeType.NUMBER) {
                saveCloud(pwd, (ProtectedData) pin.get(),
                        () -> notifyUpdateLocalSaved(wrapComplete, result),
                        e -> notifyUpdateLocalError(completion, result, e));
            } else {
                wrapComplete.accept(result);
            }
        } else {
            wrapComplete.accept(result);
        }
    }

    private void startUpdateLocalThread(final byte[] oldCert, final byte[] oldKey, final ProtectedData pwd, final String ip, final int port,
                                        final int caName, final String finalSerial, final Consumer wrapComplete, final Consumer cmpCompletion) {
        Thread t = new Thread(() -> runUpdateLocalWorker(oldCert, oldKey, pwd, ip, port, caName, finalSerial, wrapComplete, cmpCompletion));
        t.start();
    }

    private void onRequireCodeUpdate(final AtomicReference type, final Runnable doUpdate, final Consumer wrapComplete) {
        // When a code update is requested, the type switches to QWERTY, and onUpdateLocalResult
        // checks this type to skip the cloud save.
        type.set(KSCertificateManagerExt.CodeType.QWERTY);
        runOnUiThread(() -> showCodeUpdate(doUpdate, wrapComplete));
    }

    private void onCodeEntered(final AtomicReference pin, final AtomicReference type, final Consumer wrapComplete, final Runnable doUpdate, ProtectedData rst) {
        // The entered code is stored before validation so that cleanup can clear it even when
        // checkValidCode rejects it.
        pin.set(rst);
        Hashtable hash = checkValidCode(rst, (CodeType) type.get());
        // A non-null result from checkValidCode is an error table, so the update does not run.
        if (hash != null) {
            wrapComplete.accept(hash);
        } else {
            doUpdate.run();
        }
    }

    private void onRequireCode(final AtomicReference type, final Consumer requireCodeComplete, final Runnable cancelConnect) {
        type.set(CodeType.NUMBER);
        runOnUiThread(() -> showRequireCode(type, requireCodeComplete, cancelConnect));
    }

    public static Iterable<KSCertificateExt> policyOidCertFilter(Iterable<KSCertificateExt> certList, String policyOID) {
        List<KSCertificateExt> filteredList = new ArrayList<KSCertificateExt>();
        // An empty or null policy string returns an empty list, not the full list. policyOID.split
        // is only reached after both of those checks.
        if ("".equals(policyOID)) {
            return filteredList;
        } else if (policyOID == null) {
            return filteredList;
        }
        String[] policys = policyOID.split("\\|");
        if (policys == null || policys.length == 0) return filteredList;

        // A certificate is added once for every policy it matches. If the piped list repeats an
        // OID, a matching certificate appears more than once.
        for (KSCertificateExt kcert : certList) {
            for (String policyID : policys) {
                if (kcert.getObjectId().equalsIgnoreCase(policyID)) {
                    filteredList.add(kcert);
                }
            }
        }
        return filteredList;
    }

    private void procCMPResult(Hashtable<String, Object> result, boolean isIssue, String param, Runnable onBilled, @NonNull Consumer<Hashtable<String, Object>> completion) {
        String code = ((String) result.get("CODE"));
        // A CODE of -4100 whose MESSAGE starts with SKM_CA_0001 or SKM_CA_0002 triggers the
        // billing prompt. Any other result, including other -4100 messages, goes straight to
        // completion.
        if (code.equalsIgnoreCase("-4100")) {
            // the CA asks for billing first; the user is led through it on the UI thread
            if (((String) result.get("MESSAGE")).startsWith("SKM_CA_0001")
                    || ((String) result.get("MESSAGE")).startsWith("SKM_CA_0002")) {
                // opp is only ever set here and is never reset in this class, so a later result
                // without SK_MC keeps the earlier value.
                if (((String) result.get("MESSAGE")).contains("SK_MC")) {
                    this.opp = "SK_MC";
                }
                runOnUiThread(() -> promptBilling(isIssue, param, onBilled, completion));
            } else {
                completion.accept(result);
            }
        } else {
            completion.accept(result);
        }
    }

    private boolean saveLocal(byte[] signCert, byte[] signPri, byte[] kmCert, byte[] kmPri) {
        boolean isSaved;
        // The key-management pair is saved only when both the certificate and the key are present.
        // Otherwise only the signing pair is stored.
        if (kmCert != null && kmPri != null) {
            isSaved = KSCertificateManager.saveCertAndKey(signCert, signPri, kmCert, kmPri, this.c);
        } else {
            isSaved = KSCertificateManager.saveCertAndKey(signCert, signPri, this.c);
        }
        return isSaved;
    }

    public void CMSSign(@NonNull String id, byte[] sign, ProtectedData pin, @NonNull Consumer<byte[]> completion, @NonNull Consumer<Exception> err) {
        boolean exist = false;
        // The id must match a listed certificate. If it does not, the PIN is cleared and the error
        // is reported without contacting the cloud.
        for (KSCertificateExt ext : certs) {
            if (ext.getId() != null && ext.getId().equals(id)) exist = true;
        }
        if (!exist) {
            pin.clear();
            runOnUiThread(() -> cmsSignNoCertificate(err));
            return;
        }
        byte[] tempPin;
        try {
            // If reading the PIN fails, it is cleared and the error is reported on the UI thread,
            // so the cloud is never called with an unreadable PIN.
            tempPin = pin.getData();
        } catch (KSException e) {
            pin.clear();
            runOnUiThread(() -> notifyCmsSignError(err, e));
            return;
        }
        Consumer onError = (Consumer<Exception>) ex -> cmsSignFailed(pin, err, ex);
        client.getCertificate(new String[]{id}, tempPin, secureData, (certificate, b) -> cmsSignCertificatesReady(pin, err, sign, completion, id, certificate, b), onError);
    }

    public byte[] CMSSignCache(@NonNull String id, byte[] sign, ProtectedData pin) throws KSException, IncorrectPasscodeException {
        boolean exist = false;
        for (KSCertificateExt ext : certs) {
            if (ext.getId() != null && ext.getId().equals(id)) exist = true;
        }
        if (!exist) {
            pin.clear();
            // -4002 means the id is not in certs; -4005 means the certificate is not cached; -1001
            // means key decryption failed; -1101 means the native signing call failed.
            throw new KSException(-4002);
        }
        byte[] tempPin = pin.getData();
        ExportedCertificate[] certs;
        try {
            certs = client.getCachedCertificate(new String[]{id}, tempPin, secureData);
        } catch (NotCachedCertificateException e) {
            pin.clear();
            throw new KSException(-4005);
        }
        // The PIN is cleared once the cached lookup succeeds and before key decryption, so it is
        // wiped on every path that follows, including both later throws.
        pin.clear();
        byte[] pri = decryptPriKey(secureData.getData(certs[0].getKey()), secureData.getData(certs[0].getSecret()));
        if (pri == null) {
            throw new KSException(-1001);
        }
        // The output buffer is the input length plus 4096 bytes of headroom for the CMS envelope;
        // the native call returns the real length, or a negative code on failure.
        byte[] oSignMsg = new byte[sign.length + 4096];
        int ret = KSNative.getInstance().CMSSign(oSignMsg, sign, certs[0].getCertificate(), pri);
        if (ret < 0) {
            throw new KSException(-1101);
        }
        // Only the first ret bytes are valid, so they are copied into an array of exactly that
        // size. For example, a 100-byte input gets a 4196-byte buffer, and a return of 1500 yields
        // a 1500-byte result.
        byte[] aSignMsg = new byte[ret];
        System.arraycopy(oSignMsg, 0, aSignMsg, 0, ret);
        return aSignMsg;
    }

    public void CMSSignHash(@NonNull String id, byte[] sign, byte[] dummy, ProtectedData pin, @NonNull Consumer<byte[]> completion, @NonNull Consumer<Exception> err) {
        boolean exist = false;
        for (KSCertificateExt ext : certs) {
            if (ext.getId() != null && ext.getId().equals(id)) exist = true;
        }
        if (!exist) {
            pin.clear();
            runOnUiThread(() -> cmsSignHashNoCertificate(err));
            return;
        }

        byte[] tempPin;
        try {
            tempPin = pin.getData();
        } catch (KSException e) {
            pin.clear();
            runOnUiThread(() -> notifyCmsSignHashError(err, e));
            return;
        }
        Consumer onError = (Consumer<Exception>) ex -> cmsSignHashFailed(pin, err, ex);
        client.getCertificate(new String[]{id}, tempPin, secureData, (certificate, b) -> cmsSignHashCertificatesReady(pin, err, sign, dummy, completion, id, certificate, b), onError);
    }
}
