package com.dalronia.cloud;

import android.content.Context;

import androidx.annotation.NonNull;

import com.selvetra.ks.KSCertificate;
import com.selvetra.ks.KSException;
import com.selvetra.ks.KSNative;
import com.selvetra.ks.KSPkcs8Util;
import com.selvetra.ks.KSUtil;
import com.dalronia.securedata.ProtectedData;
import com.seltavel.cloud.Client;
import com.seltavel.cloud.InvalidPinException;
import com.seltavel.cloud.models.CertificateInfo;
import com.seltavel.cloud.models.ExportedCertificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Client-side KS certificate manager.
 */
public class KSCertificateManagerExt {

    public enum CodeType {NUMBER, QWERTY}

    public interface Delegate {
        void showStatus(@NonNull Status status, @NonNull String msg, @NonNull Runnable onNext, @NonNull Runnable onClose);
        void requireCode(@NonNull CodeType code, @NonNull Consumer<ProtectedData> onNext, @NonNull Runnable onClose);

        void doBill(@androidx.annotation.NonNull BillInfo bill, @androidx.annotation.NonNull Runnable onNext, @NonNull Runnable onClose);
    }

    /**
     * Returns a new vector of the certificates that are not expired; a null input gives an empty
     * vector.
     */
    public static Vector<KSCertificateExt> FilterByExpiredTime(Vector<KSCertificateExt> certList) {
        Vector<KSCertificateExt> resultCerts = new Vector<KSCertificateExt>();   // result

        if (certList == null)
            return resultCerts;

        for (int i=0; i<certList.size(); i++) {
            if (!certList.get(i).isExpired()) {
                resultCerts.add(certList.get(i));
            }
        }
        return resultCerts;
    }

    /**
     * NUMBER codes are checked as PINs, every other type as passwords.
     */
    private Hashtable<String, Object> checkValidCode(ProtectedData code, CodeType type) {
        if (type == CodeType.NUMBER) {
            return checkValidPin(code);
        } else {
            return checkValidPwd(code);
        }
    }

    /**
     * @param code
     * @return null if the PIN is valid, otherwise CODE and MESSAGE
     */
    private Hashtable<String, Object> checkValidPin(ProtectedData code) {
        String retCode = "";
        String retMessage = "";

        Hashtable<String, Object> hashResult = new Hashtable<String, Object>();
        try {
            client.isValidPin(code.getData());
        } catch (InvalidPinException e) {
            // Every PIN rule violation maps to CC313, and the exception code selects the message;
            // codes not listed get the general format message.
            retCode = "CC313";
            hashResult.put("CODE", retCode);

            switch (e.getCode()) {
                case 10002:
                    retMessage = "같은 숫자 3개이상 존재";
                    break;
                case 10003:
                    retMessage = "연속된 숫자가 3개 이상 존재";
                    break;
                case 10001:
                    retMessage = "PIN 길이 제한 (6자리)";
                    break;
                default:
                    retMessage = "제한된 PIN 입력 형식";
                    break;
            }
            hashResult.put("MESSAGE", retMessage);
            return hashResult;
        } catch (KSException kse) {
            retCode = "CC305";
            hashResult.put("CODE", retCode);

            retMessage = "비밀번호 복호화에 실패했습니다.";
            hashResult.put("MESSAGE", retMessage);

            return hashResult;
        }
        return null;
    }

