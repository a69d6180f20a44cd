/*
 * Shows a title, text and description chosen by the reason code RtsChannelChecker returns. It has
 * a button that opens this app's system notification settings and a cancel button. onCreate sets a
 * transition through ActivityCompatHelper, the layout and the toolbar, then binds both buttons and
 * fills the text once. After the settings screen returns, onActivityResult toasts and closes.
 * Cancel, the toolbar home arrow and back each show TOAST01 and close. isActive is true from
 * onCreate until onDestroy.
 */
package com.telsarix.v3mobileplus.mainnative;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telsarix.v3mobileplus.R;
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper;
import com.igaworks.dfinery.internal.q4.RtsChannelChecker;

/**
 * RTS OFF 설정화면으로 가는 Activity
 */
public class RTSOffSettingActivity extends AppCompatActivity{

    public static boolean isActive = false;

    public Context context;
    public RtsChannelChecker rtsChecker = new RtsChannelChecker();
    /**
     * Must match case 1 in onActivityResult; changing one without the other leaves the settings
     * result unhandled.
     */
    public final int requestCode = 1;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.btn_rts_setting:
                    onSettingButtonClick(RTSOffSettingActivity.this);
                    break;
                case R.id.btn_rts_cancel:
                    // context is set in onCreate before the listeners are bound, so it is not null
                    // by the time a click arrives.
                    Toast.makeText(context, context.getString(R.string.PLUS_HOME_TLK_TOAST01), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityCompatHelper tracker = new ActivityCompatHelper();
        tracker.overrideTransition(this, 0);

        isActive = true;
        setContentView(R.layout.activity_rts_off);
        // Set before bindClickListeners so the click listener's toasts have a context.
        context = this;

        initToolbar();
        bindClickListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        isActive = false;
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
            actionBar.setTitle("");   //타이틀 없애기
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        // The home arrow exists because initToolbar enables it; after closing, the item still goes
        // to the base class.
        if(id == android.R.id.home){
            Toast.makeText(this, getString(R.string.PLUS_HOME_TLK_TOAST01), Toast.LENGTH_SHORT).show();
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();

        ActivityCompatHelper tracker = new ActivityCompatHelper();
        // Hands 1 to the helper after every finish call, including the toast-and-close paths;
        // onCreate hands it 0.
        tracker.overrideTransition(this, 1);
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(this, getString(R.string.PLUS_HOME_TLK_TOAST01), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes other than 1 are ignored.
        switch (requestCode) {
            case 1:
                // Back from system settings, a positive rtsChecker.getRtsOffReason shows TOAST01, otherwise
                // SET_APP_NOTI_TOAST01; the screen closes either way.
                String rtsOffMsg = rtsChecker.getRtsOffReason(this) > 0 ? getString(R.string.PLUS_HOME_TLK_TOAST01) : getString(R.string.SET_APP_NOTI_TOAST01);

                Toast.makeText(this, rtsOffMsg, Toast.LENGTH_SHORT)
                    .show();
                finish();
                break;
        }
    }

    public final void bindClickListeners(){
        findViewById(R.id.btn_rts_setting).setOnClickListener(clickListener);
        findViewById(R.id.btn_rts_cancel).setOnClickListener(clickListener);

        // Filled once when the buttons are bound; the screen closes once settings return, so it is
        // not refreshed.
        refreshDescription();
    }

    /**
     * Static forwarder taking the activity as an argument, used from the anonymous click listener.
     */
    public static void onSettingButtonClick(RTSOffSettingActivity activity) {
        activity.openNotificationSettings();
    }

    public final void openNotificationSettings() {
        // Opens this app's notification settings only when rtsChecker.getRtsOffReason is positive; that settings
        // action needs API 26 or later. Otherwise it toasts and closes.
        if (rtsChecker.getRtsOffReason(this) > 0) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());

            startActivityForResult(intent, requestCode);
        } else {
            Toast.makeText(this, R.string.PLUS_HOME_TLK_TOAST01, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public final void refreshDescription() {
        // 801 and 804 share the 01 strings and 802 uses the 02 strings; for example, reason 804
        // shows RTS_OFF_TTL01. Any other value leaves the layout's own text.
        switch (rtsChecker.getRtsOffReason(this)) {
            case 801:
            case 804:
                ((TextView)findViewById(R.id.tvRtsTitle)).setText(getString(R.string.RTS_OFF_TTL01));
                ((TextView)findViewById(R.id.tvRtsTxt)).setText(getString(R.string.RTS_OFF_TXT01));
                ((TextView)findViewById(R.id.tvRtsDes)).setText(getString(R.string.RTS_OFF_DES01));
                break;

            case 802:
                ((TextView)findViewById(R.id.tvRtsTitle)).setText(getString(R.string.RTS_OFF_TTL02));
                ((TextView)findViewById(R.id.tvRtsTxt)).setText(getString(R.string.RTS_OFF_TXT02));
                ((TextView)findViewById(R.id.tvRtsDes)).setText(getString(R.string.RTS_OFF_DES02));
                break;
        }
    }
}
