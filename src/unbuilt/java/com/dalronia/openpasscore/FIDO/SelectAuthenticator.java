/*
 * Lets the user choose a PIN or fingerprint FIDO authenticator for the reg, auth, tc, ssign or
 * dereg operations, shown through a local HTML page in a WebView. onCreate reads the launch extras
 * and sets the use_PIN and use_Finger flags, from the decoded request policy or, for dereg, from
 * the local credential table. It then loads the page, and when loading finishes those flags pick
 * which change_class state the page shows. The page calls back through onInterfaceReceived, which
 * starts the matching PIN or fingerprint activity for result, opens PIN change, deletes stored
 * credentials, or asks to cancel. Some outcomes are written as extras onto this activity's own
 * launch intent before it finishes.
 */
package com.dalronia.openpasscore.FIDO;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalronia.openpasscore.FIDO.util.AuthenticationRequest;
import com.dalronia.openpasscore.FIDO.util.Base64Url;
import com.dalronia.openpasscore.FIDO.util.CustomDialog;
import com.dalronia.openpasscore.FIDO.util.MatchCriteria;
import com.dalronia.openpasscore.FIDO.util.Policy;
import com.dalronia.openpasscore.FIDO.util.RegistrationRequest;
import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.certificate.CertInstaller;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.database.DBOpenHelper;
import com.dalronia.openpasscore.database.FidoUser_Data;
import com.dalronia.openpasscore.util.BuildConfigImpl;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.PreferencesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SelectAuthenticator extends AppCompatActivity {
    private final String TAG = "SelectAuthenticator";
    private WebView mWebView;
    private CustomDialog mCustomDialog;
    String appid;
    String operation;
    String userid;
    /**
     * Raw REQMSG extra, still Base64Url-encoded, and null for dereg; start() passes it unchanged
     * to the PIN or fingerprint activity.
     */
    String reuqestMsg;
    /**
     * use_PIN and use_Finger are set by a policyProcess_* method in onCreate before the page
     * loads, and read in onPageFinished. Their meaning depends on operation: for reg, true means
     * that method may no longer be registered; for auth, tc and ssign, true means at least one
     * stored credential of that type passes the policy; for dereg, true means a stored record of
     * that type exists for this appid and userid.
     */
    boolean use_PIN = false;
    boolean use_Finger = false;
    /**
     * License data from the launch intent; it is only forwarded to the activity started in
     * start().
     */
    private String mLicense;

    /**
     * Request code for the permission request only; the 1 and 2 used by startActivityForResult
     * come back through onActivityResult, not the permission callback.
     */
    final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    /**
     * Only READ_PHONE_STATE is checked. If it is missing, the system request is started and false
     * is returned at once, so the caller does not wait for the user's answer; true means the
     * permission was already granted.
     */
    private boolean checkAndRequestPermissions() {
        int permissionPhoneState = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionPhoneState != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_PHONE_STATE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.op_webview_activity);

        BuildConfigImpl.initDebuggingSupport(this);
        Global.getInstance().setActivityContext(this);

        // The certificate installer is started only when the TZ_INSTALLED preference is true; a
        // failed install is only logged and does not stop this screen.
        boolean tzInstalled = PreferencesUtil.getBoolean("TZ_INSTALLED", false);
        if (tzInstalled) {
            CertInstaller certInstaller = new CertInstaller(this, new CertInstaller.CertInstallerListener() {
                @Override
                public void onCertInstallResult(boolean resultCode, String resultMessage) {
                    if (!resultCode) {
                        LogUtil.e(TAG, "TAP module is not initialized.");
                    }
                }
            });
            certInstaller.start();
        }

        Intent intent = getIntent();

        // These extras are read before the permission check; operation must be non-null, since it
        // is compared with equals and used in a switch below.
        this.appid = intent.getStringExtra("APPID");
        operation = intent.getStringExtra("OPERATION");
        this.userid = intent.getStringExtra("USERID");
        mLicense = intent.getStringExtra("b64LicenseData");

        if (checkAndRequestPermissions()) {
            // dereg carries no request message; its flags come from the local database instead.
            if (!operation.equals("dereg")) {
                reuqestMsg = intent.getStringExtra("REQMSG");
                LogUtil.d(TAG, "reuqestMsg : " + reuqestMsg);
            } else {
                reuqestMsg = null;
            }

            // The policy step must run here, before loadUrl, because onPageFinished reads the
            // flags it sets. An operation outside the five listed leaves both flags false.
            switch (operation) {
                case "reg":
                    policyProcess_REG(reuqestMsg);
                    break;
                case "auth":
                case "tc":
                case "ssign":
                    policyProcess_AUTH(reuqestMsg);
                    break;
                case "dereg":
                    policyProcess_DEREG();
                    break;
            }

            LogUtil.d(TAG, "appid : " + appid);
            LogUtil.d(TAG, "operation : " + operation);
            LogUtil.d(TAG, "userid : " + userid);

            // Handles calls from the page and the end of page loading; the params map passed with
            // each call is not read here.
            SGAWebViewClient webViewClient = new SGAWebViewClient() {
                @Override
                public void onInterfaceReceived(String function, Map<String, String> params)
                {
                    LogUtil.d(TAG, "onInterfaceReceived " + function);

                    // default sits among the labelled cases, but Java still matches pinChange,
                    // alertCancel, fingerDereg and pinDereg exactly; every other name, listed or
                    // not, falls to the shared branch.
                    switch (function)
                    {
                        case "fingerReg":
                        case "pinReg":
                        case "fingerAuth":
                        case "pinAuth":
                        case "fingerTC":
                        case "pinTC":
                        case "fingerSsign":
                        case "pinSsign":
                        default:
                            // Auth type and operation come from substrings of the name. Example:
                            // fingerTC contains no 'pin', so FINGER, and contains 'TC', so
                            // start("tc", "FINGER"). A name matching none of Reg, Auth, TC or
                            // Ssign gives op "", and start() then finishes the activity.
                            String auth = (function.contains("pin")) ? "PIN" : "FINGER";
                            String op = (function.contains("Reg")) ? "reg" :
                                    (function.contains("Auth")) ? "auth" :
                                            (function.contains("TC")) ? "tc" :
                                                    (function.contains("Ssign")) ? "ssign" : "";
                            start(op, auth);
                            break;
                        case "pinChange" :
                            pinChange();
                            break;
                        case "alertCancel" :
                            alertCancel();
                            break;
                        case "fingerDereg" :
                            fingerDereg();
                            break;
                        case "pinDereg" :
                            pinDereg();
                            break;
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    LogUtil.d(TAG, "onPageFinished " + url);

                    super.onPageFinished(view, url);

                    // All three calls post to the WebView in this order, so set_operation and
                    // set_user_id run in the page before change_class.
                    setOperation();
                    setUserId();

                    switch (operation) {
                        // For reg, both flags true means neither method can still be registered,
                        // so state 0 is shown with the full_reg alert whose button closes the
                        // activity. Example: the policy accepts both AAIDs but the stored PIN
                        // credential's key ID is disallowed, so use_PIN is true and use_Finger
                        // false, giving state 1.
                        case "reg":
                            if (use_PIN && use_Finger) {
                                changeClass(0);
                                displayAlertFinal(getString(R.string.full_reg), "0x0000007");
                            } else if (use_PIN) {
                                changeClass(1);
                            } else if (use_Finger) {
                                changeClass(2);
                            }
                            break;
                        case "auth":
                            // For auth, tc, ssign and dereg the same rule applies: with neither
                            // flag set, state 5 and an alert that finishes the activity; state 3
                            // when only use_Finger is set, state 4 when only use_PIN is set. When
                            // both are true no change_class call is made.
                            if (!use_PIN && !use_Finger) {
                                changeClass(5);
                                displayAlertFinal(getString(R.string.no_reg));
                            } else if (!use_PIN && use_Finger) {
                                changeClass(3);
                            } else if (use_PIN && !use_Finger) {
                                changeClass(4);
                            }
                            break;
                        case "tc":
                            if (!use_PIN && !use_Finger) {
                                changeClass(5);
                                displayAlertFinal(getString(R.string.no_reg));
                            } else if (!use_PIN && use_Finger) {
                                changeClass(3);
                            } else if (use_PIN && !use_Finger) {
                                changeClass(4);
                            }
                            break;
                        case "ssign":
                            if (!use_PIN && !use_Finger) {
                                changeClass(5);
                                displayAlertFinal(getString(R.string.no_reg));
                            } else if (!use_PIN && use_Finger) {
                                changeClass(3);
                            } else if (use_PIN && !use_Finger) {
                                changeClass(4);
                            }
                            break;
                        case "dereg":
                            if (!use_PIN && !use_Finger) {
                                changeClass(5);
                                displayAlertFinal(getString(R.string.no_reg));
                            } else if (!use_PIN && use_Finger) {
                                changeClass(3);
                            } else if (use_PIN && !use_Finger) {
                                changeClass(4);
                            }
                            break;
                    }
                }
            };

            mWebView = (WebView) findViewById(R.id.web);

            // JavaScript has to be on, since the javascript: URLs sent by changeClass,
            // setOperation and setUserId run script inside the page.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setLoadWithOverviewMode(true); //웹뷰 너비 사이즈에 맞춤
            mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            mWebView.setWebViewClient(webViewClient);

            mWebView.setWebChromeClient(new WebChromeClient() { //웹 콘텐츠에서 alert 띄울 수 있도록 확인용
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    new AlertDialog.Builder(view.getContext()).setTitle("알림").setMessage(message)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            }).setCancelable(false).create().show();

                    return true;
                }

                @Override
                public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                    new AlertDialog.Builder(view.getContext()).setTitle("알림").setMessage(message)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                            .create()
                            .show();

                    return true;
                }
            });

            // Loading starts here; onPageFinished fires afterwards and sets the initial page state
            // from the flags.
            mWebView.loadUrl("file:///android_asset/html/fido_select_1.html");
            // Remote inspection of WebView content is turned on only in dev or debug builds.
            if (BuildConfigImpl.getInstance().isDevMode() || BuildConfigImpl.getInstance().isDebugMode()) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

        } else {
            // Reached when the permission was not already granted; the alert's button finishes the
            // activity.
            displayAlertFinal("설정에서 앱 권한을 확인하세요");
        }
    }

    /**
     * Posts to the WebView so the script runs on the UI thread after earlier posts. type is an
     * int, so no escaping is needed; any exception is ignored.
     */
    private void changeClass(final int type)
    {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mWebView.loadUrl("javascript:change_class('" + type + "')");
                } catch (Exception e) {
                }
            }
        });
    }

    private void setOperation() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // operation is escaped because it is placed inside a single-quoted JavaScript
                    // string.
                    mWebView.loadUrl("javascript:set_operation('" + escapeJs(operation) + "')");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setUserId() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null userid reaches the page as the text null, because escapeJs returns
                    // null and string concatenation prints it.
                    mWebView.loadUrl("javascript:set_user_id('" + escapeJs(userid) + "')");
                } catch (Exception e) {
                }
            }
        });
    }

    // 자바스크립트 문자열 리터럴 안에 넣을 수 있도록 특수문자를 이스케이프한다.
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first; doing it later would also double the backslashes added
        // before quotes. Example: the input it's comes out as it\'s, which JavaScript reads back
        // as it's.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Sets use_PIN or use_Finger when a stored record matches this appid and userid with authtype
     * PIN or FINGER; other authtype values are ignored. An empty table leaves both false, which
     * onPageFinished turns into the no_reg alert.
     */
    public void policyProcess_DEREG () {
        DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance();
        List<FidoUser_Data> fidouserList = mDBOpenHelper.selectAllFidoData();

        if (fidouserList.size() == 0) {
            LogUtil.d(TAG, "DB에 저장된 데이터가 없습니다.");
        } else {
            for (FidoUser_Data data : fidouserList) {
                if (data.getAppid().equals(appid) && data.getUserid().equals(userid) && data.getAuthtype().equals("PIN")) {
                    use_PIN = true;
                } else if (data.getAppid().equals(appid) && data.getUserid().equals(userid) && data.getAuthtype().equals("FINGER")){
                    use_Finger = true;
                }
            }
        }
    }

    /**
     * Decodes the Base64Url request into JSON, parses it as a list of registration requests and
     * uses only the first element's policy. The flags are the negation of getRegistable, so true
     * here means that method cannot be registered.
     */
    public void policyProcess_REG (String reuqestMsg) {
        String b64reg = null;
        try {
            b64reg = new String(Base64Url.decode(reuqestMsg));
            LogUtil.d(TAG, "b64decode_requestMsg : " + b64reg);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Vector<RegistrationRequest> rrList = null;

        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        try {
            rrList = mapper.readValue(b64reg, new TypeReference<Vector<RegistrationRequest>>() {});
        } catch (IOException e) {
            e.printStackTrace();
        }

        HashMap<String, Boolean> hashMap = getRegistable(rrList.elementAt(0).getPolicy());

        // 더 이상 등록할 수 없는 인증수단은 이미 사용 중인 것으로 표시한다.
        use_PIN = !hashMap.get("PIN");
        use_Finger = !hashMap.get("FINGER");

    }

    /**
     * Same decode and parse as policyProcess_REG but for authentication requests; tc and ssign
     * share this path. Only the first request's policy is used to pick the allowed stored
     * credentials.
     */
    public void policyProcess_AUTH (String reuqestMsg) {
        String b64auth = null;
        try {
            b64auth = new String(Base64Url.decode(reuqestMsg));
            LogUtil.d(TAG, "b64decode_requestMsg : " + b64auth);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Vector<AuthenticationRequest> arList = null;

        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        try {
            arList = mapper.readValue(b64auth, new TypeReference<Vector<AuthenticationRequest>>() {});
        } catch (IOException e) {
            e.printStackTrace();
        }

        Vector<FidoUser_Data> allowed = getAllowed(arList.elementAt(0).getPolicy());

        // Flags only go from false to true here; authtype values other than PIN and FINGER leave
        // them unchanged.
        for (FidoUser_Data data : allowed){
            if (data.getAuthtype().equals("PIN")) {
                use_PIN = true;
            } else if (data.getAuthtype().equals("FINGER")){
                use_Finger = true;
            }
        }

        LogUtil.d(TAG, "use_FINGER :  " + use_Finger);
        LogUtil.d(TAG, "use_PIN :  " + use_PIN);

    }

    /**
     * Filters every stored record, without comparing appid or userid, against the policy. A record
     * is kept if any accepted criterion names its AAID and, when that criterion has keyIDs, also
     * its key ID; it is then dropped if any disallowed criterion matches it the same way.
     */
    private Vector<FidoUser_Data> getAllowed(Policy policy) {
        DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance();
        List<FidoUser_Data> fidouserList = mDBOpenHelper.selectAllFidoData();
        Vector<FidoUser_Data> allowedFidoList = new Vector<FidoUser_Data>();

        Vector<Vector<MatchCriteria>> accepted = policy.getAccepted();
        for (FidoUser_Data data : fidouserList) {
            // The labelled block lets the first match add the record and jump to the next record,
            // so a record is added at most once even if several criteria match it.
            allowing: {
                for (Vector<MatchCriteria> apList : accepted) {
                    for (MatchCriteria apAuth : apList) {
                        Vector<String> aaid = apAuth.getAaid();
                        Vector<String> keyIDs = apAuth.getKeyIDs();
                        // A criterion without keyIDs matches on AAID alone; with keyIDs it needs
                        // an AAID and a key ID from the same criterion. Example: aaid [0036#0101]
                        // with keyIDs [k1] keeps a 0036#0101 record only if its key ID is k1.
                        if (keyIDs == null) {
                            for (String apAAID : aaid) {
                                if (apAAID.equals(data.getAAID())) {
                                    allowedFidoList.add(data);
                                    break allowing;
                                }
                            }
                        } else {
                            for (String apAAID : aaid) {
                                for (String apKeyID  :  keyIDs) {
                                    if (apAAID.equals(data.getAAID()) && apKeyID.equals(data.getB64keyid())) {
                                        allowedFidoList.add(data);
                                        break allowing;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        //Disallowed 처리
        Vector<MatchCriteria> disallowed = policy.getDisallowed();
        // The iterator's own remove is used so records can be dropped while walking the list
        // without a ConcurrentModificationException.
        Iterator<FidoUser_Data> iter = allowedFidoList.iterator();
        while (iter.hasNext()) {
            FidoUser_Data data = iter.next();

            disallowing : {
                for (MatchCriteria dpAuth : disallowed) {
                    Vector<String> aaid = dpAuth.getAaid();
                    Vector<String> keyIDs = dpAuth.getKeyIDs();
                    if (keyIDs == null) {
                        for (String dpAAID : aaid) {
                            //true가 나오면 접근하면 안됨
                            if (dpAAID.equals(data.getAAID())) {
                                iter.remove();
                                break disallowing;
                            }
                        }
                    } else {
                        for (String dpAAID : aaid) {
                            for (String dpKeyID  :  keyIDs) {
                                if (dpAAID.equals(data.getAAID()) && dpKeyID.equals(data.getB64keyid())) {
                                    iter.remove();
                                    break disallowing;
                                }
                            }
                        }
                    }
                }
            }
        }

        return allowedFidoList;
    }

    /**
     * Decides for each method whether a new registration is allowed. Only accepted criteria
     * without keyIDs count, with AAID 0036#0001 treated as fingerprint and 0036#0101 as PIN.
     * Disallowed criteria then clear a method by AAID alone or, when they list keyIDs, through
     * stored credentials whose AAID and key ID both match.
     */
    private HashMap<String, Boolean> getRegistable(Policy policy) {
        Vector<Vector<MatchCriteria>> accepted = policy.getAccepted();
        boolean registable_finger = false;
        boolean registable_PIN = false;

        for (Vector<MatchCriteria> apList : accepted) {
            for (MatchCriteria apAuth : apList) {
                Vector<String> aaid = apAuth.getAaid();
                Vector<String> keyIDs = apAuth.getKeyIDs();
                // Accepted criteria that list keyIDs are skipped, so they never make a method
                // registable.
                if (keyIDs == null) {
                    for (String apAAID : aaid) {
                        if ("0036#0001".equals(apAAID)) {
                            registable_finger = true;
                        } else if ("0036#0101".equals(apAAID)) {
                            registable_PIN = true;
                        }
                    }
                }
            }
        }

        //Disallowed 처리
        Vector<MatchCriteria> disallowed = policy.getDisallowed();
        // All stored records are read once here, whatever their appid or userid, for matching
        // against disallowed key IDs.
        List<FidoUser_Data> allFidoUser = DBOpenHelper.getInstance().selectAllFidoData();
        List<FidoUser_Data> disallowedFidoUser = new LinkedList<FidoUser_Data>();
        for (MatchCriteria dpAuth : disallowed) {
            Vector<String> aaid = dpAuth.getAaid();
            Vector<String> keyIDs = dpAuth.getKeyIDs();
            if (keyIDs == null) {
                for (String dpAAID : aaid) {
                    if ("0036#0001".equals(dpAAID)) {
                        registable_finger = false;
                    } else if ("0036#0101".equals(dpAAID)) {
                        registable_PIN = false;
                    }
                }
            } else {
                // Collects every stored record whose AAID and key ID both appear in this
                // disallowed criterion; a record matching several criteria is added more than
                // once, which only repeats the same flag clearing below.
                for (FidoUser_Data data : allFidoUser) {
                    for (String dpAAID : aaid) {
                        if (!data.getAAID().equals(dpAAID)) {
                            continue;
                        }
                        for (String keyID  :  keyIDs) {
                            if (!data.getB64keyid().equals(keyID)) {
                                continue;
                            }
                            disallowedFidoUser.add(data);
                        }
                    }
                }
            }
        }

        // Each collected record clears the flag for its authtype. Example: registable_PIN is true
        // and a collected record has authtype PIN, so registable_PIN becomes false. The loop stops
        // early once both are false.
        for (FidoUser_Data data : disallowedFidoUser) {
            if (!registable_PIN && !registable_finger) {
                break;
            }

            if (registable_finger && "FINGER".equals(data.getAuthtype())) {
                registable_finger = false;
            } else if (registable_PIN && "PIN".equals(data.getAuthtype())) {
                registable_PIN = false;
            }
        }
        // Both keys are always put, so the unboxing in policyProcess_REG never meets a missing
        // key.
        HashMap<String, Boolean> ret = new HashMap<String, Boolean>(2);
        ret.put("FINGER", registable_finger);
        ret.put("PIN", registable_PIN);

        return ret;
    }

    @Override
    public void onBackPressed() {
        alertCancel();
    }

    /**
     * Only auth uses the authentication cancel text; reg, tc, ssign and dereg all use the
     * registration one. The first listener only closes the dialog and keeps this screen; the
     * second also finishes the activity.
     */
    private void alertCancel() {
        String content = "";
        if (operation.equals("auth")) {
            content = getString(R.string.cancle_fido_auth);
        } else {
            content = getString(R.string.cancle_fido_reg);
        }

        mCustomDialog = new CustomDialog(this
                , content
                ,  new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCustomDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCustomDialog.dismiss();
                finish();
            }
        });
        mCustomDialog.setCancelable(false);
        mCustomDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        LogUtil.d(TAG, "requestCode : " + requestCode);
        LogUtil.d(TAG, "resultCode : " + resultCode);

        Intent sendIntent = getIntent();

        // Result code 11 copies the started activity's extra 11 onto this activity's own launch
        // intent and finishes; if getIntent() returned null, nothing happens and the activity
        // stays open. Any code other than 10 or 11 finishes without copying anything.
        if (resultCode == 11) {
            if (sendIntent != null) {
                sendIntent.putExtra("11", intent.getStringExtra("11"));
                finish();
            }
        } else if (resultCode == 10){
            if (requestCode == 1) {
                LogUtil.d(TAG, "등록 메세지 생성 성공!");
            } else if (requestCode == 2) {
                LogUtil.d(TAG, "인증 메세지 생성 성공!");
            }

            finish();

        } else {
            LogUtil.d(TAG, "알 수 없는 오류 발생");
            finish();
        }
    }

    /**
     * Maps the operation to an index, then to a target activity and a request code. reg gives code
     * 1 with PinRegFidoActivity or FingerMRegFidoActivity; auth, tc and ssign give code 2 with
     * PinAuthFidoActivity or FingerSsignFidoActivity. Any authType other than PIN picks the
     * fingerprint activity. dereg maps to 4 and unknown strings stay -1; neither has a branch, so
     * intent stays null and the activity finishes.
     */
    private void start(String type, String authType) {
        int typeInt = -1;
        int actResultCode = 0;

        switch (type) {
            case "reg":
                typeInt = 0;
                break;
            case "auth":
                typeInt = 1;
                break;
            case "tc":
                typeInt = 2;
                break;
            case "ssign":
                typeInt = 3;
                break;
            case "dereg":
                typeInt = 4;
                break;
        }

        Intent intent = null;
        switch (typeInt) {
            case 0 :
                actResultCode = 1;
                if(authType.equals("PIN")) {
                    intent = new Intent(getApplicationContext() , PinRegFidoActivity.class);
                } else{
                    intent = new Intent(getApplicationContext() , FingerMRegFidoActivity.class);
                }
                break;
            case 1 :
                actResultCode = 2;
                if (authType.equals("PIN")) {
                    intent = new Intent(getApplicationContext() , PinAuthFidoActivity.class);
                } else{
                    intent = new Intent(getApplicationContext() , FingerSsignFidoActivity.class);
                }
                break;
            case 2 :
                actResultCode = 2;
                if (authType.equals("PIN")) {
                    intent = new Intent(getApplicationContext() , PinAuthFidoActivity.class);
                } else{
                    intent = new Intent(getApplicationContext() , FingerSsignFidoActivity.class);
                }
                break;
            case 3 :
                actResultCode = 2;
                if (authType.equals("PIN")) {
                    intent = new Intent(getApplicationContext() , PinAuthFidoActivity.class);
                } else{
                    intent = new Intent(getApplicationContext() , FingerSsignFidoActivity.class);
                }
                break;
        }

        if(intent == null) {
            finish();
        } else {
            // The original request, identity and license extras are forwarded unchanged, plus the
            // chosen operation and auth type.
            intent.putExtra("OPERATION", type);
            intent.putExtra("AUTHTYPE", authType);
            intent.putExtra("REQMSG", reuqestMsg);
            intent.putExtra("APPID", appid);
            intent.putExtra("USERID", userid);
            intent.putExtra("b64LicenseData", mLicense);

            startActivityForResult(intent, actResultCode);
        }
    }

    private void pinChange() {
        // Started without a result, so returning from PIN change comes back to this screen as it
        // was.
        Intent intent = new Intent(this , PinChangeActivity.class);
        startActivity(intent);
    }

    /**
     * Deletes this user's fingerprint credentials by key ID. It then writes extra 12 with the
     * fingerprint AAID and extra 13 with the last deleted key ID onto the launch intent, and
     * finishes.
     */
    private void fingerDereg() {
        String finger_keyid =null;

        DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance();
        List<FidoUser_Data> fidouserList = mDBOpenHelper.selectAllFidoData();

        if (fidouserList.size() == 0) {
            LogUtil.d(TAG, "DB에 저장된 데이터가 없습니다.");
            // finish() does not return from the method, so the extras below are still written,
            // with a null key ID, and finish() runs again.
            finish();
        } else {
            for (FidoUser_Data data : fidouserList) {
                // appid, userid and authtype are checked, so every FINGER record of this appid and
                // user is deleted. finger_keyid ends up as the key ID of the last deleted
                // record.
                if (data.getAppid().equals(appid) && data.getUserid().equals(userid) && data.getAuthtype().equals("FINGER")) {
                    String keyId = data.getB64keyid();
                    LogUtil.d(TAG, "finger_keyid : " +keyId);
                    finger_keyid = keyId;

                    mDBOpenHelper.deleteFidoKeyID(finger_keyid);
                }
            }
        }

        Intent finish_intent = getIntent();

        if(finish_intent != null) {
            finish_intent.putExtra("12", "0036#0001");
            finish_intent.putExtra("13", finger_keyid);
            finish_intent.putExtra("AUTHTYPE", "FINGER");
        }

        finish();
    }

    /**
     * PIN counterpart of fingerDereg, writing the PIN AAID 0036#0101 into extra 12 and AUTHTYPE
     * PIN.
     */
    private void pinDereg() {
        String pin_keyid = null;

        DBOpenHelper mDBOpenHelper = DBOpenHelper.getInstance();
        List<FidoUser_Data> fidouserList = mDBOpenHelper.selectAllFidoData();

        if (fidouserList.size() == 0) {
            LogUtil.d(TAG, "DB에 저장된 데이터가 없습니다.");
            // As in fingerDereg, execution continues after finish(), so extra 13 is written as
            // null.
            finish();
        } else {
            for (FidoUser_Data data : fidouserList) {
                // As with fingerDereg, the match includes userid. pin_keyid holds the key ID of the
                // last deleted PIN record, or null if none matched.
                if (data.getAppid().equals(appid) && data.getUserid().equals(userid) && data.getAuthtype().equals("PIN")) {
                    String keyId = data.getB64keyid();
                    LogUtil.d(TAG, "pin_keyId : " + keyId);
                    pin_keyid = keyId;

                    mDBOpenHelper.deleteFidoKeyID(pin_keyid);
                }
            }
        }

        Intent finish_intent = getIntent();

        if(finish_intent != null) {
            finish_intent.putExtra("12", "0036#0101");
            finish_intent.putExtra("13", pin_keyid);
            finish_intent.putExtra("AUTHTYPE", "PIN");
        }

        finish();
    }

    /**
     * Single-button alert: the first listener is null and the second closes the dialog and
     * finishes the activity, so this screen ends with it.
     */
    private void displayAlertFinal(String message) {
        mCustomDialog = new CustomDialog(this
                , message
                , null
                , new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCustomDialog.dismiss();
                finish();
            }
        });

        mCustomDialog.setCancelable(false); //백버튼으로 팝업창이 닫히지 않도록
        mCustomDialog.show();
    }

    /**
     * Shows the same dialog as displayAlertFinal(String); onPageFinished calls this form for the
     * full_reg case.
     */
    private void displayAlertFinal(String message, String bgColor) {
        mCustomDialog = new CustomDialog(this
                , message
                , null
                , new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCustomDialog.dismiss();
                finish();
            }
        });

        mCustomDialog.setCancelable(false); //백버튼으로 팝업창이 닫히지 않도록
        mCustomDialog.show();
    }

    /**
     * Like displayAlertFinal, but its listener only dismisses, so the activity stays open after
     * the message.
     */
    private void alertNotSupported(String message) {
        mCustomDialog = new CustomDialog(this
                , message
                ,  null
                , new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCustomDialog.dismiss();
            }
        });
        mCustomDialog.setCancelable(false);
        mCustomDialog.show();
    }
}
