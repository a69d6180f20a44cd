/*
 * Intercepts WebView navigation. Both shouldOverrideUrlLoading overloads send "tel" links to the
 * dialer through the activity held by Global, and pass every other URL to handleUri. handleUri
 * turns a "jscall" URL into a name and a parameter map for onInterfaceReceived, which subclasses
 * override, and lets all other URLs load normally.
 */
package com.dalronia.openpasscore.FIDO;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import androidx.annotation.RequiresApi;

/**
 * WebViewClient that forwards "jscall" URLs to onInterfaceReceived and opens "tel" links in the dialer.
 */
public class SGAWebViewClient extends WebViewClient {

    protected boolean         webviewSuccess = true;
    protected boolean         firstLoad      = true;

    private final String  TAG  = "SGAWebViewClient";

    private boolean handleUri (final Uri uri) {
        LogUtil.d(TAG, "Uri = " + uri);

        final String scheme = uri.getScheme ();
        // The URI host can be null
        final String host   = uri.getHost ();

        // Is this a JavaScript callback?
        if (scheme.equals ("jscall")) {
            final Map <String,String> param_map = new HashMap<String,String> ();
            for (String key : uri.getQueryParameterNames ()) {
                param_map.put (key, uri.getQueryParameter (key));
            }

            // The host is passed unchanged, so a jscall URL without a host delivers a null name.
            onInterfaceReceived (host, param_map);

            // Consume
            return true;
        } else

            // Proceed further
        {
            // Returning false lets the WebView load the URL itself.
            return false;
        }

    }

    /**
     * Does nothing by default, so jscall URLs are consumed silently unless a subclass overrides
     * this.
     */
    public void onInterfaceReceived(final String name, final Map<String, String> param){
    }


    @Override
    public void onPageFinished(WebView view, String url) {

        LogUtil.d(TAG, url);


        super.onPageFinished (view, url);

    }

    @Override
    public boolean shouldOverrideUrlLoading (WebView view, final String url) {
        if ( url.startsWith("tel:") ) {
            Intent intent = new Intent(Intent.ACTION_DIAL, android.net.Uri.parse(url));
            try {
                Global.getInstance().getActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtil.d(TAG, "no dialer: " + url);
            }
            // The link is consumed even when no dialer exists, so the WebView never tries to load
            // a tel: URL as a page.
            return true;
        }

        return handleUri (Uri.parse (url));
    }


    /**
     * Used on API 24 and later; older versions call the String overload above.
     */
    @Override
    @RequiresApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading (WebView view, final WebResourceRequest request) {
        // Only the tel scheme itself opens the dialer.
        if ("tel".equals(request.getUrl().getScheme())) {
            Intent intent = new Intent(Intent.ACTION_DIAL, request.getUrl());
            try {
                Global.getInstance().getActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtil.d(TAG, "no dialer: " + request.getUrl());
            }
            return true;
        }

        return handleUri (request.getUrl());
    }

}
