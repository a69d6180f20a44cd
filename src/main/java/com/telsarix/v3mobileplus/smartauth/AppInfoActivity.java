/*
 * Shows the app's version and registration status, with links to terms, guides, registration and a
 * help page, plus an FAQ overlay that slides in over the screen. The guide, policy and register
 * screens are started for result. onActivityResult closes this screen when one of them reports
 * CODE_CONFIRM, and also when registration reports CODE_ONE. The window is marked secure. The
 * screen closes itself on resume when SAMainActivity.isCreated is false, and on pause when
 * SessionState.active is set. Every finish plays the same exit animation.
 */
package com.telsarix.v3mobileplus.smartauth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.igaworks.dfinery.internal.web.DeviceUtil;
import com.telsarix.v3mobileplus.R;

import common.DialogHelper;
import common.GuideActivity;
import common.PolicyActivity;
import common.RegisterActivity;
import common.SessionState;
import common.SmartAuthManager;

public class AppInfoActivity extends Activity implements View.OnClickListener
{
    /**
     * Result codes compared in onActivityResult.
     */
    public static final int CODE_NONE = 0;
    public static final int CODE_ONE = 1;
    public static final int CODE_FAILED = -1;
    public static final int CODE_CONFIRM = 100;

    /**
     * Static, so other classes can tell whether an instance has been created and not yet
     * destroyed.
     */
    public static boolean isRunning = false;

    /**
     * Request codes passed to startActivityForResult so that onActivityResult can tell the three
     * child screens apart.
     */
    private static final int REQUEST_REGISTER = 1000;
    private static final int REQUEST_GUIDE = 2000;
    private static final int REQUEST_POLICY = 3000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_REGISTER:
                // From registration, both CODE_ONE and CODE_CONFIRM close this screen; any other
                // code keeps it open.
                if (resultCode == AppInfoActivity.CODE_ONE) {
                    finish();
                } else if (resultCode == AppInfoActivity.CODE_FAILED || resultCode == AppInfoActivity.CODE_NONE) {
                    // stay on this screen
                } else if (resultCode == AppInfoActivity.CODE_CONFIRM) {
                    finish();
                }
                break;
            // The guide and policy screens close this one only when they return CODE_CONFIRM.
            case REQUEST_GUIDE:
                if(resultCode == AppInfoActivity.CODE_CONFIRM){
                    finish();
                }
                break;
            case REQUEST_POLICY:
                if (resultCode == AppInfoActivity.CODE_CONFIRM) {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // FLAG_SECURE blocks screenshots and hides the content in the recent-apps preview; it
            // is only added on Honeycomb and later.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.layout_app_info);

        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            // For example, versionName "2.1" with versionCode 15 gives "2.1(Build 15)".
            String versionStr = pi.versionName + "(Build " + pi.versionCode + ")";
            String appVersionFormattedMessage = String.format(getString(R.string.app_info_message1), versionStr);
            if (appVersionFormattedMessage != null) {
                TextView tv = (TextView)findViewById(R.id.textview1);
                tv.setText(appVersionFormattedMessage);
            }

            String status = "-";

            // A status of -1 or 0 reads as not registered and 1 reads as registered; any other
            // value keeps the "-" placeholder.
            switch (SmartAuthManager.from(this).getStatus()) {
                case -1:
                    status = getString(R.string.app_info_notregistered);
                    break;
                case 0:
                    status = getString(R.string.app_info_notregistered);
                    break;
                case 1:
                    status = getString(R.string.app_info_registered);
                    break;
            }

            String statusMessage = String.format(getString(R.string.app_info_message2), status);
            if (statusMessage != null) {
                TextView tv = (TextView) findViewById(R.id.textview2);
                tv.setText(statusMessage);
            }
        } catch (Exception exc) {
            String emptyStatus = String.format(getString(R.string.app_info_message1), "-");
            TextView tv1 = (TextView) findViewById(R.id.textview1);
            tv1.setText(emptyStatus);

            String statusMessage = String.format(getString(R.string.app_info_message2), "-");
            TextView tv2 = (TextView) findViewById(R.id.textview2);
            tv2.setText(statusMessage);
        }

        findViewById(R.id.SAClose).setOnClickListener(this);
        findViewById(R.id.SATerms).setOnClickListener(this);
        findViewById(R.id.SAFAQ).setOnClickListener(this);
        findViewById(R.id.cancelRating).setOnClickListener(this);
        findViewById(R.id.rating_layer).setOnClickListener(this);
        // ratingPanel has a listener but no case in onClick. Taps inside the panel are therefore
        // consumed there and never reach rating_layer, whose click would close the overlay.
        findViewById(R.id.ratingPanel).setOnClickListener(this);
        findViewById(R.id.openMethod).setOnClickListener(this);
        findViewById(R.id.openPush).setOnClickListener(this);
        findViewById(R.id.openWeb).setOnClickListener(this);
        findViewById(R.id.findMore).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.SAClose:
                finish();
                break;
            case R.id.SAFAQ:
                findViewById(R.id.rating_layer).setVisibility(View.VISIBLE);
                // The layer is made visible first, then its popup slides up while the panel fades
                // in.
                findViewById(R.id.popupRating).startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up_long));
                findViewById(R.id.ratingPanel).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade));
                break;
            case R.id.SATerms:
                openTerms();
                break;
            case R.id.openMethod:
                // Guide types 1, 2 and 3 reach GuideActivity as the extra_type extra.
                openGuide(1);
                break;
            case R.id.openPush:
                openGuide(2);
                break;
            case R.id.openWeb:
                openGuide(3);
                break;
            case R.id.findMore:
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://m.vendor.example/kr/site/etc/policyAuth.do")));
                break;
            case R.id.register:
                startRegister();
                break;
            case R.id.cancelRating:
            // Tapping either the dimmed layer itself or the cancel button hides the overlay.
            case R.id.rating_layer:
                findViewById(R.id.rating_layer).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open overlay, and only a second press leaves the screen.
        if (findViewById(R.id.rating_layer).getVisibility() == View.VISIBLE) {
            findViewById(R.id.rating_layer).setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen does not stay up on its own: it closes on resume whenever SAMainActivity is
        // gone.
        if (!SAMainActivity.isCreated) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing closes this screen whenever SessionState.active is true.
        if (SessionState.active) {
            finish();
        }
    }
    private void openGuide(int type) {
        Intent accountDeleteIntent = new Intent(this, GuideActivity.class);
        accountDeleteIntent.putExtra("extra_type", type);
        startActivityForResult(accountDeleteIntent, REQUEST_GUIDE);
        overridePendingTransition(R.anim.slide_up, R.anim.hold);
    }

    private void startRegister() {
        // Registration needs a network connection; without one, a dialog is shown and no request
        // is started.
        if (DeviceUtil.isNetworkAvailable(this)) {
            startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
            overridePendingTransition(R.anim.fade, 0);
        } else {
            DialogHelper.showDialog(this, 13, 0, 0);
        }
    }

    private void openTerms() {
        startActivityForResult(new Intent(this, PolicyActivity.class), REQUEST_POLICY);
        overridePendingTransition(R.anim.fade, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isRunning turns false only once the activity is destroyed, not when it merely finishes.
        isRunning = false;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so every close path, including the ones in onResume and
        // onPause, leaves with the same transition.
        overridePendingTransition(R.anim.stay, R.anim.fade_out);
    }
}
