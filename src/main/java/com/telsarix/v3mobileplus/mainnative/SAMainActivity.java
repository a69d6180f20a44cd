/*
 * Runs the app's main screen: a banner list, an ad layer with an intro overlay, and a menu that
 * opens settings, notice, product info and help screens. The AnalyticsManager callbacks and the
 * static request methods do no view work themselves; they post numbered messages to the static
 * ActivityHandler, and dispatchMessage does the work on the thread that created that handler in
 * onCreate. onCreate sets things up in a fixed order and stops early when the layout fails or
 * there is no network. The ms flag holds back pending notice and link handling while the consent
 * splash runs, until onActivityResult clears it.
 */
package com.telsarix.v3mobileplus.mainnative;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.gcm.AGREEMENT_TYPE;
import com.telsarix.v3mobileplus.gcm.PushAgreementHandler;
import com.telsarix.v3mobileplus.gcm.PushData;
import com.telsarix.v3mobileplus.mainmenu.notice.MainNoticeActivity;
import com.telsarix.v3mobileplus.mainmenu.productinfo.ProductInfoActivity;
import com.telsarix.v3mobileplus.mainmenu.pushsetting.SettingPreferenceActivity;
import com.telsarix.v3mobileplus.mainmenu.userguide.HelpActivity;
import com.telsarix.usim.interfaces.AuthJOB;
import com.telsarix.v3mobileplus.mainwebview.MPLInterfaceActivity;
import com.igaworks.dfinery.internal.n2.PushAgreementCallback;
import com.igaworks.dfinery.internal.logging.AnalyticsLogger;
import com.igaworks.dfinery.internal.logging.Logger2;
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper;
import com.igaworks.dfinery.internal.logging.PreferenceStore;
import com.igaworks.dfinery.internal.permission.PermissionAnnounceVersion;
import com.igaworks.dfinery.internal.banner.MainAdapter;
import com.igaworks.dfinery.internal.banner2.IntroPreferences;
import com.igaworks.dfinery.internal.banner2.ActionHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class SAMainActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AnalyticsManager.EventListener {

	public static final String TAG = "SAMainActivity";
	/**
	 * Set to the newest instance in onCreate and not cleared here, so it may refer to an activity
	 * that has already been destroyed.
	 */
	public static Activity currentActivity;
	/**
	 * True from onCreate until onDestroy, and readable from other threads without locking.
	 */
	public static AtomicBoolean isAlive = new AtomicBoolean(false);
	/**
	 * Count of remote ad items not yet resolved: reset to 0 in onCreate, refilled from the action
	 * cache in message 10005 and lowered by each failed result in 10006; at 0 or below the ad
	 * layer is hidden.
	 */
	public static int adItemCount = 0;
	/**
	 * Each onCreate replaces it, and every static request method quietly does nothing while it is
	 * null, so a request made before the first onCreate is lost.
	 */
	public static ActivityHandler handler = null;
	/**
	 * Set in onPause and onDestroy, cleared in onCreate and onResume; refreshBanners checks it so
	 * auto-scroll does not restart while the screen is in the background.
	 */
	public static AtomicBoolean paused = new AtomicBoolean(false);
	/**
	 * True while the consent splash started by checkSplashScreen is pending; onResume and
	 * onNewIntent then skip pending notice and link handling until onActivityResult clears it.
	 */
	public boolean ms = false;
	public RelativeLayout mainMenu = null;
	public ImageButton menuButton = null;
	public RelativeLayout pushSettingMenu = null;
	public RelativeLayout noticeMenu = null;
	public ImageView noticeNewIcon = null;
	public RelativeLayout productInfoMenu = null;
	public RelativeLayout openSourceMenu = null;
	public FragmentADLayer adLayer = null;
	/**
	 * Time of the last back press that showed the exit toast; 0 at start, so the first press
	 * always shows the toast.
	 */
	public long lastBackPressTime = 0;

	// notification
	public int notiType = -1;
	/**
	 * Notice sequence kept from a launch intent whose noti_type is 30; openPendingNotice uses it
	 * once.
	 */
	public String noticeSeq = null;

	public AnalyticsManager analyticsManager = null;
	public MainAdapter bannerAdapter = null;
	public CustomLayoutManager layoutManager;

	/**
	 * Set when an error message arrives while consent prompts are still pending, so that
	 * onActivityResult shows the error dialog after the splash returns.
	 */
	public boolean permissionDenied = false;
	/**
	 * Makes refreshBanners skip its first call, because setupBannerList has already loaded the
	 * items once.
	 */
	public boolean firstLoadDone = false;

	/**
	 * Set by onConfigurationChanged when the language changes; onResume only resets it.
	 */
	public boolean languageChanged = false;
	public String currentLanguage = null;

	private void logError(String tag, Throwable error) {
		Logger2.error(tag, error);
	}

	public static boolean isNetworkConnected(Context paramContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) paramContext.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A null NetworkInfo, meaning no active network, counts as disconnected.
		return networkInfo != null && networkInfo.isConnected();
	}

	public static void requestBadgeUpdate() {
		if (handler != null) {
			// Each request method below wraps its arguments in a message with its own what code
			// and sends it to the handler, so the work runs later on the handler's thread, never
			// inside the caller.
			Message msg = handler.obtainMessage(10013, 0, 0);
			handler.sendMessage(msg);
		}
	}

	public static void requestAdapterRefresh() {
		if (handler != null) {
			Message msg = handler.obtainMessage(10012, 0, 0);
			handler.sendMessage(msg);
		}
	}

	public static void requestHideIntro() {
		if (handler != null) {
			Message msg = handler.obtainMessage(10014, 0, 0);
			handler.sendMessage(msg);
		}
	}

	public static void requestDialogResult(int requestCode, int resultCode) {
		if (handler != null) {
			Message msg = handler.obtainMessage(10000, requestCode, resultCode);
			handler.sendMessage(msg);
		}
	}

	public static void requestBannerVisibility(int visibility) {
		if (handler != null) {
			Message msg = handler.obtainMessage(10016, visibility, 0);
			handler.sendMessage(msg);
		}
	}

	/**
	 * navigationType 3 opens settings, 4 opens a notice with data as its sequence, 5 opens product
	 * info and 7 restarts this screen; any other value only hides the intro overlay.
	 */
	public static void requestNavigation(int navigationType, String data) {
		if (handler != null) {
			Message msg = handler.obtainMessage(10015, navigationType, 0, data);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Holds the activity through a WeakReference, so the static handler does not keep a destroyed
	 * activity in memory; messages that arrive after the activity has been collected are dropped.
	 */
	public static class ActivityHandler extends Handler {
		public final WeakReference activityRef;

		public ActivityHandler(SAMainActivity activity) {
			this.activityRef = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SAMainActivity activity = (SAMainActivity) this.activityRef.get();
			if (activity != null) {
				activity.dispatchMessage(msg);
			}
		}
	}

	/**
	 * Routes each message code to its action and always returns false; codes not listed, such as
	 * the 10010 sent by onDismiss, are ignored.
	 */
	public boolean dispatchMessage(Message msg) {
		switch (msg.what) {
			case 10000:
				handleDialogResult(msg.arg1, msg.arg2);
				break;
			case 10004:
				com.igaworks.dfinery.internal.banner.ClickFrequencyManager.refreshBannerClicks(this, "ACTIVITY_TYPE_MAIN");
				refreshBanners();
				break;
			case 10005: {
				int requestCode = msg.arg1;
				// With request code 0 the remote item count is reloaded and the layer is hidden
				// only if no items remain; any other code hides the layer at once.
				if (adLayer != null) {
					if (requestCode == 0) {
						adItemCount = com.igaworks.dfinery.internal.banner2.ActionCache.getInstance().getRemoteItems().size();
						if (adItemCount == 0) {
							getSupportFragmentManager().beginTransaction().hide(adLayer).commitAllowingStateLoss();
							adLayer.setCloseListener(null);
						}
					} else {
						getSupportFragmentManager().beginTransaction().hide(adLayer).commitAllowingStateLoss();
						adLayer.setCloseListener(null);
					}
				}
				break;
			}
			case 10006: {
				int resultCode = msg.arg1;
				if (adLayer != null) {
					// A result code of 0 adds the item at arg2 to the layer using obj as its
					// title; anything else counts as a failure. For example, with adItemCount 2,
					// two failures bring it to 0 and the layer is hidden; a success leaves the
					// count unchanged.
					if (resultCode == 0) {
						String action = (String) msg.obj;
						showAdItem(msg.arg2, action);
					} else {
						adItemCount--;
					}

					if (adItemCount <= 0) {
						getSupportFragmentManager().beginTransaction().hide(adLayer).commitAllowingStateLoss();
						adLayer.setCloseListener(null);
					}
				}

				break;
			}
			case 10007: {
				// arg1 holds the http_code that onError received, and arg2 holds its errorCode.
				int errorCode = msg.arg1;
				switch (errorCode) {
					case -2:
						// If consent prompts are still pending, the dialog is deferred by setting
						// permissionDenied; otherwise it is shown now with request code 1014,
						// which handleDialogResult treats as finishing the activity.
						if (!isPermissionMissing()) {
							DialogActivity.show(this, 19, 1014, msg.arg2, (String) msg.obj);
						} else {
							permissionDenied = true;
						}
						break;
				}
				break;
			}
			case 10008: {
				if (bannerAdapter != null) {
					bannerAdapter.addItem(msg.arg2, (String) msg.obj);
				}
				break;
			}
			case 10009:
				refreshBanners();
				break;
			case 10012:
				// Unlike the other banner cases, this does not check bannerAdapter for null, so it
				// relies on setupBannerList having run.
				bannerAdapter.notifyDataSetChanged();
				break;
			case 10013:
				updateNoticeIcon();
				break;
			case 10014:
				hideIntroLayer();
				break;
			case 10015: {
				hideIntroLayer();
				int navType = msg.arg1;
				if (navType == 3) {
					openSettings();
				} else if (navType == 5) {
					openProductInfo();
				} else if (navType == 4) {
					String seq = (String) msg.obj;
					openNotice(seq);
				} else if (navType == 7) {
					restartActivity();
				}
				break;
			}
			case 10016:
				// A visibility argument of 0 expands the banner container; any other value
				// collapses it.
				if (msg.arg1 == 0) {
					setBannerVisible(true);
				} else {
					setBannerVisible(false);
				}
				break;
		}

		return false;
	}

	/**
	 * Only request code 1014, the one used by the error and no-network dialogs, has an effect: it
	 * closes the activity.
	 */
	public final void handleDialogResult(int requestCode, int resultCode) {
		switch (requestCode) {
			case 1014:
				finish();
				break;
		}
	}

	/**
	 * A LinearLayoutManager whose smooth scroll moves at a fixed speed per pixel that depends on
	 * screen density.
	 */
	public static class CustomLayoutManager extends LinearLayoutManager {
		public Context context;

		public CustomLayoutManager(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public void smoothScrollToPosition(final RecyclerView recyclerView, RecyclerView.State state, int position) {
			RecyclerView.SmoothScroller linearSmoothScroller = new LinearSmoothScroller(context) {

				@Override
				public float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
					// Milliseconds per pixel: at 480 dpi this is 50/480, about 0.104 ms, so a
					// 1000-pixel scroll takes about 104 ms.
					return 50F / displayMetrics.densityDpi;
				}

				@Override
				public PointF computeScrollVectorForPosition(int targetPosition) {
					// Delegates the direction to the enclosing layout manager, so the scroller
					// follows its orientation.
					return CustomLayoutManager.this.computeScrollVectorForPosition(targetPosition);
				}
			};

			linearSmoothScroller.setTargetPosition(position);

			startSmoothScroll(linearSmoothScroller);
		}
	}

	public final void setupBannerList() {
		// Must run after analyticsManager is set and the layout is inflated, because the adapter
		// receives both the manager and the llPlusMain view.
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.lvBannerList);
		recyclerView.setHasFixedSize(true);
		layoutManager = new CustomLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				switch (newState) {
					case RecyclerView.SCROLL_STATE_IDLE: {
						// lastPosition counts partly visible items, while the two completely
						// visible positions do not. For example, with 5 items where item 4 is half
						// shown and item 3 is the last one fully shown, lastPosition is 4 and
						// lastVisiblePosition is 3.
						int totalItems = layoutManager.getItemCount();
						int lastPosition = layoutManager.findLastVisibleItemPosition();

						int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
						int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();

						// While the last item is not reached, setScrollDown(true) is passed. At the very end,
						// setScrollDown(false) is passed only when the last item is fully shown and the list
						// is not also fully showing its first item.
						if (lastPosition != (totalItems - 1)) {
							getBannerAdapter(SAMainActivity.this).setScrollDown(true);
						} else {
							if (lastPosition == lastVisiblePosition) {
								if (firstVisiblePosition != 0) {
									getBannerAdapter(SAMainActivity.this).setScrollDown(false);
								}
							} else {
								if (firstVisiblePosition == 0) {
									getBannerAdapter(SAMainActivity.this).setScrollDown(true);
								} else {
									// firstPosition이 0이 아닌 경우는 다른 동작이 있을 떄
									// 판단은 어려우므로 이전 상태 유지한다.
								}
							}
						}
						break;
					}
					case RecyclerView.SCROLL_STATE_DRAGGING: {
						// Any start of a user drag makes the adapter fade its button.
						getBannerAdapter(SAMainActivity.this).fadeButton();
						break;
					}
					case RecyclerView.SCROLL_STATE_SETTLING:
						break;
				}
			}
		});


		bannerAdapter = new MainAdapter(getApplicationContext(), this, analyticsManager, getSupportFragmentManager(), findViewById(R.id.llPlusMain), recyclerView);
		recyclerView.setAdapter(bannerAdapter);

		// The first load happens here; refreshBanners skips its first call for this reason.
		bannerAdapter.loadItems();
	}

	/**
	 * Static accessor used by the scroll listener to reach the current adapter through the
	 * enclosing activity.
	 */
	public static MainAdapter getBannerAdapter(SAMainActivity activity) {
		return activity.bannerAdapter;
	}

	public final void bindMenuViews() {
		mainMenu = (RelativeLayout) findViewById(R.id.rlMainMenu);

		menuButton = (ImageButton) findViewById(R.id.ibMainmenuButton);
		pushSettingMenu = (RelativeLayout) findViewById(R.id.rlMainMenuSettingPush);
		noticeMenu = (RelativeLayout) findViewById(R.id.rlMainMenuNotice);
		noticeNewIcon = (ImageView) findViewById(R.id.ivMainMenuNoticeNew);
		productInfoMenu = (RelativeLayout) findViewById(R.id.rlMainMenuProductInfo);
		openSourceMenu = (RelativeLayout) findViewById(R.id.rlMainMenuOpenSource);

		// Each view is null-checked before a listener is set, so a layout without one of these
		// views does not crash here.
		if (mainMenu != null) mainMenu.setOnClickListener(this);
		if (menuButton != null) menuButton.setOnClickListener(this);
		if (pushSettingMenu != null) pushSettingMenu.setOnClickListener(this);
		if (noticeMenu != null) noticeMenu.setOnClickListener(this);
		if (productInfoMenu != null) productInfoMenu.setOnClickListener(this);
		if (openSourceMenu != null) openSourceMenu.setOnClickListener(this);
	}

	/**
	 * True if any of three checks holds: the permission notice version changed, the agreement is
	 * not stored, or the new push-agreement dialog has not been shown. checkSplashScreen uses the
	 * same three checks.
	 */
	public final boolean isPermissionMissing() {
		return PermissionAnnounceVersion.hasVersionChanged(getApplicationContext())
				|| !com.igaworks.dfinery.internal.agreement.AgreementStorage.isAgreed(this)
				|| !com.igaworks.dfinery.internal.n2.PushAgreementState.isNewAgreeDialogShown(this);
	}

	/**
	 * Synchronized with refreshBanners on this activity; it switches the menu button image and the
	 * new-notice dot together, based on whether a notice is new.
	 */
	public final synchronized void updateNoticeIcon() {
		if (com.igaworks.dfinery.internal.notice.NoticeUtil.isNoticeNew(this)) {
			if (menuButton != null) menuButton.setImageResource(R.drawable.top_more_btn_new);
			if (noticeNewIcon != null) noticeNewIcon.setVisibility(View.VISIBLE);
		} else {
			if (menuButton != null) menuButton.setImageResource(R.drawable.top_more_btn_normal);
			if (noticeNewIcon != null) noticeNewIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * 배너 새로고침 - 첫 호출은 건너뛰고 이후 호출부터 배너를 다시 불러온다.
	 */
	public final synchronized void refreshBanners() {
		if (firstLoadDone) {
			if (bannerAdapter != null) {
				// The reload steps run in order: mark as loaded, load the items, redraw, rebuild
				// the page dots, then restart auto-scroll only if the screen is not paused.
				bannerAdapter.setLoaded(true);
				bannerAdapter.loadItems();
				bannerAdapter.notifyDataSetChanged();
				bannerAdapter.setupDots();
				if (!paused.get()) {
					bannerAdapter.startAutoScroll();
				}
				bannerAdapter.setEnabled(true);

				// An item count of exactly 3 makes the no-banner placeholder visible.
				if (bannerAdapter.getItemCount() == 3) {
					findViewById(R.id.rlPlusMainNoBannerItem).setVisibility(View.VISIBLE);
				}
			}
		} else {
			firstLoadDone = true;
		}
	}

	public final void showAdItem(int position, String title) {
		try {
			ArrayList adItems = com.igaworks.dfinery.internal.banner2.ActionCache.getInstance().getRemoteItems();
			// A null or empty remote list hides the whole layer, since there is nothing to show.
			if (adItems == null || adItems.size() == 0) {
				getSupportFragmentManager().beginTransaction().hide(adLayer).commitAllowingStateLoss();
				adLayer.setCloseListener(null);
				return;
			}

			// A position past the end of the list, or an item that is not visible, leaves the layer
			// unchanged.
			if (adItems.size() > position) {
				com.igaworks.dfinery.internal.banner2.AdInfo baseAdItem = (com.igaworks.dfinery.internal.banner2.AdInfo) adItems.get(position);
				if (baseAdItem != null && baseAdItem.isVisible()) {
					adLayer.addItem(title, baseAdItem);
					return;
				}
			}
		} catch (Exception e) {
			// Any exception while reading the cache or adding the item is logged, and the layer is
			// left as it is.
			logError(TAG, e);
		}
	}

	public final void setupAdLayer() {
		// Registers this activity to receive the layer's close and no-more-show events;
		// onCheckedChanged and onClick handle them.
		adLayer = (FragmentADLayer) getSupportFragmentManager().findFragmentById(R.id.fragmentADLayer);
		adLayer.setCloseListener(this);
		adLayer.setNoMoreShowListener(this);

		IntroPreferences pref = IntroPreferences.getInstance();
		// Defaults to true, so the intro overlay shows on the first run; onCheckedChanged stores
		// false.
		boolean isFirstRun = pref.getIntroShown(getApplicationContext(), true);

		// When the ad layer feature is not active, nothing is shown and setIntroVisible is not
		// called.
		if (ActionHandler.getInstance().isActive(this, ActionHandler.TYPE_ADLAYER, true)) {
			if (isFirstRun) {
				getSupportFragmentManager().beginTransaction().show(adLayer).commitAllowingStateLoss();
				findViewById(R.id.llLayerIntro).setVisibility(View.VISIBLE);
				adLayer.setIntroVisible(true);
			} else {
				long introShownTime = pref.getIntroShownTime(getApplicationContext(), System.currentTimeMillis());
				long currentTimeInMillis = System.currentTimeMillis();
				// A stored time in the future, such as after the device clock was set back, shows
				// the intro again right away.
				if (currentTimeInMillis < introShownTime) {
					getSupportFragmentManager().beginTransaction().show(adLayer).commitAllowingStateLoss();
					findViewById(R.id.llLayerIntro).setVisibility(View.VISIBLE);
					adLayer.setIntroVisible(true);
					return;
				}

				// The threshold is six days after the stored time, with the same fields cleared on
				// both calendars so they are compared on equal terms. For example, if the intro
				// was closed on the 1st, the threshold falls on the 7th; on the 3rd the intro
				// stays hidden, and on the 8th it shows again.
				Calendar time = Calendar.getInstance();
				time.setTimeInMillis(introShownTime);
				time.add(Calendar.DAY_OF_MONTH, 6);
				time.set(Calendar.MILLISECOND, 0);
				time.set(Calendar.SECOND, 0);
				time.set(Calendar.MINUTE, 0);
				time.set(Calendar.HOUR, 0);

				Calendar now = Calendar.getInstance();
				now.setTime(new Date());
				now.set(Calendar.MILLISECOND, 0);
				now.set(Calendar.SECOND, 0);
				now.set(Calendar.MINUTE, 0);
				now.set(Calendar.HOUR, 0);

				if (now.after(time)) {
					getSupportFragmentManager().beginTransaction().show(adLayer).commitAllowingStateLoss();
					findViewById(R.id.llLayerIntro).setVisibility(View.VISIBLE);
					adLayer.setIntroVisible(true);
				} else {
					adLayer.setIntroVisible(false);
				}
			}
		}
	}

	public final void setBannerVisible(boolean isVisible) {
		bannerAdapter.setContainerExpanded(isVisible);
	}

	@Override
	public void onSessionStart(int requestCode) {
		if (requestCode == 0) {
			if (handler != null) {
				Message msg = handler.obtainMessage(10004);
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onSessionEnd(int requestCode) {
		// Reads adLayer directly, so it relies on setupAdLayer having run.
		if (adLayer.isVisibleLayer()) {
			if (handler != null) {
				Message msg = handler.obtainMessage(10005, requestCode, 0);
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onCancel(int requestCode) {
		if (handler != null) {
			// The request code travels as the message object; message 10009 ignores it and only
			// reloads the banners.
			Message msg = handler.obtainMessage(10009, Integer.valueOf(requestCode));
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onError(int http_code, int errorCode, String errorDescription) {
		if (handler != null) {
			Message msg = handler.obtainMessage(10007, http_code, errorCode, errorDescription);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onDismiss(int requestCode) {
		if (requestCode == 0) {
			if (handler != null) {
				Message msg = handler.obtainMessage(10010);
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onResult(int errorCode, int http_code, String tracking) {
		// Results are forwarded only while the ad layer is visible; message 10006 then adds the
		// item or counts a failure.
		if (adLayer.isVisibleLayer()) {
			if (handler != null) {
				Message msg = handler.obtainMessage(10006, errorCode, http_code, tracking);
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onWarning(int what, int errorCode, String url) {
		if (handler != null) {
			// Passes what as arg1, errorCode as arg2 and url as obj; message 10008 adds the item
			// at arg2 with url as its text.
			Message msg = handler.obtainMessage(10008, what, errorCode, url);
			handler.sendMessage(msg);
		}
	}

	public final void checkSplashScreen() {
		if (PermissionAnnounceVersion.hasVersionChanged(getApplicationContext())
				|| !com.igaworks.dfinery.internal.agreement.AgreementStorage.isAgreed(this)
				|| !com.igaworks.dfinery.internal.n2.PushAgreementState.isNewAgreeDialogShown(this)) {
			// Set before starting the splash, so that pending notice and link handling in
			// onCreate, onResume and onNewIntent wait for the result.
			ms = true;
			SplashMain.start(this);
		}
	}

	public final void openSettings() {
		Intent intent = new Intent(this, SettingPreferenceActivity.class);
		startActivity(intent);

		ActivityCompatHelper screenTracker = new ActivityCompatHelper();
		// Applies the transition override after each startActivity, as every open method here
		// does.
		screenTracker.overrideTransition(this, 0);
	}

	public final void openNotice(String seq) {
		Intent intent = new Intent(this, MainNoticeActivity.class);
		// Tags the notice screen with type 100; seq may be null when the notice is opened from the
		// menu.
		intent.putExtra("noti_type", 100);
		intent.putExtra("SEQ", seq);

		startActivity(intent);

		ActivityCompatHelper screenTracker = new ActivityCompatHelper();
		screenTracker.overrideTransition(this, 0);
	}

	private void openHelp() {
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);

		ActivityCompatHelper screenTracker = new ActivityCompatHelper();
		screenTracker.overrideTransition(this, 0);
	}

	private void openProductInfo() {
		Intent intent = new Intent(this, ProductInfoActivity.class);
		startActivity(intent);

		ActivityCompatHelper screenTracker = new ActivityCompatHelper();
		screenTracker.overrideTransition(this, 0);
	}

	public final void restartActivity() {
		// Starts a new instance of this screen; this instance is not finished here.
		Intent intent = new Intent(this, SAMainActivity.class);
		startActivity(intent);
	}

	public final void hideIntroLayer() {
		View layerIntro = findViewById(R.id.llLayerIntro);
		// Does nothing when the overlay is missing or already hidden.
		if (layerIntro != null && layerIntro.getVisibility() == View.VISIBLE) {
			layerIntro.setVisibility(View.GONE);
		}
	}

	public final void syncPushAgreement() {
		// Runs only until the server has confirmed the agreement once. It sends both agreement
		// values when either agreement date differs from the default "0", and missing values are
		// sent as "N".
		PreferenceStore pref = new PreferenceStore();

		boolean success = com.igaworks.dfinery.internal.n2.PushAgreementState.isPushAgreeSentToServer(getApplicationContext());
		if (!success) {
			if (!pref.getString(getApplicationContext(), "KEY_NEWSINFO_AGREEMENT_DATE", "0").contentEquals("0")
					|| !pref.getString(getApplicationContext(), "KEY_ADVERTISEMENT_AGREEMENT_DATE", "0").contentEquals("0")) {
				ArrayList<PushData> list = new ArrayList<>();
				list.add(new PushData(AGREEMENT_TYPE.NewsInfo.getValue(), pref.getString(getApplicationContext(), "KEY_NEWSINFO_AGREEMENT", "N")));
				list.add(new PushData(AGREEMENT_TYPE.EventAd.getValue(), pref.getString(getApplicationContext(), "KEY_ADVERTISEMENT_AGREEMENT", "N")));

				// The agreement is sent whenever the list holds values to report.
				if (list.size() > 0) {
					// This local handler is a PushAgreementHandler and is unrelated to the static
					// message handler field.
					PushAgreementHandler handler = new PushAgreementHandler();
					handler.sendPushAgreement(getApplicationContext(), list, new PushAgreementCallback() {
						@Override
						public void onSuccess() {
							PreferenceStore preferenceStore = new PreferenceStore();
							// Storing this flag makes isPushAgreeSentToServer true, so later
							// launches skip the send; onFailure stores nothing, so the next
							// onCreate tries again.
							preferenceStore.putBoolean(getApplicationContext(), "KEY_PUSH_AGREE_INFO_SERVER_SENT", true);
						}

						@Override
						public void onFailure() {
						}

						@Override
						public void onError(String errorCode) {
							PreferenceStore preferenceStore = new PreferenceStore();
							preferenceStore.putBoolean(getApplicationContext(), "KEY_GCM_GOOGLE_ERROR_OCCURED", true);
						}
					});
				}
			}
		}
	}

	public final void handleLaunchIntent(Intent intent) {
		String partnership = intent.getStringExtra("partnership");
		if (analyticsManager != null) {
			com.igaworks.dfinery.internal.banner2.SimOperatorInfo simOperatorInfo = com.igaworks.dfinery.internal.banner2.SimOperatorInfo.getInstance(this);

			// The category is built in two parts: the source prefix, then a registration suffix.
			// With no partnership extra it becomes "Direct_None_" plus the suffix; with
			// partnership "abc" it becomes "Partner_abc_" plus the suffix, replacing the Direct_
			// prefix.
			String category = "Direct_";
			if (partnership == null) {
				category += "None";
			} else {
				category = "Partner_" + partnership;
			}

			int isSignup = AuthJOB.REG_NONE.getJobId();
			if (isSignup == AuthJOB.REG_OK.getJobId()) {
				category += "_" + "Registered";
			} else {
				category += "_" + "NotYet";
			}

			analyticsManager.logEvent("MAIN_EXECUTION", "MAIN_DISPLAY", category, simOperatorInfo.getSimOperatorValue());
		}

		// Only noti_type 30 keeps a sequence; any other value leaves noticeSeq as it was, and
		// openPendingNotice ignores it.
		notiType = intent.getIntExtra("noti_type", -1);
		if (notiType == 30) {
			noticeSeq = intent.getStringExtra("SEQ");
		}
	}

	public final void closeActivity() {
		// Clears the pending notice type before finishing, so that a later onResume does not open
		// a notice.
		notiType = -1;
		finish();
	}

	public final void openPendingNotice() {
		if (notiType == 30) {
			openNotice(noticeSeq);
			// Reset after opening, so each pending notice opens only once.
			notiType = -1;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isAlive.set(false);
		// Marks the screen paused as well, so a late refreshBanners does not restart auto-scroll.
		paused.set(true);

		if (analyticsManager != null) {
			analyticsManager.removeListener(this);
			analyticsManager.release();
		}
		// Cleared even when it was already null, so the null checks in the click and back handlers
		// skip logging after destroy.
		analyticsManager = null;

		if (bannerAdapter != null) {
			bannerAdapter.setEnabled(false);
		}
	}

	@Override
	public void finish() {
		super.finish();

		// Reports the pause to the analytics logger when the activity finishes, not in onPause;
		// onResume reports the resume.
		AnalyticsLogger.onPause(this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent can log a new display event and replace the pending notice before the link
		// is handled.
		handleLaunchIntent(intent);

		if (!ms) {
			MPLInterfaceActivity.handlePendingLink(getApplicationContext());
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		paused.set(true);

		if (mainMenu != null) {
			// Closes the slide-in menu, so it is hidden when the user comes back.
			mainMenu.setVisibility(View.GONE);
		}

		if (bannerAdapter != null) {
			bannerAdapter.stopAutoScroll();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		paused.set(false);

		if (languageChanged) {
			languageChanged = false;
		}

		AnalyticsLogger.onResume(this);

		if (bannerAdapter != null) {
			// Auto-scroll restarts only if the adapter is still enabled; onDestroy disables it.
			if (bannerAdapter.isEnabled()) {
				bannerAdapter.startAutoScroll();
			}
		}
		// Repeats updateNoticeIcon's check here, so a notice read on another screen updates the
		// icon when the user returns.
		if (com.igaworks.dfinery.internal.notice.NoticeUtil.isNoticeNew(this)) {
			if (menuButton != null) menuButton.setImageResource(R.drawable.top_more_btn_new);
			if (noticeNewIcon != null) noticeNewIcon.setVisibility(View.VISIBLE);
		} else {
			if (menuButton != null) menuButton.setImageResource(R.drawable.top_more_btn_normal);
			if (noticeNewIcon != null) noticeNewIcon.setVisibility(View.GONE);
		}

		if (bannerAdapter != null) {
			bannerAdapter.updateRtsOffVisibility();
		}

		if (!ms) {
			openPendingNotice();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 6001:
				// A result other than RESULT_OK closes the main screen. An OK result shows the
				// deferred error dialog if one was recorded; otherwise it clears ms and runs the
				// notice and link handling that were held back.
				if (resultCode != RESULT_OK) {
					finish();
					return;
				}

				if (permissionDenied) {
					DialogActivity.show(this, 19, 1014, 7804, String.valueOf(7804));
					return;
				} else {
					ms = false;
					openPendingNotice();
					MPLInterfaceActivity.handlePendingLink(getApplicationContext());
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back presses are handled in order: close the menu, then close the intro overlay as a
		// temporary close, and only then count toward exiting.
		if (mainMenu != null && mainMenu.getVisibility() == View.VISIBLE) {
			mainMenu.setVisibility(View.GONE);
		} else if (findViewById(R.id.llLayerIntro).getVisibility() == View.VISIBLE) {
			findViewById(R.id.llLayerIntro).setVisibility(View.GONE);
			if (analyticsManager != null) {
				com.igaworks.dfinery.internal.banner2.SimOperatorInfo simOperatorInfo = com.igaworks.dfinery.internal.banner2.SimOperatorInfo.getInstance(this);
				analyticsManager.logEvent("PARTNERSHIP", "ADLAYER_CLOSE", "Temporary_" + simOperatorInfo.getCarrierCode(), simOperatorInfo.getSimOperatorValue());
			}
		} else {
			long currentTime = System.currentTimeMillis();
			long betweenTime = currentTime - lastBackPressTime;

			// Two presses within 2000 ms exit. For example, a press at 10000 ms stores 10000 and
			// shows the toast; a press at 11500 ms gives 1500 and exits. A negative gap, as after
			// a clock change, counts as a first press.
			if (0 <= betweenTime && 2000 >= betweenTime) {
				super.onBackPressed();
			} else {
				lastBackPressTime = currentTime;
				Toast.makeText(getApplicationContext(), getString(R.string.COMMON_EXIT), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Runs for any change, whether the box was checked or unchecked: it marks the intro as
		// already shown and stores now as the start of a new six-day wait for setupAdLayer.
		IntroPreferences pref = IntroPreferences.getInstance();
		pref.setIntroShown(getApplicationContext(), false);

		long introShownTime = System.currentTimeMillis();
		pref.setIntroShownTime(getApplicationContext(), introShownTime);
		findViewById(R.id.llLayerIntro).setVisibility(View.GONE);
		if (analyticsManager != null) {
			com.igaworks.dfinery.internal.banner2.SimOperatorInfo simOperatorInfo = com.igaworks.dfinery.internal.banner2.SimOperatorInfo.getInstance(this);
			analyticsManager.logEvent("PARTNERSHIP", "ADLAYER_CLOSE", "Permanently_" + simOperatorInfo.getCarrierCode(), simOperatorInfo.getSimOperatorValue());
		}
	}

	@Override
	public void onClick(View view) {
		// Each clickable view is matched by its id; an id not listed here does nothing.
		switch (view.getId()) {
			case R.id.btnLayerIntroClose:
				findViewById(R.id.llLayerIntro).setVisibility(View.GONE);
				if (analyticsManager != null) {
					com.igaworks.dfinery.internal.banner2.SimOperatorInfo simOperatorInfo = com.igaworks.dfinery.internal.banner2.SimOperatorInfo.getInstance(this);
					analyticsManager.logEvent("PARTNERSHIP", "ADLAYER_CLOSE", "Temporary_" + simOperatorInfo.getCarrierCode(), simOperatorInfo.getSimOperatorValue());
				}
				break;
			case R.id.ibMainmenuButton:
				if (mainMenu != null) mainMenu.setVisibility(View.VISIBLE);
				break;
			case R.id.rlMainMenu:
				if (mainMenu != null) mainMenu.setVisibility(View.GONE);
				break;
			case R.id.rlMainMenuSettingPush:
				openSettings();
				break;
			case R.id.rlMainMenuNotice:
				// A null sequence opens the notice screen without a specific notice.
				openNotice(null);
				break;
			case R.id.rlMainMenuProductInfo:
				openProductInfo();
				break;
			case R.id.rlMainMenuOpenSource:
				openHelp();
				break;
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getResources().updateConfiguration(newConfig, null);

		// The first call only records the language. Later calls set languageChanged when it
		// differs, for example going from "en" to "ko".
		if (currentLanguage == null) {
			currentLanguage = Locale.getDefault().getLanguage();
			return;
		}

		String locale = Locale.getDefault().getLanguage();
		if (!currentLanguage.equals(locale)) {
			currentLanguage = locale;
			languageChanged = true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static handler is created before setContentView, so requests sent during the rest of
		// setup reach this instance.
		com.igaworks.dfinery.internal.diagnostics.LogWriter.getInstance().writeReport(getApplicationContext(), null, null, -1);
		currentActivity = this;
		paused.set(false);
		isAlive.set(true);

		analyticsManager = AnalyticsManager.getInstance(getApplicationContext());
		handler = new ActivityHandler(this);

		currentLanguage = Locale.getDefault().getLanguage();

		try {
			setContentView(R.layout.samain_activity);
		} catch (Exception e) {
			logError(TAG, e);
			// If the layout cannot be inflated, the activity closes and no further setup runs.
			closeActivity();
			return;
		}

		handleLaunchIntent(getIntent());
		// May start the splash and set ms; setup still continues below.
		checkSplashScreen();

		com.igaworks.dfinery.internal.n2.PushAgreementState.checkEulaAgreeDate(getApplicationContext());
		// Without a network this shows a dialog with request code 1014 and returns before the ad
		// layer, menus, listener and banner list are set up, so those fields stay null.
		if (!isNetworkConnected(getApplicationContext())) {
			DialogActivity.show(this, 19, 1014, 7805, String.valueOf(7805));
			return;
		}

		syncPushAgreement();

		setupAdLayer();
		View layerBanner = findViewById(R.id.llPlusMain);
		layerBanner.setVisibility(View.VISIBLE);

		// The listener is registered only after the ad layer exists, because the result and
		// session-end callbacks read adLayer.
		analyticsManager.addListener(this);

		bindMenuViews();

		// Reset before the ad layer refresh is requested, so that message 10005 counts from a
		// clean value.
		adItemCount = 0;

		// When the ad layer feature is active, the cached refresh is used; otherwise the normal
		// refresh is requested.
		if (ActionHandler.getInstance().isActive(this, ActionHandler.TYPE_ADLAYER, true)) {
			analyticsManager.refreshAdLayerCached(true);
		} else {
			analyticsManager.refreshAdLayer(true);
		}

		setupBannerList();

		// Pending links are handled now only when no consent splash was started; otherwise
		// onActivityResult handles them.
		if (!ms) {
			MPLInterfaceActivity.handlePendingLink(getApplicationContext());
		}
	}
}
