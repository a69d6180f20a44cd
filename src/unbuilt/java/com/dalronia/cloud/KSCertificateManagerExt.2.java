package com.dalronia.cloud;

import com.selvetra.ks.KSCertificate;
import com.selvetra.ks.KSException;
import com.selvetra.ks.KSNative;
import com.dalronia.securedata.ProtectedData;
import com.seltavel.cloud.Client;
import com.seltavel.cloud.models.CertificateInfo;
import com.seltavel.cloud.models.ExportedCertificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class KSCertificateManagerExt {

    private KSCmpExt cmp = null;
    public final Client client = new Client();
    private ProtectedData templateIssueParam = null;

    public List<KSCertificateExt> certs = new ArrayList<>();

    /**
     * The exception is ignored; callers only see the fixed CC307 code.
     */
    private static void cloudConnectFailed(final Consumer completion, Exception e) {
        Hashtable hashtable = new Hashtable<>();
        hashtable.put("CODE", "CC307");
        hashtable.put("MESSAGE", "클라우드 연결에 실패했습니다.");
        // The completion runs on the calling thread, not on the UI thread.
        completion.accept(hashtable);
    }

    // Clears the entered code, attaches the issued certificate and hands the result back on the UI thread.
    private void finishLocalIssue(final AtomicReference code, final Consumer completion, Hashtable result) {
        // The entered code is cleared before the certificate is wrapped and the CMP state is
        // reset, so it is not kept after issuing.
        if (code.get() != null) {
            ((ProtectedData) code.get()).clear();
        }
        byte[] cert = this.cmp.cert;
        if (cert != null) {
            try {
                // A certificate that cannot be parsed is logged and left out, so the result may
                // lack "CERT" even though issuing succeeded.
                result.put("CERT", new KSCertificateExt(new KSCertificate(cert, "")));
            } catch (KSException e) {
                e.printStackTrace();
            }
        }
        // The CMP state is reset only after its certificate bytes have been read above.
        cmpClear();
        runOnUiThread(() -> deliverIssueResult(completion, result));
    }

    // On success, a numeric code stores the certificate in the cloud; otherwise it is stored on the device.
    private void handleLocalIssueResult(
            final AtomicReference type,
            final AtomicReference code,
            final Consumer wrapComplete,
            Hashtable result) {
        // The result map must hold a String under "CODE"; a missing code throws here instead of
        // reaching the caller.
        if (((String) result.get("CODE")).equalsIgnoreCase("CMP200")) {
            // The code type was fixed when the code was asked for: NUMBER only after a successful
            // cloud connect.
            if (type.get() == CodeType.NUMBER) {
                saveCloud((ProtectedData) code.get(),
                        () -> onCloudSaved(wrapComplete, result),
                        e -> cloudSaveFailed(wrapComplete, e));
            } else if (saveCertLocal((ProtectedData) code.get())) {
                wrapComplete.accept(result);
            } else {
                Hashtable hashtable = new Hashtable<>();
                hashtable.put("CODE", "CC301");
                hashtable.put("MESSAGE", "휴대폰 인증서 저장에 실패했습니다.");
                wrapComplete.accept(hashtable);
            }
        } else {
            // Any code other than CMP200 is passed through unchanged, with nothing saved.
            wrapComplete.accept(result);
        }
    }

    private void issueLocalAfterCode(
            final AtomicReference code,
            final AtomicReference type,
            final Consumer wrapComplete,
            final String refNum,
            final String authCode,
            final String ip,
            final int port,
            final int caName,
            final int keySize,
            final int isNew,
            final Consumer cmpCompletion,
            ProtectedData c) {
        code.set(c);
        // A non-null map means the code failed validation; it goes back as the result and nothing
        // is issued.
        Hashtable<String, Object> hashtable = checkValidCode(c, (CodeType) type.get());
        if (hashtable != null) {
            wrapComplete.accept(hashtable);
            return;
        }
        // Issuing makes network calls, so it runs on its own thread and not on the thread that
        // delivered the code.
        new java.lang.Thread(() -> runLocalIssue(refNum, authCode, ip, port, caName, keySize, isNew, wrapComplete,
                cmpCompletion)).start();
    }

    private static void passwordEntryCancelled(final Consumer wrapComplete) {
        Hashtable hashtable = new Hashtable<>();
        hashtable.put("CODE", "CC304");
        hashtable.put("MESSAGE", "비밀번호 입력을 취소했습니다.");
        wrapComplete.accept(hashtable);
    }

    // Before the D-day a QWERTY code is asked for; afterwards a numeric code if the cloud can be reached.
    private void requireCodeOrIssue(
            final AtomicReference type,
            final Consumer requireCodeComplete,
            final Runnable cancel,
            final Consumer wrapComplete) {
        // When the D-day check is false the cloud is never contacted and only a QWERTY code can be
        // used.
        if (!checkDDay()) {
            type.set(CodeType.QWERTY);
            runOnUiThread(() -> requestQwertyCode(type, requireCodeComplete, cancel));
        } else {
            Runnable runnable = () -> onCloudConnected(type, requireCodeComplete, cancel);
            Consumer consumer = (Consumer<Exception>) e -> onCloudConnectFailed(type, requireCodeComplete, cancel,
                    wrapComplete, e);
            // The type is set only inside the connect callbacks, so it stays unset until one of
            // them runs.
            this.client.connect(runnable, consumer);
        }
    }

    private void briefSignResult(
            final ProtectedData certPwd,
            final Consumer onError,
            final byte[] signSrc,
            final Consumer completion,
            final String id,
            ExportedCertificate[] certificates,
            Boolean fromCache) {
        // The certificate password is cleared first, so it is gone on every path, including a
        // failed key decryption.
        certPwd.clear();
        // Only the first exported certificate is used; an empty array throws here before any
        // callback runs.
        byte[] bs = decryptPriKey(
                this.secureData.getData(certificates[0].getKey()),
                this.secureData.getData(certificates[0].getSecret()));
        if (bs == null) {
            runOnUiThread(() -> briefSignKeyDecryptFailed(onError));
        } else {
            // The output buffer is the input length plus 4096 bytes of headroom for the signed
            // envelope; the native call returns the bytes written, or a negative value on failure.
            byte[] bs1 = new byte[signSrc.length + 4096];
            int i = KSNative.getInstance().ZenvotroBriefSign(
                    bs1,
                    signSrc,
                    certificates[0].getCertificate(),
                    bs);
            if (i < 0) {
                runOnUiThread(() -> briefSignFailed(onError));
            } else {
                // Only the first i bytes are the signature, so they are copied out; a 100-byte
                // input gives a 4196-byte buffer, and a return of 1500 yields a 1500-byte result.
                byte[] bs2 = new byte[i];
                System.arraycopy(bs1, 0, bs2, 0, i);
                runOnUiThread(() -> deliverBriefSign(completion, bs2));
                // Billing is recorded only after a successful signature, and the result is handed
                // to the UI before the billing call is made.
                this.client.setBillTrail(
                        false,
                        0,
                        id,
                        1,
                        () -> onBriefSignBilled(),
                        e -> onBriefSignBillFailed(e));
            }
        }
    }

    private static void briefSignError(final ProtectedData certPwd, final Consumer onError, Exception e) {
        certPwd.clear();
        runOnUiThread(() -> deliverBriefSignError(onError, e));
    }

    private void cmsSignResult(
            final ProtectedData certPwd,
            final Consumer onError,
            final byte[] signSrc,
            final Consumer completion,
            final String id,
            ExportedCertificate[] certificates,
            Boolean fromCache) {
        certPwd.clear();
        byte[] bs = decryptPriKey(
                this.secureData.getData(certificates[0].getKey()),
                this.secureData.getData(certificates[0].getSecret()));
        if (bs == null) {
            runOnUiThread(() -> cmsSignKeyDecryptFailed(onError));
        } else {
            // Same sizing rule as the brief sign: input length plus 4096 bytes, trimmed afterwards
            // to the length the native call reports.
            byte[] bs1 = new byte[signSrc.length + 4096];
            int i = KSNative.getInstance().ZenvotroSign(
                    bs1,
                    signSrc,
                    certificates[0].getCertificate(),
                    bs);
            if (i < 0) {
                runOnUiThread(() -> cmsSignFailed(onError));
            } else {
                // A negative return was handled above, so i is at least zero and the copy stays
                // within the buffer.
                byte[] bs2 = new byte[i];
                System.arraycopy(bs1, 0, bs2, 0, i);
                runOnUiThread(() -> deliverCMSSign(completion, bs2));
                this.client.setBillTrail(
                        false,
                        0,
                        id,
                        1,
                        () -> onCMSSignBilled(),
                        e -> onCMSSignBillFailed(e));
            }
        }
    }

    private static void cmsSignError(final ProtectedData certPwd, final Consumer onError, Exception e) {
        certPwd.clear();
        runOnUiThread(() -> deliverCMSSignError(onError, e));
    }

    private void cmsSignExtResult(
            final String id,
            final byte[] signSrc,
            final ProtectedData certPwd,
            final BiConsumer completion,
            final Consumer onError,
            CertificateInfo[] certificates,
            Boolean fromCache) {
        // Certificates are appended to the shared list on each call, so entries from earlier calls
        // stay in it.
        for (CertificateInfo info : certificates) {
            this.certs.add(new KSCertificateExt(
                        info,
                        fromCache,
                        BioSharedPreferences.getInstance().hasBio(info.getId())));
        }
        // The signature itself is made by the plain CMS sign path; this method only records the
        // listed certificates and adapts the completion.
        zenvotroCMSSign(id, signSrc, certPwd,
                bs -> deliverCMSSignExt(completion, bs),
                onError);
    }

    private void cmsSignHashResult(
            final ProtectedData certPwd,
            final Consumer onError,
            final byte[] signSrc,
            final byte[] dummy,
            final Consumer completion,
            final String id,
            ExportedCertificate[] certificates,
            Boolean fromCache) {
        certPwd.clear();
        byte[] bs = decryptPriKey(
                this.secureData.getData(certificates[0].getKey()),
                this.secureData.getData(certificates[0].getSecret()));
        if (bs == null) {
            runOnUiThread(() -> cmsSignHashKeyDecryptFailed(onError));
        } else {
            // The buffer is sized from signSrc only; the dummy argument adds nothing to its
            // length.
            byte[] bs1 = new byte[signSrc.length + 4096];
            int i = KSNative.getInstance().ZenvotroSignHash(
                    bs1,
                    signSrc,
                    dummy,
                    certificates[0].getCertificate(),
                    bs);
            if (i < 0) {
                runOnUiThread(() -> cmsSignHashFailed(onError));
            } else {
                byte[] bs2 = new byte[i];
                System.arraycopy(bs1, 0, bs2, 0, i);
                runOnUiThread(() -> deliverCMSSignHash(completion, bs2));
                this.client.setBillTrail(
                        false,
                        0,
                        id,
                        1,
                        () -> onCMSSignHashBilled(),
                        e -> onCMSSignHashBillFailed(e));
            }
        }
    }

    private static void cmsSignHashError(final ProtectedData certPwd, final Consumer onError, Exception e) {
        certPwd.clear();
        runOnUiThread(() -> deliverCMSSignHashError(onError, e));
    }

    private static void importCloudSuccess(final ProtectedData certPwd, final Hashtable resultHashtable, final Consumer completion) {
        // The password is cleared before the result is posted, on the failure path as well.
        certPwd.clear();
        resultHashtable.put("CODE", "CMP201");
        resultHashtable.put("MESSAGE", "인증서 갱신이 성공하였습니다.");
        runOnUiThread(() -> deliverImportSuccess(completion, resultHashtable));
    }

    private static void importCloudFailed(final ProtectedData certPwd, final Hashtable resultHashtable, final Consumer completion, Exception e) {
        certPwd.clear();
        // Failures carry an NL code and an English message, unlike the CC codes with Korean
        // messages used elsewhere.
        resultHashtable.put("CODE", "NL714");
        resultHashtable.put("MESSAGE", "import cloud cert fail");
        runOnUiThread(() -> deliverImportFailure(completion, resultHashtable));
    }

    private static void certExpired(final Hashtable resultHashtable, final Consumer completion) {
        resultHashtable.put("CODE", "CMP202");
        resultHashtable.put("MESSAGE", "인증서가 폐기되었습니다.");
        runOnUiThread(() -> deliverRevokeResult(completion, resultHashtable));
    }

    private static void deleteCloudCertFailed(final Hashtable resultHashtable, final Consumer completion, Exception e) {
        resultHashtable.put("CODE", "NL712");
        resultHashtable.put("MESSAGE", "delete cloud cert fail");
        runOnUiThread(() -> deliverDeleteFailure(completion, resultHashtable));
    }

    private static void bindingCancelled(final Consumer completion) {
        Hashtable hashtable = new Hashtable<>();
        hashtable.put("CODE", "CC303");
        hashtable.put("MESSAGE", "빌링을 취소하였습니다.");
        runOnUiThread(() -> deliverBillingCancelled(completion, hashtable));
    }

    private static void cloudSaveFailed(final Consumer wrapComplete, Exception exception) {
        exception.printStackTrace();
        Hashtable hashtable = new Hashtable<>();
        hashtable.put("CODE", "CC302");
        hashtable.put("MESSAGE", "클라우드 인증서 저장에 실패했습니다.");
        wrapComplete.accept(hashtable);
    }

    private static void billingCancelled(final Consumer wrapComplete) {
        Hashtable hashtable = new Hashtable<>();
        hashtable.put("CODE", "CC303");
        hashtable.put("MESSAGE", "빌링을 취소하였습니다.");
        wrapComplete.accept(hashtable);
    }

    private void runLocalIssueRetry(
            final String refNum,
            final String authCode,
            final String ip,
            final int port,
            final int caName,
            final int keySize,
            final int isNew,
            final Consumer wrapComplete,
            final Consumer cmpCompletion) {
        new Hashtable<>();
        Hashtable retried;
        try {
            // This second attempt passes a plain cancel handler, so a second billing prompt ends
            // the flow and does not retry again.
            retried = this.cmp.issue(refNum, authCode, this.templateIssueParam.getData(), ip, port, caName, keySize, isNew);
        } catch (KSException e) {
            Hashtable hashtable1 = new Hashtable<>();
            hashtable1.put("CODE", "CC305");
            hashtable1.put("MESSAGE", "비밀번호 복호화에 실패했습니다.");
            wrapComplete.accept(hashtable1);
            return;
        }
        // The true flag marks an issue, as opposed to the false passed for updates.
        procCMPResult(retried, true, refNum, () -> billingCancelled(wrapComplete), cmpCompletion);
    }

    private void startLocalIssueRetry(
            final String refNum,
            final String authCode,
            final String ip,
            final int port,
            final int caName,
            final int keySize,
            final int isNew,
            final Consumer wrapComplete,
            final Consumer cmpCompletion) {
        new java.lang.Thread(() -> runLocalIssueRetry(refNum, authCode, ip, port, caName, keySize, isNew,
                wrapComplete, cmpCompletion)).start();
    }

    // Issues the certificate; after billing the issue is tried once more on a new thread.
    private void runLocalIssue(
            final String refNum,
            final String authCode,
            final String ip,
            final int port,
            final int caName,
            final int keySize,
            final int isNew,
            final Consumer wrapComplete,
            final Consumer cmpCompletion) {
        Hashtable issued;
        try {
            issued = this.cmp.issue(refNum, authCode, this.templateIssueParam.getData(), ip, port, caName, keySize, isNew);
        } catch (KSException e) {
            Hashtable hashtable1 = new Hashtable<>();
            hashtable1.put("CODE", "CC305");
            hashtable1.put("MESSAGE", "비밀번호 복호화에 실패했습니다.");
            wrapComplete.accept(hashtable1);
            return;
        }
        // If billing is needed, the retry runs once on a new thread; that retry cannot start a
        // further one.
        procCMPResult(issued, true, refNum,
                () -> startLocalIssueRetry(refNum, authCode, ip, port, caName, keySize, isNew, wrapComplete,
                        cmpCompletion), cmpCompletion);
    }

    private void onCloudConnected(final AtomicReference type, final Consumer requireCodeComplete, final Runnable cancel) {
        type.set(CodeType.NUMBER);
        runOnUiThread(() -> requestNumberCode(type, requireCodeComplete, cancel));
    }

    private static void issueCertCancelled(final Consumer wrapComplete) {
        Hashtable hashtable = new Hashtable<>();
        hashtable.put("CODE", "CC314");
        hashtable.put("MESSAGE", "인증서 발급을 취소하였습니다.");
        wrapComplete.accept(hashtable);
    }

    private void onCloudConnectFailed(final AtomicReference type, final Consumer requireCodeComplete, final Runnable cancel,
            final Consumer wrapComplete, Exception exception) {
        // A failed connect falls back to a QWERTY code, the same as before the D-day.
        type.set(CodeType.QWERTY);
        runOnUiThread(() -> requestCodeAfterConnectFailure(type, requireCodeComplete, cancel, wrapComplete));
    }

    /**
     * The passed result is ignored; the caller gets a new map that holds only the failure code.
     */
    private static void cloudSaveFailedResult(final Consumer completion, final Hashtable result, Exception exception) {
        Hashtable hashtable = new Hashtable<>();
        hashtable.put("CODE", "CC302");
        hashtable.put("MESSAGE", "클라우드 인증서 저장에 실패했습니다.");
        runOnUiThread(() -> deliverCloudSaveFailure(completion, hashtable));
    }

    private static void updateCancelled(final Consumer wrapComplete) {
        Hashtable hashtable = new Hashtable<>();
        hashtable.put("CODE", "NL707");
        hashtable.put("MESSAGE", "빌링을 취소하였습니다.");
        wrapComplete.accept(hashtable);
    }

    private void updateCertLocalRetry(
            final byte[] oldCert,
            final byte[] oldKey,
            final ProtectedData pwd,
            final String ip,
            final int port,
            final int caName,
            final String finalSerial,
            final Consumer wrapComplete,
            final Consumer cmpCompletion) {
        new Hashtable<>();
        // The update always uses 256 as its last argument, whatever the key size used to issue.
        procCMPResult(this.cmp.update(
                        oldCert,
                        oldKey,
                        pwd,
                        ip,
                        port,
                        caName, 256),
                false,
                finalSerial,
                () -> updateCancelled(wrapComplete),
                cmpCompletion);
    }

    private void startUpdateCertLocalRetry(
            final byte[] oldCert,
            final byte[] oldKey,
            final ProtectedData pwd,
            final String ip,
            final int port,
            final int caName,
            final String finalSerial,
            final Consumer wrapComplete,
            final Consumer cmpCompletion) {
        new java.lang.Thread(() -> updateCertLocalRetry(oldCert, oldKey, pwd, ip, port, caName, finalSerial,
                wrapComplete, cmpCompletion)).start();
    }

    // Updates the certificate; after billing the update is tried once more on a new thread.
    private void updateCertLocal(
            final byte[] oldCert,
            final byte[] oldKey,
            final ProtectedData pwd,
            final String ip,
            final int port,
            final int caName,
            final String finalSerial,
            final Consumer wrapComplete,
            final Consumer cmpCompletion) {
        new Hashtable<>();
        // This first attempt passes a retry handler; the retry itself ends with NL707 if billing
        // comes up again.
        procCMPResult(this.cmp.update(
                        oldCert,
                        oldKey,
                        pwd,
                        ip,
                        port,
                        caName, 256),
                false,
                finalSerial,
                () -> startUpdateCertLocalRetry(oldCert, oldKey, pwd, ip, port, caName, finalSerial, wrapComplete,
                        cmpCompletion),
                cmpCompletion);
    }

    private static void certUpdateCancelled(final Consumer wrapComplete) {
        Hashtable hashtable = new Hashtable<>();
        hashtable.put("CODE", "CC315");
        hashtable.put("MESSAGE", "인증서 갱신을 취소하였습니다.");
        wrapComplete.accept(hashtable);
    }

    private static void certUpdateCancelledRetry(final Consumer wrapComplete) {
        Hashtable hashtable = new Hashtable<>();
        hashtable.put("CODE", "CC315");
        hashtable.put("MESSAGE", "인증서 갱신을 취소하였습니다.");
        wrapComplete.accept(hashtable);
    }

    private static void cloudSaveFailedUi(final Consumer completion, Exception exception) {
        Hashtable hashtable = new Hashtable<>();
        hashtable.put("CODE", "CC302");
        hashtable.put("MESSAGE", "클라우드 인증서 저장에 실패했습니다.");
        runOnUiThread(() -> deliverCloudSaveError(completion, hashtable));
    }

    private static void cloudIssueBillingCancelled(final Consumer wrapComplete) {
        Hashtable hashtable = new Hashtable<>();
        hashtable.put("CODE", "CC303");
        hashtable.put("MESSAGE", "빌링을 취소하였습니다.");
        wrapComplete.accept(hashtable);
    }

    private void issueCertRetryAttempt(
            final String refNum,
            final String authCode,
            final String ip,
            final int port,
            final int caName,
            final int keySize,
            final int isNew,
            final Consumer wrapComplete,
            final Consumer cmpCompletion) {
        Hashtable issued = new Hashtable<>();
        try {
            issued = this.cmp.issue(refNum, authCode, this.templateIssueParam.getData(), ip, port, caName, keySize, isNew);
        } catch (KSException e) {
            Hashtable hashtable1 = new Hashtable<>();
            hashtable1.put("CODE", "CC305");
            hashtable1.put("MESSAGE", "비밀번호 복호화에 실패했습니다.");
            wrapComplete.accept(hashtable1);
            return;
        }
        // The retry hands over only a cancel handler, so issuing is tried at most twice.
        procCMPResult(issued, true, refNum, () -> cloudIssueBillingCancelled(wrapComplete), cmpCompletion);
    }

    private void startIssueCertRetryAttempt(
            final String refNum,
            final String authCode,
            final String ip,
            final int port,
            final int caName,
            final int keySize,
            final int isNew,
            final Consumer wrapComplete,
            final Consumer cmpCompletion) {
        new java.lang.Thread(() -> issueCertRetryAttempt(refNum, authCode, ip, port, caName, keySize, isNew,
                wrapComplete, cmpCompletion)).start();
    }

    private void issueCertWithRetry(
            final String refNum,
            final String authCode,
            final String ip,
            final int port,
            final int caName,
            final int keySize,
            final int isNew,
            final Consumer wrapComplete,
            final Consumer cmpCompletion) {
        Hashtable hashtable = new Hashtable<>();
        try {
            hashtable = this.cmp.issue(refNum, authCode, this.templateIssueParam.getData(), ip, port, caName, keySize, isNew);
        } catch (KSException e) {
            Hashtable hashtable1 = new Hashtable<>();
            hashtable1.put("CODE", "CC305");
            hashtable1.put("MESSAGE", "비밀번호 복호화에 실패했습니다.");
            wrapComplete.accept(hashtable1);
            return;
        }
        // The result is copied into a final local because the lambda below may only capture
        // effectively final variables.
        final Hashtable cmdRet = hashtable;
        procCMPResult(cmdRet, true, refNum,
                () -> startIssueCertRetryAttempt(refNum, authCode, ip, port, caName, keySize, isNew, wrapComplete,
                        cmpCompletion), cmpCompletion);
    }

    public enum CodeType {NUMBER, QWERTY}

    /**
     * Holds the key material read during signing; the sign results look up both the key and its
     * secret through it.
     */
    private SecureDataImpl secureData = new SecureDataImpl();
    public boolean checkDDay = false;
}
