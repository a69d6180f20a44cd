/*
 * Shows one terms document in a WebView under a toolbar; the title and page come from the
 * launching intent. setupDetailView builds the page address from a content id, a language code and
 * an optional suffix. A WebViewClient then swaps between the page and a warning layout once
 * loading ends. isLoadFailed is shared by the callbacks and onRetryButtonClick: errors set it, the
 * finished-page callback reads it, and retry clears it before reloading the stored url.
 */
package com.telsarix.v3mobileplus.initialize.eulapushsetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.webkit.WebViewClientCompat;

import com.telsarix.v3mobileplus.R;
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper;

import java.util.Locale;

public class EulaPushSettingDetailActivity extends AppCompatActivity {

    public boolean isLoadFailed = false;

    /**
     * Set in setupDetailView and reused by onRetryButtonClick.
     */
    public String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ActivityCompatHelper().overrideTransition(this, 0);
        setContentView(R.layout.activity_init_push_setting_detail);
        setupDetailView(getIntent());
    }

    @Override
    public void finish() {
        super.finish();
        new ActivityCompatHelper().overrideTransition(this, 1);
    }

    public final void setupDetailView(Intent intent) {
        // A missing title resource gives -1. Only a positive id is applied, so otherwise the
        // toolbar keeps its default title.
        int titleRes = intent.getIntExtra("EXTRA_KEY_TITLE", -1);
        String contentId = intent.getStringExtra("EXTRA_KEY_CONTENTS");
        String extraPath = intent.getStringExtra("EXTRA_KEY_ETC");

        Toolbar toolbar = findViewById(R.id.toolbar_push_setting_detail);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            if (titleRes > 0) {
                supportActionBar.setTitle(titleRes);
            }
        }

        final WebView webView = findViewById(R.id.push_setting_detail);
        webView.setWebViewClient(new WebViewClientCompat() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The flag set by the error callbacks decides which of the WebView and the warning
                // layout is visible.
                if (isLoadFailed) {
                    findViewById(R.id.push_setting_detail).setVisibility(View.GONE);
                    findViewById(R.id.layout_warning).setVisibility(View.VISIBLE);
                }
                else {
                    findViewById(R.id.layout_warning).setVisibility(View.GONE);
                    findViewById(R.id.push_setting_detail).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failing_url) {
                super.onReceivedError(view, errorCode, description, failing_url);
                isLoadFailed = true;
            }

            @Override
            public void onReceivedHttpError(
                    WebView view,
                    WebResourceRequest request,
                    WebResourceResponse errorResponse
            ) {
                super.onReceivedHttpError(view, request, errorResponse);
                // An HTTP error status of the page itself also marks the load as failed.
                if (request.isForMainFrame()) isLoadFailed = true;
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // A Korean device language selects "KR", and every other language gets "US".
        String locale = "US";
        if (Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage())) {
            locale = "KR";
        }
        // contentId is inserted as given, so a null id shows up as the text "null" in the path.
        // extraPath is appended raw after the query string.
        url = String.format("https://web.example/android/term/%s?lang=%s&device=Android", contentId, locale);
        if (extraPath != null) {
            url = url + extraPath;
        }
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemid = item.getItemId();

        if (itemid == android.R.id.home) {
            // The up arrow goes through the back path, which ends in the overridden finish() and
            // its closing transition.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the flag first so that a good reload shows the page again. It reuses url, so
     * setupDetailView must already have run.
     */
    public void onRetryButtonClick(View v) {
        isLoadFailed = false;
        final WebView webView = findViewById(R.id.push_setting_detail);
        webView.loadUrl(url);
    }
}
