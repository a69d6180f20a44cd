/*
 * Push settings screen from the base activity whose static isActive flag is true from before the
 * base onCreate until after the base onDestroy.
 */
package com.telsarix.v3mobileplus.mainmenu.pushsetting;

import android.os.Bundle;

import com.igaworks.dfinery.internal.pushsettings.PushSettingBaseActivity;

public class SettingPreferenceActivity extends PushSettingBaseActivity {

    public static boolean isActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActive = true;

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        isActive = false;
    }
}
