/*
 * Runs one of two ICRP import steps chosen by the "import" extra. Step 1, import1Start, asks the
 * server for a 12-character random number and returns it as three 4-character parts under
 * RESULT_CODE_1. Step 2, import2Start, calls import2 on the static icrp client stored by an
 * earlier step 1, saves the received certificate and key through the client, and reads the DN and
 * policy. handleMessage then registers the certificate with CertManager and returns the code,
 * message, DN and policy under RESULT_CODE_2. Worker threads write the code, message and
 * certificate fields before posting a message, and handleMessage reads them after it arrives.
 */
package com.dalronia.openpasscore.certificate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.selvetra.icrp.KSICRProtocol;
import com.selvetra.ks.KSCertificate;
import com.selvetra.ks.KSCertificateLoader;
import com.zenvotro.cert.ca.KSException;
import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.application.handler.WeakRefHandler;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.util.BuildConfigImpl;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.StringUtil;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

public class ActivityICRPImport extends AppCompatActivity implements WeakRefHandler.IOnHandlerMessage {

    private static final String TAG = "ICRPImport";

    /**
     * The caller tells the two flows apart by result code: RESULT_CODE_1 for the random-number
     * step and RESULT_CODE_2 for the certificate step.
     */
    public static final int REQUEST_CODE = 774;


    public static final int RESULT_CODE_1 = 775;
    public static final int RESULT_CODE_2 = 776;


    final String PORT = "10500";
    final String CODE = "00000";
    /**
     * Static so that the client created by import1Start outlives the activity instance;
     * import2Start in a later launch calls import2 on this same object.
     */
    public static KSICRProtocol icrp;


    public static final String CODE_SUCC_R1 = "SC200";
    public static final String CODE_SUCC_R2 = "SC201";
    /**
     * This import2 code means the response also carries "KMCERT" and "KMKEY", which are saved with
     * the main certificate and key.
     */
    static final String CODE_SUCC_R2_KM = "SC203";

    private final int UNEXPECTED_ERROR = -2;


    /**
     * When import2 returns this code, message 8 is posted and the not-exported text is returned
     * alongside the server code.
     */
    static final String CODE_FAIL_NULL_CERT = "PT115";

    private Context mContext = null;

    private byte[] userCertByte;
    private byte[] userKeyByte;
    private byte[] userKmCertByte;
    private byte[] userKmKeyByte;
    private String userRandomNumber;

    private String codeR1 = "";
    private String messageR1 = "";

    private String codeR2 = "";
    private String messageR2 = "";

    /**
     * Filled from the saved certificate after a successful save; reset to "" if that certificate
     * cannot be parsed.
     */
    private String copiedCertDn = ""; // 가져온 인증서 DN
    private String copiedCertPolicy = ""; // 가져온 인증서 정책
    private KSCertificate copiedCert;

