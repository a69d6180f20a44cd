/*
 * Lists the user-installed apps and lets the user allow or block each one, keeping the allowed
 * package names in a user whitelist file through FWEngInterface. onCreate sets up state and views,
 * then getSetupAppList reads the predefined and user whitelists and starts a ListAsyncTask. That
 * task builds mAppList on a background thread and binds it to the grid when done. A tap on an
 * allowed app blocks it at once, but a blocked app is allowed only after a confirmation dialog;
 * mAllowAppInfo and mListViewHolder carry the tapped row into that dialog. mUserWhiteList is the
 * shared state that taps change, rows read when drawn and onPause writes back to the file.
 */
package com.telsarix.v3mobileplus.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsarix.mobilecommon.Firewall.FWEngInterface;
import com.telsarix.mobilecommon.Util.Application.ApplicationInfoManager;
import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.mobilecommon.Util.PreferenceMgr.PreferenceMgr;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.utils.UTUIMessageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * AppList 설정 관련 화면.
 */
public class V3MPlusFWSettingActivity extends Activity {

	/** 미사용 버전설정  **/
	private final String NOT_AVAILABLE_VERSION = "N/A";
	
	/** 메시지 창 */
	private AlertDialog mAlert = null;
	
	/** 접근 허가 대상 애플리케이션 정보 **/
	private AddAppItem mAllowAppInfo = null;
	
	/** 접근 설정 애플리케이션 정보 뷰 홀더 객체 **/
	private ListViewHolder mListViewHolder = null;
	
	/** 설정 관련 데이터 객체 **/
	private PreferenceMgr mPreferenceMgr = null;
	
	/** 방화벽 엔진 인터페이스 **/
	private FWEngInterface mFWInterface = null;
	
	/** 사용자가 허가한 접근 프로세스 정보 객체 **/
	private ArrayList<String> mUserWhiteList = null;
	
	/** 필수 허가된 접근 프로세스 정보 객체 **/
	private ArrayList<String> mPreDefWhiteList = null;
	
	/** 사용자 허가 Whitelist 데이터 경로 **/
	private String mUserDefinedWhiteListPath = null;
	
	/** 기본 Whitelist 데이터 경로 **/
	private String mPreDefinedWhiteListPath = null; 
	
	/** 애플리케이션 정보 객체 **/
	private ArrayList<AddAppItem> mAppList = null;

	/** 설치된 애플리케이션 목록 **/
	private GridView mAppListLayout = null;
	
	/** 설치된 애플리케이션 어뎁터 객체 **/
	private AppListAdapter mAppListAdapter = null;
	
	/** 애플리케이션 목록 로딩 작업 객체 **/
	private ListAsyncTask mListAsyncTask = null;
	
	/** 대기 창 객체 **/
	private ProgressDialog mProgressDlg = null;
	
