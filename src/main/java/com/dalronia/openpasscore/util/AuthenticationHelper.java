/*
 * Decides whether a certificate authentication request may go ahead, and checks or changes the
 * authentication value behind a certificate. A request first passes returnIfNotAvaliableRequest,
 * which answers and finishes the service itself when it cannot proceed. changeAuthValue and
 * checkAuthValue then find the certificate, require it to hold the auth type and not be locked,
 * and apply the PIN or password rules. The value then goes either to KSCertificateManager
 * (year-type 1 certificates with type 11) or to SecureStorageWrapper.changePin, installing
 * certificates through CertInstaller first when no TA is loaded. mLastMsg carries the user-facing
 * message for the last step, and mPendingFlag carries an install callback's result back to the
 * waiting thread.
 */
package com.dalronia.openpasscore.util;

import android.os.Bundle;

import com.selvetra.ks.KSCertificateManager;
import com.zenvotro.cert.ca.KSException;
import com.zenvotro.cert.ca.KSUtil;
import com.dalronia.openpass.sksystemcrypto.SKSystemHash;
import com.dalronia.openpasscore.SecureStorageWrapper;
import com.dalronia.openpasscore.certificate.CertAuthLockManager;
import com.dalronia.openpasscore.certificate.CertInstaller;
import com.dalronia.openpasscore.certificate.CertManager;
import com.dalronia.openpasscore.certificate.TotalCert;
import com.dalronia.openpasscore.certificate.TotalCertManager;
import com.dalronia.openpasscore.common.Constant;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.common.SKResult;
import com.dalronia.openpasscore.database.dto.CertAuthLockDTO;
import com.dalronia.openpasscore.devtool.DebugHelper;
import com.dalronia.openpasscore.service.ClientContext;
import com.dalronia.openpasscore.service.response.ServiceResponser;
import com.zenvotro.cert.ca.SecureData;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stateful helper: the int results of its public methods are paired with getLastMsg, which is read
 * after the call returns.
 */
public class AuthenticationHelper {

    /**
     * Eagerly built single instance, so mLastMsg and mPendingFlag are shared by every caller and
     * every thread that uses the helper.
     */
    private static final AuthenticationHelper mInstance = new AuthenticationHelper();

    public static AuthenticationHelper getInstance() {
        return mInstance;
    }

    private final String TAG = "AuthenticationHelper";
    private final String PENDING_FLAG_TURN_ON = "ON";
    /**
     * Holds "ON" while a CertInstaller callback is pending; the callback replaces it with its int
     * result as a decimal string, which the waiting caller parses. changeAuthValue and
     * checkAuthValue reset it to "ON" before each run.
     */
    private final AtomicReference<String> mPendingFlag = new AtomicReference<>(PENDING_FLAG_TURN_ON);
    /**
     * Null after a passing rule check, a success text after lock or certificate checks, otherwise
     * the error text for the step that failed.
     */
    private String mLastMsg;

    private AuthenticationHelper() {
        // Nothing to do
    }

