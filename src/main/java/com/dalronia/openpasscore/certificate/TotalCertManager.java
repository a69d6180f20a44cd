/*
 * Keeps one static list of TotalCert entries that merges certificates loaded from device storage
 * or through the cloud manager with rows kept in the CertMasterDAO and CertDetailDAO tables. init
 * creates the KSCertificateManagerExt or swaps its delegate, then calls refreshCertList when
 * certListExpired is true. refreshCertList loads certificates synchronously with
 * KSCertificateLoader or asynchronously through mgr, and hands them to refresh, which rebuilds
 * mCerts, reconciles the database and reports through the callback. The other methods look up, add
 * or remove entries in mCerts, forward cloud PIN, delete, unlock, export and import requests to
 * mgr, and render usage history as JSON. The cloud methods dereference mgr, so init must have
 * created it first.
 */
package com.dalronia.openpasscore.certificate;

import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selvetra.ks.KSCertificate;
import com.selvetra.ks.KSCertificateLoader;
import com.selvetra.ks.KSCertificateManager;
import com.zenvotro.cert.ca.KSException;
import com.dalronia.cloud.KSCertificateExt;
import com.dalronia.cloud.KSCertificateManagerExt;
import com.dalronia.openpass.sksystemcrypto.SKUtil;
import com.dalronia.openpasscore.application.activity.ActivityMain;
import com.dalronia.openpasscore.cloud.CloudHelper;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.common.SKCallback;
import com.dalronia.openpasscore.common.SKCallback.MessageCallback;
import com.dalronia.openpasscore.database.dao.CertDetailDAO;
import com.dalronia.openpasscore.database.dao.CertMasterDAO;
import com.dalronia.openpasscore.database.dao.CertUseHistoryDAO;
import com.dalronia.openpasscore.database.dto.CertDetailDTO;
import com.dalronia.openpasscore.database.dto.CertMasterDTO;
import com.dalronia.openpasscore.database.dto.CertUseHistoryDTO;
import com.dalronia.openpasscore.devtool.DebugHelper;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.StringUtil;
import com.dalronia.openpasscore.util.ToastFactory;
import com.dalronia.openpasscore.util.Util;
import com.zenvotro.cert.ca.ProtectedData;
import com.seltavel.cloud.Client;
import com.seltavel.cloud.CloudAPIException;
import com.seltavel.cloud.InvalidLicenseException;
import com.seltavel.cloud.models.ExportedCertificate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

public class TotalCertManager {
    private static final String TAG = "TotalCertManager";

    // 인증서 저장

    static ArrayList<TotalCert> mCerts = new ArrayList<>(0);

    /**
     * Stays null until initKsMgr runs, which happens only when Util.isCloudSupported() is true;
     * every cloud method dereferences it without a null check.
     */
    public static KSCertificateManagerExt mgr;

    /**
     * While false, init reports success at once and reuses the current mCerts instead of
     * reloading.
     */
    public static boolean certListExpired = true;

    /**
     * Reset to false at the start of every refreshCertList call and set to true only by a
     * successful asynchronous load requested with serviceType 1 or 2.
     */
    public static boolean cloudConnected = false;

    /**
     * True from the moment an asynchronous list request is issued until either its success or its
     * error consumer runs; the synchronous loader path never touches it.
     */
    public static boolean isLoading = false;

