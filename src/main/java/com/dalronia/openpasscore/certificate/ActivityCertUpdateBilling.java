/*
 * Runs a certificate renewal for one stored certificate, with an optional payment step when the CA
 * asks for it. onCreate checks the intent extras, loads the certificate by subject DN, checks the
 * old password locally where it can, and posts a message to the WeakRefHandler. handleMessage
 * dispatches these messages: UPDATE starts UpdateRunnable on a background thread, which runs the
 * password-based KSCmp update or the PIN-based TapInterface update and posts CMP_SUCCESS,
 * CMP_ERROR or UNEXPECTED_ERROR back. A -4100 CMP error with certain message prefixes leads to a
 * confirmation dialog and BillActivity, and a successful payment posts UPDATE again. resultCode,
 * resultMessage and opp are fields shared between the worker thread and handleMessage, and
 * outcomes are returned through setResult, which finishes the activity.
 */
package com.dalronia.openpasscore.certificate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.selvetra.ks.KSCertificate;
import com.selvetra.ks.KSCertificateLoader;
import com.selvetra.ks.KSCmp;
import com.zenvotro.cert.ca.KSException;
import com.selvetra.ks.KSPkcs8Util;
import com.dalronia.certmanager.BillActivity;
import com.dalronia.certmanager.BillParam;
import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.SecureStorageWrapper;
import com.dalronia.openpasscore.TapInterface;
import com.dalronia.openpasscore.application.handler.WeakRefHandler;
import com.dalronia.openpasscore.common.Constant;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.util.BuildConfigImpl;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.StringUtil;
import com.dalronia.openpasscore.util.ToastFactory;
import com.dalronia.openpasscore.util.Util;
import com.zenvotro.cert.ca.SecureData;

import java.util.Hashtable;

/**
 * Implements IOnHandlerMessage so that messages posted to the WeakRefHandler field come back into
 * handleMessage.
 */
public class ActivityCertUpdateBilling extends AppCompatActivity implements WeakRefHandler.IOnHandlerMessage {

    // Activity Request Code
    public static final int REQUEST_CODE = 780;

    // Activity Result Codes
    public static final int RESULT_CODE = 781;

    // Activity Intent Bundle Tags
    public static final String BUNDLE_KEY_SUBJECTDN = "subjectDn";
    public static final String BUNDLE_KEY_AUTHTYPE = "authType";
    /**
     * The old password arrives as a SecureData extra read with bundle.get and a cast, not as a
     * string.
     */
    public static final String BUNDLE_KEY_OLDPW = "old_password";
    /**
     * Optional: when absent, the password path calls KSCmp.update with only the old password and
     * the PIN path skips changePIN.
     */
    public static final String BUNDLE_KEY_NEWPW = "new_password";

    private final String TAG = ActivityCertUpdateBilling.class.getSimpleName();
    /**
     * Set to "SK_MC" when a billing CMP error message contains that text and passed to
     * BillActivity as OPP; each UpdateRunnable run clears it.
     */
    private String opp = null;

    /**
     * Loaded in onCreate by subject DN; slot 11 holds the password certificate and slot 12 the PIN
     * certificate used by the update paths.
     */
    private TotalCert mUserCert;

    private Context mContext;
    private String mSubjectDn;
    private SecureData mOldPassword;
    private SecureData mNewPassword;