	/**
	 * initialize must run before setDisplayLayout, because setVersionLayout reads mPreferenceMgr
	 * and setWhiteListCountLayout reads mUserWhiteList.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.v3mplussettinglayout);
		
		initialize();
		
		setDisplayLayout();
		
		getSetupAppList();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rereads both whitelists and the installed apps so the list matches the current files and
		// packages when the screen comes back.
		getSetupAppList();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getSetupAppList();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Saves the user whitelist each time the screen pauses, so taps survive even without a
		// later onDestroy.
		super.onPause();
		
		if(null != mUserWhiteList)
		{
			if(0 < mUserWhiteList.size())
			{
				mFWInterface.WriteWhitelists(mUserDefinedWhiteListPath, mUserWhiteList.toArray(new String[mUserWhiteList.size()]));
			}
			else
			{
				// An empty list passes null instead of an empty array to the engine's write call.
				mFWInterface.WriteWhitelists(mUserDefinedWhiteListPath, null);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// The screen is closed as soon as it is no longer visible.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(null != mListAsyncTask)
		{
			// cancel(true) keeps onPostExecute from running, so the task cannot bind views or
			// lists after they are released below.
			mListAsyncTask.cancel(true);
			mListAsyncTask = null;
		}
		
		//Progress Dialog Release
		if(mProgressDlg != null && mProgressDlg.isShowing())
		{
			mProgressDlg.dismiss();
			mProgressDlg = null;
		}
		
		if(null != mUserWhiteList)
		{
			//List Data Release[begin]
			mUserWhiteList.clear();
			mUserWhiteList = null;
		}
		
		if(null != mAppListAdapter)
		{
			mAppListAdapter.clear();
			mAppListAdapter = null;
		}
		
		if(null != mAppList)
		{
			mAppList.clear();
			mAppList = null;
		}
		//List Data Release[end]
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Only portrait and landscape rebuild the screen; any other orientation value returns
		// without touching the views.
		switch (newConfig.orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				break;

			case Configuration.ORIENTATION_LANDSCAPE:
				break;

			default:
				// Do Nothing
				return;
		}
		
		// setDisplayLayout inflates a fresh layout, so the adapter must be attached again to the
		// new GridView.
		setDisplayLayout();
		
		setAppListAdapter();
	}
	
	private void getSetupAppList()
	{
		// Whitelists are read first because getAllowSettingAppList uses them to filter apps and
		// mark them allowed.
		getWhiteList();
		
		// Starts a load only when none is running; onPostExecute sets mListAsyncTask back to null,
		// so later calls can start another.
		if(null == mListAsyncTask)
		{
			mListAsyncTask = new ListAsyncTask();
			mListAsyncTask.execute();
		}
	}
	
	private void setDisplayLayout()
	{
		setContentView(R.layout.v3mplussettinglayout);

		setVersionLayout();
		
		setWhiteListCountLayout();
	}
	
	private void setAppListAdapter()
	{
		// A new adapter over mAppList is built on every call, so the grid in a freshly inflated
		// layout always gets its own adapter.
		if(null != mAppListAdapter) mAppListAdapter = null;
		
		View noneAppListLayout = findViewById(R.id.noneAppListLayout);

		View appListLayout = findViewById(R.id.appExistListLayout);
		
		// An empty app list shows the message panel and hides the grid; otherwise the grid is
		// shown and filled.
		if (mAppList.size() == 0)
		{
			TextView textView = (TextView) findViewById(R.id.noneAppMsg);
			textView.setText(getResources().getString(R.string.V3MB_WTST_NONE_MSG01));
	
			noneAppListLayout.setVisibility(View.VISIBLE);
			appListLayout.setVisibility(View.GONE);
		}
		else
		{
			noneAppListLayout.setVisibility(View.GONE);
			appListLayout.setVisibility(View.VISIBLE);

			mAppListAdapter = new AppListAdapter(this, mAppList);
				
			mAppListLayout = (GridView)findViewById(R.id.appList);
			mAppListLayout.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{
					AddAppItem item = mAppListAdapter.getItem(position);
					ListViewHolder viewHolder = (ListViewHolder) v.getTag();
					
					// Going from allowed to blocked needs no confirmation: the item flag, row
					// label and whitelist change at once.
					if(true == item.isAllowed())
					{
						//접근 허가 -> 차단
						item.toggleAllowed();
							
						//접근 허가 버튼 커스터마이징.
						viewHolder.getTextAllowState().setText(getResources().getString(R.string.V3MB_MAIN_CTL02));
						viewHolder.getTextAllowState().setBackgroundDrawable(getResources().getDrawable(R.drawable.block));
						
						// Removes by package name, so the count shown below drops by one.
						mUserWhiteList.remove(item.pkgName);
						
						setWhiteListCountLayout();
						
						UTUIMessageManager.showToastMessage(
								V3MPlusFWSettingActivity.this,
								String.format(
										getResources().getString(R.string.V3MB_WTST_MSG02),
										ApplicationInfoManager.getApplicationName(V3MPlusFWSettingActivity.this,item.pkgName)
								),
								0);
					}
					else
					{
						//접근 차단 -> 허가
						mAllowAppInfo = item;
						// The tapped item and row are kept in fields because the dialog's button
						// callbacks run later and need them.
						mListViewHolder = viewHolder;
						confirmAllowedAppByDialog();
					}
				}
			});

			mAppListLayout.setAdapter(mAppListAdapter);
			mAppListAdapter.notifyDataSetChanged();
		}
	}
	
	private void setVersionLayout()
	{
		// 제품명, 버전 등 출력.
		TextView productVers = (TextView) findViewById(R.id.productVers);
		
		// Falls back to "N/A" when the preference has no stored version.
		String version = mPreferenceMgr.getStringValue("productversion",NOT_AVAILABLE_VERSION);
		
		productVers.setText(getResources().getString(R.string.V3MB_MAIN_TXT01) + version);
	
		TextView engineVers = (TextView) findViewById(R.id.engineVers);
		version = mPreferenceMgr.getStringValue("engineversion",NOT_AVAILABLE_VERSION);
		
		engineVers.setText(getResources().getString(R.string.V3MB_MAIN_TXT02) + version);
	}
	
	private void setWhiteListCountLayout()
	{
		TextView whiteCntTxt = (TextView) findViewById(R.id.allowedAppCount);
		// The count shows only user-allowed apps; predefined whitelist entries are never added to
		// mUserWhiteList.
		whiteCntTxt.setText(Integer.toString(mUserWhiteList.size()));
	}
	
	private void initialize()
	{
		mPreferenceMgr = new PreferenceMgr(this);
		
		mUserWhiteList = new ArrayList<String>();
		mPreDefWhiteList = new ArrayList<String>();
		mAppList = new ArrayList<AddAppItem>();
		
		mAppListAdapter = new AppListAdapter(this, mAppList);
		
		mProgressDlg = new ProgressDialog(this);
		mProgressDlg.setMessage(getResources().getString(R.string.V3MB_MAIN_DES03));
		
		//방화벽 엔진 인터페이스 객체 생성.
		mFWInterface = new FWEngInterface(this);
		
		// Both whitelist files live under the app's data directory in files/.
		mUserDefinedWhiteListPath = InternalManager.getAppDataDir(this) + "/files/userdefined_wl.dat";
		mPreDefinedWhiteListPath = InternalManager.getAppDataDir(this) + "/files/fwwhitelist.dat";
	}
	
	/**
	 * The user list keeps only entries that are absent from the predefined list and still
	 * installed. Example: predefined {a}, user file {a, b, c} with c uninstalled gives
	 * mUserWhiteList {b}. Since onPause writes this list back, a and c drop out of the file at the
	 * next pause.
	 */
	private void getWhiteList()
	{
		mUserWhiteList.clear();
		mPreDefWhiteList.clear();
		
		String[] ruleWhiteList;
		
		//접근 허가 리스트 생성.
		ruleWhiteList = mFWInterface.ReadWhitelists(mPreDefinedWhiteListPath);
		
		if(null != ruleWhiteList && 0 < ruleWhiteList.length)
		{
			mPreDefWhiteList = new ArrayList<String>();
			// A fresh list replaces the cleared one and receives every predefined entry.
			Collections.addAll(mPreDefWhiteList, ruleWhiteList);	
		}
		
		ruleWhiteList = mFWInterface.ReadWhitelists(mUserDefinedWhiteListPath);
		
		if(null != ruleWhiteList && 0 < ruleWhiteList.length)
		{
			for(String whiteApp : ruleWhiteList)
			{
				//필수 허가 리스트에 없는 것만..
				if(null != mPreDefWhiteList)
				{
					if(!mPreDefWhiteList.contains(whiteApp))
					{
				    	//설치되어 있는 애플리케이션만 등록.
				    	if(true == ApplicationInfoManager.isInstalledApplication(this, whiteApp))
				    	{
							mUserWhiteList.add(whiteApp);
				    	}
					}
				}
			}	
		}
	}
	
