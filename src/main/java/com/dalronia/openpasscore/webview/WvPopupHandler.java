/*
 * Keeps the progress text last reported from the page and, as signing goes on, rewrites it in the
 * two popup layers ongoingLayer and ongoingLayer2 through JavaScriptApi.
 */
package com.dalronia.openpasscore.webview;

import android.webkit.WebView;

import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.StringUtil;

public class WvPopupHandler {

    public static int SIGN_STEP_INIT        = 1;
    public static int SIGN_STEP_TA_INSTALL  = 2;
    public static int SIGN_STEP_TA_OPEN     = 3;
    public static int SIGN_STEP_SIGNING     = 4;
    public static int SIGN_STEP_RETURNING   = 5;

    private final String TAG = "WvPopupHandler";
    private final WebView webView;
    private String curMsg = null;

    public WvPopupHandler(WebView webView) {
        this.webView = webView;

    }

    public void getProgressPopupMsg() {

        JavaScriptApi.getPopupMsg("ongoingLayer");
        JavaScriptApi.getPopupMsg("ongoingLayer2");
    }

    public void setCurrentMsg(String msg) {

        LogUtil.d(TAG, "msg on screen: " + msg);

        curMsg = msg;

    }

    public void updateMsg(String layer, String msg) {

        LogUtil.d(TAG, "msg updating: " + msg);

        JavaScriptApi.updatePopupMsg(layer, msg);
    }

    /**
     * 서명 시도중 진행상황을 팝업 메시지로 반영한다
     *
     * 이 메소드에서는 popup id가 ongoingLayer 와 ongoingLayer2 인 두 가지 팝업메시지를 갱신한다
     *
     * @param signNo 메시지 괄호 안에 표시할 서명 진행 번호
     */
    public void updateSignProgressMsg(final int signNo) {

        // With no stored text there is nothing to renumber, so nothing is sent to the page.
        if (!StringUtil.isNotNull(curMsg)) {
            return;
        }

        // Everything from the first "(" on is replaced, so "Signing (1)" with signNo 2 becomes
        // "Signing (2)". Storing the result stops repeated calls from stacking counters. Text with
        // no "(" just gets the counter appended.
        curMsg = curMsg.split("\\(")[0] + "(" + signNo + ")";

        updateMsg("ongoingLayer", curMsg);
        updateMsg("ongoingLayer2", curMsg);

    }
}
