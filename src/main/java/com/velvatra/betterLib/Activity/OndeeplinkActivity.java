/*
 * Handles an incoming deep link Intent. onCreate stores the Intent's data URI as "linkUrl" in
 * linkData and binds to BetterLibService. Once bound, the receiver is registered with the
 * service's intent filter and the JSON string is handed to sendDeepLink; if no URI arrived, a
 * failure toast is shown and the activity finishes. The activity also finishes when the receiver
 * gets the ONDEEPLINK action. onDestroy unbinds, unregisters and drops linkData, so onCreate, the
 * connection callbacks and the receiver share the service, linkData and hasDeepLink fields.
 */
package com.velvatra.betterLib.Activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velvatra.betterLib.BetterLibService;

import core.ServiceBinder;
import core.BetterLibServiceInterface;
import com.telsarix.v3mobileplus.R;

import org.json.JSONException;
import org.json.JSONObject;

public class OndeeplinkActivity extends AppCompatActivity {

    public String logTag = OndeeplinkActivity.class.getSimpleName();
    /**
     * This is null until onServiceConnected runs and is reset to null on disconnect, so it is only
     * usable between those callbacks.
     */
    public BetterLibServiceInterface service = null;
    /**
     * This holds at most one key, "linkUrl", and is serialized with toString before being passed
     * to the service.
     */
    public JSONObject linkData = new JSONObject();
    /**
     * This is set only when the launching Intent carries a data URI, and onServiceConnected reads
     * it to choose between sending the link and failing.
     */
    public boolean hasDeepLink = false;



    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ondeeplink);

        Intent intent = getIntent();


        if(intent != null) {
            Uri data = intent.getData();
            if(data != null) {
                Log.d(logTag, data.toString());
                try {
                    linkData.put("linkUrl",data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hasDeepLink = true;
            }
        } else {
            Log.d(logTag, "getIntent() is null!!!");
            finish();
        }

        Intent serviceIntent = new Intent(this, BetterLibService.class);
        // BIND_AUTO_CREATE creates the service if needed, and the flow continues asynchronously in
        // serviceConnection rather than here.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to ServiceBinder, so a binder of any other type would throw
            // ClassCastException at this point.
            service = ((ServiceBinder) binder).getService();

            // The receiver is registered before sendDeepLink is called, so a reply broadcast from
            // the service is not missed.
            LocalBroadcastManager.getInstance(OndeeplinkActivity.this)
                    .registerReceiver(receiver, service.getIntentFilter());

            if(hasDeepLink) {
                // The argument is a one-entry object string of the form {"linkUrl":"..."} built in
                // onCreate.
                service.sendDeepLink(true, linkData.toString());
            } else {
                Toast.makeText(OndeeplinkActivity.this, "OnDeepLink Failed!", Toast.LENGTH_SHORT).show();
                finish();
            }

        }

        @Override
        public void onServiceDisconnected ( ComponentName name){
            service = null;
        }
    };

    /**
     * Only the ONDEEPLINK action ends the activity. The other three listed actions are just
     * logged, and any other action is ignored.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action != null) {
                Log.i(this.toString(), intent.getAction());
                switch (action) {
                    case "com.velvatra.betterLib.ACTION_BETTERLIB_RECEIVE_ONDEEPLINK": {
                        Log.d(logTag, " BetterLibServiceInterface.ACTION_BETTERLIB_RECEIVE_ONDEEPLINK ");

                        finish();

                        break;
                    }
                    case "com.velvatra.betterLib.ACTION_BETTERLIB_V3_REQUEST_SIGNMYDATA":
                    {
                        Log.d(logTag, " BetterLibServiceInterface.ACTION_BETTERLIB_V3_REQUEST_SIGNMYDATA ");

                        break;
                    }
                    case "com.velvatra.betterLib.ACTION_BETTERLIB_RUNMETHOD":
                        Log.d(logTag, " BetterLibServiceInterface.ACTION_BETTERLIB_RESPONCE  ");
                        break;
                    case "com.velvatra.betterLib.ACTION_BETTERLIB_ONMESSAGE":
                        Log.d(logTag, " BetterLibServiceInterface.ACTION_BETTERLIB_ONMESSAGE  ");
                        break;
                }
            }
        }
    };



    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, " On Destroy ");
        // This releases the binding made in onCreate, and the receiver registered in
        // onServiceConnected is removed next.
        unbindService(serviceConnection);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // linkData is dropped so the stored URI is not kept after the activity is destroyed.
        linkData = null;
    }
}
