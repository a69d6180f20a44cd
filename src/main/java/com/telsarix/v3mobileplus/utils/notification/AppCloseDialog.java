/*
 * Activity that only hosts a notification-style dialog built by DialogFactory. onCreate reads the
 * TITLE, DES and LANDING extras and picks the button label from the remote closing config's rBtn
 * in the device language, falling back to COMMON_BTN_OK, then shows the dialog. The button opens
 * LANDING in MPLInterfaceActivity when it is non-empty, otherwise starts the app's launch
 * activity, and always finishes this activity.
 */
package com.telsarix.v3mobileplus.utils.notification;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.mainwebview.MPLInterfaceActivity;
import com.telsarix.v3mobileplus.utils.AppConfigOnClosingData;
import com.telsarix.v3mobileplus.utils.RemoteUtil;
import com.telsarix.v3mobileplus.utils.Tw;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import com.igaworks.dfinery.internal.dialog.DialogFactory;

import java.util.Locale;

public final class AppCloseDialog extends AppCompatActivity {
    public static final Companion companion = new Companion(null);

    /**
     * These start empty and are filled in onCreate before showCloseDialog reads them.
     */
    public String titleText = "";
    public String descriptionText = "";
    public String landingUrl = "";
    public String buttonText = "";


    private void showCloseDialog() {
        DialogFactory.INSTANCE.createNotificationDialog(
                this,
                v -> onConfirmClick(this ,v),
                String.valueOf(titleText),
                String.valueOf(descriptionText),
                buttonText
        ).show(getSupportFragmentManager(), null);
    }

    /**
     * Static, so the lambda in showCloseDialog passes the activity in explicitly. An empty
     * landingUrl, which is what onCreate stores when LANDING is missing, takes the launch-intent
     * branch.
     */
    public static void onConfirmClick(AppCloseDialog appCloseDialog ,View v) {
        String landingUrl = appCloseDialog.landingUrl;
        CharSequence landingText = landingUrl;
        if (landingText == null) {
            Intent iLaunch = appCloseDialog.getPackageManager().getLaunchIntentForPackage(appCloseDialog.getPackageName());
            appCloseDialog.startActivity(iLaunch);
        } else {
            if (landingText.length() > 0) {
                Intent dialogIntent = new Intent(appCloseDialog, MPLInterfaceActivity.class);

                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dialogIntent.setData(Uri.parse(appCloseDialog.landingUrl));

                appCloseDialog.startActivity(dialogIntent);
            } else {
                Intent iLaunch = appCloseDialog.getPackageManager().getLaunchIntentForPackage(appCloseDialog.getPackageName());
                appCloseDialog.startActivity(iLaunch);
            }
        }

        // Runs after every branch, so the host activity closes along with the dialog.
        appCloseDialog.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCloseDialog activity = this;
        if (activity.getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            // A missing key returns the "" default of getString, which onConfirmClick treats as
            // having no landing URL.
            titleText = String.valueOf(extras != null ? extras.getString("TITLE", "") : null);
            descriptionText = String.valueOf(extras != null ? extras.getString("DES", "") : null);
            landingUrl = String.valueOf(extras != null ? extras.getString("LANDING", "") : null);
        }
        AppConfigOnClosingData config =  RemoteUtil.INSTANCE.getAppConfigOnClosing();
        String dialogText = null;

        if (config != null) {
            Tw rBtn = config.getRBtn();
            if (rBtn != null) {
                // Only the language code is compared, so any Korean locale picks getKr. If the
                // chosen label is null, the next line falls back to COMMON_BTN_OK.
                if (Intrinsics.areEqual(Locale.getDefault().getLanguage(),Locale.KOREA.getLanguage())) {
                    dialogText = rBtn.getKr();
                }
                else
                    dialogText =  rBtn.getEn();

                dialogText = dialogText == null ? getString(R.string.COMMON_BTN_OK) : dialogText;
            } else {
                dialogText = getString(R.string.COMMON_BTN_OK);
            }
        } else {
            dialogText = getString(R.string.COMMON_BTN_OK);
        }

        buttonText = dialogText;

        showCloseDialog();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
};
