/*
 * Help screen from the base activity; the static isShowing flag is true from before the base
 * onCreate until after the base onDestroy.
 */
package com.telsarix.v3mobileplus.mainmenu.userguide;

import android.os.Bundle;

import com.igaworks.dfinery.internal.help.HelpActivity2;

public class V3MPlusHelpActivity extends HelpActivity2 {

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
