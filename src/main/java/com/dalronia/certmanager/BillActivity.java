/*
 * Hosts a full-screen WebView that loads a certificate billing page picked by the starting intent,
 * and reports the outcome to the caller through setResult. onCreate builds the request URL from
 * intent extras and app meta-data, then shows a progress dialog that MyWebViewClient dismisses
 * once a page finishes. The activity registers itself as a JavaScript object, so the page can call
 * billFinished or billCanceled. Those calls are posted to the handler created in onCreate, which
 * runs returnSuccess or returnCancel to finish the activity. MyWebViewClient hands payment and
 * store links to external apps, while PopupWebChromeClient stacks window.open popups over the
 * page.
 */
package com.dalronia.certmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.net.URISyntaxException;

import android.annotation.SuppressLint;

@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class BillActivity extends Activity {
    // IS_MAIN_SERVER is read as a boolean in onCreate; when true it selects the production host
    // and turns off the verbose logs.
    public static final String CID = "CID";
    public static final String IS_MAIN_SERVER = "IS_MAIN_SERVER";

    // SERIAL, TNO, OPP and REFERENCE are read as strings in onCreate, OPERATION's value is
    // compared case-insensitively with ISSUE or UPDATE, and returnCancel writes REASON into the
    // result intent.
    public static final String SERIAL = "SERIAL";
    public static final String TNO = "TNO";
    public static final String OPP = "OPP";
    public static final String OPERATION = "OPERATION";
    public static final String ISSUE = "ISSUE";
    public static final String UPDATE = "UPDATE";
    public static final String REFERENCE = "REFERENCE";
    public static final String REASON = "REASON";
    // onCreate appends all query parameters to these base pages; BILL_URL_MAIN is used only when
    // IS_MAIN_SERVER is true.
    private static final String BILL_URL_MAIN = "https://bill-main.example/mo/bill/req.jsp";
    private static final String BILL_URL_TEST = "https://bill-test.example/mo/bill/req.jsp";

    public class WebViewJavaScriptInterface {
        /**
         * The context argument is ignored and the class holds no state; the object registered with
         * the WebView in onCreate is the activity itself.
         */
        public WebViewJavaScriptInterface(Context context) {
        }
    }

    public static final int ID = 1001;

    // The tag is the runtime simple class name, for example "BillActivity".
    private String TAG = this.getClass().getSimpleName().trim();
    // Set in onCreate just before the first load and reset to null by onPageFinished, so only the
    // first finished page dismisses it.
    private ProgressDialog progressDialog = null;

    // The intent that started the activity is reused as the result, so the caller gets its own
    // extras back with REASON added; finish() ends the activity straight after setResult.
    private void returnCancel(String reason) {


        if (!is_main_server)
            Log.v(TAG, "returnCancel called : " + reason);

        Intent data = getIntent();
        data.putExtra(REASON, reason);

        setResult(RESULT_CANCELED, data);
        finish();
    }

    // Returns the starting intent unchanged with RESULT_OK, so the caller can read back the extras
    // it passed in.
    private void returnSuccess() {

        if (!is_main_server)
            Log.v(TAG, "returnSuccess called");

        Intent data = getIntent();
        setResult(RESULT_OK, data);

        finish();
    }

    // The page calls this through the JavaScript bridge, which runs on a WebView background
    // thread; posting to handler moves returnCancel onto the main thread that created it. The
    // page's argument becomes the REASON extra.
    @JavascriptInterface
    public void billCanceled(final String arg) {
        System.out.println("billCanceled loaded");
        handler.post(new Runnable() {
            public void run() {

                returnCancel(arg);
            }
        });
    }

    // Same hand-off as billCanceled, but ends with RESULT_OK and no reason.
    @JavascriptInterface
    public void billFinished() {
        System.out.println("billfinished loaded");
        handler.post(new Runnable() {
            public void run() {
                returnSuccess();
            }
        });
    }

    // Stays false until onCreate reads the extra; while it is false every Log.v call in this class
    // runs, so test runs log URLs and callbacks.
    private boolean is_main_server = false;

    // Back does not finish the activity directly: setCancelable(false) forces a choice between the
    // buttons, where yes cancels with a user-cancel reason and no only closes the dialog and keeps
    // the page.
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("빌링과정을 취소하시겠습니까?")
                .setCancelable(false)
                .setPositiveButton("예", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        returnCancel("사용자가 빌링과정을 취소했습니다");
                    }
                })
                .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("인증서 빌링 취소");
        alert.show();
    }

    public class MyWebViewClient extends WebViewClient {
        private MyWebViewClient() {
        }

        /**
         * Called for every finished page, including later navigations; the null check and reset
         * make the dismiss happen only once.
         */
        public void onPageFinished(WebView view, String url) {
            if (!is_main_server)
                Log.v(TAG, "onLoadResource : end progress dialog");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        /**
         * This four-argument form reports main-frame load failures; any such failure shows
         * WebView's description in a toast and ends billing with a cancel result.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            if (!is_main_server)
                Log.v(TAG, "빌링화면 준비 실패 : " + description + ", errorCode:" + errorCode);
            Toast.makeText(getBaseContext(), "빌링화면 준비에 실패했습니다.(" + description + ")", Toast.LENGTH_LONG).show();

            returnCancel("빌링화면 준비에 실패했습니다.");
        }

        /**
         * The load stays paused until proceed or cancel is called on sslHandler, so the dialog's
         * buttons decide it. The message names the primary error, the three date-related codes
         * share one text, and any other code leaves only the title; choosing no also finishes the
         * activity.
         */
        public void onReceivedSslError(WebView view, final SslErrorHandler sslHandler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BillActivity.this);
            builder.setTitle("빌링서버와 연결 중 SSL 인증서에서 에러가 발생했습니다.\n그래도 접속하시겠습니까? ");

            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    builder.setMessage("빌링서버 SSL인증서의 발급기관을 신뢰할 수 없습니다(SSL_UNTRUSTED).");
                    break;
                case SslError.SSL_EXPIRED:
                    builder.setMessage("빌링서버의 SSL 인증서가 유효하지 않습니다(SSL_DATE_INVALID or SSL_EXPIRED or SSL_NOTYETVALID).");
                    break;
                case SslError.SSL_IDMISMATCH:
                    builder.setMessage("접속하려는 빌링서버와 SSL 인증서의 서버명이 일치하지 않습니다(SSL_IDMISMATCH).");
                    break;
                case SslError.SSL_NOTYETVALID:
                    builder.setMessage("빌링서버의 SSL 인증서가 유효하지 않습니다(SSL_DATE_INVALID or SSL_EXPIRED or SSL_NOTYETVALID).");
                    break;

                case SslError.SSL_DATE_INVALID:
                    builder.setMessage("빌링서버의 SSL 인증서가 유효하지 않습니다(SSL_DATE_INVALID or SSL_EXPIRED or SSL_NOTYETVALID).");
                    break;

                case SslError.SSL_INVALID:
                    builder.setMessage("빌링서버 SSL 인증서에 문제가 있습니다(SSL_INVALID).");
                    break;
                default:
                    break;
            }

            builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    sslHandler.proceed();
                }
            });
            builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    sslHandler.cancel();
                    returnCancel("SSL 인증서 에러로 빌링화면 준비를 취소했습니다.");
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();


        }

        /**
         * Returning true means WebView does not load the URL itself. The ispmobile scheme is
         * launched directly, the listed payment, store and security-app patterns go to external
         * apps, and everything else is loaded back into the same view.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // An ispmobile URL is launched for result with request code 0; if no installed app
            // handles it, ActivityNotFoundException sends the user to that app's download page
            // instead.
            if (url.startsWith("ispmobile")) {
                Uri uri = Uri.parse(url);

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivityForResult(intent, 0);
                } catch (android.content.ActivityNotFoundException e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp"));
                    startActivity(intent);
                }

            // store, card and security app links are handed to external apps
            } else if (url.contains("market://") || url.contains("intent://") || url.endsWith(".apk")
                    || url.contains("http://market.android.com") || url.contains("vguard")
                    || url.contains("v3mobile") || url.contains("ansimclick")
                    || url.contains("smhyundaiansimclick://") || url.contains("smshinhanansimclick://")
                    || url.contains("smshinhancardusim://") || url.contains("hanaansim://")
                    || url.contains("citiansimmobilevaccine://") || url.contains("droidxantivirus")
                    || url.contains("market://details?id=com.shcard.smartpay") || url.contains("shinhan-sr-ansimclick://")
                    || url.contains("lottesmartpay") || url.contains("com.telsarix.v3mobileplus")
                    || url.contains("v3mobile") || url.contains("mvaccine") || url.contains("cpy")
                    || url.contains("http://m.telsarix.com/kr/site/download") || url.contains("com.lotte.lottesmartpay")
                    || url.contains("com.lcacApp") || url.contains("lotteappcard://") || url.contains("kb-acp")
                    || url.contains("kftc-bankpay") || url.contains("smartxpay-transfer") || url.contains("eftpay")
                    || url.contains("cloudpay"))

            {
                try {
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(url,
                                Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException ex) {
                        Log.e("Browser", "Bad URI " + url + ":" + ex.getMessage());
                    }
                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                    }
                    if (url.startsWith("intent")) {
                        if (getPackageManager().resolveActivity(intent, 0) == null) {
                            String packagename = intent != null ? intent.getPackage() : null;
                            if (packagename != null) {
                                Uri uri = Uri.parse("market://search?q=pname:" + packagename);
                                intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                                return true;
                            }
                        }
                        Uri uri = Uri.parse(intent != null ? intent.getDataString() : null);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    } else if (url.contains("kb-acp")) {
                        try {
                            if (intent != null && intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            } else {
                                Uri uri = Uri.parse("market://details?id=com.kbcard.cxh.appcard");
                                intent = new Intent(Intent.ACTION_VIEW).setData(uri);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        return true;
                    } else {
                        Uri uri = Uri.parse(url);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    }
                } catch (android.content.ActivityNotFoundException e) {
                    Log.e("ERROR==>", e.getMessage());
                    e.printStackTrace();
                    return false;
                }
            } else {
                // Loading here keeps ordinary navigation in this view; the popups use a plain
                // WebViewClient, so this routing applies only to the main WebView.
                view.loadUrl(url);
            }
            return true;
        }
    }

    // Created in onCreate on the main thread, so runnables posted from the JavaScript bridge run
    // there.
    private Handler handler;
    final Context myApp = this;

    // The window feature must be requested before setContentView. RelativeLayout with no placement
    // rules puts every child at the top-left, so popups added later by PopupWebChromeClient are
    // drawn over the main WebView.
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        WebView webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        layout.addView(webView);
        setContentView(layout);

        handler = new Handler();

        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed for the bridge calls, and multiple windows plus the chrome client
        // below route window.open to onCreateWindow.
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebChromeClient(new PopupWebChromeClient(this, webView, layout));
        webView.setWebViewClient(new MyWebViewClient());


        // Only methods marked @JavascriptInterface, billCanceled and billFinished, can be called
        // from the page under this name.
        webView.addJavascriptInterface(this, "dalronia");

        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);

        // Lets the https billing page load http sub-resources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // Cookies, third-party ones included, are accepted for the main WebView only.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        String requestUrl = null;
        Intent intent = getIntent();
        // A missing extra defaults to false, so the test server is used.
        is_main_server = intent.getBooleanExtra(IS_MAIN_SERVER, false);

        requestUrl = is_main_server ? BILL_URL_MAIN : BILL_URL_TEST;

        if (!is_main_server)
            Log.v(TAG, "URL : " + requestUrl);

        // Example: ISSUE with reference "R1", OPP "O1" and no TNO gives BILL_URL_TEST +
        // "?platform=android&operation=issue&reference=R1&opp=O1". Values are appended as given,
        // without URL encoding.
        String operation = intent.getStringExtra(OPERATION);
        if (operation.equalsIgnoreCase(ISSUE)) {
            String refNo = intent.getStringExtra(REFERENCE);
            if (refNo.length() == 0) {
                returnCancel("참조번호를 입력하세요.");
            }

            requestUrl = requestUrl + "?platform=android&operation=issue&reference=" + refNo;

            if (!is_main_server)
                Log.v(TAG, "Request URL : " + requestUrl);
        } else if (operation.equalsIgnoreCase(UPDATE)) {
            String serial = intent.getStringExtra(SERIAL);
            if (serial.length() == 0) {
                returnCancel("인증서 일련번호를 입력하세요.");
            }
            requestUrl = requestUrl + "?platform=android&operation=update&serial=" + serial;

        } else {
            returnCancel("발급이나 갱신이 아닙니다.");
        }

        // OPP and TNO are optional and are appended only when the extra is present.
        String oppno = intent.getStringExtra(OPP);
        if (oppno != null) {
            requestUrl = requestUrl + "&opp=" + oppno;
        }


        String tno = intent.getStringExtra(TNO);
        if (tno != null) {
            requestUrl = requestUrl + "&tno=" + tno;

        }

        // The customer ID comes from the app's manifest meta-data; if the meta-data bundle is
        // absent the lookup throws, the catch prints it, and the URL is used without custID.
        try {
            ApplicationInfo app = myApp.getPackageManager().getApplicationInfo(myApp.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            String customerID = bundle.getString("Cloud NPKI customer ID");

            if (customerID != null) {
                requestUrl = requestUrl + "&custID=" + customerID;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!is_main_server)
            Log.v(TAG, "onCreate : start webview :" + requestUrl);

        // Shown before loadUrl so it covers the first load; onPageFinished or the activity
        // finishing ends it.
        progressDialog = ProgressDialog.show(this, "빌링화면 준비 중", "잠시만 기다려 주세요.");
        webView.loadUrl(requestUrl);
        webView.requestFocus();
    }

    /**
     * Payment pages open their card/bank windows with window.open: each one is shown as a WebView
     * over the page, and closed again when the window closes itself.
     */
    static class PopupWebChromeClient extends android.webkit.WebChromeClient {
        /**
         * parent is the main WebView, and layout is the container that popups are added to and
         * removed from.
         */
        private final Activity activity;
        private final WebView parent;
        private final RelativeLayout layout;

        PopupWebChromeClient(Activity activity, WebView parent, RelativeLayout layout) {
            this.activity = activity;
            this.parent = parent;
            this.layout = layout;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, android.os.Message resultMsg) {
            WebView child = new WebView(activity);
            child.getSettings().setJavaScriptEnabled(true);
            child.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            child.getSettings().setSupportMultipleWindows(true);
            child.setWebViewClient(new android.webkit.WebViewClient());
            child.setWebChromeClient(this);
            child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layout.addView(child);
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(child);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            if (window != parent) {
                layout.removeView(window);
                window.destroy();
            }
        }
    }
}
