/*
 * Handles WebView navigation and page events for the app. Page start and finish events are
 * forwarded to an optional listener, load errors are only logged, and form resubmission is always
 * allowed. Both shouldOverrideUrlLoading overloads send tel: links to the phone dialer and pass
 * everything else to handleUri. handleUri decides by scheme and host: http and https open in an
 * external app, other schemes that have a host are swallowed, and only URLs without a scheme or
 * host are left for the WebView to load. Returning true from these methods stops the WebView from
 * loading the URL.
 */
package com.dalronia.openpasscore.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.struct.Data;
import com.dalronia.openpasscore.struct.LibraryData;
import com.dalronia.openpasscore.struct.WebSocketData;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.StringUtil;
import com.dalronia.openpasscore.util.Util;

import java.util.HashMap;
import java.util.Map;


/**
 * WebView Client 추가 설정
 */
public class CustomWebViewClient extends WebViewClient {
    private final String TAG = "CustomWebViewClients";

    /**
     * Receives page start and finish events; it may be null, in which case those events are simply
     * dropped.
     */
    private OnCustomWebViewClientListener mOnCustomWebViewClientListener;

    public CustomWebViewClient(OnCustomWebViewClientListener mOnCustomWebViewClientListener) {
        this.mOnCustomWebViewClientListener = mOnCustomWebViewClientListener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mOnCustomWebViewClientListener != null) {
            mOnCustomWebViewClientListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mOnCustomWebViewClientListener != null) {
            mOnCustomWebViewClientListener.onPageFinished(view, url);
        }
    }

    /**
     * WebViw 사용시 발생하는 에러에 대한 동작
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The default handling runs first; this override only adds a log line with the URL, the
        // error code and the description.
        super.onReceivedError(view, errorCode, description, failingUrl);
        LogUtil.d(TAG, failingUrl + "(" + errorCode + "): " + description);
    }

    /**
     * WebViw 사용시 발생하는 에러에 대한 동작(OS 버전이 23 이상일때 동작)
     */
    @RequiresApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Logs the same information for the request-based overload, reading the URL and error
        // details from the request and error objects.
        super.onReceivedError(view, request, error);
        LogUtil.d(TAG, request.getUrl() + "(" + error.getErrorCode() + "): " + error.getDescription());
    }

    /**
     * 새로고침을 눌렀을때 이벤트를 재발생 시킴.
     */
    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // Always resends, so reloading a page reached by a form POST submits the form data again
        // without asking; the WebViewClient default would not resend.
        resend.sendToTarget();
    }

    /**
     * tel: 링크는 전화 다이얼러로 넘기고, 그 외 URL은 handleUri에서 처리한다.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.d(TAG, url);
        // Returns true in every tel: case, even when no dialer exists and the catch only logs, so
        // the WebView never tries to load a tel: URL itself.
        if(url.startsWith("tel:")) {
            Intent tintent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            try {
                Global.getInstance().getActivity().startActivity(tintent);
            } catch (ActivityNotFoundException e) {
                LogUtil.d(TAG, "no dialer: " + url);
            }
            return true;
        }

        return handleUri(Uri.parse(url));
    }

    /**
     * tel 스킴은 전화 다이얼러로 넘기고, 그 외 URL은 handleUri에서 처리한다.(OS 버전이 24 이상일때 동작)
     */
    @RequiresApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        // Checks the parsed scheme instead of a string prefix; the outcome is the same as in the
        // older overload: try the dialer, then return true.
        if("tel".equals(request.getUrl().getScheme())) {
            Intent tintent = new Intent(Intent.ACTION_DIAL, request.getUrl());
            try {
                Global.getInstance().getActivity().startActivity(tintent);
            } catch (ActivityNotFoundException e) {
                LogUtil.d(TAG, "no dialer: " + request.getUrl());
            }
            return true;
        }

        return handleUri(request.getUrl());
    }

    /**
     * http/https 링크는 외부 브라우저로 열고, 그 외 스킴은 WebView에서 로딩하지 않는다.
     * 스킴이나 호스트가 없으면 WebView가 그대로 로딩한다.
     */
    private boolean handleUri(Uri uri) {
        // A null or empty URI is blocked instead of being loaded.
        if(uri == null || StringUtil.isNull(uri.toString())) {
            return true;
        }

        String scheme = uri.getScheme();
        String authority = uri.getHost();

        // Without a scheme or host, the WebView loads the URL itself; for example, "about:blank"
        // has scheme "about" but no host, so it returns false here.
        if(StringUtil.isNull(scheme) || StringUtil.isNull(authority)) {
            return false;
        }

        // The scheme comparison ignores case, so "HTTPS" also matches; the link is sent through an
        // ACTION_VIEW intent from the global activity and leaves the WebView.
        if(scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase("http")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            Global.getInstance().getActivity().startActivity(intent);
            return true;
        } else {
            Map<String, String> parameter = new HashMap<>();

            for (String key : Util.getQueryParameterNames(uri)) {
                parameter.put(key, uri.getQueryParameter(key));
            }

            return true;
        }
    }

    private boolean isError(Data data) {
        if(data.info.getClass().equals(LibraryData.class)) {
            LibraryData temp = (LibraryData)data.info;
            return temp.getResultCode() != 0;
        } else if(data.info.getClass().equals(WebSocketData.class)) {
            WebSocketData temp = (WebSocketData)data.info;
            return temp.getCode() != 0;
        }
        return false;
    }

    /**
     * Implementations receive the same view, URL and favicon that the WebView passed to
     * onPageStarted and onPageFinished.
     */
    public interface OnCustomWebViewClientListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);
        void onPageFinished(WebView view, String url);
    }
}
