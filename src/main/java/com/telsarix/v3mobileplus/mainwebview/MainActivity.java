/*
 * Hosts the main web screen and routes the app's launch, agreement and notification flows around
 * it. onCreate blocks a device flagged as tampered, hands off to SAMainActivity when the remote
 * config disables this screen, and otherwise builds the WebView and its JavaScript bridges. Intent
 * extras are parsed into notiType, seq and bypassData, but pending notices and links run only once
 * eulaShowing is false, which checkEula and onActivityResult maintain. Other code reaches the UI
 * through the static handler: the request* methods post message codes that handleUiMessage turns
 * into screens or view changes.
 */
package com.telsarix.v3mobileplus.mainwebview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.analytics.UserProperty;
import com.telsarix.v3mobileplus.bigbrother.Report;
import com.telsarix.v3mobileplus.component.ReportDetectionActivity;
import com.telsarix.v3mobileplus.initialize.eulapushsetting.EulaPushSettingActivityKt;
import com.telsarix.v3mobileplus.mainnative.SAMainActivity;
import com.telsarix.v3mobileplus.phishing.PhishingReportActivity;
import com.telsarix.v3mobileplus.privacy.TermsConsentListActivity;
import com.telsarix.v3mobileplus.qrcode.QRCodeBaseActivity;
import com.telsarix.v3mobileplus.spoofing.SpoofingManager;
import com.telsarix.v3mobileplus.spoofing.SpoofingNotSupportDialog;
import com.telsarix.v3mobileplus.spoofing.SpoofingPermissionCheckActivity;
import com.igaworks.dfinery.internal.dialog.DialogFactory;
import com.igaworks.dfinery.internal.n2.PushAgreementState;
import com.igaworks.dfinery.internal.logging.AnalyticsLogger;
import com.igaworks.dfinery.internal.logging.PreferenceStore;
import com.igaworks.dfinery.internal.permission.PermissionAnnounceVersion;
import com.igaworks.dfinery.internal.web.WebBridge;
import com.igaworks.dfinery.internal.web.DeviceUtil;
import com.igaworks.dfinery.internal.config.MplConfig;
import com.igaworks.dfinery.internal.config.RemoteConfigLoader;
import com.igaworks.dfinery.internal.notice.NoticeUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Static so other components can read it without an activity reference; it is set once the web
	 * screen is built and cleared only in onDestroy.
	 */
	public static AtomicBoolean isForeground = new AtomicBoolean(false);
	/**
	 * Shared bridge of the current web screen; each initWebView replaces it, and applyBridgeExtras
	 * and the result launcher read it.
	 */
	public static WebBridge mplInterface;
	/**
	 * Stays null until initWebView runs, so the request* methods do nothing on the tamper and
	 * hand-off paths.
	 */
	public static ActivityHandler handler = null;

	public String homeUrl;
	public final String defaultUrl = "https://mobileweb.example/android/home";
	public long lastBackPressTime = 0;
	public String seq;
	public ImageButton menuButton;

	public boolean hasError = false;
	public boolean loading = false;
	/**
	 * True while a permission or agreement screen is open; pending links, notices and push sync
	 * wait until it is false.
	 */
	public AtomicBoolean eulaShowing = new AtomicBoolean();
	public WebView webView;
	public ActivityResultLauncher resultLauncher = null;
	/**
	 * Notification kind from the launch intent: 30 opens a notice, 50 opens push settings, 60
	 * opens a phishing report, and -1 means none is pending.
	 */
	public int notiType = -1;
	public int launchType = -1;
	public HashMap params = new HashMap();
	public String bypassData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		com.igaworks.dfinery.internal.diagnostics.LogWriter.getInstance().writeReport(getApplicationContext(), null, null, -1);
		handleIntent(getIntent());
		requestStoragePermission();
		RemoteConfigLoader.fetchConfig(getApplicationContext());

		// 단말 변조 여부 확인
		PreferenceStore preferenceStore = new PreferenceStore();
		// A positive stored value means the device was flagged as tampered; the app-off dialog
		// ends the activity and the early return skips all setup below.
		long date = preferenceStore.getLong(this, "pref_tempered_flag", 0);
		if (date > 0) {
			DialogFactory.INSTANCE.createAppOffDialog(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}).show(getSupportFragmentManager(), "");
			return;
		} else {
			// With the feature off, the notification extras are forwarded to the native main
			// screen and this activity closes; the reporting calls at the end still run.
			if (!RemoteConfigLoader.isCnsEnabled(this)) {
				Intent intent = new Intent(this, SAMainActivity.class);
				intent.putExtra("noti_type", notiType);
				intent.putExtra("SEQ", seq);
				startActivity(intent);
				finish();
			} else {
				setContentView(R.layout.activity_main);

				isForeground.set(true);

				PushAgreementState.checkEulaAgreeDate(getApplicationContext());

				initWebView();

				// Repeats the bridge step because handleIntent ran before the WebView existed, and
				// applyBridgeExtras returns early while webView or mplInterface is null.
				applyBridgeExtras(getIntent());

				checkEula();

				if (!eulaShowing.get()) {
					MPLInterfaceActivity.handlePendingLink(getApplicationContext());
					DeviceUtil.syncPushAgreement(this);
				}

				// The error layout is shown up front when there is no network; the retry button
				// reloads homeUrl once the network is back.
				if (!DeviceUtil.isNetworkAvailable(getApplicationContext())) {
					findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
				} else {
					webView.setVisibility(View.VISIBLE);
					findViewById(R.id.layout_error).setVisibility(View.GONE);
				}
			}
		}

		// Only reached when the tamper check did not return early.
		Report.reportPermissions();
		new UserProperty().sendAllUserProperties(this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replaces the stored intent so later getIntent calls see the new extras.
		setIntent(intent);

		checkEula();

		// Cleared before parsing so an older bypass value is not applied to the bridge again when
		// the new intent has none.
		bypassData = null;

		handleIntent(intent);

		if (!eulaShowing.get()) {
			MPLInterfaceActivity.handlePendingLink(getApplicationContext());
		}
	}

	private void handleIntent(Intent intent) {
		this.notiType = intent.getIntExtra("noti_type", -1);
		this.launchType = intent.getIntExtra("launch_type", 0);
		this.bypassData = intent.getStringExtra("bypass");

		applyBridgeExtras(intent);

		// Only a notice launch carries SEQ; handlePendingNoti opens it later, once the agreement
		// screens are closed.
		if (notiType == 30) {
			this.seq = intent.getStringExtra("SEQ");
		}

		// The phishing report opens at once and does not wait for eulaShowing.
		if (notiType == 60) {
			// phishing report activity
			Intent phishingIntent = new Intent(MainActivity.this, PhishingReportActivity.class);

			String alarm_data = intent.getStringExtra("alarm_data");
			if (!TextUtils.isEmpty(alarm_data))
				phishingIntent.putExtra("alarm_data", alarm_data);

			startActivity(phishingIntent);
		}
	}

	private void applyBridgeExtras(Intent intent) {
		if (webView == null || mplInterface == null) return;

		// When both values are present, campaignCode is applied last, so its setBypassType call
		// wins over bypassData.
		if (bypassData != null) {
			mplInterface.setBypassType(bypassData);
		}

		String campaignCode = intent.getStringExtra("campaignCode");
		if (campaignCode != null) {
			mplInterface.setBypassType(campaignCode);
			mplInterface.setCampaignCode(campaignCode);
		}
	}

	/**
	 * Each kind is handled once: notiType is reset to -1, so later calls from onResume or
	 * onActivityResult do nothing.
	 */
	private void handlePendingNoti() {
		if (this.notiType == 30) {
			DeviceUtil.openNotice(this, this.seq);
			this.notiType = -1;
		} else if (this.notiType == 50) {
			DeviceUtil.openPushSettings(this);
			this.notiType = -1;
		}
	}

	private void initWebView() {
		handler = new ActivityHandler(this);

		String baseUrlType = MplConfig.getInstance().getWebviewMainBaseUrl(this);
		// An empty or null configured address falls back to defaultUrl.
		if (baseUrlType != null && !baseUrlType.contentEquals("")) {
			homeUrl = baseUrlType;
		} else {
			homeUrl = defaultUrl;
		}

		menuButton = (ImageButton) findViewById(R.id.ibMainmenuButton);
		if (menuButton != null) menuButton.setOnClickListener(this);

		Button retryButton = findViewById(R.id.btn_main_retry);
		if (retryButton != null) retryButton.setOnClickListener(this);

		// The launcher is registered while onCreate runs, as the activity result API needs; on any
		// result it passes the bridge's stored errorCode back to the page.
		resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
			WebBridge webBridge = mplInterface;
			if (webBridge != null) {
				webBridge.notifyCloseResult(webBridge.errorCode);
			}
		});

		webView = findViewById(R.id.webview_main);
		if (webView != null) {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			mplInterface = new WebBridge(this, webView);
			mplInterface.setResultLauncher(resultLauncher);
			// The page calls native code through the names MPLWebInterface and
			// AnalyticsWebInterface.
			webView.addJavascriptInterface(mplInterface, "MPLWebInterface");
			webView.addJavascriptInterface(new com.igaworks.dfinery.internal.n2.AnalyticsWebInterface(this), "AnalyticsWebInterface");

			webView.getSettings().setSupportMultipleWindows(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			MainWebViewClient client = new MainWebViewClient(this, new MainWebViewClient.PageListener() {
				@Override
				public void onPageStarted2() {
					// Only the first start of a load clears the error flag, so an error raised
					// earlier in the same load is kept.
					if (!getLoading(MainActivity.this)) {
						setLoading(MainActivity.this, true);
						setHasError(MainActivity.this, false);
					}
				}

				@Override
				public void onPageFinished2() {
					View errView = findViewById(R.id.layout_error);
					// Visibility changes only if a load was in progress, so extra finish callbacks
					// leave the views as they are.
					if (getLoading(MainActivity.this)) {
						if (!getHasError(MainActivity.this)) {
							errView.setVisibility(View.INVISIBLE);
							getWebView(MainActivity.this).setVisibility(View.VISIBLE);
						} else {
							errView.setVisibility(View.VISIBLE);
							getWebView(MainActivity.this).setVisibility(View.INVISIBLE);
						}
					}
					setLoading(MainActivity.this, false);
				}

				@Override
				public void onError(int errorCode) {
					setHasError(MainActivity.this, true);
				}
			});
			webView.setWebViewClient(client);
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
					// A message obtained fresh from the view's handler carries an empty bundle, so
					// url is null unless that handler puts data in it; the popup branch then
					// handles the new window.
					String url = view.getHandler().obtainMessage().getData().getString("url");
					if (url != null) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						view.getContext().startActivity(intent);
					} else {
						// the new window only hands the first loaded address over to an outside app
						WebView popupView = new WebView(MainActivity.this);
						popupView.setWebViewClient(new WebViewClient() {
							@Override
							public void onPageStarted(WebView pageView, String pageUrl, Bitmap favicon) {
								super.onPageStarted(pageView, pageUrl, favicon);
								try {
									Intent intent;
									if (!pageUrl.startsWith("intent://") && !pageUrl.startsWith("market://")) {
										intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
									} else {
										intent = Intent.parseUri(pageUrl, Intent.URI_INTENT_SCHEME);
									}
									intent.addCategory(Intent.CATEGORY_BROWSABLE);
									intent.setComponent(null);
									intent.setSelector(null);
									pageView.getContext().startActivity(intent);
								} catch (Exception ignored) {
								}
							}
						});
						((WebView.WebViewTransport) resultMsg.obj).setWebView(popupView);
						resultMsg.sendToTarget();
					}
					return true;
				}

				@Override
				public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
					return true;
				}
			});

			View errView = findViewById(R.id.layout_error);
			webView.setTag(errView);
			webView.loadUrl(homeUrl);
		}
	}

	/**
	 * Posts message 10017 so handleUiMessage picks the menu icon on the handler's thread.
	 */
	public static void requestMenuIconUpdate() {
		ActivityHandler handler = MainActivity.handler;
		if (handler != null) {
			Message msg = handler.obtainMessage(10017, 0, 0);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Posts message 10015 with actionType in arg1 and payload in obj; handleUiMessage reads the
	 * payload as a notice SEQ, a web address or a number, depending on the action.
	 */
	public static void requestAction(int actionType, String payload) {
		ActivityHandler handler = MainActivity.handler;
		if (handler != null) {
			Message msg = handler.obtainMessage(10015, actionType, 0, payload);
			handler.sendMessage(msg);
		}
	}

	public static void requestErrorState() {
		ActivityHandler handler = MainActivity.handler;
		if (handler != null) {
			Message msg = handler.obtainMessage(10018, 0, 0);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Sets eulaShowing, which decides whether onCreate, onNewIntent and onResume may run pending
	 * links and notices.
	 */
	private void checkEula() {
		// A changed permission notice takes priority; the agreement check is not made in this
		// branch.
		if (PermissionAnnounceVersion.hasVersionChanged(this.getApplicationContext())) {
			PermissionAnnounceVersion.openPermissionSettings(this);
			this.eulaShowing.set(true);
		} else {
			// 초기실행여부 체크
			PreferenceStore preferenceStore = new PreferenceStore();
			preferenceStore.putBoolean(getApplicationContext(), "is_initialized", true);

			if (!com.igaworks.dfinery.internal.agreement.AgreementStorage.isAgreed(this)) {

				// Both paths open the same screen; the request code, 1001 or 45536, picks how
				// onActivityResult treats its result.
				if (PushAgreementState.isNewAgreeDialogShown(this)) {
					Intent i = new Intent(this, EulaPushSettingActivityKt.class);
					startActivityForResult(i, 1001);

					Toast.makeText(this, getResources().getString(R.string.VMP_EULA_TOAST01), Toast.LENGTH_LONG).show();
				} else {
					Intent i = new Intent(this, EulaPushSettingActivityKt.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivityForResult(i, 45536);
				}
				this.eulaShowing.set(true);
			} else {
				this.eulaShowing.set(false);
			}
		}
	}

	public final void requestStoragePermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
		}
	}

	/**
	 * Runs on the thread of the handler, which initWebView creates while onCreate runs.
	 */
	public void handleUiMessage(Message msg) {
		switch (msg.what) {
			case 10015: {
				int actionType = msg.arg1;
				// Actions 9, 12 and 11 open ReportDetectionActivity with report_type 1, 2 and 3;
				// action 11 instead opens SpoofingNotSupportDialog when the device type is not 1.
				switch (actionType) {
					case 4:
						String seq = (String) msg.obj;
						DeviceUtil.openNotice(this, seq);
						break;
					case 3:
						DeviceUtil.openPushSettings(this);
						break;
					case 5:
						DeviceUtil.openProductInfo(this);
						break;
					case 7:
						String url = (String) msg.obj;
						DeviceUtil.openWebPage(this, url);
						break;
					case 9: {
						Intent spoofingIntent = new Intent(MainActivity.this, ReportDetectionActivity.class);
						spoofingIntent.putExtra("report_type", 1);
						spoofingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(spoofingIntent);
					}
					break;
					case 12: {
						Intent phishingIntent = new Intent(MainActivity.this, ReportDetectionActivity.class);
						phishingIntent.putExtra("report_type", 2);
						phishingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(phishingIntent);
					}
					break;
					case 11: {
						int spoofType = SpoofingManager.getInstance().getDeviceType(this);
						Intent browserIntent = null;

						if (spoofType != 1) {
							browserIntent = new Intent(MainActivity.this, SpoofingNotSupportDialog.class);
						} else {
							browserIntent = new Intent(MainActivity.this, ReportDetectionActivity.class);
						}
						browserIntent.putExtra("report_type", 3);
						browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(browserIntent);
					}
					break;
					case 14: {
						// The payload must be a decimal integer string, because parseInt throws on
						// any other text.
						int type = Integer.parseInt((String) msg.obj);
						Intent intent = new Intent(this, SpoofingPermissionCheckActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("options", type);
						startActivity(intent);
					}
					break;
					case 13: {
						Intent QRCodeintent = new Intent(MainActivity.this, QRCodeBaseActivity.class);
						QRCodeintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(QRCodeintent);
					}
					break;

					case 15:
						Intent termsConsentIntent = new Intent(MainActivity.this, TermsConsentListActivity.class);
						termsConsentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(termsConsentIntent);
						break;
					case 16:
						DeviceUtil.openBrowser(this, (String) msg.obj);
						break;
					default:
						break;
				}
			}
			break;
			case 10017:
				if (NoticeUtil.isNoticeNew(this)) {
					if (menuButton != null) {
						menuButton.setImageResource(R.drawable.top_more_btn_new);
					}
				} else {
					if (menuButton != null) {
						menuButton.setImageResource(R.drawable.top_more_btn_normal);
					}
				}
				break;
			// Shows the error layout over the page whatever the current load state is.
			case 10018:
				View errLayout = findViewById(R.id.layout_error);
				webView.setVisibility(View.INVISIBLE);
				errLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes not listed here are ignored.
		switch (requestCode) {
			case 8901:
				if (resultCode != Activity.RESULT_OK)
					finish();
				break;

			// An OK result repeats the agreement branch of checkEula; any other result closes the
			// activity.
			case 7001:
				if (resultCode == Activity.RESULT_OK) {
					PreferenceStore preferenceStore = new PreferenceStore();
					preferenceStore.putBoolean(this, "is_initialized", true);

					if (!com.igaworks.dfinery.internal.agreement.AgreementStorage.isAgreed(this)) {

						if (PushAgreementState.isNewAgreeDialogShown(this)) {
							Intent i = new Intent(this, EulaPushSettingActivityKt.class);
							startActivityForResult(i, 1001);

							Toast.makeText(this, getResources().getString(R.string.VMP_EULA_TOAST01), Toast.LENGTH_LONG).show();
						} else {
							Intent i = new Intent(this, EulaPushSettingActivityKt.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivityForResult(i, 45536);
						}
						this.eulaShowing.set(true);
					} else {
						// compareAndSet changes the flag only if a screen was marked as showing.
						this.eulaShowing.compareAndSet(true, false);

						handlePendingNoti();
					}
				} else
					finish();
				break;

			case 1001:
				if (resultCode == Activity.RESULT_OK) {
					this.eulaShowing.compareAndSet(true, false);

					handlePendingNoti();
				} else
					finish();
				break;

			// Unlike 1001, any result other than RESULT_CANCELED counts as accepted here.
			case 45536:
				if (resultCode != Activity.RESULT_CANCELED) {
					this.eulaShowing.set(false);
					DeviceUtil.syncPushAgreement(this);
					handlePendingNoti();
				} else
					finish();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// On the home page, on an unknown address or after an error, back acts as exit; on any
		// other page it goes back in the web history.
		if (webView.getUrl() == null || webView.getUrl().startsWith(homeUrl) || hasError) {
			long curTime = System.currentTimeMillis();
			long gapTime = curTime - lastBackPressTime;

			// Exits only on a second press within 2000 ms: with the previous press at 10,000 and a
			// new one at 11,500, the gap of 1,500 exits, while a gap of 2,500 shows the toast and
			// restarts the timer. The first press always sees a large gap because
			// lastBackPressTime starts at 0.
			if (0 <= gapTime && 2000 >= gapTime) {
				super.onBackPressed();
			} else {
				if (mplInterface != null) {
					mplInterface.notifyBackPressed();
				}
				lastBackPressTime = curTime;
				Toast.makeText(getApplicationContext(), getString(R.string.COMMON_EXIT), Toast.LENGTH_LONG).show();
			}
		} else {
			webView.goBack();
		}
	}

	@Override
	public void onClick(View v) {
		// Retry reloads only when the network is available; otherwise the error layout stays as it
		// is.
		switch (v.getId()) {
			case R.id.ibMainmenuButton:
				DeviceUtil.openMainMenu(this);
				overridePendingTransition(0, 0);
				break;
			case R.id.btn_main_retry: {
				if (DeviceUtil.isNetworkAvailable(getApplicationContext())) {
					webView.loadUrl(homeUrl);
				}
			}
			break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		AnalyticsLogger.onResume(this);

		requestMenuIconUpdate();

		// Only once no agreement screen is open, so pending notices and links open after the
		// agreement.
		if (!eulaShowing.get()) {
			handlePendingNoti();
			MPLInterfaceActivity.handlePendingLink(getApplicationContext());
		}

		// Calls the page's own refresh function on every resume.
		if (webView != null)
			webView.loadUrl("javascript:refresh()");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static handler is not cleared here; it holds only a weak reference to this activity.
		isForeground.set(false);
	}

	/**
	 * The weak reference lets a destroyed activity be collected while messages are still queued;
	 * messages that arrive after that are dropped.
	 */
	public static class ActivityHandler extends Handler {
		public final WeakReference activityRef;

		public ActivityHandler(MainActivity activity) {
			activityRef = new WeakReference(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			MainActivity activity = (MainActivity) activityRef.get();
			if (activity != null) {
				activity.handleUiMessage(msg);
			}
		}
	}

	/**
	 * Static accessors let the page listener read and write this activity's state through an
	 * explicit instance.
	 */
	public static boolean getHasError(MainActivity activity) {
		return activity.hasError;
	}

	public static void setHasError(MainActivity activity, boolean hasError) {
		activity.hasError = hasError;
	}

	public static boolean getLoading(MainActivity activity) {
		return activity.loading;
	}

	public static void setLoading(MainActivity activity, boolean loading) {
		activity.loading = loading;
	}

	public static WebView getWebView(MainActivity activity) {
		return activity.webView;
	}
}
