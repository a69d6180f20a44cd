/*
 * Hosts the app's main WebView, sets it up with JavaScript bridges and picks the first page to
 * load from the launch type and the fragment arguments. onCreate saves the arguments. onCreateView
 * then builds the WebView, publishes it to ActivityMain and calls handleClientRequest, so onCreate
 * has to run first. handleClientRequest reads "action" and "requestCode", puts sign data into
 * static fields of ApplicationBase, JavaScriptInterface and ActivityMain for later steps, and
 * loads an HtmlApi URL. CustomWebViewClient calls back into onPageStarted and onPageFinished,
 * which hide and reveal the view around each load and can ask for notification permission on the
 * device page.
 */
package com.dalronia.openpasscore.application.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.dalronia.openpass.sksystemcrypto.SKAppE2E;
import com.dalronia.openpass.sksystemcrypto.SKUtil;
import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.application.ApplicationBase;
import com.dalronia.openpasscore.application.activity.ActivityMain;
import com.dalronia.openpasscore.application.activity.ActivityVerifyCode;
import com.dalronia.openpasscore.application.activity.SettingsActivity;
import com.dalronia.openpasscore.certificate.CertManager;
import com.dalronia.openpasscore.common.Constant;
import com.dalronia.openpasscore.common.SKConstant;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.network.LibraryAPI;
import com.dalronia.openpasscore.service.ClientContext;
import com.dalronia.openpasscore.service.response.ServiceResponser;
import com.dalronia.openpasscore.util.AuthenticationHelper;
import com.dalronia.openpasscore.util.BuildConfigImpl;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.PermissionUtil;
import com.dalronia.openpasscore.util.PreferencesUtil;
import com.dalronia.openpasscore.util.StringUtil;
import com.dalronia.openpasscore.webview.CustomWebViewClient;
import com.dalronia.openpasscore.webview.CustomWebViewClient.OnCustomWebViewClientListener;
import com.dalronia.openpasscore.webview.HtmlApi;
import com.dalronia.openpasscore.webview.JavaScriptApi;
import com.dalronia.openpasscore.webview.JavaScriptInterface;
import com.dalronia.openpasscore.webview.SKKeypadBridge2;
import com.dalronia.openpasscore.webview.WebChromeClientBuilder;

import java.util.Vector;

import android.annotation.SuppressLint;

/**
 * Acts as its own page listener: onCreateView passes this fragment to CustomWebViewClient, so
 * onPageStarted and onPageFinished below run for every load unless handleClientRequest swaps in
 * its no-op client.
 */
public class FMWebView extends FMBase implements CustomWebViewClient.OnCustomWebViewClientListener {
    private static final String TAG = "FMWebView";

    /**
     * Root view inflated in onCreateView; onPageFinished looks up loading_layer in it, so it must
     * be set before any page finishes.
     */
    private View mView;
    /**
     * Fragment arguments saved in onCreate; null when the fragment was created without arguments.
     * handleClientRequest also writes a "messageDigest" entry back into it on the app-to-app
     * hash-sign path.
     */
    private Bundle mBundle;
    private WebView mWebView;

