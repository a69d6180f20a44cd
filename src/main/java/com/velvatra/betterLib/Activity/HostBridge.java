/*
 * Exposes a native object to a WebView page as "BetterNative" only while the page's host matches
 * the first URL's host, ignoring case. The caller runs setFor on each navigation, and the on flag
 * holds the current state, so the interface is added or removed only when that state changes.
 */
package com.velvatra.betterLib.Activity;

import android.net.Uri;
import android.webkit.WebView;

/** The native bridge of a partner page, given to the first page's host only. */
final class HostBridge {
    private final Object bridge;
    private final String trustedHost;
    private boolean on = true;

    HostBridge(Object bridge, String firstUrl) {
        this.bridge = bridge;
        // A null first URL leaves trustedHost null, so setFor never counts a page as trusted.
        this.trustedHost = firstUrl != null ? Uri.parse(firstUrl).getHost() : null;
    }

    /** Adds or removes the bridge for the host of url; returns whether this changed it. */
    boolean setFor(WebView view, String url) {
        boolean trusted = trustedHost != null && trustedHost.equalsIgnoreCase(Uri.parse(url).getHost());
        if (trusted == on) {
            return false;
        }
        on = trusted;
        if (trusted) {
            view.addJavascriptInterface(bridge, "BetterNative");
        } else {
            view.removeJavascriptInterface("BetterNative");
        }
        return true;
    }
}
