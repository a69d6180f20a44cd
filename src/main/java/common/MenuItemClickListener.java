package common;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.smartauth.SAMainActivity;

/**
 * The SmartAuth screen's menu: the menu page, or one of the three guides (location, processing,
 * use agreements).
 */
public class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    private final SAMainActivity activity;

    public MenuItemClickListener(SAMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // The numbers are GuideActivity's extra_type values: 1 location, 2 processing, 3 use.
        if (id == R.id.sa_menu_page) {
            SAMainActivity.launchMenuPage(activity);
        } else if (id == R.id.sa_menu_location) {
            SAMainActivity.launchGuideScreen(activity, 1);
        } else if (id == R.id.sa_menu_processing) {
            SAMainActivity.launchGuideScreen(activity, 2);
        } else if (id == R.id.sa_menu_use) {
            SAMainActivity.launchGuideScreen(activity, 3);
        } else {
            // false leaves other items to the menu's own handling.
            return false;
        }
        return true;
    }
}