    /**
     * Chooses and loads the first page. It splits first on whether arguments exist, then on the
     * "action" string, then on requestCode. Every branch either calls loadUrl on mWebView or
     * finishes the activity (directly or through the error dialog), except the browser rejection
     * path, which shows a blank page.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void handleClientRequest() {
        // Standalone launches use the fixed pair "00000"/"single"; every other launch type reads
        // both ids from the shared ClientContext.
        String companyId;
        String appId;
        if (Global.getInstance().getLaunchType() == Constant.LAUNCH_TYPE.STANDALONE) {
            companyId = "00000";
            appId = "single";
        } else {
            ClientContext clientContext = Global.getInstance().getClientContext();
            companyId = clientContext.getCompanyID();
            appId = clientContext.getAppID();
        }

        // Without arguments the user goes to the index page if JavaScriptInterface reports
        // agreement, otherwise to the agreement page.
        if (mBundle == null) {
            LogUtil.e(TAG, "Bundle not found");
            if (JavaScriptInterface.getAgree()) {
                mWebView.loadUrl(HtmlApi.goIndex(companyId, appId));
            } else {
                mWebView.loadUrl(HtmlApi.getAgreePage(companyId, appId, null));
            }

        } else {
            String action = mBundle.getString("action");

            // A null or MAIN action, or any standalone launch, routes only by requestCode.
            // REQUEST_CODE_MAIN always goes to the index with the fixed standalone ids, and any
            // other code goes through HtmlApi.startMovePage with the full bundle.
            if (action == null || action.equalsIgnoreCase(Intent.ACTION_MAIN) || Global.getInstance().getLaunchType() == Constant.LAUNCH_TYPE.STANDALONE) {
                LogUtil.v(TAG, "Action: Standalone");
                int requestCode  = mBundle.getInt("requestCode");
                String targetPage;
                if (requestCode == SKConstant.REQUEST_CODE_MAIN) {
                    targetPage = HtmlApi.goIndex("00000", "single");
                } else {
                    targetPage = HtmlApi.startMovePage(requestCode, mBundle);
                }
                mWebView.loadUrl(targetPage);

            } else if (action.equals(Intent.ACTION_VIEW)) {
                LogUtil.v(TAG, "Action: App/Web to App");
                ClientContext clientContext = Global.getInstance().getClientContext();
                // When all three checks pass, the request ends here on a blank page. The no-op
                // listener replaces this fragment as page listener, so onPageStarted and
                // onPageFinished below stop running for that WebView, and nothing is put into the
                // static fields.
                if (PermissionUtil.isPermissionAllowed(PermissionUtil.PERMISSION_LIST_STORAGE)
                    && (Global.getInstance().getLaunchType() == Constant.LAUNCH_TYPE.BROWSER)
                        && AuthenticationHelper.returnIfNotAvaliableRequest(mBundle)) {
                    mWebView.loadUrl(HtmlApi.getBlankPage());
                    mWebView.setWebViewClient(new CustomWebViewClient(new OnCustomWebViewClientListener() {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) { }
                        @Override
                        public void onPageFinished(WebView view, String url) { }
                    }));
                    return;
                }

                // The policy filter is set before any page is chosen, so pages loaded later see
                // the caller's policy mode and list.
                clientContext.setPolicyFilter(mBundle.getString("policyMode"), mBundle.getString("policyList"));
                int requestCode = mBundle.getInt("requestCode");
                // Kept in a static field so that ActivityMain code can find out which external
                // request is in progress.
                ActivityMain.mMtsRequestCode = requestCode;
                String subjectDN = mBundle.getString("subjectDn");
                String certKey = mBundle.getString("serial");
                int signRequestType = mBundle.getInt("authType");
                String plainText = null;
                // Version 1 callers send sign payloads encrypted as byte arrays, which are
                // decrypted with SKAppE2E; other versions send them as plain "plainText" strings.
                int API_VERSION = clientContext.getApiVersion();
                // Only sign request codes fill the plaintext and digest fields; the other request
                // codes skip straight to the switch.
                if (CertManager.isSignRequest(requestCode)) {
                    if (Global.getInstance().getLaunchType() == Constant.LAUNCH_TYPE.APPTOAPP) { // app-to-app
                        // App-to-app hash signing needs a non-empty dum_data and a non-null
                        // dum_length. The real digest goes into "messageDigest", and the plaintext
                        // becomes a generated dummy. If either value is missing, plainText stays
                        // null and the check further down rejects the request.
                        if (CertManager.isSignMDRequest(requestCode)) {
                            String dum_data = mBundle.getString("dum_data");
                            String dum_length = mBundle.getString("dum_length");
                            if ((dum_data != null) && !dum_data.isEmpty() && (dum_length != null)) {
                                if (API_VERSION == 1) {
                                    byte[] encryptMD = mBundle.getByteArray("encMD");
                                    if (encryptMD != null) {
                                        byte[] decryptMD = SKAppE2E.getInstance().decrypt(encryptMD);
                                        mBundle.putString("messageDigest", new String(decryptMD));
                                    }
                                } else {
                                    mBundle.putString("messageDigest", mBundle.getString("plainText"));
                                }
                                // An unparseable length such as "abc" gives -1, so no dummy is
                                // made and the request is later rejected for missing data; " 32 "
                                // gives 32.
                                int dummyLength = parseDummyLength(dum_length);
                                if (dummyLength >= 0) {
                                    // The dummy is built from the parsed length, the fixed byte 63
                                    // and the first byte of dum_data, which the non-empty check
                                    // above ensures exists.
                                    plainText = CertManager.generateDummyForHashSign(dummyLength, (byte) 63, dum_data.getBytes()[0]);
                                }
                            }
                        } else {
                            if (API_VERSION == 1) { // encrypted
                                byte[] encryptBytes = mBundle.getByteArray("encryptedPlainText");
                                byte[] decryptedBytes = ((encryptBytes == null) ? null : SKAppE2E.getInstance().decrypt(encryptBytes));
                                plainText = (decryptedBytes == null) ? null : new String(decryptedBytes);
                            } else {
                                plainText = mBundle.getString("plainText");
                            }
                        }
                        // This request code carries its plaintext Base64-encoded, so it is decoded
                        // here, after either branch above has set it.
                        if (requestCode == SKConstant.REQUEST_CODE_SIGN_HASH_CMS_WITH_TIME) {
                            plainText = new String(SKUtil.b642bin(plainText));
                        }

                    } else {
                        plainText = mBundle.getString("plainText");
                    }

                    // A plaintext list takes precedence over the single plaintext: each Base64
                    // entry is decoded into ApplicationBase.mPlainTexts, and the single-text
                    // fields are cleared so later steps read only the list.
                    if (mBundle.getStringArray("plainTextList") != null) {
                        try {
                            // 원문 리스트인 경우: 각 원문(Base64)을 디코딩하여 하위단에 넘겨줍니다.
                            String[] plainTextStrs = mBundle.getStringArray("plainTextList");
                            ApplicationBase.mPlainTexts = new Vector<byte[]>(plainTextStrs.length);
                            for (String plainTextStr : plainTextStrs) {
                                ApplicationBase.mPlainTexts.add(SKUtil.b642bin(plainTextStr));
                            }
                            ApplicationBase.mB64PlainText = null;
                            ApplicationBase.mB64MessageDigest = null;
                            LogUtil.d("Service.Request", "plaintext count: " + ApplicationBase.mPlainTexts.size());
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If any entry fails to decode, the whole list is dropped. The check
                            // below then rejects the request, because the single plaintext and
                            // digest are cleared as well.
                            ApplicationBase.mPlainTexts = null;
                            ApplicationBase.mB64PlainText = null;
                            ApplicationBase.mB64MessageDigest = null;
                        }
                    } else {
                        // Single-text request: the plaintext and digest are stored as strings and
                        // the list is cleared, so exactly one of the two forms stays set.
                        ApplicationBase.mB64PlainText = plainText;
                        ApplicationBase.mB64MessageDigest = mBundle.getString("messageDigest");
                        ApplicationBase.mPlainTexts = null;
                        LogUtil.d("Service.Request", "plain(base64): " + ApplicationBase.mB64PlainText);
                        LogUtil.d("Service.Request", "md(base64): " + ApplicationBase.mB64MessageDigest);
                    }

                    // Rejects when there is no list and either the plaintext is empty, or this is
                    // a hash-sign request with an empty digest. Example: hash sign with a digest
                    // but dum_length "x" leaves mB64PlainText null, so the dialog appears and no
                    // page is loaded.
                    if ((null == ApplicationBase.mPlainTexts) && (StringUtil.isNull(ApplicationBase.mB64PlainText)
                                || CertManager.isSignMDRequest(requestCode) && StringUtil.isNull(ApplicationBase.mB64MessageDigest))) {
                        new FMDialog()
                                .setTag("error_finish")
                                .setMessage(StringUtil.getMessage(StringUtil.MSG_LIST.ERR_DATA_TO_SIGN_NOT_PROVIDED))
                                .setOnButtonClickListener(new FMDialog.OnClickListener() {
                                    @Override
                                    public void onClickPositive(DialogInterface dialog, int which) {
                                        // Confirming the dialog sends the caller result -1 with
                                        // the same message and then closes the activity; the early
                                        // return below keeps any page from loading meanwhile.
                                        ServiceResponser serviceResponser = ServiceResponser.getInstance();
                                        serviceResponser.response(requestCode, -1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_DATA_TO_SIGN_NOT_PROVIDED));

                                        Global.getInstance().finishActivity(); //finish
                                    }

                                    @Override
                                    public void onClickNegative(DialogInterface dialog, int which) {
                                    }
                                }).show();
                        return;
                    }
                }
                // Stays null for request codes not listed in the switch, which makes the activity
                // finish further down.
                String startMoveUrl = null;

                switch (requestCode) {
                    case SKConstant.REQUEST_CODE_ZENVOTRO_FULL_SIGN:
                    case SKConstant.REQUEST_CODE_ZENVOTRO_COMPACT_SIGN:
                    case SKConstant.REQUEST_CODE_CMS_FULL_SIGN:
                    case SKConstant.REQUEST_CODE_CMS_COMPACT_SIGN:
                    case SKConstant.REQUEST_CODE_RANDOM_ZENVOTRO:
                    case SKConstant.REQUEST_CODE_RANDOM_CMS:
                    case SKConstant.REQUEST_CODE_SIGN_HASH_ZENVOTRO:
                    case SKConstant.REQUEST_CODE_SIGN_HASH_CMS:
                    case SKConstant.REQUEST_CODE_RANDOM_HASH_ZENVOTRO:
                    case SKConstant.REQUEST_CODE_RANDOM_HASH_CMS:
                    case SKConstant.REQUEST_CODE_COMPACT_SIGN_WITH_CERT:
                    case SKConstant.REQUEST_CODE_COMPACT_SIGN_HASH:
                    case SKConstant.REQUEST_CODE_COMPACT_SIGN_HASH_WITH_CERT:
                    case SKConstant.REQUEST_CODE_SIGN_HASH_CMS_WITH_TIME:
                    case SKConstant.REQUEST_CODE_SIGN_CMS_WITH_TIME:
                    case SKConstant.REQUEST_CODE_SIGN_MY_DATA:
                    case SKConstant.REQUEST_CODE_EXPORT_CERT_TO_BROWSER:
                        // Version 1 uses the overload that takes subjectDN and the caller's
                        // authType; later versions pass the raw ClientContext parameter instead.
                        // Both use operation code -1 and get "&isFirst=1" appended.
                        if (API_VERSION == 1) {
                            startMoveUrl = HtmlApi.startSignProcess(companyId, appId, -1, signRequestType, requestCode, subjectDN);
                        } else {
                            startMoveUrl = HtmlApi.startSignProcess(requestCode, -1, companyId, appId, clientContext.getParameter());
                        }
                        startMoveUrl += "&isFirst=1";
                        break;

                    case SKConstant.REQUEST_CODE_ISSUE_OTP:
                    case SKConstant.REQUEST_CODE_REMOVE_OTP:
                    case SKConstant.REQUEST_CODE_MAKE_OTP_VALUE:
                        if ((requestCode == SKConstant.REQUEST_CODE_ISSUE_OTP)
                                || (requestCode == SKConstant.REQUEST_CODE_MAKE_OTP_VALUE) || (requestCode == SKConstant.REQUEST_CODE_REMOVE_OTP)) {
                            // The encrypted OTP id is kept as-is in JavaScriptInterface. Its
                            // decrypted text replaces subjectDN, which is then used only by the
                            // make-value path, where it goes to startSignProcess.
                            byte[] encryptedBytesOTPID = mBundle.getByteArray("otpId");
                            JavaScriptInterface.mOtpId = encryptedBytesOTPID;
                            if (encryptedBytesOTPID != null) {
                                byte[] bytes = SKAppE2E.getInstance().decrypt(encryptedBytesOTPID);
                                subjectDN = new String(bytes);
                            }
                        }

                        if ((requestCode == SKConstant.REQUEST_CODE_ISSUE_OTP) || (requestCode == SKConstant.REQUEST_CODE_MAKE_OTP_VALUE)) {
                            // Issue and make-value requests also hand the server public key and
                            // random bytes to JavaScriptInterface; remove requests leave those
                            // fields unchanged.
                            JavaScriptInterface.mOtpSvrPubKey = mBundle.getByteArray("otpSvrPub");
                            JavaScriptInterface.mOtpSvrRandom = mBundle.getByteArray("otpSvrRand");
                        }

                        // Making an OTP value goes through the sign flow; issuing and removing
                        // open their pages through startMovePage.
                        if (requestCode == SKConstant.REQUEST_CODE_MAKE_OTP_VALUE) {
                            startMoveUrl = HtmlApi.startSignProcess(companyId, appId, -1, signRequestType, requestCode, subjectDN);
                            startMoveUrl += "&isFirst=1";
                        }
                        else {
                            startMoveUrl = HtmlApi.startMovePage(requestCode, mBundle);
                        }
                        break;
                    case SKConstant.REQUEST_CODE_SET_APP_PASSWORD:
                        startMoveUrl = HtmlApi.startMovePage(requestCode, mBundle);
                        // The caller gets result 0 with a success message at once, before the
                        // password page has even loaded.
                        LibraryAPI.send(requestCode, 0, "성공");
                        break;

                    // Certificate, OTP, guide and cloud management requests only open a page
                    // through startMovePage, with no staged data.
                    case SKConstant.REQUEST_CODE_IMPORT_CERT:
                    case SKConstant.REQUEST_CODE_EXPORT_CERT:
                    case SKConstant.REQUEST_CODE_USE_HISTORY_CERT:
                    case SKConstant.REQUEST_CODE_REGISTER_PASSWORD_CERT:
                    case SKConstant.REQUEST_CODE_CHANGE_PASSWORD_CERT:
                    case SKConstant.REQUEST_CODE_REMOVE_PASSWORD_CERT:
                    case SKConstant.REQUEST_CODE_REGISTER_PIN_CERT:
                    case SKConstant.REQUEST_CODE_CHANGE_PIN_CERT:
                    case SKConstant.REQUEST_CODE_REMOVE_PIN_CERT:
                    case SKConstant.REQUEST_CODE_REGISTER_FINGER_CERT:
                    case SKConstant.REQUEST_CODE_REMOVE_FINGER_CERT:
                    case SKConstant.REQUEST_CODE_CERT_DETAIL:
                    case SKConstant.REQUEST_CODE_REGISTER_DEVICE:
                    case SKConstant.REQUEST_CODE_ISSUE_CERT:
                    case SKConstant.REQUEST_CODE_UPDATE_CERT:
                    case SKConstant.REQUEST_CODE_IDENTIFY_CERT:
                    case SKConstant.REQUEST_CODE_REMOVE_CERT:
                    case SKConstant.REQUEST_CODE_ISSUE_CERT_WITH_INFO:
                    case SKConstant.REQUEST_CODE_REGISTER_PATTERN_CERT:
                    case SKConstant.REQUEST_CODE_CHANGE_PATTERN_CERT:
                    case SKConstant.REQUEST_CODE_REMOVE_PATTERN_CERT:
                    case SKConstant.REQUEST_CODE_SCRAPING_CERT:
                    case SKConstant.REQUEST_CODE_USE_HISTORY_OTP:
                    case SKConstant.REQUEST_CODE_REGISTER_PIN_OTP:
                    case SKConstant.REQUEST_CODE_CHANGE_PIN_OTP:
                    case SKConstant.REQUEST_CODE_REGISTER_FINGER_OTP:
                    case SKConstant.REQUEST_CODE_REMOVE_FINGER_OTP:
                    case SKConstant.REQUEST_CODE_OTP_DETAIL:
                    case SKConstant.REQUEST_CODE_REGISTER_PATTERN_OTP:
                    case SKConstant.REQUEST_CODE_CHANGE_PATTERN_OTP:
                    case SKConstant.REQUEST_CODE_REMOVE_PATTERN_OTP:
                    case SKConstant.REQUEST_CODE_GUIDE:
                    case SKConstant.REQUEST_CODE_CLOUD_CONNECT:
                    case SKConstant.REQUEST_CODE_CLOUD_DISCONNECT:
                    case SKConstant.REQUEST_CODE_CLOUD_UNREGISTER:
                    case SKConstant.REQUEST_CODE_CLOUD_UPLOAD:
                    case SKConstant.REQUEST_CODE_CLOUD_EXPORT:
                    case SKConstant.REQUEST_CODE_CLOUD_CHANGE_PIN:
                    case SKConstant.REQUEST_CODE_CLOUD_HISTORY:
                    case SKConstant.REQUEST_CODE_CLOUD_AUTO_CONNECTION:
                    case SKConstant.REQUEST_CODE_CLOUD_DELETE_CERT:
                    case SKConstant.REQUEST_CODE_CLOUD_CERT_UNLOCK:
                        startMoveUrl = HtmlApi.startMovePage(requestCode, mBundle);
                        break;
                }

                LogUtil.d(TAG, "## MTS Param opCode : " + (-1) + " authType : " + signRequestType
                        + " requestCode : " + requestCode + " subjectDn : " + subjectDN
                        + " plainText : " + ApplicationBase.mB64PlainText + " loadUrl : " + startMoveUrl);

                // A null URL means the request code had no matching case, so the activity closes
                // instead of showing an empty WebView.
                if (startMoveUrl != null) {
                    mWebView.loadUrl(startMoveUrl);
                } else {
                    LogUtil.e(TAG, "No next page");
                    Global.getInstance().finishActivity();
                }

            } else if (action.equals("com.dalronia.openpasscore.NOTIFICATION_YES")) {
                LogUtil.v(TAG, "Action: Notification(yes)");
                int signOpCode = mBundle.getInt("op_code");
                ClientContext clientContext = Global.getInstance().getClientContext();
                clientContext.setPolicyFilter(mBundle.getString("policyMode"), mBundle.getString("policyList"));
                int signRequestType = 10;
                String code = mBundle.getString("verify");
                int requestCode = mBundle.getInt("requestCode");
                clientContext.setPolicyFilter(mBundle.getString("policyMode"), mBundle.getString("policyList"));
                // On this path a true result from the helper closes the activity, whereas on the
                // view path it shows a blank page.
                if (AuthenticationHelper.returnIfNotAvaliableRequest(mBundle)) {
                    Global.getInstance().finishActivity();
                    return;
                }
                String subjectDN = mBundle.getString("subjectDn");
                // The notification's "message" becomes the single plaintext and the list is
                // cleared, so the sign pages read the same fields as on the view path.
                ApplicationBase.mB64PlainText = mBundle.getString("message");
                ApplicationBase.mB64MessageDigest = mBundle.getString("messageDigest");
                ApplicationBase.mPlainTexts = null;
                ActivityMain.mMtsRequestCode = requestCode;

                // When a verification code and a message are both present, ActivityVerifyCode
                // starts for result on top. The sign page below loads either way.
                if (!TextUtils.isEmpty(code) && StringUtil.isNotNull(ApplicationBase.mB64PlainText)) {
                    Intent intent = new Intent(Global.getInstance().getActivityMain(), ActivityVerifyCode.class);
                    intent.putExtra("code", code);
                    intent.putExtra("companyId", companyId);
                    intent.putExtra("appId", appId);
                    Global.getInstance().getActivityMain().startActivityForResult(intent, Constant.ACTIVITY_REQUEST_ICRP_VERIFY_CODE);
                }
                String startSignUrl = HtmlApi.startSignProcess(companyId, appId, signOpCode, signRequestType, requestCode, subjectDN) + "&isFirst=1";
                LogUtil.d("##! PUSH Param opCode : " + signOpCode + " authType : " + signRequestType
                        + " requestCode : " + requestCode + " subjectDn : " + subjectDN
                        + " plainText : " + ApplicationBase.mB64PlainText);
                mWebView.loadUrl(startSignUrl);
            } else {
                LogUtil.d(TAG, "Action: Unknown - " + action);
                if (JavaScriptInterface.getAgree()) {
                    mWebView.loadUrl(HtmlApi.goIndex("00000", "single"));
                } else {
                    mWebView.loadUrl(HtmlApi.getAgreePage("00000", "single", null));
                }
            }
        }
    }

    /**
     * Trims and parses a dummy length, mapping a non-numeric value to -1 so the caller can skip
     * dummy generation. The caller has already checked that the value is not null.
     */
    private static int parseDummyLength(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Only saves the arguments; all loading work waits for onCreateView, where the WebView exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        LogUtil.d(TAG, "[STEP] start");
        super.onCreate(savedInstanceState);
        mBundle = getArguments();
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.op_fm_webview, container, false);

