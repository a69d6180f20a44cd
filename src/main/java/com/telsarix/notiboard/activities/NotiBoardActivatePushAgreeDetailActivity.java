/*
 * Shows one notice-board terms document in a web view, chosen by a terms code passed in the
 * launching intent. onCreate calls setupWebView first, which maps the code to the toolbar title
 * and loads the terms page for the device language, and then setupToolbar, which reads that title.
 * The web view client records load failures in the loadError field through setLoadError.
 * onPageFinished reads it back through hasLoadError to choose between the web view and the warning
 * layout. loadTermsText reads a bundled terms text from the app assets, using the same language
 * choice.
 */
package com.telsarix.notiboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.webkit.WebViewClientCompat;

import com.telsarix.v3mobileplus.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Locale;

import com.igaworks.dfinery.internal.logging.Logger2;

/**
 * 알림장 약관 상세보기 화면
 */
public class NotiBoardActivatePushAgreeDetailActivity extends AppCompatActivity {
    /**
     * Intent 정보 전달용 Key: 약관 코드
     */
    public static final String EXTRA_KEY_TITLE = "EXTRA_KEY_TITLE";

    /**
     * Log Tag
     */
    public String tag = NotiBoardActivatePushAgreeDetailActivity.class.getSimpleName();

    /**
     * 약관 상세보기 화면에 표시할 웹뷰 URL
     */
    public String termsUrl;

    /**
     * 약관 상세보기 화면 Toolbar에 표시할 타이틀
     */
    public String title;

    /**
     * 약관 웹뷰 로드 오류 여부
     */
    public boolean loadError = false;

    /**
     * Plays the reverse slide when closing, so the exit mirrors the entry animation set in
     * onCreate; overridePendingTransition follows super.finish() so it applies to this close.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

        setContentView(R.layout.activity_noti_board_activate_push_agree_detail);

        // setupWebView must run before setupToolbar: it fills the title field from the intent's
        // terms code, and setupToolbar passes that field to the action bar.
        setupWebView(getIntent());
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is routed to back navigation, which closes this screen through
        // the overridden finish and its slide animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Notiboard 약관 디테일 텍스트
     *
     * @param termsName 텍스트 이름
     * @return 약관 텍스트
     */
    public final String loadTermsText(String termsName) {
        // Stays an empty string when listing, opening or reading the asset throws an IOException,
        // since the exception is only logged.
        String result = "";
        InputStream is = null;
        try {
            String base = "notiboard_agreement" + File.separator;
            // A Korean default locale reads from the ko_kr folder and any other language from
            // en_us; for example, termsName "03" on a Korean device scans
            // notiboard_agreement/ko_kr and takes the first file whose name contains "03".
            String lang = Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage()) ? "ko_kr" : "en_us";
            String temp = base + lang;
            String[] assetList = getAssets().list(temp);

            String selectedAsset = "";
            for (String assetName : assetList) {
                if (assetName.contains(termsName)) {
                    selectedAsset = assetName;
                    break;
                }
            }

            is = getAssets().open(temp + File.separator + selectedAsset);
            // The buffer is sized from available(), and the loop keeps reading into it until read
            // returns no bytes, decoding each chunk with the platform default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            int count = 0;
            StringBuilder stringBuilder = new StringBuilder();
            while ((count = is.read(buffer)) > 0) {
                String data = new String(buffer, 0, count, Charset.defaultCharset());
                stringBuilder.append(data);
            }
            result = stringBuilder.toString();
            is.close();
        } catch (IOException e) {
            logError(tag, e);
        } finally {
            // Closes the stream again in case an exception skipped the close inside the try; a
            // failure on this second close is ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignore) {
                }
            }
        }
        return result;
    }

    /**
     * 약관 상세보기 화면 Toolbar 설정
     */
    public final void setupToolbar() {
        // Toolbar 설정
        Toolbar toolbar = findViewById(R.id.toolbar_notiboard_activate_push_agree_detail);
        setSupportActionBar(toolbar);

        // 왼쪽 버튼(뒤로가기) 설정
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Toolbar Title 설정
            actionBar.setTitle(title);
        }
    }

    /**
     * 전달받은 Intent 정보를 읽어서 약관 상세보기 화면 웹뷰 설정
     *
     * @param intent 약관 코드가 포함된 Intent 정보
     */
    public final void setupWebView(Intent intent) {
        // 화면 제목 설정
        String termsTitle = intent.getStringExtra(EXTRA_KEY_TITLE);
        // Only the codes "03", "04" and "05" set a title; any other code leaves the title field
        // unchanged, which is null on first creation.
        switch (termsTitle) {
            case "03":
                title = getString(R.string.TLK_CHK02);
                break;
            case "04":
                title = getString(R.string.TLK_CHK03);
                break;
            case "05":
                title = getString(R.string.TLK_TRM_TTL05);
                break;
        }

        // 약관 정보 표시용 웹뷰
        WebView webView = findViewById(R.id.alimjang_eula_webview);
        webView.setWebViewClient(new WebViewClientCompat() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // 로드 오류 시 웹뷰 대신 경고 화면 표시
                if (hasLoadError(NotiBoardActivatePushAgreeDetailActivity.this)) {
                    // onPageFinished also fires after a failed load, so the flag set by the error
                    // callbacks decides here whether the warning layout replaces the web view.
                    findViewById(R.id.alimjang_eula_webview).setVisibility(View.GONE);
                    findViewById(R.id.layout_warning).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.layout_warning).setVisibility(View.GONE);
                    findViewById(R.id.alimjang_eula_webview).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Any network-level error reported for this load marks the page as failed.
                setLoadError(NotiBoardActivatePushAgreeDetailActivity.this, true);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                            WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

                // HTTP errors on sub-resources such as images are ignored; only a failing main
                // document sets the flag.
                if (request.isForMainFrame()) {
                    setLoadError(NotiBoardActivatePushAgreeDetailActivity.this, true);
                }
            }
        });
        // Uses the same Korean-or-else check as loadTermsText, but with the server's language
        // codes KR and US.
        String lang = Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage()) ? "KR" : "US";
        // The terms code goes into grpId unchanged, together with the language code and a fixed
        // Android device value.
        termsUrl = String.format("https://mplweb.example/mplweb/v3mp/viewTerm.do?grpId=%s&lang=%s&device=Android", termsTitle, lang);
        webView.loadUrl(termsUrl);
    }

    /**
     * 웹뷰 로드 오류 여부 조회
     *
     * @return 로드 오류 여부
     **/
    public static boolean hasLoadError(NotiBoardActivatePushAgreeDetailActivity activity) {
        // Static accessor that lets the anonymous web view client read the flag through an
        // explicit activity reference.
        return activity.loadError;
    }

    /**
     * 웹뷰 로드 오류 여부 설정
     **/
    public static void setLoadError(NotiBoardActivatePushAgreeDetailActivity activity, boolean loadError) {
        // Written only by the error callbacks, which pass true, so within this screen the flag
        // only moves from false to true.
        activity.loadError = loadError;
    }

    /**
     * 로그 에러 처리
     *
     * @param tag       로그 Tag
     * @param throwable 로그 Exception
     */
    public final void logError(String tag, Throwable throwable) {
        Logger2.error(tag, throwable);
    }
}