	/**
	 * Runs inside doInBackground. It keeps apps without FLAG_SYSTEM, skips this app's own package
	 * and anything on the predefined whitelist, and marks an item allowed when its package is in
	 * mUserWhiteList.
	 */
	private void getAllowSettingAppList()
	{
		if (null != mAppList) mAppList.clear();
		
		ArrayList<AddAppItem> appList = new ArrayList<AddAppItem>();
		
		// GET_UNINSTALLED_PACKAGES also returns packages that were removed but kept their data.
		List<ApplicationInfo> installedAppList = getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		
		for (ApplicationInfo appInfo : installedAppList)
		{
			if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
			{
				if(true == !getPackageName().equals(appInfo.packageName))
				{
					//유저 설치 애플리케이션 중 필수 허가 리스트에 없는 것만 ...
					if(null == mPreDefWhiteList || (null != mPreDefWhiteList && !mPreDefWhiteList.contains(appInfo.packageName)))
					{
						if(null != mUserWhiteList && mUserWhiteList.contains(appInfo.packageName))
						{
							appList.add(new AddAppItem(appInfo.packageName, true));
						}
						else
						{
							appList.add(new AddAppItem(appInfo.packageName, false));
						}
					}
	        	}
			}
		}
		
		if(0 < appList.size())
		{
			// Items are added to mAppList only after the whole scan, so the list is filled in one
			// step.
			mAppList.addAll(appList);
		}	
	}
	
