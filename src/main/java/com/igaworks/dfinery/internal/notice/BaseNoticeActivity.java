/*
 * Hosts a WebView that shows either a single notice page or a notice list, with a retry panel for
 * failed loads. onCreate reads the launch extras into notiType and seq. initViews then builds the
 * URL and wires a NoticeWebViewClient whose callbacks toggle the retry controls, and it loads the
 * page only when the network is up. The static baseUrl and the per-instance notiType and seq
 * decide every load, including retries and new-intent reloads. Back and home navigation depend on
 * notiType and on the client's error flag.
 */
package com.igaworks.dfinery.internal.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.mainmenu.notice.NoticeWebView;
import com.telsarix.v3mobileplus.utils.RemoteUtil;
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper;

public abstract class BaseNoticeActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Created in initViews; onBackPressed and onClick read its error flag, so both rely on
	 * initViews having run.
	 */
	public NoticeWebViewClient webViewClient;
	/**
	 * Holds the mode reported by onActionModeStarted so that onPause can close it.
	 */
	public ActionMode actionMode;

	public TextView retryText;
	public ImageView retryImage;
	public Button retryButton;
	public NoticeWebView noticeWebView;
	public String seq;
	/**
	 * Static, so one value is shared by all instances. initViews sets it only when notiType is
	 * 100; other types load whatever value was stored before.
	 */
	public static String baseUrl;
	/**
	 * Set by readIntent: 100 when the launch intent lacks the extra, and 0 only if no intent was
	 * read.
	 */
	public int notiType = 0;

	public final void reload() {
		// Intentionally empty.
	}

	/**
	 * Clears the reference after finishing, so a second call does nothing.
	 */
	public final void finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
			actionMode = null;
		}
	}

	/**
	 * Example for type 100 with seq "7": the page loaded is the remote server URL followed by
	 * "/notice/7".
	 */
	public final void initViews() {
		if (notiType == 100) {
			String serverUrl = RemoteUtil.INSTANCE.getServerUrl();

			baseUrl = serverUrl + "/notice";
		}


		retryText = findViewById(R.id.text_main_retry);
		retryImage = findViewById(R.id.image_main_retry);
		retryButton = findViewById(R.id.btn_main_retry);
		if (retryButton != null) {
			retryButton.setOnClickListener(this);
		}

		noticeWebView = findViewById(R.id.webview_notice);

		// A page start hides the retry controls; a finish shows them again unless the view is
		// still retrying.
		webViewClient = new NoticeWebViewClient(new NoticeWebViewClient.Callback() {
			@Override
			public void onPageLoadStart() {
				setLoading(true);
			}

			@Override
			public void onPageLoadFinish() {
				setLoading(noticeWebView.isRetrying());
				if (notiType == 100 && !webViewClient.hasError())
					reload();
			}
		});

		if (noticeWebView != null) {
			noticeWebView.getSettings().setJavaScriptEnabled(true);
			noticeWebView.setWebViewClient(webViewClient);

			View layout = findViewById(R.id.layout_notice_error);

			noticeWebView.setVisibility(View.INVISIBLE);

			// The error layout is kept as the view's tag because NoticeWebViewClient reads it back
			// from there to swap visibility between the page and the error layout.
			noticeWebView.setTag(layout);

			// When offline, nothing is loaded; the error layout and retry message are shown
			// instead, and the retry button loads the page later.
			if (NoticeUtil.isNetworkConnected(getApplicationContext())) {
				if(notiType == 100){
					noticeWebView.loadUrl(baseUrl + "/" + seq);
				}else{
					noticeWebView.loadUrl(baseUrl);
					noticeWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
				}
			} else {
				if (layout != null) {
					if (retryButton != null && retryImage != null && retryText != null) {
						layout.setVisibility(View.VISIBLE);
						retryButton.setVisibility(View.VISIBLE);
						retryImage.setVisibility(View.VISIBLE);
						retryText.setVisibility(View.VISIBLE);
						retryText.setText(getString(R.string.BORD_LIST_DES02));
					}
				}
			}
		}
	}

	/**
	 * A missing extra defaults notiType to 100; a null intent leaves notiType and seq unchanged.
	 */
	public final void readIntent(Intent intent) {
		if (intent != null) {
			notiType = intent.getIntExtra("noti_type", 100);
			readSeq(intent);
		}
	}

	/**
	 * A missing SEQ becomes an empty string, so a type 100 URL then ends in "/notice/".
	 */
	public final void readSeq(Intent intent) {
		seq = intent.getStringExtra("SEQ");

		if (seq == null) {
			seq = "";
		}
	}

	/**
	 * Runs through runOnUiThread so it can be called from any thread; the three retry views must
	 * already have been found, which initViews does.
	 */
	public final void setLoading(final boolean state) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (state) {
					retryButton.setVisibility(View.INVISIBLE);
					retryImage.setVisibility(View.INVISIBLE);
					retryText.setVisibility(View.INVISIBLE);
				} else {
					retryButton.setVisibility(View.VISIBLE);
					retryImage.setVisibility(View.VISIBLE);
					retryText.setVisibility(View.VISIBLE);
					retryText.setText(getString(R.string.BORD_LIST_DES02));
				}
			}
		});
	}

	/**
	 * Must run after setContentView because it finds the toolbar in the inflated layout;
	 * updateTitle at the end needs the action bar installed here.
	 */
	private void setupToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		updateTitle();
	}

	/**
	 * Only type 100 gets a fixed title; other types keep the default.
	 */
	public final void updateTitle() {
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			if (notiType == 100) {
				actionBar.setTitle(getString(R.string.PLUS_HOME_LNK07));
			}
		}
	}

	@Override
	public void finish() {
		super.finish();

		// Applied after finishing; onCreate applies the counterpart with argument 0.
		new ActivityCompatHelper().overrideTransition(this, 1);
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
		super.onActionModeStarted(mode);

		this.actionMode = mode;
	}

	@Override
	public void onBackPressed() {
		String currentUrl;

		// Falls back to default back handling when the views were never set up or no page has
		// loaded yet.
		if (noticeWebView == null || webViewClient == null) {
			super.onBackPressed();
			return;
		}

		currentUrl = noticeWebView.getUrl();

		if (currentUrl == null) {
			super.onBackPressed();
			return;
		}

		// Only type 101 steps back through WebView history, and only when the current URL is not
		// baseUrl and there is no error. For example, type 101 on a linked page goes back one
		// page.
		if (notiType != 101 || currentUrl.equals(baseUrl) || webViewClient.hasError()) {
			super.onBackPressed();
		} else {
			noticeWebView.goBack();
		}
	}

	@Override
	public void onClick(View view) {
		// Clears the error flag before reloading; when offline, the tap does nothing.
		if (view.getId() == R.id.btn_main_retry) {
			if (NoticeUtil.isNetworkConnected(getApplicationContext()) == true) {
				webViewClient.clearError();

				if(notiType == 100){
					noticeWebView.loadUrl(baseUrl + "/" + seq);
				}else{
					noticeWebView.loadUrl(baseUrl);
				}

			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Extras are read before setContentView and initViews because the URL and the title depend
		// on notiType and seq.
		readIntent(getIntent());
		super.onCreate(savedInstanceState);

		new ActivityCompatHelper().overrideTransition(this, 0);

		setContentView(R.layout.activity_base_notice);

		initViews();
		setupToolbar();

		// Viewing the screen clears the new-notice flag that NoticeUtil.isNoticeNew reports.
		NoticeUtil.markNoticeRead(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		noticeWebView.cancelRetry();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Only seq is re-read; notiType keeps the value from the first launch, so the reload uses
		// the existing type.
		readSeq(intent);

		if (noticeWebView != null){

			if(notiType == 100){
				noticeWebView.loadUrl(baseUrl + "/" + seq);
			}else{
				noticeWebView.loadUrl(baseUrl);
			}

		}

		NoticeUtil.markNoticeRead(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Type 101 closes the screen outright; other types go through onBackPressed's
			// handling.
			if (notiType == 101) {
				finish();
			} else {
				onBackPressed();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Closes any open action mode before the activity leaves the foreground.
		finishActionMode();
	}
}
