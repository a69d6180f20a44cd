/*
 * Shows a screen listing the packages and linked web services known to BindingManager, with a
 * highlighted count header, an overflow popup menu and an embedded WebView page. onCreate runs
 * init, which sets the layout, fills the RecyclerView adapter through populateList, builds the
 * popup and then calls setupWebView; an AdManager fetch follows. The toolbar action view sends
 * clicks to onClick, which toggles the popup, and popup taps reach onItemClick, which opens
 * product info or help. Scrolling the NestedScrollView sends its position into the loaded page as
 * a JavaScript event.
 */
package com.telsarix.v3mobileplus.interoperation.avinfowebview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.interoperation.InterOperationManager;
import com.telsarix.v3mobileplus.mainmenu.productinfo.V3MPlusProductInfoActivity;
import com.telsarix.v3mobileplus.mainmenu.pushsetting.V3MPlusSettingPreferenceActivity;
import com.telsarix.v3mobileplus.mainmenu.userguide.V3MPlusHelpActivity;
import com.igaworks.dfinery.internal.avinfo.AppListAdapter;
import com.igaworks.dfinery.internal.avinfo.AppUtils;
import com.igaworks.dfinery.internal.avinfo.AvInfoWebViewClient;
import com.igaworks.dfinery.internal.binding.BindingManager;
import com.igaworks.dfinery.internal.binding.CacheEntry;
import com.igaworks.dfinery.internal.binding.LicenseEntry;
import com.igaworks.dfinery.internal.config.MplConfig;
import com.igaworks.dfinery.internal.logging.AnalyticsLogger;
import com.igaworks.dfinery.internal.logging.ListViewMeasurer;
import com.igaworks.dfinery.internal.logging.Logger2;
import com.igaworks.dfinery.internal.banner2.AdManager;
import com.igaworks.dfinery.internal.n2.AnalyticsWebInterface;
import com.igaworks.dfinery.internal.web.WebBridge;

import java.net.URL;
import java.util.Map;
import java.util.Set;