    /**
     * The delegate is attached before mgr.init. CloudHelper receives the client only when init
     * succeeds. On InvalidLicenseException mgr stays assigned but not initialized, a toast is
     * shown, and nothing is thrown, so the caller carries on.
     */
    private static void initKsMgr(Client.Delegate delegate) {
        LogUtil.d(TAG, "MgrExt initializing");
        mgr = new KSCertificateManagerExt();
        mgr.setClientDelegate(delegate);
        try {
            mgr.init(Global.getInstance().getContext());
            CloudHelper.setClientConfig(mgr.client);
        } catch (InvalidLicenseException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "Invalid License");
            ToastFactory.showI(Global.getInstance().getActivity(), "라이선스 오류 입니다.", null);
        }
    }

    /**
     * Uses the storage setting from the client context as the serviceType for the three-argument
     * overload.
     */
    public static void init(Client.Delegate delegate, final SKCallback.MessageCallback callback) {
        init(delegate, Global.getInstance().getClientContext().getStorage(), callback);
    }

    public static void init(Client.Delegate delegate, final int serviceType, final SKCallback.MessageCallback callback) {
        // results other than -3700 and -3701 are logged as a failure
        if (KSCertificateManager.libInitialize(Global.getInstance().getApplicationContext()) != -3700 &&
                KSCertificateManager.libInitialize(Global.getInstance().getApplicationContext()) != -3701) {
            LogUtil.e(TAG, "KSCertManager library initialization failed.");
        }

        final int _serviceType;

        // When the cloud is unsupported, the requested serviceType is replaced by 0 and mgr is
        // left untouched.
        if (Util.isCloudSupported()) {
            if (mgr == null) {
                initKsMgr(delegate);
            } else {
                replaceEventDelegate(delegate);
            }
            _serviceType = serviceType;
        } else {
            LogUtil.e(TAG, "Cloud service is supported on Android N(24) or higher. Load certificates from local storage only.\n" +
                    "(Current version is " + Build.VERSION.SDK_INT + ")");
            _serviceType = 0;
        }

        // An unexpired list short-circuits with result 0, so a delegate change still takes effect
        // without a reload.
        if (!certListExpired) {
            LogUtil.e(TAG, "latest");
            callback.onResult(0, "성공");
            return;
        }
        refreshCertList(_serviceType, callback);
    }

    /**
     * Creates the manager lazily if none exists, so callers may use this instead of init to
     * register a delegate.
     */
    public static void replaceEventDelegate(Client.Delegate delegate) {
        if (mgr == null) {
            initKsMgr(delegate);
        } else {
            LogUtil.d(TAG, "MgrExt delegate switching");
            mgr.setClientDelegate(delegate);
        }
    }

    public static void refreshCertList(final int serviceType, final SKCallback.MessageCallback callback) {
        cloudConnected = false;

        LogUtil.d(TAG, "cert importing...");
        // Runs before listing, so certificates imported from preferences show up in the list built
        // below.
        CertManager.importCertFromPreferences();

        LogUtil.d(TAG, "list refreshing...");
        DebugHelper.timerStart(DebugHelper.TIMER_CERT_LOAD);

        // Synchronous path. serviceType is ignored and refresh receives 0, so database
        // reconciliation always runs here. Any loader exception is reported as -1 with an extra
        // guide built from the exception.
        if (!Util.isCloudSupported()) {
            String path = Environment.getExternalStorageDirectory().toString();
            try {
                Vector<KSCertificate> certs = KSCertificateLoader.getUserCertificateListWithGpki(path, Global.getInstance().getContext());
                List<KSCertificateExt> exts = new ArrayList<>(certs.size());
                for (KSCertificate c : certs)
                    exts.add(new KSCertificateExt(c));
                refresh(exts, 0, callback);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onResult(-1, "인증서 목록 조회 중 오류가 발생했습니다.\n" + StringUtil.getExtraExceptionGuide(e));
            }
        } else {
            // serviceType is captured from the enclosing call, so cloudConnected reflects the mode
            // that was requested, not the storage of the returned certificates.
            Consumer<List<KSCertificateExt>> onSuccess = certs -> {
                if (serviceType == 1 || serviceType == 2) {
                    cloudConnected = true;
                }
                isLoading = false;
                try {
                    for (KSCertificateExt ext : certs) {
                        LogUtil.d(TAG, "loaded: " + ext.getSubject() + " / " + ext.isCloud());
                    }
                    // refresh may throw KSException while building entries; that is turned into a
                    // -1 unexpected-error result.
                    refresh(certs, serviceType, callback);
                } catch (KSException e) {
                    LogUtil.e(TAG, "ERR: Cannot initialize certificate list.");
                    e.printStackTrace();
                    callback.onResult(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_UNEXPECTED));
                }
            };
            // For CloudAPIException codes 5210 and 5102, a long toast is shown, the toast duration
            // is restored, and the consumer returns without invoking the callback. Every other
            // error reaches the callback as -1 with a cloud guide message.
            Consumer<Exception> onError = e -> {
                isLoading = false;
                e.printStackTrace();
                if (e instanceof CloudAPIException) {
                    String toast = null;
                    switch (((CloudAPIException)e).getCode()) {
                        case 5210:
                            toast = "어뷰징 방지를 위해 잦은 시도를 제한하고 있습니다.\n잠시 후 다시 시도해 주세요.";
                            break;
                        case 5102:
                            toast = "다른 이름으로 가입된 이전 내역이 있습니다.\n이름을 확인해주세요.";
                            break;
                    }
                    if (toast != null) {
                        ToastFactory.setDuration(Toast.LENGTH_LONG);
                        ToastFactory.showI(Global.getInstance().getActivity(), toast, null);
                        ToastFactory.restoreDuration();
                        return;
                    }
                }
                callback.onResult(-1, StringUtil.getCloudExceptionGuide(e));
            };
            // Set before dispatch. A serviceType outside 0 to 2 issues no request, so neither
            // consumer runs and the callback is not invoked.
            isLoading = true;
            switch (serviceType) {
                case 0:
                    mgr.getUserCertificateListLocal(onSuccess, onError);
                    break;

                case 1:
                    mgr.getUserCertificateListAll(onSuccess, onError);
                    break;

                case 2:
                    mgr.getUserCertificateListCloud(onSuccess, onError);
                    break;
            }
        }
    }

    /**
     * Builds one entry per loaded certificate, then, unless serviceType is 2, syncs the database
     * with the local certificates and adds entries for rows that have no loaded match. It always
     * ends with result 0 unless an exception escapes.
     */
    private static void refresh(List<KSCertificateExt> certs, final int serviceType, final MessageCallback callback) throws KSException {
        LogUtil.d(TAG, "refreshing");

        mCerts = new ArrayList<>();
        for (KSCertificateExt c : certs) {
            // Detail "c" marks a cloud certificate and "s" any other.
            TotalCert cert = new TotalCert(c, "cert", c.isCloud() ? "c" : "s");
            mCerts.add(cert);
        }

        // With serviceType 2 the list holds only what the manager returned, and no database rows
        // are read or changed.
        if (serviceType != 2) {
            final CertMasterDAO certMasterDAO = new CertMasterDAO();
            final CertDetailDAO certDetailDAO = new CertDetailDAO();
            // Holds the subject DNs of non-cloud certificates only, so cloud certificates never
            // keep or create database rows here.
            HashSet<String> dns = new HashSet<>(mCerts.size());
            for (TotalCert c : mCerts)
                if (!c.isCloud())
                    dns.add(c.getSubjectDn());
            // A master row and its detail rows are deleted only when its detail for auth type 11
            // exists, has an empty keyIdInTA, and its DN matches no local certificate. Rows with a
            // non-empty keyIdInTA or no such detail survive even when the file is gone.
            Vector<CertMasterDTO> certs_db = certMasterDAO.queryAllCertMasterData();
            for (CertMasterDTO c : certs_db) {
                CertDetailDTO dbCertDetail = certDetailDAO.queryCertDetailData(c.getSubjectDn(), 11);
                if (dbCertDetail != null && StringUtil.isNull(dbCertDetail.getKeyIdInTA())) {
                    if (!dns.contains(c.getSubjectDn())) {
                        certMasterDAO.deleteCertMasterData(c.getSubjectDn());
                        certDetailDAO.deleteCertDetailData(c.getSubjectDn());
                    }
                }
            }
            // For each local DN, the stored serial decides the action. If it is empty, it is
            // filled in. If it differs, for example stored "100" against file serial "101", both
            // tables are cleared and the certificate is saved again. If there is no master row, a
            // new one is saved.
            for (String dn : dns) {
                final TotalCert tc = getTotalCertificate(dn, 0);
                if (tc != null && tc.getCert() != null) {
                    KSCertificateExt c = tc.getCert();
                    CertMasterDTO master = certMasterDAO.queryCertMasterData(c.getSubject());
                    if (master != null) {
                        String dbSerial = master.getSerial();
                        String serial = c.cert.getSerialNumberInt();
                        if (StringUtil.isNull(dbSerial)) {
                            certMasterDAO.updateSerial(c.getSubject(), serial);
                        } else {
                            if (!dbSerial.equals(serial)) {
                                certMasterDAO.deleteCertMasterData(c.getSubject());
                                certDetailDAO.deleteCertDetailData(c.getSubject());

                                CertManager.saveNewCertData(c.cert, 11, "", null, "cert", "s", "npki");
                            }
                        }
                    } else {
                        CertManager.saveNewCertData(c.cert, 11, "", null, "cert", "s", "npki");
                    }
                }
            }
            // Queried again so rows inserted or deleted in the loop above are reflected.
            certs_db = certMasterDAO.queryAllCertMasterData();
            for (CertMasterDTO master : certs_db) {
                Vector<CertDetailDTO> certDetails_db = certDetailDAO.queryCertDetailData(master.getSubjectDn());
                TotalCert tc = null;
                for (CertDetailDTO detail : certDetails_db) {
                    // Looked up with storage 0. A detail row with no matching entry produces a new
                    // entry built from the master columns, holding only the DN for that auth type.
                    tc = getTotalCertificate(detail.getSubjectDn(), 0);
                    if (tc == null) {
                        tc = new TotalCert(master.getLastAuthType(), master.getServiceType(), master.getServiceDetail());
                        tc.setCert(master.getSubjectDn(), detail.getAuthType());
                        mCerts.add(tc);
                    }

                    // When the entry lacks this auth type, an OTP entry gets just the DN; any
                    // other entry gets a certificate rebuilt from the base64 stored in the master
                    // row.
                    if (!tc.hasCert(detail.getAuthType())) {
                        if (tc.isOTP()) {
                            tc.setCert(master.getSubjectDn(), detail.getAuthType());
                        } else {
                            KSCertificate dbCert = new KSCertificate(SKUtil.b642bin(master.getCertB64()), Environment.getExternalStorageDirectory().getAbsolutePath() + "/dev/null");
                            KSCertificateExt eDbCert = new KSCertificateExt(dbCert);
                            tc.setCert(eDbCert, detail.getAuthType());
                        }
                    }
                }
                // tc refers to the entry from the last detail row; a master with no detail rows
                // leaves it null, and its last auth type is not applied.
                if (tc != null)
                    tc.setLastAuthType(master.getLastAuthType());
            }
        }

        // The load timer is logged after the callback returns, so the elapsed time includes the
        // caller's handling.
        callback.onResult(0, "성공");

        String TIMER_CERT_LOAD = DebugHelper.TIMER_CERT_LOAD;
        LogUtil.d(TIMER_CERT_LOAD, DebugHelper.timerElapsed(TIMER_CERT_LOAD));
    }

    /**
     * Finds the storage-0 entry for the DN; if there is none, an "otp" entry is created.
     * _serviceType is used both as the entry's first argument and as the auth type given to
     * setCert.
     */
    public static void refreshCert(String subjectDn, int _serviceType) {
        TotalCert oldTotalCert = getTotalCertificate(subjectDn, 0);
        if (oldTotalCert != null) {
            oldTotalCert.setCert(subjectDn, _serviceType);
        } else {
            TotalCert tc = new TotalCert(_serviceType, "otp", "");
            tc.setCert(subjectDn, _serviceType);
            mCerts.add(tc);
        }
    }

    public static void refreshCert(KSCertificateExt addedCert, int serviceType) {
        // The lookup storage comes from the certificate itself, 1 for cloud and 0 otherwise, while
        // the serviceType argument is what the new entry and setCert receive.
        int _serviceType = addedCert.isCloud() ? 1 : 0;
        TotalCert oldTotalCert = getTotalCertificate(addedCert.getSubject(), _serviceType);
        if (oldTotalCert == null) {
            LogUtil.d(TAG, "adding to list: " + addedCert.getSubject() + " / " + addedCert.isCloud());
            oldTotalCert = new TotalCert(serviceType, "cert", addedCert.isCloud() ? "c" : "s");
            oldTotalCert.setCert(addedCert, serviceType);
            mCerts.add(oldTotalCert);
        } else
            oldTotalCert.setCert(addedCert, serviceType);
    }

    /**
     * Returns false when no storage-0 entry exists or deleteAllCerts fails; the entry is removed
     * from mCerts only after a successful delete.
     */
    public static boolean deleteCert(String subjectDn) {
        TotalCert tc = getTotalCertificate(subjectDn, 0);

        if (tc == null || !tc.deleteAllCerts())
            return false;

        mCerts.remove(tc);

        return true;
    }

    /**
     * Forwards the cloud certificate id; the outcome reaches the callback only through the
     * manager's success or error lambdas.
     */
    public static void changeCloudCertPin(@NonNull TotalCert cert, @NonNull ProtectedData oldPin, @NonNull ProtectedData newPin, @NonNull MessageCallback callback) {
        mgr.changePwd(
                cert.getCert().getId(), oldPin, newPin,
                () -> callback.onResult(0, "인증서 간편비밀번호가 변경되었습니다."),
                e -> callback.onResult(-1, StringUtil.getCloudExceptionGuide(e)));
    }

    public static void checkCloudCertPin(@NonNull TotalCert cert, @NonNull ProtectedData pin, @NonNull MessageCallback callback) {
        mgr.checkPwd(cert.getCert().getId(), pin,
                () -> callback.onResult(0, "성공"),
                e -> callback.onResult(-1, StringUtil.getCloudExceptionGuide(e)));
    }

    /**
     * The entry leaves mCerts only when the cloud delete succeeds; on error the list is unchanged.
     */
    public static void deleteCloudCert(@NonNull TotalCert cert, @NonNull MessageCallback callback) {
        mgr.deleteCert(cert.getCert().getId(),
                () -> { mCerts.remove(cert); callback.onResult(0, "인증서가 삭제 되었습니다."); },
                e -> callback.onResult(-1, StringUtil.getCloudExceptionGuide(e)));
    }

    public static void unlockCloudCert(@NonNull TotalCert cert, @NonNull MessageCallback callback) {
        mgr.unlockCertificate(cert.getCert().getId(),
                () -> callback.onResult(0, "인증서 잠금이 해제 되었습니다."),
                e -> callback.onResult(-1, StringUtil.getCloudExceptionGuide(e)));
    }

    /**
     * A missing entry or certificate fails at once with -1. Success requires at least one exported
     * certificate and runs onSuccess instead of the callback, so the callback only ever reports
     * failures.
     */
    public static void downloadCert(TotalCert cert, ProtectedData secureDataOld, ProtectedData secureDataNew, Runnable onSuccess, final MessageCallback callback) {
        if (cert == null || cert.getCert() == null) {
            callback.onResult(-1, "인증서 다운로드 중 오류가 발생했습니다.\n잠시 후 다시 시도해주세요.");
            return;
        }
        mgr.exportCertificate(cert.getCert().getId(), secureDataOld, secureDataNew, (ExportedCertificate[] certs, Boolean requestFingerPrint) -> {
            if (certs.length > 0) {
                onSuccess.run();
            } else {
                callback.onResult(-1, "인증서 다운로드 중 오류가 발생했습니다.\n잠시 후 다시 시도해주세요.");
            }
        } , e -> {
            callback.onResult(-1, StringUtil.getCloudExceptionGuide(e));
        });
    }

    /**
     * After a successful import, the list is reloaded with serviceType 1 and success runs whatever
     * result code the reload reports. The callback sees only the unsupported-device case and
     * import errors. The PIN data is read from ActivityMain's static fields.
     */
    public static void uploadCert(KSCertificate cert, Runnable success, final MessageCallback callback) {
        if (!Util.isCloudSupported()) {
            callback.onResult(-1, "클라우드 기능을 지원하지 않는 기기입니다.");
            return;
        }
        Runnable refresh = () -> refreshCertList(1, (code, message) -> success.run());
        mgr.importCertificate(cert.getCertByteArray(), cert.getKeyByteArray(),
                cert.getKmCertByteArray(), cert.getKmKeyByteArray(),
                ActivityMain.mSecureDataOld,
                ActivityMain.mSecureDataNew,
                refresh, e -> {
                    e.printStackTrace();
                    callback.onResult(-1, StringUtil.getCloudExceptionGuide(e));
                });
    }

    /**
     * Returns null when no entry matches the DN and storage; otherwise certIndex is passed
     * straight to the entry.
     */
    @Nullable
    public static KSCertificateExt getKSCertificate(String subjectDn, int certIndex, int serviceType) {
        TotalCert tc = getTotalCertificate(subjectDn, serviceType);
        if (tc != null) {
            return tc.getCert(certIndex);
        }
        return null;
    }

    /**
     * Linear scan returning the first entry in list order whose DN matches exactly and whose
     * storage matches.
     */
    @Nullable
    public static TotalCert getTotalCertificate(String targetSubjectDN, int serviceType) {
        for (TotalCert tc : mCerts) {
            if (tc.getSubjectDn().equals(targetSubjectDN) && tc.isStorageMatched(serviceType)) {
                return tc;
            }
        }

        return null;
    }

    /**
     * serviceType 10 matches every certificate; a null oidFilter matches every OID.
     */
    @NonNull
    public static Vector<TotalCert> getTotalCertificateList(int serviceType, HashSet<String> oidFilter) {
        Vector<TotalCert> v = new Vector<>();
        for (TotalCert c : mCerts) {
            // Example: with serviceType 0 and a filter holding one OID, only entries that have a
            // certificate for 0 and whose OID is in the filter are returned, in list order.
            if ((10 == serviceType || c.hasCert(serviceType)) && (oidFilter == null || oidFilter.contains(c.getOID())))
                v.add(c);
        }
        return v;
    }

    /**
     * Takes the text between the first '=' and the first ',' and cuts it at "()" or "-". For
     * example, "cn=Kim()0012,ou=x" gives "Kim" and "cn=Lee-01,ou=x" gives "Lee". When both markers
     * appear, it cuts at "()" even if "-" comes first. A null or empty DN gives "".
     */
    public static String getCertOwnerName(String subjectDN) {
        if (StringUtil.isNull(subjectDN)) return "";

        // A DN with no comma, or with its first comma before the first '=', makes substring throw
        // StringIndexOutOfBoundsException, which getCertHistory turns into its empty fallback.
        String subjectManipulated = subjectDN.substring(subjectDN.indexOf('=') + 1, subjectDN.indexOf(','));

        int idxSeperator = subjectManipulated.indexOf("()");
        int idxSeperator2 = subjectManipulated.indexOf("-");

        if (idxSeperator < 0 && idxSeperator2 < 0) return subjectManipulated;
        else if (idxSeperator < 0) return subjectManipulated.substring(0, idxSeperator2);
        else if (idxSeperator2 < 0) return subjectManipulated.substring(0, idxSeperator);
        else
            return subjectManipulated.substring(0, idxSeperator);
    }

    /**
     * Rows come from queryAllUseHistory in the order it returns them. Owner names are gathered in
     * a HashSet, so "names" holds each name once in no fixed order.
     */
    @NonNull
    public static String getCertHistory(int limit, boolean isArrayOnly) {
        try {
            JSONObject retVal = new JSONObject();
            JSONArray dataJSONArr = new JSONArray();
            JSONArray namesJSONArr = new JSONArray();
            CertUseHistoryDAO certUseHistoryDao = new CertUseHistoryDAO();
            Vector<CertUseHistoryDTO> history = certUseHistoryDao.queryAllUseHistory(limit);
            HashSet<String> certOwnerNames = new HashSet<>();
            // A limit of zero or below, or one above the row count, means every returned row; for
            // example, limit 5 with 3 rows gives 3 and limit 0 with 7 rows gives 7.
            final int _limit = limit <= 0 || limit > history.size() ? history.size() : limit;
            for (int i = 0; i < _limit; i++) {
                final CertUseHistoryDTO certUseHistory = history.get(i);
                String certOwnerName = getCertOwnerName(certUseHistory.getSubjectDn());
                certOwnerNames.add(certOwnerName);

                JSONObject item = new JSONObject();
                item.put("name", certOwnerName);
                // A company name of "-" is replaced by the app name in the output.
                if (certUseHistory.getCompanyName().equals("-"))
                    item.put("companyName", certUseHistory.getAppName());
                else
                    item.put("companyName", certUseHistory.getCompanyName());
                item.put("result", certUseHistory.isSignSucceeded() ? "인증완료" : "인증실패");
                // The stored update time is parsed as a long; a non-numeric value throws and sends
                // the whole call to the fallback.
                item.put("date", Util.getDateTimeLocal(Long.parseLong(certUseHistory.getLastUpdateTime()), "yyyy.MM.dd kk:mm"));
                dataJSONArr.put(item);
            }
            // Array-only mode returns just the items and skips the names set.
            if (isArrayOnly) return dataJSONArr.toString();
            for (String certOwnerName : certOwnerNames)
                namesJSONArr.put(certOwnerName);
            retVal.put("names", namesJSONArr);
            retVal.put("data", dataJSONArr);
            return retVal.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, "getCertHistory error");
            e.printStackTrace();
            // The fallback keeps the same shape as a normal result, so callers can parse it either
            // way.
            return isArrayOnly ? "[]" : "{\"names\": [], \"data\": []}";
        }
    }
}
