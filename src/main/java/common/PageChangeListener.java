package common;

import androidx.viewpager.widget.ViewPager;

import com.telsarix.v3mobileplus.smartauth.SAMainActivity;

/**
 * Moves the SmartAuth screen's page indicator (its status image, one level per page) with the
 * tutorial pager.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {
    private final SAMainActivity activity;

    public PageChangeListener(SAMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The page position is the image level: page 0 is level 0. The image's levels must follow
        // the pager's page order.
        SAMainActivity.getStatusImage(activity).setImageLevel(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
