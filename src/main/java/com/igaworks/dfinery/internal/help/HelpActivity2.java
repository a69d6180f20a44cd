/*
 * Shows help pages in a WebView, picking the start page from the device language and an optional
 * URL passed in the intent. The WebView callbacks record the page being loaded and whether the
 * load failed, in fields that back navigation also reads. A failed load hides the WebView and
 * shows an error layout; its retry button keeps the failing URL as its tag and reloads it.
 * initWebView must run before any lookup of the WebView or error layout, because it sets the
 * content view.
 */
package com.igaworks.dfinery.internal.help;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.webkit.WebViewClientCompat;

import com.telsarix.v3mobileplus.R;
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper;

import java.util.Locale;

/**
 * Base activity that shows the help pages in a WebView.
 */
public abstract class HelpActivity2 extends AppCompatActivity {
    /**
     * Stays empty if the activity starts without an intent; shouldOverrideUrlLoading then adopts
     * the first navigated URL.
     */
    public String homeUrl = "";
    /**
     * Set in onPageStarted, so it holds the URL being loaded, not only finished pages.
     */
    public String currentUrl = "";
    public WebView webView;
    /**
     * True from an error callback until the next page load starts; while true, the WebView stays
     * hidden and back closes the activity.
     */
    public boolean loadFailed = false;

    public View errorLayout;

    /**
     * One-shot start URL: getHelpUrl returns it once and then clears it.
     */
    public String extraUrl = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new ActivityCompatHelper().overrideTransition(this, 0);

        // Read an optional start URL from the intent.
        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("extra_url");
            if (url != null) {
                extraUrl = url;
            }

            // Choose the home page for the current language.
            if (Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage())) {
                homeUrl = "https://help.vendor.example/V3Mobile/MPL/2.0/ko_kr/index.html";
            } else
                homeUrl = "https://help.vendor.example/V3Mobile/MPL/2.0/en_us/index.html";
        }

        initWebView();
    }

    @Override
    public void finish() {
        super.finish();

        new ActivityCompatHelper().overrideTransition(this, 1);
    }

    @Override
    public void onBackPressed() {
        // Away from the home page and with no failed load, back reloads the help page instead of
        // closing the activity.
        if (webView != null && !currentUrl.equals(homeUrl) && !loadFailed)
            webView.loadUrl(getHelpUrl());
        else
            super.onBackPressed();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.PLUS_HOME_LNK03);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public final String buildHelpQuery() {
        String lang, locale;
        if (Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage())) {
            lang = "1610";
            locale = "ko_kr";
        } else {
            lang = "1612";
            locale = "en_us";
        }

        return String.format("?seq=%s&locale=%s", lang, locale);
    }

    /**
     * Non-Korean locales always get the English index, which also becomes homeUrl. For Korean, a
     * non-empty extraUrl is returned and cleared, so later calls, such as from back presses, give
     * the redirect link plus buildHelpQuery, for example "?seq=1610&locale=ko_kr".
     */
    public final String getHelpUrl() {
        if (!Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage())) {
            homeUrl = "https://help.vendor.example/V3Mobile/MPL/2.0/en_us/index.html";
            return homeUrl;
        } else {
            if ((extraUrl == null) || (extraUrl.equals("")))
                return "https://help.vendor.example/rdir/link.do" + buildHelpQuery();
            else {
                String result = extraUrl;
                extraUrl = null;
                return result;
            }
        }
    }

    public void initWebView() {
        setContentView(R.layout.activity_help);

        setupToolbar();

        webView = findViewById(R.id.webView);
        if (webView == null)
            return;
        // Hidden until onPageFinished reports a successful load, so a blank or failed page is
        // never shown.
        webView.setVisibility(View.GONE);
        /* Enable JavaScript */
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setSupportZoom(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClientCompat() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // An error can be followed by a finish callback for the same URL; this check keeps
                // the error view in front.
                if (loadFailed)
                    return;
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                currentUrl = url;

                // A new load, such as a retry, clears the failure state and swaps the error layout
                // back for the WebView.
                if (loadFailed) {
                    loadFailed = false;
                    findViewById(R.id.layout_error).setVisibility(View.GONE);
                    findViewById(R.id.webView).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFailed = true;
                // The failing URL goes into the retry button's tag for the click handler below.
                showErrorLayout(failingUrl);
                findViewById(R.id.webView).setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (homeUrl.length() == 0) {
                    homeUrl = url;
                }

                view.loadUrl(url);
                return false;
            }
        });
        webView.loadUrl(getHelpUrl());

        // Assigned after loadUrl, but WebView callbacks come later on the UI thread, so
        // showErrorLayout sees it set.
        errorLayout = findViewById(R.id.layout_error);

        Button retry = errorLayout.findViewById(R.id.btn_main_retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag was set by showErrorLayout, so it is the last URL that failed.
                String url = (String) v.getTag();
                webView.loadUrl(url);
            }
        });
    }

    public final void showErrorLayout(String url) {
        errorLayout.setVisibility(View.VISIBLE);

        Button retry = errorLayout.findViewById(R.id.btn_main_retry);
        retry.setTag(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            // The toolbar's up arrow goes through the same back handling as the system back
            // button.
            case android.R.id.home:
                this.onBackPressed();
                break;
        }

        // Every item is reported as handled, whatever the superclass returned.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
