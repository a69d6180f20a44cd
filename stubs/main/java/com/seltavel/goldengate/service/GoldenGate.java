// Stand-in for the GoldenGate browser-link SDK (com.seltavel.goldengate, not served): a web page
// opens the app with openpass://webpassm?GGkey=<request>&...; the SDK reads those parameters and
// hands the app's (URI-encoded) result back to the page through its return address.
package com.seltavel.goldengate.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class GoldenGate {

    /** Query parameter holding the request code; a link without it is no GoldenGate request. */
    public static final String KEY = "GGkey";
    /** Query parameter with the page's address that receives the result. */
    public static final String RETURN_URL = "returnUrl";

    private final Activity activity;
    private final Uri request;

    public GoldenGate(Activity activity, Object options, Object listener) {
        this.activity = activity;
        Intent intent = activity == null ? null : activity.getIntent();
        this.request = intent == null ? null : intent.getData();
    }

    /** True when the activity was opened by a GoldenGate link. */
    public static boolean isGGValid(Activity activity) {
        Intent intent = activity == null ? null : activity.getIntent();
        Uri uri = intent == null ? null : intent.getData();
        return uri != null && uri.isHierarchical() && uri.getQueryParameter(KEY) != null;
    }

    public String getGGParameter(String name) {
        return request == null ? null : request.getQueryParameter(name);
    }

    /** Sends the result (already URI-encoded) to the page's return address. */
    public void onLoad(byte[] encodedResult, GateCallback callback) {
        String returnUrl = getGGParameter(RETURN_URL);
        if (returnUrl == null || returnUrl.isEmpty()) {
            callback.onError(-1, "no return address in the request");
            return;
        }
        Uri target = Uri.parse(returnUrl + (returnUrl.contains("?") ? "&" : "?") + "result=" + new String(encodedResult));
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            callback.onSuccess();
        } catch (RuntimeException e) {
            callback.onError(-2, e.toString());
        }
    }
}