    /**
     * @param code
     * @return null if the password is valid, otherwise CODE and MESSAGE
     */
    private Hashtable<String, Object> checkValidPwd(ProtectedData code) {
        String retCode = "";
        String retMessage = "";

        Hashtable<String, Object> hashResult = new Hashtable<String, Object>();

        byte[] buffer;
        try {
            buffer = code.getData();
            // A null buffer is treated as a decryption failure, the same CC305 as a thrown
            // KSException.
            if (buffer == null) {
                retCode = "CC305";
                hashResult.put("CODE", retCode);

                retMessage = "비밀번호 복호화에 실패했습니다.";
                hashResult.put("MESSAGE", retMessage);

                return hashResult;
            }
        } catch (KSException kse) {
            retCode = "CC305";
            hashResult.put("CODE", retCode);

            retMessage = "비밀번호 복호화에 실패했습니다.";
            hashResult.put("MESSAGE", retMessage);

            return hashResult;
        }
        try {
            KSUtil.isValidPasswordEx(buffer);
        } catch (KSException kse) {
            retCode = "CC305";
            hashResult.put("CODE", retCode);

            // A password that fails the rule check also returns CC305, but with the library's own
            // message.
            retMessage = kse.getMessage();
            hashResult.put("MESSAGE", retMessage);

            return hashResult;
        }
        return null;
    }

    /**
     *
     * @param notFilteredCertList
     * @param issuerCertFilter
     * @return
     * @throws KSException
     */
    public static List<KSCertificateExt> cnCertFilter(List<KSCertificateExt> notFilteredCertList, String issuerCertFilter) throws KSException {

        List<KSCertificateExt> resultCerts = new ArrayList<KSCertificateExt>();   // result

        // With a null or empty filter the input list itself is returned, not a copy.
        if (issuerCertFilter == null || issuerCertFilter.equals("")) {
            return notFilteredCertList;
        } else {
            String[] certIssuerCnFilterList = issuerCertFilter.split("\\|");

            if (certIssuerCnFilterList == null || certIssuerCnFilterList.length == 0) {
                return resultCerts;
            } else {

                // A null certificate list throws here when the filter is not empty.
                for (int i=0; i< notFilteredCertList.size(); i++) {
                    KSCertificateExt cert = notFilteredCertList.get(i);

                    for (int j=0; j<certIssuerCnFilterList.length; j++) {
                        // A certificate is added once for each filter entry it matches, so
                        // duplicate entries in the filter produce duplicate results.
                        if (cert.getIssuerCn().equalsIgnoreCase(certIssuerCnFilterList[j])) {
                            resultCerts.add(cert);
                        }
                    }
                }
            }
        }

        return resultCerts;
    }

    /**
     * 개인키 복호화한다.<br>
     * @param pri 암호화된 개인키
     * @param pin 복호화용 패스워드
     * @return 복호된 개인키
     */
    private byte[] decryptPriKey(byte[] pri, byte[] pin) {
        // Any KSException from decryption is turned into null, so callers only see a missing key.
        KSPkcs8Util pkcs8 = new KSPkcs8Util();
        byte[] buffer;
        try {
            buffer = pkcs8.getDecryptedPrivateKey(pri, pin);
        } catch (KSException ksE) {
            return null;
        }

        return buffer;
    }

    /**
     * 필터링
     * @param certList
     * @param issuer
     * @return
     */
    public static Iterable<KSCertificateExt> issuerCertFilter(Iterable<KSCertificateExt> certList, String issuer) {

        ArrayList<KSCertificateExt> matchCertList = new ArrayList<KSCertificateExt>();

        // Unlike cnCertFilter, an empty or null issuer gives an empty list, not the whole input;
        // matching uses the full issuer and ignores case.
        if ("".equals(issuer)) {
            return matchCertList;
        }

        if (issuer == null) {
            return matchCertList;
        }

        String[] issuers = issuer.split("\\|");
        if (issuers == null || issuers.length == 0) {
            return matchCertList;
        }

        // cert List와 matchCertList 까지 교집합 처리
        Iterator<KSCertificateExt> certIt = certList.iterator();
        while (certIt.hasNext()) {
            KSCertificateExt cert = certIt.next();
            for (int j=0; j<issuers.length; j++) {
                // A certificate that matches more than one entry is added more than once.
                if (cert.getIssuer().equalsIgnoreCase(issuers[j])) {
                    matchCertList.add(cert);
                }
            }
        }
        return matchCertList;
    }

