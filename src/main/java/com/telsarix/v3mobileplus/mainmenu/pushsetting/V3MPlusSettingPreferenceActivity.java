/*
 * Push settings screen from the base activity whose static isShowing flag is true from before the
 * base onCreate until after the base onDestroy.
 */
package com.telsarix.v3mobileplus.mainmenu.pushsetting;

import android.os.Bundle;

import com.igaworks.dfinery.internal.pushsettings.PushSettingBaseActivity;

public class V3MPlusSettingPreferenceActivity extends PushSettingBaseActivity {

    public static boolean isShowing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isShowing = true;

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        isShowing = false;
    }
}
