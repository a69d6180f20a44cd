/*
 * Shows a menu screen whose entries close it and open another screen through DeviceUtil, while a
 * tap on the container closes it without animation. After the views are wired, initViews posts
 * message 10013 to the static handler, which holds the activity weakly and calls updateNoticeBadge
 * to show or hide the new-notice icon from NoticeUtil.isNoticeNew. onCreate must create the
 * handler before initViews runs.
 */
package com.telsarix.v3mobileplus.mainwebview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telsarix.v3mobileplus.R;
import com.igaworks.dfinery.internal.notice.NoticeUtil;
import com.igaworks.dfinery.internal.web.DeviceUtil;

import java.lang.ref.WeakReference;

public class MainMenuActivity extends Activity implements View.OnClickListener {
	/**
	 * Replaced on each onCreate; because it reaches the activity only through a weak reference, a
	 * finished menu can still be collected.
	 */
	public static MenuHandler handler;
	public ImageView noticeNewIcon;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Passing 0, 0 turns off the exit animation.
		overridePendingTransition(0, 0);
	}

	public final void initViews() {
		RelativeLayout menuContainer = findViewById(R.id.rlMainMenu);
		RelativeLayout pushSettingBtn = findViewById(R.id.rlMainMenuSettingPush);
		RelativeLayout noticeBtn = findViewById(R.id.rlMainMenuNotice);
		noticeNewIcon = findViewById(R.id.ivMainMenuNoticeNew);
		RelativeLayout productInfoBtn = findViewById(R.id.rlMainMenuProductInfo);
		RelativeLayout opensourceBtn = findViewById(R.id.rlMainMenuOpenSource);

		if (menuContainer != null) menuContainer.setOnClickListener(this);
		if (pushSettingBtn != null) pushSettingBtn.setOnClickListener(this);
		if (noticeBtn != null) noticeBtn.setOnClickListener(this);
		if (productInfoBtn != null) productInfoBtn.setOnClickListener(this);
		if (opensourceBtn != null) opensourceBtn.setOnClickListener(this);

		// The badge update is queued on the main looper rather than run here, so it is skipped if
		// the icon view or handler is missing.
		if (noticeNewIcon != null && handler != null) {
			Message msg = handler.obtainMessage(10013, 0, 0);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Only code 10013 is acted on; GONE, unlike INVISIBLE, frees the icon's layout space.
	 */
	public void updateNoticeBadge(Message msg) {
		switch (msg.what) {
			case 10013:
				if (noticeNewIcon != null) {
					if (NoticeUtil.isNoticeNew(getApplicationContext())) {
						noticeNewIcon.setVisibility(View.VISIBLE);
					} else {
						noticeNewIcon.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede initViews, which posts the badge message only when handler is non-null.
		handler = new MenuHandler(this);
		setContentView(R.layout.activity_main_menu);
		initViews();
	}

	@Override
	public void onClick(View v) {
		// Ids not matched here fall through and do nothing.
		switch (v.getId()) {
			case R.id.rlMainMenu:
				finish();
				overridePendingTransition(0, 0);
				break;
			case R.id.rlMainMenuNotice:
				finish();
				DeviceUtil.openNotice(this, null);
				break;
			case R.id.rlMainMenuProductInfo:
				finish();
				DeviceUtil.openProductInfo(this);
				break;
			case R.id.rlMainMenuSettingPush:
				finish();
				DeviceUtil.openPushSettings(this);
				break;
			case R.id.rlMainMenuOpenSource:
				finish();
				DeviceUtil.openHelp(this);
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public static class MenuHandler extends Handler {
		public final WeakReference activityRef;

		public MenuHandler(MainMenuActivity activity) {
			activityRef = new WeakReference(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			MainMenuActivity activity = (MainMenuActivity) activityRef.get();
			// If the activity was already collected, the message is dropped.
			if (activity != null) {
				activity.updateNoticeBadge(msg);
			}
		}
	}
}