    private KSCmpExt cmp = null;
    public final Client client = new Client();
    private ProtectedData templateIssueParam = null;
    public List<KSCertificateExt> certs = new ArrayList<>();
    private SecureDataImpl secureData = new SecureDataImpl();
    private Context c = null;
    private static final String AppInfoCheckDDay    = "Cloud NPKI D-Day Server Check";
    private static final String AppInfodDayServerURL  = "Cloud NPKI D-Day Server URL";
    public boolean checkDDay = false;
    public String dDayServerURL = null;

    private String opp = null;
    private Delegate delegateRef = null;

    // CMSSign: signs with the exported certificate
    private void cmsSignExported(final ProtectedData certPwd, final Consumer onError, final byte[] signSrc,
                                 final Consumer completion, final String id, ExportedCertificate[] certificates, Boolean fromCache) {
        // The password is cleared before decryption; the key and secret used below come from the
        // exported certificate, not from certPwd.
        certPwd.clear();

        // Only the first exported certificate is used; an empty array throws here. A null key
        // means the secret did not decrypt the PKCS#8 key, and the error is reported on the UI
        // thread.
        final byte[] priKey = decryptPriKey(secureData.getData(certificates[0].getKey()), secureData.getData(certificates[0].getSecret()));
        if (priKey == null) {
            runOnUiThread(() -> cmsSignDecryptFailed(onError));
            return;
        }

        // The output buffer is the source length plus 4096 bytes of headroom for the signature and
        // certificate; a negative return from the native call means failure, otherwise only the
        // first bufferLen bytes are the signed data.
        final byte[] buffer = new byte[signSrc.length + 4096];

        final int bufferLen = KSNative.getInstance().CMSSign(buffer, signSrc, certificates[0].getCertificate(), priKey);
        if (bufferLen < 0) {
            runOnUiThread(() -> cmsSignFailed(onError));
        } else {
            final byte[] result = new byte[bufferLen];
            System.arraycopy(buffer, 0, result, 0, bufferLen);

            // The result reaches the caller before the bill trail is recorded, so a bill trail
            // failure never undoes a signature already delivered.
            runOnUiThread(() -> cmsSignDone(completion, result));
            client.setBillTrail(false, 0, id, 1, () -> cmsSignBillTrailDone(), e -> cmsSignBillTrailFailed(e));
        }
    }

    private static void cmsSignExportFailed(final ProtectedData certPwd, final Consumer onError, Exception e) {
        certPwd.clear();
        runOnUiThread(() -> cmsSignError(onError, e));
    }

    // CMSSignHash: signs a hash with the exported certificate
    private void cmsSignHashExported(final ProtectedData certPwd, final Consumer onError, final byte[] signSrc,
                                     final byte[] dummy, final Consumer completion, final String id,
                                     ExportedCertificate[] certificates, Boolean fromCache) {
        certPwd.clear();

        final byte[] priKey = decryptPriKey(secureData.getData(certificates[0].getKey()), secureData.getData(certificates[0].getSecret()));
        if (priKey == null) {
            runOnUiThread(() -> cmsSignHashDecryptFailed(onError));
            return;
        }

        final byte[] buffer = new byte[signSrc.length + 4096];
        final int bufferLen = KSNative.getInstance().CMSSignHash(buffer, signSrc, dummy, certificates[0].getCertificate(), priKey);
        if (bufferLen < 0) {
            runOnUiThread(() -> cmsSignHashFailed(onError));
        } else {
            final byte[] result = new byte[bufferLen];
            System.arraycopy(buffer, 0, result, 0, bufferLen);

            runOnUiThread(() -> cmsSignHashDone(completion, result));
            client.setBillTrail(false, 0, id, 1, () -> cmsSignHashBillTrailDone(), e -> cmsSignHashBillTrailFailed(e));
        }
    }

    private static void cmsSignHashExportFailed(final ProtectedData certPwd, final Consumer onError, Exception e) {
        certPwd.clear();
        runOnUiThread(() -> cmsSignHashError(onError, e));
    }

