/*
 * Shows the apps flagged by real-time scanning and lets the user uninstall them. On each resume it
 * reloads the saved detection list from DETECT_RESULT_LIST_FILE into mMalInfoArray, then merges
 * "rts.lst" into it, and switches between the malware layout and the no-malware layout.
 * mMalInfoArray is the list behind the adapter, and every step edits it in place. Uninstalls start
 * from the delete-all button or a row's button, and entries whose apps are gone are dropped when
 * the window regains focus. When the list comes out empty, the running real-time scan service gets
 * an extra "realtimescan" of 3, and the scan alert and status-bar entry are cleared.
 */
package com.telsarix.v3mobileplus.antivirus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsarix.mobilecommon.AntiVirus.AVDetectedItem;
import com.telsarix.mobilecommon.AntiVirus.AVRTSService;
import com.telsarix.mobilecommon.AntiVirus.AVScanInfoData;
import com.telsarix.mobilecommon.Util.Application.ApplicationInfoManager;
import com.telsarix.mobilecommon.Util.Internal.InternalManager;
import com.telsarix.mobilecommon.Util.ServiceUtil;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.main.V3MPlusFWSettingActivity;

import java.util.ArrayList;

public class V3MPlusAVRTSResultActivity extends Activity {

    boolean mIsRemainedMalWare = false;
	ListView mMalwareListLayout = null;
	AVMalwareListAdapter mMalwareListAdapter = null;
	/**
	 * The same list object is handed to the adapter in createNewInstance, so methods change it in
	 * place (clear, addAll, add, remove) and then call notifyDataSetChanged for the rows to
	 * follow.
	 */
	ArrayList<AVDetectedItem> mMalInfoArray = null;
	AVScanInfoData mScanInfoData = null;
	V3MPlusAVInterface mAVInterface = null;
	private AlertDialog mAlert = null;
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// Masking keeps only the launched-from-history bit, so the equality test below holds only
		// when that bit is set.
		int nStartFlag = getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;

		// Relaunched from the recent apps list: open the firewall settings screen instead.
		if(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY == nStartFlag)
		{
			Intent intentFWSetting = new Intent(this, V3MPlusFWSettingActivity.class);
			intentFWSetting.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intentFWSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentFWSetting.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(intentFWSetting);

			// Returning here skips the layout, the fields and the service reset for this launch.
			finish();

			return;
		}

		setContentView(R.layout.avrtsscanresult);
		
		// Must run before onResume, whose list methods use the fields created here.
		createNewInstance();

		resetRTSData();

