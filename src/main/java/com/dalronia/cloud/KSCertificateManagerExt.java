/*
 * Signs, issues, renews, revokes and lists certificates for an Android app, keeping them in a
 * cloud store reached through one shared Client and on the device through KSCertificateManager.
 * The signing methods first look for the id in the shared certs list. They then get the
 * certificate either through client.getCertificate with a callback, or through
 * client.getCachedCertificate in the synchronous Cache variants. Next they decrypt the private key
 * with the exported secret, sign natively into a buffer of input length plus 4096, and copy out
 * the written prefix. Issue and update flows put a random temporary password in templateIssueParam
 * and run cmp on worker threads. CA answers go through procCMPResult, which may start billing
 * through the Delegate; the pair is then saved on the device or in the cloud and wiped with
 * cmpClear. Results reach callers as byte arrays or exceptions, or as Hashtables with CODE and
 * MESSAGE, and many are posted to the main looper through runOnUiThread.
 */
package com.dalronia.cloud;

import android.util.Log;

import android.content.Context;
import androidx.annotation.NonNull;
import com.selvetra.ks.KSCertificate;
import com.zenvotro.cert.ca.KSException;
import com.selvetra.ks.KSNative;
import com.selvetra.ks.KSPkcs8Util;
import com.zenvotro.cert.ca.KSUtil;
import com.zenvotro.cert.ca.ProtectedData;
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
import java.util.concurrent.atomic.AtomicReference;
import com.selvetra.ks.KSCertificateManager;
import com.selvetra.ks.KSHex;
import com.zenvotro.cert.ca.SecureData;
import com.seltavel.cloud.CloudAPIException;
import com.seltavel.cloud.IncorrectPasscodeException;
import com.seltavel.cloud.NotCachedCertificateException;
import java.security.SecureRandom;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import javax.net.ssl.HttpsURLConnection;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.annotation.Nullable;
import com.selvetra.ks.KSCertificateLoader;
import com.seltavel.cloud.InvalidLicenseException;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import com.selvetra.ks.KSX509Util;

/**
 * Client-side KS certificate manager.
 */
public class KSCertificateManagerExt {

    /**
     * NUMBER codes are checked by checkValidPin through client.isValidPin and are the ones that
     * lead to a cloud save; any other value, QWERTY included, is checked by checkValidPwd as a
     * device password. The issue and update flows keep the chosen type in an AtomicReference, so
     * later callbacks see a switch made after a D-Day check or a failed cloud connect.
     */
    public enum CodeType {NUMBER, QWERTY}

    /**
     * UI hooks the issue and update flows need, set through setCMPDelegate. A flow stops at each
     * call until the delegate runs one of the two callbacks it was given: complete continues the
     * flow, cancel ends it with an error table or switches it to the device-only path.
     */
    public interface Delegate {
        /**
         * complete receives the entered code as ProtectedData; the flows store it in an
         * AtomicReference and validate it with checkValidCode, using the CodeType held by the flow
         * at that moment.
         */
        void requireCode(@NonNull CodeType codeType, @NonNull Consumer<ProtectedData> complete, @NonNull Runnable cancel);
        /**
         * Reached through procCMPResultBill when the CA answers -4100 with a billing message.
         * complete runs the onBilled runnable, which repeats the issue or update once; cancel
         * reports a CC303 table through billingCancelled.
         */
        void doBill(@NonNull BillInfo info, @NonNull Runnable complete, @NonNull Runnable cancel);
        /**
         * Shows one Status with a fixed message. complete continues on the switched path, either
         * asking for a code again or running the update; cancel ends the issue with CC314 or the
         * update with NL707.
         */
        void showStatus(@NonNull Status status, @NonNull String message, @NonNull Runnable complete, @NonNull Runnable cancel);
    }

    /**
     * Builds a new Vector holding only the entries whose isExpired() is false, in their original
     * order, and leaves the input unchanged. For [A expired, B valid, C valid] the result is [B,
     * C].
     */
    public static Vector<KSCertificateExt> FilterByExpiredTime(Vector<KSCertificateExt> certList) {
        Vector<KSCertificateExt> resultCerts = new Vector<KSCertificateExt>();   // result

        // A null list yields an empty Vector instead of an exception, so results can be chained
        // into the other filters without a null check.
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
     * Returns null when the code passes, otherwise a table with CODE and MESSAGE that callers hand
     * straight to their completion. Only NUMBER is tested, so a null type falls into the password
     * branch.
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

        // The table is filled only on a failed check; a passing PIN returns null, so callers test
        // the result for null and not for an empty table.
        Hashtable<String, Object> hashResult = new Hashtable<String, Object>();
        try {
            // The PIN bytes are unwrapped and handed to the client's rule check. An
            // InvalidPinException carries a numeric rule code; a KSException means the protected
            // data itself could not be read.
            client.isValidPin(code.getData());
        } catch (InvalidPinException e) {
            retCode = "CC313";
            hashResult.put("CODE", retCode);

            // Rule codes 10001, 10002 and 10003 each get their own message and any other code gets
            // the generic one in the default branch. All share CODE CC313, so only MESSAGE tells
            // the rules apart: an exception with code 10003 gives CC313 with the message under
            // case 10003.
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
            // Unreadable protected data is reported as CC305, the same code the issue flows use
            // when the template password cannot be read.
            retCode = "CC305";
            hashResult.put("CODE", retCode);

            retMessage = "비밀번호 복호화에 실패했습니다.";
            hashResult.put("MESSAGE", retMessage);

            return hashResult;
        }
        // Reached only when isValidPin returned normally, so null here means the PIN passed every
        // rule.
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
            // getData can throw or return null; both give the same CC305 table with the same
            // message, so the rule check below only ever receives real bytes.
            buffer = code.getData();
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
            // isValidPasswordEx signals a broken rule by throwing. Its message is passed through
            // as MESSAGE while CODE stays CC305, the code also used for unreadable data, so only
            // MESSAGE separates a weak password from a decryption failure.
            KSUtil.isValidPasswordEx(buffer);
        } catch (KSException kse) {
            retCode = "CC305";
            hashResult.put("CODE", retCode);

            retMessage = kse.getMessage();
            hashResult.put("MESSAGE", retMessage);

            return hashResult;
        }
        // Reached only when the bytes were readable and passed the password rules.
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

        // Unlike the Iterable overload further down, a null or empty filter returns the input list
        // itself, not a copy and not an empty list, so the caller gets back the same object it
        // passed in.
        List<KSCertificateExt> resultCerts = new ArrayList<KSCertificateExt>();   // result

