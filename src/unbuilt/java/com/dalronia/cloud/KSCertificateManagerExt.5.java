package com.dalronia.cloud;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selvetra.ks.KSCertificate;
import com.selvetra.ks.KSCertificateLoader;
import com.selvetra.ks.KSCertificateManager;
import com.selvetra.ks.KSException;
import com.selvetra.ks.KSHex;
import com.selvetra.ks.KSNative;
import com.selvetra.ks.KSPkcs8Util;
import com.dalronia.securedata.ProtectedData;
import com.dalronia.securedata.SecureData;
import com.seltavel.cloud.Client;
import com.seltavel.cloud.IncorrectPasscodeException;
import com.seltavel.cloud.InvalidLicenseException;
import com.seltavel.cloud.NotCachedCertificateException;
import com.seltavel.cloud.models.CertificateInfo;
import com.seltavel.cloud.models.ExportedCertificate;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class KSCertificateManagerExt {

    private KSCmpExt cmp = null;

    public final Client client = new Client();
    private ProtectedData templateIssueParam = null;
    public List<KSCertificateExt> certs = new ArrayList<>();
    private SecureDataImpl secureData = new SecureDataImpl();
    private Context c = null;

    public void getCertificateListInfoCache(boolean fromCloud, BiConsumer<List<KSCertificateExt>,Date> completion, Consumer<Exception> onError){
        certs.clear();

        CertificateInfo[] list = client.getCertificateListInfoCache();

        // The cached list is used only when it is non-empty and fromCloud is false; any other case
        // asks the client for the list.
        if (list != null && list.length > 0 && !fromCloud) {

            Date finalCachedDate = null;

            for (CertificateInfo info : list) {

                // The download date of the first cached entry is the one reported for the whole
                // list.
                if (finalCachedDate == null) {
                    finalCachedDate = info.getDownloadDate();
                }

                // Each cached certificate is flagged with whether a biometric entry exists for its
                // id.
                boolean hasBio = BioSharedPreferences.getInstance().hasBio(info.getId());
                certs.add(new KSCertificateExt(info,true,hasBio));
            }
            // This copy is needed because a lambda may capture only an effectively final local.
            Date downloadDate = finalCachedDate;
            runOnUiThread(() -> deliverCachedCertificateList(completion, downloadDate));
        } else {
            client.getCertificateListInfo((list2, fromCache) -> onCertificateListInfoLoaded(completion, list2, fromCache), onError);
        }
    }

    public byte[] getIssuedCert() throws KSException {
        // Both the certificate and the key from cmp must be present. Otherwise the caller is asked
        // to issue a certificate first, and cmp must have been set or this line throws a
        // NullPointerException.
        if(cmp.cert != null && cmp.key != null){
            return cmp.cert;
        } else {
            throw new KSException("인증서 발급을 먼저 진행해주세요.");
        }
    }

    public void getRandom(@NonNull String id, ProtectedData certPwd,@NonNull Consumer<byte[]> completion,@NonNull Consumer<Exception> onError){
        boolean hasCert = false;
        // Only ids already loaded into certs by one of the list methods are accepted; any other id
        // is refused without contacting the client.
        for(KSCertificateExt cert : certs){
            if(cert.getId() != null && cert.getId().equals(id)){
                hasCert = true;
            }
        }

        // On every early exit the password is cleared before the error is reported on the UI
        // thread.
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

        client.getCertificate(
                new String[]{id},
                pw,
                secureData,
                (ExportedCertificate[] certificates, Boolean fromCache) -> onRandomCertificatesLoaded(certPwd, onError, completion, id, certificates, fromCache),
                (Exception e) -> onRandomCertificateError(certPwd, onError, e));

    }

    public byte[] getRandomCache(@NonNull String id, ProtectedData certPwd) throws KSException, IncorrectPasscodeException {
        boolean hasCert = false;
        for(KSCertificateExt cert : certs){
            if(cert.getId() != null && cert.getId().equals(id)){
                hasCert = true;
            }
        }

        // A certificate not found in certs becomes KSException(-4002).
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

        // The password is cleared right after the cache lookup, before the key material is used.
        certPwd.clear();

        byte[] k = new KSPkcs8Util().getRandom(secureData.getData(certs[0].getKey()), secureData.getData(certs[0].getSecret()));

        if(k != null) {
            // The result is returned in a new array of the same length instead of the array from
            // getRandom.
            byte[] k2 = new byte[k.length];
            System.arraycopy(k, 0, k2, 0, k.length);
            return k2;
        } else {
            // A null result from getRandom becomes KSException(-1001).
            throw new KSException(-1001);
        }

    }

    public void getUserCertificateListAll(Consumer<List<KSCertificateExt>> completion,Consumer<Exception> onError){
        certs.clear();
        try {
            // A certificate that cannot be wrapped is skipped, and a failure while loading the
            // whole list is only printed, so the cloud request still runs on whatever local
            // entries were added.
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

        // Cloud entries are handled by the list callback after the local ones have been added.
        client.getCertificateListInfo((list2, fromCache) -> onAllCertificateListLoaded(completion, list2, fromCache), onError);
    }


    public void getUserCertificateListCloud(Consumer<List<KSCertificateExt>> completion,Consumer<Exception> onError){
        certs.clear();
        client.getCertificateListInfo((list2, fromCache) -> onCloudCertificateListLoaded(completion, list2, fromCache), onError);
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
        // Even when loading fails, completion is still called on the UI thread with whatever certs
        // holds.
        runOnUiThread(() -> deliverLocalCertificateList(completion));
    }

    public void importCertificate(@NonNull byte[] signCert, @NonNull byte[] signKey, @Nullable byte[] encCert, @Nullable byte[] encKey, @NonNull ProtectedData currentPwd, @NonNull ProtectedData newPwd, @NonNull Runnable completion,@NonNull Consumer<Exception> onError){

        try {

            // getData is called for both passwords before the client call. If either throws, both
            // passwords are cleared and the error goes to onError on the UI thread.
            client.importCertificate(signCert, signKey, encCert, encKey,
                    currentPwd.getData(),
                    newPwd.getData(),
                    () -> onImportCompleted(currentPwd, newPwd, completion),
                    (Exception e) -> onImportFailed(currentPwd, newPwd, onError, e));


        } catch (KSException e) {
            currentPwd.clear();
            newPwd.clear();
            runOnUiThread(()-> notifyImportError(onError, e));
        }

    }

    public KSCertificateManagerExt init(Context context) throws InvalidLicenseException {
        // The one-argument form passes true as the second argument.
        return init(context, true);
    }

    public void issue(String ref, String auth, int type, boolean isTest,@NonNull Consumer<Hashtable<String, Object>> completion){
        // Each issue call makes a fresh 16-byte random value, hex-encoded to 32 uppercase
        // characters, and stores it in templateIssueParam. saveCertLocal and saveCloud rely on it
        // later to re-encrypt the issued key, so calling issue again replaces the value they will
        // use.
        byte[] newpw = new byte[16];
        SecureRandom sr = new SecureRandom();
        sr.nextBytes(newpw);
        templateIssueParam = new SecureData(KSHex.encodeUpper(newpw).getBytes());
        // cmp.issue runs on a new background thread, and completion is called on that thread, not
        // on the UI thread.
        new Thread() {
            @Override
            public void run() {
                Hashtable<String, Object> rtnVal = cmp.issue(ref, auth, templateIssueParam, type, isTest);

                completion.accept(rtnVal);
            }

        }.start();
    }

    public void issueCloud(@NonNull String licenseKey, @NonNull String licensePwd, @NonNull ProtectedData passCode,int type, boolean isTest, @NonNull Consumer<Hashtable<String, Object>> completion) {
        // The test flag only selects the host; the port and CA identifier are the same for both
        // hosts, and the value 1 is passed on unchanged.
        String ip = isTest ? "203.0.113.10" : "203.0.113.20";
        int port = 4099;
        int caName = 300; // CA identifier

        issueCloud(licenseKey, licensePwd, passCode, ip, port, caName, type, 1, completion);
    }

    public void issueLocal(@NonNull String licenseKey, @NonNull String pwd, int type, boolean isTest, @NonNull Consumer<Hashtable<String, Object>> completion) {
        String ip = isTest ? "203.0.113.10" : "203.0.113.20";
        int port = 4099;
        int caName = 300; // CA identifier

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

        client.getCertificate(
                new String[]{id},
                pw,
                secureData,
                (ExportedCertificate[] certificates, Boolean fromCache) -> onBriefSignCertificatesLoaded(certPwd, onError, orignData, completion, id, certificates, fromCache),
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

        // A null key from decryptPriKey becomes KSException(-1001), and a negative native result
        // becomes KSException(-1101).
        byte[] priKey = decryptPriKey(secureData.getData(certs[0].getKey()), secureData.getData(certs[0].getSecret()));

        if(priKey != null){
            byte[] userCert = certs[0].getCertificate();
            // source length plus room for the signature structure
            byte[] context = new byte[orignData.length+4096];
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
                (ExportedCertificate[] certificates, Boolean fromCache) -> onCMSSignCertificatesLoaded(certPwd, onError, orignData, completion, id, certificates, fromCache),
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
            // The native signer fills this buffer and returns how many bytes it wrote; a negative
            // count becomes KSException(-1101), otherwise exactly ch bytes are copied out.
            byte[] context = new byte[orignData.length + 4096];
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
            // The cache is tried first. Any KSException or wrong passcode from it falls through to
            // the catch, which either reports the error or, unless onlyCache is set, signs from
            // the cloud.
            byte[] byteArray = zenvotroCMSSignCache(id, orignData, certPwd);
            if(byteArray != null) {
                certPwd.clear();
                completion.accept(byteArray,0);
            }else {
                certPwd.clear();
                onError.accept(new KSException(-1101));
            }
        } catch (KSException | IncorrectPasscodeException e) {
            // With onlyCache set, the cache error is passed to onError on the UI thread and no
            // network request is made.
            if(onlyCache) {
                certPwd.clear();
                runOnUiThread(() -> notifyCMSSignExtError(onError, e));
            }else {
                // not usable from the cache: reload the cloud list and sign from there
                certs.clear();
                // certs is cleared before the reload, so the membership checks in the other
                // methods see no certificates until the list callback has refilled it.
                client.getCertificateListInfo((list2, fromCache) -> onCMSSignExtCertificateListLoaded(id, orignData, certPwd,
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

        client.getCertificate(
                new String[]{id},
                pw,
                secureData,
                (ExportedCertificate[] certificates, Boolean fromCache) -> onCMSSignHashCertificatesLoaded(certPwd, onError, hashOriginBytes, hashOriginParam, completion, id, certificates, fromCache),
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
            // The buffer is sized from the hash input plus a fixed 4096 bytes; the native call
            // returns the used length, or a negative value on failure.
            byte[] context = new byte[hashOriginBytes.length + 4096];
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
        // Unlike the other operations, revoke reports failures through completion with a CODE and
        // MESSAGE map and has no separate error callback.
        Hashtable<String, Object> result = new Hashtable<>();

        boolean hasCert = false;
        for(KSCertificateExt cert : certs){
            if(cert.getId() != null && cert.getId().equals(id)){
                hasCert = true;
            }
        }

        if(!hasCert){

            certPwd.clear();

            // NL709 means the id was not found among the loaded certificates.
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

            // NL710 means the password could not be read.
            result.put("CODE","NL710");
            result.put("MESSAGE","pwd error");

            runOnUiThread(() -> notifyRevokePasswordError(completion, result));

            return;
        }

        client.getCertificate(
                new String[]{id},
                pw,
                secureData,
                (ExportedCertificate[] certificates, Boolean fromCache) -> onRevokeCertificatesLoaded(certPwd, result, completion, isTest, id, certificates, fromCache),
                (Exception e) -> onRevokeCertificateError(certPwd, result, completion, e));
    }

    /**
     * Returns false without saving when no certificate and key were issued, and clears pwd in that
     * case.
     */
    public boolean saveCertLocal(ProtectedData pwd) {

        byte[] pri = null;
        byte[] kmpri = null;
        boolean rtn = false;

        KSPkcs8Util pkcs8Util = new KSPkcs8Util();

        if(cmp.cert != null && cmp.key != null){

            try {
                //변경
                pri = pkcs8Util.changedPwdPrivateKey(cmp.key, templateIssueParam.getData(), pwd.getData());

                if(cmp.hasKM) {
                    kmpri = pkcs8Util.changedPwdPrivateKey(cmp.kmkey, templateIssueParam.getData(), pwd.getData());
                }

            } catch (KSException e) {
                pwd.clear();
                return rtn;
            }

            if(cmp.hasKM) {
                rtn = KSCertificateManager.saveCertAndKey(cmp.cert, pri, cmp.kmcert, kmpri, c);
            }else {
                rtn = KSCertificateManager.saveCertAndKey(cmp.cert, pri, c);
            }
            // pwd is cleared only when saving fails or nothing was issued; after a successful save
            // it is left for the caller to clear.
            if(rtn == false){
                pwd.clear();
            }

            return rtn;
        }
        pwd.clear();
        return rtn;
    }



    public void saveCloud(ProtectedData pwd, @NonNull Runnable completion,@NonNull Consumer<Exception> onError){

        // This passes the generated template password from issue as the current password, so issue
        // must have run first.
        saveCloud(templateIssueParam, pwd,completion,onError);

    }
}
