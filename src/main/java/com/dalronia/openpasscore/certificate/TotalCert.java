/*
 * Holds one certificate's state per authentication method, with one slot each for password, PIN,
 * fingerprint and pattern, and answers certificate details, storage codes and lock counts from it.
 * Slots are filled by setCert, either with a KSCertificateExt or, for the OTP service type, with
 * only an OTP ID and a storage code; most read accessors take their data from the first filled
 * slot. The OTP overload of setCert stores no KSCertificateExt, so OTP paths branch before reading
 * a slot. The subject DN, or the OTP ID, is the key into the CertMaster, CertDetail, OtpMaster and
 * lock tables, so a slot must be filled before any database-backed call. Service type and detail
 * must be set before setCert, because the storage code it picks depends on them.
 */
package com.dalronia.openpasscore.certificate;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selvetra.ks.KSCertificate;
import com.selvetra.ks.KSCertificateManager;
import com.selvetra.ks.KSHex;
import com.dalronia.cloud.KSCertificateExt;
import com.dalronia.openpass.sksystemcrypto.SKUtil;
import com.dalronia.openpasscore.database.dao.CertDetailDAO;
import com.dalronia.openpasscore.database.dao.CertMasterDAO;
import com.dalronia.openpasscore.database.dao.OtpMasterDAO;
import com.dalronia.openpasscore.database.dto.CertAuthLockDTO;
import com.dalronia.openpasscore.database.dto.CertDetailDTO;
import com.dalronia.openpasscore.database.dto.CertMasterDTO;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.PreferencesUtil;
import com.dalronia.openpasscore.util.StringUtil;
import com.dalronia.openpasscore.util.Util;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TotalCert {
    private final String TAG = "TotalCert";

    /**
     * The _IDX_ constants are positions in mCerts, mAuthFailCount and mStorageType; _IDX_NONE
     * marks an auth type convAuthTypeIdx cannot map, and callers check for it before indexing.
     */
    private final int _IDX_NONE = -1;    // None
    private final int _IDX_PW = 0;       // Password
    private final int _IDX_PIN = 1;      // PIN
    private final int _IDX_FINGER = 2;   // Fingerprint
    private final int _IDX_PATTERN = 3;  // Pattern
    /**
     * _IDX_CNT sizes all three per-method arrays in reset, and getAuthType walks that many slots.
     */
    private final int _IDX_CNT = 4;

    private KSCertificateExt mCerts[]; // 동일 인증서의 각 인증수단 포맷
    private String mServiceDetail;

    /**
     * Counts are loaded from CertAuthLockManager in setCert and kept in step with it by
     * increaseFailCount and resetFailCount.
     */
    private int[] mAuthFailCount; // 각 인증수단의 실패횟수
    /**
     * Holds codes such as "N1", "H1"/"S1" or "H5"/"S5" chosen in setCert; for OTP entries a
     * non-empty code is what marks a method as registered in hasCert.
     */
    private String[] mStorageType; // 인증서의 각 인증수단별 저장타입

    /**
     * 0 means no method is recorded, and getLastAuthType then substitutes a default; reset sets it
     * to the constructor's authType.
     */
    private int mLastAuthType = 0;

    /**
     * Stays empty unless setCert(String, int) ran; for OTP it replaces the subject DN as the
     * database key.
     */
    private String mOtpId = "";
    private String mServiceType;

    public TotalCert(@NonNull KSCertificateExt x, String serviceType, String serviceDetail) {
        // A cloud entry goes into the PIN slot (12) and a local file certificate into the password
        // slot (11), which also becomes the last-used auth type through reset.
        int authType = x.isCloud() ? 12 : 11;
        reset(authType);
        // Service detail and type are set before setCert because setCert calls getCertYearType,
        // which reads both, to pick the storage code.
        setServiceDetail(serviceDetail);
        setServiceType(serviceType);
        setCert(x, authType);
    }

    /**
     * Leaves every slot empty; callers fill slots afterwards with one of the setCert overloads.
     */
    public TotalCert(int authType, String serviceType, String serviceDetail) {
        reset(authType);
        setServiceType(serviceType);
        setServiceDetail(serviceDetail);
    }

    /* authType : 11(비밀번호), 12(PIN), 13(지문), 14(패턴) */
    private int convAuthTypeIdx(int authType) {
        // Example: 13 maps to slot 2; 15 returns -1 after a debug log.
        switch (authType) {
            case 11:
                return _IDX_PW;
            case 12:
                return _IDX_PIN;
            case 13:
                return _IDX_FINGER;
            case 14:
                return _IDX_PATTERN;
            default:
                LogUtil.d(TAG, "[convAuthTypeIdx] Unknown authentication type");
                return _IDX_NONE;
        }
    }

    private String diffDate(String strDate0, String strDate1) {
        if (strDate0 == null || strDate1 == null || strDate0.length() == 0 || strDate1.length() == 0) {
            return "";
        }

        int year0, month0, day0, year1, month1, day1;
        year0 = Integer.parseInt(strDate0.substring(0, 4));
        month0 = Integer.parseInt(strDate0.substring(7, 8));
        day0 = Integer.parseInt(strDate0.substring(10, 12));

        year1 = Integer.parseInt(strDate1.substring(0, 4));
        month1 = Integer.parseInt(strDate1.substring(7, 8));
        day1 = Integer.parseInt(strDate1.substring(10, 12));

        try {
            Calendar dateA, dateB;
            dateA = Calendar.getInstance(Locale.KOREA);
            dateB = Calendar.getInstance(Locale.KOREA);

            dateA.set(year0, month0, day0);
            dateB.set(year1, month1, day1);

            long diff0, diff;
            diff0 = dateA.getTime().getTime();
            diff = dateB.getTime().getTime() - diff0;
            diff = diff / (86400 * 1000);

            return Long.toString(diff);
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Looks up the CertDetail row by subject DN and auth type, so it finds nothing useful until a
     * slot or the OTP ID gives getSubjectDn a value.
     */
    @Nullable
    private CertDetailDTO getCertDetailData(int authType) {
        CertDetailDAO dao = new CertDetailDAO();
        return dao.queryCertDetailData(getSubjectDn(), authType);
    }

    private CertMasterDTO getCertMasterData() {
        CertMasterDAO dao = new CertMasterDAO();
        return dao.queryCertMasterData(getSubjectDn());
    }

    /**
     * Unknown auth types are dropped silently here, whereas setCert logs them.
     */
    private void setCertStorageType(@NonNull String storageType, int authType) {
        int index = convAuthTypeIdx(authType);
        if (_IDX_NONE != index)
            mStorageType[index] = storageType;
    }

    /*
     * 현재 인증서와 시리얼 넘버 비교
     * 입력받은 serial number가 클 경우 음수 반환
     * 현재 serial number가 클 경우 양수 반환
     * 동일한 serial number일 경우 0 반환
     */

    public int compareSerialInt(String serial) {
        // Serials are compared as decimal ints; an empty input or a value that does not parse,
        // including an empty current serial, returns 0, the same as equal. Example: a current
        // serial of hex "01 2A" gives 298 through getSerialNumberInt, so comparing with "300"
        // returns -2.
        if (StringUtil.isNull(serial)) return 0;

        int nSerial0 = 0, nSerial1 = 0;
        try {
            nSerial0 = Integer.parseInt(getSerialNumberInt());
            nSerial1 = Integer.parseInt(serial);
        } catch (Exception e) {
            return 0;
        }
        return nSerial0 - nSerial1;
    }

    /**
     * Removes the master and detail rows by subject DN, then the OtpMaster row or, for a type-1
     * certificate with a key file, the files; each step runs even if an earlier one failed, and
     * the result is true only if all of them succeed.
     */
    public boolean deleteAllCerts() {
        boolean masterResult, detailResult, result = false;
        masterResult = new CertMasterDAO().deleteCertMasterData(getSubjectDn());
        if (!masterResult) {
            LogUtil.d(TAG, "ERR: Deleting CertMaster data.");
        }
        detailResult = new CertDetailDAO().deleteCertDetailData(getSubjectDn());
        if (!detailResult) {
            LogUtil.d(TAG, "ERR: Deleting CertDetail data.");
        }
        result = detailResult && masterResult;

        if (isOTP()) {
            result = new OtpMasterDAO().deleteOtpMasterData(getSubjectDn()) && result;
        } else if (1 == getCertYearType() && mCerts[0].cert.isKeyFileExist()) {
            // A nonzero return from KSCertificateManager.deleteCert counts as failure.
            if (0 != KSCertificateManager.deleteCert(getCert(11).cert)) {
                // 전자서명 인증서 삭제 실패
                LogUtil.d(TAG, "ERR: Deleting certificate in file system.");
                result = false;
            }
        }

        // reset runs last because every deletion above is keyed on getSubjectDn, which becomes
        // empty once the slots and OTP ID are cleared.
        reset(11);
        return result;
    }

    /**
     * For non-OTP entries the type-1 password and the type-5 PIN are kept: deleting them returns
     * false before the database is touched.
     */
    public boolean deleteCert(int authType) {
        int index = convAuthTypeIdx(authType);
        if (!isOTP()) {
            if (_IDX_NONE == index) return false;

            // 전자서명 인증서의 비밀번호는 삭제 예외 처리
            if (11 == authType && 1 == getCertYearType())
                return false;
            // 은행용 인증서의 PIN은 삭제 예외 처리
            if (12 == authType && 5 == getCertYearType())
                return false;
        }

        // The database row is removed first, and the in-memory slot and storage code are cleared
        // only if that succeeds, so a failed delete leaves this object unchanged.
        CertDetailDAO certDetailDAO = new CertDetailDAO();
        if (!certDetailDAO.deleteCertDetailData(getSubjectDn(), authType)) {
            // CertDetail 테이블의 인증서 인증타입 데이터 삭제 실패
            return false;
        }

        mCerts[index] = null;
        mStorageType[index] = null;

        // The fallback goes through setLastAuthType, which takes effect and is persisted only when
        // the fallback slot is filled.
        if (getLastAuthType() == authType) {
            // 최근 인증타입을 삭제한 경우
            if (1 == getCertYearType())
                // 전자서명 인증서는 기본 전자서명 인증수단으로 최근 인증수단 적용
                setLastAuthType(11);
            else
                // 은행용 인증서는 기본 클라우드 인증수단으로 최근 인증수단 적용
                setLastAuthType(12);
        }
        return true;
    }

    /**
     * Reads the in-memory count loaded by setCert; unknown types give 0.
     */
    public int getAuthFailCount(int authType) {
        int index = convAuthTypeIdx(authType);
        if (_IDX_NONE != index)
            return mAuthFailCount[index];

        return 0;
    }

    /**
     * Key-management certificate bytes come only from local file certificates; cloud and OTP
     * entries return null.
     */
    public byte[] getBinKmCert() {
        if (isCloud() || isOTP()) {
            return null;
        }

        KSCertificateExt certExt = getCert();
        if (null != certExt.cert) {
            KSCertificate cert = certExt.cert;
            return cert.getKmCertByteArray();
        }
        return null;
    }

    public byte[] getBinKmKey() {
        if (isCloud() || isOTP()) {
            return null;
        }

        KSCertificateExt certExt = getCert();
        if (null != certExt.cert) {
            KSCertificate cert = certExt.cert;
            return cert.getKmKeyByteArray();
        }
        return null;
    }

    /**
     * For OTP with a non-empty ID, the bytes of the OTP ID are returned, encoded with the platform
     * default charset; cloud entries return null.
     */
    public byte[] getBinSignCert() {
        if (isOTP() && StringUtil.isNotNull(mOtpId)) {
            return mOtpId.getBytes();
        } else if (isCloud()) {
            return null;
        }

        KSCertificateExt certExt = getCert();
        if (null != certExt.cert) {
            KSCertificate cert = certExt.cert;
            return cert.getCertByteArray();
        }
        return null;
    }

    /**
     * OTP and cloud entries give no signing key; otherwise the key bytes come from the first
     * filled slot.
     */
    public byte[] getBinSignKey() {
        if (isOTP() && StringUtil.isNotNull(mOtpId)) {
            return null;
        } else if (isCloud()) {
            return null;
        }

        KSCertificateExt certExt = getCert();
        if (null != certExt.cert) {
            KSCertificate cert = certExt.cert;
            return cert.getKeyByteArray();
        }
        return null;
    }

    /**
     * Returns the first filled slot in index order (password, PIN, fingerprint, pattern), the same
     * lookup as getCertForCommonData.
     */
    @Nullable
    public KSCertificateExt getCert() {
        for (KSCertificateExt tempCert : mCerts) {
            if (null != tempCert)
                return tempCert;
        }
        return null;
    }

    @Nullable
    public KSCertificateExt getCert(int authType) {
        int index = convAuthTypeIdx(authType);
        if (_IDX_NONE != index) {
            return mCerts[index];
        }
        LogUtil.e(TAG, "[getCert] Invalid Authentication Type.");
        return null;
    }

    public String getCertId() {
        return getCert().getId();
    }

    @NonNull
    public String getCertHashHex() {
        KSCertificateExt x = getCertForCommonData();
        return (null != x && null != x.cert) ? getCertForCommonData().cert.getCertHashHex() : "";
    }

    /**
     * Builds a bitmask from the filled slots: password 1, PIN 2, fingerprint 4, pattern 8.
     * Example: password and fingerprint filled give 5.
     */
    public int getAuthType() {
        int authType = 0;

        for (int i = 0, bitmask = 0x0001; i < _IDX_CNT; i++, bitmask = bitmask << 1) {
            if (null != mCerts[i])
                authType = authType | bitmask;
        }
        return authType;
    }

    /**
     * Reads count and time from CertAuthLockManager, not from the in-memory counts.
     */
    public CertAuthLockDTO getLockInfo(int authType) {
        return CertAuthLockManager.getAuthFailCountAndTime(getSubjectDn(), authType);
    }

    /**
     * Takes the value of the first comma-separated part of the issuer DN. Example: "cn=ABC
     * CA,o=Org,c=KR" gives "ABC CA".
     */
    @NonNull
    public String getIssuerCn() {
        KSCertificateExt x = getCertForCommonData();
        if (x == null) {
            return "";
        }

        String issuer = x.getIssuer();

        return issuer.split("\\,")[0].split("\\=")[1];
    }

    @NonNull
    public String getIssuerDn() {
        return (null != getCertForCommonData()) ? getCertForCommonData().getIssuer() : "";
    }

    /**
     * Finds "o=" without regard to case and returns the text up to the next comma; when no comma
     * follows, substring throws, which is caught and gives "". Example: "cn=ABC,o=Org,c=KR" gives
     * "Org".
     */
    @NonNull
    public String getIssuerName() {
        if (isOTP()) return "ExampleCA";

        KSCertificateExt x = getCertForCommonData();
        if (null == x) return "";

        String issuer = x.getIssuer();

        try {
            String s = "o=";
            int idxS = issuer.toLowerCase().indexOf(s);
            int idxE = issuer.indexOf(',', idxS + s.length());

            return issuer.substring(idxS + s.length(), idxE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * OTP entries read the company name from the OtpMaster row instead of from a certificate.
     */
    @NonNull
    public String getIssuerOrg() {
        if (isOTP())
            return new OtpMasterDAO().queryOtpMasterData(getSubjectDn()).getCompanyName();

        KSCertificateExt x = getCertForCommonData();
        try {
            return (null != x && null != x.cert) ? getCertForCommonData().cert.getIssuerOrg() : "";
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * The CertDetail row stores the key ID as a string, which is passed through SKUtil.b642bin; a
     * missing row or an empty value gives null.
     */
    public byte[] getKeyIdInTA(int authType) {
        CertDetailDTO certDetailDTO = getCertDetailData(authType);

        if (certDetailDTO != null && !StringUtil.isNull(certDetailDTO.getKeyIdInTA())) {
            return SKUtil.b642bin(certDetailDTO.getKeyIdInTA());
        }
        return null;
    }

    /**
     * Paths are returned only for year type 1 with a local certificate; every other case gives
     * null.
     */
    public String getCertPath() {
        KSCertificateExt x = getCertForCommonData();
        if (null == x || null == x.cert || !(getCertYearType() == 1))
            return null;

        return x.cert.getCertPath();
    }

    public String getKeyPath() {
        KSCertificateExt x = getCertForCommonData();
        if (null == x || null == x.cert || !(getCertYearType() == 1))
            return null;

        return x.cert.getKeyPath();
    }

    /**
     * The alias column of the fingerprint (13) detail row holds the keystore alias; returns null
     * when no fingerprint method is registered.
     */
    @Nullable
    public String getKeystoreAliasName() {
        if (!hasCert(13))
            return null;

        return getCertDetailData(13).getKeystoreAliasName();
    }

    public String getProtectionType(int authType) {
        return getCertDetailData(authType).getProtectionType();
    }

    public String getServiceDetail() {
        return mServiceDetail;
    }

    /**
     * With no recorded type, year type 5 defaults to PIN (12) and others to password (11), the
     * same defaults deleteCert falls back to.
     */
    public int getLastAuthType() {
        if (0 == mLastAuthType) {
            LogUtil.d(TAG, "[getLastAuthType] Unknown authentication type");
            if (getCertYearType() == 5)
                return 12;
            else
                return 11;
        }
        return mLastAuthType;
    }

    public String getServiceType() {
        return mServiceType;
    }

    /**
     * Prefers the storage code of the last-used method, then the first non-null code in slot
     * order; "N1" is returned when no slot has a code or the last-used type is unknown.
     */
    @Nullable
    public String getCertStorageType() {
        int index = convAuthTypeIdx(getLastAuthType());
        if (_IDX_NONE != index) {
            if (null != mStorageType[index])
                return mStorageType[index];

            for (String val : mStorageType) {
                if (null != val)
                    return val;
            }
            // 인증서가 없음
            return "N1";

        } else {
            LogUtil.d(TAG, "[getCertStorageType] Unknown authentication type");

            return "N1";
        }
    }

    /**
     * The pattern type is stored as a number in the alias column of the pattern (14) detail row;
     * -1 means no pattern is registered or the stored value does not parse.
     */
    public int getPatternType() {
        // 패턴 인증설정이 되어 있지 않은 경우 (-1)
        if (!hasCert(14))
            return -1;

        CertDetailDAO dao = new CertDetailDAO();
        CertDetailDTO dto = dao.queryCertDetailData(getSubjectDn(), 14);
        int patternType;
        try {
            patternType = Integer.parseInt(dto.getKeystoreAliasName());

        } catch (Exception e) {
            // Invalid pattern type
            e.printStackTrace();
            patternType = -1; // 패턴설정이 안된 것으로 처리함
        }

        return patternType;
    }

    /**
     * Uses the same weights as getAuthType but counts through hasCert, so for OTP entries it
     * reflects storage codes and the OTP ID rather than stored certificates.
     */
    public int getRegisteredAuth() {
        int counter = 0;
        if (hasCert(11)) counter++;
        if (hasCert(13)) counter += 4;
        if (hasCert(12)) counter += 2;
        if (hasCert(14)) counter += 8;
        return counter;
    }

    @NonNull
    public String getNotAfter() {
        return (null != getCertForCommonData()) ? Util.getDateTimeLocalWithDefaultFormat(getCertForCommonData().getNotAfter().getTime()) : "";
    }

    @NonNull
    public String getNotBefore() {
        // The OTP issue date comes from the OtpMaster row; 0 means none is recorded and yields "".
        if (isOTP()) {
            long issuedDate = new OtpMasterDAO().queryOtpMasterData(getSubjectDn()).getIssueDate();
            if (0 == issuedDate) return "";
            return Util.getDateTimeLocalWithDefaultFormat(issuedDate);
        }

        return (null != getCertForCommonData()) ? Util.getDateTimeLocalWithDefaultFormat(getCertForCommonData().getNotBefore().getTime()) : "";
    }

    @NonNull
    public String getOID() {
        return (getCertForCommonData() != null) ? getCertForCommonData().getObjectId() : "";
    }

    @NonNull
    public String getPolicy() {
        KSCertificateExt x = getCertForCommonData();
        if (x == null) {
            return "";
        }

        // KSCertificateExt.getPolicy names the policy of a cloud entry and of a local file alike.
        return x.getPolicy();
    }

    /**
     * Returns the same object ID as getOID.
     */
    @NonNull
    public String getPolicyNumString() {
        return (getCertForCommonData() != null) ? getCertForCommonData().getObjectId() : "";
    }

    @Nullable
    public byte[] getPublicKey() {
        return (null != getCertForCommonData() && null != getCertForCommonData().cert) ? getCertForCommonData().cert.getPublicKey() : null;
    }

    @NonNull
    public String getPublicKeyHexUpper() {
        if (isOTP()) return "";

        byte[] publicKey = getPublicKey();
        return (null != publicKey) ? KSHex.encodeUpper(publicKey) : "";
    }

    @NonNull
    public String getHashedCertHex() {
        if (isOTP()) return "";

        KSCertificateExt x = getCertForCommonData();
        return (null != x && null != x.cert) ? getCertForCommonData().cert.getCertHashHex() : "";
    }

    /**
     * The serial is read as hex with spaces removed and returned in decimal; text that is not hex
     * or a value outside int range gives "". Example: "01 2A" becomes "012A", then "298".
     */
    @NonNull
    public String getSerialNumberInt() {
        KSCertificateExt x = getCertForCommonData();
        if (x == null) {
            return "";
        }

        String strInfo = "";

        try {
            strInfo = x.getSerial();
            strInfo = strInfo.replace(" ", "");
            try {
                strInfo = String.valueOf(Integer.parseInt(strInfo, 16));
            } catch (Exception e) {
                e.printStackTrace();
                strInfo = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            strInfo = "";
        }
        return strInfo;
    }

    @NonNull
    public String getSignatureAlgorithm() {
        KSCertificateExt x = getCertForCommonData();
        return (null != x && null != x.cert) ? getCertForCommonData().cert.getSignatureAlgorithm() : "";
    }

    /**
     * This value is the key for every DAO and lock-manager call in this class.
     */
    @NonNull
    public String getSubjectDn() {
        if (isOTP()) {
            return mOtpId;
        }
        return (getCertForCommonData() != null) ? getCertForCommonData().getSubject() : "";
    }

    /**
     * OTP names are the part of the OTP ID before "@"; other names come from the certificate
     * subject through TotalCertManager.
     */
    @NonNull
    public String getSubjectName() {
        if (isOTP()) {
            return null != mOtpId ? mOtpId.split("@")[0] : "";
        }
        return (getCertForCommonData() != null) ? TotalCertManager.getCertOwnerName(getCertForCommonData().getSubject()) : "";
    }

    /**
     * Adds one token for each registered PIN, fingerprint or pattern method with a non-empty
     * protection type: its first letter plus "PI", "FI" or "PA", then "|". Example: PIN with "tap"
     * and fingerprint with "zbox" give "tPI|zFI|", placed after the certificate's user notice and
     * "</br>".
     */
    public String getUserNotice() {
        String tmp;

        KSCertificateExt x = getCertForCommonData();
        if (x != null && x.cert != null) {
            tmp = "";
            int[] typeArr = {12, 13, 14};
            String[] tmpArr = {"PI", "FI", "PA"};

            for (int i = 0; i < typeArr.length; i++) {
                int type = typeArr[i];
                if (hasCert(type)) {
                    if (StringUtil.isNotNull(getProtectionType(type))) {
                        tmp += getProtectionType(type).substring(0, 1) + tmpArr[i] + "|";
                    }
                }
            }
        } else {
            tmp = "";
        }

        return ((x != null && x.cert != null) ? (getCertForCommonData().cert.getUserNoticeStr() + "</br>") : "") + tmp;
    }

    @NonNull
    public String getVersion() {
        KSCertificateExt x = getCertForCommonData();
        return (null != x && null != x.cert) ? getCertForCommonData().cert.getVersion() : "";
    }

    @Nullable
    public byte[] getVidMsg() {
        KSCertificateExt x = getCertForCommonData();
        return (null != x && null != x.cert) ? getCertForCommonData().cert.getVidMsg() : null;
    }

    @NonNull
    public String getVidMsgHexUpper() {
        if (isOTP()) return "";

        byte[] vid = getVidMsg();

        return (null != vid) ? KSHex.encodeUpper(vid) : "";
    }

    /**
     * For OTP, a method counts as registered when both its storage code and the OTP ID are
     * non-empty; otherwise its slot must hold a certificate.
     */
    public boolean hasCert(int authType) {
        int index = convAuthTypeIdx(authType);

        if (isOTP()) {
            return StringUtil.isNotNull(mStorageType[index]) && StringUtil.isNotNull(mOtpId);
        } else if (_IDX_NONE != index && null != mCerts[index]) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The new count is persisted at once, so a later instance reloads it in setCert and the lock
     * state carries over.
     */
    public void increaseFailCount(int authType) {
        int index = convAuthTypeIdx(authType);
        if (_IDX_NONE != index) {
            mAuthFailCount[index] = mAuthFailCount[index] + 1;
            CertAuthLockManager.saveOrUpdateAuthFailCount(getSubjectDn(), authType, mAuthFailCount[index]);
        }
    }

    /**
     * False for every OTP entry; otherwise decided by the first filled slot.
     */
    public boolean isCloud() {
        return !isOTP() && getCertForCommonData() != null && getCertForCommonData().isCloud();
    }

    public boolean isExpired() {
        if (isOTP()) return false;

        KSCertificateExt x = getCertForCommonData();

        return (null != x && x.isExpired());
    }

    /**
     * Returns -1 when expired, 0 when expiring within 30 days and 1 otherwise; OTP entries and
     * objects with no filled slot report 1, and local certificates leave the check to
     * KSCertificate.
     */
    public int isExpiredTime() {
        if (isOTP()) return 1;

        KSCertificateExt x = getCertForCommonData();
        if (null == x) return 1;

        if (!x.isCloud()) return x.cert.isExpiredTime();

        // 클라우드 인증서는 만료일시로 직접 계산
        Calendar notAfter = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        notAfter.setTime(x.getNotAfter());
        return isExpiredTime(notAfter);
    }

    /**
     * Example: a notAfter 10 days ahead gives a difference of 864,000,000 ms, below the
     * 2,592,000,000 ms of 30 days, so 0 is returned. An exception also falls through to 0.
     */
    private int isExpiredTime(Calendar calendar) {
        try {
            Calendar todayDateTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            long diffTime = calendar.getTimeInMillis() - todayDateTime.getTimeInMillis();

            //이미 만료된 인증서
            if (diffTime < 0) return -1;

            //유효기간 30일 초과
            if (diffTime > 30L * 24 * 60 * 60 * 1000) return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @NonNull
    public String isExpiredYn() {
        return isExpired() ? "Y" : "N";
    }

    //해당 인증 수단이 잠긴지 확인
    public boolean isLocked(int authType) {
        return CertAuthLockManager.isLocked(getSubjectDn(), authType);
    }

    //해당 인증 수단이 잠긴지 확인
    public boolean isLocked(CertAuthLockDTO certAuthLockDTO) {
        return CertAuthLockManager.isLocked(certAuthLockDTO);
    }

    /**
     * Compares the protection type in the CertDetail row with "tap"; the next method does the same
     * with "zbox".
     */
    public boolean isProtectionTap(int authType) {
        return getProtectionType(authType).equals("tap");
    }

    public boolean isProtectionZKeyBox(int authType) {
        return getProtectionType(authType).equals("zbox");
    }

    /**
     * Storage type 1 matches cloud entries and 0 matches local ones; any other value matches
     * neither.
     */
    public boolean isStorageMatched(int storageType) {

        if (isCloud()) {
            if (storageType == 1)
                return true;
            else
                return false;
        } else {
            if (0 == storageType)
                return true;
            else
                return false;
        }
    }

    /**
     * Service type "otp" switches most accessors to the OTP ID and OtpMaster data.
     */
    public boolean isOTP() {
        return "otp".equals(mServiceType);
    }

    /**
     * Replaces all per-method arrays and the OTP ID but keeps service type and detail; authType
     * becomes the last-used method without being persisted.
     */
    public void reset(int authType) {
        mCerts = new KSCertificateExt[_IDX_CNT];
        mOtpId = "";
        mAuthFailCount = new int[_IDX_CNT];
        mStorageType = new String[_IDX_CNT];
        mLastAuthType = authType;
    }

    // 인증 실패 횟수를 초기화
    public void resetFailCount(int authType) {
        // Clears both the in-memory count and the stored count kept by CertAuthLockManager.
        int index = convAuthTypeIdx(authType);
        if (_IDX_NONE != index) {
            mAuthFailCount[index] = 0;
            CertAuthLockManager.resetAuthFailCount(getSubjectDn(), authType);
        }
    }

    /**
     * Puts the certificate in the method's slot, loads its fail count by subject, and picks a
     * storage code: the type-1 password gets "N1", other type-1 methods get "H1" or "S1", and
     * type-5 methods get "H5" or "S5", depending on whether the TZ_PROTECTION_TYPE preference
     * (default "TEE") contains "TEE".
     */
    public void setCert(@NonNull KSCertificateExt x, int authType) {
        int index = convAuthTypeIdx(authType);
        if (_IDX_NONE != index) {
            mCerts[index] = x;
            CertAuthLockDTO certAuthLockDTO = CertAuthLockManager.getAuthFailCountAndTime(x.getSubject(), authType);
            mAuthFailCount[index] = certAuthLockDTO.getFailCount();
            String strProtectionType = PreferencesUtil.getString("TZ_PROTECTION_TYPE", "TEE");
            String protectionTypeCert = strProtectionType.contains("TEE") ? "H1" : "S1";
            String protectionTypeBank = strProtectionType.contains("TEE") ? "H5" : "S5";

            if (1 == getCertYearType()) {
                if (11 == authType)
                    setCertStorageType("N1", authType);
                else
                    setCertStorageType(protectionTypeCert, authType);
            } else {
                setCertStorageType(protectionTypeBank, authType);
            }

        } else {
            LogUtil.e(TAG, "[setCert] Invalid Authentication Type.");
        }
    }

    /**
     * Binds the object to one OTP ID: if a different non-empty ID is already held, it returns
     * null, and an unknown auth type is logged but still returns this unchanged. OTP methods get
     * "H5" or "S5" from the same preference.
     */
    public TotalCert setCert(@NonNull String otpId, int authType) {
        if (StringUtil.isNotNull(mOtpId) && !mOtpId.equals(otpId)) {
            LogUtil.e(TAG, "[setCert] OTP ID does not match.");
            return null;
        }
        int index = convAuthTypeIdx(authType);
        if (index == _IDX_NONE) {
            LogUtil.e(TAG, "[setCert] Invalid Authentication Type.");
        } else {
            mOtpId = otpId;
            CertAuthLockDTO certAuthLockDTO = CertAuthLockManager.getAuthFailCountAndTime(otpId, authType);
            mAuthFailCount[index] = certAuthLockDTO.getFailCount();
            String strProtectionType = PreferencesUtil.getString("TZ_PROTECTION_TYPE", "TEE");
            String protectionTypeBank = strProtectionType.contains("TEE") ? "H5" : "S5";

            setCertStorageType(protectionTypeBank, authType);
        }
        return this;
    }

    /**
     * Ignored for unregistered methods; otherwise the choice is kept in memory and written to the
     * CertMaster row.
     */
    public void setLastAuthType(int authType) {
        if (!hasCert(authType)) {
            return;
        }

        mLastAuthType = authType;
        CertMasterDAO dao = new CertMasterDAO();
        dao.updateLastUsedAuthType(getSubjectDn(), authType);

    }

    /**
     * Returns false without writing when no pattern method is registered.
     */
    public boolean setPatternType(int patternType) {
        // 패턴 인증설정이 되어 있지 않은 경우
        if (!hasCert(14))
            return false;
        CertDetailDAO dao = new CertDetailDAO();
        return dao.updateCertDetailData(getSubjectDn(), 14, String.valueOf(patternType));

    }

    public void setServiceDetail(String serviceDetail) {
        mServiceDetail = serviceDetail;
    }

    public void setServiceType(String serviceType) {
        mServiceType = serviceType;
    }

    /**
     * Common fields such as subject, issuer and validity come from the first filled slot in index
     * order; null when every slot is empty.
     */
    @Nullable
    private KSCertificateExt getCertForCommonData() {
        for (KSCertificateExt tempCert : mCerts) {
            if (null != tempCert)
                return tempCert;
        }
        return null;
    }

    /**
     * Returns 1 for service detail "s" or "c" and 5 for anything else, including every OTP entry.
     * Type 1 keeps its password and exposes file paths, while type 5 keeps its PIN.
     */
    public int getCertYearType() {
        if (isOTP()) return 5;

        if (!getServiceDetail().equals("s") && !getServiceDetail().equals("c"))
            return 5;
        else
            return 1;
    }
}