    WeakRefHandler handler = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.op_activity_trans);
        mContext = this;
        Global.getInstance().setActivityContext(this);

        handler = new WeakRefHandler(this);

        // Only the value 1 selects step 1; a missing extra gives -1 and, like any other value,
        // runs step 2.
        int code = getIntent().getExtras().getInt("import", -1);

        if (code == 1) {
            import1Start();
        } else {
            import2Start();
        }
    }

    /**
     * Returns the server code, the three code parts and a message, then closes through Global.
     */
    private void serResult1(String code, String num1, String num2, String num3, String message) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("rc", code);
        resultIntent.putExtra("num1", num1);
        resultIntent.putExtra("num2", num2);
        resultIntent.putExtra("num3", num3);
        resultIntent.putExtra("rm", message);
        setResult(RESULT_CODE_1, resultIntent);
        Global.getInstance().finishActivity();
    }

    private void setResult2(String code, String message, String dn, String policy) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("rc", code);
        resultIntent.putExtra("rm", message);
        resultIntent.putExtra("copiedCertDn", dn);
        resultIntent.putExtra("copiedCertPolicy", policy);
        setResult(RESULT_CODE_2, resultIntent);
        Global.getInstance().finishActivity();
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                {
                    // Splits the 12-character random number into fixed 4-character groups, e.g.
                    // "123456789012" gives "1234", "5678" and "9012".
                    String num1 = userRandomNumber.substring(0, 4);
                    String num2 = userRandomNumber.substring(4, 8);
                    String num3 = userRandomNumber.substring(8, 12);

                    messageR1 = StringUtil.getMessage(StringUtil.MSG_LIST.CERT_ICRP_CODE_GENERATED);
                    serResult1(codeR1, num1, num2, num3, messageR1);
                }
                break;
            case 2:
                {
                    // The shared client is cleared before the result is checked, so the next step
                    // 1 must create a new one.
                    icrp = null;

                    boolean find = false;
                    try {
                        // Reloads the stored user certificates, which now include the one just
                        // saved, and matches them to copiedCertDn by subject DN.
                        List<KSCertificate> certs = KSCertificateLoader.getUserCertificateListWithGpki(Global.getInstance().getApplicationContext());
                        for (KSCertificate cert : certs) {
                            if (cert.getSubjectDn().equals(copiedCertDn)) {
                                find = true;
                                // 기존 인증서를 찾는다.
                                TotalCert beforeCert = CertManager.getCert(cert.getSubjectDn(), 0);

                                // If an entry already exists for this DN with a different serial
                                // number, its old auth certificates are removed before the new
                                // data is saved.
                                if(beforeCert != null) {
                                    String beforeSerialNumber = beforeCert.getSerialNumberInt();
                                    if (!beforeSerialNumber.equals(cert.getSerialNumberInt())) {
                                        CertManager.removeOldAuthCertificates(cert.getSubjectDn(), 1);
                                    }
                                }

                                // A failed save posts message 5 and returns, which skips the
                                // success flag and the success result below.
                                boolean isSuccess = CertManager.saveNewCertData(cert, 11, "",  /*title*/
                                        null, /*password*/
                                        "cert", "s", "npki"
                                );

                                if (!isSuccess) {
                                    LogUtil.e(TAG, "Saving new cert data failed.");
                                    handler.sendMessage(handler.obtainMessage(5));
                                    return;
                                }
                            }
                        }
                        // No stored certificate with the copied DN, including when the DN is ""
                        // after a parse failure, is handled as a write failure.
                        if (!find) {
                            LogUtil.e(TAG, "Update cert does not found.");
                            handler.sendMessage(handler.obtainMessage(5));
                            return;
                        }

                    } catch (Exception e) {
                        LogUtil.e(TAG, "Cannot load KSCertificate.");
                        handler.sendMessage(handler.obtainMessage(5));
                        return;
                    }

                    // The TotalCertManager certListExpired flag is set only on this path, after a
                    // save has succeeded.
                    TotalCertManager.certListExpired = true;

                    messageR2 = StringUtil.getMessage(StringUtil.MSG_LIST.CERT_ICRP_IMPORT_SUCCESS);
                    setResult2(codeR2, messageR2, copiedCertDn, copiedCertPolicy);
                }
                break;
            case 3:
                // Failure in step 1: empty parts are returned with the server code and message.
                serResult1(codeR1, "", "", "", messageR1);
                break;
            case 4:
                // Any other import2 code is returned unchanged with whatever DN and policy the
                // fields hold.
                setResult2(codeR2, messageR2, copiedCertDn, copiedCertPolicy);
                break;
            case 5:
                // The server code is replaced with "-1" and the write-failed text, so the caller
                // cannot see the server's code here.
                codeR2 = "-1";
                messageR2 = StringUtil.getMessage(StringUtil.MSG_LIST.CERT_ICRP_ERR_WRITE_FAILED);
                setResult2(codeR2, messageR2, copiedCertDn, copiedCertPolicy);
                break;
            case 6:
                // PT118 restarts step 1 on a new thread; the shown code sets no limit on the
                // number of retries.
                import1Start();
                break;

            case 8:
                //export 안된 경우 따로 처리
                messageR2 = StringUtil.getMessage(StringUtil.MSG_LIST.CERT_ICRP_ERR_NOT_EXPORTED);
                setResult2(codeR2, messageR2, copiedCertDn, copiedCertPolicy);
                break;

        }
    }

    public void import1Start() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Hashtable<String, Object> result;
                result = new Hashtable<>();

                // A new client is created on each step 1 run and stored in the static field for a
                // later step 2.
                icrp = new KSICRProtocol(BuildConfigImpl.getInstance().getIcrpServerIP(), Integer.parseInt(PORT));
                result = icrp.import1();

                // The table entries "CODE", "MESSAGE" and "RANDOMNUMBER" are kept in fields for
                // handleMessage.
                codeR1 = (String) result.get("CODE");
                messageR1 = (String) result.get("MESSAGE");
                userRandomNumber = (String) result.get("RANDOMNUMBER");

                LogUtil.d("import1 codeR1 : " + codeR1 + " messageR1 : " + messageR1 + " userRandomNumber : " + userRandomNumber);

                if (codeR1.equals(CODE_SUCC_R1)) // 인증번호 생성 성공
                {
                    handler.sendMessage(handler.obtainMessage(1));
                } else if (codeR1.equals("PT118")) {
                    // 인증번호 생성을 다시 시도
                    handler.sendMessage(handler.obtainMessage(6));
                } else {
                    // 인증번호 생성 실패..
                    handler.sendMessage(handler.obtainMessage(3));
                }
            }
        }).start();

    }

    public void import2Start() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Hashtable<String, Object> result;
                result = new Hashtable<>();

                // Relies on icrp having been set by an earlier step 1; step 2 creates no client of
                // its own.
                result = icrp.import2();

                codeR2 = (String) result.get("CODE");
                messageR2 = (String) result.get("MESSAGE");

                switch (codeR2) {
                    case CODE_SUCC_R2:
                        userCertByte = (byte[]) result.get("CERT");
                        userKeyByte = (byte[]) result.get("KEY");

                        try {
                            // Save to file
                            if (icrp.saveCertAndKey(userCertByte, userKeyByte, mContext)) {
                                try {
                                    // The certificate bytes are parsed only to read the DN and
                                    // policy; a parse failure still posts message 2, but with
                                    // empty values.
                                    copiedCert = new KSCertificate(userCertByte, "");
                                    copiedCertDn = copiedCert.getSubjectDn();
                                    copiedCertPolicy = copiedCert.getPolicy();
                                } catch (KSException e) {
                                    copiedCertDn = "";
                                    copiedCertPolicy = "";
                                }
                                handler.sendMessage(handler.obtainMessage(2));
                            } else {
                                throw new IOException();
                            }
                        } catch (IOException e) {
                            handler.sendMessage(handler.obtainMessage(5));
                        }

                        break;
                    case CODE_SUCC_R2_KM:
                        userCertByte = (byte[]) result.get("CERT");
                        userKeyByte = (byte[]) result.get("KEY");
                        userKmCertByte = (byte[]) result.get("KMCERT");
                        userKmKeyByte = (byte[]) result.get("KMKEY");

                        try {
                            // Save to file
                            if (icrp.saveCertAndKey(userCertByte, userKeyByte, userKmCertByte, userKmKeyByte, mContext)) {
                                try {
                                    copiedCert = new KSCertificate(userCertByte, "");
                                    copiedCertDn = copiedCert.getSubjectDn();
                                    copiedCertPolicy = copiedCert.getPolicy();
                                } catch (KSException e) {
                                    copiedCertDn = "";
                                    copiedCertPolicy = "";
                                }
                                handler.sendMessage(handler.obtainMessage(2));
                            } else {
                                throw new IOException();
                            }

                        } catch (IOException e) {
                            handler.sendMessage(handler.obtainMessage(5));
                        }

                        break;

                    case CODE_FAIL_NULL_CERT:	// PT-115
                        handler.sendMessage(handler.obtainMessage(8));
                        break;

                    default:
                        // Any code not handled above posts message 4, which returns the server
                        // code and message as they are.
                        handler.sendMessage(handler.obtainMessage(4));
                        break;
                }
            }
        }).start();
    }
}