    private void cmsSignHashWithSigningTimeExported(final ProtectedData certPwd, final Consumer onError,
                                                    final byte[] signSrc, final Consumer completion, final String id,
                                                    ExportedCertificate[] certificates, Boolean fromCache) {
        certPwd.clear();

        final byte[] priKey = decryptPriKey(secureData.getData(certificates[0].getKey()), secureData.getData(certificates[0].getSecret()));
        if (priKey == null) {
            runOnUiThread(() -> cmsSignHashWithSigningTimeDecryptFailed(onError));
            return;
        }

        final byte[] buffer = new byte[signSrc.length + 4096];
        final int bufferLen = KSNative.getInstance().CMSSignHashWithSigningTime(buffer, signSrc, certificates[0].getCertificate(), priKey);
        if (bufferLen < 0) {
            runOnUiThread(() -> cmsSignHashWithSigningTimeFailed(onError));
        } else {
            final byte[] result = new byte[bufferLen];
            System.arraycopy(buffer,0, result, 0, bufferLen);

            runOnUiThread(() -> cmsSignHashWithSigningTimeDone(completion, result));

            client.setBillTrail(false, 0, id, 1, () -> cmsSignHashWithSigningTimeBillTrailDone(),
                    e -> cmsSignHashWithSigningTimeBillTrailFailed(e));
        }
    }

    private static void cmsSignHashWithSigningTimeExportFailed(final ProtectedData certPwd, final Consumer onError,
                                                               Exception e) {
        certPwd.clear();
        runOnUiThread(() -> cmsSignHashWithSigningTimeError(onError, e));
    }

    private void cmsSignWithSigningTimeExported(final ProtectedData certPwd, final Consumer onError,
                                                final byte[] signSrc, final String signingTime, final Consumer completion,
                                                final String id, ExportedCertificate[] certificates, Boolean fromCache) {
        certPwd.clear();

        final byte[] priKey = decryptPriKey(secureData.getData(certificates[0].getKey()), secureData.getData(certificates[0].getSecret()));
        if (priKey == null) {
            runOnUiThread(() -> cmsSignWithSigningTimeDecryptFailed(onError));
            return;
        }

        final byte[] buffer = new byte[signSrc.length + 4096];

        final int bufferLen = KSNative.getInstance().CMSSignWithSigningTime(buffer, signSrc, certificates[0].getCertificate(), priKey, signingTime.getBytes());
        if (bufferLen < 0) {
            runOnUiThread(() -> cmsSignWithSigningTimeFailed(onError));
        } else {
            final byte[] result = new byte[bufferLen];
            System.arraycopy(buffer, 0, result, 0, bufferLen);

            runOnUiThread(() -> cmsSignWithSigningTimeDone(completion, result));
            client.setBillTrail(false, 0, id, 1, () -> cmsSignWithSigningTimeBillTrailDone(),
                    e -> cmsSignWithSigningTimeBillTrailFailed(e));
        }
    }

    private static void cmsSignWithSigningTimeExportFailed(final ProtectedData certPwd, final Consumer onError,
                                                           Exception e) {
        certPwd.clear();
        runOnUiThread(() -> cmsSignWithSigningTimeError(onError, e));
    }

    // 마이데이터 서명데이터 생성: signs every entry of signSrc
    private void mydataSignExported(final ProtectedData certPwd, final Consumer onError, final Vector signSrc,
                                    final String signingTime, final BiConsumer completion, final String id,
                                    ExportedCertificate[] certificates, Boolean fromCache) {
        Vector<byte[]> signDataList = new Vector<>();

        certPwd.clear();

        final byte[] priKey = decryptPriKey(secureData.getData(certificates[0].getKey()), secureData.getData(certificates[0].getSecret()));
        if (priKey == null) {
            runOnUiThread(() -> mydataSignDecryptFailed(onError));
            return;
        }

        KSCertificate ksCert = null;
        try {
            ksCert = new KSCertificate(certificates[0].getCertificate(), "");
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> mydataSignCertificateFailed(onError));
            return;
        }

