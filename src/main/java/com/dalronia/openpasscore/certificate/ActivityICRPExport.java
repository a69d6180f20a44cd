/*
 * Exports the certificate named by the "subjectDn" extra to the ICRP server, using a 12-character
 * code passed in three parts as "num1", "num2" and "num3". onCreate reads the extras, looks up the
 * certificate, creates the handler and calls init. init builds the protocol client, reads the
 * certificate and private key bytes, and starts a worker thread. The worker validates the code,
 * calls export1 and posts one of messages 1 to 4. The worker writes codeS1 and messageS1 before
 * posting, so handleMessage can read them, adjust the message, and return rc, rm and subjectDn
 * through setResult.
 */
package com.dalronia.openpasscore.certificate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.selvetra.icrp.KSICRProtocol;
import com.selvetra.ks.KSCertificateManager;
import com.dalronia.cloud.KSCertificateExt;
import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.application.handler.WeakRefHandler;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.util.BuildConfigImpl;
import com.dalronia.openpasscore.util.StringUtil;

import java.util.Hashtable;

public class ActivityICRPExport extends AppCompatActivity implements WeakRefHandler.IOnHandlerMessage {

    public static final int REQUEST_CODE = 776;
    public static final int RESULT_CODE = 777;

    public static final String IP_REAL = "203.0.113.10";
    public static final String IP_TEST = "203.0.113.20";   //icrp 개발 테스트 환경

    final String PORT = "10500";

    KSICRProtocol icrp;

    final String CODE = "00000";
    /**
     * Either of these two CODE values from export1 counts as a successful export and leads to
     * message 1.
     */
    public static final String CODE_SUCC_S1 = "SC202";
    public static final String CODE_SUCC_S2 = "SC203";
    /**
     * This export1 code is mapped to message 3, which replaces the server message with the
     * invalid-code text.
     */
    static final String CODE_FAIL_NOT_MAKED_INDEX = "PT117";

    private Context mContext = null;

    private String subjectDn;
    KSCertificateExt userCert;
    byte[] userCertByte;
    byte[] userKeyByte;

    /**
     * The three code parts, null when the extra is absent; they are joined in order num1, num2,
     * num3.
     */
    String num1 = null, num2 = null, num3 = null;

    /**
     * Written by the worker thread before it posts a message, then read on the handler side by
     * handleMessage and setResult.
     */
    String codeS1;
    String messageS1;

    WeakRefHandler handler = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.op_activity_trans);
        mContext = this;
        Global.getInstance().setActivityContext(this);

        subjectDn = getIntent().getExtras().getString("subjectDn");

        num1 = getIntent().getExtras().getString("num1", null);
        num2 = getIntent().getExtras().getString("num2", null);
        num3 = getIntent().getExtras().getString("num3", null);

        // Picks the stored certificate entry for subjectDn; init reads its cert field for both the
        // certificate and the private key bytes.
        userCert = CertManager.getCert(subjectDn, 0).getCert(11);

        handler = new WeakRefHandler(this);

        init();
    }


    private void init() {

        // PORT is parsed to the int 10500; the host comes from BuildConfigImpl, not from IP_REAL
        // or IP_TEST.
        icrp = new KSICRProtocol(BuildConfigImpl.getInstance().getIcrpServerIP(), Integer.parseInt(PORT));

        userCertByte = userCert.cert.getCertByteArray();
        // Both byte arrays are read on the calling thread before the worker starts, and export1
        // only sees these copies.
        userKeyByte = KSCertificateManager.getPri(userCert.cert);

        new Thread(new Runnable() {

            @Override
            public void run() {
                // With no key file, message 4 is posted; handleMessage then overwrites messageS1
                // with ERR_FAILED, so only codeS1 "오류!" survives from this branch.
                if (!userCert.cert.isKeyFileExist()) {
                    codeS1 = "오류!";
                    messageS1 = StringUtil.getMessage(StringUtil.MSG_LIST.CERT_NOT_FOUND, 11);
                    handler.sendMessage(handler.obtainMessage(4));
                    return;
                }

                // Joined before the checks; trim removes only leading and trailing whitespace,
                // e.g. "1234"+"5678"+"9012" gives "123456789012".
                String sn = num1 + num2 + num3;
                sn = sn.trim();

                // The non-short-circuit | evaluates all three equals calls; message 2 keeps the
                // empty-code text because case 2 leaves messageS1 as is.
                if (num1.equals("") | num2.equals("") | num3.equals("")) {
                    codeS1 = "오류!";
                    messageS1 = StringUtil.getMessage(StringUtil.MSG_LIST.CERT_ICRP_ERR_EMPTY_CODE);
                    handler.sendMessage(handler.obtainMessage(2));
                } else if (sn.length() != 12) {
                    codeS1 = "오류!";
                    messageS1 = StringUtil.getMessage(StringUtil.MSG_LIST.CERT_ICRP_ERR_NOT_ENOUGH_CODE);
                    handler.sendMessage(handler.obtainMessage(2));
                } else {
                    // export1 returns a table whose "CODE" and "MESSAGE" entries become codeS1 and
                    // messageS1.
                    Hashtable<String, Object> result = icrp.export1(userCertByte, userKeyByte, sn);
                    codeS1 = (String) result.get("CODE");
                    messageS1 = (String) result.get("MESSAGE");

                    if (codeS1.equals(CODE_SUCC_S1) || codeS1.equals(CODE_SUCC_S2)) {   // 내보내기 성공
                        handler.sendMessage(handler.obtainMessage(1));
                    }
                    else if (codeS1.equals(CODE_FAIL_NOT_MAKED_INDEX)) {
                        handler.sendMessage(handler.obtainMessage(3));   // 색인키 미생성
                    }
                    else {
                        handler.sendMessage(handler.obtainMessage(2));   // 내보내기 실패
                    }
                }
            }
        }).start();
    }

    /**
     * Packs the last code and message with subjectDn under RESULT_CODE and closes through Global,
     * so each export attempt ends the activity.
     */
    private void setResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("rc", codeS1);
        resultIntent.putExtra("rm", messageS1);
        resultIntent.putExtra("subjectDn", subjectDn);
        setResult(RESULT_CODE, resultIntent);
        Global.getInstance().finishActivity();
    }


    @Override
    public void handleMessage(Message msg) {
        // Every case falls through to setResult; cases 1, 3 and 4 replace messageS1 with a local
        // text, and case 2 returns the text set by the worker or the server.
        switch (msg.what) {
            case 1:
                messageS1 = StringUtil.getMessage(StringUtil.MSG_LIST.CERT_ICRP_EXPORT_SUCCESS);
                break;
            case 2:
                break;
            case 3:
                messageS1 = StringUtil.getMessage(StringUtil.MSG_LIST.CERT_ICRP_ERR_INVALID_CODE);
                break;
            case 4:
                messageS1 = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_FAILED);
                break;

        }

        setResult();
    }
}
