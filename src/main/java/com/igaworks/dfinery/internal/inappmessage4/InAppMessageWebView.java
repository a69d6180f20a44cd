/*
 * WebView subclass set up to render one in-app message and report back to an InAppMessageHost. The
 * constructor stores the host and logger and then runs configure. configure resets the view and
 * installs a chrome client that logs console output and closes the host on an uncaught JavaScript
 * syntax error. It also exposes the supplied bridge object to page scripts and installs an
 * InAppMessageWebViewClient. A back key is turned into host.closeWithReason when the host reports
 * itself dismissible. destroy detaches the view and clears a platform static before the normal
 * WebView teardown.
 */
package com.igaworks.dfinery.internal.inappmessage4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.inappmessage.InAppMessageWebViewClient;
import com.igaworks.dfinery.internal.inappmessage.InAppMessageWebViewInterface;
import com.igaworks.dfinery.internal.inappmessage3.DefaultDfineryInAppMessage;
import com.igaworks.dfinery.internal.support.logger.Logger;

import java.lang.reflect.Field;

public final class InAppMessageWebView extends WebView {

    /**
     * Reflective handle to the static field sConfigCallback of android.webkit.BrowserFrame. It
     * stays null when that class or field cannot be found, because the static block swallows every
     * exception; destroy checks for null before using it.
     */
    public static Field configCallbackField;

    static {
        try {
            Class<?> cls = Class.forName("android.webkit.BrowserFrame");
            configCallbackField = cls.getDeclaredField("sConfigCallback");
            configCallbackField.setAccessible(true);
        } catch (Exception ignored) {
        }
    }

    public final Logger logger;
    public final InAppMessageHost host;

    public InAppMessageWebView(
            @NonNull Context context,
            @NonNull InAppMessageHost host,
            @NonNull InAppMessageWebViewInterface inAppMessageWebViewInterface) {
        super(context);

        // host must be assigned before configure runs, because configure passes it to the web view
        // client, and the chrome client reads this field when a console error arrives.
        this.host = host;
        // logger must be set before configure, which calls logger.isDebugMode() directly; swapping
        // these two lines would throw a NullPointerException.
        logger = Dfinery.getInstance().getLogger();
        configure(host.getMessage(), inAppMessageWebViewInterface);
        // Setting any listener, even this empty one, marks the view clickable.
        setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {

            }
        });
    }

    @Override
    public final void destroy() {
        // Passing null as the target works because the field is static. Parent removal and child
        // removal are wrapped in a catch that ignores failures, so super.destroy always runs
        // afterwards.
        try {
            if (configCallbackField != null) {
                configCallbackField.set(null, null);
            }

            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this);
            }
            removeAllViews();
        } catch (Exception ignored) {}

        super.destroy();
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility", "RequiresFeature"})
    public final void configure(
            @NonNull DefaultDfineryInAppMessage message,
            @NonNull InAppMessageWebViewInterface inAppMessageWebViewInterface) {

        // Clears history, form data, the shown content and the in-memory cache (false keeps disk
        // cache files) before the new message is loaded.
        clearHistory();
        clearFormData();
        clearView();
        clearCache(false);

        setBackgroundColor(Color.TRANSPARENT);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        // setWebContentsDebuggingEnabled is static and applies to every WebView in the process.
        // Nothing in this class turns it back off.
        if (logger.isDebugMode()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        int sdkVersion = Build.VERSION.SDK_INT;

        setLayerType(View.LAYER_TYPE_HARDWARE, null);


        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public final Bitmap getDefaultVideoPoster() {
                // Transparent 1x1 placeholder poster.
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }

            @SuppressLint("Override")
            @Override
            public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Every early return answers true, which tells WebView the message was handled; an
                // incomplete message is neither logged nor passed to default console handling.
                if (consoleMessage == null) {
                    return true;
                }

                if (consoleMessage.sourceId() == null) {
                    return true;
                }

                if (consoleMessage.messageLevel() == null) {
                    return true;
                }

                if (consoleMessage.message() == null) {
                    return true;
                }

                // Only ERROR-level messages containing "Uncaught SyntaxError" close the host. For
                // example, an ERROR "Uncaught ReferenceError: x is not defined" is only logged,
                // and execution falls through to the log call in both cases.
                if (consoleMessage.messageLevel().equals(ConsoleMessage.MessageLevel.ERROR)) {
                    if (consoleMessage.message().contains("Uncaught SyntaxError")) {
                        host.closeWithReason("Uncaught SyntaxError", false);
                    }
                }

                logger.d(
                        "InAppMessageWebView",
                        "[" + consoleMessage.messageLevel().name()
                                + "] " + consoleMessage.sourceId()
                                + " (" + consoleMessage.lineNumber()
                                + ") " + consoleMessage.message(), true);

                return true;
            }

            @Override
            public final void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                logger.v("InAppMessageWebView", "progress: " + newProgress, true);
            }
        };
        setWebChromeClient(webChromeClient);

        // setRendererPriorityPolicy exists only from API 26. With waivedWhenNotVisible set to
        // true, the bound renderer priority is dropped while the view is not visible.
        if (sdkVersion >= Build.VERSION_CODES.O) {
            setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
        }

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // Page scripts reach the bridge object as window.dfnMessageBridge. JavaScript is enabled
        // on the line above, which the bridge depends on.
        addJavascriptInterface(inAppMessageWebViewInterface, "dfnMessageBridge");

        setWebViewClient(new InAppMessageWebViewClient(
                getContext(),
                host,
                this,
                message.getMessage()));

        // This check includes API 26, unlike the >= O check above, so on exactly API 26 both
        // branches run. On API 27 and above, only the renderer priority policy applies.
        if (sdkVersion <= Build.VERSION_CODES.O) {
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setEnableSmoothTransition(true);
        }

        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(false);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    @Override
    public final boolean performClick() {
        return super.performClick();
    }

    @Override
    public final boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // In touch mode, keys go to default handling untouched. Outside touch mode, a back key
        // with a dismissible host closes with reason "dispatchKeyEvent#KEYCODE_BACK" and returns
        // true, so the event is consumed before onKeyDown sees it.
        if (isInTouchMode()) {
            return super.dispatchKeyEvent(event);
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && host.isDismissible()) {
            host.closeWithReason("dispatchKeyEvent#KEYCODE_BACK", false);
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // In touch mode, a back key reaches here through super.dispatchKeyEvent; a non-dismissible
        // host lets WebView handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && host.isDismissible()) {
            host.closeWithReason("onKeyDown#KEYCODE_BACK", false);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
