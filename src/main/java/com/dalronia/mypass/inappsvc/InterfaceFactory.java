/*
 * Creates the in-app JavaScript bridge object for a WebView by reflectively calling the
 * InAppJsInterface constructor that takes a ComponentActivity and a WebView, and rethrows any
 * failure without wrapping or declaring it.
 */
package com.dalronia.mypass.inappsvc;

import android.webkit.WebView;

import androidx.core.app.ComponentActivity;

import com.dalronia.openpasscore.webview.inapp.InAppJsInterface;

public class InterfaceFactory
{
    public static class JS
    {
        public static Object create(ComponentActivity activity, WebView webView)
        {
            try
            {
                return InAppJsInterface.class.getConstructor(ComponentActivity.class, WebView.class).newInstance(activity, webView);
            }
            catch (Throwable e)
            {
                // sneakyThrow never returns, so this throw only satisfies the compiler.
                throw sneakyThrow(e);
            }
        }

        // 検査例外を宣言せずにそのまま再スローする
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
        {
            throw (T) thrown;
        }
    }
}
