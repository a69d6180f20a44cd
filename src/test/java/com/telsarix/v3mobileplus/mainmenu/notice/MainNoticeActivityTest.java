/*
 * Follows a user's path to the notice board. It clicks the main menu's notice row, reads the
 * intent the menu started, and builds the notice activity from that intent. It then checks the
 * notice screen's title, its layout heights and the page its web view loaded.
 */
package com.telsarix.v3mobileplus.mainmenu.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.mainwebview.MainMenuActivity;
import com.telsarix.v3mobileplus.utils.RemoteUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The notice board as the main menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainNoticeActivityTest {

    @Test
    public void menuOpensNoticesWithToolbarAndPage() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.rlMainMenuNotice).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainNoticeActivity.class.getName(), intent.getComponent().getClassName());

        MainNoticeActivity notice = Robolectric.buildActivity(MainNoticeActivity.class, intent).setup().get();
        // Idling lets layout and the web view's load run before heights and the URL are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(notice.getString(R.string.PLUS_HOME_LNK07), notice.getSupportActionBar().getTitle());
        // A height above zero shows the toolbar and the web view's container were laid out, not
        // collapsed.
        assertTrue(notice.findViewById(R.id.toolbar).getHeight() > 0);
        assertTrue(((android.view.View) notice.noticeWebView.getParent()).getHeight() > 0);
        // The shadow web view records the last URL passed to it for loading, so the page address
        // can be compared as text.
        assertEquals(RemoteUtil.INSTANCE.getServerUrl() + "/notice/", shadowOf(notice.noticeWebView).getLastLoadedUrl());
    }
}
