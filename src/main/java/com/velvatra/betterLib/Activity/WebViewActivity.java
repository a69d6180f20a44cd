/*
 * Hosts the service's web pages in a WebView and exposes a JavaScript bridge, "BetterNative",
 * whose methods read device, user and push-notification data, store user info, forward signing
 * requests, open other apps or screens, and drive the WebView. JavaScript calls these methods off
 * the UI thread, so each one posts its WebView work to the view's thread, and most answer the page
 * by running a script built by ScriptBuilder.callback. Signing results and deep links arrive later
 * as local broadcasts from BetterLibService; the receiver for them is registered only once the
 * bound service connects. Link clicks are filtered by scheme and host: in-service https links load
 * here and are reloaded once after they finish, and everything else goes out as an Android intent.
 */
package com.velvatra.betterLib.Activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velvatra.betterLib.BetterLibService;
import com.velvatra.betterLib.Common.FCMHelper;
import com.dalronia.mypass.inappsvc.InterfaceFactory;

import java.net.URISyntaxException;
import java.util.Hashtable;

import android.annotation.SuppressLint;
import support.LocalDatabase;
import support.MessageIds;
import support.ParseUtil;
import com.telsarix.v3mobileplus.R;
import support.ScriptBuilder;
import core.BetterLibServiceInterface;
import core.ServiceBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends AppCompatActivity {
    /**
     * Its host is also the one in-service link that shouldOverrideUrlLoading compares against, so
     * changing it changes which links stay inside this view.
     */
    public static final String BASE_URL = "https://v3.app.example";

    /**
     * Maps a service key from the "BetterService" intent extra to its start page; all entries are
     * filled once by the static block below.
     */
    public static final Hashtable<String, String> urlMap = new Hashtable<>();
    static {
        urlMap.put("base",      BASE_URL);
        urlMap.put("assets",    BASE_URL + "/dashboard/main/assets");
        urlMap.put("pension",   BASE_URL + "/dashboard/main/pension");
        urlMap.put("loan",      BASE_URL + "/dashboard/main/loan");
        urlMap.put("stockloan", BASE_URL + "/dashboard/main/stockloan");
    }

    /**
     * Builds the start URL for a service key and appends the current time as a "t" query value, so
     * each call yields a distinct URL. For example "loan" gives BASE_URL +
     * "/dashboard/main/loan/?t=" plus the millisecond clock, while null or an unknown key such as
     * "cards" falls back to BASE_URL + "/?t=" plus the clock.
     */
    public static String buildUrl(String service) {
        if (service == null) {
            return urlMap.get("base") + "/?t=" + System.currentTimeMillis();
        }
        String base = urlMap.get(service);
        return base == null ? urlMap.get("base") + "/?t=" + System.currentTimeMillis() : base + "/?t=" + System.currentTimeMillis();
    }

    /**
     * Forwards every message it receives to the owning activity's handleMessage.
     */
    public class ActivityHandler extends Handler {
        public final WebViewActivity activity;
        public ActivityHandler(WebViewActivity activity) { this.activity = activity;}
        @Override
        public void handleMessage(Message message) { activity.handleMessage(message); }
    }

    /**
     * Handles only MessageIds.CLEAR_PENDING, which resets messagePending; any other message id is
     * ignored.
     */
    public void handleMessage(Message message) {
        if (message.what == MessageIds.CLEAR_PENDING) {
            messagePending = false;
        }
    }

    /**
     * Static, so one flag is shared by every instance; set just before an in-service link loads
     * and cleared by onPageFinished, which then reloads the page once.
     */
    static public boolean pendingReload = false;
    public LocalDatabase localStore;
    public String tag = WebViewActivity.class.getSimpleName();
    public JsBridge jsBridge;
    /**
     * Static and reassigned in setupWebView, so it refers to the view of the most recently created
     * activity; the bridge and the broadcast receiver both reach the page through it.
     */
    public static WebView webView;
    public BetterLibServiceInterface betterLibApi;
    /**
     * Created during field initialisation, which runs on the main thread when Android instantiates
     * the activity, so runnables posted through getHandler run on the UI thread.
     */
    public final Handler mainHandler = new Handler();
    public ActivityHandler handler = new ActivityHandler(this);
    public SharedPreferences prefs;

    /**
     * Returns false only when the scheme or the store link is null or empty; otherwise it starts
     * an activity and returns true, whether or not the target app is installed.
     */
    public final boolean openExternalApp(String scheme, String storeLink) {
        if (scheme == null || scheme.length() == 0) return false;
        if (storeLink == null || storeLink.length() == 0) return false;

        // The package name comes from the store link, not from the scheme, and whether the package
        // has a launch intent decides between the two branches below.
        String packageName = ParseUtil.packageFromStoreLink(storeLink);
        PackageManager pm = getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);

        // No launch intent means the package is not installed here, so a toast is shown and the
        // store's details page for that package is opened instead.
        if (intent == null) {
            Toast.makeText(this, packageName + " 미설치", Toast.LENGTH_SHORT).show();
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            startActivity(intent);
        } else {
            // The launch intent is only used as a presence check; the app is actually opened
            // through the scheme URI as a browsable VIEW intent, so the target app must handle
            // that URI.
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse(scheme));
            startActivity(intent);
        }
        return true;
    }

    public class JsBridge {

        /*
        0. 프로그램 정보 요청 - askAppInfo(param)
         */
        @JavascriptInterface
        public void askAppInfo(String param) throws JSONException {
            Log.v(tag, "askAppInfo (Receive Data) : " + param);
            // Reads the name of the enclosing bridge method, here "askAppInfo", through an
            // anonymous class, so the page's callback has the same name as the call it made.
            final String methodName = new Object() {}.getClass().getEnclosingMethod().getName();
            final JSONObject jsonData = new JSONObject();
            // The device id, model, OS release, fixed version string and FCM push token are
            // gathered into one JSON object that forms the callback's payload.
            String strDeviceUniqueId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            String strDeviceType = android.os.Build.MODEL;
            String strOsType = "Android " + android.os.Build.VERSION.RELEASE;
            String strVersion = "1.0.18";
            String strPushToken = FCMHelper.getFcmToken();
            Log.v(tag, "askAppInfo (strDeviceUniqueId) : " + strDeviceUniqueId);
            Log.v(tag, "askAppInfo (strVersion) : " + strVersion);
            Log.v(tag, "askAppInfo (strDeviceType) : " + strDeviceType);
            Log.v(tag, "askAppInfo (strOsType) : " + strOsType);
            Log.v(tag, "askAppInfo (strPushToken) : " + strPushToken);
            jsonData.put("version", strVersion);
            jsonData.put("deviceUniqueId", strDeviceUniqueId);
            jsonData.put("deviceType", strDeviceType);
            jsonData.put("osType", strOsType);
            jsonData.put("pushToken", strPushToken);
            // evaluateJavascript must run on the WebView's thread, so the callback is posted to
            // the view rather than run from this bridge thread.
            webView.post(new Runnable() {
                @Override
                @SuppressLint("NewApi")
                public void run() {
                    webView.evaluateJavascript(ScriptBuilder.callback(methodName,true, jsonData.toString()), null);
                }
            });
        }

        /*
        1. PUSH DB 정보 전달 - askPushNotiData(param)
         */
        @JavascriptInterface
        public void askPushNotiData(String param) throws JSONException {
            Log.v(tag, "askPushNotiData (Receive Data) : " + param);
            final JSONObject jsonData = new JSONObject();
            // The notification row is read before hasNotificationData is checked; its fields are
            // copied only when stored data exists and the "NotiPress" preference is true,
            // otherwise the page gets an empty object "{}".
            final JSONObject jsonObject = localStore.getNotificationData();
            boolean isNotiPress = prefs.getBoolean("NotiPress", false);
            Log.e(tag, "askPushNotiData sharePref = " + isNotiPress);
            if (localStore.hasNotificationData()) {
                if (isNotiPress) {
                    Log.v(tag, "Noti Data DB(O) / User Press(O) ... Delete DB after sned Push Payload");
                    // Starts at index 1, so column 0 of notificationColumns is never sent; with a
                    // row of four values, columns 1 to 3 are copied under their column names.
                    for (int i=1; i<jsonObject.length(); i++)
                        jsonData.put(LocalDatabase.notificationColumns[i], jsonObject.getString(LocalDatabase.notificationColumns[i]));
                    // The row is deleted and the press flag cleared after copying, so a second
                    // call returns "{}" until a new notification is stored and pressed.
                    localStore.deleteNotificationData();
                    FCMHelper.setPressPreference(getApplicationContext(), false);
                } else {
                    Log.v(tag, "Noti Data DB(O) / User Press(X)");
                }
            }
            // The callback name is fixed as "offerPushNotiData" rather than the calling method's
            // name, the same name the SELECT_NOTIFICATION broadcast uses.
            webView.post(new Runnable() {
                @Override
                @SuppressLint("NewApi")
                public void run() {
                    webView.evaluateJavascript(ScriptBuilder.callback("offerPushNotiData",true, jsonData.toString()), null);
                }
            });
        }

        /*
        2. 전자서명 요청 - askSignMydata(param)
         */
        @JavascriptInterface
        public void askSignMydata(String param) throws JSONException {
            // The array is parsed only for logging; the raw param string is what goes out in the
            // broadcast below.
            JSONArray jsonArray = ParseUtil.toJsonArray(param);
            int iLen = jsonArray.length();
            Log.v(tag, "askSignMydata (length) : " + iLen);
            Log.v(tag, "askSignMydata (result) : " + jsonArray.toString());
            for(int i =0; i< jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Log.d(tag, "Array["+i+"] = \n"+ jsonObject.toString());
            }

            final String methodName = new Object() {}.getClass().getEnclosingMethod().getName();
            /* V3 Library Call */
            Intent broadcastIntent = new Intent("com.velvatra.betterLib.ACTION_BETTERLIB_V3_REQUEST_SIGNMYDATA");
            broadcastIntent.putExtra("com.velvatra.betterLib.EXTRA_NAME", "signMydata");
            broadcastIntent.putExtra("com.velvatra.betterLib.EXTRA_DATA", param);
            // LocalBroadcastManager.sendBroadcast returns true when at least one registered
            // receiver matched, so a true callback only means the request was handed over. The
            // signing result arrives later as ACTION_BETTERLIB_REQUEST_COMPLETE and reaches the
            // page under the name "signMydata", not "askSignMydata".
            if (LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent)) {
                webView.post(new Runnable() {
                    @Override
                    @SuppressLint("NewApi")
                    public void run() {
                        webView.evaluateJavascript(ScriptBuilder.callback(methodName,true, "V3 Broadcast OK!!"), null);
                    }
                });
            } else {
                webView.post(new Runnable() {
                    @Override
                    @SuppressLint("NewApi")
                    public void run() {
                        webView.evaluateJavascript(ScriptBuilder.callback(methodName,false, "Send V3 Broadcast failed."), null);
                    }
                });
            }
        }

        /*
        3. 사용자 정보 요청 - askUserInfo(param)
         */
        @JavascriptInterface
        public void askUserInfo(String param) throws JSONException {
            Log.v(tag, "askUserInfo (Receive Data) : " + param);

            final String methodName = new Object() {}.getClass().getEnclosingMethod().getName();

            final JSONObject jsonData = new JSONObject();
            final JSONObject jsonObject = localStore.getUserInfo();
            // With no stored user, all three fields are sent as empty strings, so the page always
            // gets the keys ci, userId and token.
            if (jsonObject == null) {
                jsonData.put("ci", "");
                jsonData.put("userId", "");
                jsonData.put("token", "");
            } else {
                jsonData.put("ci", jsonObject.getString("CI"));
                jsonData.put("userId", jsonObject.getString("USERID"));
                jsonData.put("token", jsonObject.getString("TOKEN"));
            }
            // The token is logged as "****" when present and as an empty string when absent, so
            // its value never reaches the log.
            Log.v(tag, "ci : " + jsonData.getString("ci") + ", userID : " + jsonData.getString("userId") + ", Token :" + (jsonData.getString("token").isEmpty() ? "" : "****"));

            webView.post(new Runnable() {
                @Override
                @SuppressLint("NewApi")
                public void run() {
                    webView.evaluateJavascript(ScriptBuilder.callback(methodName,true, jsonData.toString()), null);
                }
            });
        }

        /*
        4. 사용자 정보 전달 - offerUserInfo(param)
         */
        @JavascriptInterface
        public void offerUserInfo(String param) throws JSONException {
            Log.v(tag, "offerUserInfo (result) : " + ParseUtil.toJsonObject(param).toString());
            JSONObject jsonObject = ParseUtil.toJsonObject(param);
            // Keys are read in lower case, "ci", "token" and "userid", and a missing key is saved
            // as an empty string.
            String strCI = jsonObject.has("ci") ? jsonObject.getString("ci") : "";
            String strToken = jsonObject.has("token") ? jsonObject.getString("token") : "";
            String strUserid = jsonObject.has("userid") ? jsonObject.getString("userid") : "";
            Log.v(tag, "strData : " + strCI + " " + strUserid + " " + (strToken.isEmpty() ? "" : "****"));

            final String methodName = new Object() {}.getClass().getEnclosingMethod().getName();

            // The save's boolean becomes both the callback's success flag and its message,
            // "SUCCESS" or "FAILED".
            final boolean result = localStore.saveUserInfo(strCI, strUserid, strToken);
            final String resultMsg = result? "SUCCESS": "FAILED";
            webView.post(new Runnable() {
                @Override
                @SuppressLint("NewApi")
                public void run() {
                    webView.evaluateJavascript(ScriptBuilder.callback(methodName, result, resultMsg), null);
                }
            });
        }

        /*
        5. 외부 웹페이지 요청  - openWebExternal(param)
         */
        @JavascriptInterface
        public void openWebExternal(final String param) throws JSONException {
            // "title" and "url" must both be present: JSONObject.getString throws JSONException on
            // a missing key, and it leaves this method before any callback is sent.
            String title = ParseUtil.toJsonObject(param).getString("title");
            String url = ParseUtil.toJsonObject(param).getString("url");
            Log.v(tag, "openWebExternal (result) : " + ParseUtil.toJsonObject(param).toString());
            Log.v(tag, "openWebExternal (title) : " + title);
            Log.v(tag, "openWebExternal (url) : " + url);
            final String methodName = new Object() {}.getClass().getEnclosingMethod().getName();
            final JSONObject jsonData = new JSONObject();

            jsonData.put("title", title);
            jsonData.put("url", url);
            // The page is answered first with the title and url echoed back, and the new screen is
            // started afterwards.
            webView.post(new Runnable() {
                @Override
                @SuppressLint("NewApi")
                public void run() {
                    webView.evaluateJavascript(ScriptBuilder.callback(methodName,true, jsonData.toString()), null);
                }
            });
            // Starting the ExternalWebViewActivity is posted with zero delay rather than done
            // inline; param is parsed again inside, and if that fails the stack trace is printed
            // and the activity is still started without its extras.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(WebViewActivity.this, ExternalWebViewActivity.class);
                    try {
                        intent.putExtra("TITLE", ParseUtil.toJsonObject(param).getString("title"));
                        intent.putExtra("URL", ParseUtil.toJsonObject(param).getString("url"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                }
            }, 0);
        }

        /*
            6. 대상 어플리케이션 실행 요청  - executeApp(param)
         */
        @JavascriptInterface
        public void executeApp(String param) throws JSONException {
            // These logging lines already require "scheme", "storeLink" and "name"; a missing key
            // throws JSONException here before any app is opened.
            Log.v(tag, "executeApp (result) : " + ParseUtil.toJsonObject(param).toString());
            Log.v(tag, "executeApp (scheme) : " + ParseUtil.toJsonObject(param).getString("scheme"));
            Log.v(tag, "executeApp (storeLink) : " + ParseUtil.toJsonObject(param).getString("storeLink"));
            Log.v(tag, "executeApp (name) : " + ParseUtil.toJsonObject(param).getString("name"));

            final String methodName = new Object() {}.getClass().getEnclosingMethod().getName();
            final JSONObject jsonData = new JSONObject();
            // A true result echoes the original param back to the page; false happens only when
            // scheme or storeLink is empty, as openExternalApp returns.
            if ( launchExternalApp(WebViewActivity.this, ParseUtil.toJsonObject(param).getString("scheme"), ParseUtil.toJsonObject(param).getString("storeLink")) )
                webView.post(new Runnable() {
                    @Override
                    @SuppressLint("NewApi")
                    public void run() {
                        webView.evaluateJavascript(ScriptBuilder.callback(methodName,true, param), null);
                    }
                });
            else
                webView.post(new Runnable() {
                    @Override
                    @SuppressLint("NewApi")
                    public void run() {
                        webView.evaluateJavascript(ScriptBuilder.callback(methodName,false,"scheme or storeLink is null"), null);
                    }
                });

        }

        @JavascriptInterface
        public void showToast(final String toast) {
            Log.v(tag, "Show Toast : " + toast);
            // Toasts must be shown from a thread with a Looper, so the call goes through the
            // main-thread handler.
            getHandler(WebViewActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WebViewActivity.this, toast, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @JavascriptInterface
        public void pageLoad(final String url){
            Log.v(tag, "Page Load : "+ url);
            getHandler(WebViewActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });

        }

        /*
       Back Event
       */
        @JavascriptInterface
        public void goBack(){
            Log.v(tag, "Page goBack : ");
            getHandler(WebViewActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    webView.goBack();
                }
            });
        }

        /*
       Forward Event
       */
        @JavascriptInterface
        public void goForward(){
            Log.v(tag, "Page goForward : ");
            getHandler(WebViewActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    webView.goForward();
                }
            });
        }

        /*
        Stop Event
        */
        @JavascriptInterface
        public void stopLoading() {
            Log.v(tag, "Webview stopLoading");
            getHandler(WebViewActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    webView.stopLoading();
                }
            });
        }

        /*
       Reload Event
       */
        @JavascriptInterface
        public void reload() {
            Log.v(tag, "Webview reload");
            getHandler(WebViewActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    webView.reload();
                }
            });
        }

        /*
            Webview 세션 초기화
         */
        @JavascriptInterface
        public void clearHistory() {
            Log.v(tag, "Webview clearHistory");
            getHandler(WebViewActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    webView.clearHistory();
                }
            });
        }

        /**
         * When the flag is true, WebView.clearCache also removes the cache files on disk, not only
         * the in-memory cache.
         */
        @JavascriptInterface
        public void clearCache(final boolean incudeDiskFiles) {
            Log.v(tag, "Webview clearCache (bincludeDiskFiles) : " + incudeDiskFiles);
            getHandler(WebViewActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    webView.clearCache(incudeDiskFiles);
                }
            });
        }

        @JavascriptInterface
        public void clearFormData() {
            Log.v(tag, "Webview clearFormData");
            getHandler(WebViewActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    webView.clearFormData();
                }
            });
        }

        @JavascriptInterface
        public void requestFocus() {
            Log.v(tag, "Webview requestFocus");
            getHandler(WebViewActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    webView.requestFocus();
                }
            });
        }

        /**
         * preAppName is only logged; the activity is finished regardless of its value.
         */
        @JavascriptInterface
        public void exitWebview(final String preAppName) {
            Log.v(tag, "exitWebview : " + preAppName);
            getHandler(WebViewActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    };

    public boolean messagePending = false;

    /**
     * Static accessors used by the bridge methods to reach the activity's main-thread handler and
     * log tag.
     */
    public static Handler getHandler(WebViewActivity activity) {
        return activity.mainHandler;
    }

    public static String getTag(WebViewActivity activity) {
        return activity.tag;
    }

    /* Activity Lifecycle :: onCreate -> onStart -> onResume -> onPause -> onStop -> onRestart -> onDestroy */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_web_view);

        // setupWebView runs before initServices, so the first page starts loading before the local
        // database, preferences and service binding exist.
        setupWebView();
        initServices();

        if (isLegacyDevice()) {
            Toast.makeText(this, "베러 서비스는 안드로이드 5.0이상 환경에서 이용이 가능합니다.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public final void setupWebView() {
        // Remote debugging of web contents is turned on only when the app carries the debuggable
        // flag.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        jsBridge = new JsBridge();

        webView = findViewById(R.id.web_view);
        // A plain WebViewClient is installed for the first load and replaced by UrlLoadingClient
        // at the end of this method, after loadUrl has been called.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Registers a fresh JsBridge under "BetterNative", the name page script uses; the object
        // kept in the jsBridge field is a separate instance.
        webView.addJavascriptInterface(new JsBridge(), "BetterNative");
        // MyPass-SDK jsInterface 추가.
        webView.addJavascriptInterface(InterfaceFactory.JS.create(this, webView), "MyPass");

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // No new window is made here, so a new-window link or window.open loads in this view
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes each load go to the network, which together with the time query from
        // buildUrl keeps pages from being served from cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setDatabaseEnabled(false);
        webView.getSettings().setAllowContentAccess(true);

        Intent intentFrom = getIntent();
        // An explicit "URL" extra takes precedence; only when it is absent is the "BetterService"
        // value used as a key into urlMap.
        String locToLoad   = intentFrom.getStringExtra("URL");
        String strurl   = intentFrom.getStringExtra("BetterService");
        Log.v(tag, "loc : " + locToLoad);
        Log.v(tag, "mServiceType : " + strurl);

        if (locToLoad != null)
            webView.loadUrl(locToLoad);
        else {
            strurl = buildUrl(strurl);
            Log.v(tag, "strurl : " + strurl);
            webView.loadUrl(strurl);
        }

        webView.setWebViewClient(new UrlLoadingClient());
    }

    public final boolean isLegacyDevice() {
        return false;
    }

    public final void initServices() {
        // BIND_AUTO_CREATE creates the service if it is not running; betterLibApi stays null and
        // no broadcasts are received until onServiceConnected runs.
        bindService(new Intent(this, BetterLibService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        localStore = new LocalDatabase(this);
        // Same preference file as the "NotiPress" flag read by askPushNotiData and the broadcast
        // receiver.
        prefs = getSharedPreferences("com.velvatra.betterLib", Context.MODE_PRIVATE);
    }

    /**
     * Static wrapper used from the bridge's executeApp so it can call openExternalApp on a given
     * activity.
     */
    public static boolean launchExternalApp(WebViewActivity activity, String link, String storeLink) { return activity.openExternalApp(link, storeLink); }

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The cast requires the binder returned by BetterLibService to be a ServiceBinder;
            // getService then provides the library API object.
            ServiceBinder binder = (ServiceBinder) service;
            betterLibApi = binder.getService();

            // The receiver is registered with the filter the service supplies, so which actions
            // reach onReceive is decided by the service's filter.
            LocalBroadcastManager.getInstance(WebViewActivity.this).registerReceiver(broadcastReceiver, betterLibApi.getIntentFilter());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the API reference is dropped here; the receiver stays registered until
            // onDestroy.
            betterLibApi = null;
        }
    };

    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an action is ignored; each known action string is handled by one
            // case below.
            String action = intent.getAction();
            if (action == null) return;
            Log.i(toString(), intent.getAction());
            switch (action) {
                case "com.velvatra.betterLib.ACTION_BETTERLIB_SELECT_NOTIFICATION":
                    Log.d(tag, " BetterLibServiceInterface.ACTION_BETTERLIB_SELECT_NOTIFICATION");
                    final JSONObject jsonData = new JSONObject();

                    if (webView != null) {
                        // The preference is read only for logging: unlike askPushNotiData, stored
                        // notification data is sent and deleted whether or not "NotiPress" is set.
                        boolean isNotiPress = prefs.getBoolean("NotiPress", false);
                        Log.e(tag, "ACTION_BETTERLIB_SELECT_NOTIFICATION sharePref = " + isNotiPress);
                        try {
                            final JSONObject jsonObject = localStore.getNotificationData();
                            if (localStore.hasNotificationData()) {
                                // Same copy as in askPushNotiData, starting at column 1, so the
                                // page receives the same shape of object either way.
                                for (int i = 1; i < jsonObject.length(); i++)
                                    jsonData.put(LocalDatabase.notificationColumns[i], jsonObject.getString(LocalDatabase.notificationColumns[i]));
                                localStore.deleteNotificationData();
                                FCMHelper.setPressPreference(getApplicationContext(), false);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        final String json = jsonData.toString();
                        webView.post(new Runnable() {
                            @SuppressLint("NewApi")
                            @Override
                            public void run() {
                                Log.d(tag, " Send offerPushNotiData Conpleted!! ");
                                webView.evaluateJavascript(ScriptBuilder.callback("offerPushNotiData",true, json), null);
                            }
                        });
                    }
                    break;
                // ONMESSAGE and RUNMETHOD are only logged; no data from them reaches the page.
                case "com.velvatra.betterLib.ACTION_BETTERLIB_ONMESSAGE":
                    Log.d(tag, " BetterLibServiceInterface.ACTION_BETTERLIB_ONMESSAGE ");
                    break;
                case "com.velvatra.betterLib.ACTION_BETTERLIB_REQUEST_COMPLETE":
                    Log.d(tag, " BetterLibServiceInterface.ACTION_BETTERLIB_REQUEST_COMPLETE ");
                    final String name = intent.getStringExtra("com.velvatra.betterLib.EXTRA_NAME");
                    final boolean success = intent.getBooleanExtra("com.velvatra.betterLib.EXTRA_SUCCESS", false);
                    final String data = intent.getStringExtra("com.velvatra.betterLib.EXTRA_DATA");
                    // Only completions named "signMydata" are forwarded; the callback uses the
                    // broadcast's name, success flag and data as given.
                    if (name.equals("signMydata")) {
                        webView.post(new Runnable() {
                            @SuppressLint("NewApi")
                            @Override
                            public void run() {
                                webView.evaluateJavascript(ScriptBuilder.callback(name, success, data), null);
                            }
                        });
                    }

                    break;

                case "com.velvatra.betterLib.ACTION_BETTERLIB_RECEIVE_ONDEEPLINK":
                    Log.d(tag, " BetterLibServiceInterface.ACTION_BETTERLIB_RECEIVE_ONDEEPLINK");
                    // Deep-link results are forwarded without a name check, so the callback name
                    // is whatever EXTRA_NAME the sender set.
                    final String name2 = intent.getStringExtra("com.velvatra.betterLib.EXTRA_NAME");
                    final boolean success2 = intent.getBooleanExtra("com.velvatra.betterLib.EXTRA_SUCCESS", false);
                    final String data2 = intent.getStringExtra("com.velvatra.betterLib.EXTRA_DATA");
                    webView.post(new Runnable() {
                        @SuppressLint("NewApi")
                        @Override
                        public void run() {
                            webView.evaluateJavascript(ScriptBuilder.callback(name2, success2, data2), null);
                        }
                    });
                    break;

                case "com.velvatra.betterLib.ACTION_BETTERLIB_RUNMETHOD":
                    Log.d(tag, " BetterLibServiceInterface.ACTION_BETTERLIB_RUNMETHOD ");
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key never closes the activity here; the
        // page receives a "sendBack" callback and decides, for example by calling goBack or
        // exitWebview.
        webView.post(new Runnable() {
            @Override
            @SuppressLint("NewApi")
            public void run() {
                Log.v(tag, "sendBack : onBackPressed ");
                webView.evaluateJavascript(ScriptBuilder.callback("sendBack",true,""), null);
            }
        });
    }

    @Override
    public void onDestroy() {
        // The database is closed, the service unbound and the receiver unregistered, releasing
        // everything initServices and onServiceConnected set up.
        super.onDestroy();
        localStore.close();
        unbindService(serviceConnection);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Decides where a clicked link is handled and reloads in-service pages once after they finish
     * loading.
     */
    public class UrlLoadingClient extends WebViewClient {

        public final static String MESSAGE_EXTRA = "com.example.myfirstapp.MESSAGE";

        public final boolean handleIntentUrl(String url) {

            Intent intent;
            try
            {
                // URI_INTENT_SCHEME lets an "intent:" link describe a full Intent; a link that
                // cannot be parsed returns false and nothing is launched.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Adding the browsable category and clearing the component and selector means the
                // intent can only resolve to an activity matched by its action, data and
                // categories.
                intent.setComponent(null);
                intent.setSelector(null);
            }
            catch (URISyntaxException ex)
            {
                return false;
            }

            try
            {
                startActivity(intent);
                return true;
            }
            catch (ActivityNotFoundException e)
            {
                // When no activity handles the intent but it names a package, that package's store
                // page is tried; if no store app exists either, a warning is logged.
                String packageName = intent.getPackage();
                if (!TextUtils.isEmpty(packageName))
                {
                    try
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    }
                    catch (ActivityNotFoundException noStore)
                    {
                        Log.w(tag, "No store for : " + packageName);
                    }
                    // Returns true once a package name was present, even if the store page could
                    // not be opened.
                    return true;
                }
            }

            // Reached when the intent had no package and nothing could handle it.
            return false;
        }

        @Override
        @SuppressWarnings("ConstantConditions")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.v(tag, "Main UrlLoading URL : " + url);
            Uri uri = Uri.parse(url);
            if (!"https".equals(uri.getScheme()) || !Uri.parse(BASE_URL).getHost().equals(uri.getHost())) {
                // Links outside the service open in an external app
                handleIntentUrl(url);
                return true;
            }
            // Load in this view and reload once the page has finished
            pendingReload = true;
            // Loading the URL directly and returning true stops the WebView from also loading it;
            // pendingReload was set first so onPageFinished can reload it.
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);
            Log.v(tag, "onPageFinished URL : " + url);
            // The flag is cleared before reload is called, so the reload's own onPageFinished does
            // not trigger another one and each in-service link gets exactly one reload.
            if (pendingReload) {
                pendingReload = false;
                view.reload();
            }
        }
    }
}
