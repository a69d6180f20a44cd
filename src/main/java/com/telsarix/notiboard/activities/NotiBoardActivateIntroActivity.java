/*
 * Shows the introduction step before the notice board agreement screen. Its next button opens
 * NotiBoardActivateAgreeActivity, forwarding the isFirstExecution extra this screen received. The
 * static currentActivity lets that screen close this one through finishIntroActivity once
 * activation ends.
 */
package com.telsarix.notiboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telsarix.v3mobileplus.R;

public class NotiBoardActivateIntroActivity extends AppCompatActivity implements View.OnClickListener
{
	/***
	 * Vars
	 */
	public Button          nextButton;
	/**
	 * Set true in onCreate and false in onDestroy.
	 */
	public static boolean  isActive                = false;
	/**
	 * Overwritten in each onCreate; finishIntroActivity finishes the instance it holds.
	 */
	public static Activity currentActivity         = null;
	/**
	 * Read from the launching intent, default false, and passed on to the agree screen.
	 */
	public boolean         isFirstExecution        = false;

	/***
	 * Overrides
	 */
	@Override
	public void onCreate(   Bundle savedInstanceState   )
	{
		// initViews sets the layout before setupToolbar looks up the toolbar, so that order must
		// stay.
		isActive = true;
		currentActivity = this;
		overridePendingTransition(	R.anim.slide_in_from_right,
				R.anim.slide_out_to_left 	);

		//Super. On Create
		super.onCreate(savedInstanceState);

		//init views
		initViews();

		//Read Intent Extras
		readIntentExtras();

		//setup Tool bar
		setupToolbar();


	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		isActive = false;
	}

	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(	R.anim.slide_in_from_left,
					  R.anim.slide_out_to_right 	);
	}

	@Override
	public void onBackPressed()
	{
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home) { finish(); }
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	/***
	 * Implementation of interface
	 */
	@Override
	public void onClick(View v)
	{
		// Compared by reference. This screen stays open underneath the agree screen, which closes
		// it later.
		if (v == nextButton)
		{
			Intent aIntent = null;
			aIntent = new Intent(   this                                ,
									NotiBoardActivateAgreeActivity.class );

			aIntent.putExtra(   "isFirstExecution"  ,
								isFirstExecution				);
			startActivity(aIntent);
			// zoom_enter replaces the default enter animation for the agree screen.
			overridePendingTransition(R.anim.zoom_enter,
					0                   );
		}
	}

	/***
	 * Initialisation of tool bar
	 */
	public void setupToolbar()
	{
		Toolbar myToolbar = findViewById(R.id.notiboard_activate_intro_title_toolbar);
		setSupportActionBar(myToolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setElevation(0);
			actionBar.setTitle(getString(R.string.PLUS_HOME_TLK_BTN01));
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	/***
	 * Initialisation of views
	 */
	public final void initViews()
	{
		setContentView(R.layout.activity_noti_board_activate_intro);
		nextButton          = findViewById(R.id.btn_notiboard_activate_intro_next);
		if (nextButton != null)
		{
			nextButton.setOnClickListener(this);
		}
	}

	/***
	 * Reading of intent extras
	 */
	public final void readIntentExtras()
	{
		Intent receivedIntent = getIntent();
		isFirstExecution = receivedIntent.getBooleanExtra(  "isFirstExecution",
															false    );
	}

	/***
	 * Static
	 */
	public static void finishIntroActivity()
	{
		// Called by the agree screen when proceedActivation ends in an error and when the alert
		// screen returns OK.
		currentActivity.finish();
	}
}