    /**
     * Validates the new value, then asks secure storage to swap curVal for newVal. Returns 0 on
     * success (fail count reset), -2 for a wrong current value (fail count raised), -1 for a rule
     * failure or code 1120, and any other storage code unchanged. If a KSException escapes before
     * changePin returns, the result stays at its initial -1.
     */
    private int changeAuthValueInTa(TotalCert tCert, int authType, SecureData curVal, SecureData newVal) {
        final String TIMER_CHANGE_AUTH_VAL_SESSION = DebugHelper.TIMER_CHANGE_AUTH_VAL_TA + DebugHelper.TIMER_SESSION_OPEN;
        final String TIMER_CHANGE_AUTH_VALUE = DebugHelper.TIMER_CHANGE_AUTH_VAL_TA + DebugHelper.TIMER_TA_OPERATION;
        int pwCheckValue = -1;

        DebugHelper.timerStart(TIMER_CHANGE_AUTH_VALUE);

        // 인증값 등록을 위한 룰셋 검사
        mLastMsg = validateAuthValueRule(authType, newVal, null);

        // A rule failure returns -1 before secure storage is touched. The null confirmation means
        // a password is checked with the single-value rule only.
        if (mLastMsg != null) {
            LogUtil.d(TIMER_CHANGE_AUTH_VALUE, DebugHelper.timerElapsed(TIMER_CHANGE_AUTH_VALUE));
            return pwCheckValue;
        }

        try {
            byte[] curValData = curVal.getData();
            byte[] newValData = newVal.getData();

            // Both values are converted, so the stored form and the presented form are the same
            // 7-byte digest prefix whatever the length of the raw input.
            if (authType == 14) {
                // 사용자가 입력한 인증값을 해시하여 저장한다.
                curValData = convertPatternAuthValue(curValData);
                newValData = convertPatternAuthValue(newValData);
            }

            // checkAuthValueInTa passes the same value as both arguments, so a plain check runs
            // through this same call.
            pwCheckValue = SecureStorageWrapper.getInstance().changePin(tCert, authType, curValData, newValData);

            if (pwCheckValue == 0) {
                if (curVal.equals(newVal)) {
                    mLastMsg = StringUtil.getMessage(StringUtil.MSG_LIST.COMMON_MSG_COMPLETED);
                } else {
                    mLastMsg = StringUtil.getMessage(StringUtil.MSG_LIST.COMMON_MSG_COMPLETED);
                }
                // Only a full success clears the failure counter for this auth type.
                tCert.resetFailCount(authType);
            } else if (pwCheckValue == 1120) {
                // 1120 is folded into the generic -1, so callers cannot tell it apart from a rule
                // failure except by the message.
                mLastMsg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_TAP_ACCESS_FAILED);
                LogUtil.d(TIMER_CHANGE_AUTH_VAL_SESSION, DebugHelper.timerElapsed(TIMER_CHANGE_AUTH_VAL_SESSION));
                pwCheckValue = -1;
            } else if (pwCheckValue == -2) {
                // -2 is returned as-is so callers can tell a wrong value from other failures.
                mLastMsg = StringUtil.getMessage(StringUtil.MSG_LIST.CERT_AUTH_INVALID_VALUE, authType);
                tCert.increaseFailCount(authType);
            } else {
                // Any other storage code reaches the caller unchanged, with a generic message.
                mLastMsg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_UNEXPECTED);
            }
        } catch (KSException e) {
            e.printStackTrace();
            mLastMsg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_SECUREDATA_EXCEPTION);
        }

        LogUtil.d(TIMER_CHANGE_AUTH_VALUE, DebugHelper.timerElapsed(TIMER_CHANGE_AUTH_VALUE));

        return pwCheckValue;
    }

    /**
     * Copies the secret bytes out, runs the byte-level PIN rule and maps every nonzero code (1 to
     * 4) to one guidance message. It returns null on a pass and leaves mLastMsg to its caller.
     */
    private String checkPinRule(SecureData value) {
        String ruleCheckMsg = null;

        try {
            byte[] data = value.getData();
            int pinRuleResult = checkPinRule(data);
            // The plaintext copy is zeroed right after the rule runs, before the result is
            // interpreted.
            Util.memFillZero(data);

            if (pinRuleResult == 1 || pinRuleResult == 2 || pinRuleResult == 3 || pinRuleResult == 4) {
                ruleCheckMsg = StringUtil.getMessage(StringUtil.MSG_LIST.RULE_CHECk_FAILED_COMPREHENSIVE_GUIDE_PIN);
            }
        } catch (KSException e) {
            ruleCheckMsg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_SECUREDATA_EXCEPTION);
        }

        return ruleCheckMsg;
    }

    /**
     * Single-entry password check: null bytes get the empty-password message, and anything else
     * goes to KSUtil.isValidPasswordEx. Unlike the PIN variant, it also stores its result in
     * mLastMsg.
     */
    private String checkPwRule(SecureData value) {
        String ruleCheckMsg = null;
        byte[] pw = null;

        try {
            pw = value.getData();

            // Only a null array counts as empty here; a zero-length array goes on to the
            // validator.
            if (pw == null) {
                ruleCheckMsg = StringUtil.getMessage(StringUtil.MSG_LIST.RULE_CHECK_FAILED_EMPTY_PW);
            } else {
                try {
                    if (!KSUtil.isValidPasswordEx(pw)) {
                        ruleCheckMsg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_AUTH_CHECK_RULE_FAILED_PW);
                    }
                } catch (KSException e) {
                    // An exception from the validator is reported the same way as a rule failure.
                    ruleCheckMsg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_AUTH_CHECK_RULE_FAILED_PW);
                }
            }
        } catch (KSException e) {
            e.printStackTrace();
            ruleCheckMsg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_SECUREDATA_EXCEPTION);
        }

        // Runs after both the success path and the exception path, so the copied password is
        // cleared either way.
        Util.memFillZero(pw);
        mLastMsg = ruleCheckMsg;

        return ruleCheckMsg;
    }

    /**
     * True only for a non-null certificate that has the auth type. For type 11 on a year-type 1
     * certificate, the key file must also exist, because that password is handled through the
     * certificate's own key file.
     */
    private boolean hasCert(TotalCert tCert, int authType) {
        boolean certFileState = false;

        if (tCert == null || !tCert.hasCert(authType)) {
            mLastMsg = StringUtil.getMessage(StringUtil.MSG_LIST.CERT_NOT_FOUND, authType);
        } else {
            if (authType == 11 && tCert.getCertYearType() == 1 && !tCert.getCert(11).cert.isKeyFileExist()) {
                mLastMsg = StringUtil.getMessage(StringUtil.MSG_LIST.CERT_NOT_FOUND, authType);
            } else {
                mLastMsg = "성공";
                certFileState = true;
            }
        }

        return certFileState;
    }

    /**
     * Defaults to locked and assumes tCert is non-null. Callers reach it only after a null check,
     * through hasCert with short-circuit evaluation or isLocked's explicit test. Type 13 skips the
     * lock lookup entirely.
     */
    private boolean isCertLocked(TotalCert tCert, int authType) {
        boolean locked = true;

        // 생체 인증은 잠금 검사를 하지 않음
        if (authType == 13) {
            mLastMsg = "성공";
            locked = false;
        } else {
            CertAuthLockDTO certAuthLockDTO = tCert.getLockInfo(authType);

            if (tCert.isLocked(certAuthLockDTO)) {
                // The lock message is built from the same lock record that decided the state, so
                // it describes that lock.
                mLastMsg = CertAuthLockManager.formattedLockMessage(certAuthLockDTO);
            } else {
                mLastMsg = "성공";
                locked = false;
            }
        }

        return locked;
    }

    /**
     * Returns true when the request was rejected: an error result has been sent and finishing has
     * begun, so the caller should stop. Returns false to let the flow continue. Reads the bundle
     * keys requestCode, subjectDn, link, authSelect and serial.
     */
    public static boolean returnIfNotAvaliableRequest(Bundle param) {
        int requestCode = param.getInt("requestCode");

        String subjectDN = param.getString("subjectDn");

        int link = param.getInt("link");
        // authSelect uses the bit values 1, 2, 4, 8. Any other value converts to 10, which this
        // method treats as no auth type chosen.
        int authType = AuthenticationHelper.convAuthTypeDefineNewToOld(param.getInt("authSelect"));
        int requiredAuthType = AuthenticationHelper.getRequiredAuthType(requestCode);
        boolean bNeedFinish = true;
        int resultCode = 0;
        String errMsg = "";

        ClientContext cliContext = Global.getInstance().getClientContext();
        TotalCert tCert = null;

        //subjectDN 입력이 필요 없는 경우 무시
        if (requestCode == 111 ||
                requestCode == 126 ||
                requestCode == 132 ||
                requestCode == 226 ||
                requestCode == 125) {
            // For these request codes the DN is cleared, so the flow takes the no-subject branch
            // below.
            LogUtil.i("AuthHelper", "subjectDn is ignored");
            subjectDN = null;
        }

        // Storage 0 reads store 0, storage 2 reads store 1, and any other value uses the lookup
        // without a store type.
        if (cliContext.getStorage() == 0) {
            tCert = CertManager.getCert(subjectDN, 0);
        } else if (cliContext.getStorage() == 2) {
            tCert = CertManager.getCert(subjectDN, 1);
        } else {
            tCert = CertManager.getCert(subjectDN);
        }


        BiometricHelper bioHelper = new BiometricHelper(Global.getInstance().getContext());
        int bioStatus = bioHelper.canAuthenticate();

        // A biometric status only blocks when a specific type was chosen. For example, authSelect
        // 4 converts to 13, isBioRequest is true, and status 1302 produces result 1302.
        if (bioStatus == 1302 && authType != 10 && AuthenticationHelper.isBioRequest(requestCode, authType)) {
            errMsg = StringUtil.getMessage(StringUtil.MSG_LIST.AUTH_BIO_NOT_SUPPORTED, requiredAuthType);
            resultCode = 1302;
        } else if (bioStatus == 1303 && authType != 10 && AuthenticationHelper.isBioRequest(requestCode, authType)) {
            errMsg = StringUtil.getMessage(StringUtil.MSG_LIST.AUTH_BIO_NOT_REGISTERED, requiredAuthType);
            resultCode = 1303;
        } else if (StringUtil.isNull(subjectDN)) {
            // Without a DN, only change and remove requests are checked. They continue when any
            // certificate under the client's policy list has the required type, and otherwise fail
            // with 1113.
            if (!AuthenticationHelper.isAuthChangeRequest(requestCode) && !AuthenticationHelper.isAuthRemoveRequest(requestCode)) {
                return false;
            }
            List tCertList = TotalCertManager.getTotalCertificateList(requiredAuthType, cliContext.getPolicyList());

            if (tCertList.size() != 0) {
                return false;
            }
            errMsg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_AUTH_NOT_FOUND, requiredAuthType);
            resultCode = 1113;
        } else {
            String serialNumber = param.getString("serial");

            // With link bit 2 set (link 3 gives 3 & 2 = 2) and no matching certificate, the DN is
            // removed from both the bundle and the client parameters, and the request continues
            // without a subject.
            if (((link & 2) > 0)
                    && tCert == null) {
                if (cliContext.getParameter() != null) {
                    cliContext.getParameter().remove("subjectDn");
                }
                param.remove("subjectDn");
                return false;
            } else if (tCert == null) {
                errMsg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_CERT_NOT_FOUND, false);
                resultCode = 1105;
            } else if (tCert.compareSerialInt(serialNumber) < 0) {
                errMsg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_CERT_NOT_FOUND_NEED_IMPORT_MYPASS, false);
                resultCode = 1115;
            } else if (tCert.isExpired() && requestCode != 130) {
                errMsg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_CERT_EXPIRED);
                resultCode = 1114;
            } else {
                // 선택된 인증수단이 없는 경우 요청에 필요한 인증수단으로 검사
                if (authType == 10) {
                    // With no type chosen, the request code's own required type is used. A
                    // required type of 10 means no auth-type check is needed.
                    if (requiredAuthType == 10) {
                        bNeedFinish = false;
                    } else if (AuthenticationHelper.isAuthRegisterRequest(requestCode)) {
                        //  등록요청을 한 경우 기등록 여부를 확인
                        if (tCert.hasCert(requiredAuthType)) {
                            errMsg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_AUTH_ALREADY_EXIST, requiredAuthType, false);
                            resultCode = 1112;
                        } else {
                            bNeedFinish = false;
                        }
                    } else if (AuthenticationHelper.isAuthChangeRequest(requestCode) || AuthenticationHelper.isAuthRemoveRequest(requestCode)) {
                        //  변경,삭제 요청을 한 경우 기등록 여부를 확인
                        if (!tCert.hasCert(requiredAuthType)) {
                            errMsg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_AUTH_NOT_FOUND, requiredAuthType, false);
                            resultCode = 1113;
                        } else {
                            bNeedFinish = false;
                        }
                    }
                } else {
                    // With a type chosen, registration must not duplicate it and change or remove
                    // must find it. The already-exists message is still worded with the required
                    // type.
                    if (AuthenticationHelper.isAuthRegisterRequest(requestCode)) {
                        //  등록요청을 한 경우 기등록 여부를 확인
                        if (tCert.hasCert(authType)) {
                            errMsg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_AUTH_ALREADY_EXIST, requiredAuthType, false);
                            resultCode = 1112;
                        } else {
                            bNeedFinish = false;
                        }
                    } else if (AuthenticationHelper.isAuthChangeRequest(requestCode) || AuthenticationHelper.isAuthRemoveRequest(requestCode)) {
                        //  변경,삭제 요청을 한 경우 기등록 여부를 확인
                        if (!tCert.hasCert(authType)) {
                            errMsg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_AUTH_NOT_FOUND, authType, false);
                            resultCode = 1113;
                        } else {
                            bNeedFinish = false;
                        }
                    } else {
                        // Any other request with a chosen type proceeds without a registration
                        // check.
                        bNeedFinish = false;
                    }
                }
            }
        }

        // For a browser launch, the result is sent 1.5 s later on a Timer thread, so this method
        // returns true before the response has gone out.
        if (bNeedFinish) {
            ServiceResponser responser = ServiceResponser.getInstance();
            SKResult skResult = new SKResult(requestCode, resultCode, errMsg);
            if (resultCode == 1115) {
                skResult.setBasicCertInfo(subjectDN);
            }
            if (Global.getInstance().getLaunchType() == Constant.LAUNCH_TYPE.BROWSER) {
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        responser.response(skResult);
                        responser.waitResponseAndFinish();
                    }
                }, 1500);
            } else {
                responser.response(skResult);
                responser.waitResponseAndFinish();
            }
        }

        return bNeedFinish;
    }

    /**
     * params[0] is the current value, params[1] the new one, and an optional params[2] a
     * confirmation; fewer than two entries throws ArrayIndexOutOfBoundsException. Returns 0 on
     * success, -2 for a wrong current value, -1 for lookup, lock or rule failures, or a code
     * passed through from changeAuthValueInTa.
     */
    public int changeAuthValue(String subjectDN, int authType, SecureData... params) {

        int pwCheckValue = -1;

        SecureData currentValue = params[0];
        SecureData newValue = params[1];
        SecureData confirmedValue = (params.length == 3) ? params[2] : null;

        final String authTypeName = StringUtil.getAuthTypeName(authType);

        mPendingFlag.set(PENDING_FLAG_TURN_ON);
        // Always looks in store type 0, unlike checkAuthValue, which takes the store type from its
        // caller.
        TotalCert tCert = TotalCertManager.getTotalCertificate(subjectDN, 0);

        // Short-circuit evaluation means isCertLocked runs only once hasCert has proved tCert
        // non-null.
        if (!hasCert(tCert, authType) || isCertLocked(tCert, authType)) {
            pwCheckValue = -1;
        } else {
            pwCheckValue = 0;
        }

        // The last auth type is recorded even when the lookup or lock check failed, as long as a
        // certificate was found.
        if (tCert != null) {
            tCert.setLastAuthType(authType);
        }

        if (pwCheckValue != 0) {
            return pwCheckValue;
        }
        // 인증값에 대한 정책 검사
        mLastMsg = validateAuthValueRule(authType, newValue, confirmedValue);

        // With a confirmation, the password rule compares the new value with it; a PIN ignores the
        // confirmation.
        if (mLastMsg != null) {
            return -1;
        }

        // 사설 비밀번호를 변경하는 경우
        if (authType == 11 && tCert.getCertYearType() == 1) {
            // Year-type 1 passwords are changed on the certificate's key file. There, -1001 means
            // the current value was wrong and is reported as -2, and any other nonzero code as -1.
            pwCheckValue = KSCertificateManager.changePwd(tCert.getCert(11).cert, currentValue, newValue);

            if (pwCheckValue == 0) {
                mLastMsg = String.format("%s 변경이 완료되었습니다.", authTypeName);
                tCert.resetFailCount(11);
            } else if (pwCheckValue == -1001) {
                mLastMsg = StringUtil.getMessage(StringUtil.MSG_LIST.CERT_AUTH_INVALID_VALUE, authType);
                tCert.increaseFailCount(11);
                pwCheckValue = -2;
            } else {
                mLastMsg = String.format("%s 변경에 실패하였습니다.", authTypeName);
                pwCheckValue = -1;
            }
        } else {
            // When no TA is loaded, certificates are installed first, and the callback runs the
            // change and publishes its result through mPendingFlag. This callback does not look at
            // isSuccess and runs the change either way.
            if (Global.getInstance().isTaLoaded()) {
                /* TA 이용한 로직 수행 */
                pwCheckValue = changeAuthValueInTa(tCert, authType, currentValue, newValue);
            } else {
                /* 뻥튀기 인증서 적재 필요 - 값 수정 후 성공 여부 리턴 */
                new CertInstaller(Global.getInstance().getActivity(), new CertInstaller.CertInstallerListener() {
                    @Override
                    public void onCertInstallResult(boolean isSuccess, String errMsg) {
                        // changeAuthValueInTa re-applies the rule check to the new value without
                        // the confirmation before it calls storage.
                        int tmpAuthStatus = getInstance().changeAuthValueInTa(tCert, authType, currentValue, newValue);
                        mPendingFlag.set(String.valueOf(tmpAuthStatus));
                    }
                }).start();
                // The calling thread loops on the flag, so the loop ends only once the callback
                // has written a result other than "ON".
                while (mPendingFlag.get().equals(PENDING_FLAG_TURN_ON)) {
                    // 키컨테이너 혹은 뻥튀기 인증서가 적재되고, 이것이 TA에 등록될때 까지 대기함
                    // new CertInstaller의 callback 내부에서 적재된 인증서가 TA에 정상반영되었는지에 대한 검사는 수행되지 않음
                }
                // The flag now holds String.valueOf of an int result, so parsing restores the
                // number, for example "-2" gives -2.
                pwCheckValue = Integer.parseInt(mPendingFlag.get());
            }
        }

        return pwCheckValue;
    }

    /**
     * A check is a change to the same value. The rule check therefore runs on the value being
     * checked, and a pass reports the completion message; for example, PIN "111111" fails the rule
     * with -1 before the TA is called.
     */
    private int checkAuthValueInTa(TotalCert tCert, int authType, SecureData authValue) {
        return changeAuthValueInTa(tCert, authType, authValue, authValue);
    }

    /**
     * Same lookup, lock and last-type steps as changeAuthValue, but with the caller's store type.
     * Returns 0 for a match, -2 for a wrong value, -1 for lookup, lock, rule or install failures,
     * or a code from the TA path.
     */
    public int checkAuthValue(String subjectDN, int authType, int storeType, SecureData authValue) {
        int pwCheckValue = -1;

        final String TIMER_AUTH_VALUE_CHECK = DebugHelper.TIMER_AUTH_VALUE_CHECK;
        DebugHelper.timerStart(TIMER_AUTH_VALUE_CHECK);

        StringUtil.getAuthTypeName(authType);
        mPendingFlag.set(PENDING_FLAG_TURN_ON);

        TotalCert tCert = CertManager.getCert(subjectDN, storeType);

        if (hasCert(tCert, authType) && !isCertLocked(tCert, authType)) {
            pwCheckValue = 0;
        } else {
            pwCheckValue = -1;
        }

        if (tCert != null) {
            tCert.setLastAuthType(authType);
        }

        if (pwCheckValue != 0) {
            LogUtil.d(TIMER_AUTH_VALUE_CHECK, DebugHelper.timerElapsed(TIMER_AUTH_VALUE_CHECK));
            return pwCheckValue;
        }

        // tCert is non-null here, because reaching this point needs hasCert to have passed.
        // Year-type 1 passwords are verified against the key file, and the fail count follows the
        // outcome.
        if (tCert.getCertYearType() == 1 && authType == 11) {
            // 사설 비밀번호 검사
            if (KSCertificateManager.checkPwd(tCert.getCert(11).cert, authValue)) {
                mLastMsg = "성공";
                pwCheckValue = 0;
                tCert.resetFailCount(11);
            } else {
                mLastMsg = StringUtil.getMessage(StringUtil.MSG_LIST.CERT_AUTH_INVALID_VALUE, authType);
                pwCheckValue = -2;
                tCert.increaseFailCount(11);
            }
        } else {
            if (Global.getInstance().isTaLoaded()) {
                pwCheckValue = AuthenticationHelper.getInstance().checkAuthValueInTa(tCert, authType, authValue);
            } else {
                new CertInstaller(Global.getInstance().getActivity(), new CertInstaller.CertInstallerListener() {
                    @Override
                    public void onCertInstallResult(boolean isSuccess, String errMsg) {
                        // A failed install stops the check with -1 and the installer's message,
                        // without calling the TA.
                        if (!isSuccess) {
                            mPendingFlag.set(String.valueOf(-1));
                            mLastMsg = errMsg;
                        } else {
                            int tmpAuthStatus = AuthenticationHelper.getInstance().checkAuthValueInTa(tCert, authType, authValue);
                            mPendingFlag.set(String.valueOf(tmpAuthStatus));
                        }
                    }
                }).start();
                // Waits the same way as changeAuthValue until the callback publishes a result.
                while (mPendingFlag.get().equals(PENDING_FLAG_TURN_ON)) { /* TODO wait code 별도 조치 필요? */ }
                pwCheckValue = Integer.parseInt(mPendingFlag.get());
            }
        }

        LogUtil.d(TIMER_AUTH_VALUE_CHECK, DebugHelper.timerElapsed(TIMER_AUTH_VALUE_CHECK));

        return pwCheckValue;
    }

    /**
     * Returns a new 7-byte array holding the first 7 bytes of the SHA-256 digest of data, and does
     * not write into the input. For example, a 32-byte digest keeps bytes 0 to 6.
     */
    public byte[] convertPatternAuthValue(byte[] data) {
        byte[] patternHashValue = new byte[7];
        //Pattern SHA256-7byte
        SKSystemHash sksystemHash = new SKSystemHash("SHA256");
        byte[] hashData = sksystemHash.doHash(data);
        System.arraycopy(hashData, 0, patternHashValue, 0, 7);
        data = patternHashValue;

        return data;
    }

    /**
     * A missing certificate, or a missing type 11 entry on it, sets the message and throws
     * IllegalStateException instead of returning a lock state.
     */
    public boolean isLocked(String subjectDn, int authType, int storeType) throws IllegalStateException, IllegalArgumentException {

        TotalCert tCert = null;

        tCert = CertManager.getCert(subjectDn, storeType);

        if (tCert == null || (authType == 11 && tCert.getCert(11) == null)) {
            mLastMsg = "인증서 정보를 찾지 못하였습니다. 다른 인증 방법 또는 인증서를 선택해주세요.";
            throw new IllegalStateException();
        }

        return isCertLocked(tCert, authType);
    }

    /**
     * Type 12 gets the PIN rule, and type 11 the password rule, with the two-value comparison when
     * newVal is given. Every other type passes with null. changeAuthValue passes the new value and
     * its confirmation as these two arguments.
     */
    public String validateAuthValueRule(int authType, SecureData curVal, SecureData newVal) {
        String errMsg = null;

        if (authType == 12) {
            errMsg = checkPinRule(curVal);
        } else if (authType == 11) {
            if (newVal == null) {
                errMsg = checkPwRule(curVal);
            } else {
                errMsg = checkPwRule(curVal, newVal);
            }
        }

        return errMsg;
    }

    /*
     * PIN 번호 규칙 검사
     *
     * 숫자 6개 입력, 연속된 숫자, 같은 숫자 3번 이상 연속 입력시 에러 발생
     *
     * @param data [IN]핀번호
     * @return 에러종류
     */
    private int checkPinRule(byte[] data) {
        /*
         *  pinRet == 0 : 성공
         *  pinRet == 1 : 입력되지 않았을 때
         *  pinRet == 2 : 같은 숫자 3번 이상 연속 사용은 사용할 수 없습니다.
         *  pinRet == 3 : 연속된 숫자는 사용할 수 없습니다.
         *  pinRet == 4 : pin은 6자입니다.
		 */
        int pinRet = 0;
        // Rules are applied in order: empty, length, repeats, then runs. For example, "111234"
        // returns 2 because the repeat scan over the whole PIN finishes before any run is checked.
        int i;

        // Null and empty both return 1 before the length rule, so only a non-empty PIN can get
        // code 4.
        if (data == null || data.length == 0) {
            return 1;
        }

        if (data.length != 6) {
            return 4;
        }

        //동일한 숫자사용
        for (i = 0; i < data.length - 2; i++) {
            // Each window of three adjacent bytes is compared. For example, "112223" matches at
            // index 2 (2,2,2) and returns 2.
            if (data[i] == data[i + 1] && data[i + 1] == data[i + 2]) {
                return 2;
            }
        }

        // Bytes are compared as raw values, so ASCII digits work too ('1','2','3' are 0x31, 0x32,
        // 0x33). "901234" returns 3 at index 2 for the run 1,2,3, and "987..." returns 3 for a
        // descending run, while "246813" passes with 0.
        for (i = 0; i < data.length - 2; i++) {
            //연속적인 숫자 사용
            if (data[i + 1] == data[i] + 1 && data[i + 2] == data[i + 1] + 1) {
                return 3;
            }

            //연속적인 숫자 사용(역순)
            if (data[i + 1] == data[i] - 1 && data[i + 2] == data[i + 1] - 1) {
                return 3;
            }
        }

        return pinRet;
    }

    /*
     * Password 확인 규칙 검사
     *
     * @param currentValue [IN]비밀번호
     * @param reInputValue [IN]비밀번호 확인
     * @return 에러메시지(NULL일 시 정상)
     */
    private String checkPwRule(SecureData currentValue, SecureData reInputValue) {
        // Checks in order: first value null, second value null, length mismatch, bytewise
        // mismatch. Only two identical inputs reach the password validator. The result is also
        // stored in mLastMsg.
        String ruleChkMsg = null;
        byte[] pw1 = null;
        byte[] pw2 = null;

        try {
            pw1 = currentValue.getData();
            pw2 = reInputValue.getData();

            if (pw1 == null) {
                ruleChkMsg = "입력된 첫번째 비밀번호를 확인하세요.";
            } else if (pw2 == null) {
                ruleChkMsg = "입력된 두번째 비밀번호를 확인하세요.";
            } else if (pw1.length != pw2.length) {
                ruleChkMsg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_AUTH_INPUTS_ARE_NOT_SAME);
            } else {
                boolean ruleCheckFlag = true;
                //비교
                for (int i = 0; i < pw1.length; i++) {
                    if (pw1[i] != pw2[i]) {
                        ruleCheckFlag = false;
                        ruleChkMsg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_AUTH_INPUTS_ARE_NOT_SAME);
                        break;
                    }
                }

                try {
                    // ruleCheckFlag is still true only when every byte matched, so the validity
                    // rule never reports on mismatched inputs.
                    if (ruleCheckFlag && !KSUtil.isValidPasswordEx(pw1)) {
                        ruleChkMsg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_AUTH_CHECK_RULE_FAILED_PW);
                    }
                } catch (KSException e) {
                    ruleChkMsg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_AUTH_CHECK_RULE_FAILED_PW);
                }
            }

        } catch (KSException e) {
            e.printStackTrace();
            ruleChkMsg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_SECUREDATA_EXCEPTION);
        }

        // Both copies are cleared after every outcome, including when only the first getData
        // succeeded.
        Util.memFillZero(pw1, pw2);
        mLastMsg = ruleChkMsg;

        return ruleChkMsg;
    }

    /**
     * Because the helper is shared, this is the message of the most recent operation by any
     * caller.
     */
    public String getLastMsg() {
        return mLastMsg;
    }

    /**
     * Maps 1, 2, 4, 8 to 11, 12, 13, 14; anything else, including combined bits such as 3 or zero,
     * gives 10.
     */
    public static int convAuthTypeDefineNewToOld(int newDefine) {
        int oldDefine = 10;

        switch (newDefine) {
            //  Auth Type NEW to Auth Type OLD
            case 1:
                oldDefine = 11;
                break;
            case 2:
                oldDefine = 12;
                break;
            case 4:
                oldDefine = 13;
                break;
            case 8:
                oldDefine = 14;
                break;
        }
        return oldDefine;
    }

    /**
     * Inverse of the mapping above; unknown values, including 10, give 0, so 12 gives 2 and back
     * gives 12.
     */
    public static int convAuthTypeDefineOldToNew(int oldDefine) {
        int newDefine = 0;

        switch (oldDefine) {
            //  Auth Type OLD to Auth Type NEW
            case 11:
                newDefine = 1;
                break;
            case 12:
                newDefine = 2;
                break;
            case 13:
                newDefine = 4;
                break;
            case 14:
                newDefine = 8;
                break;
        }
        return newDefine;

    }

    /**
     * Accepts 11 to 14 inclusive, so the "none" value 10 is rejected.
     */
    public static boolean isValidAuthetication(int authType) {
        return 11 <= authType
                && authType <= 14;
    }

    public static boolean isKnowledgebaseAuthentication(int authType) {
        return authType == 11
                || authType == 14
                || authType == 12;
    }

    /**
     * True for anything other than 11, 12 and 14, which includes 10 and unknown values as well as
     * 13. returnIfNotAvaliableRequest therefore excludes 10 explicitly before calling
     * isBioRequest.
     */
    public static boolean isBioAuthentication(int authType) {
        return !isKnowledgebaseAuthentication(authType);
    }

    /**
     * Codes outside these groups, including ones that ignore the DN such as 111, fall back to 10,
     * meaning no specific auth type is required.
     */
    public static int getRequiredAuthType(int requestCode) {
        switch (requestCode) {
            case 217:
            case 218:
            case 117:
            case 118:
            case 119:
                return 12;
            case 114:
            case 115:
            case 116:
                return 11;
            case 141:
            case 142:
            case 143:
            case 241:
            case 242:
            case 243:
                return 14;
            case 220:
            case 221:
            case 120:
            case 121:
                return 13;
        }
        return 10;
    }

    /**
     * Change requests, one per auth type group except 13, whose codes are only register or remove.
     */
    public static boolean isAuthChangeRequest(int requestCode) {
        boolean change = false;

        switch (requestCode) {
            case 115:
            case 118:
            case 142:
            case 218:
            case 242:
                change = true;
        }
        return change;
    }

    /**
     * Registration requests; each code also appears in getRequiredAuthType, so a required type
     * always exists for it.
     */
    public static boolean isAuthRegisterRequest(int requestCode) {
        boolean register = false;

        switch (requestCode) {
            case 114:
            case 117:
            case 120:
            case 141:
            case 217:
            case 220:
            case 241:
                register = true;
        }
        return register;
    }

    /**
     * Removal requests; together with the two sets above they cover every code that
     * getRequiredAuthType maps to a type.
     */
    public static boolean isAuthRemoveRequest(int requestCode) {
        boolean remove = false;

        switch (requestCode) {
            case 116:
            case 119:
            case 121:
            case 143:
            case 221:
            case 243:
                remove = true;
        }
        return remove;
    }

    /**
     * True for a biometric auth type, or for requests 120 and 220 whatever type was chosen.
     */
    public static boolean isBioRequest(int requestCode, int authType) {
        return isBioAuthentication(authType)
                || requestCode == 120
                || requestCode == 220;
    }
}
