/*
 * Lets a web page request the in-app signing service. run turns a JSON request into a Bundle and
 * starts ActivityEntryPoint. The result returns to the page through its runCallback function once
 * the shared repository delivers one. Each run replaces the earlier observer, so only the latest
 * request is answered.
 */
package com.dalronia.openpasscore.webview.inapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.app.ComponentActivity;

import com.dalronia.openpasscore.application.activity.ActivityEntryPoint;
import com.dalronia.openpasscore.common.Constant;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.common.SKResult;
import com.dalronia.openpasscore.webview.JavaScriptApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppJsInterface {

    private final Context context;
    private final WebView webView;

    public InAppJsInterface(ComponentActivity activity, WebView webView) {
        this.context = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void run(final String jsonData) {

        // JavaScript bridge methods are called off the UI thread. The work is therefore posted to
        // the WebView's thread, where the observer registration, getUrl and the activity start
        // then run.
        webView.post(() -> {

            ComponentActivity activity = (ComponentActivity) context;

            // Observers left by earlier run calls are removed before a new one is added; the result is
            // sent back to runCallback and the repository is cleared so the same result is not delivered again.
            Global.getInstance().getRepository().removeObservers(activity);
            Global.getInstance().getRepository().observe(activity, result -> {

                // runCallback 콜백함수 호출
                JavaScriptApi.call(webView, "runCallback", result.toString());

                // 리포지터리 데이터 삭제
                Global.getInstance().clearRepository(activity);

            });

            SKResult resultDto = new SKResult();
            Bundle bundle      = new Bundle();
            JSONObject json    = null;

            try {

                json = new JSONObject(jsonData);

                // [필수] requestCode
                if (!json.has("requestCode")) {
                    // A request without requestCode is answered at once with result code -1 and
                    // nothing is launched. The observer registered above stays until the next run.
                    resultDto
                        .setResultCode(-1)
                        .setResultMessage("requestCode가 누락되었습니다.");
                    JavaScriptApi.call(webView, "runCallback", resultDto.getResult());

                    return;
                }

                int requestCode = json.getInt("requestCode");

                resultDto.setRequestCode(requestCode);
                bundle.putInt("requestCode", requestCode);
                bundle.putInt("launchType", Constant.LAUNCH_TYPE.INAPPSVC.ordinal());

                // clientPackageName, url 지정
                Uri uri = Uri.parse(webView.getUrl());
                String url = uri.getScheme() + "://" + uri.getHost();
                bundle.putString("url", url);
                bundle.putString("clientPackageName", url);

                // [선택] 서명 원문 리스트
                if (json.has("plainTexts")) {

                    // Each plainTexts entry is read as a string, in order, and passed on as the
                    // plainTextList array.
                    JSONArray jsonArray = json.getJSONArray("plainTexts");
                    int plainTextSize = jsonArray.length();
                    String[] stringArray = new String[plainTextSize];

                    for (int j = 0; j < plainTextSize; j++) {
                        stringArray[j] = jsonArray.getString(j);
                    }

                    bundle.putStringArray("plainTextList", stringArray);
                }

                // [선택] 그 외 요청 파라미터
                if (json.has("subjectDn")) {
                    bundle.putString("subjectDn", json.getString("subjectDn"));
                }
                if (json.has("serial")) {
                    // serial and policyMode are read as integers but passed on as strings, while
                    // link stays an int.
                    bundle.putString("serial", String.valueOf(json.getInt("serial")));
                }
                if (json.has("policyMode")) {
                    bundle.putString("policyMode", String.valueOf(json.getInt("policyMode")));
                }
                if (json.has("policyList")) {
                    bundle.putString("policyList", json.getString("policyList"));
                }
                if (json.has("link")) {
                    bundle.putInt("link", json.getInt("link"));
                }


            } catch (JSONException e) {
                // A parse error only prints the stack trace. The activity is still started with
                // whatever bundle entries were set before the error, which is an empty bundle when
                // jsonData is not valid JSON.
                e.printStackTrace();
            }

            Intent intent = new Intent(context, ActivityEntryPoint.class);
            intent.putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setAction(Intent.ACTION_VIEW);

            context.startActivity(intent);

        });
    }
}
