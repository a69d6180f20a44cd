package com.telsarix.v3mobileplus.mainwebview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import androidx.webkit.WebViewClientCompat;

import com.telsarix.v3mobileplus.mainnative.SAMainActivity;
import com.igaworks.dfinery.internal.logging.TelsarixEngineReporter;
import com.igaworks.dfinery.internal.web.DeviceUtil;
import com.igaworks.dfinery.internal.config.RemoteConfigLoader;

import java.util.Objects;

import java.util.Locale;

public class MainWebViewClient extends WebViewClientCompat {
    public Context context;
    public PageListener listener;
    public MainWebViewClient(Context context, PageListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Returning early keeps the listener silent for the blank page that replaces a failed
        // load.
        if("about:blank".equals(url)) {
            return;
        }
        super.onPageFinished(view, url);
        listener.onPageFinished2();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if("about:blank".equals(url)) {
            return;
        }
        super.onPageStarted(view, url, favicon);
        listener.onPageStarted2();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The blank page hides the failed content; the page callbacks ignore this load.
        view.loadUrl("about:blank");

        listener.onError(errorCode);

        TelsarixEngineReporter reporter = new TelsarixEngineReporter();
        reporter.sendReport(view.getContext(), 1, errorCode, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            // Without network an error state is requested, but routing still continues below.
            if (!DeviceUtil.isNetworkAvailable(context)) {
                MainActivity.requestErrorState();
            }

            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // An empty host lets the host.equals checks below run on links with no host.
            if(host == null)
            {
                host = "";
            }

            if(url != null) {
                //Intent scheme URL 처리
                if (url.startsWith("intent://") || url.startsWith("market://")) {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // With component and selector cleared, the parsed intent resolves only through
                    // its action, data and the browsable category. NEW_TASK lets startActivity run
                    // from a context that is not an Activity.
                    intent.setComponent(null);
                    intent.setSelector(null);

                    context.startActivity(intent);

                    return true;
                }

                //scheme 이 v3mobileplus 인 경우 처리
                else if (url.startsWith("v3mobileplus")) {

                    int nType = Integer.parseInt(Objects.requireNonNull(uri.getQueryParameter("type")));
                    String seq = uri.getQueryParameter("seq");
                    if(host.equals("v3mpl")) {
                        switch(nType) {
                            // 링크 타입에 해당하는 화면으로 이동
                            case 3:
                            case 4:
                            case 5:
                            case 9:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15: {
                                if(seq != null) {
                                    seq = seq.trim();
                                }

                                // The config flag picks which activity handles the navigation
                                // request for this type and seq.
                                if(RemoteConfigLoader.isCnsEnabled(context)) {
                                    MainActivity.requestAction(nType, seq);
                                } else {
                                    SAMainActivity.requestNavigation(nType, seq);
                                }
                            } break;

                            case 2: {
                                String url1 = uri.getQueryParameter("returnurl")==null?"":uri.getQueryParameter("returnurl").trim();
                                String url2 = uri.getQueryParameter("returnurlEn")==null?"":uri.getQueryParameter("returnurlEn").trim();
                                // If returnurlEn is absent or blank, the Korean URL is reused. For
                                // example, returnurl=a with no returnurlEn gives url2 "a", so
                                // every locale opens "a".
                                if(url2.contentEquals("")) { url2 = url1; }
                                if(Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage())) {
                                    DeviceUtil.openHelpPage(context, url1);
                                } else {
                                    DeviceUtil.openHelpPage(context, url2);
                                }
                            } break;
                        }
                    } else if(host.equals("appsetting")) {
                        if(nType == 1) {
                            DeviceUtil.openAppSettings(context);
                        }
                    }
                    // Returning true means the WebView does not load the custom scheme itself, and
                    // that happens only while the network is up.
                    return DeviceUtil.isNetworkAvailable(context);
                }
                else {
                    // Other URLs are loaded into the same view explicitly, and the method still
                    // returns the network state.
                    view.loadUrl(url);
                }
            }
        }
        catch(Exception ex) {
            return DeviceUtil.isNetworkAvailable(context);
        }
        return DeviceUtil.isNetworkAvailable(context);
    }

    /**
     * The callbacks are named with a 2 suffix so they do not clash with the WebViewClient methods
     * of the same name.
     */
    public interface PageListener {
        void onPageStarted2();
        void onPageFinished2();

        void onError(int errorCode);
    }
}
