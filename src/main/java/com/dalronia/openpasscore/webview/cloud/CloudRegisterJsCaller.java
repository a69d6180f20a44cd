package com.dalronia.openpasscore.webview.cloud;

import android.webkit.WebView;

import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.StringUtil;

public class CloudRegisterJsCaller {

    private final String TAG = "CloudJsCaller";
    private final WebView webView;

    public CloudRegisterJsCaller(WebView webView) {
        this.webView = webView;
    }

    public void loadUrl(String url) {
        LogUtil.i(TAG, url);
        webView.loadUrl(url);
    }

    public void popup(String msg, int showOrHide)
    {
        loadUrl("javascript:popup('"+ StringUtil.convNewLineForWeb(escapeJsString(msg)) +"', "+showOrHide+")");
    }

    public void remainTime(int sec)
    {
        loadUrl( "javascript:remainTime("+sec+")" );
    }

    public void setAuthCode( String settingCode )
    {
        loadUrl( "javascript:setAuthCode('"+ escapeJsString(settingCode) +"')" );
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\u0027"); break;
                case '"': sb.append("\\u0022"); break;
                case '%': sb.append("\\u0025"); break;
                case '<': sb.append("\\u003c"); break;
                case '>': sb.append("\\u003e"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

}