	private void confirmAllowedAppByDialog()
	{
		String title = getResources().getString(R.string.COMMON_TTL_WARNING);
		String msg = String.format(getResources().getString(R.string.V3MB_WTST_MSG01),ApplicationInfoManager.getApplicationName(this, mAllowAppInfo.pkgName));
		String yesBtn = getResources().getString(R.string.COMMON_BTN_YES);
		String noBtn = getResources().getString(R.string.COMMON_BTN_NO);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Only the Yes button allows the app; No clears the pending row without changing anything.
		builder.setCancelable(true)
				.setIcon(R.drawable.warning_icon)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(yesBtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id)
					{
						//접근 차단 -> 허가 전환
						mAllowAppInfo.toggleAllowed();
						
						//접근 허가 버튼 커스터마이징.
						mListViewHolder.getTextAllowState().setText(getResources().getString(R.string.V3MB_MAIN_CTL01));
						mListViewHolder.getTextAllowState().setBackgroundDrawable(getResources().getDrawable(R.drawable.allow));
						
						mUserWhiteList.add(mAllowAppInfo.pkgName);
						
						setWhiteListCountLayout();

						// The adapter is refreshed so the grid redraws with the item now allowed.
						mAppListAdapter.notifyDataSetChanged();
						
						mAllowAppInfo = null;
						mListViewHolder = null;
					}
				})
				.setNegativeButton(noBtn, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						mAllowAppInfo = null;
						mListViewHolder = null;
					}
				});
		
		mAlert = builder.create();
		mAlert.show();
	}
	
	/**
	 * One grid row: a package name and whether it is allowed; the one-argument constructor leaves
	 * it blocked.
	 */
	private class AddAppItem
	{
		private String pkgName;
		private boolean isAllowed;

		public AddAppItem(String pkgname)
		{
			pkgName = pkgname;
		}
		
		public AddAppItem(String pkgname, boolean isallowed)
		{
			pkgName = pkgname;
			isAllowed = isallowed;
		}

		public boolean isAllowed()
		{
			return isAllowed;
		}
		
		public void setAllowed(boolean ischeck)
		{
			isAllowed = ischeck;
		}
		
		public void toggleAllowed()
		{
			isAllowed = !isAllowed;
		}
	}
	
	/**
	 * Reuses recycled row views through the ListViewHolder stored in each view's tag, so
	 * findViewById runs only when a row is first inflated.
	 */
	private class AppListAdapter extends ArrayAdapter<AddAppItem>
	{
		private LayoutInflater mInflater;

		public AppListAdapter(Context context, List<AddAppItem> list)
		{
			super(context, R.layout.applistitem, R.id.name,list);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			AddAppItem appitem = getItem(position);

			ImageView appicon = null;
			TextView name;
			TextView state;
			ImageView icon;
			
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.applistitem, null);
				
				name = (TextView) convertView.findViewById(R.id.name);
				state = (TextView) convertView.findViewById(R.id.allowStateTxt);
				icon = (ImageView) convertView.findViewById(R.id.icon);
				
				ListViewHolder holder = new ListViewHolder(name, state, icon);
				
				convertView.setTag(holder);
			}
			else
			{
				ListViewHolder holder = (ListViewHolder) convertView.getTag();
				
				name = holder.getNameTextView();
				icon = holder.getIcon();
				state = holder.getTextAllowState();
			}

			// Fills the row only when position is inside mAppList; otherwise the reused view is
			// returned as it was.
			if(!(null == mAppList || 0 == mAppList.size() || mAppList.size() <= position))
			{
				String packageName = mAppList.get(position).pkgName;
				
				if (packageName != null)
				{
					appicon = ApplicationInfoManager.getApplicationIcon(V3MPlusFWSettingActivity.this, packageName);
				}
				
				// 아이콘을 얻지 못하면 기본 아이콘 사용
				if (appicon == null)
				{
					appicon = new ImageView(V3MPlusFWSettingActivity.this);
					
					appicon.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
				}
				
				icon.setImageDrawable(appicon.getDrawable());

				String appName = ApplicationInfoManager.getApplicationName(V3MPlusFWSettingActivity.this, packageName);

				if (appName != null)
				{
					name.setText(appName);
				}
				else
				{
					name.setText(appitem.pkgName);
				}
				
				// Binding can only turn an item on: a package in mUserWhiteList is forced to
				// allowed. A blocked state comes from toggleAllowed in the click handler.
				if(true == mUserWhiteList.contains(appitem.pkgName))
				{
					appitem.setAllowed(true);
				}
				
				// The item is stored as the state label's tag.
				state.setTag(appitem);
				
				if(true == appitem.isAllowed())
				{
					state.setText(getResources().getString(R.string.V3MB_MAIN_CTL01));
					state.setBackgroundDrawable(getResources().getDrawable(R.drawable.allow));
				}
				else
				{
					state.setText(getResources().getString(R.string.V3MB_MAIN_CTL02));
					state.setBackgroundDrawable(getResources().getDrawable(R.drawable.block));
	    		}
			}
			return convertView;
		}
	}

	/**
	 * Holds a row's name, state and icon views so getView and the click handler can update a row
	 * directly.
	 */
	private static class ListViewHolder
	{
		private TextView stateText;
		private TextView name;
		private ImageView icon;

		public ListViewHolder(TextView nameView, TextView stateView, ImageView imgView)
		{
			this.stateText = stateView;
			this.name = nameView;
			this.icon = imgView;
		}

		public TextView getTextAllowState()
		{
			return stateText;
		}
		
		public TextView getNameTextView()
		{
			return name;
		}

		public ImageView getIcon()
		{
			return icon;
		}

		public void setNameTextView(TextView textView)
		{
			this.name = textView;
		}

		public void setStateTextView(TextView textView)
		{
			this.stateText = textView;
		}

		public void setImgIcon(ImageView imgView)
		{
			this.icon = imgView;
		}
	}
	
	private class ListAsyncTask extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before the scan and shows the wait dialog that onPostExecute
			// dismisses.
			mProgressDlg.show();
			
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			getAllowSettingAppList();
			
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			if(mProgressDlg != null && mProgressDlg.isShowing())
			{
				mProgressDlg.dismiss();
			}
			
			// Binds the filled list and refreshes the allowed count on the UI thread once the
			// background scan is done.
			setAppListAdapter();
			
			setWhiteListCountLayout();
			
			mListAsyncTask = null;
			
			super.onPostExecute(result);
		}
	}
}
