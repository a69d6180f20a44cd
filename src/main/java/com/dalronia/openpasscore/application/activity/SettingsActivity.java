package com.dalronia.openpasscore.application.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalronia.openpasscore.util.BuildConfigImpl;

/**
 * Administrator screen, opened after the version label is pressed several times in a row
 * (JavaScriptInterface.startAdminActivity); it shows the build mode of the SDK.
 */
public class SettingsActivity extends AppCompatActivity {

    /** Presses counted so far; reset when the main page is shown again. */
    public static int mPressCounterForEnter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPressCounterForEnter = 0;
        TextView tv = new TextView(this);
        tv.setText(BuildConfigImpl.getInstance().isProdMode() ? "mode: production" : "mode: development");
        setContentView(tv);
    }
}
