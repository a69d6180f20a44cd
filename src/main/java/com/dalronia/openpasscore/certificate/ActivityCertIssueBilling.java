package com.dalronia.openpasscore.certificate;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalronia.certmanager.BillActivity;
import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.util.BuildConfigImpl;
import com.dalronia.openpasscore.util.LogUtil;
import com.selvetra.ks.KSCertificate;
import com.selvetra.ks.KSCertificateManager;
import com.selvetra.ks.KSCmp;
import com.zenvotro.cert.ca.KSException;
import com.zenvotro.cert.ca.SecureData;

import java.util.Hashtable;

/**
 * Issue of a new certificate at the CA with the reference number and authorization code the user
 * got (CertManager, request 778): CMP issue on a worker thread; when the CA asks for payment
 * first (-4100) the user is led through BillActivity and the issue runs again as billed; the new
 * pair is saved on the device under the given password. Result 779 with rc (CMP200 = issued),
 * rm and subjectDn.
 */
public class ActivityCertIssueBilling extends AppCompatActivity {

    private static final String TAG = "CertIssueBilling";
    private static final int REQUEST_BILL = 1001;

    protected String mReference;
    protected String mAuthCode;
    protected SecureData mPassword;
    protected String mOpp;
    protected final KSCmp mCMP = new KSCmp();

    /** Result code the caller waits for. */
    protected int getResultCode() {
        return 779;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.op_activity_trans);
        Global.getInstance().setActivityContext(this);
        Bundle b = getIntent().getExtras();
        mReference = b == null ? null : b.getString("reference");
        mAuthCode = b == null ? null : b.getString("authcode");
        mPassword = b == null ? null : (SecureData) b.get("password");
        if (mReference == null || mAuthCode == null || mPassword == null) {
            finishWith("-1", "missing issue data", "");
            return;
        }
        issue();
    }

    private void issue() {
        new Thread(() -> {
            Hashtable<String, Object> r;
            byte[] pw = null;
            try {
                pw = mPassword.getData();
                r = mCMP.issue(mReference, mAuthCode, pw, BuildConfigImpl.getInstance().getCAServerIP(),
                        BuildConfigImpl.getInstance().getCAServerPort(), 300, 0, 1);
            } catch (KSException e) {
                r = mCMP.createCMPResultFromKSException(e);
            } finally {
                if (pw != null) java.util.Arrays.fill(pw, (byte) 0);
            }
            final Hashtable<String, Object> result = r;
            runOnUiThread(() -> onIssued(result));
        }).start();
    }

    private void onIssued(Hashtable<String, Object> r) {
        String code = String.valueOf(r.get("CODE"));
        String message = String.valueOf(r.get("MESSAGE"));
        if ("-4100".equals(code)) {
            mOpp = message.contains("SK_MC") ? "SK_MC" : null;
            new AlertDialog.Builder(this)
                    .setMessage("CODE : -4100\n" + message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (d, w) -> showBillActivity())
                    .setNegativeButton(android.R.string.cancel, (d, w) -> finishWith("-1", "billing cancelled", ""))
                    .show();
            return;
        }
        if (!KSCmp.CODE_ISSUED.equals(code) || mCMP.cert == null || mCMP.key == null) {
            finishWith(code, message, "");
            return;
        }
        try {
            String subjectDn = new KSCertificate(mCMP.cert, "").getSubjectDn();
            if (!save()) {
                finishWith("-1", "saving the certificate failed", subjectDn);
                return;
            }
            finishWith(code, message, subjectDn);
        } catch (KSException e) {
            finishWith(Integer.toString(e.errorCode), "issued certificate unreadable", "");
        } finally {
            mCMP.clearCert();
        }
    }

    /** Keeps the issued pair on the device. */
    protected boolean save() {
        return mCMP.hasKM
                ? KSCertificateManager.saveCertAndKey(mCMP.cert, mCMP.key, mCMP.kmcert, mCMP.kmkey, this)
                : KSCertificateManager.saveCertAndKey(mCMP.cert, mCMP.key, this);
    }

    private void showBillActivity() {
        Intent intent = new Intent(this, BillActivity.class);
        intent.putExtra("IS_MAIN_SERVER", BuildConfigImpl.getInstance().isProdMode());
        intent.putExtra("OPERATION", "ISSUE");
        intent.putExtra("REFERENCE", mReference);
        intent.putExtra("OPP", mOpp);
        startActivityForResult(intent, REQUEST_BILL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_BILL) {
            return;
        }
        if (resultCode == RESULT_OK) {
            mCMP.setBillFlag(1);
            issue();
        } else {
            finishWith("-1", "billing cancelled" + (data != null ? ": " + data.getStringExtra("REASON") : ""), "");
        }
    }

    protected void finishWith(String rc, String rm, String subjectDn) {
        LogUtil.d(TAG, "result " + rc + " / " + rm);
        Intent i = new Intent();
        i.putExtra("rc", rc);
        i.putExtra("rm", rm);
        i.putExtra("subjectDn", subjectDn);
        setResult(getResultCode(), i);
        if (mPassword != null) mPassword.clear();
        Global.getInstance().finishActivity();
    }
}
