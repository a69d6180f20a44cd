package com.dalronia.cloud;

import androidx.annotation.NonNull;

import com.selvetra.ks.KSCertificate;
import com.selvetra.ks.KSException;
import com.selvetra.ks.KSNative;
import com.selvetra.ks.KSUtil;
import com.dalronia.securedata.ProtectedData;
import com.seltavel.cloud.Client;
import com.seltavel.cloud.IncorrectPasscodeException;
import com.seltavel.cloud.NotCachedCertificateException;
import com.seltavel.cloud.models.ExportedCertificate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class KSCertificateManagerExt {

    private KSCmpExt cmp = null;

    public final Client client = new Client();
    private ProtectedData templateIssueParam = null;

    public List<KSCertificateExt> certs = new ArrayList<>();

    private SecureDataImpl secureData = new SecureDataImpl();

    /**
     *  When enabled, checkDDay() reads the D-Day date from dDayServerURL,
     *  which requires the INTERNET permission.
     */
    public boolean checkDDay = false;
    public String dDayServerURL = null;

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

                    resultConsumer.accept(crt.getIssuerOrg(), result);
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

        result.add(crt.getIssuerOrg().getBytes());

        for (byte[] d : data) {
            byte[] outData;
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
        if(!checkDDay){
            return true;
        }

        URLConnection connection;
        BufferedReader reader;

        try {
            connection = (HttpsURLConnection) new URL(dDayServerURL).openConnection();
            connection.setDefaultUseCaches(false);
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            StringBuffer sb = new StringBuffer();

            String line = null;

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            JSONObject jsonObject = new JSONObject(sb.toString());

            SimpleDateFormat datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.setTime(datetime.parse(jsonObject.getString("dday")));
            Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal2.setTime(new Date());

            return !cal.after(cal2);

        } catch (MalformedURLException e) {
            e.printStackTrace();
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
        for (int i = 0; i < certs.size(); i++) {
            if (certs.get(i).getSubject().equalsIgnoreCase(subjectDN))
                return i;
        }
        return -1;
    }
}
