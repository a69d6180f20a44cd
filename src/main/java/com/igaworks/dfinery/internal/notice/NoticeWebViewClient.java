/*
 * Drives loading for the notice WebView and reports progress to its owner through Callback.
 * onPageStarted clears the error flag and signals the start. onReceivedError sets the flag and
 * swaps the page for about:blank, whose own events are ignored. onPageFinished signals the finish
 * and then shows either the page or the error layout stored in the view's tag.
 * shouldOverrideUrlLoading keeps home and mobile-host links in the view, handles app-scheme links
 * itself, and hands other links to an external app.
 */
package com.igaworks.dfinery.internal.notice;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.webkit.WebViewClientCompat;

import com.telsarix.v3mobileplus.mainmenu.notice.NoticeWebView;
import com.telsarix.v3mobileplus.spoofing.SpoofingReportActivity;

import java.util.Objects;

public class NoticeWebViewClient extends WebViewClientCompat {
    public interface Callback {
        void onPageLoadStart();
        void onPageLoadFinish();
    }

    /**
     * Receives start and finish events; it must be non-null because both page callbacks call it
     * directly.
     */
    public Callback callback;
    /**
     * Set by onReceivedError and cleared when a new page starts or clearError is called;
     * onPageFinished and the activity read it.
     */
    public boolean hasError;
    /**
     * Fixed in the constructor; only its scheme and host are ever compared.
     */
    public String homeUrl;

    /**
     * The view's tag must hold the error layout; with no tag, nothing changes. Showing the page
     * hides the layout, and the reverse.
     */
    private void setContentVisible(WebView view, boolean isVisible) {
        View layout = (View)view.getTag();

        if (layout != null) {
            if (isVisible) {
                view.setVisibility(View.VISIBLE);
                layout.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
                layout.setVisibility(View.VISIBLE);
            }
        }
    }

    public NoticeWebViewClient(Callback callback) {
        this.callback = callback;
        this.hasError = false;

                this.homeUrl = "https://messages.vendor.example";
    }


    public void clearError() {
        hasError = false;
    }

    public boolean hasError() {
        return hasError;
    }

    /**
     * True only for http or https links whose host matches the mobile host, ignoring case; any
     * other scheme returns false.
     */
    public final boolean isMobileHost(String urlString) {
        Uri uri = Uri.parse(urlString);
        String scheme = uri.getScheme();

        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return "m.vendor.example".equalsIgnoreCase(uri.getHost());
        }

        return false;
    }

    /**
     * Compares only scheme and host, so any path on the home host counts; for example, the home
     * host with path "/notice/3" matches.
     */
    private boolean isHomeUrl(String urlString) {
        Uri home = Uri.parse(homeUrl);
        Uri uri = Uri.parse(urlString);
        String homeScheme = home.getScheme();
        String homeHost = home.getHost();

        return homeScheme != null && homeScheme.equalsIgnoreCase(uri.getScheme())
                && homeHost != null && homeHost.equalsIgnoreCase(uri.getHost());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // about:blank is the placeholder loaded after an error; skipping it keeps the failed
        // page's error state and error layout.
        if ("about:blank".equals(url)) {
            return;
        }

        super.onPageFinished(view, url);

        callback.onPageLoadFinish();

        // On success the view stops retrying and the page is shown.
        if (!hasError) {
            ((NoticeWebView)view).cancelRetry();

            setContentVisible(view, true);
        } else {
            setContentVisible(view, false);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Ignoring the placeholder load stops it from clearing the error flag set by
        // onReceivedError.
        if ("about:blank".equals(url)) {
            return;
        }

        super.onPageStarted(view, url, favicon);

        callback.onPageLoadStart();

        hasError = false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        hasError = true;

        // Replaces the failed content so that it is not left on screen.
        view.loadUrl("about:blank");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
        // Home and mobile-host links skip this block and load in the view below; every other link
        // is handled here.
        if (!isHomeUrl(urlString) && !isMobileHost(urlString)) {
            Uri uri = Uri.parse(urlString);
            String scheme = uri.getHost();

            if (scheme == null) {
                scheme = "";
            }

                if (urlString.startsWith("v3mobileplus")) {
                    String typeParameter = uri.getQueryParameter("type");
                    // A missing type parameter throws here, and a non-numeric one throws in
                    // parseInt; either way type is left as -1, which matches no case.
                    int type;
                    try {
                        Objects.requireNonNull(typeParameter);
                        type = Integer.parseInt(typeParameter);
                    } catch (NullPointerException | NumberFormatException e) {
                        type = -1;
                    }
                    String seq = uri.getQueryParameter("seq");

                    // Every link with this host is consumed, even when its type matches no case.
                    // Types 9 and 11 open the report screen with FLAG_ACTIVITY_NEW_TASK, which
                    // Android requires when starting from a context that is not an Activity.
                    if (scheme.equals("v3mpl")) {
                        switch (type) {
                            case 9:
                            case 11:
                            {
                                Intent intent = new Intent(view.getContext(), SpoofingReportActivity.class);

                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                view.getContext().startActivity(intent);

                                break;
                            }
                        }

                        return true;
                    }
                }

            // Links outside the app scheme, or with another host, open in an external app.
            // Clearing the component and selector leaves the target to normal intent resolution,
            // limited to browsable handlers.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));

            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);

            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app handles this link; it is consumed without loading.
            }

            return true;
        }

        // Because the method always returns true, the view never loads a link on its own; in-scope
        // links are loaded explicitly here.
        view.loadUrl(urlString);

        return true;
    }
}