		setButton();
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	
    	super.onNewIntent(intent);
    	
    }
    
    @Override
	protected void onResume() {
		super.onResume();
	
		// The saved list is loaded first and "rts.lst" is merged into it, so a package in both
		// keeps its saved entry with the newer path. Example: saved holds A at /x, and rts.lst
		// holds A at /y and B; the result is A at /y plus B if B is installed.
		getMalwareList();

		setMalwareList("rts.lst");

		if(0 == mMalInfoArray.size())
		{
			resetRTSData();
		}

		refreshScanResultLayout();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Only a non-empty list is written, so an empty list leaves the file as it was.
		if( mMalInfoArray != null && mMalInfoArray.size() > 0)
		{
			mScanInfoData.saveArrayToFile(mMalInfoArray, AVProductValue.DETECT_RESULT_LIST_FILE);	
		}
	}
	

	@Override
	protected void onStop() {
		super.onStop();

		if( mMalInfoArray != null )
		{
			// With nothing left to show, the activity ends instead of staying in the background.
			if( mMalInfoArray.size() <= 0)
			{
				finish();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Regaining focus, for example after an uninstall prompt closes, is when uninstalled apps
		// get pruned. The null check covers the Yes handler of the back-key dialog, which sets the
		// list to null.
		if(true == hasFocus && null != mMalInfoArray){

			updateListBoxData();

			refreshScanResultLayout();
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bRet = false;

		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() >= 0))
		{
            // The saved list file is removed on every back press, before deciding whether to close
            // at once or to ask.
            InternalManager.deleteFileFromInternal(this, AVProductValue.DETECT_RESULT_LIST_FILE);

            if( mMalInfoArray.size() <= 0 )
            {
                finish();
            }
            else
            {
			    checkBackKeyDialog();
            }

			// Returning true stops the default back handling from also finishing the activity.
			bRet = true;
		}

		else
		{
			bRet = super.onKeyUp(keyCode, event);
		}

		return bRet;
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the two orientations re-inflate the layout. New views need the button listener
        // again, and updateListBoxData ends in refreshScanResultLayout, which binds the adapter to
        // the new ListView.
        switch(newConfig.orientation) {
        case Configuration.ORIENTATION_LANDSCAPE:
        case Configuration.ORIENTATION_PORTRAIT:
        	setContentView(R.layout.avrtsscanresult);
        	setButton();
        	updateListBoxData();
            break;
        }
    }
	
	private void createNewInstance()
	{
		mScanInfoData = new AVScanInfoData(this);
		mAVInterface = new V3MPlusAVInterface(this);
		mMalInfoArray = new ArrayList<AVDetectedItem>();
		// The resource id 0 is not used for rows, because getView inflates its own row layout.
		mMalwareListAdapter = new AVMalwareListAdapter(this, 0, mMalInfoArray);

	}
	
	private void setButton()
	{
		Button deleteAll = (Button) findViewById(R.id.delAllBtn);
		deleteAll.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) { 
				
				// Only installed apps with mFileType 0 get an uninstall request here. The list
				// itself is not changed; pruning happens in updateListBoxData once focus returns.
				int size = mMalInfoArray.size();

				for(int i = 0; i < size; i++)
				{
					if(( 0 == mMalInfoArray.get(i).mFileType) && true == ApplicationInfoManager.isInstalledApplication(V3MPlusAVRTSResultActivity.this, mMalInfoArray.get(i).mPackageName))
					{
						ApplicationInfoManager.uninstallApp(V3MPlusAVRTSResultActivity.this,
							mMalInfoArray.get(i).mPackageName);
					}
				}

			}			
		});
	}
	
	private void resetRTSData() {
		
		// The intent is sent only to a service that is already running, so this never starts the
		// service.
		if (true == ServiceUtil.isServiceRunning(this, AVRTSService.class.getCanonicalName()))
		{
			Intent rtsService = new Intent(V3MPlusAVRTSResultActivity.this, AVRTSService.class);
			rtsService.putExtra("realtimescan", 3);
			startService(rtsService);
		}
	}
	
	private void refreshScanResultLayout()
	{		
		if(0 < mMalInfoArray.size())
		{
			setScanResultListAdapter();
			
			TextView mRTSResultTxt = (TextView) findViewById(R.id.rtsResultTtl01);
			// The detection count is formatted into the title string.
			mRTSResultTxt.setText(String.format(getResources().getString(R.string.MLPT_NTFC_BRMR_TTL01), mMalInfoArray.size()));
			
			View avMalResultLayout = findViewById(R.id.avMalResultLayout);
			avMalResultLayout.setVisibility(View.VISIBLE);
			
			View avNomalResultLayout = findViewById(R.id.avnomalResultLayout);
			avNomalResultLayout.setVisibility(View.GONE);
		}	
		else
		{
			mAVInterface.clearScanResultAlert();
			mAVInterface.cleanMalwareStatusBar();
			
			View avMalResultLayout = findViewById(R.id.avMalResultLayout);
			avMalResultLayout.setVisibility(View.GONE);
			
			View avNomalResultLayout = findViewById(R.id.avnomalResultLayout);
			avNomalResultLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void setScanResultListAdapter()
	{
		// The ListView is looked up on every call because a configuration change replaces the
		// views.
		mMalwareListLayout = (ListView)findViewById(R.id.scanResultList);
    	
    	mMalwareListLayout.setAdapter(mMalwareListAdapter);
    	
    	mMalwareListAdapter.notifyDataSetChanged();
	}
	
	private void getMalwareList() {
		
		// Clearing and refilling keeps the same list object that the adapter holds.
		mMalInfoArray.clear();
		
		mMalInfoArray.addAll(mScanInfoData.getArrayFromFile(AVProductValue.DETECT_RESULT_LIST_FILE));
		
		mMalwareListAdapter.notifyDataSetChanged();
	}

	private void setMalwareList(String rListFile) {

	    	ArrayList<AVDetectedItem> new_MalInfoArray = new ArrayList<AVDetectedItem>();
			int nNewListCount = 0;

			// The empty list created above is replaced at once by the list read from the file.
			new_MalInfoArray = mScanInfoData.getArrayFromFile(rListFile);

	    	for( int i = 0; i < new_MalInfoArray.size(); i++)
	    	{
	    		boolean newItem = true;

				for( int j = 0; j < mMalInfoArray.size(); j++)
				{

					// Entries are matched by package name, and a current entry with a null name
					// never matches.
					if( null != mMalInfoArray.get(j).mPackageName && true == mMalInfoArray.get(j).mPackageName.equals(new_MalInfoArray.get(i).mPackageName) )
					{
						// The path is copied before the installed check below, so an existing
						// entry gets the newer path even if its app is no longer installed.
						mMalInfoArray.get(j).mFilePath = new_MalInfoArray.get(i).mFilePath;
						newItem = false;

						break;
					}

				}

                // An entry whose app is not installed is skipped; the merge goes on with the
                // later entries in the file.
                if( false == ApplicationInfoManager.isInstalledApplication(this,
                    new_MalInfoArray.get(i).mPackageName))
                {
                    continue;
                }

				if( true == newItem )
				{
					mMalInfoArray.add(new_MalInfoArray.get(i));
					nNewListCount++;
				}

	    	}

			mMalwareListAdapter.notifyDataSetChanged();
			
			refreshScanResultLayout();
	}
	
	private boolean updateListBoxData() {

		// Drop detected apps that are no longer installed.
		boolean avBack = false;



		// After a removal, i is stepped back so the element shifted into slot i is checked too.
		// Example: with [A, B, C] and A uninstalled, A is removed, i goes to -1 and then to 0, so
		// B is checked next.
		for (int i = 0; i < mMalInfoArray.size(); i++)
		{
			// Only package entries (mFileType 0) with a name are pruned; other entries stay.
			if (null != mMalInfoArray.get(i).mPackageName && 0 == mMalInfoArray.get(i).mFileType)
			{

				if (false == ApplicationInfoManager.isInstalledApplication(this, mMalInfoArray.get(i).mPackageName))
				{
					mMalInfoArray.remove(i);
					i--;
				}

			}
		}

		if(0 == mMalInfoArray.size())
		{
			avBack = true;
		}

		mMalwareListAdapter.notifyDataSetChanged();


		refreshScanResultLayout();

		// True means the list ended up empty.
		return avBack;
	}
	
	private void checkBackKeyDialog()
	{
		String warning_title_str = getResources().getString(R.string.COMMON_TTL_WARNING);
		String MLPT_NTFC_PTDT_ALRT_MSG01 = getResources().getString(R.string.MLPT_NTFC_PTDT_ALRT_MSG01);
		String btnYes_str	 = getResources().getString(R.string.COMMON_BTN_YES);
		String btnNo_str 	 = getResources().getString(R.string.COMMON_BTN_NO);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Yes writes the current list back to DETECT_RESULT_LIST_FILE, which onKeyUp deleted just
		// before, then empties the list and finishes. No only closes the dialog.
		builder.setCancelable(true)
		.setIcon(R.drawable.warning_icon)
		.setTitle(warning_title_str)
		.setMessage(MLPT_NTFC_PTDT_ALRT_MSG01).setPositiveButton(btnYes_str, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (mMalInfoArray != null)
					{
						mScanInfoData.saveArrayToFile(mMalInfoArray, AVProductValue.DETECT_RESULT_LIST_FILE);
						// Removing the list from itself empties it, so the adapter shows no rows
						// before the field is set to null.
						mMalInfoArray.removeAll(mMalInfoArray);
						mMalwareListAdapter.notifyDataSetChanged();
						mMalInfoArray = null;
					}

					finish();
					

				}
			}
		).setNegativeButton(btnNo_str, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mAlert.dismiss();
						mAlert = null;
				}
			}
		);
		mAlert = builder.create();
		mAlert.show();
	}
	
	private class AVMalwareListAdapter extends ArrayAdapter<AVDetectedItem> {

			private LayoutInflater mInflater;

			public AVMalwareListAdapter (Context context, int textViewResourceId, ArrayList<AVDetectedItem> mMalInfoArray) {
				super(context, textViewResourceId,  mMalInfoArray);
				mInflater = LayoutInflater.from(context); 
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				// Holder pattern: the views and the delete listener are set up once per inflated
				// row, and rows are reused after that.
				final ListViewItem listItem;
				
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.avscanlistitem, null);

					listItem = new ListViewItem();

					listItem.malType = (TextView) convertView.findViewById(R.id.malwareType);
					
					listItem.filePath = (TextView) convertView.findViewById(R.id.malwarePath);
					
					listItem.icon = (ImageView) convertView.findViewById(R.id.icon);
					
					listItem.imgBtn = (ImageButton) convertView.findViewById(R.id.deleteButtion);
					
					final ListViewItem item = listItem;
					
					listItem.imgBtn.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) { 

							// The listener reads item.index, which each bind updates, so a reused
							// row's button acts on the position it currently shows. Only package
							// entries with a name are uninstalled; for other rows the button only
							// refreshes the layout.
							if(( 0 == mMalInfoArray.get(item.index).mFileType) && null != mMalInfoArray.get(item.index).mPackageName)
							{
								ApplicationInfoManager.uninstallApp(V3MPlusAVRTSResultActivity.this,
									mMalInfoArray.get(item.index).mPackageName);
							}

							refreshScanResultLayout();

							mMalwareListAdapter.notifyDataSetChanged();
						}			
					});
					
					convertView.setTag(listItem);
				} else {
					listItem = (ListViewItem) convertView.getTag();
				}

				ImageView iconimage = null;
				
				// The threat_file drawable is used when the entry has no package name or no icon
				// is found for it.
				if(null != mMalInfoArray.get(position))
				{
				    String packageName = mMalInfoArray.get(position).mPackageName;
				    if (null != packageName)
				    {
				    	iconimage = ApplicationInfoManager.getApplicationIcon(V3MPlusAVRTSResultActivity.this, packageName);
				    } 
				}
				

				if(null == iconimage)
				{
					iconimage = new ImageView(V3MPlusAVRTSResultActivity.this);
					iconimage.setImageDrawable(V3MPlusAVRTSResultActivity.this.getResources().getDrawable(R.drawable.threat_file));
				}
				
				if (null != iconimage)
				{
					listItem.icon.setImageDrawable(iconimage.getDrawable());
				}
				listItem.malType.setText(String.format(V3MPlusAVRTSResultActivity.this.getResources().getString(R.string.MLPT_NTFC_BRMR_TXT01), mMalInfoArray.get(position).mMalName));
				listItem.filePath.setText(String.format(V3MPlusAVRTSResultActivity.this.getResources().getString(R.string.MLPT_NTFC_BRMR_TXT04), mMalInfoArray.get(position).mFilePath));
				// Stores the bound position for the delete listener of this row.
				listItem.index = position;
				
				return convertView;
			}
			
			final class ListViewItem {
				TextView malType;
				TextView filePath;
				ImageView icon;
				ImageButton imgBtn;
				int index;
			}
        }
}