        mWebView = mView.findViewById(R.id.fmwebview);
        // JavaScript must be on for the page scripts and for the two bridges added below.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setTextZoom(100);
        mWebView.setWebViewClient(new CustomWebViewClient(this));
        // Pages reach the native code through the global names "AppInterface" and "keypadARD", so
        // renaming either breaks the scripts that call them.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "AppInterface");
        mWebView.addJavascriptInterface(new SKKeypadBridge2(), "keypadARD");
        // Clears history and cache before the first load, so earlier back entries and cached pages
        // do not carry over into this session.
        mWebView.clearHistory();
        mWebView.clearCache(true);
        // Consuming long clicks and turning off long-click and haptics stops the text-selection
        // and context menus from appearing on the pages.
        mWebView.setOnLongClickListener(v -> true);
        mWebView.setLongClickable(false);
        mWebView.setHapticFeedbackEnabled(false);

        WebChromeClientBuilder webChromeClientBuilder = new WebChromeClientBuilder();
        mWebView.setWebChromeClient(webChromeClientBuilder.build());

        // The background layer and progress text stay visible only for browser launches.
        if (Global.getInstance().getLaunchType() != Constant.LAUNCH_TYPE.BROWSER) {
            mView.findViewById(R.id.bg_layer).setVisibility(View.GONE);
            mView.findViewById(R.id.progress_text).setVisibility(View.GONE);
        }

