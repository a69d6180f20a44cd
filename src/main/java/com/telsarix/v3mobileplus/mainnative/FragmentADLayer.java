/*
 * Shows ad pages in a ViewPager with a row of dots marking the current page. It logs an analytics
 * page view for a page when it is selected, or for the first page when it is added, provided the
 * adapter reports it visible. onAttach keeps the context and onCreateView builds the pager and
 * adapter; only after that may callers add pages through addItem, which rebuilds the dots each
 * time. The host also sets and reads the noMoreShow and introVisible flags and attaches close and
 * no-more-show listeners to views in the layout.
 */
package com.telsarix.v3mobileplus.mainnative;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.telsarix.v3mobileplus.R;
import com.igaworks.dfinery.internal.banner.IntroAdPagerAdapter;
import com.igaworks.dfinery.internal.banner2.AdInfo;

import java.util.ArrayList;

public class FragmentADLayer extends Fragment {

	public View rootView = null;
	public IntroAdPagerAdapter pagerAdapter;
	public LinearLayout dotsLayout;
	/**
	 * One ImageView per page; null until refreshDots first runs, and rebuilt by each call.
	 */
	public ArrayList dotViews;
	public boolean noMoreShow = false;
	public Context context;

	public FragmentADLayer()
	{
	}

	public static FragmentADLayer newInstance()
	{
		FragmentADLayer fragment = new FragmentADLayer();
		return fragment;
	}

	public void addItem(String title, AdInfo adInfo)
	{
		pagerAdapter.addPage(title, adInfo);

		// The first page is on screen without a selection change, so it is logged here when it
		// becomes the only page.
		if(pagerAdapter.getCount() == 1)
		{
			logPageImpression(0);
		}

		refreshDots();
	}

	public final void logPageImpression(int idx) {
		// pagerAdapter.hide(idx) runs only after sendEvent returned. Any exception is swallowed, so hide
		// is then skipped.
		if (pagerAdapter.isVisible(idx)) {
			// Reached only for pages the adapter reports visible; a page without AdInfo is not
			// logged.
			AdInfo info = pagerAdapter.getProfile(idx);

			if (info != null) {
				try {
					AnalyticsManager.getInstance(getContext()).logAdPageview(info.getProfileId(), info.getPackageName());
					pagerAdapter.hide(idx);
				} catch (Exception ignored) {}
			}
		}
	}

	/** Whether the main screen currently shows the ad layer's intro (set by SAMainActivity). */
	public boolean introVisible = false;

	public void setIntroVisible(boolean visible)
	{
		introVisible = visible;
	}

	public boolean isVisibleLayer()
	{
		return introVisible;
	}

	public boolean isNoMoreShow()
	{
		return noMoreShow;
	}

	public void refreshDots()
	{
		dotViews = new ArrayList<>();
		dotsLayout.removeAllViews();

		int cntProducts = pagerAdapter.getCount();

		// Dots appear only for two or more pages: 3 pages give 3 dots with the first marked, and 1
		// page gives none.
		if(cntProducts > 1)
		{
			// Making dots for number of pages
			for(int idx = 0; idx < cntProducts; idx++)
			{
				ImageView dot         = new ImageView(context);

				Resources superRes = getResources();
				Drawable drawable = ResourcesCompat.getDrawable(superRes, R.drawable.nonselecteditem_dot, null);
				dot.setImageDrawable(drawable);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(4, 0, 4, 0);

				dotsLayout.addView(dot, params);

				dotViews.add(dot);
			}

			((ImageView)dotViews.get(0)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selecteditem_dot, null));
		}
	}

	public void setNoMoreShowListener(CompoundButton.OnCheckedChangeListener listener)
	{
		// Does nothing before onCreateView; the listener is not stored, so it must be set again
		// after the view is recreated.
		if(rootView != null) {
			((CheckBox) rootView.findViewById(R.id.cbLayerIntroNoMoreShow)).setOnCheckedChangeListener(listener);
		}
	}

	public void setCloseListener(View.OnClickListener listener)
	{
		if(rootView != null) {
			rootView.findViewById(R.id.btnLayerIntroClose).setOnClickListener(listener);
		}
	}

	public void setNoMoreShow(boolean noMoreShow)
	{
		this.noMoreShow = noMoreShow;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Needed by onCreateView for the fragment manager and by refreshDots for new dots, so both
		// must run while attached.
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView	 = inflater.inflate(R.layout.fragment_adlayer, container, false);
		dotsLayout	 = (LinearLayout)rootView.findViewById(R.id.llViewPagerCountDots);

		ViewPager pager = (ViewPager)rootView.findViewById(R.id.vpLayerGuide);

		// The context must be a FragmentActivity; the adapter uses the activity's fragment
		// manager, not this fragment's child manager.
		pagerAdapter = new IntroAdPagerAdapter(((FragmentActivity)context).getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

            @Override
            public void onPageSelected(int position) {
				// Resets every dot, then marks the one at position; dotViews must hold an entry
				// for that position.
				for(Object dotView : getDotViews(FragmentADLayer.this))
				{
					Resources superRes = getResources();
					Drawable drawable = ResourcesCompat.getDrawable(superRes, R.drawable.nonselecteditem_dot, null);
					((ImageView)(dotView)).setImageDrawable(drawable);
				}

				((ImageView)getDotViews(FragmentADLayer.this).get(position)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selecteditem_dot, null));
				handlePageSelected(FragmentADLayer.this, position);
            }

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

        return rootView;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		this.context = null;
	}

	public static ArrayList getDotViews(FragmentADLayer activity) {
		return activity.dotViews;
	}

	public static void handlePageSelected(FragmentADLayer activity, int position) {
		activity.logPageImpression(position);
	}
}
