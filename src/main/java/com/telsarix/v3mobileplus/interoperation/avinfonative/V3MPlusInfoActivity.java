package com.telsarix.v3mobileplus.interoperation.avinfonative;

import android.view.View;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.interoperation.avinfowebview.AVInfoActivity;

/**
 * The native variant of the linked-apps screen that the status notification opens when the web
 * notice (CNS) is off: the same list, header and menu as AVInfoActivity, without the web panel.
 */
public class V3MPlusInfoActivity extends AVInfoActivity {

    /**
     * Replaces the parent's setup without calling it. The panel is hidden when the layout has one
     * and is never loaded.
     */
    @Override
    public void setupWebView() {
        View webView = findViewById(R.id.avInfoWebView);
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
    }
}
