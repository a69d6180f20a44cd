package com.igaworks.dfinery.internal.avinfo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.webkit.WebViewClientCompat;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.interoperation.avinfowebview.AVInfoWebView;

import java.net.URISyntaxException;

public class AvInfoWebViewClient extends WebViewClientCompat {

    public Context context;


    public boolean pageFailed;

    public AvInfoWebViewClient(final Context context) {
        this.context = context;
        pageFailed = false;
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, and the error toast appears only once the view
     * reports its retry limit reached; the cast assumes the view is an AVInfoWebView.
     */
    public final void setViewVisible(final WebView view, final boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
            AVInfoWebView webView = (AVInfoWebView) view;
            if (webView.isRetryLimitReached()) {
                Toast.makeText(view.getContext(),
                    view.getContext().getString(R.string.NONE_CHECK_ERRO_TOAST01),
                    Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // about:blank is loaded after a host-lookup error, so skipping its events keeps the
        // failure flag set and visibility unchanged.
        if ("about:blank".equals(url)) {
            return;
        }
        super.onPageFinished(view, url);
        if (!pageFailed) {
            ((AVInfoWebView) view).cancelRetry();
            setViewVisible(view, true);
        } else {
            setViewVisible(view, false);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if ("about:blank".equals(url)) {
            return;
        }
        super.onPageStarted(view, url, favicon);
        pageFailed = false;
    }

    @Override
    public void onReceivedError(final WebView view, int errorCode,
                                final String description,
                                final String failingUrl) {
        // Only host-lookup failures mark the page failed; other error codes leave pageFailed as it
        // was.
        if (WebViewClient.ERROR_HOST_LOOKUP == errorCode) {
            pageFailed = true;
            view.loadUrl("about:blank");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(
        WebView view, String url) {
        if (url != null) {
            if (url.startsWith("intent://") || url.startsWith("market://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Adding the browsable category and clearing component and selector restricts
                    // the parsed intent to activities that accept links from a browser, not an
                    // explicit target named in the URL.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    context.startActivity(intent);
                } catch (URISyntaxException | ActivityNotFoundException e) {
                    // Nothing to handle exception.
                }
            } else {
                view.loadUrl(url);
            }
        }
        // Returning true means the WebView never handles a URL on its own; ordinary URLs are
        // reloaded in the same view explicitly.
        return true;
    }

}