        // The raw Vector is cast to Vector<byte[]>; an element of another type throws
        // ClassCastException here. A null entry stops the whole batch, and no partial list is
        // delivered.
        for (byte[] sign : (Vector<byte[]>) signSrc) {
            if (sign == null) {
                runOnUiThread(() -> mydataSignSourceMissing(onError));
                return;
            }

            // Each entry gets its own buffer sized to that entry plus 4096 bytes, so a large entry
            // does not overflow a shared buffer.
            byte[] buffer = new byte[sign.length + 4096];
            int bufferLen = KSNative.getInstance().CMSSignWithSigningTime(buffer,
                    sign,
                    certificates[0].getCertificate(),
                    priKey,
                    signingTime.getBytes());

            // One failed entry aborts the batch: signatures already produced are dropped and
            // neither completion nor the bill trail runs.
            if (bufferLen < 0) {
                runOnUiThread(() -> mydataSignFailed(onError));
                return;
            }

            byte[] result = new byte[bufferLen];
            System.arraycopy(buffer, 0, result, 0, bufferLen);
            signDataList.add(result);
        }

        // The certificate is parsed before the loop so that an unreadable certificate fails before
        // any signing is done.
        String issuerOrg = ksCert.getIssuerOrg();
        runOnUiThread(() -> mydataSignDone(completion, issuerOrg, signDataList));
        client.setBillTrail(false, 0, id, 1, () -> mydataSignBillTrailDone(), e1 -> mydataSignBillTrailFailed(e1));
    }

    private static void mydataSignExportFailed(final ProtectedData certPwd, final Consumer onError, Exception e) {
        certPwd.clear();
        runOnUiThread(() -> mydataSignError(onError, e));
    }

    private void briefSignExported(final ProtectedData certPwd, final Consumer onError, final byte[] signSrc,
                                   final Consumer completion, final String id, ExportedCertificate[] certificates, Boolean fromCache) {
        certPwd.clear();

        final byte[] priKey = decryptPriKey(secureData.getData(certificates[0].getKey()), secureData.getData(certificates[0].getSecret()));
        if (priKey == null) {
            runOnUiThread(() -> briefSignDecryptFailed(onError));
            return;
        }

        final byte[] buffer = new byte[signSrc.length + 4096];

        // The trailing 20 is passed to the native BriefSign call as given; the other signing paths
        // take no such argument.
        final int bufferLen = KSNative.getInstance().BriefSign(buffer, signSrc, certificates[0].getCertificate(), priKey, 20);
        if (bufferLen < 0) {
            runOnUiThread(() -> briefSignFailed(onError));
        } else {
            final byte[] result = new byte[bufferLen];
            System.arraycopy(buffer, 0, result, 0, bufferLen);

            runOnUiThread(() -> briefSignDone(completion, result));

            client.setBillTrail(false, 0, id, 1, () -> briefSignBillTrailDone(), e -> briefSignBillTrailFailed(e));
        }
    }

    private static void briefSignExportFailed(final ProtectedData certPwd, final Consumer onError, Exception e) {
        certPwd.clear();
        runOnUiThread(() -> briefSignError(onError, e));
    }

    private void briefSignHashExported(final ProtectedData certPwd, final Consumer onError, final byte[] signSrc,
                                       final Consumer completion, final String id, ExportedCertificate[] certificates, Boolean fromCache) {
        certPwd.clear();

        final byte[] priKey = decryptPriKey(secureData.getData(certificates[0].getKey()), secureData.getData(certificates[0].getSecret()));
        if (priKey == null) {
            runOnUiThread(() -> briefSignHashDecryptFailed(onError));
            return;
        }

        final byte[] buffer = new byte[signSrc.length + 4096];

        final int bufferLen = KSNative.getInstance().BriefSignHash(buffer, signSrc, certificates[0].getCertificate(), priKey);

        if (bufferLen < 0) {
            runOnUiThread(() -> briefSignHashFailed(onError));
        } else {
            final byte[] result = new byte[bufferLen];
            System.arraycopy(buffer, 0, result, 0, bufferLen);

            runOnUiThread(() -> briefSignHashDone(completion, result));
            client.setBillTrail(false, 0, id, 1, () -> briefSignHashBillTrailDone(), e -> briefSignHashBillTrailFailed(e));
        }
    }

    private static void briefSignHashExportFailed(final ProtectedData certPwd, final Consumer onError, Exception e) {
        certPwd.clear();
        runOnUiThread(() -> briefSignHashError(onError, e));
    }

    // 비밀번호 변경 완료
    private static void changePwdDone(final ProtectedData oldPwd, final ProtectedData newPwd,
                                      final Runnable completion) {
        oldPwd.clear();
        newPwd.clear();
        completion.run();
    }

    private static void changePwdFailed(final ProtectedData oldPwd, final ProtectedData newPwd,
                                        final Consumer onError, Exception e) {
        oldPwd.clear();
        newPwd.clear();
        runOnUiThread(() -> changePwdError(onError, e));
    }

    // 등록된 인증서와 비밀번호가 일치하는지 테스트
    private void checkPwdExported(final Consumer onError, final Runnable completion,
                                  ExportedCertificate[] certificates, Boolean fromCache) {
        // This only checks that the key decrypts; the decrypted key is not used afterwards, and no
        // password object is passed in to clear.
        final byte[] decryptedPriKey = decryptPriKey(secureData.getData(certificates[0].getKey()),
                secureData.getData(certificates[0].getSecret()));
        if (decryptedPriKey == null) {
            runOnUiThread(() -> checkPwdDecryptFailed(onError));
            return;
        }
        completion.run();
    }

    private static void checkPwdExportFailed(final ProtectedData certPwd, final Consumer onError, Exception e) {
        certPwd.clear();
        runOnUiThread(() -> checkPwdError(onError, e));
    }

    // 스토리지에 인증서 내장
    private void exportCertificateDone(final ProtectedData secret, final ProtectedData pin,
                                       final BiConsumer completion, final Consumer onError,
                                       ExportedCertificate[] certificates, Boolean fromCache) {
        // Both secrets are cleared before the result is checked, so they are wiped whether saving
        // succeeds or fails.
        secret.clear();
        pin.clear();
        // Success is reported only when saveLocal stores the certificate, key and KM pair;
        // otherwise error -4003 goes to onError on the calling thread, not the UI thread.
        if (saveLocal(certificates[0].getCertificate(), certificates[0].getKey(), certificates[0].getKmCertificate(), certificates[0].getKmKey())) {
            completion.accept(certificates, fromCache);
        } else {
            onError.accept(new KSException(-4003));
        }
    }

    private static void exportCertificateFailed(final ProtectedData secret, final ProtectedData pin,
                                                final Consumer onError, Exception e) {
        secret.clear();
        pin.clear();
        onError.accept(e);
    }

    // 서버로부터 인증서 조회 캐시
    private void certificateListInfoLoaded(final BiConsumer completion, CertificateInfo[] certificates,
                                           Boolean fromCache) {
        // The download date reported is the first certificate's; with an empty array it stays null
        // and null is passed to the completion.
        Date downloadDate = null;
        for (CertificateInfo info : certificates) {
            if (downloadDate == null) {
                downloadDate = info.getDownloadDate();
            }

            // Certificates are appended to the shared certs list and never replaced here, so
            // repeated loads add duplicates unless the list is cleared elsewhere.
            certs.add(new KSCertificateExt(info, fromCache.booleanValue(), BioSharedPreferences.getInstance().hasBio(info.getId())));
        }
        Date finalDownloadDate = downloadDate;
        runOnUiThread(() -> certificateListInfoDone(completion, finalDownloadDate));
    }

    private void randomExported(final ProtectedData certPwd, final Consumer onError, final Consumer completion,
                                final String id, ExportedCertificate[] certificates, Boolean fromCache) {
        certPwd.clear();

        byte[] random = new KSPkcs8Util().getRandom(secureData.getData(certificates[0].getKey()),
                secureData.getData(certificates[0].getSecret()));
        if (random == null) {
            runOnUiThread(() -> randomDecryptFailed(onError));
            return;
        }

        // The random bytes are copied twice before being handed off; the delivered array is
        // separate from the one getRandom returned.
        byte[] copy = (byte[]) random.clone();
        byte[] result = new byte[copy.length];
        System.arraycopy(copy, 0, result, 0, copy.length);

        runOnUiThread(() -> randomDone(completion, result));
        client.setBillTrail(false, 0, id, 1, () -> randomBillTrailDone(), e -> randomBillTrailFailed(e));
    }

    private static void randomExportFailed(final ProtectedData certPwd, final Consumer onError, Exception e) {
        certPwd.clear();
        runOnUiThread(() -> randomError(onError, e));
    }

    // Get user certificate list (Cloud + KMStorage)
    private void userCertificateListAllLoaded(final Consumer completion, CertificateInfo[] certificates,
                                              Boolean fromCache) {
        for (CertificateInfo info : certificates) {
            certs.add(new KSCertificateExt(info, fromCache.booleanValue(), BioSharedPreferences.getInstance().hasBio(info.getId())));
        }
        runOnUiThread(() -> userCertificateListAllDone(completion));
    }

    // Get user certificate list (Cloud only)
    private void userCertificateListCloudLoaded(final Consumer completion, CertificateInfo[] certificates,
                                                Boolean fromCache) {
        for (CertificateInfo info : certificates) {
            certs.add(new KSCertificateExt(info, fromCache.booleanValue(), BioSharedPreferences.getInstance().hasBio(info.getId())));
        }
        runOnUiThread(() -> userCertificateListCloudDone(completion));
    }

    // 스토리지에서 인증서 정보 임포트 (KMStorage only)
    private static void importCertificateDone(final ProtectedData secret, final ProtectedData pin,
                                              final Runnable completion) {
        secret.clear();
        pin.clear();
        completion.run();
    }

    private static void importCertificateFailed(final ProtectedData secret, final ProtectedData pin,
                                                final Consumer onError, Exception e) {
        secret.clear();
        pin.clear();
        onError.accept(e);
    }

    // Attaches the issued certificate to the result and resets the CMP session
    private void issueCloudFinish(final ProtectedData pin, final Consumer completion, Hashtable result) {
        pin.clear();
        // The issued certificate is read from the CMP session before cmpClear resets it; a
        // certificate that fails to parse is left out of the result and only logged.
        byte[] cert = cmp.cert;
        if (cert != null) {
            try {
                result.put("CERT", new KSCertificateExt(new KSCertificate(cert,"")));
            } catch (KSException e) {
                e.printStackTrace();
            }
        }
        cmpClear();
        runOnUiThread(() -> issueCloudDeliver(completion, result));
    }

    // On CMP200 the issued certificate is saved to the cloud, otherwise the result is passed on
    private void issueCloudCmpResult(final ProtectedData pin, final Consumer wrapComplete, final Consumer completion,
                                     Hashtable result) {
        // CODE must be present in result; a missing code throws NullPointerException. Matching
        // ignores case, and on CMP200 wrapComplete runs only after the cloud save.
        if (((String) result.get("CODE")).equalsIgnoreCase("CMP200")) {
            saveCloud(pin, () -> issueCloudSaved(wrapComplete, result), e -> issueCloudSaveFailed(completion, e));
            return;
        }
        wrapComplete.accept(result);
    }

    // wrapComplete: 발급 API사용하는 화면이 알럿을 주기위해... 발급이 끝났다는 알림
    // cmpCompletion: 발급 API를 사용하는 화면
    private void issueCloudStart(final String refNum, final String authCode, final String ip, final int port,
                                 final int caName, final int keySize, final int isNew, final Consumer wrapComplete,
                                 final Consumer cmpCompletion) {
        // Issuance runs on a new background thread, so both callbacks may be called off the UI
        // thread.
        new Thread(() -> issueCloudRun(refNum, authCode, ip, port, caName, keySize, isNew, wrapComplete,
                cmpCompletion)).start();
    }
}