        BuildConfigImpl.initDebuggingSupport(mWebView);

        // Publishes the WebView in a static field so other code can drive it outside this
        // fragment.
        ActivityMain.mWebView = mWebView;

        // Runs last, after the client, bridges and chrome client are set, so the first page loads
        // with all of them in place.
        handleClientRequest();

        LogUtil.d(TAG, "[STEP] init completed");
        return mView;
    }

    /**
     * Ends the load started in onPageStarted. It stops the animation, shows the view, hides the
     * loading layer, trims history on the index page, adjusts layout through a script and may ask
     * for notification permission.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // Calls animate(view, false) unless the current URL is the sign-password page, the
        // pattern-lock asset or contains "index"; those pages skip this call.
        if (null != view.getUrl() && null != url) {
            if (!view.getUrl().contains("pw_request_sign")) {
                if (!url.equals("file:///android_asset/patternLock/patternLock.html")) {
                    if (!view.getUrl().contains("index")) {
                        animate(view, false);
                    }
                }
            }
        }

        // The view hidden in onPageStarted is shown again unless a permission check is running, so
        // the page does not show behind the permission prompt.
        if (!PermissionUtil.mIsPermissionChecking) {
            view.setVisibility(View.VISIBLE);
        }

        LogUtil.d("onPageFinished(): " + url);

        if (null != url) {
            // Clearing history on the index page means WebView back navigation cannot go past the
            // home screen.
            if (url.contains("index.html")) {
                view.clearHistory();
            }
        }

        // Stop animation
        mView.findViewById(R.id.loading_layer).setVisibility(View.GONE);

        isBack = false;

        // Uses the page's jQuery: when exactly 1 or 7 password inputs exist, the .btn_area height
        // is set to 41px; any other count leaves the layout unchanged.
        String js = "javascript:(function(){" +
                "inputs = $('input[type=password]'); " +
                "if(inputs.length == 1 || inputs.length == 7) { $('.btn_area').css(\"height\", \"41px\"); }" +
                "})()";

        view.loadUrl(js);

        // Any non-empty finished URL resets the settings press counter to 0.
        if (StringUtil.isNotNull(url)) {
            SettingsActivity.mPressCounterForEnter = 0;
        }

        // On the device page, on Android 13 or later without notification permission, a dialog
        // that cannot be dismissed by tapping outside asks the user to enable notifications.
        if (view.getUrl().contains("user_device")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (!PermissionUtil.isPermissionAllowed(PermissionUtil.PERMISSION_LIST_NOTI)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Global.getInstance().getContext());
                    builder.setTitle("원격인증 서비스 이용 안내")
                            .setMessage("원활한 서비스 제공을 위해\n알림을 설정하신 후 다시 이용해주세요")
                            .setPositiveButton("확인", (dialog, which) -> {
                                // After two or more recorded denials the app opens the system
                                // notification settings instead of asking again. If that intent
                                // fails, it retries without the package URI. Both use request code
                                // 113.
                                if(PreferencesUtil.getInt("NOTIFICATION_DENIED_CNT", 0) >= 2) {
                                    try {
                                        Uri uri = Uri.parse("package:"+Global.getInstance().getApplicationContext().getPackageName());
                                        Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, uri);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, Global.getInstance().getApplicationContext().getPackageName());
                                        Global.getInstance().getActivity().startActivityForResult(intent, 113);

                                    } catch (Exception e) {
                                        Intent intent = new Intent();
                                        intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                .putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, Global.getInstance().getApplicationContext().getPackageName());
                                        Global.getInstance().getActivity().startActivityForResult(intent, 113);
                                    }
                                } else {
                                    // Otherwise it asks for the permission with request code 4,
                                    // and each denial adds one to the stored count. For example,
                                    // two denials make the count 2, so the next tap opens
                                    // settings.
                                    PermissionUtil.requestPermission((requestCode, permissions, grantResults)->{
                                        LogUtil.d(TAG, permissions[0] + " : " + grantResults[0]);
                                        if(grantResults[0] == PackageManager.PERMISSION_DENIED) {
                                            PreferencesUtil.putInt("NOTIFICATION_DENIED_CNT", PreferencesUtil.getInt("NOTIFICATION_DENIED_CNT", 0)+1);
                                        }
                                    },PermissionUtil.PERMISSION_LIST_NOTI, 4);
                                }
                                // Both buttons navigate the page back, so the user leaves the
                                // device page whether or not permission was granted.
                                JavaScriptApi.goBack();
                            })
                            .setCancelable(false)
                            .setNegativeButton("취소", (dialog, which) -> {
                                LogUtil.d(TAG, "user canceled to allow notification permission.");
                                JavaScriptApi.goBack();
                            })
                            .show();
                }
            }
        }
    }

    /**
     * Hides the WebView while a page loads, except on the sign-password page, and starts the load
     * animation when there is history to return to.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtil.d(TAG, "onPageStarted " + url);
        // Snapshot of the navigation history; more than one entry means this is not the first page
        // of the session, so the animation starts.
        WebBackForwardList list = view.copyBackForwardList();

        if (null != view.getUrl()) {
            if (!view.getUrl().contains("pw_request_sign")) {
                if (!url.equals("file:///android_asset/patternLock/patternLock.html")) {
                    if (list.getSize() > 1) {
                        animate(view, true);
                    }
                }

                // Still hides the pattern-lock page too, since only the animation is skipped for
                // it; onPageFinished makes it visible again.
                view.setVisibility(View.INVISIBLE);
            }
        }
    }
}
