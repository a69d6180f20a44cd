/*
 * Handles an incoming link by storing its type, sequence value and return URLs in static fields,
 * starting the app's launch activity, and finishing itself. Links come from a custom-scheme URI in
 * onCreate or, asynchronously, from a Firebase Dynamic Link on a matching host. handlePendingLink
 * later reads that state once, opens a help page or passes type and seq to MainActivity or
 * SAMainActivity, then clears it. Until the agreement check passes, no link is recorded and the
 * app is just launched.
 */
package com.telsarix.v3mobileplus.mainwebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.telsarix.v3mobileplus.mainmenu.userguide.HelpActivity;
import com.telsarix.v3mobileplus.mainnative.SAMainActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.Locale;

public class MPLInterfaceActivity extends Activity {

    /**
     * Static handoff to handlePendingLink; 0 means nothing pending, and only 1 to 16 are acted on.
     */
    public static int linkType = 0;
    public static String returnUrl = null;
    public static String returnUrlEn = null;
    public static String seq = null;

    public static void setLinkType(int type) {
        linkType = type;
    }
    public static void setSeq(String value) {
        seq = value;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. The intro is hidden only
     * when isCnsEnabled returns false.
     */
    public static void openHelpPage(Context context, String url) {

        Intent intent = new Intent(context, HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_url", url);
        context.startActivity(intent);

        if(!com.igaworks.dfinery.internal.config.RemoteConfigLoader.isCnsEnabled(context)) SAMainActivity.requestHideIntro();
    }

    /**
     * Whatever branch runs or throws, all four fields are reset afterwards, so a second call does
     * nothing until a new link is stored. Types 1, 8 and 10 pass the range check but match no case
     * and are only cleared.
     */
    public static void handlePendingLink(Context context) {

        try {

            if (linkType >= 1 && linkType < 17) {

                switch(linkType) {
                    case 2:
                        // With no English URL the Korean one is reused; an empty string is not
                        // null and is passed as is. Language "ko" opens returnUrl, any other opens
                        // returnUrlEn.
                        if (returnUrlEn == null) {
                            returnUrlEn = returnUrl;
                        }
                        if (Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage())) {
                            openHelpPage(context, returnUrl);
                        } else {
                            openHelpPage(context, returnUrlEn);
                        }
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:

                        if(com.igaworks.dfinery.internal.config.RemoteConfigLoader.isCnsEnabled(context)) {
                            MainActivity.requestAction(linkType, seq);
                        }else{
                            SAMainActivity.requestNavigation(linkType, seq);
                        }

                        break;
                    default: break;
                }
             }
        } catch (Exception e) {

        }
        linkType = 0;
        returnUrl = null;
        returnUrlEn = null;
        seq = null;
    }


    /**
     * The callback runs asynchronously, possibly after onCreate has finished the activity. Only
     * links on the expected host with a type parameter launch the app, though seq is stored even
     * without type; a non-numeric type throws in parseInt and nothing launches.
     */
    public final void handleDynamicLink(Intent intent) {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();

                            if(deepLink.getHost().equals("links.example")) {
                                String typeStr = deepLink.getQueryParameter("type");
                                setSeq(deepLink.getQueryParameter("seq"));

                                if(typeStr != null) {
                                    setLinkType(Integer.parseInt(typeStr));
                                    setSeq(deepLink.getQueryParameter("seq"));
                                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                                    startActivity(launchIntent);
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            //서비스약관 미동의 시 실행 안됨
            if(com.igaworks.dfinery.internal.agreement.AgreementStorage.isAgreed(this)) {

                Intent intent = getIntent();

                handleDynamicLink(intent);

                if (intent != null) {
                    Uri data = intent.getData();

                    if (data != null && data.getScheme().equals("v3mobileplus")) {
                        int type = -1;

                        // A missing type becomes "-1" and a non-numeric one leaves type at -1, so
                        // both start nothing; " 9 " trims to 9.
                        String paramType = (data.getQueryParameter("type") == null) ? "-1" : data.getQueryParameter("type").trim();

                        try {
                            type = Integer.parseInt(paramType);
                        }catch (Exception e){

                        }

                        if (type >= 1 && type < 17) {
                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                            linkType = type;
                            String tmpSeq = data.getQueryParameter("seq");

                            // Type 2 stores both return URLs, "" when missing; 4, 7, 9, 11, 14 and
                            // 16 take a trimmed seq when present, and all but 4 also add it as an
                            // extra. Other types keep the earlier seq. E.g. ?type=9&seq= 12 gives
                            // linkType 9 and seq "12".
                            switch (type) {
                                case 2:

                                    returnUrl = (data.getQueryParameter("returnurl") == null) ? "" :  data.getQueryParameter("returnurl").trim();
                                    returnUrlEn = (data.getQueryParameter("returnurlEn") == null) ? "" :  data.getQueryParameter("returnurlEn").trim();

                                    break;
                                case 14:
                                case 11:
                                case 9:
                                    if(tmpSeq != null)  seq = tmpSeq.trim();
                                    launchIntent.putExtra("seq", seq);
                                    break;
                                case 7:
                                case 16:
                                    if(tmpSeq != null)  seq = tmpSeq.trim();
                                    launchIntent.putExtra("seq", seq);
                                    break;
                                case 4: if(tmpSeq != null)  seq = tmpSeq.trim(); break;
                                default:
                                    break;
                            }

                            startActivity(launchIntent);
                        }
                    }
                }

            }else{
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                startActivity(launchIntent);
            }
        } catch (Exception e) {
        }finally {
            // Runs on every path, exceptions included, so the activity always closes after
            // onCreate.
            finish();
        }
    }

    /**
     * getIntent now returns the newest intent, but onCreate does not rerun, so this link is not
     * parsed here.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