        if (issuerCertFilter == null || issuerCertFilter.equals("")) {
            return notFilteredCertList;
        } else {
            // Filter values are separated by '|'. For example "CA One|CA Two" yields two issuer
            // names, each compared with getIssuerCn() ignoring case.
            String[] certIssuerCnFilterList = issuerCertFilter.split("\\|");

            // split never returns null; it returns an empty array only when the filter holds
            // nothing but separators, because trailing empty strings are dropped. "||" gives
            // length 0, and an empty list comes back.
            if (certIssuerCnFilterList == null || certIssuerCnFilterList.length == 0) {
                return resultCerts;
            } else {

                for (int i=0; i< notFilteredCertList.size(); i++) {
                    KSCertificateExt cert = notFilteredCertList.get(i);

                    // There is no break after a match, so a certificate is added once per matching
                    // entry. With the filter "CA|ca", a certificate whose issuer CN is "CA"
                    // appears twice in the result.
                    for (int j=0; j<certIssuerCnFilterList.length; j++) {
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
        // Any KSException from the PKCS#8 decryption, such as a secret that does not open the key,
        // becomes null. Callers turn null into KSException(-1001) or a CC305 table, so the
        // exception's detail is not passed on.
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

        // Returns a new list. Unlike the List overload of cnCertFilter and the Vector overload of
        // this method, an empty or null issuer yields an empty list here, not the input.
        ArrayList<KSCertificateExt> matchCertList = new ArrayList<KSCertificateExt>();

        // "".equals(issuer) is null-safe, so the empty test may come before the null test.
        if ("".equals(issuer)) {
            return matchCertList;
        }

        if (issuer == null) {
            return matchCertList;
        }

        // Issuers are '|'-separated and compared with getIssuer() ignoring case. As in the other
        // filters, a certificate matching two entries is added twice.
        String[] issuers = issuer.split("\\|");
        if (issuers == null || issuers.length == 0) {
            return matchCertList;
        }

        // cert List와 matchCertList 까지 교집합 처리
        Iterator<KSCertificateExt> certIt = certList.iterator();
        while (certIt.hasNext()) {
            KSCertificateExt cert = certIt.next();
            for (int j=0; j<issuers.length; j++) {
                if (cert.getIssuer().equalsIgnoreCase(issuers[j])) {
                    matchCertList.add(cert);
                }
            }
        }
        return matchCertList;
    }

    /**
     * Holds the certificate, key and optional KM pair (cert, key, kmcert, kmkey, hasKM) left by
     * the last issue or update; saveLocal, saveCertLocal, saveCloud, getIssuedCert and the finish
     * steps read it after the CA call returns. init creates it only while it is still null, so an
     * issued pair survives repeated init calls, and cmpClear wipes its contents.
     */
    private KSCmpExt cmp = null;
    /**
     * One client for every flow; being final, it is the same instance that init sets up and
     * setClientDelegate configures.
     */
    public final Client client = new Client();
    /**
     * Temporary password for a newly issued or renewed key: 16 random bytes encoded as upper-case
     * hex, so 32 ASCII characters (bytes 0x0A 0xFF start as "0AFF"). Each issue or update start
     * replaces it. saveCertLocal re-encrypts the key from it to the user's password, and saveCloud
     * imports with it as the current password. cmpClear and finishIssueLocal clear it.
     */
    private ProtectedData templateIssueParam = null;

    /**
     * Working list of cloud and device certificates; most public methods search it by id before
     * doing anything. The list methods clear and refill it, some from client callbacks on other
     * threads, and the same list object is handed to completions, so a caller's reference changes
     * on the next reload.
     */
    public List<KSCertificateExt> certs = new ArrayList<>();

    /**
     * Passed to each client call that returns ExportedCertificate; key and secret values are
     * unwrapped through secureData.getData before decryption.
     */
    private SecureDataImpl secureData = new SecureDataImpl();
    /**
     * Set by init; passed as the Context to KSCertificateLoader and
     * KSCertificateManager.saveCertAndKey.
     */
    private Context c = null;
    /**
     * Manifest meta-data key names; init reads the same keys through string literals with
     * identical text.
     */
    private static final String AppInfoCheckDDay    = "Cloud NPKI D-Day Server Check";
    private static final String AppInfodDayServerURL  = "Cloud NPKI D-Day Server URL";

    /**
     *  When enabled, checkDDay() reads the D-Day date from dDayServerURL,
     *  which requires the INTERNET permission.
     */
    public boolean checkDDay = false;
    /**
     * Read from the second meta-data key by init, which substitutes a built-in default when the
     * entry is missing or empty.
     */
    public String dDayServerURL = null;
    /**
     * Set to "SK_MC" by procCMPResult when a billing message contains that text, and sent as the
     * third BillInfo argument. Nothing in the shown code resets it, so it stays set for later
     * bills on this instance.
     */
    private String opp = null;
    /**
     * Set by setCMPDelegate. issueLocal returns without calling its completion while this is null;
     * the other flows call through it directly.
     */
    private Delegate delegateRef = null;

    // CMSSign: signs with the exported certificate
    private void cmsSignExported(final ProtectedData certPwd, final Consumer onError, final byte[] signSrc,
                                 final Consumer completion, final String id, ExportedCertificate[] certificates, Boolean fromCache) {
        // The entered password has done its part once the client has returned the certificate, so
        // it is cleared before any step that can fail.
        certPwd.clear();

        // The private key is decrypted with the secret exported alongside it, not with the entered
        // password. A null key means that secret did not open it, reported as KSException(-1001).
        final byte[] priKey = decryptPriKey(secureData.getData(certificates[0].getKey()), secureData.getData(certificates[0].getSecret()));
        if (priKey == null) {
            runOnUiThread(() -> cmsSignDecryptFailed(onError));
            return;
        }

        // The native signer writes into a buffer the caller provides: input length plus 4096 bytes
        // of room for the signature structure, so a 1000-byte input gets a 5096-byte buffer. It
        // returns the number of bytes written, or a negative value on failure, which is reported
        // as -4004.
        final byte[] buffer = new byte[signSrc.length + 4096];

        final int bufferLen = KSNative.getInstance().CMSSign(buffer, signSrc, certificates[0].getCertificate(), priKey);
        if (bufferLen < 0) {
            runOnUiThread(() -> cmsSignFailed(onError));
        } else {
            final byte[] result = new byte[bufferLen];
            // Only the written prefix is copied, so the result length equals the native return
            // value.
            System.arraycopy(buffer, 0, result, 0, bufferLen);

            // The signature reaches the caller first and the charge record is sent afterwards.
            // setBillTrail outcomes are only logged, so a failed record neither undoes nor delays
            // the delivered signature.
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
        // Same password handling as cmsSignExported: cleared before decryption and signing.
        certPwd.clear();

        final byte[] priKey = decryptPriKey(secureData.getData(certificates[0].getKey()), secureData.getData(certificates[0].getSecret()));
        if (priKey == null) {
            runOnUiThread(() -> cmsSignHashDecryptFailed(onError));
            return;
        }

        final byte[] buffer = new byte[signSrc.length + 4096];
        // Same steps as cmsSignExported, except that dummy goes unchanged to the native
        // CMSSignHash between the input and the certificate; the buffer is still sized from
        // signSrc alone.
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

    /**
     * Callback for the signing-time hash signature; unlike the other hash callback it passes no
     * dummy array and no signing-time string to the native call.
     */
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

    /**
     * signingTime reaches the native signer as the bytes of String.getBytes() in the platform
     * default charset, so a null signingTime fails there with a NullPointerException before
     * anything is signed.
     */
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

        // Buffer, length and error rules match cmsSignExported: a negative return is reported as
        // -4004.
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
        // Signatures collect here in input order and are handed over only after every entry is
        // signed; each failure returns before delivery, so the caller gets all signatures or none.
        Vector<byte[]> signDataList = new Vector<>();

        certPwd.clear();

        final byte[] priKey = decryptPriKey(secureData.getData(certificates[0].getKey()), secureData.getData(certificates[0].getSecret()));
        if (priKey == null) {
            runOnUiThread(() -> mydataSignDecryptFailed(onError));
            return;
        }

        KSCertificate ksCert = null;
        try {
            // The certificate is parsed only to read its issuer organisation for the result; a
            // parse failure is reported as -213 before any signing.
            ksCert = new KSCertificate(certificates[0].getCertificate(), "");
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> mydataSignCertificateFailed(onError));
            return;
        }

        // Each entry is signed separately with the same key, certificate and signing time. A null
        // entry stops the loop with -4001: for [d1, null, d3], d1 is signed, then the error is
        // reported and d1's signature is dropped.
        for (byte[] sign : (Vector<byte[]>) signSrc) {
            if (sign == null) {
                runOnUiThread(() -> mydataSignSourceMissing(onError));
                return;
            }

            // Buffer sized per entry, entry length plus 4096, as in the single-signature paths.
            byte[] buffer = new byte[sign.length + 4096];
            int bufferLen = KSNative.getInstance().CMSSignWithSigningTime(buffer,
                    sign,
                    certificates[0].getCertificate(),
                    priKey,
                    signingTime.getBytes());

            if (bufferLen < 0) {
                runOnUiThread(() -> mydataSignFailed(onError));
                return;
            }

            byte[] result = new byte[bufferLen];
            System.arraycopy(buffer, 0, result, 0, bufferLen);
            signDataList.add(result);
        }

        // issuerOrg turns an encoding failure into an empty string, so a bad issuer name does not
        // fail the batch.
        String issuerOrg = issuerOrg(ksCert);
        runOnUiThread(() -> mydataSignDone(completion, issuerOrg, signDataList));
        // One setBillTrail call covers the whole batch, with the same arguments as the
        // single-signature paths, however many entries were signed.
        client.setBillTrail(false, 0, id, 1, () -> mydataSignBillTrailDone(), e1 -> mydataSignBillTrailFailed(e1));
    }

    private static void mydataSignExportFailed(final ProtectedData certPwd, final Consumer onError, Exception e) {
        certPwd.clear();
        runOnUiThread(() -> mydataSignError(onError, e));
    }

    /**
     * Brief-signature callback. The native BriefSign receives the constant 20 as its last argument
     * here, the same value briefSign and briefSignCache pass.
     */
    private void briefSignExported(final ProtectedData certPwd, final Consumer onError, final byte[] signSrc,
                                   final Consumer completion, final String id, ExportedCertificate[] certificates, Boolean fromCache) {
        certPwd.clear();

        final byte[] priKey = decryptPriKey(secureData.getData(certificates[0].getKey()), secureData.getData(certificates[0].getSecret()));
        if (priKey == null) {
            runOnUiThread(() -> briefSignDecryptFailed(onError));
            return;
        }

        final byte[] buffer = new byte[signSrc.length + 4096];

        // A negative return is reported as -4004 through briefSignFailed; otherwise the written
        // prefix is copied out as in the CMS callbacks.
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

        // Hash form of the brief signature; BriefSignHash takes no extra constant.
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
        // completion runs on the calling thread, while changePwdFailed posts its error to the main
        // thread.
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
        // The key is decrypted only to prove the password; the decrypted bytes are dropped and
        // completion runs with no arguments. Nothing is signed and no setBillTrail call follows.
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
        secret.clear();
        pin.clear();
        // The exported pair is written to device storage; the KM pair is stored as well only when
        // both its certificate and key are non-null (see saveLocal). A failed save reports
        // KSException(-4003) and completion does not run.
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
        // The reported download date is the first entry's. An empty array leaves it null, and the
        // completion then receives null.
        Date downloadDate = null;
        for (CertificateInfo info : certificates) {
            if (downloadDate == null) {
                downloadDate = info.getDownloadDate();
            }

            // Entries are appended, not replaced; getCertificateListInfoCache clears the list
            // before its request. hasBio is looked up per id in BioSharedPreferences, which init
            // sets up.
            certs.add(new KSCertificateExt(info, fromCache.booleanValue(), BioSharedPreferences.getInstance().hasBio(info.getId())));
        }
        Date finalDownloadDate = downloadDate;
        runOnUiThread(() -> certificateListInfoDone(completion, finalDownloadDate));
    }

    private void randomExported(final ProtectedData certPwd, final Consumer onError, final Consumer completion,
                                final String id, ExportedCertificate[] certificates, Boolean fromCache) {
        certPwd.clear();

        // Produces the value bound to the certificate's key through KSPkcs8Util.getRandom, using
        // the exported key and secret. A null result is reported as -1001.
        byte[] random = new KSPkcs8Util().getRandom(secureData.getData(certificates[0].getKey()),
                secureData.getData(certificates[0].getSecret()));
        if (random == null) {
            runOnUiThread(() -> randomDecryptFailed(onError));
            return;
        }

        // The value is cloned and then copied into a second array, so the array handed to
        // completion shares no storage with what getRandom returned.
        byte[] copy = random.clone();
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
        // Appends the cloud entries after the device entries getUserCertificateListAll loaded
        // first, so local certificates come first in certs.
        for (CertificateInfo info : certificates) {
            certs.add(new KSCertificateExt(info, fromCache.booleanValue(), BioSharedPreferences.getInstance().hasBio(info.getId())));
        }
        runOnUiThread(() -> userCertificateListAllDone(completion));
    }

    // Get user certificate list (Cloud only)
    private void userCertificateListCloudLoaded(final Consumer completion, CertificateInfo[] certificates,
                                                Boolean fromCache) {
        // Cloud entries only; getUserCertificateListCloud cleared certs before its request, so the
        // list holds exactly this response.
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
        // Runs as the wrapped completion of issueCloud for every outcome, validation errors
        // included, so the PIN is cleared and cmp reset on each path that reaches it.
        pin.clear();
        byte[] cert = cmp.cert;
        // CERT is attached only when cmp holds an issued certificate. A parse failure is printed
        // and the result goes out without CERT, not as an error.
        if (cert != null) {
            try {
                result.put("CERT", new KSCertificateExt(new KSCertificate(cert,"")));
            } catch (KSException e) {
                e.printStackTrace();
            }
        }
        // cmp and the template password are wiped before delivery, so getIssuedCert and saveLocal
        // find nothing once the caller sees the result.
        cmpClear();
        runOnUiThread(() -> issueCloudDeliver(completion, result));
    }

    // On CMP200 the issued certificate is saved to the cloud, otherwise the result is passed on
    private void issueCloudCmpResult(final ProtectedData pin, final Consumer wrapComplete, final Consumer completion,
                                     Hashtable result) {
        // Only CMP200 leads to the cloud save. The issued key is imported with the template
        // password as its current password and the PIN as the new one, because the public
        // saveCloud forwards templateIssueParam. Any other code passes through unchanged.
        if (((String) result.get("CODE")).equalsIgnoreCase("CMP200")) {
            saveCloud(pin, () -> issueCloudSaved(wrapComplete, result), e -> notifyCloudSaveFailed(wrapComplete, e));
            return;
        }
        wrapComplete.accept(result);
    }

    // wrapComplete: 발급 API사용하는 화면이 알럿을 주기위해... 발급이 끝났다는 알림
    // cmpCompletion: 발급 API를 사용하는 화면
    private void issueCloudStart(final String refNum, final String authCode, final String ip, final int port,
                                 final int caName, final int keySize, final int isNew, final Consumer wrapComplete,
                                 final Consumer cmpCompletion) {
        // cmp.issue blocks on the network, so issuing runs on a new thread and results come back
        // through the two consumers.
        new Thread(() -> issueCertWithRetry(refNum, authCode, ip, port, caName, keySize, isNew, wrapComplete,
                cmpCompletion)).start();
    }

    private static void cloudConnectFailed(final Consumer completion, Exception e) {
        Hashtable hashtable = new Hashtable<>();
        hashtable.put("CODE", "CC307");
        hashtable.put("MESSAGE", "클라우드 연결에 실패했습니다.");
        completion.accept(hashtable);
    }

    // Clears the entered code, attaches the issued certificate and hands the result back on the UI thread.
    private void finishLocalIssue(final AtomicReference code, final Consumer completion, Hashtable result) {
        // code holds whatever the user entered; it may still be empty when the flow ends before a
        // code arrived, hence the check.
        if (code.get() != null) {
            ((ProtectedData) code.get()).clear();
        }
        byte[] cert = this.cmp.cert;
        if (cert != null) {
            try {
                result.put("CERT", new KSCertificateExt(new KSCertificate(cert, "")));
            } catch (KSException e) {
                e.printStackTrace();
            }
        }
        // Same ordering as issueCloudFinish: cmp is wiped before the result is posted.
        cmpClear();
        runOnUiThread(() -> deliverIssueResult(completion, result));
    }

    // On success, a numeric code stores the certificate in the cloud; otherwise it is stored on the device.
    private void handleLocalIssueResult(
            final AtomicReference type,
            final AtomicReference code,
            final Consumer wrapComplete,
            Hashtable result) {
        // A CMP200 answer with a NUMBER code moves the new certificate to the cloud; any other
        // code type re-encrypts it and stores it on the device with the entered code. A failed
        // device save replaces the result with CC301, so the issued certificate is not reported.
        if (((String) result.get("CODE")).equalsIgnoreCase("CMP200")) {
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
        // The code is stored before validation, so the finishing step can clear it even when
        // validation fails.
        code.set(c);
        // An invalid code ends the flow here, before the CA is contacted.
        Hashtable<String, Object> hashtable = checkValidCode(c, (CodeType) type.get());
        if (hashtable != null) {
            wrapComplete.accept(hashtable);
            return;
        }
        // The CA call blocks, so it runs on a new thread.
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
        // checkDDay may open an HTTPS connection, which Android does not allow on the main thread,
        // so this must not run there while the check is enabled. Before the D-Day (false) only a
        // device code is requested; afterwards the cloud connection decides the code type.
        if (!checkDDay()) {
            type.set(CodeType.QWERTY);
            runOnUiThread(() -> requestQwertyCode(type, requireCodeComplete, cancel));
        } else {
            Runnable runnable = () -> onCloudConnected(type, requireCodeComplete, cancel);
            Consumer consumer = (Consumer<Exception>) e -> onCloudConnectFailed(type, requireCodeComplete, cancel,
                    wrapComplete, e);
            // A successful connect switches to NUMBER and asks for a PIN; a failed connect
            // switches to QWERTY and shows the switch status first.
            this.client.connect(runnable, consumer);
        }
    }

    /**
     * Callback of zenvotroBriefSign: the same decrypt, sign, copy and bill steps as the brief
     * callback above, but through the native ZenvotroBriefSign, which takes no extra argument.
     */
    private void briefSignResult(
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
            runOnUiThread(() -> briefSignKeyDecryptFailed(onError));
        } else {
            byte[] bs1 = new byte[signSrc.length + 4096];
            int i = KSNative.getInstance().ZenvotroBriefSign(
                    bs1,
                    signSrc,
                    certificates[0].getCertificate(),
                    bs);
            if (i < 0) {
                runOnUiThread(() -> briefSignFailed(onError));
            } else {
                byte[] bs2 = new byte[i];
                System.arraycopy(bs1, 0, bs2, 0, i);
                runOnUiThread(() -> deliverBriefSign(completion, bs2));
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

    /**
     * Callback of zenvotroCMSSign through the native ZenvotroSign; failures map to the same -1001
     * and -4004 errors as the plain CMS path.
     */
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
            byte[] bs1 = new byte[signSrc.length + 4096];
            int i = KSNative.getInstance().ZenvotroSign(
                    bs1,
                    signSrc,
                    certificates[0].getCertificate(),
                    bs);
            if (i < 0) {
                runOnUiThread(() -> cmsSignFailed(onError));
            } else {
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

    /**
     * Cloud fallback of zenvotroCMSSignExt. certs was cleared before the list request, so it is
     * refilled here and the id check in zenvotroCMSSign sees the fresh list. The signature is
     * delivered with flag 1 through deliverCMSSignExt, while the cache path delivers flag 0.
     */
    private void cmsSignExtResult(
            final String id,
            final byte[] signSrc,
            final ProtectedData certPwd,
            final BiConsumer completion,
            final Consumer onError,
            CertificateInfo[] certificates,
            Boolean fromCache) {
        // fromCache is auto-unboxed here, so a null value would fail with a NullPointerException
        // before signing starts.
        for (CertificateInfo info : certificates) {
            this.certs.add(new KSCertificateExt(
                        info,
                        fromCache,
                        BioSharedPreferences.getInstance().hasBio(info.getId())));
        }
        zenvotroCMSSign(id, signSrc, certPwd,
                bs -> deliverCMSSignExt(completion, bs),
                onError);
    }

    /**
     * Callback of zenvotroCMSSignHash; dummy goes unchanged to ZenvotroSignHash.
     */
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
        certPwd.clear();
        // Used by update once the cloud import succeeds; CODE and MESSAGE are overwritten in the
        // table update created, and the certificate password is cleared first.
        resultHashtable.put("CODE", "CMP201");
        resultHashtable.put("MESSAGE", "인증서 갱신이 성공하였습니다.");
        runOnUiThread(() -> deliverImportSuccess(completion, resultHashtable));
    }

    private static void importCloudFailed(final ProtectedData certPwd, final Hashtable resultHashtable, final Consumer completion, Exception e) {
        certPwd.clear();
        resultHashtable.put("CODE", "NL714");
        resultHashtable.put("MESSAGE", "import cloud cert fail");
        runOnUiThread(() -> deliverImportFailure(completion, resultHashtable));
    }

    /**
     * Sets CMP202 in the caller's table, the same code the CA answer carried before the cloud copy
     * was deleted.
     */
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
        // The cause is only printed; the table carries a fixed CC302 code and message whatever the
        // exception was.
        exception.printStackTrace();
        Hashtable hashtable = new Hashtable<>();
        hashtable.put("CODE", "CC302");
        hashtable.put("MESSAGE", "클라우드 인증서 저장에 실패했습니다.");
        wrapComplete.accept(hashtable);
    }

    /**
     * Used both when the user cancels a bill and when a retry runnable meets a second billing
     * request; CODE is always CC303.
     */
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
            // Second attempt with the same arguments and the same template password; a KSException
            // while reading that password is reported as CC305.
            retried = this.cmp.issue(refNum, authCode, this.templateIssueParam.getData(), ip, port, caName, keySize, isNew);
        } catch (KSException e) {
            Hashtable hashtable1 = new Hashtable<>();
            hashtable1.put("CODE", "CC305");
            hashtable1.put("MESSAGE", "비밀번호 복호화에 실패했습니다.");
            wrapComplete.accept(hashtable1);
            return;
        }
        // If the CA asks for billing again, this onBilled runnable reports CC303 once the user
        // finishes that bill, so in this flow the issue runs at most twice.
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
        // On a first billing request, finishing the bill runs startLocalIssueRetry, which repeats
        // the issue on a new thread.
        procCMPResult(issued, true, refNum,
                () -> startLocalIssueRetry(refNum, authCode, ip, port, caName, keySize, isNew, wrapComplete,
                        cmpCompletion), cmpCompletion);
    }

    private void onCloudConnected(final AtomicReference type, final Consumer requireCodeComplete, final Runnable cancel) {
        // Cloud reachable: the code is a numeric PIN, later checked by checkValidPin.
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
        // Cloud unreachable: the code becomes QWERTY, so the entered value is checked as a device
        // password and the certificate stays on the device.
        type.set(CodeType.QWERTY);
        runOnUiThread(() -> requestCodeAfterConnectFailure(type, requireCodeComplete, cancel, wrapComplete));
    }

    private static void cloudSaveFailedResult(final Consumer completion, final Hashtable result, Exception exception) {
        Hashtable hashtable = new Hashtable<>();
        hashtable.put("CODE", "CC302");
        hashtable.put("MESSAGE", "클라우드 인증서 저장에 실패했습니다.");
        runOnUiThread(() -> deliverCloudSaveFailure(completion, hashtable));
    }

    private static void updateCancelled(final Consumer wrapComplete) {
        Hashtable hashtable = new Hashtable<>();
        // NL707 ends an update whose bill or switch dialog was cancelled, where the issue flows
        // use CC303 or CC314.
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
        // cmp.update returns its table instead of throwing, so this path has no CC305 branch. The
        // constant 256 goes in as the last argument, as on the other update calls. A second
        // billing request ends with NL707 after that bill.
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
        // First local update attempt; on a billing request, finishing the bill runs
        // startUpdateCertLocalRetry, which repeats the update once on a new thread.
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
        // Second cloud issue attempt; another billing request ends with CC303 after that bill.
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
            // First cloud issue attempt, run on the thread issueCloudStart started; the template
            // password issueCloud generated goes to the CA client with the reference and
            // authorisation codes.
            hashtable = this.cmp.issue(refNum, authCode, this.templateIssueParam.getData(), ip, port, caName, keySize, isNew);
        } catch (KSException e) {
            Hashtable hashtable1 = new Hashtable<>();
            hashtable1.put("CODE", "CC305");
            hashtable1.put("MESSAGE", "비밀번호 복호화에 실패했습니다.");
            wrapComplete.accept(hashtable1);
            return;
        }
        final Hashtable cmdRet = hashtable;
        // On a billing request, finishing the bill runs startIssueCertRetryAttempt, which repeats
        // the issue on another thread.
        procCMPResult(cmdRet, true, refNum,
                () -> startIssueCertRetryAttempt(refNum, authCode, ip, port, caName, keySize, isNew, wrapComplete,
                        cmpCompletion), cmpCompletion);
    }

    private static void notifyCloudSaveFailed(final Consumer wrapComplete, Exception ex) {
        // The exception is dropped; callers see only the fixed CC302 table.
        Hashtable errResult = new Hashtable();
        errResult.put("CODE", "CC302");
        errResult.put("MESSAGE", "클라우드 인증서 저장에 실패했습니다.");
        wrapComplete.accept(errResult);
    }

    private void deleteCMPCert(final ProtectedData certPwd, final Hashtable resultHashtable, final Consumer completion, final boolean isTest, final String id, ExportedCertificate[] certificates, Boolean fromCache) {
        // The entered password is cleared at once; from here the exported secret, wrapped in a new
        // SecureData, goes with the revocation request.
        certPwd.clear();
        Runnable onDeleteCommit = () -> completeRevoke(resultHashtable, completion);
        Consumer onDeleteError = (Consumer<Exception>) ex -> failRevoke(resultHashtable, completion, ex);
        // Revocation blocks on the CA, so it runs on its own thread; the result reaches the caller
        // from there or from the client's delete callbacks.
        new Thread() {
            @Override
            public void run() {
                // The signing certificate, its key, the KM certificate and the wrapped secret are
                // taken from the first exported entry; isTest is passed through unchanged.
                Hashtable hash = cmp.revoke(certificates[0].getCertificate(), secureData.getData(certificates[0].getKey()), certificates[0].getKmCertificate(),
                        new SecureData(secureData.getData(certificates[0].getSecret())), isTest);
                // Only a CMP202 answer removes the cloud copy; any other answer is posted to the
                // caller unchanged and the cloud copy stays. A failed delete after a successful
                // revoke reports NL717 through failRevoke.
                if (hash.get("CODE").equals("CMP202")) {
                    client.deleteCertificate(new String[]{id}, onDeleteCommit, onDeleteError);
                } else {
                    runOnUiThread(() -> completion.accept(hash));
                }
            }
        }.start();
    }

    /**
     * Maps a failed certificate fetch to NL codes. IncorrectPasscodeException gives NL711;
     * CloudAPIException code 5180 gives NL715; any other cloud code gives NL716 with the number in
     * MESSAGE (code 42 gives "cloud error[42]"); anything else gives NL717 with the class name.
     */
    private static void onRevokeFailure(final ProtectedData certPwd, final Hashtable resultHashtable, final Consumer completion, Exception ex) {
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

    private void onSelfUserVerified(final ProtectedData certPwd, final ProtectedData userIdv, final byte[] finalIdv, final Runnable completion, final String id, final Consumer onError, ExportedCertificate[] certificates, Boolean fromCache) {
        certPwd.clear();
        userIdv.clear();
        // Verification runs on the exported certificate, key and secret and the copy of the
        // identity value; 0 is treated as success, and any other return becomes the code of the
        // KSException passed to onError.
        int rtn = new KSPkcs8Util().selfUserByteVerify(certificates[0].getCertificate(), secureData.getData(certificates[0].getKey()), finalIdv, secureData.getData(certificates[0].getSecret()));
        // The identity copy is wiped right after use, before either outcome is delivered.
        KSUtil.removeBytes(finalIdv);
        if (rtn == 0) {
            runOnUiThread(() -> notifySelfUserVerified(completion));
            // Only a successful verification sends the charge record.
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

    private void onUpdateCertificates(final ProtectedData certPwd, final Hashtable resultHashtable, final Consumer completion, final byte[] tempPin, final boolean isTest, final byte[] finalPin, ExportedCertificate[] certificates, Boolean fromCache) {
        // Re-encrypts the key from the exported secret to a random temporary password, renews it
        // at the CA with that password, and imports the new pair to the cloud with the temporary
        // password as current and the user's password as new.
        Runnable onImportCommit = () -> importCloudSuccess(certPwd, resultHashtable, completion);
        Consumer onImportError = (Consumer<Exception>) ex -> finishImportError(certPwd, resultHashtable, completion, ex);
        new Thread() {
            @Override
            public void run() {
                byte[] updateKey;
                KSPkcs8Util kPkcs8Tool = new KSPkcs8Util();
                try {
                    // tempPin holds 16 random bytes; the temporary password is their upper-case
                    // hex text, 32 characters, built the same way each time it is needed.
                    updateKey = kPkcs8Tool.changedPwdPrivateKey(secureData.getData(certificates[0].getKey()),
                            secureData.getData(certificates[0].getSecret()), KSHex.encodeUpper(tempPin).getBytes());
                } catch (KSException e) {
                    // A KSException here means the exported secret did not open the key; it is
                    // reported as NL713 and the CA is not contacted.
                    resultHashtable.put("CODE", "NL713");
                    resultHashtable.put("MESSAGE", "invalid password");
                    runOnUiThread(() -> completion.accept(resultHashtable));
                    return;
                }
                // The renewal runs with the temporary password and the constant 256, as on the
                // other update calls, plus isTest.
                Hashtable hash = cmp.update(certificates[0].getCertificate(), updateKey, new SecureData(KSHex.encodeUpper(tempPin).getBytes()), 256, isTest);
                // CMP201 means the renewal succeeded; only then is the new pair imported, and CODE
                // becomes CMP201 through importCloudSuccess or CC302 through finishImportError.
                // Any other answer goes to the caller unchanged.
                if (hash.get("CODE").equals("CMP201")) {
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
        // Same mapping as onRevokeFailure, delivered through notifyUpdateError.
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
        // Only CMP201 saves to the cloud, with the template password as current password and pin
        // as the new one; other codes pass through.
        if (((String) result.get("CODE")).equalsIgnoreCase("CMP201")) {
            saveCloud(pin, () -> notifyUpdateCloudSaved(wrapComplete, result), e -> notifyCloudSaveFailed(wrapComplete, e));
        } else {
            wrapComplete.accept(result);
        }
    }

    private void onUpdateCloudCertificates(final AtomicReference serial, final Consumer wrapComplete, final String ip, final int port, final int caName, final Consumer cmpCompletion, ExportedCertificate[] certificates, Boolean fromCache) {
        try {
            KSCertificate certificate = new KSCertificate(certificates[0].getCertificate(), "");
            // The serial number goes into the shared AtomicReference and, as finalSerial, into
            // BillInfo if the CA asks for billing.
            serial.set(certificate.getSerialNumberInt());
        } catch (KSException e) {
            Hashtable errResult = new Hashtable();
            errResult.put("CODE", "CC306");
            errResult.put("MESSAGE", "인증서 추출에 실패했습니다.");
            wrapComplete.accept(errResult);
            return;
        }
        final String finalSerial = (String) serial.get();

        // A new temporary password replaces templateIssueParam; the exported key is re-encrypted
        // to it, and onUpdateCloudResult later imports the renewed pair with it as the current
        // password.
        byte[] tempParamBytes = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(tempParamBytes);
        templateIssueParam = new SecureData(KSHex.encodeUpper(tempParamBytes).getBytes());

        final byte[] finalKey;
        KSPkcs8Util util = new KSPkcs8Util();
        try {
            // A KSException means the exported secret did not open the key; CODE is CC306, the
            // same code as a certificate parse failure, with a different message.
            finalKey = util.changedPwdPrivateKey(secureData.getData(certificates[0].getKey()),
                    secureData.getData(certificates[0].getSecret()), KSHex.encodeUpper(tempParamBytes).getBytes());
        } catch (KSException e) {
            Hashtable errResult = new Hashtable();
            errResult.put("CODE", "CC306");
            errResult.put("MESSAGE", "인증서 비밀번호가 틀렸습니다.");
            wrapComplete.accept(errResult);
            return;
        }
        // The CA renewal runs on a worker thread. A billing request retries once on another
        // thread, and a second billing request ends with NL707 after that bill.
        new Thread() {
            @Override
            public void run() {
                Hashtable hash = new Hashtable();
                hash = cmp.update(certificates[0].getCertificate(), finalKey, templateIssueParam, ip, port, caName, 256);
                procCMPResult(hash, false, finalSerial,
                        () -> { // on billing process
                            new Thread() {
                                @Override
                                public void run() {
                                    Hashtable hash = new Hashtable();
                                    hash = cmp.update(certificates[0].getCertificate(), finalKey, templateIssueParam, ip, port, caName, 256);
                                    procCMPResult(hash, false, finalSerial,
                                            () -> {
                                                Hashtable errResult = new Hashtable();
                                                errResult.put("CODE", "NL707");
                                                // The nested retry has no further retry: this table
                                                // is the final answer when billing is requested
                                                // twice.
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

    /**
     * Maps fetch errors to CC codes: IncorrectPasscodeException gives CC309, CloudAPIException
     * 5180 gives CC310, other cloud codes give CC311, and anything else gives CC312. The last two
     * share one message, and unlike the NL mappings the cloud code number is not included.
     */
    private static void onUpdateCloudError(final ProtectedData pin, final Hashtable resultHashtable, final Consumer wrapComplete, Exception e) {
        pin.clear();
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
        // pin holds the optional cloud code and may be empty when none was entered.
        if (pin.get() != null) ((ProtectedData) pin.get()).clear();
        cmpClear();
        runOnUiThread(() -> notifyUpdateLocalDone(completion, result));
    }

    private void onUpdateLocalResult(final AtomicReference type, final ProtectedData pwd, final AtomicReference pin, final Consumer wrapComplete, final Consumer completion, Hashtable result) {
        // The order matters: the renewed pair is saved on the device first, and a failed save ends
        // with CC301 before any cloud work.
        if (((String) result.get("CODE")).equalsIgnoreCase("CMP201")) {
            if (!saveLocal()) {
                Hashtable hashtable = new Hashtable<>();
                hashtable.put("CODE", "CC301");
                hashtable.put("MESSAGE", "휴대폰 인증서 저장에 실패했습니다.");
                wrapComplete.accept(hashtable);
                return;
            }

            // The pair is also imported to the cloud only when a NUMBER code was entered, with the
            // certificate password as current and the code as new; otherwise the device copy is
            // the result.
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
        // cmp.update blocks, so each update attempt starts on its own thread.
        Thread t = new Thread(() -> updateCertLocal(oldCert, oldKey, pwd, ip, port, caName, finalSerial, wrapComplete, cmpCompletion));
        t.start();
    }

    private void onRequireCodeUpdate(final AtomicReference type, final Runnable doUpdate, final Consumer wrapComplete) {
        // Switches to a device password and shows the switch status from the main thread.
        type.set(KSCertificateManagerExt.CodeType.QWERTY);
        runOnUiThread(() -> showCodeUpdate(doUpdate, wrapComplete));
    }

    private void onCodeEntered(final AtomicReference pin, final AtomicReference type, final Consumer wrapComplete, final Runnable doUpdate, ProtectedData rst) {
        // Stored before validation, so the finishing step can clear it even when the code is
        // rejected.
        pin.set(rst);
        Hashtable hash = checkValidCode(rst, (CodeType) type.get());
        if (hash != null) {
            wrapComplete.accept(hash);
        } else {
            doUpdate.run();
        }
    }

    private void onRequireCode(final AtomicReference type, final Consumer requireCodeComplete, final Runnable cancelConnect) {
        // Switches to a numeric PIN and asks for it from the main thread.
        type.set(CodeType.NUMBER);
        runOnUiThread(() -> showRequireCode(type, requireCodeComplete, cancelConnect));
    }

    /**
     * Iterable overload: an empty or null policy gives an empty list, whereas the Vector overload
     * returns the input. Matching uses getObjectId() ignoring case, and a certificate matching two
     * entries is added twice.
     */
    public static Iterable<KSCertificateExt> policyOidCertFilter(Iterable<KSCertificateExt> certList, String policyOID) {
        List<KSCertificateExt> filteredList = new ArrayList<KSCertificateExt>();
        if ("".equals(policyOID)) {
            return filteredList;
        } else if (policyOID == null) {
            return filteredList;
        }
        String[] policys = policyOID.split("\\|");
        if (policys == null || policys.length == 0) return filteredList;

        for (KSCertificateExt kcert : certList) {
            for (String policyID : policys) {
                if (kcert.getObjectId().equalsIgnoreCase(policyID)) {
                    filteredList.add(kcert);
                }
            }
        }
        return filteredList;
    }

    /**
     * Decides whether a CA answer needs billing. Only CODE "-4100" whose MESSAGE starts with
     * SKM_CA_0001 or SKM_CA_0002 goes to the delegate's doBill on the main thread; every other
     * answer goes straight to completion on the calling thread. "-4100" with "SKM_CA_0002 ...
     * SK_MC" sets opp and prompts a bill; "-4100" with another message is returned as is.
     */
    private void procCMPResult(Hashtable<String, Object> result, boolean isIssue, String param, Runnable onBilled, @NonNull Consumer<Hashtable<String, Object>> completion) {
        String code = ((String) result.get("CODE"));
        if (code.equalsIgnoreCase("-4100")) {
            // the CA asks for billing first; the user is led through it on the UI thread
            if (((String) result.get("MESSAGE")).startsWith("SKM_CA_0001")
                    || ((String) result.get("MESSAGE")).startsWith("SKM_CA_0002")) {
                // The SK_MC marker is kept in opp and sent with BillInfo.
                if (((String) result.get("MESSAGE")).contains("SK_MC")) {
                    this.opp = "SK_MC";
                }
                // On this path completion is not called now; it runs later through the onBilled
                // retry, or the cancel path reports CC303 instead.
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
        // The KM pair is stored only when both its certificate and key are non-null; the result is
        // whatever saveCertAndKey reports.
        if (kmCert != null && kmPri != null) {
            isSaved = KSCertificateManager.saveCertAndKey(signCert, signPri, kmCert, kmPri, this.c);
        } else {
            isSaved = KSCertificateManager.saveCertAndKey(signCert, signPri, this.c);
        }
        return isSaved;
    }

    /**
     * Asynchronous CMS signature through the cloud: checks that id is in certs, unwraps the
     * password, fetches the certificate, and lets cmsSignExported sign and post the result. Each
     * path clears pin before reporting.
     */
    public void CMSSign(@NonNull String id, byte[] sign, ProtectedData pin, @NonNull Consumer<byte[]> completion, @NonNull Consumer<Exception> err) {
        boolean exist = false;
        for (KSCertificateExt ext : certs) {
            // There is no break, so the whole list is scanned; the outcome only depends on whether
            // any entry has this id.
            if (ext.getId() != null && ext.getId().equals(id)) exist = true;
        }
        if (!exist) {
            pin.clear();
            runOnUiThread(() -> cmsSignNoCertificate(err));
            return;
        }
        byte[] tempPin;
        try {
            tempPin = pin.getData();
        } catch (KSException e) {
            pin.clear();
            runOnUiThread(() -> notifyCmsSignError(err, e));
            return;
        }
        Consumer onError = (Consumer<Exception>) ex -> cmsSignError(pin, err, ex);
        client.getCertificate(new String[]{id}, tempPin, secureData, (certificate, b) -> cmsSignExported(pin, err, sign, completion, id, certificate, b), onError);
    }

    /**
     * Synchronous, cache-only form of CMSSign that throws instead of posting: -4002 when id is not
     * in certs, -4005 when the certificate is not cached, -1001 when the key does not decrypt and
     * -1101 when native signing fails. IncorrectPasscodeException propagates as declared.
     */
    public byte[] CMSSignCache(@NonNull String id, byte[] sign, ProtectedData pin) throws KSException, IncorrectPasscodeException {
        boolean exist = false;
        for (KSCertificateExt ext : certs) {
            if (ext.getId() != null && ext.getId().equals(id)) exist = true;
        }
        if (!exist) {
            pin.clear();
            throw new KSException(-4002);
        }
        byte[] tempPin = pin.getData();
        ExportedCertificate[] certs;
        try {
            // Only the local cache is consulted; nothing goes over the network and no charge
            // record is sent on this path.
            certs = client.getCachedCertificate(new String[]{id}, tempPin, secureData);
        } catch (NotCachedCertificateException e) {
            pin.clear();
            throw new KSException(-4005);
        }
        // The password is cleared once the cache has answered, before decryption and signing.
        pin.clear();
        byte[] pri = decryptPriKey(secureData.getData(certs[0].getKey()), secureData.getData(certs[0].getSecret()));
        if (pri == null) {
            throw new KSException(-1001);
        }
        byte[] oSignMsg = new byte[sign.length + 4096];
        int ret = KSNative.getInstance().CMSSign(oSignMsg, sign, certs[0].getCertificate(), pri);
        if (ret < 0) {
            throw new KSException(-1101);
        }
        byte[] aSignMsg = new byte[ret];
        System.arraycopy(oSignMsg, 0, aSignMsg, 0, ret);
        return aSignMsg;
    }

    /**
     * Hash form of CMSSign; dummy travels unchanged to the native CMSSignHash.
     */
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
        Consumer onError = (Consumer<Exception>) ex -> cmsSignHashError(pin, err, ex);
        client.getCertificate(new String[]{id}, tempPin, secureData, (certificate, b) -> cmsSignHashExported(pin, err, sign, dummy, completion, id, certificate, b), onError);
    }

    /**
     * Loads a cached certificate from local encryption, decrypts it with a password, and returns PKCS7 data as an ASN 1 binary format.
     * signedData is the signed data (PKCS7 dettached, CAdES BES).
     * The time value is omitted in signedData.
     *
     * @param vid cached certification ID
     * @param data data to be signed
     * @param dummy passed through to the native signer
     * @param pwd password
     * @return PKCS7 CAdES BES data
     */
    public byte[] CMSSignHashCache(@NonNull String vid, byte[] data, byte[] dummy, ProtectedData pwd)
            throws KSException, IncorrectPasscodeException {
        // isCanceled starts true and turns false when any entry has this id, so true means the id
        // was not found.
        boolean isCanceled = true;

        for (KSCertificateExt cert : certs){
            if (cert.getId() != null && cert.getId().equals(vid))
                isCanceled = false;
        }

        if (isCanceled) {
            pwd.clear();
            throw new KSException(-4002);
        }

        byte[] password = pwd.getData();
        ExportedCertificate[] certificates;

        try {
            certificates = client.getCachedCertificate(new String[]{vid}, password, secureData);
        } catch (NotCachedCertificateException e) {
            pwd.clear();
            throw new KSException(-4005);
        }

        pwd.clear();

        byte[] prikeData = decryptPriKey(secureData.getData(certificates[0].getKey()), secureData.getData(certificates[0].getSecret()));
        if (prikeData == null) {
            throw new KSException(-1001);
        }

        byte[] outData = new byte[data.length + 4096];
        // Same buffer rule as elsewhere: a 32-byte hash gets a 4128-byte buffer, and only the
        // returned length is kept.
        int ret = KSNative.getInstance(). CMSSignHash(outData, data, dummy, certificates[0].getCertificate(), prikeData);
        if (ret < 0)
            throw new KSException(-1101);

        byte[] result = new byte[ret];
        System.arraycopy(outData, 0, result, 0, ret);
        return result;
    }

    /**
     * Loads and signs the certificate and key using the password.
     * signedData is the signed data (PKCS7 dettached, CAdES BES).
     * The time value inserts signing time.
     *
     * @param vid certificate ID
     * @param data data to be signed
     * @param pwd password
     * @param resultConsumer the returning PKCS7 CAdES BES binary format bytes
     * @param errorConsumer error consumer
     */
    public void CMSSignHashWithSigningTime(@NonNull String vid, byte[] data, ProtectedData pwd, @NonNull Consumer<byte[]> resultConsumer, @NonNull Consumer<Exception> errorConsumer) {
        boolean isCanceled = true;

        for (KSCertificateExt cert : certs) {
            if (cert.getId() != null && cert.getId().equals(vid))
                isCanceled = false;
        }

        if (isCanceled) {
            pwd.clear();
            runOnUiThread(()-> errorConsumer.accept(new KSException(-4002)));
            return;
        }

        byte[] password = null;
        try {
            password = pwd.getData();
        } catch (KSException e) {
            pwd.clear();
            runOnUiThread(()-> errorConsumer.accept(e));
            return;
        }

        // The signature reaches resultConsumer on the thread the client calls back on; only the
        // error paths are posted to the main thread.
        client.getCertificate(new String[]{vid}, password, secureData, (certificates, fromCache) -> {
                    byte[] prikeData = decryptPriKey(secureData.getData(certificates[0].getKey()), secureData.getData(certificates[0].getSecret()));
                    if (prikeData == null) {
                        pwd.clear();
                        runOnUiThread(()-> errorConsumer.accept(new KSException(-1001)));
                        return;
                    }

                    byte[] outData = new byte[data.length + 4096];

                    int ret = KSNative.getInstance(). CMSSignHashWithSigningTime(outData, data, certificates[0].getCertificate(), prikeData);
                    if (ret < 0) {
                        pwd.clear();
                        runOnUiThread(()-> errorConsumer.accept(new KSException(-1101)));
                        return;
                    }

                    byte[] signed = new byte[ret];
                    System.arraycopy(outData, 0, signed, 0, ret);

                    resultConsumer.accept(signed);
                }, (e) -> {
                    pwd.clear();
                    runOnUiThread(()-> errorConsumer.accept(e));
                }
        );
    }

    /**
     * Load and sign the certificate and key cached in the smartphone certificate encryption locald folder using the password.
     * signedData is the signed data (PKCS7 dettached, CAdES BES).
     * The time value inserts signing time.
     *
     * @param vid certificate ID
     * @param data data to be signed
     * @param pwd password
     * @return PKCS7 CAdES BES data
     */
    public byte[] CMSSignHashWithSigningTimeCache(@NonNull String vid, byte[] data, ProtectedData pwd) throws KSException, IncorrectPasscodeException {
        // Cache form of CMSSignHashWithSigningTime; it throws -4002, -4005, -1001 and -1101 under
        // the same conditions as CMSSignCache.
        boolean isCanceled = true;

        for (KSCertificateExt cert : certs) {
            if (cert.getId() != null && cert.getId().equals(vid))
                isCanceled = false;
        }

        if (isCanceled) {
            pwd.clear();
            throw new KSException(-4002);
        }

        byte[] password = pwd.getData();
        ExportedCertificate[] certificates;

        try {
            certificates = client.getCachedCertificate(new String[]{vid}, password, secureData);
        } catch (NotCachedCertificateException e) {
            pwd.clear();
            throw new KSException(-4005);
        }

        pwd.clear();

        byte[] prikeData = decryptPriKey(secureData.getData(certificates[0].getKey()), secureData.getData(certificates[0].getSecret()));
        if (prikeData == null)
            throw new KSException(-1001);

        byte[] outData = new byte[data.length + 4096];

        int ret = KSNative.getInstance(). CMSSignHashWithSigningTime(outData, data, certificates[0].getCertificate(), prikeData);
        if (ret < 0)
            throw new KSException(-1101);

        byte[] signed = new byte[ret];
        System.arraycopy(outData, 0, signed, 0, ret);

        return signed;
    }

    /**
     * Loads the certificate and key using the password and signs the data with the given signing time.
     * signedData is the signed data (PKCS7 dettached, CAdES BES).
     *
     * @param vid certificate ID
     * @param data data to be signed
     * @param pwd password
     * @param signingTime signing time value
     * @param resultConsumer the returning PKCS7 CAdES BES binary format bytes
     * @param errorConsumer error consumer
     */
    public void CMSSignWithSigningTime(@NonNull String vid, byte[] data, ProtectedData pwd, String signingTime, @NonNull Consumer<byte[]> resultConsumer, @NonNull Consumer<Exception> errorConsumer) {
        boolean isCanceled = true;

        for (KSCertificateExt cert : certs) {
            if (cert.getId() != null && cert.getId().equals(vid))
                isCanceled = false;
        }

        if (isCanceled) {
            pwd.clear();
            runOnUiThread(()-> errorConsumer.accept(new KSException(-4002)));
            return;
        }

        byte[] password = null;
        try {
            password = pwd.getData();
        } catch (KSException e) {
            pwd.clear();
            runOnUiThread(()-> errorConsumer.accept(e));
            return;
        }

        // signingTime is converted with String.getBytes() in the platform default charset just
        // before the native call.
        client.getCertificate(new String[]{vid}, password, secureData, (certificates, fromCache) -> {
                    byte[] prikeData = decryptPriKey(secureData.getData(certificates[0].getKey()), secureData.getData(certificates[0].getSecret()));
                    if (prikeData == null) {
                        pwd.clear();
                        runOnUiThread(()-> errorConsumer.accept(new KSException(-1001)));
                        return;
                    }

                    byte[] outData = new byte[data.length + 4096];

                    int ret = KSNative.getInstance(). CMSSignWithSigningTime(outData, data, certificates[0].getCertificate(), prikeData, signingTime.getBytes());
                    if (ret < 0) {
                        pwd.clear();
                        runOnUiThread(()-> errorConsumer.accept(new KSException(-1101)));
                        return;
                    }

                    byte[] signed = new byte[ret];
                    System.arraycopy(outData, 0, signed, 0, ret);

                    resultConsumer.accept(signed);
                }, (e) -> {
                    pwd.clear();
                    runOnUiThread(()-> errorConsumer.accept(e));
                }
        );
    }

    /**
     * Load and sign the certificate and key cached in the smartphone certificate encryption locald folder using the password.
     * signedData is the signed data (PKCS7 dettached, CAdES BES).
     * The time value inserts signing time.
     *
     * @param vid certificate ID
     * @param data data to be signed
     * @param pwd password
     * @param signingTime signing time value
     * @return PKCS7 CAdES BES data
     */
    public byte[] CMSSignWithSigningTimeCache(@NonNull String vid, byte[] data, ProtectedData pwd,
                                              String signingTime) throws KSException, IncorrectPasscodeException {
        // Cache form of CMSSignWithSigningTime with the same thrown codes as CMSSignCache.
        boolean isCanceled = true;

        for (KSCertificateExt cert : certs) {
            if (cert.getId() != null && cert.getId().equals(vid))
                isCanceled = false;
        }

        if (isCanceled) {
            pwd.clear();
            throw new KSException(-4002);
        }

        byte[] password = pwd.getData();
        ExportedCertificate[] certificates;

        try {
            certificates = client.getCachedCertificate(new String[]{vid}, password, secureData);
        } catch (NotCachedCertificateException e) {
            pwd.clear();
            throw new KSException(-4005);
        }

        pwd.clear();

        byte[] prikeData = decryptPriKey(secureData.getData(certificates[0].getKey()), secureData.getData(certificates[0].getSecret()));
        if (prikeData == null) {
            throw new KSException(-1001);
        }

        byte[] outData = new byte[data.length + 4096];

        int ret = KSNative.getInstance(). CMSSignWithSigningTime(outData, data, certificates[0].getCertificate(), prikeData, signingTime.getBytes());
        if (ret < 0) {
            throw new KSException(-1101);
        }

        byte[] signed = new byte[ret];
        System.arraycopy(outData, 0, signed, 0, ret);

        return signed;
    }

    /**
     * Loads the certificate and key using the password and signs each item.
     * signedData is the signed data (PKCS7 dettached, CAdES BES).
     * The time value inserts signing time.
     *
     * @param vid certificate ID
     * @param data data to be signed
     * @param pwd password
     * @param signingTime signing time value
     * @param resultConsumer receives the issuer organization and the PKCS7 CAdES BES signatures
     * @param errorConsumer error consumer
     */
    public void MydataSign(@NonNull String vid, @NonNull Vector<byte[]> data, ProtectedData pwd, String signingTime, @NonNull BiConsumer<String, Vector<byte[]>> resultConsumer, @NonNull Consumer<Exception> errorConsumer) {
        boolean isCanceled = true;

        for (KSCertificateExt cert : certs) {
            if (cert.getId() != null && cert.getId().equals(vid))
                isCanceled = false;
        }

        if (isCanceled) {
            pwd.clear();
            runOnUiThread(()-> errorConsumer.accept(new KSException(-4002)));
            return;
        }

        byte[] password = null;
        try {
            password = pwd.getData();
        } catch (KSException e) {
            pwd.clear();
            runOnUiThread(()-> errorConsumer.accept(e));
            return;
        }

        // All entries are signed inside the callback before anything is delivered, and the result
        // order follows data.
        client.getCertificate(new String[]{vid}, password, secureData, (certificates, fromCache) -> {
                    Vector<byte[]> result = new Vector<>();

                    byte[] prikeData = decryptPriKey(secureData.getData(certificates[0].getKey()), secureData.getData(certificates[0].getSecret()));
                    if (prikeData == null) {
                        pwd.clear();
                        runOnUiThread(()-> errorConsumer.accept(new KSException(-1001)));
                        return;
                    }

                    KSCertificate crt;
                    try {
                        crt = new KSCertificate(certificates[0].getCertificate(), "");
                    } catch (Exception e) {
                        pwd.clear();
                        runOnUiThread(()-> errorConsumer.accept(new KSException(-213)));
                        return;
                    }

                    // A null entry aborts with -4001, and signatures made so far are dropped.
                    for (byte[] d : data) {
                        if (d == null) {
                            pwd.clear();
                            runOnUiThread(()-> errorConsumer.accept(new KSException(-4001)));
                            return;
                        }

                        byte[] outData = new byte[d.length + 4096];

                        int ret = KSNative.getInstance(). CMSSignWithSigningTime(outData, d, certificates[0].getCertificate(), prikeData, signingTime.getBytes());

                        if (ret < 0) {
                            pwd.clear();
                            runOnUiThread(()-> errorConsumer.accept(new KSException(-1101)));
                            return;
                        }

                        byte[] signed = new byte[ret];
                        System.arraycopy(outData, 0, signed, 0, ret);
                        result.add(signed);
                    }

                    // The issuer organisation and the signatures go to resultConsumer on the
                    // client's callback thread, not through the main thread.
                    resultConsumer.accept(issuerOrg(crt), result);
                }, (e) -> {
                    pwd.clear();
                    runOnUiThread(()-> errorConsumer.accept(e));
                }
        );
    }

    /**
     * Loads the certificate and key cached in the smartphone certificate encryption locald folder using the password and signs it.
     * signedData is the signed data (PKCS7 dettached, CAdES BES).
     * The time value inserts signing time.
     *
     * @param vid certificate ID
     * @param data data to be signed
     * @param pwd password
     * @param signingTime signing time value
     * @return the first item is the name of the certificate issuer, and the rest is PKCS7 CAdES BES data
     */
    public Vector<byte[]> MydataSignCache(@NonNull String vid, @NonNull Vector<byte[]> data, ProtectedData pwd, String signingTime) throws KSException, IncorrectPasscodeException {
        // Element 0 is the issuer organisation as String.getBytes() bytes and signatures follow
        // from index 1 in input order, so n entries give n + 1 elements.
        Vector<byte[]> result = new Vector<>();
        boolean isCanceled = true;

        for (KSCertificateExt cert : certs) {
            if (cert.getId() != null && cert.getId().equals(vid))
                isCanceled = false;
        }

        if (isCanceled) {
            pwd.clear();
            throw new KSException(-4002);
        }

        byte[] password = pwd.getData();
        ExportedCertificate[] certificates;

        try {
            certificates = client.getCachedCertificate(new String[]{vid}, password, secureData);
        } catch (NotCachedCertificateException e) {
            pwd.clear();
            throw new KSException(-4005);
        }

        pwd.clear();

        byte[] prikeData = decryptPriKey(secureData.getData(certificates[0].getKey()), secureData.getData(certificates[0].getSecret()));
        if (prikeData == null) {
            throw new KSException(-1001);
        }

        KSCertificate crt = null;
        try {
            crt = new KSCertificate(certificates[0].getCertificate(),"");
        } catch (Exception e) {
            e.printStackTrace();
            throw new KSException(-213);
        }

        // issuerOrg yields an empty string on an encoding failure, so element 0 can be an empty
        // array.
        result.add(issuerOrg(crt).getBytes());

        for (byte[] d : data) {
            byte[] outData;
            // A null entry throws -4001 mid-loop; no partial result is returned.
            if(d == null){throw new KSException(-4001);}
            outData = new byte[d.length + 4096];
            int ret = KSNative.getInstance(). CMSSignWithSigningTime(outData, d, certificates[0].getCertificate(), prikeData, signingTime.getBytes());
            if (ret < 0) {
                throw new KSException(-1101);
            }

            byte[] signed = new byte[ret];
            System.arraycopy(outData, 0, signed, 0, ret);
            result.add(signed);
        }
        return result;
    }

    /**
     * Brief signing.
     *
     * @param vid certificate ID
     * @param data data to be signed
     * @param pwd password
     * @param resultConsumer the returning signature bytes
     * @param errorConsumer error consumer
     */
    public void briefSign(@NonNull String vid, byte[] data, ProtectedData pwd, @NonNull Consumer<byte[]> resultConsumer, @NonNull Consumer<Exception> errorConsumer){
        // Asynchronous brief signature; the native BriefSign receives the constant 20 as its last
        // argument, as in the other brief paths.
        boolean isCanceled = true;

        for (KSCertificateExt cert : certs) {
            if (cert.getId() != null && cert.getId().equals(vid))
                isCanceled = false;
        }

        if (isCanceled) {
            pwd.clear();
            runOnUiThread(()-> errorConsumer.accept(new KSException(-4002)));
            return;
        }

        byte[] password = null;
        try {
            password = pwd.getData();
        } catch (KSException e) {
            pwd.clear();
            runOnUiThread(()-> errorConsumer.accept(e));
            return;
        }

        client.getCertificate(new String[]{vid}, password, secureData, (certificates, fromCache) -> {
                    byte[] prikeData = decryptPriKey(secureData.getData(certificates[0].getKey()), secureData.getData(certificates[0].getSecret()));
                    if (prikeData == null) {
                        pwd.clear();
                        runOnUiThread(()-> errorConsumer.accept(new KSException(-1001)));
                        return;
                    }

                    byte[] outData = new byte[data.length + 4096];

                    // Success goes to resultConsumer on the client's callback thread; decryption
                    // and native failures are posted as -1001 and -1101.
                    int ret = KSNative.getInstance(). BriefSign(outData, data, certificates[0].getCertificate(), prikeData, 20);
                    if (ret < 0) {
                        pwd.clear();
                        runOnUiThread(()-> errorConsumer.accept(new KSException(-1101)));
                        return;
                    }

                    byte[] signed = new byte[ret];
                    System.arraycopy(outData, 0, signed, 0, ret);

                    resultConsumer.accept(signed);
                }, (e) -> {
                    pwd.clear();
                    runOnUiThread(()-> errorConsumer.accept(e));
                }
        );
    }

    /**
     * Brief signing.
     *
     * @param vid certificate ID
     * @param data data to be signed
     * @param pwd password
     * @return signature
     */
    public byte[] briefSignCache(@NonNull String vid, byte[] data, ProtectedData pwd) throws KSException, IncorrectPasscodeException {
        // Cache form of briefSign; it throws the same codes as CMSSignCache.
        boolean isCanceled = true;

        for (KSCertificateExt cert : certs) {
            if (cert.getId() != null && cert.getId().equals(vid))
                isCanceled = false;
        }

        if (isCanceled) {
            pwd.clear();
            throw new KSException(-4002);
        }

        byte[] password = pwd.getData();
        ExportedCertificate[] certificates;

        try {
            certificates = client.getCachedCertificate(new String[]{vid}, password, secureData);
        } catch (NotCachedCertificateException e) {
            pwd.clear();
            throw new KSException(-4005);
        }

        pwd.clear();

        byte[] prikeData = decryptPriKey(secureData.getData(certificates[0].getKey()), secureData.getData(certificates[0].getSecret()));
        if (prikeData == null) {
            throw new KSException(-1001);
        }

        byte[] outData = new byte[data.length + 4096];

        int ret = KSNative.getInstance(). BriefSign(outData, data, certificates[0].getCertificate(), prikeData, 20);
        if (ret < 0)
            throw new KSException(-1101);

        byte[] signed = new byte[ret];
        System.arraycopy(outData, 0, signed, 0, ret);

        return signed;
    }

    /**
     * Brief signing by hash.
     *
     * @param vid certificate ID
     * @param data data to be signed
     * @param pwd password
     * @param resultConsumer the returning signature bytes
     * @param errorConsumer error consumer
     */
    public void briefSignHash(@NonNull String vid, byte[] data, ProtectedData pwd, @NonNull Consumer<byte[]> resultConsumer, @NonNull Consumer<Exception> errorConsumer){
        // Asynchronous hash form of the brief signature; BriefSignHash takes no extra constant.
        boolean isCanceled = true;

        for (KSCertificateExt cert : certs) {
            if (cert.getId() != null && cert.getId().equals(vid))
                isCanceled = false;
        }

        if (isCanceled) {
            pwd.clear();
            runOnUiThread(() -> errorConsumer.accept(new KSException(-4002)));
            return;
        }

        byte[] password = null;
        try {
            password = pwd.getData();
        } catch (KSException e) {
            pwd.clear();
            runOnUiThread(()-> errorConsumer.accept(e));
            return;
        }

        client.getCertificate(new String[]{vid}, password, secureData, (certificates, fromCache) -> {
                    byte[] prikeData = decryptPriKey(secureData.getData(certificates[0].getKey()), secureData.getData(certificates[0].getSecret()));
                    if (prikeData == null) {
                        pwd.clear();
                        runOnUiThread(()-> errorConsumer.accept(new KSException(-1001)));
                        return;
                    }

                    byte[] outData = new byte[data.length + 4096];

                    int ret = KSNative.getInstance(). BriefSignHash(outData, data, certificates[0].getCertificate(), prikeData);
                    if (ret < 0) {
                        pwd.clear();
                        runOnUiThread(()-> errorConsumer.accept(new KSException(-1101)));
                        return;
                    }

                    byte[] signed = new byte[ret];
                    System.arraycopy(outData, 0, signed, 0, ret);

                    resultConsumer.accept(signed);
                }, (e) -> {
                    pwd.clear();
                    runOnUiThread(()-> errorConsumer.accept(e));
                }
        );
    }

    /**
     * Brief signing by hash.
     *
     * @param vid certificate ID
     * @param data data to be signed
     * @param pwd password
     * @return signature
     */
    public byte[] briefSignHashCache(@NonNull String vid, byte[] data, ProtectedData pwd) throws KSException, IncorrectPasscodeException {
        // Cache form of briefSignHash, with the same thrown codes.
        boolean isCanceled = true;

        for (KSCertificateExt cert : certs) {
            if (cert.getId() != null && cert.getId().equals(vid))
                isCanceled = false;
        }

        if (isCanceled) {
            pwd.clear();
            throw new KSException(-4002);
        }

        byte[] password = pwd.getData();
        ExportedCertificate[] certificates;

        try {
            certificates = client.getCachedCertificate(new String[]{vid}, password, secureData);
        } catch (NotCachedCertificateException e) {
            pwd.clear();
            throw new KSException(-4005);
        }

        pwd.clear();

        byte[] prikeData = decryptPriKey(secureData.getData(certificates[0].getKey()), secureData.getData(certificates[0].getSecret()));
        if (prikeData == null) {
            throw new KSException(-1001);
        }

        byte[] outData = new byte[data.length + 4096];

        int ret = KSNative.getInstance(). BriefSignHash(outData, data, certificates[0].getCertificate(), prikeData);
        if (ret < 0)
            throw new KSException(-1101);

        byte[] signed = new byte[ret];
        System.arraycopy(outData, 0, signed, 0, ret);

        return signed;
    }

    /**
     * Password change.
     *
     * @param vid certificate ID
     * @param oldPwd old password
     * @param newPwd new password
     * @param resultCallback result callback
     * @param errorConsumer error consumer
     */
    public void changePwd(@NonNull String vid, ProtectedData oldPwd, ProtectedData newPwd, @NonNull Runnable resultCallback, @NonNull Consumer<Exception> errorConsumer) {
        boolean isCanceled = true;

        for (KSCertificateExt cert : certs) {
            if (cert.getId() != null && cert.getId().equals(vid))
                isCanceled = false;
        }

        // An unknown id reports -4002 before either password is read.
        if (isCanceled) {
            runOnUiThread(() -> errorConsumer.accept(new KSException(-4002)));
            return;
        }

        byte[] oldpwd = null;
        byte[] newpwd = null;

        try {
            oldpwd = oldPwd.getData();
            newpwd = newPwd.getData();
        } catch (KSException e) {
            oldPwd.clear();
            newPwd.clear();
            runOnUiThread(() -> errorConsumer.accept(e));
            return;
        }

        // Changes the certificate's cloud password through client.changePin. resultCallback runs
        // on the client's callback thread and only the error is posted; both passwords are cleared
        // on either callback.
        client.changePin(new String[]{vid}, oldpwd, newpwd, () -> {
                    oldPwd.clear();
                    newPwd.clear();
                    resultCallback.run();
                }, (e) -> {
                    oldPwd.clear();
                    newPwd.clear();
                    runOnUiThread(() -> errorConsumer.accept(e));
                }
        );
    }

    /**
     * Checks the D-Day date served by dDayServerURL.
     *
     * @return false while the D-Day is still ahead; true once it has passed, when the check is off, or on any error.
     */

    public boolean checkDDay(){
        // With the check off the method answers true, which the flows treat as the D-Day having
        // passed.
        if(!checkDDay){
            return true;
        }

        URLConnection connection;
        BufferedReader reader;

        try {
            // dDayServerURL must use https, since the connection is cast to HttpsURLConnection.
            connection = (HttpsURLConnection) new URL(dDayServerURL).openConnection();
            connection.setDefaultUseCaches(false);
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            StringBuffer sb = new StringBuffer();

            String line = null;

            // The body is joined without line breaks and parsed as a single JSON object.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            JSONObject jsonObject = new JSONObject(sb.toString());

            // The "dday" value must match yyyy-MM-dd HH:mm:ss. It is parsed in the device's
            // default time zone; the UTC calendars then compare instants, so their zone does not
            // change the outcome.
            SimpleDateFormat datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.setTime(datetime.parse(jsonObject.getString("dday")));
            Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal2.setTime(new Date());

            // True when the D-Day is now or past, false only while it lies strictly ahead; equal
            // instants count as passed.
            return !cal.after(cal2);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Each caught failure, from a malformed URL to unparsable JSON or date, answers true,
            // so the flows act as after the D-Day.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Checks the password.
     *
     * @param vid certificate ID
     * @param pwd password
     * @param resultCallback result callback
     * @param errorConsumer error consumer
     */
    public void checkPwd(@NonNull String vid, ProtectedData pwd, @NonNull Runnable resultCallback, @NonNull Consumer<Exception> errorConsumer) {
        // Checks the password against the cloud copy by fetching the certificate and decrypting
        // its key; nothing is signed.
        boolean isCanceled = true;

        for (KSCertificateExt cert : certs) {
            if (cert.getId() != null && cert.getId().equals(vid))
                isCanceled = false;
        }

        if (isCanceled) {
            pwd.clear();
            runOnUiThread(()-> errorConsumer.accept(new KSException(-4002)));
            return;
        }

        byte[] password = null;

        try {
            password = pwd.getData();
        } catch (KSException e) {
            pwd.clear();
            runOnUiThread(()-> errorConsumer.accept(e));
            return;
        }

        client.getCertificate(new String[]{vid}, password, secureData, (certificates, fromCache) -> {
                    byte[] prikeData = decryptPriKey(secureData.getData(certificates[0].getKey()), secureData.getData(certificates[0].getSecret()));
                    if (prikeData == null) {
                        // A key that does not decrypt reports -1001; success runs resultCallback
                        // on the client's callback thread.
                        runOnUiThread(() -> errorConsumer.accept(new KSException(-1001)));
                        return;
                    }
                    resultCallback.run();
                }, (e) -> {
                    pwd.clear();
                    runOnUiThread(()-> errorConsumer.accept(e));
               }
        );
    }

    public void cmpClear(){
        // Both fields are null-checked, so this may be called before init or more than once.
        if(cmp != null) cmp.clearCert();

        if (templateIssueParam != null) templateIssueParam.clear();
    }

    /**
     * Deletes a certificate.
     *
     * @param vid certificate ID
     * @param resultCallback result callback
     * @param errorConsumer error consumer
     */
    public void deleteCert(@NonNull String vid, @NonNull Runnable resultCallback, @NonNull Consumer<Exception> errorConsumer) {
        boolean isCanceled = true;

        for (KSCertificateExt cert : certs) {
            if (cert.getId() != null && cert.getId().equals(vid))
                isCanceled = false;
        }

        if (isCanceled) {
            runOnUiThread(() -> errorConsumer.accept(new KSException(-4002)));
            return;
        }

        // The callbacks go straight to the client, so they run on its callback thread and are not
        // posted.
        client.deleteCertificate(new String[]{vid}, resultCallback, errorConsumer);
    }

    /**
     * Export the certificate and key to PKCS8 / ASN1 binary format. This format can be used in old NPKI systems.
     *
     * @param vid certificate ID
     * @param pwd password
     * @param newpwd new password
     * @param resultConsumer the returning ExportedCertificate values
     * @param errorConsumer error consumer
     */
    public void exportCertificate(@NonNull String vid, @NonNull ProtectedData pwd, @NonNull ProtectedData newpwd, @NonNull BiConsumer<ExportedCertificate[], Boolean> resultConsumer, @NonNull Consumer<Exception> errorConsumer) {
        boolean isCanceled = true;

        for (KSCertificateExt cert : certs) {
            if (cert.getId() != null && cert.getId().equals(vid))
                isCanceled = false;
        }

        if (isCanceled) {
            newpwd.clear();
            pwd.clear();
            runOnUiThread(()-> errorConsumer.accept(new KSException(-4002)));
            return;
        }

        try {
            byte[] bytes = newpwd.getData();
            // The new password is checked against the password rules before anything is sent; the
            // checked copy is wiped with removeBytes, and fresh copies are read for the export.
            KSUtil.isValidPasswordEx(bytes);
            KSUtil.removeBytes(bytes);
        } catch (KSException e) {
            newpwd.clear();
            pwd.clear();
            runOnUiThread(()-> errorConsumer.accept(e));
            return;
        }

        try {
            byte[] password = pwd.getData();
            byte[] newPassword = newpwd.getData();

            // The client's success callback reaches resultConsumer on its own thread; errors are
            // posted to the main thread.
            client.exportCertificate(new String[]{vid}, password, newPassword, (r, f) -> {
                        newpwd.clear();
                        pwd.clear();
                        resultConsumer.accept(r, f);
                    }, (e) -> {
                        newpwd.clear();
                        pwd.clear();
                        runOnUiThread(()-> errorConsumer.accept(e));
                    }
            );
        } catch (KSException e) {
            newpwd.clear();
            pwd.clear();
            runOnUiThread(()-> errorConsumer.accept(e));
        }
    }

    /**
     * Get the index by the certificate SubjectDN.
     *
     * @param subjectDN Certificate SubjectDN
     * @return the index, or -1 if none matches
     */
    public int getCertIdxBySubjectDN(@NonNull String subjectDN) throws KSException {
        // Returns the first index whose subject matches ignoring case, or -1; the index refers to
        // certs as currently loaded.
        for (int i = 0; i < certs.size(); i++) {
            if (certs.get(i).getSubject().equalsIgnoreCase(subjectDN))
                return i;
        }
        return -1;
    }

    public void getCertificateListInfoCache(boolean fromCloud, BiConsumer<List<KSCertificateExt>,Date> completion, Consumer<Exception> onError){
        // certs is emptied at once, so it stays empty until the cache loop or the cloud callback
        // refills it.
        certs.clear();

        CertificateInfo[] list = client.getCertificateListInfoCache();

        // The cache is used only when it has entries and the caller did not ask for the cloud;
        // otherwise the list comes from the server. Cached entries are marked as coming from cache
        // (true).
        if (list != null && list.length > 0 && !fromCloud) {

            Date finalCachedDate = null;

            for (CertificateInfo info : list) {

                // Only the first entry's date is reported; later dates are ignored.
                if (finalCachedDate == null) {
                    finalCachedDate = info.getDownloadDate();
                }

                boolean hasBio = BioSharedPreferences.getInstance().hasBio(info.getId());
                certs.add(new KSCertificateExt(info,true,hasBio));
            }
            Date downloadDate = finalCachedDate;
            runOnUiThread(() -> deliverCachedCertificateList(completion, downloadDate));
        } else {
            client.getCertificateListInfo((list2, fromCache) -> certificateListInfoLoaded(completion, list2, fromCache), onError);
        }
    }

    public byte[] getIssuedCert() throws KSException {
        // Requires both the issued certificate and its key in cmp; otherwise a KSException with a
        // message is thrown.
        if(cmp.cert != null && cmp.key != null){
            return cmp.cert;
        } else {
            throw new KSException("인증서 발급을 먼저 진행해주세요.");
        }
    }

    public void getRandom(@NonNull String id, ProtectedData certPwd,@NonNull Consumer<byte[]> completion,@NonNull Consumer<Exception> onError){
        boolean hasCert = false;
        for(KSCertificateExt cert : certs){
            if(cert.getId() != null && cert.getId().equals(id)){
                hasCert = true;
            }
        }

        if(!hasCert){
            certPwd.clear();
            runOnUiThread(()-> notifyRandomCertNotFound(onError));

            return;
        }

        byte[] pw;

        try {
            pw = certPwd.getData();
        } catch (KSException e) {
            certPwd.clear();

            runOnUiThread(()-> notifyRandomPasswordError(onError, e));

            return;
        }

        // Same id check and password handling as the signing methods; randomExported produces and
        // posts the value.
        client.getCertificate(
                new String[]{id},
                pw,
                secureData,
                (ExportedCertificate[] certificates, Boolean fromCache) -> randomExported(certPwd, onError, completion, id, certificates, fromCache),
                (Exception e) -> onRandomCertificateError(certPwd, onError, e));

    }

    public byte[] getRandomCache(@NonNull String id, ProtectedData certPwd) throws KSException, IncorrectPasscodeException {
        boolean hasCert = false;
        for(KSCertificateExt cert : certs){
            if(cert.getId() != null && cert.getId().equals(id)){
                hasCert = true;
            }
        }

        if(!hasCert){
            certPwd.clear();
            throw new KSException(-4002);
        }

        byte[] pw = certPwd.getData();

        // The local certs array hides the certs field for the rest of this method.
        ExportedCertificate[] certs;

        try {
              certs = client.getCachedCertificate(
                    new String[]{id},
                    pw,
                    secureData);
        } catch (NotCachedCertificateException e) {
            certPwd.clear();
            throw new KSException(-4005);
        }

        certPwd.clear();

        // -1001 when getRandom returns null; the returned array is a copy.
        byte[] random = new KSPkcs8Util().getRandom(secureData.getData(certs[0].getKey()), secureData.getData(certs[0].getSecret()));

        if(random != null) {
            byte[] copy = new byte[random.length];
            System.arraycopy(random, 0, copy, 0, random.length);
            return copy;
        } else {
            throw new KSException(-1001);
        }

    }

    public void getUserCertificateListAll(Consumer<List<KSCertificateExt>> completion,Consumer<Exception> onError){
        certs.clear();
        try {
            // Device certificates load first. An entry that cannot be wrapped is skipped with a
            // printed trace, a loader failure leaves the device part empty, and the cloud request
            // follows either way.
            List<KSCertificate> certList = KSCertificateLoader.getUserCertificateList(c);
            for (KSCertificate certificate : certList) {
                try {
                    certs.add(new KSCertificateExt(certificate));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (KSException e) {
            e.printStackTrace();
        }

        client.getCertificateListInfo((list2, fromCache) -> userCertificateListAllLoaded(completion, list2, fromCache), onError);
    }


    public void getUserCertificateListCloud(Consumer<List<KSCertificateExt>> completion,Consumer<Exception> onError){
        certs.clear();
        // Cloud-only listing; certs is empty until the callback adds the response.
        client.getCertificateListInfo((list2, fromCache) -> userCertificateListCloudLoaded(completion, list2, fromCache), onError);
    }

    public void getUserCertificateListLocal(Consumer<List<KSCertificateExt>> completion,Consumer<Exception> onError){
        certs.clear();
        try {
            List<KSCertificate> certList = KSCertificateLoader.getUserCertificateList(c);
            for (KSCertificate certificate : certList) {
                try {
                    certs.add(new KSCertificateExt(certificate));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (KSException e) {
            e.printStackTrace();
        }
        // Delivered through the main thread, although the loading above ran on the caller's
        // thread.
        runOnUiThread(() -> deliverLocalCertificateList(completion));
    }

    public void importCertificate(@NonNull byte[] signCert, @NonNull byte[] signKey, @Nullable byte[] encCert, @Nullable byte[] encKey, @NonNull ProtectedData currentPwd, @NonNull ProtectedData newPwd, @NonNull Runnable completion,@NonNull Consumer<Exception> onError){

        try {

            // Both passwords are unwrapped as arguments before the client sees the call; a
            // KSException there clears both and posts the error. The client's own callbacks run
            // importCertificateDone or importCertificateFailed, which do not post.
            client.importCertificate(signCert, signKey, encCert, encKey,
                    currentPwd.getData(),
                    newPwd.getData(),
                    () -> importCertificateDone(currentPwd, newPwd, completion),
                    (Exception e) -> importCertificateFailed(currentPwd, newPwd, onError, e));


        } catch (KSException e) {
            currentPwd.clear();
            newPwd.clear();
            runOnUiThread(()-> notifyImportError(onError, e));
        }

    }

    public KSCertificateManagerExt init(Context context) throws InvalidLicenseException {
        // Defaults to the real cloud server.
        return init(context, true);
    }

    public void issue(String ref, String auth, int type, boolean isTest,@NonNull Consumer<Hashtable<String, Object>> completion){
        byte[] newpw = new byte[16];
        SecureRandom sr = new SecureRandom();
        sr.nextBytes(newpw);
        // A new temporary password replaces templateIssueParam before cmp.issue, which is given
        // the SecureData itself.
        templateIssueParam = new SecureData(KSHex.encodeUpper(newpw).getBytes());
        new Thread() {
            @Override
            public void run() {
                // completion runs on this worker thread with cmp.issue's table; nothing is posted
                // or saved here.
                Hashtable<String, Object> rtnVal = cmp.issue(ref, auth, templateIssueParam, type, isTest);

                completion.accept(rtnVal);
            }

        }.start();
    }

    public void issueCloud(@NonNull String licenseKey, @NonNull String licensePwd, @NonNull ProtectedData passCode,int type, boolean isTest, @NonNull Consumer<Hashtable<String, Object>> completion) {
        // Chooses the CA host from isTest and fixes port 4099 and CA identifier 300; type is
        // forwarded in the keySize position, and isNew is 1.
        String ip = isTest ? "203.0.113.10" : "203.0.113.20";
        int port = 4099;
        int caName = 300; // CA identifier

        issueCloud(licenseKey, licensePwd, passCode, ip, port, caName, type, 1, completion);
    }

    public void issueLocal(@NonNull String licenseKey, @NonNull String pwd, int type, boolean isTest, @NonNull Consumer<Hashtable<String, Object>> completion) {
        String ip = isTest ? "203.0.113.10" : "203.0.113.20";
        int port = 4099;
        int caName = 300; // CA identifier

        // Same host choice, port, CA identifier and isNew value as issueCloud.
        issueLocal(licenseKey, pwd, ip, port, caName, type, 1, completion);
    }

    public void zenvotroBriefSign(@NonNull String id, byte[] orignData, ProtectedData certPwd,@NonNull Consumer<byte[]> completion,@NonNull Consumer<Exception> onError) {
        boolean hasCert = false;
        for(KSCertificateExt cert : certs){
            if(cert.getId() != null && cert.getId().equals(id)){
                hasCert = true;
            }
        }

        if(!hasCert){
            certPwd.clear();
            runOnUiThread(()-> notifyBriefSignCertNotFound(onError));

            return;
        }

        byte[] pw;

        try {
            pw = certPwd.getData();
        } catch (KSException e) {
            certPwd.clear();

            runOnUiThread(()-> notifyBriefSignPasswordError(onError, e));
            return;
        }

        // Same id check and password handling as CMSSign; briefSignResult signs through
        // ZenvotroBriefSign.
        client.getCertificate(
                new String[]{id},
                pw,
                secureData,
                (ExportedCertificate[] certificates, Boolean fromCache) -> briefSignResult(certPwd, onError, orignData, completion, id, certificates, fromCache),
                (Exception e) -> onBriefSignCertificateError(certPwd, onError, e));
    }

    public byte[] zenvotroBriefSignCache(@NonNull String id, byte[] orignData, ProtectedData certPwd) throws KSException, IncorrectPasscodeException {
        boolean hasCert = false;
        for(KSCertificateExt cert : certs){
            if(cert.getId() != null && cert.getId().equals(id)){
                hasCert = true;
            }
        }

        if(!hasCert){
            certPwd.clear();
            throw new KSException(-4002);
        }

        byte[] pw = certPwd.getData();

        ExportedCertificate[] certs;

        try {
            certs = client.getCachedCertificate(
                    new String[]{id},
                    pw,
                    secureData);
        } catch (NotCachedCertificateException e) {
            certPwd.clear();
            throw new KSException(-4005);
        }

        certPwd.clear();

        byte[] priKey = decryptPriKey(secureData.getData(certs[0].getKey()), secureData.getData(certs[0].getSecret()));

        if(priKey != null){
            byte[] userCert = certs[0].getCertificate();
            // source length plus room for the signature structure
            byte[] context = new byte[orignData.length+4096];
            // Brief signature with the usual buffer rule; errors are thrown as -1101 for a native
            // failure and -1001 for a key that does not decrypt.
            int ch = KSNative.getInstance().ZenvotroBriefSign(context,orignData,userCert,priKey);
            if(ch < 0){
                throw new KSException(-1101);
            }else {
                byte[] signature = new byte[ch];
                System.arraycopy(context, 0, signature, 0, ch);
                return signature;
            }
        }else {
            throw new KSException(-1001);
        }
    }

    public void zenvotroCMSSign(@NonNull String id, byte[] orignData, ProtectedData certPwd,@NonNull Consumer<byte[]> completion,@NonNull Consumer<Exception> onError) {
        boolean hasCert = false;
        for(KSCertificateExt cert : certs){
            if(cert.getId() != null && cert.getId().equals(id)){
                hasCert = true;
            }
        }

        if(!hasCert){
            certPwd.clear();
            runOnUiThread(()-> notifyCMSSignCertNotFound(onError));

            return;
        }

        byte[] pw;

        try {
            pw = certPwd.getData();
        } catch (KSException e) {
            certPwd.clear();

            runOnUiThread(()-> notifyCMSSignPasswordError(onError, e));
            return;
        }

        client.getCertificate(
                new String[]{id},
                pw,
                secureData,
                (ExportedCertificate[] certificates, Boolean fromCache) -> cmsSignResult(certPwd, onError, orignData, completion, id, certificates, fromCache),
                (Exception e) -> onCMSSignCertificateError(certPwd, onError, e));
    }

    public byte[] zenvotroCMSSignCache(@NonNull String id, byte[] orignData, ProtectedData certPwd) throws KSException, IncorrectPasscodeException {
        boolean hasCert = false;
        for(KSCertificateExt cert : certs){
            if(cert.getId() != null && cert.getId().equals(id)){
                hasCert = true;
            }
        }

        if(!hasCert){
            certPwd.clear();
            throw new KSException(-4002);
        }

        byte[] pw = certPwd.getData();

        ExportedCertificate[] certs;

        try {
            certs = client.getCachedCertificate(
                    new String[]{id},
                    pw,
                    secureData);
        } catch (NotCachedCertificateException e) {
            certPwd.clear();
            throw new KSException(-4005);
        }
        certPwd.clear();

        byte[] priKey = decryptPriKey(secureData.getData(certs[0].getKey()), secureData.getData(certs[0].getSecret()));

        if (priKey != null) {
            byte[] userCert = certs[0].getCertificate();
            byte[] context = new byte[orignData.length + 4096];
            // Same cache, decrypt and buffer steps as zenvotroBriefSignCache, but through the
            // native ZenvotroSign.
            int ch = KSNative.getInstance().ZenvotroSign(context, orignData, userCert, priKey);
            if (ch < 0) {
               throw new KSException(-1101);
            } else {
                byte[] signature = new byte[ch];
                System.arraycopy(context, 0, signature, 0, ch);
                return signature;
            }
        } else {
            throw new KSException(-1001);
        }
    }

    public void zenvotroCMSSignExt(@NonNull String id, byte[] orignData, ProtectedData certPwd,boolean onlyCache,@NonNull BiConsumer<byte[],Integer> completion,@NonNull Consumer<Exception> onError) {
        try {
            // The password is copied into a new SecureData for the cache attempt because
            // zenvotroCMSSignCache clears what it receives; certPwd stays readable for the cloud
            // fallback.
            byte[] byteArray = zenvotroCMSSignCache(id, orignData, new SecureData(certPwd.getData()));
            if(byteArray != null) {
                certPwd.clear();
                // A cache success completes with flag 0 on the calling thread.
                completion.accept(byteArray,0);
            }else {
                certPwd.clear();
                onError.accept(new KSException(-1101));
            }
        } catch (KSException | IncorrectPasscodeException e) {
            // With onlyCache every cache failure ends here: an unknown id (-4002), an uncached
            // certificate (-4005) or a wrong password all arrive as the posted error.
            if(onlyCache) {
                certPwd.clear();
                runOnUiThread(() -> notifyCMSSignExtError(onError, e));
            }else {
                // not usable from the cache: reload the cloud list and sign from there
                certs.clear();
                // Otherwise certs is cleared and reloaded from the cloud, and cmsSignExtResult
                // retries through zenvotroCMSSign with the original certPwd.
                client.getCertificateListInfo((list2, fromCache) -> cmsSignExtResult(id, orignData, certPwd,
                        completion, onError, list2, fromCache), onError);
            }
        }
    }

    public void zenvotroCMSSignHash(@NonNull String id, byte[] hashOriginBytes, byte[] hashOriginParam, ProtectedData certPwd,@NonNull Consumer<byte[]> completion,@NonNull Consumer<Exception> onError) {
        boolean hasCert = false;
        for(KSCertificateExt cert : certs){
            if(cert.getId() != null && cert.getId().equals(id)){
                hasCert = true;
            }
        }

        if(!hasCert){
            certPwd.clear();
            runOnUiThread(()-> notifyCMSSignHashCertNotFound(onError));

            return;
        }

        byte[] pw;

        try {
            pw = certPwd.getData();
        } catch (KSException e) {
            certPwd.clear();

            runOnUiThread(()-> notifyCMSSignHashPasswordError(onError, e));
            return;
        }

        // Same flow as zenvotroCMSSign; the two hash arrays go unchanged to ZenvotroSignHash.
        client.getCertificate(
                new String[]{id},
                pw,
                secureData,
                (ExportedCertificate[] certificates, Boolean fromCache) -> cmsSignHashResult(certPwd, onError, hashOriginBytes, hashOriginParam, completion, id, certificates, fromCache),
                (Exception e) -> onCMSSignHashCertificateError(certPwd, onError, e));
    }

    public byte[] zenvotroCMSSignHashCache(@NonNull String id, byte[] hashOriginBytes, byte[] hashOriginParam, ProtectedData certPwd) throws KSException, IncorrectPasscodeException {
        boolean hasCert = false;
        for(KSCertificateExt cert : certs){
            if(cert.getId() != null && cert.getId().equals(id)){
                hasCert = true;
            }
        }

        if(!hasCert){
            certPwd.clear();
            throw new KSException(-4002);
        }

        byte[] pw = certPwd.getData();

        ExportedCertificate[] certs;

        try {
            certs = client.getCachedCertificate(
                    new String[]{id},
                    pw,
                    secureData);
        } catch (NotCachedCertificateException e) {
            certPwd.clear();
            throw new KSException(-4005);
        }
        certPwd.clear();

        byte[] priKey = decryptPriKey(secureData.getData(certs[0].getKey()), secureData.getData(certs[0].getSecret()));

        if (priKey != null) {
            byte[] userCert = certs[0].getCertificate();
            byte[] context = new byte[hashOriginBytes.length + 4096];
            // Buffer sized from hashOriginBytes alone; hashOriginParam is passed through
            // unchanged.
            int ch = KSNative.getInstance().ZenvotroSignHash(context, hashOriginBytes, hashOriginParam, userCert, priKey);
            if (ch < 0) {
                throw new KSException(-1101);
            } else {
                byte[] signature = new byte[ch];
                System.arraycopy(context, 0, signature, 0, ch);
                return signature;
            }
        } else {
            throw new KSException(-1001);
        }
    }

    public void revoke(@NonNull String id, ProtectedData certPwd, boolean isTest, @NonNull Consumer<Hashtable<String, Object>> completion) {
        Hashtable<String, Object> result = new Hashtable<>();

        boolean hasCert = false;
        for(KSCertificateExt cert : certs){
            if(cert.getId() != null && cert.getId().equals(id)){
                hasCert = true;
            }
        }

        // Unlike the signing methods, a missing id is reported as a table (NL709), not an
        // exception.
        if(!hasCert){

            certPwd.clear();

            result.put("CODE","NL709");
            result.put("MESSAGE","not cloud cert");

            runOnUiThread(() -> notifyRevokeCertNotFound(completion, result));
            return;
        }

        byte[] pw;

        try {
            pw = certPwd.getData();
        } catch (KSException e) {
            certPwd.clear();

            result.put("CODE","NL710");
            result.put("MESSAGE","pwd error");

            runOnUiThread(() -> notifyRevokePasswordError(completion, result));

            return;
        }

        // The fetched certificate goes to deleteCMPCert, which revokes at the CA and then deletes
        // the cloud copy; a fetch error goes to onRevokeCertificateError.
        client.getCertificate(
                new String[]{id},
                pw,
                secureData,
                (ExportedCertificate[] certificates, Boolean fromCache) -> deleteCMPCert(certPwd, result, completion, isTest, id, certificates, fromCache),
                (Exception e) -> onRevokeCertificateError(certPwd, result, completion, e));
    }

    public boolean saveCertLocal(ProtectedData pwd) {

        byte[] pri = null;
        byte[] kmpri = null;
        boolean rtn = false;

        KSPkcs8Util pkcs8Util = new KSPkcs8Util();

        // Requires an issued pair in cmp; without one, pwd is cleared and false is returned.
        if(cmp.cert != null && cmp.key != null){

            try {
                //변경
                pri = pkcs8Util.changedPwdPrivateKey(cmp.key, templateIssueParam.getData(), pwd.getData());

                // With a KM pair, the KM key is re-encrypted the same way, so both stored keys
                // open with the user's password.
                if(cmp.hasKM) {
                    kmpri = pkcs8Util.changedPwdPrivateKey(cmp.kmkey, templateIssueParam.getData(), pwd.getData());
                }

            } catch (KSException e) {
                pwd.clear();
                return rtn;
            }

            // The result is whatever saveCertAndKey reports.
            if(cmp.hasKM) {
                rtn = KSCertificateManager.saveCertAndKey(cmp.cert, pri, cmp.kmcert, kmpri, c);
            }else {
                rtn = KSCertificateManager.saveCertAndKey(cmp.cert, pri, c);
            }
            // On failure pwd is cleared here; on success it is not cleared in this method.
            if(rtn == false){
                pwd.clear();
            }

            return rtn;
        }
        pwd.clear();
        return rtn;
    }



    public void saveCloud(ProtectedData pwd, @NonNull Runnable completion,@NonNull Consumer<Exception> onError){

        // Imports the issued pair to the cloud with templateIssueParam as the current password and
        // pwd as the new one.
        saveCloud(templateIssueParam, pwd,completion,onError);

    }

	public void selfUserVerify(
		@NonNull String id,
		ProtectedData userIdv,
		ProtectedData certPwd,
		@NonNull Runnable completion,
		@NonNull Consumer<Exception> onError
	) {
		boolean idFound = false;
		for (KSCertificateExt cert : certs) {
			if(cert.getId() != null && cert.getId().equals(id)){
				idFound = true;
			}
		}

		if(!idFound){
			certPwd.clear();
			userIdv.clear();
			runOnUiThread(() -> selfUserVerifyCertNotFound(onError));
			return;
		}
		final byte[] pwdBytes;
		final byte[] idv;
		try {
			pwdBytes = certPwd.getData();
			idv = userIdv.getData();
		} catch (KSException e) {
			certPwd.clear();
			userIdv.clear();
			runOnUiThread(() -> selfUserVerifyReadFailed(onError, e));
			return;
		}
		// The identity bytes are cloned for the callback; onSelfUserVerified wipes the clone after
		// use.
		byte[] backIdv = idv.clone();
		client.getCertificate(new String[]{id}, pwdBytes, secureData,
			(certificates, cacheOnly) -> onSelfUserVerified(certPwd, userIdv, backIdv, completion, id, onError, certificates, cacheOnly),
			e -> onSelfUserVerifyCertificateError(certPwd, userIdv, onError, e));
	}

	public int selfUserVerifyCache(
		@NonNull String id,
		ProtectedData userIdv,
		ProtectedData certPwd
	) throws KSException, IncorrectPasscodeException {
		boolean idFound = false;
		for (KSCertificateExt cert : certs) {
			if(cert.getId() != null && cert.getId().equals(id)){
				idFound = true;
			}
		}
		if(!idFound){
			certPwd.clear();
			userIdv.clear();
			throw new KSException(-4002);
		}
		final byte[] pwdBytes = certPwd.getData();
		final byte[] idv = userIdv.getData();
		final ExportedCertificate[] certificates;
		try {
			certificates = client.getCachedCertificate(new String[]{id}, pwdBytes,secureData);
		} catch (NotCachedCertificateException e) {
			certPwd.clear();
			userIdv.clear();
			throw new KSException(-4005);
		}

		// Returns the native verification code unchanged; the asynchronous form treats 0 as
		// success.
		int res = new KSPkcs8Util().selfUserByteVerify(
			certificates[0].getCertificate(),
			secureData.getData(certificates[0].getKey()),
			idv,
			secureData.getData(certificates[0].getSecret())
		);
		certPwd.clear();
		userIdv.clear();
		return res;
	}

	public void update(
		@NonNull String id,
		final ProtectedData certPwd,
		final boolean isTest,
		@NonNull final Consumer<Hashtable<String, Object>> completion
	) {
		final Hashtable<String, Object> result = new Hashtable<String, Object>();
		boolean idFound = false;
		for (KSCertificateExt cert : certs) {
			if(cert.getId() != null && cert.getId().equals(id)){
				idFound = true;
			}
		}
		if(!idFound){
			result.put("CODE","NL709");
			result.put("MESSAGE","not cloud cert");
			certPwd.clear();
			runOnUiThread(() -> updateNotCloudCert(completion, result));
			return;
		}
		// 16 random raw bytes; onUpdateCertificates uses their upper-case hex text as the
		// temporary key password.
		byte[] mServerRandom = new byte[16];
		new SecureRandom().nextBytes(mServerRandom);
		final byte[] pwd;
		try {
			pwd = certPwd.getData();
		} catch (KSException e) {
			result.put("CODE", "NL710");
			result.put("MESSAGE", "decrypt pin (secure data)");
			certPwd.clear();
			runOnUiThread(() -> updatePinDecryptFailed(completion, result));
			return;
		}
		// The certificate password also becomes the new cloud password when the renewed pair is
		// imported (passed as finalPin).
		client.getCertificate(new String[]{id}, pwd, secureData,
			(certificates, cacheOnly) -> onUpdateCertificates(certPwd, result, completion, mServerRandom, isTest, pwd, certificates, cacheOnly),
			e -> onUpdateCertificateError(certPwd, result, completion, e));
	}

	public void updateCloud( // 클라우드 인증서를 수동으로 갱신 함.
							 @NonNull String id,
							 @NonNull ProtectedData pwd, // 인증서 비밀번호
							 int keySize,
							 boolean isTest,
							 @NonNull Consumer<Hashtable<String, Object>> completion // 갱신 완료 콜백
	) {
		// Fills in the CA host from isTest, port 4099 and CA identifier 300.
		updateCloud(id, pwd,isTest ? "203.0.113.10" : "203.0.113.20",4099,300,keySize,completion);
	}

	public void updateLocal( // 로컬 인증서를 수동으로 갱신 함.
							 @NonNull byte[] oldCert, // 로컬 인증서
							 @NonNull byte[] oldKey, // 로컬 인증서
							 @NonNull ProtectedData pwd, // 인증서 비밀번호
							 int keySize,
							 boolean isTest,
							 @NonNull Consumer<Hashtable<String, Object>> completion // 갱신 완료 콜백
	) {
		// Same fixed host choice, port and CA identifier as updateCloud.
		updateLocal(oldCert, oldKey,pwd,isTest ? "203.0.113.10" : "203.0.113.20",4099,300,keySize,completion);
	}

	private void saveCloud(
		ProtectedData pwd,
		ProtectedData pin,
		@NonNull Runnable completion,
		@NonNull Consumer<Exception> onError
	) {
		// Works only after an issue or update left a pair in cmp; otherwise pin is cleared and
		// onError receives a KSException with a message.
		if(cmp.cert != null && cmp.key != null) {
			Runnable complete = () -> finishSaveCloud(pin, completion);
			Consumer<Exception> error = e -> onSaveCloudError(pin, onError, e);
			// The arrays are cloned, so the import holds copies that later changes to cmp do not
			// affect.
			byte[] certCopy = cmp.cert.clone();
			byte[] keyCopy = cmp.key.clone();
			byte[] kmcertCopy;
			byte[] kmkeyCopy;
			// The KM parts travel only as a pair; if either is missing, both are sent as null.
			if(cmp.kmcert != null && cmp.kmkey != null) {
				kmcertCopy = cmp.kmcert.clone();
				kmkeyCopy = cmp.kmkey.clone();
			} else {
				kmcertCopy = null;
				kmkeyCopy = null;
			}
			// complete clears pin and runs completion; error clears pin and forwards the
			// exception, neither posting to the main thread.
			importCertificate(certCopy, keyCopy, kmcertCopy, kmkeyCopy, pwd, pin, complete, error);
			return;
		}
		pin.clear();
		onError.accept(new KSException("인증서 발급을 먼저 진행해주세요."));
	}

	public KSCertificateManagerExt init(Context context, boolean isRealCloudServer) throws InvalidLicenseException {
		try {
			// The context is stored before the client is set up, and BioSharedPreferences is
			// initialised before any list method calls hasBio.
			c = context;
			client.init(context, isRealCloudServer);
			BioSharedPreferences.init(c);

			// cmp is created only once per instance, so an issued pair survives repeated init
			// calls.
			if(cmp == null) {
				cmp = new KSCmpExt();
			}

			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// A missing boolean entry reads as false through Bundle.getBoolean, which leaves the
			// D-Day check off.
			checkDDay = ai.metaData.getBoolean("Cloud NPKI D-Day Server Check");
			dDayServerURL = ai.metaData.getString("Cloud NPKI D-Day Server URL");
			// An empty or missing URL falls back to the built-in default.
			if(dDayServerURL == null || dDayServerURL.length() == 0) {
				dDayServerURL = "https://dday-server.example:8700/dday/dday.json";
			}
			return this;
		}
		catch (Throwable undeclared) {
			// Any Throwable, checked or not, is rethrown unchanged through rethrow, so callers can
			// receive exceptions init does not declare.
			throw rethrow(undeclared);
		}
	}

	public void issueCloud(
		@NonNull String refNum,
		@NonNull String authCode,
		@NonNull ProtectedData pin,
		String ip,
		int port,
		int caName,
		int keySize,
		int isNew,
		@NonNull Consumer<Hashtable<String, Object>> completion
	) {
		// Every outcome, validation failures included, goes through completionWrap, which clears
		// pin and resets cmp.
		Consumer<Hashtable<String, Object>> completionWrap = (result) -> issueCloudFinish(pin, completion, result);
		// The PIN is validated before any network call.
		final Hashtable<String, Object> error = checkValidCode(pin, CodeType.NUMBER);
		if(error!=null) {
			completionWrap.accept(error);
			return;
		}
		// CA results pass through completionClear first, where CMP200 triggers the cloud save
		// before completionWrap runs.
		Consumer<Hashtable<String, Object>> completionClear = (result) -> issueCloudCmpResult(pin, completionWrap, completion, result);
		byte[] mServerRandom = new byte[16];
		new SecureRandom().nextBytes(mServerRandom);
		templateIssueParam = new SecureData(KSHex.encodeUpper(mServerRandom).getBytes());
		Runnable next = () -> issueCloudStart(refNum, authCode, ip, port, caName, keySize, isNew, completionWrap, completionClear);
		// Issuing starts only after the cloud connection succeeds; a failed connect reports CC301
		// directly to completion.
		client.connect(() -> onIssueCloudConnected(next), error2 -> onIssueCloudConnectError(completion, error2));
	}

	public void issueLocal(
		@NonNull String refNum,
		@NonNull String authCode,
		String ip,
		int port,
		int caName,
		int keySize,
		int isNew,
		@NonNull Consumer<Hashtable<String, Object>> completion
	) {
		// Holds the device code once entered, so the finishing steps can clear it.
		AtomicReference<ProtectedData> templateIssueParam2 = new AtomicReference<>();
		AtomicReference<byte[]> backTemplateIssueParam = new AtomicReference<>();
		// completionClear wipes the template password before posting the result.
		Consumer<Hashtable<String, Object>> completionClear = (result) -> finishIssueLocal(backTemplateIssueParam, completion, result);

		// Without a delegate no code can be requested, so the method returns without calling
		// completion.
		if(delegateRef == null) {
			return;
		}
		byte[] mServerRandom = new byte[16];
		new SecureRandom().nextBytes(mServerRandom);
		templateIssueParam = new SecureData(KSHex.encodeUpper(mServerRandom).getBytes());
		// nextCompletion saves a CMP200 certificate on the device with the entered code, clears
		// the code and passes the result on to completionClear.
		Consumer<Hashtable<String, Object>> nextCompletion = (result) -> onIssueLocalResult(templateIssueParam2, backTemplateIssueParam, completionClear, result);
		// The entered code is checked as QWERTY, and nextCompletion serves both as the error path
		// and as the consumer of the CA result.
		Consumer<ProtectedData> next = pin -> issueLocalAfterCode(templateIssueParam2, new AtomicReference<>(CodeType.QWERTY), nextCompletion, refNum, authCode, ip, port, caName, keySize, isNew, nextCompletion, pin);
		Runnable error = () -> onIssueLocalError(completionClear);
		// The code request is posted from a new thread; the delegate answers with next or error.
		new Thread(() -> readIssueLocalPin(templateIssueParam2, next, error, completionClear)).start();
	}

	public void updateCloud( // 클라우드 인증서를 수동으로 갱신 함.
							 @NonNull String id,
							 @NonNull ProtectedData pin,
							 String ip,
							 int port,
							 int caName,
							 int keySize,
							 @NonNull Consumer<Hashtable<String, Object>> completion // 갱신 완료 콜백
	) {
		final Hashtable<String, Object> result = new Hashtable<String, Object>();
		// error clears pin and posts its table; every outcome of this method ends there.
		Consumer<Hashtable<String, Object>> error = (result2) -> finishUpdateCloud(pin, completion, result2);
		boolean idFound = false;
		for (KSCertificateExt cert : certs) {
			if(cert.getId() != null && cert.getId().equals(id)){
				idFound = true;
			}
		}
		if(!idFound){
			result.put("CODE","CC308");
			result.put("MESSAGE", "잘못된 인증서 id가 입력되었습니다.");
			error.accept(result);
			return;
		}
		AtomicReference<ExportedCertificate[]> aCertificates = new AtomicReference<>();
		// CA results pass through onUpdateCloudResult, which saves a CMP201 pair to the cloud
		// before error delivers it.
		Consumer<Hashtable<String, Object>> clear = (result2) -> onUpdateCloudResult(pin, error, result2);
		BiConsumer<ExportedCertificate[], Boolean> success = (certificates, cacheOnly) ->
			onUpdateCloudCertificates(aCertificates, error, ip, port, caName, clear, certificates, cacheOnly);
		Consumer<Exception> error2 = (e) -> onUpdateCloudCertificateError(pin, result, error, e);
		try {
			// A KSException while reading pin is reported as CC305 before any request is made.
			client.getCertificate(new String[]{id}, pin.getData(), secureData, success, error2);
		} catch (KSException e) {
			Hashtable<String, Object> result2 = new Hashtable<String, Object>();
			result2.put("CODE", "CC305");
			result2.put("MESSAGE", "비밀번호 복호화에 실패했습니다.");
			error.accept(result2);
		}
	}

	public void updateLocal( // 로컬 인증서를 수동으로 갱신 함.
							 @NonNull byte[] oldCert, // 로컬 인증서
							 @NonNull byte[] oldKey, // 로컬 인증서
							 @NonNull ProtectedData pwd, // 인증서 비밀번호
							 String ip,
							 int port,
							 int caName,
							 int keySize,
							 @NonNull Consumer<Hashtable<String, Object>> completion // 갱신 완료 콜백
	) {
		// The code type starts as QWERTY and becomes NUMBER only after a successful cloud connect.
		AtomicReference<CodeType> codeType = new AtomicReference<>();
		AtomicReference<ProtectedData> templateIssueParam2 = new AtomicReference<>();
		codeType.set(CodeType.QWERTY);
		byte[] mServerRandom = new byte[16];
		new SecureRandom().nextBytes(mServerRandom);
		templateIssueParam = new SecureData(KSHex.encodeUpper(mServerRandom).getBytes());
		Consumer<Hashtable<String, Object>> completionClear = (result) -> finishUpdateLocal(pwd, templateIssueParam2, completion, result);
		try {
			// The password is verified locally first by decrypting oldKey; a wrong password ends
			// with CC305 before any network call.
			if (decryptPriKey(oldKey, pwd.getData()) == null) {
				Hashtable<String, Object> result2 = new Hashtable<String, Object>();
				result2.put("CODE", "CC305");
				result2.put("MESSAGE", "비밀번호 복호화에 실패했습니다.");
				completionClear.accept(result2);
				return;
			}
		} catch (KSException e) {
			Hashtable<String, Object> result2 = new Hashtable<String, Object>();
			result2.put("CODE", "CC305");
			result2.put("MESSAGE", "비밀번호 복호화에 실패했습니다.");
			completionClear.accept(result2);
			return;
		}
		final String serialNumber;
		try {
			// The serial number is read from the old certificate for BillInfo; a parse failure
			// ends with CC306.
			serialNumber = new KSCertificate(oldCert, "").getSerialNumberInt();
		} catch (KSException e) {
			Hashtable<String, Object> result2 = new Hashtable<String, Object>();
			result2.put("CODE", "CC306");
			result2.put("MESSAGE", "인증서 추출에 실패했습니다.");
			completionClear.accept(result2);
			return;
		}
		Consumer<Hashtable<String, Object>> pass = (result) -> onUpdateLocalResult(codeType, pwd, templateIssueParam2, completionClear, completion, result);
		Runnable update = () -> startUpdateLocalThread(oldCert, oldKey, pwd, ip, port, caName, serialNumber, completionClear, pass);
		// Cancelling the PIN dialog runs getPinData, which keeps the renewal on the device and
		// shows the switch status.
		Runnable getPinData = () -> continueUpdateLocal(codeType, update, completionClear);
		Consumer<ProtectedData> issue = pin -> onUpdateLocalPin(templateIssueParam2, codeType, completionClear, update, pin);
		// Runs off the main thread because checkDDay may use the network. Before the D-Day the
		// update runs at once with no code; afterwards the cloud is tried, and a failed connect
		// still runs the update.
		new Thread(() -> {
			if(!checkDDay()) {
				update.run();
			} else {
				client.connect(() -> onUpdateLocalConnected(codeType, issue, getPinData),
					e -> onUpdateLocalConnectError(update, completionClear, e));
			}
		}).start();
	}

	public boolean saveLocal() {
		// Stores cmp's pair as is, with the KM pair when hasKM is set; false when nothing was
		// issued. Unlike saveCertLocal, the key is not re-encrypted.
		if(cmp.cert != null && cmp.key != null) {
			if(cmp.hasKM) {
				return KSCertificateManager.saveCertAndKey(cmp.cert, cmp.key, cmp.kmcert, cmp.kmkey,c);
			}
			return KSCertificateManager.saveCertAndKey(cmp.cert, cmp.key,c);
		}
		return false;
	}

	/***
	 * 만료된 인증서는 거름
	 * @param certList 체크할 인증서 리스트
	 */
	public static Iterable<KSCertificateExt> FilterByExpiredTime(Iterable<KSCertificateExt> certList){
		// Same rule as the Vector overload (non-expired entries, original order), built into a new
		// list.
		List<KSCertificateExt> ret = new ArrayList<KSCertificateExt>();
		Iterator<KSCertificateExt> it = certList.iterator();
		while(it.hasNext()) {
			KSCertificateExt cert = it.next();
			if(!cert.isExpired()) {
				ret.add(cert);
			}
		}
		return  ret;
	}

	public static Vector<KSCertificateExt> issuerCertFilter(Vector<KSCertificateExt> notFilteredCertList, String issuerDN) throws KSException {
		Vector<KSCertificateExt> filteredCertList = new Vector<KSCertificateExt>();
		// A null or empty filter returns the input Vector itself.
		if(issuerDN == null || issuerDN.equals("")){
			return notFilteredCertList;
		}
		String[] dnArr = issuerDN.split("\\|");
		if(dnArr == null || dnArr.length == 0){
			return filteredCertList;
		}
		for(int i = 0; i < notFilteredCertList.size(); i++){
			KSCertificateExt kSCertificateExt = notFilteredCertList.get(i);
			for(int j = 0; j < dnArr.length; j++){
				if(kSCertificateExt.getIssuer().equalsIgnoreCase(dnArr[j])){
					filteredCertList.add(kSCertificateExt);
				}
			}
		}
		return filteredCertList;
	}

	public static Vector<KSCertificateExt> policyOidCertFilter(Vector<KSCertificateExt> notFilteredCertList, String policyOid) throws KSException {
		Vector<KSCertificateExt> filteredCertList = new Vector<KSCertificateExt>();
		// A null or empty filter returns the input Vector itself, as in issuerCertFilter.
		if(policyOid == null || policyOid.equals("")){
			return notFilteredCertList;
		}
		String[] oidArr = policyOid.split("\\|");
		if(oidArr == null || oidArr.length == 0){
			return filteredCertList;
		}
		for(int i = 0; i < notFilteredCertList.size(); i++){
			KSCertificateExt kSCertificateExt = notFilteredCertList.get(i);
			for(int j = 0; j < oidArr.length; j++){
				if(kSCertificateExt.getObjectId().equalsIgnoreCase(oidArr[j])){
					filteredCertList.add(kSCertificateExt);
				}
			}
		}

		return filteredCertList;
	}

	public static Iterable<KSCertificateExt> cnCertFilter(Iterable<KSCertificateExt> certList, String issuerCn){
		//널인 경우 전부 버린다
		List<KSCertificateExt> ret = new ArrayList<KSCertificateExt>();
		if("".equals(issuerCn)){
			return ret;
		}
		if(issuerCn == null){
			return ret;
		}
		// '|'-separated issuer CNs compared ignoring case; duplicates in the filter add a
		// certificate more than once.
		String[] cnArr = issuerCn.split("\\|");
		if(cnArr == null || cnArr.length == 0){
			return  ret;
		}
		Iterator<KSCertificateExt> it = certList.iterator();
		while(it.hasNext()) {
			KSCertificateExt cert = it.next();
			for(int j = 0; j < cnArr.length; j++){
				if(cert.getIssuerCn().equalsIgnoreCase(cnArr[j])){
					ret.add(cert);
				}
			}
		}
		return  ret;
	}

	// Static entry points that forward to the error reporters of the signing and certificate operations
	public static void callCheckPwdFailed(Consumer onError) {
		checkPwdFailed(onError);
	}

	public static void callMydataSignFailed(Consumer onError) {
		mydataSignFailed(onError);
	}

	public static void callBriefSignFailed(Consumer onError) {
		briefSignFailed(onError);
	}

	public static void callSaveCloudFailed(Consumer onError) {
		saveCloudFailed(onError);
	}

	public static void callZenvotroBriefSignFailed(Consumer onError) {
		zenvotroBriefSignFailed(onError);
	}

	public static void callCmsSignHashWithSigningTimeFailed(Consumer onError) {
		cmsSignHashWithSigningTimeFailed(onError);
	}

	public static void callGetRandomFailed(Consumer onError) {
		getRandomFailed(onError);
	}

	public static void callDeleteCertFailed(Consumer onError) {
		deleteCertFailed(onError);
	}

	public static void callZenvotroCmsSignHashFailed(Consumer onError) {
		zenvotroCmsSignHashFailed(onError);
	}

	public static void callUnlockCertificateFailed(Consumer onError) {
		unlockCertificateFailed(onError);
	}

	public static void callCmsSignFailed(Consumer onError) {
		cmsSignFailed(onError);
	}

	public static void callExportCertificateFailed(Consumer onError) {
		exportCertificateFailed(onError);
	}

	public static void callRequestUpdateLocal(KSCertificateManagerExt manager, byte[] oldCert, byte[] oldKey, ProtectedData pwd, String ip, int port,
			int caName, String serialNumber, Consumer completionClear, Consumer pass) {
		// Lets static code start, for a given manager, the worker thread that runs
		// updateCertLocal.
		manager.startUpdateLocalThread(oldCert, oldKey, pwd, ip, port, caName, serialNumber, completionClear, pass);
	}

	public static void callCmsSignWithSigningTimeFailed(Consumer onError) {
		cmsSignWithSigningTimeFailed(onError);
	}

	/**
	 * Native signing failures surface as -4004 in the asynchronous callbacks, while the Cache
	 * forms throw -1101 for the same failure.
	 */
	private static void cmsSignFailed(final Consumer onError) {
		onError.accept(new KSException(-4004));
	}

	/**
	 * -4002 is the error the exception-based presence checks raise for an id missing from certs.
	 */
	private static void cmsSignCertNotFound(final Consumer onError) {
		onError.accept(new KSException(-4002));
	}

	private static void cmsSignError(final Consumer onError, final Exception e) {
		onError.accept(e);
	}

	private static void cmsSignHashFailed(final Consumer onError) {
		onError.accept(new KSException(-4004));
	}

	private static void cmsSignHashCertNotFound(final Consumer onError) {
		onError.accept(new KSException(-4002));
	}

	private static void cmsSignHashError(final Consumer onError, final Exception e) {
		onError.accept(e);
	}

	private static void cmsSignHashWithSigningTimeFailed(final Consumer onError) {
		onError.accept(new KSException(-4004));
	}

	private static void cmsSignHashWithSigningTimeCertNotFound(final Consumer onError) {
		onError.accept(new KSException(-4002));
	}

	private static void cmsSignHashWithSigningTimeError(final Consumer onError, final Exception e) {
		onError.accept(e);
	}

	private static void cmsSignWithSigningTimeFailed(final Consumer onError) {
		onError.accept(new KSException(-4004));
	}

	private static void cmsSignWithSigningTimeCertNotFound(final Consumer onError) {
		onError.accept(new KSException(-4002));
	}

	private static void cmsSignWithSigningTimeError(final Consumer onError, final Exception e) {
		onError.accept(e);
	}

	private static void mydataSignFailed(final Consumer onError) {
		onError.accept(new KSException(-4004));
	}

    /**
     * Helpers typed on Consumer<KSException>; each passes one fixed code or forwards the given
     * exception unchanged.
     */
    private static void mydataSignFail4002(Consumer<KSException> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void mydataSignForward(Consumer<KSException> onError, KSException e) {
        onError.accept(e);
    }

    private static void briefSignFail4004(Consumer<KSException> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void briefSignFail4002(Consumer<KSException> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void briefSignForward(Consumer<KSException> onError, KSException e) {
        onError.accept(e);
    }

    private static void briefSignHashFail4004(Consumer<KSException> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void briefSignHashFail4002(Consumer<KSException> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void briefSignHashForward(Consumer<KSException> onError, KSException e) {
        onError.accept(e);
    }

    private static void changePwdFail4004(Consumer<KSException> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void changePwdFail4002(Consumer<KSException> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void changePwdForward(Consumer<KSException> onError, KSException e) {
        onError.accept(e);
    }

    private static void checkPwdFail4004(Consumer<KSException> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void checkPwdFail4002(Consumer<KSException> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void checkPwdForward(Consumer<KSException> onError, KSException e) {
        onError.accept(e);
    }

    private static void deleteCertFail4004(Consumer<KSException> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void deleteCertFail4002(Consumer<KSException> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void exportCertificateFail4004(Consumer<KSException> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void exportCertificateFail4002(Consumer<KSException> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void exportCertificateForward(Consumer<KSException> onError, KSException e) {
        onError.accept(e);
    }

    private static void exportCertificateForwardLater(Consumer<KSException> onError, KSException e) {
        onError.accept(e);
    }

    /**
     * A null date is replaced by the current time, unlike certificateListInfoDone, which passes
     * null through.
     */
    private void getCertificateListInfoCacheDone(final BiConsumer<List<KSCertificateExt>, Date> completion, final Date finalCachedDate2) {
        completion.accept(certs, finalCachedDate2 == null ? new Date() : finalCachedDate2);
    }

    /**
     * Returns the cached certificate binary for one id without needing a password; null when it is
     * not cached.
     */
    public byte[] getCertificate(@NonNull String certID){
        try {
            return client.getCachedCertBinary(new String[]{certID});
        } catch (NotCachedCertificateException e) {
            return null;
        }
    }

    /**
     * Extracts the subject public key bytes; null input or a certificate that cannot be parsed
     * gives null.
     */
    public byte[] getPublicKey(byte[] certBin) {
        if (certBin == null) return null;
        try {
            return new KSX509Util(certBin).getSubjectPublicKey_ByteArray();
        } catch (KSException e) {
            return null;
        }
    }

    private static void getRandomFail4004(Consumer<KSException> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void getRandomFail4002(Consumer<KSException> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void getRandomForward(Consumer<KSException> onError, KSException e) {
        onError.accept(e);
    }

    private static void getUserCertificateListAllFail4004(Consumer<Exception> onError) {
        onError.accept(new KSException(-4004));
    }

    private void getUserCertificateListLocalDone(final Consumer<List<KSCertificateExt>> completion) {
        completion.accept(certs);
    }

    private static void importCertificateFail4004(Consumer<KSException> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void importCertificateForward(Consumer<KSException> onError, KSException e) {
        onError.accept(e);
    }

    /**
     * Overloads the instance issueCloudStart by parameter list; it only runs the given runnable.
     */
    private static void issueCloudStart(Runnable complete) {
        complete.run();
    }

    private static void zenvotroBriefSignFail4004(Consumer<Exception> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void zenvotroBriefSignFail4002(Consumer<Exception> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void zenvotroBriefSignForward(Consumer<Exception> onError, KSException e) {
        onError.accept(e);
    }

    private static void zenvotroCMSSignFail4004(Consumer<KSException> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void zenvotroCMSSignFail4002(Consumer<KSException> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void zenvotroCMSSignForward(Consumer<KSException> onError, KSException e) {
        onError.accept(e);
    }

    private static void zenvotroCMSSignExtForward(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void zenvotroCMSSignHashFail4004(Consumer<KSException> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void zenvotroCMSSignHashFail4002(Consumer<KSException> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void zenvotroCMSSignHashForward(Consumer<KSException> onError, KSException e) {
        onError.accept(e);
    }

    /**
     * Hands over the shared certs list itself, not a copy.
     */
    private void passCerts(final Consumer<List<KSCertificateExt>> completion) {
        completion.accept(certs);
    }

    private static void fail1101(Consumer<Exception> onError) {
        onError.accept(new KSException(-1101));
    }

    private static void passBytes(final Consumer<byte[]> completion, final byte[] bytes) {
        completion.accept(bytes);
    }

    private static void doNothing() {}

    private static void ignoreError(Exception e) {}

    private static void forwardError(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void fail1001(Consumer<Exception> onError) {
        onError.accept(new KSException(-1001));
    }

    private static void fail1101Again(Consumer<Exception> onError) {
        onError.accept(new KSException(-1101));
    }

    private void passCertsAgain(final Consumer<List<KSCertificateExt>> completion) {
        completion.accept(certs);
    }

    private static void passBytesAgain(final Consumer<byte[]> completion, final byte[] bytes) {
        completion.accept(bytes);
    }

    private static void doNothingAgain() {}

    private static void ignoreErrorAgain(Exception e) {}

    private static void forwardErrorAgain(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void fail1001Again(Consumer<Exception> onError) {
        onError.accept(new KSException(-1001));
    }

    private static void fail1101Third(Consumer<Exception> onError) {
        onError.accept(new KSException(-1101));
    }

    private static void passBytesThird(final Consumer<byte[]> completion, final byte[] bytes) {
        completion.accept(bytes);
    }

    private static void doNothingThird() {}

    private static void ignoreErrorThird(Exception e) {}

    private static void forwardErrorThird(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void fail1001Third(Consumer<Exception> onError) {
        onError.accept(new KSException(-1001));
    }

    private static void fail1101Fourth(Consumer<Exception> onError) {
        onError.accept(new KSException(-1101));
    }

    private static void passBytesFourth(final Consumer<byte[]> completion, final byte[] bytes) {
        completion.accept(bytes);
    }

    private static void doNothingFourth() {}

    private static void ignoreErrorFourth(Exception e) {}

    private static void forwardErrorFourth(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void fail1001Fourth(Consumer<Exception> onError) {
        onError.accept(new KSException(-1001));
    }

    private static void fail1101Fifth(Consumer<Exception> onError) {
        onError.accept(new KSException(-1101));
    }

    private static void passBytesFifth(final Consumer<byte[]> completion, final byte[] bytes) {
        completion.accept(bytes);
    }

    private static void doNothingFifth() {}

    private static void ignoreErrorFifth(Exception e) {}

    private static void forwardErrorFifth(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void fail1001Fifth(Consumer<Exception> onError) {
        onError.accept(new KSException(-1001));
    }

    private static void fail1101Sixth(Consumer<Exception> onError) {
        onError.accept(new KSException(-1101));
    }

    private static void passBytesSixth(final Consumer<byte[]> completion, final byte[] bytes) {
        completion.accept(bytes);
    }

    private static void doNothingSixth() {}

    private static void ignoreErrorSixth(Exception e) {}

    private static void forwardErrorSixth(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void fail1001Sixth(Consumer<Exception> onError) {
        onError.accept(new KSException(-1001));
    }

    private static void fail1101Seventh(Consumer<Exception> onError) {
        onError.accept(new KSException(-1101));
    }

    private static void passBytesSeventh(final Consumer<byte[]> completion, final byte[] bytes) {
        completion.accept(bytes);
    }

    private static void doNothingSeventh() {}

    private static void ignoreErrorSeventh(Exception e) {}

    private static void forwardErrorSeventh(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void fail1001Seventh(Consumer<Exception> onError) {
        onError.accept(new KSException(-1001));
    }

    private static void fail1101Eighth(Consumer<Exception> onError) {
        onError.accept(new KSException(-1101));
    }

    private static void passBytesEighth(final Consumer<byte[]> completion, final byte[] bytes) {
        completion.accept(bytes);
    }

    private static void doNothingEighth() {}

    private static void ignoreErrorEighth(Exception e) {}

    private static void forwardErrorEighth(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void fail1001Eighth(Consumer<Exception> onError) {
        onError.accept(new KSException(-1001));
    }

    private static void fail1101Ninth(Consumer<Exception> onError) {
        onError.accept(new KSException(-1101));
    }

    private static void passBytesNinth(final Consumer<byte[]> completion, final byte[] bytes) {
        completion.accept(bytes);
    }

    private static void doNothingNinth() {}

    private static void ignoreErrorNinth(Exception e) {}

    private static void forwardErrorNinth(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void fail1001Ninth(Consumer<Exception> onError) {
        onError.accept(new KSException(-1001));
    }

    private static void fail213(Consumer<Exception> onError) {
        onError.accept(new KSException(-213));
    }

    private static void fail4001(Consumer<Exception> onError) {
        onError.accept(new KSException(-4001));
    }

    private static void fail1101Tenth(Consumer<Exception> onError) {
        onError.accept(new KSException(-1101));
    }

    private static void passIssuerAndData(final BiConsumer<String, Vector> completion, final String issuer, final Vector data) {
        completion.accept(issuer, data);
    }

    private static void doNothingTenth() {}

    private static void ignoreErrorTenth(Exception e) {}

    private static void forwardErrorTenth(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void fail1001Tenth(Consumer<Exception> onError) {
        onError.accept(new KSException(-1001));
    }

    private static void passBytesTenth(final Consumer<byte[]> completion, final byte[] bytes) {
        completion.accept(bytes);
    }

    private static void doNothingEleventh() {}

    private static void ignoreErrorEleventh(Exception e) {}

    private static void forwardErrorEleventh(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void runCompletion(final Runnable completion) {
        completion.run();
    }

    private static void doNothingTwelfth() {}

    private static void ignoreErrorTwelfth(Exception e) {}

    /**
     * Wraps any native return code in a KSException, e.g. -1101 becomes KSException(-1101).
     */
    private static void failWithReturnCode(Consumer<Exception> onError, int returnCode) {
        onError.accept(new KSException(returnCode));
    }

    private static void forwardErrorTwelfth(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void fail1001Eleventh(Consumer<Exception> onError) {
        onError.accept(new KSException(-1001));
    }

    private static void forwardErrorThirteenth(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void passHashtable(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void passHashtableAgain(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void passHashtableThird(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void passHashtableFourth(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void passHashtableFifth(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void passHashtableSixth(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void forwardErrorFourteenth(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void forwardErrorFifteenth(Consumer<Exception> onError, Exception e) {
        onError.accept(e);
    }

    private static void runBilled(final Runnable billed) {
        billed.run();
    }

    private static void passRetHashtable(final Consumer<Hashtable> completion, final Hashtable ret) {
        completion.accept(ret);
    }

    private static void passResult(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void passResultWrapped(final Consumer<Hashtable> wrapComplete, final Hashtable resultHashtable) {
        wrapComplete.accept(resultHashtable);
    }

    /**
     * Asks again for a code of the type codeType holds at this moment.
     */
    private void requireCodeRetry(final AtomicReference<CodeType> codeType, final Consumer<ProtectedData> requireCodeComplete, final Runnable requireCodeCancel) {
        delegateRef.requireCode(codeType.get(), requireCodeComplete, requireCodeCancel);
    }

    private void requireCodeRetryAgain(final AtomicReference<CodeType> codeType, final Consumer<ProtectedData> requireCodeComplete, final Runnable requireCodeCancel) {
        delegateRef.requireCode(codeType.get(), requireCodeComplete, requireCodeCancel);
    }

    private void requireCodeRetryThird(final AtomicReference<CodeType> codeType, final Consumer<ProtectedData> requireCodeComplete, final Runnable requireCodeCancel) {
        delegateRef.requireCode(codeType.get(), requireCodeComplete, requireCodeCancel);
    }

    /**
     * Shows SWITCH_ISSUE with its fixed message. Confirming asks again for a code of the current
     * type (QWERTY after a failed connect); dismissing ends the issue with CC314.
     */
    private void showIssueSwitchStatus(final AtomicReference<CodeType> codeType, final Consumer<ProtectedData> requireCodeComplete, final Runnable requireCodeCancel, final Consumer<Hashtable> wrapComplete) {
        delegateRef.showStatus(Status.SWITCH_ISSUE,
                "\ud074\ub77c\uc6b0\ub4dc \uc5f0\uacb0\uc774 \ucde8\uc18c\ub418\uc5b4 \uc778\uc99d\uc11c\ub97c \uc571\ub0b4\uc5d0 \uc800\uc7a5\ud569\ub2c8\ub2e4.",
                () -> requireCodeRetryThird(codeType, requireCodeComplete, requireCodeCancel), () -> onIssueSwitchDismissed(wrapComplete));
    }

    private static void passResultAgain(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void passResultWrappedAgain(final Consumer<Hashtable> wrapComplete, final Hashtable resultHashtable) {
        wrapComplete.accept(resultHashtable);
    }

    private static void passResultThird(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void runDoUpdate(final Runnable doUpdate) {
        doUpdate.run();
    }

    /**
     * Shows SWITCH_UPDATE. Confirming runs doUpdate, which in updateLocal starts its own worker
     * thread; dismissing ends with NL707.
     */
    private void showUpdateSwitchStatus(final Runnable doUpdate, final Consumer<Hashtable> wrapComplete) {
        delegateRef.showStatus(Status.SWITCH_UPDATE,
                "\ud074\ub77c\uc6b0\ub4dc \uc5f0\uacb0\uc774 \ucde8\uc18c\ub418\uc5b4 \uc778\uc99d\uc11c\ub97c \uc571\ub0b4\uc5d0 \uc800\uc7a5\ud569\ub2c8\ub2e4.",
                () -> runDoUpdate(doUpdate), () -> onUpdateSwitchDismissed(wrapComplete));
    }

    private void requireCodeRetryFourth(final AtomicReference<CodeType> codeType, final Consumer<ProtectedData> requireCodeComplete, final Runnable cancelConnect2) {
        delegateRef.requireCode(codeType.get(), requireCodeComplete, cancelConnect2);
    }

    private static void runDoUpdateAgain(final Runnable doUpdate) {
        doUpdate.run();
    }

    /**
     * Second copy reached through updateLocalRun, with the same two outcomes.
     */
    private void showUpdateSwitchStatusAgain(final Runnable doUpdate, final Consumer<Hashtable> wrapComplete) {
        delegateRef.showStatus(Status.SWITCH_UPDATE,
                "\ud074\ub77c\uc6b0\ub4dc \uc5f0\uacb0\uc774 \ucde8\uc18c\ub418\uc5b4 \uc778\uc99d\uc11c\ub97c \uc571\ub0b4\uc5d0 \uc800\uc7a5\ud569\ub2c8\ub2e4.",
                () -> runDoUpdateAgain(doUpdate), () -> onUpdateSwitchRetryDismissed(wrapComplete));
    }

    private static void passResultFourth(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void passResultWrappedThird(final Consumer<Hashtable> wrapComplete, final Hashtable resultHashtable) {
        wrapComplete.accept(resultHashtable);
    }

    private static void passRetFourth(final Consumer<Hashtable> completion, final Hashtable ret) {
        completion.accept(ret);
    }

    private static void passResultFifth(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void passResultWrappedFourth(final Consumer<Hashtable> wrapComplete, final Hashtable resultHashtable) {
        wrapComplete.accept(resultHashtable);
    }

    /**
     * A null date is replaced by the current time, as in getCertificateListInfoCacheDone.
     */
    private void getCertificateListInfoCacheLater(final BiConsumer<List<KSCertificateExt>, Date> completion, final Date finalCachedDate1) {
        completion.accept(certs, finalCachedDate1 == null ? new Date() : finalCachedDate1);
    }

    /**
     * Flag 1 marks a signature from the cloud path, as in deliverCMSSignExt.
     */
    private static void passSignWithOne(final BiConsumer<byte[], Integer> completion, final byte[] signDataBin) {
        completion.accept(signDataBin, 1);
    }

    /**
     * Posts the flagged delivery to the main thread.
     */
    private static void runSignOnUi(final BiConsumer<byte[], Integer> completion, byte[] signDataBin) {
        runOnUiThread(() -> passSignWithOne(completion, signDataBin));
    }

    private static void fail1001Twelfth(Consumer<Exception> onError) {
        onError.accept(new KSException(-1001));
    }

    private static void revokeDone(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void revokeDoneAgain(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void saveCloudFail4004(Consumer<Exception> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void selfUserVerifyFail4004(Consumer<KSException> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void selfUserVerifyFail4002(Consumer<KSException> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void selfUserVerifyForward(Consumer<KSException> onError, KSException e) {
        onError.accept(e);
    }

    private static void unlockCertificateFail4004(Consumer<Exception> onError) {
        onError.accept(new KSException(-4004));
    }

    private static void updateDone(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    private static void updateDoneAgain(final Consumer<Hashtable> completion, final Hashtable resultHashtable) {
        completion.accept(resultHashtable);
    }

    /**
     * The exception is not shown; the switch status is posted to the main thread.
     */
    private void updateLocalRun(final Runnable doUpdate, final Consumer<Hashtable> wrapComplete, Exception e) {
        runOnUiThread(() -> showUpdateSwitchStatusAgain(doUpdate, wrapComplete));
    }

    private void procCMPResultBill(final boolean isIssue, final String billParam, final Runnable billed, final Consumer completion) {
        // BillInfo carries whether this is an issue, the reference or serial, the remembered opp
        // and an empty last field. Finishing the bill runs billed (the retry); cancelling reports
        // CC303.
        delegateRef.doBill(new BillInfo(isIssue, billParam, opp, ""), () -> runBilled(billed), () -> onBillCancelled(completion));
    }

    // Static entry points for the error callbacks.
    public static void notifyCmsSignHashFail(Consumer consumer) {
        cmsSignHashFail(consumer);
    }

    public static void notifySelfUserVerifyFail4004(Consumer consumer) {
        selfUserVerifyFail4004(consumer);
    }

    public static void notifyZenvotroCMSSignFail4004(Consumer consumer) {
        zenvotroCMSSignFail4004(consumer);
    }

    public static void notifyImportCertificateFail4004(Consumer consumer) {
        importCertificateFail4004(consumer);
    }

    public static void notifyChangePwdFail4004(Consumer consumer) {
        changePwdFail4004(consumer);
    }

    public static void notifyBriefSignHashFail4004(Consumer consumer) {
        briefSignHashFail4004(consumer);
    }

    public static void notifyGetUserCertificateListAllFail4004(Consumer consumer) {
        getUserCertificateListAllFail4004(consumer);
    }

    /**
     * Creates a Handler on the main looper for each call. post only queues, so the runnable runs
     * later even when called from the main thread, and the caller returns first.
     */
    private static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Returns this so the call can be chained after init.
     */
    public KSCertificateManagerExt setCMPDelegate(Delegate delegate) {
        delegateRef = delegate;
        return this;
    }

    /**
     * Forwarded to the shared client; returns this for chaining.
     */
    public KSCertificateManagerExt setClientDelegate(Client.Delegate delegate) {
        this.client.setDelegate(delegate);
        return this;
    }

    /**
     * There is no certs check here; the client handles the id, and its callbacks are passed
     * straight through.
     */
    public void unlockCertificate(@NonNull String id, @NonNull Runnable completion,
            @NonNull Consumer<Exception> onError) {
        client.unlockCertificate(new String[]{id}, completion, onError);
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * SWITCH_ISSUE comes from the issue flow after a failed connect; SWITCH_UPDATE comes from the
     * update flow when no cloud code is used.
     */
    public enum Status {SWITCH_ISSUE, SWITCH_UPDATE}

    /** Issuer organisation of the certificate; the DN decodes with the platform charsets, so "" never shows in practice. */
    private static String issuerOrg(com.selvetra.ks.KSX509Util cert) {
        try {
            return cert.getIssuerOrg();
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    // ---- completion and error helpers of the flows above (each posts or forwards one result) ----

    private static void briefSignBillTrailDone() {
        // The charge-record callbacks only log; they never reach the caller's consumers.
        Log.d("KSCertificateManagerExt", "briefSignBillTrailDone");
    }

    private static void briefSignBillTrailFailed(final Exception e) {
        // Only the charge record failed; the operation itself has completed.
        Log.w("KSCertificateManagerExt", "briefSignBillTrailFailed: " + e);
    }

    private static void briefSignDecryptFailed(final Consumer onError) {
        onError.accept(new KSException(-1001));
    }

    private static void briefSignDone(final Consumer completion, final byte[] result) {
        completion.accept(result);
    }

    private static void briefSignFailed(final Consumer onError) {
        onError.accept(new KSException(-4004));
    }

    private static void briefSignHashBillTrailDone() {
        Log.d("KSCertificateManagerExt", "briefSignHashBillTrailDone");
    }

    private static void briefSignHashBillTrailFailed(final Exception e) {
        // Only the charge record failed; the operation itself has completed.
        Log.w("KSCertificateManagerExt", "briefSignHashBillTrailFailed: " + e);
    }

    private static void briefSignHashDecryptFailed(final Consumer onError) {
        onError.accept(new KSException(-1001));
    }

    private static void briefSignHashDone(final Consumer completion, final byte[] result) {
        completion.accept(result);
    }

    private static void briefSignHashError(final Consumer onError, final Exception e) {
        onError.accept(e);
    }

    private static void briefSignHashFailed(final Consumer onError) {
        onError.accept(new KSException(-4004));
    }

    private static void briefSignKeyDecryptFailed(final Consumer onError) {
        onError.accept(new KSException(-1001));
    }

    /**
     * certs is passed by reference and the date as received, which may be null.
     */
    private void certificateListInfoDone(final BiConsumer completion, final Date downloadDate) {
        completion.accept(certs, downloadDate);
    }

    private static void changePwdError(final Consumer onError, final Exception e) {
        onError.accept(e);
    }

    private static void checkPwdDecryptFailed(final Consumer onError) {
        onError.accept(new KSException(-1001));
    }

    private static void checkPwdError(final Consumer onError, final Exception e) {
        onError.accept(e);
    }

    private static void checkPwdFailed(final Consumer onError) {
        onError.accept(new KSException(-4004));
    }

    private static void cmsSignBillTrailDone() {
        Log.d("KSCertificateManagerExt", "cmsSignBillTrailDone");
    }

    private static void cmsSignBillTrailFailed(final Exception e) {
        // Only the charge record failed; the operation itself has completed.
        Log.w("KSCertificateManagerExt", "cmsSignBillTrailFailed: " + e);
    }

    private static void cmsSignDecryptFailed(final Consumer onError) {
        onError.accept(new KSException(-1001));
    }

    private static void cmsSignDone(final Consumer completion, final byte[] result) {
        completion.accept(result);
    }

    private static void cmsSignHashBillTrailDone() {
        Log.d("KSCertificateManagerExt", "cmsSignHashBillTrailDone");
    }

    private static void cmsSignHashBillTrailFailed(final Exception e) {
        // Only the charge record failed; the operation itself has completed.
        Log.w("KSCertificateManagerExt", "cmsSignHashBillTrailFailed: " + e);
    }

    private static void cmsSignHashDecryptFailed(final Consumer onError) {
        onError.accept(new KSException(-1001));
    }

    private static void cmsSignHashDone(final Consumer completion, final byte[] result) {
        completion.accept(result);
    }

    private static void cmsSignHashFail(final Consumer onError) {
        onError.accept(new KSException(-4004));
    }

    private static void cmsSignHashKeyDecryptFailed(final Consumer onError) {
        onError.accept(new KSException(-1001));
    }

    private static void cmsSignHashNoCertificate(final Consumer<Exception> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void cmsSignHashWithSigningTimeBillTrailDone() {
        Log.d("KSCertificateManagerExt", "cmsSignHashWithSigningTimeBillTrailDone");
    }

    private static void cmsSignHashWithSigningTimeBillTrailFailed(final Exception e) {
        // Only the charge record failed; the operation itself has completed.
        Log.w("KSCertificateManagerExt", "cmsSignHashWithSigningTimeBillTrailFailed: " + e);
    }

    private static void cmsSignHashWithSigningTimeDecryptFailed(final Consumer onError) {
        onError.accept(new KSException(-1001));
    }

    private static void cmsSignHashWithSigningTimeDone(final Consumer completion, final byte[] result) {
        completion.accept(result);
    }

    private static void cmsSignKeyDecryptFailed(final Consumer onError) {
        onError.accept(new KSException(-1001));
    }

    private static void cmsSignNoCertificate(final Consumer<Exception> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void cmsSignWithSigningTimeBillTrailDone() {
        Log.d("KSCertificateManagerExt", "cmsSignWithSigningTimeBillTrailDone");
    }

    private static void cmsSignWithSigningTimeBillTrailFailed(final Exception e) {
        // Only the charge record failed; the operation itself has completed.
        Log.w("KSCertificateManagerExt", "cmsSignWithSigningTimeBillTrailFailed: " + e);
    }

    private static void cmsSignWithSigningTimeDecryptFailed(final Consumer onError) {
        onError.accept(new KSException(-1001));
    }

    private static void cmsSignWithSigningTimeDone(final Consumer completion, final byte[] result) {
        completion.accept(result);
    }

    /**
     * Runs after both the CA revocation and the cloud delete succeeded.
     */
    private static void completeRevoke(final Hashtable resultHashtable, final Consumer completion) {
        certExpired(resultHashtable, completion);
    }

    private void continueUpdateLocal(final AtomicReference<CodeType> codeType, final Runnable update, final Consumer<Hashtable<String, Object>> completion) {
        // No cloud code entered: the renewed certificate stays in the app.
        codeType.set(CodeType.QWERTY);
        runOnUiThread(() -> showUpdateSwitchStatus(update, (Consumer) completion));
    }

    private static void deleteCertFailed(final Consumer onError) {
        onError.accept(new KSException(-4004));
    }

    private static void deliverBillingCancelled(final Consumer completion, final Hashtable result) {
        completion.accept(result);
    }

    private static void deliverBriefSign(final Consumer completion, final byte[] result) {
        completion.accept(result);
    }

    private static void deliverBriefSignError(final Consumer onError, final Exception e) {
        onError.accept(e);
    }

    private static void deliverCMSSign(final Consumer completion, final byte[] result) {
        completion.accept(result);
    }

    private static void deliverCMSSignError(final Consumer onError, final Exception e) {
        onError.accept(e);
    }

    private void deliverCMSSignExt(final BiConsumer completion, final byte[] signed) {
        completion.accept(signed, 1);
    }

    private static void deliverCMSSignHash(final Consumer completion, final byte[] result) {
        completion.accept(result);
    }

    private static void deliverCMSSignHashError(final Consumer onError, final Exception e) {
        onError.accept(e);
    }

    private void deliverCachedCertificateList(final BiConsumer<List<KSCertificateExt>, Date> completion, final Date downloadDate) {
        completion.accept(certs, downloadDate);
    }

    private static void deliverCloudSaveError(final Consumer completion, final Hashtable result) {
        completion.accept(result);
    }

    private static void deliverCloudSaveFailure(final Consumer completion, final Hashtable result) {
        completion.accept(result);
    }

    private static void deliverDeleteFailure(final Consumer completion, final Hashtable result) {
        completion.accept(result);
    }

    private static void deliverImportFailure(final Consumer completion, final Hashtable result) {
        completion.accept(result);
    }

    private static void deliverImportSuccess(final Consumer completion, final Hashtable result) {
        completion.accept(result);
    }

    private static void deliverIssueResult(final Consumer completion, final Hashtable result) {
        completion.accept(result);
    }

    private void deliverLocalCertificateList(final Consumer<List<KSCertificateExt>> completion) {
        completion.accept(certs);
    }

    private static void deliverRevokeResult(final Consumer completion, final Hashtable result) {
        completion.accept(result);
    }

    private static void failRevoke(final Hashtable resultHashtable, final Consumer completion, final Exception ex) {
        // Revoked at the CA but still listed in the cloud store.
        resultHashtable.put("CODE", "NL717");
        resultHashtable.put("MESSAGE", "exception [" + ex.getClass().getName() + "]");
        runOnUiThread(() -> completion.accept(resultHashtable));
    }

    /**
     * Clears the password and posts the table unchanged.
     */
    private static void finishImportCommit(final ProtectedData certPwd, final Hashtable resultHashtable, final Consumer completion) {
        certPwd.clear();
        runOnUiThread(() -> completion.accept(resultHashtable));
    }

    private static void finishImportError(final ProtectedData certPwd, final Hashtable resultHashtable, final Consumer completion, final Exception ex) {
        certPwd.clear();
        resultHashtable.put("CODE", "CC302");
        resultHashtable.put("MESSAGE", "cloud save failed [" + ex.getClass().getName() + "]");
        runOnUiThread(() -> completion.accept(resultHashtable));
    }

    /**
     * Wipes the backup bytes when present and clears the template password before posting the
     * result.
     */
    private void finishIssueLocal(final AtomicReference<byte[]> backTemplateIssueParam, final Consumer<Hashtable<String, Object>> completion, final Hashtable<String, Object> result) {
        byte[] back = backTemplateIssueParam.get();
        if (back != null) KSUtil.removeBytes(back);
        if (templateIssueParam != null) templateIssueParam.clear();
        runOnUiThread(() -> completion.accept(result));
    }

    private static void finishSaveCloud(final ProtectedData pin, final Runnable completion) {
        pin.clear();
        completion.run();
    }

    /**
     * Posts to the main thread; finishUpdateCloudRequest below does the same work without posting.
     */
    private static void finishUpdateCloud(final ProtectedData pin, final Consumer<Hashtable<String, Object>> completion, final Hashtable<String, Object> result) {
        pin.clear();
        runOnUiThread(() -> completion.accept(result));
    }

    private static void finishUpdateCloudRequest(final ProtectedData pin, final Consumer<Hashtable<String, Object>> completion, final Hashtable<String, Object> result) {
        pin.clear();
        completion.accept(result);
    }

    /**
     * Clears both the certificate password and any entered code before posting.
     */
    private static void finishUpdateLocal(final ProtectedData pwd, final AtomicReference<ProtectedData> code, final Consumer<Hashtable<String, Object>> completion, final Hashtable<String, Object> result) {
        pwd.clear();
        ProtectedData c = code.get();
        if (c != null) c.clear();
        runOnUiThread(() -> completion.accept(result));
    }

    private static void getRandomFailed(final Consumer onError) {
        onError.accept(new KSException(-4004));
    }

    private static void issueCloudDeliver(final Consumer completion, final Hashtable result) {
        completion.accept(result);
    }

    private static void issueCloudSaveFailed(final Consumer onError, final Exception e) {
        onError.accept(e);
    }

    private static void issueCloudSaved(final Consumer completion, final Hashtable result) {
        completion.accept(result);
    }

    private static void mydataSignBillTrailDone() {
        Log.d("KSCertificateManagerExt", "mydataSignBillTrailDone");
    }

    private static void mydataSignBillTrailFailed(final Exception e) {
        // Only the charge record failed; the operation itself has completed.
        Log.w("KSCertificateManagerExt", "mydataSignBillTrailFailed: " + e);
    }

    private static void mydataSignCertificateFailed(final Consumer onError) {
        onError.accept(new KSException(-213));
    }

    private static void mydataSignDecryptFailed(final Consumer onError) {
        onError.accept(new KSException(-1001));
    }

    private static void mydataSignDone(final BiConsumer completion, final String issuerOrg, final Vector<byte[]> signed) {
        completion.accept(issuerOrg, signed);
    }

    private static void mydataSignError(final Consumer onError, final Exception e) {
        onError.accept(e);
    }

    private static void mydataSignSourceMissing(final Consumer onError) {
        onError.accept(new KSException(-4001));
    }

    private static void notifyBriefSignCertNotFound(final Consumer<Exception> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void notifyBriefSignPasswordError(final Consumer<Exception> onError, final KSException e) {
        onError.accept(e);
    }

    private static void notifyCMSSignCertNotFound(final Consumer<Exception> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void notifyCMSSignExtError(final Consumer<Exception> onError, final Exception e) {
        onError.accept(e);
    }

    private static void notifyCMSSignHashCertNotFound(final Consumer<Exception> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void notifyCMSSignHashPasswordError(final Consumer<Exception> onError, final KSException e) {
        onError.accept(e);
    }

    private static void notifyCMSSignPasswordError(final Consumer<Exception> onError, final KSException e) {
        onError.accept(e);
    }

    private static void notifyCmsSignError(final Consumer<Exception> onError, final KSException e) {
        onError.accept(e);
    }

    private static void notifyCmsSignHashError(final Consumer<Exception> onError, final KSException e) {
        onError.accept(e);
    }

    private static void notifyImportError(final Consumer<Exception> onError, final KSException e) {
        onError.accept(e);
    }

    private static void notifyRandomCertNotFound(final Consumer<Exception> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void notifyRandomPasswordError(final Consumer<Exception> onError, final KSException e) {
        onError.accept(e);
    }

    private static void notifyRevokeCertNotFound(final Consumer<Hashtable<String,Object>> completion, final Hashtable<String,Object> result) {
        completion.accept(result);
    }

    private static void notifyRevokeError(final Consumer completion, final Hashtable result) {
        completion.accept(result);
    }

    private static void notifyRevokePasswordError(final Consumer<Hashtable<String,Object>> completion, final Hashtable<String,Object> result) {
        completion.accept(result);
    }

    private static void notifySaveCloudError(final Consumer onError, final Exception e) {
        onError.accept(e);
    }

    private static void notifySelfUserVerified(final Runnable completion) {
        completion.run();
    }

    private static void notifySelfUserVerifyError(final Consumer onError, final Exception e) {
        onError.accept(e);
    }

    /**
     * The native return code becomes the KSException code, e.g. 3 gives KSException(3).
     */
    private static void notifySelfUserVerifyFailed(final Consumer onError, final int code) {
        onError.accept(new KSException(code));
    }

    private static void notifyUpdateCloudDone(final Consumer completion, final Hashtable result) {
        completion.accept(result);
    }

    private static void notifyUpdateCloudSaved(final Consumer completion, final Hashtable result) {
        completion.accept(result);
    }

    private static void notifyUpdateError(final Consumer completion, final Hashtable result) {
        completion.accept(result);
    }

    private static void notifyUpdateLocalDone(final Consumer completion, final Hashtable result) {
        completion.accept(result);
    }

    /**
     * Overwrites CODE and MESSAGE in the result table, so a renewal already saved on the device is
     * reported as CC302 when only the cloud save failed.
     */
    private static void notifyUpdateLocalError(final Consumer completion, final Hashtable result, final Exception e) {
        result.put("CODE", "CC302");
        result.put("MESSAGE", "cloud save failed [" + e.getClass().getName() + "]");
        runOnUiThread(() -> completion.accept(result));
    }

    private static void notifyUpdateLocalSaved(final Consumer completion, final Hashtable result) {
        completion.accept(result);
    }

    private static void onBillCancelled(final Consumer completion) {
        billingCancelled(completion);
    }

    private static void onBillTrailDone() {
        Log.d("KSCertificateManagerExt", "onBillTrailDone");
    }

    private static void onBillTrailError(final Exception e) {
        // Only the charge record failed; the operation itself has completed.
        Log.w("KSCertificateManagerExt", "onBillTrailError: " + e);
    }

    private static void onBriefSignBillFailed(final Exception e) {
        // Only the charge record failed; the operation itself has completed.
        Log.w("KSCertificateManagerExt", "onBriefSignBillFailed: " + e);
    }

    private static void onBriefSignBilled() {
        Log.d("KSCertificateManagerExt", "onBriefSignBilled");
    }

    private static void onBriefSignCertificateError(final ProtectedData certPwd, final Consumer<Exception> onError, final Exception e) {
        certPwd.clear();
        runOnUiThread(() -> onError.accept(e));
    }

    private static void onCMSSignBillFailed(final Exception e) {
        // Only the charge record failed; the operation itself has completed.
        Log.w("KSCertificateManagerExt", "onCMSSignBillFailed: " + e);
    }

    private static void onCMSSignBilled() {
        Log.d("KSCertificateManagerExt", "onCMSSignBilled");
    }

    private static void onCMSSignCertificateError(final ProtectedData certPwd, final Consumer<Exception> onError, final Exception e) {
        certPwd.clear();
        runOnUiThread(() -> onError.accept(e));
    }

    private static void onCMSSignHashBillFailed(final Exception e) {
        // Only the charge record failed; the operation itself has completed.
        Log.w("KSCertificateManagerExt", "onCMSSignHashBillFailed: " + e);
    }

    private static void onCMSSignHashBilled() {
        Log.d("KSCertificateManagerExt", "onCMSSignHashBilled");
    }

    private static void onCMSSignHashCertificateError(final ProtectedData certPwd, final Consumer<Exception> onError, final Exception e) {
        certPwd.clear();
        runOnUiThread(() -> onError.accept(e));
    }

    private static void onCloudSaved(final Consumer completion, final Hashtable result) {
        completion.accept(result);
    }

    /**
     * CC301 here marks a failed connect, while a failed device save elsewhere also uses CC301;
     * MESSAGE tells them apart.
     */
    private static void onIssueCloudConnectError(final Consumer<Hashtable<String, Object>> completion, final Exception e) {
        Hashtable<String, Object> result = new Hashtable<>();
        result.put("CODE", "CC301");
        result.put("MESSAGE", "cloud connect failed [" + e.getClass().getName() + "]");
        runOnUiThread(() -> completion.accept(result));
    }

    private static void onIssueCloudConnected(final Runnable next) {
        next.run();
    }

    private static void onIssueLocalError(final Consumer<Hashtable<String, Object>> completion) {
        passwordEntryCancelled(completion);
    }

    private void onIssueLocalResult(final AtomicReference<ProtectedData> code, final AtomicReference<byte[]> backTemplateIssueParam, final Consumer<Hashtable<String, Object>> completion, final Hashtable<String, Object> result) {
        // An issued pair is kept on the device before the result is reported.
        if ("CMP200".equalsIgnoreCase((String) result.get("CODE")) && !saveCertLocal(code.get())) {
            // CL400 replaces CODE and MESSAGE in the CA's table and leaves its other entries in
            // place.
            result.put("CODE", "CL400");
            result.put("MESSAGE", "saving the certificate failed");
        }
        ProtectedData c = code.get();
        // The entered code is cleared whatever the outcome.
        if (c != null) c.clear();
        completion.accept(result);
    }

    private static void onIssueSwitchDismissed(final Consumer<Hashtable> wrapComplete) {
        issueCertCancelled(wrapComplete);
    }

    private static void onRandomCertificateError(final ProtectedData certPwd, final Consumer<Exception> onError, final Exception e) {
        certPwd.clear();
        runOnUiThread(() -> onError.accept(e));
    }

    private static void onRevokeCertificateError(final ProtectedData certPwd, final Hashtable<String,Object> result, final Consumer<Hashtable<String,Object>> completion, final Exception e) {
        certPwd.clear();
        // A KSException reports its numeric errorCode as CODE, e.g. -1001 becomes "-1001"; any
        // other exception gives NL717.
        result.put("CODE", e instanceof KSException ? Integer.toString(((KSException) e).errorCode) : "NL717");
        result.put("MESSAGE", "cloud error [" + e.getClass().getName() + "]");
        runOnUiThread(() -> completion.accept(result));
    }

    private static void onSaveCloudError(final ProtectedData pin, final Consumer<Exception> onError, final Exception e) {
        pin.clear();
        onError.accept(e);
    }

    private static void onSelfUserVerifyCertificateError(final ProtectedData certPwd, final ProtectedData other, final Consumer<Exception> onError, final Exception e) {
        certPwd.clear();
        other.clear();
        runOnUiThread(() -> onError.accept(e));
    }

    private static void onUpdateCertificateError(final ProtectedData certPwd, final Hashtable<String,Object> result, final Consumer<Hashtable<String,Object>> completion, final Exception e) {
        certPwd.clear();
        result.put("CODE", e instanceof KSException ? Integer.toString(((KSException) e).errorCode) : "NL717");
        result.put("MESSAGE", "cloud error [" + e.getClass().getName() + "]");
        runOnUiThread(() -> completion.accept(result));
    }

    private static void onUpdateCloudCertificateError(final ProtectedData certPwd, final Hashtable<String,Object> result, final Consumer<Hashtable<String,Object>> completion, final Exception e) {
        certPwd.clear();
        result.put("CODE", e instanceof KSException ? Integer.toString(((KSException) e).errorCode) : "NL717");
        result.put("MESSAGE", "cloud error [" + e.getClass().getName() + "]");
        runOnUiThread(() -> completion.accept(result));
    }

    private static void onUpdateLocalConnectError(final Runnable update, final Consumer<Hashtable<String, Object>> completion, final Exception e) {
        // Without the cloud the renewal still runs; the certificate stays in the app.
        new Thread(update).start();
    }

    /**
     * Cancelling the PIN dialog runs withoutCode, which keeps the renewal on the device only.
     */
    private void onUpdateLocalConnected(final AtomicReference<CodeType> codeType, final Consumer<ProtectedData> withCode, final Runnable withoutCode) {
        codeType.set(CodeType.NUMBER);
        runOnUiThread(() -> delegateRef.requireCode(CodeType.NUMBER, withCode, withoutCode));
    }

    /**
     * An invalid code ends the update with the check's table; a valid one starts the update on a
     * new thread.
     */
    private void onUpdateLocalPin(final AtomicReference<ProtectedData> code, final AtomicReference<CodeType> codeType, final Consumer<Hashtable<String, Object>> completion, final Runnable update, final ProtectedData pin) {
        code.set(pin);
        Hashtable<String, Object> invalid = checkValidCode(pin, codeType.get());
        if (invalid != null) {
            completion.accept(invalid);
            return;
        }
        new Thread(update).start();
    }

    private static void onUpdateSwitchDismissed(final Consumer<Hashtable> wrapComplete) {
        updateCancelled(wrapComplete);
    }

    private static void onUpdateSwitchRetryDismissed(final Consumer<Hashtable> wrapComplete) {
        updateCancelled(wrapComplete);
    }

    /**
     * Runs on the main thread, posted by procCMPResult, so doBill is called from there.
     */
    private void promptBilling(final boolean isIssue, final String param, final Runnable onBilled, final Consumer<Hashtable<String, Object>> completion) {
        procCMPResultBill(isIssue, param, onBilled, completion);
    }

    private static void randomBillTrailDone() {
        Log.d("KSCertificateManagerExt", "randomBillTrailDone");
    }

    private static void randomBillTrailFailed(final Exception e) {
        // Only the charge record failed; the operation itself has completed.
        Log.w("KSCertificateManagerExt", "randomBillTrailFailed: " + e);
    }

    private static void randomDecryptFailed(final Consumer onError) {
        onError.accept(new KSException(-1001));
    }

    private static void randomDone(final Consumer completion, final byte[] result) {
        completion.accept(result);
    }

    private static void randomError(final Consumer onError, final Exception e) {
        onError.accept(e);
    }

    private void readIssueLocalPin(final AtomicReference<ProtectedData> code, final Consumer<ProtectedData> next, final Runnable cancel, final Consumer<Hashtable<String, Object>> completion) {
        // The new certificate is protected with a code the user enters in the app.
        runOnUiThread(() -> delegateRef.requireCode(CodeType.QWERTY, next, cancel));
    }

    private void requestCodeAfterConnectFailure(final AtomicReference type, final Consumer requireCodeComplete, final Runnable cancel, final Consumer wrapComplete) {
        // The cloud could not be reached: the user is told the certificate is kept in the app instead.
        showIssueSwitchStatus(type, requireCodeComplete, cancel, wrapComplete);
    }

    /**
     * Asks for a code of whatever type the flow holds; called from the main thread through
     * runOnUiThread.
     */
    private void requestNumberCode(final AtomicReference type, final Consumer requireCodeComplete, final Runnable cancel) {
        delegateRef.requireCode((CodeType) type.get(), requireCodeComplete, cancel);
    }

    private void requestQwertyCode(final AtomicReference type, final Consumer requireCodeComplete, final Runnable cancel) {
        delegateRef.requireCode((CodeType) type.get(), requireCodeComplete, cancel);
    }

    private static void saveCloudFailed(final Consumer onError) {
        onError.accept(new KSException(-4004));
    }

    private static void selfUserVerifyCertNotFound(final Consumer<Exception> onError) {
        onError.accept(new KSException(-4002));
    }

    private static void selfUserVerifyReadFailed(final Consumer<Exception> onError, final KSException e) {
        onError.accept(e);
    }

    private void showCodeUpdate(final Runnable doUpdate, final Consumer wrapComplete) {
        showUpdateSwitchStatus(doUpdate, wrapComplete);
    }

    private void showRequireCode(final AtomicReference type, final Consumer requireCodeComplete, final Runnable cancel) {
        delegateRef.requireCode((CodeType) type.get(), requireCodeComplete, cancel);
    }

    private static void unlockCertificateFailed(final Consumer onError) {
        onError.accept(new KSException(-4004));
    }

    private static void updateNotCloudCert(final Consumer<Hashtable<String,Object>> completion, final Hashtable<String,Object> result) {
        completion.accept(result);
    }

    private static void updatePinDecryptFailed(final Consumer<Hashtable<String,Object>> completion, final Hashtable<String,Object> result) {
        completion.accept(result);
    }

    private void userCertificateListAllDone(final Consumer completion) {
        completion.accept(certs);
    }

    private void userCertificateListCloudDone(final Consumer completion) {
        completion.accept(certs);
    }

    private static void zenvotroBriefSignFailed(final Consumer onError) {
        onError.accept(new KSException(-4004));
    }

    private static void zenvotroCmsSignHashFailed(final Consumer onError) {
        onError.accept(new KSException(-4004));
    }

    /** One-argument form: the export failed before any secret was opened. */
    private static void exportCertificateFailed(final Consumer onError) {
        onError.accept(new KSException(-4004));
    }

    /** Two-argument form used where the password was already cleared. */
    private static void briefSignError(final Consumer onError, final Exception e) {
        onError.accept(e);
    }
}