public class AVInfoActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Filled lazily in init, and only when still null.
     */
    public InterOperationManager operationManager = null;
    public static final String TAG = AVInfoActivity.class.getSimpleName();
    /**
     * Created in init just before populateList runs, which needs it to be non-null.
     */
    public AppListAdapter adapter = null;
    public TextView titleView = null;
    public TextView countView = null;
    /**
     * Built in init, toggled by onClick and dismissed by onItemClick.
     */
    public ListPopupWindow popupMenu = null;
    public PopupMenuAdapter popupAdapter = null;

    /**
     * Adds one row for each installed package in the primary map, using its icon and its entry
     * detail. It then adds one row for each cache entry, using a linked-web icon, the display
     * name, a fixed status text and the host of its server address. The outer try catches failures
     * from the map access itself, and rows added before the failure stay in the adapter.
     */
    private void populateList() {
        if(BindingManager.getInstance().isEmpty() == false) {
            try {
                String pm = "";
                // pm is declared outside the loop, so an entry whose entry lookup returns null
                // reuses the previous entry's text, or "" for the first entry.
                for(Map.Entry entry : BindingManager.getInstance().getPrimaryMap().entrySet()) {
                    String pInfoPkg = (String) entry.getKey();
                    LicenseEntry avInfo = BindingManager.getInstance().getPrimaryEntry(pInfoPkg);
                    if(avInfo != null) {
                        pm = avInfo.getDetail();
                    }
                    // This throws when the package is not installed, and only that row is then
                    // skipped.
                    try {
                        Drawable icon = this.getPackageManager().getApplicationIcon(pInfoPkg);
                        this.adapter.addItem(icon, pInfoPkg, pm);
                    } catch(Exception e) {
                        Logger2.error(TAG, e);
                    }
                }

                for(Map.Entry entry : BindingManager.getInstance().getCacheMap().entrySet()) {
                    String pInfoId = (String) entry.getKey();
                    CacheEntry cache = BindingManager.getInstance().getCacheEntry(pInfoId);
                    if(cache != null) {
                        // A malformed URL string throws MalformedURLException here, which skips
                        // only this entry.
                        try {
                            URL urlInfo = new URL(cache.getRecord().getServerAddress());
                            // Every web row gets the same status text, so pm never carries over
                            // from the package loop here.
                            pm = this.getString(R.string.NONE_CHECK_TXT07);
                            // Only the host part of the address is kept, without scheme, port or
                            // path.
                            String type = urlInfo.getHost();
                            Context context = this.getApplicationContext();
                            Resources resources = context.getResources();
                            Drawable icon = ResourcesCompat.getDrawable(resources, R.drawable.icon_linked_web, null);
                            this.adapter.addItemWithDesc(icon, cache.getDisplayName(), pm, type);
                        } catch(Exception e) {
                            Logger2.error(TAG, e);
                        }
                    }
                }
            } catch(Exception e) {
                Logger2.error(TAG, e);
            }
        }
    }

    private void init() {
        if(this.operationManager == null) this.operationManager = InterOperationManager.getInstance();
        // When the bindings are empty, populateList adds nothing, but the count in the header still
        // comes from getTotalCount().
        if(BindingManager.getInstance().isEmpty() == true) {
            Logger2.info("AVMPL", "APP1035");
            // Runs only when no bindings are present, and before the layout is inflated.
            this.operationManager.handleServiceState(getApplicationContext());
        }

        // Must come before every findViewById below, or those lookups return null.
        this.setContentView(R.layout.activity_av_info);
        this.titleView = this.findViewById(R.id.tvTitle);
        this.countView = this.findViewById(R.id.tvCount);

        String title = ContextCompat.getString(this, R.string.NONE_CHECK_TXT03);
        String subTitle = ContextCompat.getString(this, R.string.NONE_CHECK_TXT031);
        String titleCount = String.valueOf(getTotalCount());
        int color = ContextCompat.getColor(this, R.color.Text_Blue);
        SpannableStringBuilder builder= buildHighlightedText(subTitle, titleCount, color);

        this.titleView.setText(title);
        this.countView.setText(builder);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getApplicationContext());
        RecyclerView rVAppInfo = this.findViewById(R.id.rvAppInfo);
        rVAppInfo.setHasFixedSize(false);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rVAppInfo.setLayoutManager(linearLayoutManager);
        rVAppInfo.setItemAnimator(new DefaultItemAnimator());
        this.adapter = new AppListAdapter(this.getApplicationContext());
        rVAppInfo.setAdapter(this.adapter);
        // Rows are added before the adapter change notice at the end of init.
        this.populateList();

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.btn_topbar_more));

        // The order of addItem calls fixes the indexes that onItemClick maps: 0 is product info
        // and 1 is help.
        this.popupAdapter = new PopupMenuAdapter(this);
        String menuHome = ContextCompat.getString(this, R.string.PLUS_HOME_LNK02);
        this.popupAdapter.addItem(menuHome, false);
        menuHome = ContextCompat.getString(this, R.string.PLUS_HOME_LNK03);
        this.popupAdapter.addItem(menuHome, false);
        this.popupMenu = new ListPopupWindow(this);
        this.popupMenu.setModal(true);
        Drawable bg = ContextCompat.getDrawable(this, R.drawable.shape_popup_round8);
        this.popupMenu.setBackgroundDrawable(bg);
        this.popupMenu.setAdapter(this.popupAdapter);
        this.popupMenu.setOnItemClickListener(this);

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            // The toolbar title is hidden because titleView shows the title instead.
            actionBar.setDisplayShowTitleEnabled(false);
        }
        this.adapter.notifyDataSetChanged();
        // Runs last, after the layout and list are ready.
        this.setupWebView();
    }

    /**
     * Formats subTitle with the count, then colours the first place the count text appears. For
     * example, the template "%s apps" with count "3" gives "3 apps" and a span over 0..1. The
     * formatted text must contain titleCount, otherwise indexOf gives -1 and setSpan gets an
     * invalid range. If the template text already holds the same digits before the placeholder,
     * that earlier copy is the one coloured.
     */
    public final SpannableStringBuilder buildHighlightedText(String subTitle, String titleCount, int color) {
        String title = String.format(subTitle, titleCount);
        int startIdx = title.indexOf(titleCount);
        int endId = startIdx + titleCount.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        builder.setSpan(span, startIdx, endId, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public final int getTotalCount() {
        int totalCount = BindingManager.getInstance().getTotalCount();
        return totalCount;
    }

    /**
     * Leaves the WebView unconfigured when it is missing, and leaves it INVISIBLE (still taking
     * its space) when there is no network.
     */
    public void setupWebView() {
        final WebView webView = findViewById(R.id.avInfoWebView);
        if(webView == null) return;

        boolean networkState = AppUtils.isNetworkConnected(this);
        if(networkState == false) {
            webView.setVisibility(View.INVISIBLE);
            return;
        }

        String mainUrl =  MplConfig.getInstance().getWebviewAvinfoBaseUrl(this);
        // A null or empty configured base URL falls back to a fixed address.
        if(mainUrl == null || mainUrl.contentEquals("") == true) {
            mainUrl = "https://notice.example/android/notifi";
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // Multiple-window support must be on for onCreateWindow below to be called for links and
        // scripts that open windows.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Both objects become JavaScript globals under these names in every page this view loads.
        webView.addJavascriptInterface(new WebBridge(this, webView), "MPLWebInterface");
        webView.addJavascriptInterface(new AnalyticsWebInterface(this), "AnalyticsWebInterface");
        webView.setWebViewClient(new AvInfoWebViewClient(this));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // requestFocusNodeHref fills the message's data with the focused link under the
                // key "url".
                final Message popupUrl = view.getHandler().obtainMessage();
                view.requestFocusNodeHref(popupUrl);
                final String urlToVisit = popupUrl.getData().getString("url");

                // The value is null when no link is focused, for example when a script opens the
                // window.
                if (urlToVisit != null) {
                    //팝업 URL이 있을 때는 바로 브라우저로 연결
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToVisit));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    view.getContext().startActivity(intent);
                } else {
                    // No href: hand the new window's first load to the browser
                    final WebView newWebView = new WebView(AVInfoActivity.this);
                    newWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            view.getContext().startActivity(intent);
                            return;
                        }
                    });
                    // Handing newWebView back through the transport and sending the message
                    // completes the window creation. The new view is never added to the layout and
                    // is used only to catch the URL.
                    final WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();
                }
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks console messages as handled, so they are not passed to the
                // default handler.
                return true;
            }

        });

        webView.loadUrl(mainUrl);

        WebSettings webSetting = webView.getSettings();
        // Compatibility mode lets the WebView load some insecure subresources inside secure pages.
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setVisibility(View.VISIBLE);

        NestedScrollView scrollView = findViewById(R.id.scrollView);
        final int density = this.getResources().getDisplayMetrics().densityDpi;

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom of the last child gives the full content height, which the page can
                // compare with scrollY plus the view height.
                View v = view.getChildAt(view.getChildCount()-1);
                // Every scroll change triggers another javascript: load, with the three values
                // inserted as integers.
                final String urlScroll = String.format("javascript:document.dispatchEvent(new CustomEvent('scrollEvent', {detail:{scrollY:%d, height:%d, bottom:%d}}))", scrollY, view.getHeight(), v.getBottom());
                webView.loadUrl(urlScroll);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.av_info_menu) {
            if (this.popupMenu.isShowing()) {
                this.popupMenu.dismiss();
            } else {
                // Width example: widest item 300 plus padding gives maxLen; with anchor width 48
                // and margin 16, shift is 268. The popup then starts 268 px left of the anchor and
                // ends 16 px short of the anchor's right edge.
                int maxLen = ListViewMeasurer.measureAdapterWidth(this, this.popupAdapter);
                int addLen = this.getResources().getDimensionPixelOffset(R.dimen.popupwidnow_right_padding);
                maxLen += addLen;
                int shift = maxLen - v.getWidth();
                shift += this.getResources().getDimensionPixelOffset(R.dimen.popupwindow_right_margin);

                this.popupMenu.setAnchorView(v);
                this.popupMenu.setWidth(maxLen);
                this.popupMenu.setHorizontalOffset(-shift);
                this.popupMenu.show();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // init must run before AdManager so the layout exists.
        super.onCreate(savedInstanceState);
        this.init();
        AdManager inApp = new AdManager(this);
        inApp.fetchAvInfoView();
    }

    @Override
    public void onStop() {
        super.onStop();

        // When one of these three menu screens is showing, the activity stays alive. Otherwise it
        // logs a pause and finishes itself, so leaving it rebuilds the whole screen next time.
        if (V3MPlusProductInfoActivity.isShowing || V3MPlusHelpActivity.isShowing || V3MPlusSettingPreferenceActivity.isShowing) {

        } else {
            AnalyticsLogger.onPause(this);
            this.finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.avinfo_menu_items, menu);
        MenuItem menuItem = menu.findItem(R.id.av_info);
        View view = menuItem.getActionView();
        View menuView = view.findViewById(R.id.av_info_menu);
        // Routes the action view's click to onClick, which reacts only to this view's id.
        menuView.setOnClickListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        if(this.popupMenu != null) {
            this.popupMenu.dismiss();
        }

        // Indexes match the order in which init added the popup items.
        if(index == 0) {
                AppUtils.openProductInfo(this);
        } else if(index == 1) {
                AppUtils.openHelp(this);
        }
    }
}
