/*
 * Runs an agreement check at startup. On creation it opens the permission-settings flow when the
 * announced permission version has changed; otherwise it goes straight to the EULA and
 * push-setting step. Results from those screens come back through onActivityResult, which either
 * continues to the EULA step or finishes this activity with a result for the caller that launched
 * it through start. A static flag marks whether an instance is between onCreate and onDestroy.
 */
package com.telsarix.v3mobileplus.mainnative;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.initialize.eulapushsetting.EulaPushSettingActivityKt;
import com.igaworks.dfinery.internal.n2.PushAgreementState;
import com.igaworks.dfinery.internal.logging.AnalyticsLogger;
import com.igaworks.dfinery.internal.permission.PermissionAnnounceVersion;

public class SplashMain extends Activity{

    private final static int RESULT_CODE_EULA_PUSH_SETTING = 45536;
    /**
     * Set in onCreate and cleared in onDestroy, so other classes can check it without an instance.
     */
    public static boolean running = false;

    public SplashMain(){ }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SplashMain.class);
        // Launched for a result with request code 6001, with the transition animation suppressed,
        // so the caller receives this activity's OK or CANCELED outcome.
        activity.startActivityForResult(intent, 6001);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splshmain);
        running = true;
        checkAgreement();
    }

    public void logDisagree(String param) {

        // Only PERMISSION_INFO and EULA_AGREE get a content name; any other value leaves it null
        // and nothing is logged. param must not be null.
        String contentName    = param.contentEquals("PERMISSION_INFO") ? "N/A" : null;
        if (param.contentEquals("EULA_AGREE"))
            contentName    = "N/A";

        if(contentName != null)
            AnalyticsLogger.logEnd(getApplicationContext(), "VIEW_CLOSE_BY_DISAGREE", param, contentName, 0L);


    }

    /** 동의 화면 팝업 확인 */
    public final void checkAgreement(){
        if(PermissionAnnounceVersion.hasVersionChanged(getApplicationContext())){
            PermissionAnnounceVersion.openPermissionSettings(this);
        }else
            showEulaScreen();
    }



    public final void showEulaScreen(){
        if(!PushAgreementState.isNewAgreeDialogShown(this)) {
            Intent intent = new Intent(this, EulaPushSettingActivityKt.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, RESULT_CODE_EULA_PUSH_SETTING);
        }else{
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        switch (requestCode) {

            case 1:
                setResult(RESULT_OK);
                finish();
                break;

            case RESULT_CODE_EULA_PUSH_SETTING:
                // 0 is RESULT_CANCELED, so a canceled EULA screen cancels this activity; any other
                // code, including custom ones, is reported as OK.
                if(resultCode == 0)
                    setResult(RESULT_CANCELED);
                else
                    setResult(RESULT_OK);
                finish();
                break;

            case 7001:
                if (resultCode == RESULT_OK) {
                    showEulaScreen();
                } else {
                    // A non-OK result here is logged as a disagreement, and the activity finishes
                    // without setResult, so the caller sees the default RESULT_CANCELED.
                    logDisagree("PERMISSION_INFO");
                    finish();
                }
                break;

        }
    }

    /**
     * Back presses are ignored, so this screen closes only through the finish calls above.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
    }
}