    /**
     * Chooses the update path: 1 uses KSCmp with a password, 5 uses TapInterface; onCreate rejects
     * every other value before any update starts.
     */
    private int certYearType;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.op_activity_trans);
        Global.getInstance().setActivityContext(this);

        Bundle bundle = getIntent().getExtras();
        mContext = this;
        mSubjectDn = bundle.getString(BUNDLE_KEY_SUBJECTDN);
        mOldPassword = (SecureData) bundle.get(BUNDLE_KEY_OLDPW);
        mNewPassword = (SecureData) bundle.get(BUNDLE_KEY_NEWPW);
        opp = null;
        // Bundle.getInt returns 0 for a missing key, so only an explicit -1 is remapped to the
        // default slot 11.
        int authType = bundle.getInt(BUNDLE_KEY_AUTHTYPE);
        if (authType == -1) {
            authType = 11;
        }
        // Without a subject DN or old password the activity finishes without calling setResult, so
        // no rc/rm extras are returned.
        if (mSubjectDn == null || mOldPassword == null) {
            Global.getInstance().finishActivity();
            return;
        }

        
        // The handler has to exist before any branch below, because every outcome, including
        // errors, is posted through it.
        handler = new WeakRefHandler(this);
        // An empty password is reported before any certificate is loaded.
        if (!mOldPassword.hasData()) {
            handler.sendMessage(handler.obtainMessage(EMPTY_PASSWORD));
        } else {
            mUserCert = CertManager.getCert(mSubjectDn, 0);
            // Both the certificate and the slot named by authType must exist; otherwise the caller
            // gets the unexpected-error message.
            if (mUserCert == null || mUserCert.getCert(authType) == null) {
                handler.sendMessage(handler.obtainMessage(UNEXPECTED_ERROR));
            } else {
               
                certYearType = mUserCert.getCertYearType();
                // For type 5 the TA must be loaded before updating; CertInstaller loads it
                // asynchronously and its callback posts UPDATE on success or UNEXPECTED_ERROR on
                // failure.
                if(certYearType == 5) {
                	  if(Global.getInstance().isTaLoaded() == false) {
                    	CertInstaller installer = new CertInstaller(ActivityCertUpdateBilling.this, new CertInstaller.CertInstallerListener() {
                        @Override
                        public void onCertInstallResult(boolean installResult, String certType) {
                            if (installResult) {
                                handler.sendMessage(handler.obtainMessage(UPDATE));
                            } else {
                                handler.sendMessage(handler.obtainMessage(UNEXPECTED_ERROR));
                            }
                    	   }
                    	 });
                    	 installer.start();
                    } else {
                        handler.sendMessage(handler.obtainMessage(UPDATE));
                    }
                }else if (certYearType == 1) {
                    // NPKI
                    mCMP = new KSCmp();
                    // The password is checked against the local private key before any network
                    // call, so a wrong password never reaches the CA.
                    if (isValidPassword(mOldPassword)) {
                        handler.sendMessage(handler.obtainMessage(UPDATE));
                    } else {
                        handler.sendMessage(handler.obtainMessage(WRONG_PASSWORD));
                    }
                } else {
                    LogUtil.e(TAG, "Unknown Authentication Type");
                    // resultCode and resultMessage must be set before CMP_ERROR is posted because
                    // handleMessage reads them; "-1201" is not "-4100", so this ends in a plain
                    // error result.
                    resultCode = Integer.toString(-1201);
                    resultMessage = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_UNEXPECTED);
                    handler.sendMessage(handler.obtainMessage(CMP_ERROR));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the TA connection when the activity goes away, whichever path ran.
        TapInterface.close();
    }


    /**
     * Shows a non-cancelable dialog: the positive button opens BillActivity, and the negative
     * button returns rc "-1" and finishes.
     */
    private void doBilling() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("CODE : -4100\nMSG : 인증서 비용을 납부하셔야 합니다. 진행하시겠습니까?").setCancelable(false).setPositiveButton("예", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                LogUtil.d("사용자가 빌링을 선택했습니다.");
                showBillActivity();
            }
        }).setNegativeButton("아니오", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                setResult("-1", "빌링 취소");
            }
        });
        AlertDialog alert = builder.create();
        alert.setTitle("인증서 빌링 안내");
        alert.show();
    }

    private KSCmp mCMP;

    /**
     * These values are used only as Message.what codes; they must stay distinct because
     * handleMessage switches on them.
     */
    private static final int OUT_OF_PERIOD = 6;
    private static final int WRONG_PASSWORD = 5;
    private static final int EMPTY_PASSWORD = 7;
    private static final int UNEXPECTED_ERROR = -2;
    private static final int CMP_ERROR = -1;
    private static final int CMP_SUCCESS = 1;
    private static final int UPDATE = 33;

    private String resultMessage;
    private String resultCode;

    WeakRefHandler handler = null;

    /**
     * Reads the private key for the slot 11 certificate through mCMP and lets KSPkcs8Util test the
     * password bytes against it; both byte arrays are zeroed after the check, and a KSException
     * yields false.
     */
    private boolean isValidPassword(SecureData password) {

        KSPkcs8Util pkcs8 = new KSPkcs8Util();
        try {
            String certPath = mUserCert.getCert(11).cert.getPath();
            byte[] privateKey = mCMP.getKeyFromLocal(certPath);
            byte[] passwordData = password.getData();
            boolean result = pkcs8.checkBytePwd(privateKey, passwordData);
            Util.memFillZero(privateKey, passwordData);
            return result;
        } catch (KSException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns string codes in rc/rm together with the subject DN and certYearType, using
     * RESULT_CODE rather than RESULT_OK, and then finishes through Global.
     */
    private void setResult(String resultCode, String resultMsg) {
        Intent i = new Intent();
        i.putExtra("rc", resultCode);
        i.putExtra("rm", resultMsg);
        i.putExtra("subjectDn", mSubjectDn);
        i.putExtra("certYearType", certYearType);
        setResult(RESULT_CODE ,i);
        Global.getInstance().finishActivity();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case CMP_ERROR: {
                LogUtil.d(TAG, "msg : " + msg.what);
                LogUtil.d(TAG, "CMP_ERROR : -1");
                LogUtil.d(TAG, "resultCode : " + resultCode);
                LogUtil.d(TAG, "resultMessage : " + resultMessage);
                // Billing is offered only when the code is "-4100" and the message starts with one
                // of the two prefixes; for example "-4100" with a message starting "SKM_CA_0001"
                // and containing "SK_MC" sets opp and shows the dialog, while any other error
                // returns "-1" with "code/message".
                if(resultCode.equals("-4100") && (resultMessage.startsWith("SKM_CA_0001") || resultMessage.startsWith("SKM_CA_0002"))) {
                	 if(resultMessage.contains("SK_MC")) {
                		opp = "SK_MC";
                	}
                	doBilling();
                } else {
                	if (mCMP != null) {
                		LogUtil.d(TAG, "cmpErrMsg : " + mCMP.cmpErrMsg(0, ""));
                	}
                	setResult("-1", resultCode + '/' + resultMessage);
                }
                break;
            }
            case CMP_SUCCESS: {
                // On success the CMP code, e.g. "CMP201", is passed through unchanged as rc.
                setResult(resultCode, resultMessage);
                break;
            }
            case WRONG_PASSWORD: {
                setResult("-1", StringUtil.getMessage(StringUtil.MSG_LIST.CERT_AUTH_INVALID_VALUE, 11));
                break;
            }
            case OUT_OF_PERIOD: {
                setResult("-1", StringUtil.getMessage(StringUtil.MSG_LIST.CERT_UPDATE_OUT_OF_PERIOD));
                break;
            }
            case EMPTY_PASSWORD: {
                setResult("-1", StringUtil.getMessage(StringUtil.MSG_LIST.RULE_CHECK_FAILED_EMPTY_PW));
                break;
            }
            case UPDATE: {
                // The update does network or TA work, so it runs off the main thread and reports
                // back only through handler messages.
                new Thread(new UpdateRunnable()).start();
                break;
            }
            case UNEXPECTED_ERROR: {
                setResult("-1", StringUtil.getMessage(StringUtil.MSG_LIST.ERR_UNEXPECTED));
                break;
            }
            default: {
                setResult("-1", "Unknown message code");
            }
        }
    }
   
    /**
     * Request code 1001 must match the case in onActivityResult; the serial is built from the
     * loaded certificate, and OPP is null unless the error message set it.
     */
    private void showBillActivity() {
    	 Context context = Global.getInstance().getActivityContext();
    	 Intent intent = new Intent(context, BillActivity.class);
		 intent.putExtra("IS_MAIN_SERVER", BuildConfigImpl.getInstance().isProdMode());
		 intent.putExtra("OPERATION", "UPDATE");
		 intent.putExtra("OPP", opp);
		 intent.putExtra("SERIAL", BillParam.makeBillParam(mUserCert.getSerialNumberInt()));
		startActivityForResult(intent, 1001);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001: 
                // -1 and 0 are the platform's RESULT_OK and RESULT_CANCELED; a paid result posts
                // UPDATE, which reruns the whole update from the start, and other combinations
                // fall through without action.
                if(resultCode == -1 && data != null) {
            		LogUtil.d("빌링 성공");
            		handler.sendMessage(handler.obtainMessage(UPDATE));
                } else if (resultCode == 0) {
                	// With no data the reason is only the prefix; otherwise the REASON extra is
                	// appended.
                	String reason = "빌링취소 : ";
                	if(data != null) {
                		reason += data.getStringExtra("REASON");
                	}
                	LogUtil.d(reason);
                	setResult("-1", reason);
                }
            	break;
            default:
                break;
                
        }
    }

    /**
     * Runs once per UPDATE message on its own thread, writing the shared result fields and posting
     * the outcome to the handler.
     */
    public class UpdateRunnable implements Runnable {

        private UpdateRunnable() {
        }

        @Override
        @SuppressWarnings("unchecked")
        public void run() {
            Hashtable<?, ?> result = null;
            int authType = 11;

            // Clearing the shared fields keeps a retry after billing from reusing the previous
            // attempt's code, message or opp.
            resultCode = null;
            resultMessage = null;

            opp = null;
            
            // authType records the slot used when saving: 11 for the password path and 12 for the
            // PIN path.
            if (1 == certYearType) {
                result = updatePwdCert();
                authType = 11;
            } else {
                result = updatePinCert();
                authType = 12;
            }
            
            if (result != null) {
                resultCode = (String) result.get("CODE");
                resultMessage = (String) result.get("MESSAGE");
                // Only "CMP201" counts as a successful update; every other code goes to CMP_ERROR,
                // where "-4100" can start billing.
                if (resultCode.equals("CMP201")) {
                    // CMP201 - update 성공
                    KSCertificate updatedCert = (KSCertificate) result.get("NEWCERT");
                    byte[] taKeyId = (byte[]) result.get("TAKEYID");

                    // Success also needs NEWCERT, and for type 5 a TAKEYID, because saving the new
                    // certificate depends on both.
                    if (updatedCert == null || (5 == certYearType && taKeyId == null)) {
                        handler.sendMessage(handler.obtainMessage(CMP_ERROR));
                    } else {
                        // Type 5 saves with storage "tap" and type "m"; the password path saves
                        // with "npki" and "s", and its taKeyId is null.
                        String storage = (5 == certYearType) ? "tap" : "npki";
                        String type = (5 == certYearType) ? "m" : "s";
                        boolean saved = CertManager.saveNewCertData(updatedCert, authType, "", taKeyId,
                                "cert", type, storage);
                        if (saved) {
                            /* 성공한 경우 사용자에게 성공 전달 */
                            handler.sendMessage(handler.obtainMessage(CMP_SUCCESS));
                        } else {
                            LogUtil.e(TAG, "Saving new cert data failed.");
                            handler.sendMessage(handler.obtainMessage(UNEXPECTED_ERROR));
                        }
                    }
                } else {
                    handler.sendMessage(handler.obtainMessage(CMP_ERROR));
                }
            } else {
                // A null table from either update method is reported as an unexpected error.
                handler.sendMessage(handler.obtainMessage(UNEXPECTED_ERROR));
            }
        }

        /**
         * Chooses between updatePWD, which also sets the new password, and update with the old
         * password only; the bill flag is set to 1 before either call.
         */
        @SuppressWarnings("unchecked")
        private Hashtable<? extends Object, ? extends Object> updatePwdCert() {
            Hashtable<String, Object> result = null;
            if (mNewPassword != null) {
                byte[] oldPwdData = null;
                byte[] newPwdData = null;
                try {
                    // Raw password copies are taken only here so that the finally block can zero
                    // them whatever happens.
                    oldPwdData = mOldPassword.getData();
                    newPwdData = mNewPassword.getData();
                    mCMP.setBillFlag(1);
                    result = mCMP
                            .updatePWD(mUserCert.getCert(11).cert.getCertPath(), oldPwdData, newPwdData,
                                    BuildConfigImpl.getInstance().getCAServerIP(),
                                    BuildConfigImpl.getInstance().getCAServerPort(),
                                    300, 256,
                                    Global.getInstance().getActivityContext());
                } catch (KSException e) {
                    // A KSException becomes a table with the library error code; returning here
                    // skips the CMP201 handling below, while finally still zeroes the bytes.
                    LogUtil.e(TAG, "ERR: update with pwd - " + e);
                    result = new Hashtable<String, Object>();
                    result.put("CODE", Integer.toString(e.errorCode));
                    result.put("MESSAGE",
                            StringUtil.getMessage(StringUtil.MSG_LIST.ERR_SECUREDATA_EXCEPTION));
                    return result;
                } catch (Exception e) {
                    // Any other exception leaves result as it was, so a null table is normalized
                    // to code "-1" below.
                    LogUtil.e(TAG, "ERR: update with pwd - " + e);
                    e.printStackTrace();
                } finally {
                    Util.memFillZero(oldPwdData, newPwdData);
                }
            } else {
                mCMP.setBillFlag(1);
                result = mCMP.update(mUserCert.getCert(11).cert.getCertPath(), mOldPassword,
                        BuildConfigImpl.getInstance().getCAServerIP(),
                        BuildConfigImpl.getInstance().getCAServerPort(), 300,
                        256, Global.getInstance().getActivityContext());
            }

            // These fields are also overwritten by run() from the returned table, so the values
            // set here matter only until run() reads it.
            resultCode = (result == null ? null : (String) result.get("CODE"));
            resultMessage = (result == null ? null : (String) result.get("MESSAGE"));
            // A missing result or CODE is normalized to code "-1". The MESSAGE here holds the
            // looked-up CERT_UPDATE_ERR string.
            if (resultCode == null) {
                result = new Hashtable<String, Object>();
                result.put("CODE", Integer.toString(-1));
                result.put("MESSAGE", StringUtil.getMessage(StringUtil.MSG_LIST.CERT_UPDATE_ERR));
            } else if (resultCode.equals("CMP201")) {
                try {
                    boolean found = false;
                    // The renewed certificate is found by rescanning the device's certificates for
                    // the same subject DN and taking the first match.
                    for (KSCertificate cert : KSCertificateLoader.getUserCertificateListWithGpki(Global
                            .getInstance().getApplicationContext())) {
                        if (cert.getSubjectDn().equals(mUserCert.getSubjectDn())) {
                            // Updated Cert should be retrieved.
                            result.put("NEWCERT", cert);
                            // Remove old cert
                            TotalCert stored = CertManager.getCert(cert.getSubjectDn(), 0);
                            // Old certificates are removed only when the stored serial differs
                            // from the new one, which keeps the new certificate if the lookup
                            // returns it.
                            if (stored != null && !stored.getSerialNumberInt().equals(cert.getSerialNumberInt())) {
                                CertManager.removeOldAuthCertificates(cert.getSubjectDn(), 1);
                            }
                            found = true;
                            break;
                        }
                    }
                    // When no match is found, the table lacks NEWCERT, and run() turns that into
                    // CMP_ERROR.
                    if (!found) {
                        LogUtil.e(TAG, "Updated cert does not found.");
                    }
                } catch (KSException e) {

                    LogUtil.e(TAG, "Cannot load KSCertificate.");
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        private Hashtable<? extends Object, ? extends Object> updatePinCert() {
            Hashtable<String, Object> result = null;
            // Starting with an empty array lets the finally block zero it even if getData throws
            // before assignment.
            byte[] oldPwdData = new byte[0];
            if(!TapInterface.open()) {
                TapInterface.close();
                result = new Hashtable<String, Object>();
                result.put("CODE", Integer.toString(-1));
                result.put("MESSAGE", StringUtil.getMessage(StringUtil.MSG_LIST.ERR_SECUREDATA_EXCEPTION));
                return result;
            }
            TapInterface.setBillFlag(2);
            try {
                oldPwdData = mOldPassword.getData();
                result = TapInterface.update(mUserCert.getCert(12).cert.getCertByteArray(),
                        mUserCert.getKeyIdInTA(12), oldPwdData, 256, !BuildConfigImpl.getInstance().isProdCaServer());
                // result null
                final String cmpCode = (result == null) ? null : (String) result.get("CODE");
                // On "CMP201", records usage history, builds the new KSCertificate from the TA,
                // and stores NEWCERT and TAKEYID for run() to save.
                if (cmpCode != null && cmpCode.equals("CMP201")) {
                	
                	SecureStorageWrapper.getInstance().saveAndSubmitUseHistory(Constant.PRODUCT_TYPE.CERT, "tap");
                	
                    KSCertificate newCert = new KSCertificate(TapInterface.getUserCert(), Environment.getExternalStorageDirectory().getAbsolutePath()+"/dev/null");
                    result.put("NEWCERT", newCert);
                    result.put("TAKEYID", TapInterface.getUserKey());

                    TotalCert stored = CertManager.getCert(newCert.getSubjectDn(), 0);
                    if (stored != null && !stored.getSerialNumberInt().equals(newCert.getSerialNumberInt())) {
                        // Same serial comparison as the password path, but the removal call uses
                        // 5.
                        CertManager.removeOldAuthCertificates(newCert.getSubjectDn(), 5);
                    }
                    // The PIN change runs only with a new password; a failure is logged and shown
                    // as a toast, but the update still counts as successful.
                    if (mNewPassword != null) {
                        try {
                            int changePinResult = TapInterface.changePIN(TapInterface.getUserKey(),
                                    mOldPassword.getData(), mNewPassword.getData());
                            if (changePinResult != 0) {
                                // Error
                                LogUtil.e(TAG, "changePIN return " + TapInterface.getCertError() + ", FAIL : TA Error : " +  TapInterface.getCertNativeErr());
                                ToastFactory.showI(Global.getInstance().getActivity(),
                                        "갱신된 인증서의 비밀번호 변경에 실패했습니다.\n이전 비밀번호를 이용해주세요.", null);
                               
                            }
                        } catch (KSException e) {
                            LogUtil.e(TAG, "Cannot decrypt old/new pin");
                        }
                    }
                }
            } catch (KSException e) {
                // A KSException keeps whatever result already exists, so a null table becomes
                // UNEXPECTED_ERROR in run().
                LogUtil.e(TAG, "Cannot load KSCertificate.");
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
                e.printStackTrace();
                // A default failure table is created only when the TA call produced none, which
                // keeps a real CMP code if the error came later.
                if (result == null) {
                    result = new Hashtable<String, Object>();
                    result.put("CODE", Integer.toString(-1));
                    result.put("MESSAGE", StringUtil.getMessage(StringUtil.MSG_LIST.CERT_UPDATE_ERR));
                }
            } finally {
                // Runs on every path after a successful open, zeroing the old PIN copy and closing
                // the TA.
                Util.memFillZero(oldPwdData);
                TapInterface.close();
            }
            return result;
        }
    }
}
