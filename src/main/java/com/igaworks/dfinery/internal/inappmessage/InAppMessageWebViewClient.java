/*
 * Drives the web view that renders an in-app message. When the page finishes loading, it injects
 * the message HTML by calling window.DfnMessage.showMessage. On load errors, HTTP errors or a lost
 * render process, it asks the InAppMessageHost to close with a reason string. The HTML is kept
 * from construction and escaped for a JavaScript template literal before each injection.
 */
package com.igaworks.dfinery.internal.inappmessage;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.inappmessage4.InAppMessageHost;
import com.igaworks.dfinery.internal.inappmessage4.InAppMessageWebView;
import com.igaworks.dfinery.internal.support.logger.Logger;

public class InAppMessageWebViewClient extends WebViewClient {

    private final Context context;
    private final InAppMessageHost viewWrapper;
    private final Logger logger;
    private final InAppMessageWebView webViewWrapper;
    /**
     * Raw message HTML. It is escaped again at every page finish, so a reload of the page injects
     * it again.
     */
    private String messageHtml;

    public InAppMessageWebViewClient(Context context, InAppMessageHost inAppMessageViewWrapper, InAppMessageWebView webViewWrapper, String messageHtml) {
        this.context = context;
        this.viewWrapper = inAppMessageViewWrapper;
        this.webViewWrapper = webViewWrapper;
        this.messageHtml = messageHtml;
        this.logger = Dfinery.getInstance().getLogger();
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);

        this.logger.d("InAppMessageWebViewClient", "onPageFinished url: " + url, true);

        // clearCache(false) clears the resource cache but keeps files on disk.
        webView.clearCache(false);

        // The HTML is placed between backticks in the script below, so any backtick, backslash or
        // dollar sign in it must be escaped first or it would end or alter the literal.
        String literalHtml = toTemplateLiteralContent(messageHtml);

        // Both branches run the same script. Only the label in the logged return value differs
        // with orientation.
        if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.webViewWrapper.evaluateJavascript(
                    "javascript:window.DfnMessage.showMessage(`" + literalHtml + "`);",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            InAppMessageWebViewClient.this.logger.d(
                                    "InAppMessageWebViewClient",
                                    "showPortraitMessage. return: " + s,
                                    true
                            );
                        }
                    }
            );

        } else {
            this.webViewWrapper.evaluateJavascript(
                    "javascript:window.DfnMessage.showMessage(`" + literalHtml + "`);",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            InAppMessageWebViewClient.this.logger.d(
                                    "InAppMessageWebViewClient",
                                    "showLandscapeMessage. return: " + s,
                                    true
                            );
                        }
                    }
            );
        }
    }

    /**
     * Escapes each backslash, backtick and dollar sign with a backslash. For example, cost $5 `x`
     * becomes cost \$5 \`x\`. A null input becomes the text null through String.valueOf. The extra
     * 16 characters of capacity leave room for a few escapes before the builder has to grow.
     */
    private static String toTemplateLiteralContent(String value) {
        String text = String.valueOf(value);
        StringBuilder builder = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Backslashes are escaped as well, so a backslash already in the HTML stays literal
            // and cannot combine with the next character.
            if (c == '\\' || c == '`' || c == '$') {
                builder.append('\\');
            }
            builder.append(c);
        }
        return builder.toString();
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);

        this.logger.d("InAppMessageWebViewClient", "onPageStarted url: " + url, true);
    }

    /**
     * The message closes on any reported error, without checking which request failed. A null
     * error still closes it, with the reason "onReceivedError: -1/".
     */
    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(webView, request, error);

        int code = -1;
        CharSequence description = "";
        if (ObjectUtils.isNotNull(error)) {
            code = error.getErrorCode();
            description = error.getDescription();
        }

        this.viewWrapper.closeWithReason("onReceivedError: " + code + "/" + description, false);
    }

    /**
     * This follows the same pattern for HTTP errors. A null response gives code -1 and an empty
     * reason phrase.
     */
    @Override
    public final void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(webView, request, errorResponse);

        int code = -1;
        String reasonPhrase = "";
        if (ObjectUtils.isNotNull(errorResponse)) {
            code = errorResponse.getStatusCode();
            reasonPhrase = errorResponse.getReasonPhrase();
        }

        this.viewWrapper.closeWithReason("onReceivedHttpError: " + code + "/" + reasonPhrase, false);
    }

    /**
     * Returning true tells WebView that the app has handled the loss of the renderer. Returning
     * super's result leaves that handling to the framework.
     */
    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {

        if (ObjectUtils.isNull(detail)) {
            this.logger.d("InAppMessageWebViewClient", "RenderProcessGoneDetail is null", true);

            return super.onRenderProcessGone(view, detail);
        }

        // didCrash needs API 26. It separates a renderer crash, which closes the message with
        // false, from a system kill to reclaim memory, which closes it with true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (detail.didCrash()) {
                this.viewWrapper.closeWithReason("Rendering process crashed", false);
                // The message is closed, so the crash is reported as handled.
                return true;
            }

            this.viewWrapper.closeWithReason("System killed the WebView rendering process to reclaim memory. Recreating...", true);
            return true;
        }

        return super.onRenderProcessGone(view, detail);
    }
}
