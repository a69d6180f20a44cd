/*
 * Runs without a layout. On creation it asks AuthManager whether the app is registered, returns
 * the answer as the "registerStatus" boolean extra with RESULT_OK, and finishes at once.
 */
package com.telsarix.v3mobileplus.smartauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telsarix.usim.interfaces.AuthJOB;

import common.AuthManager;

public class SACheckRegisterInterfaceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The result is true only when the returned id equals REG_OK's job id; REG_NONE's job id
        // is the value passed in.
        boolean isRegistered = AuthManager.getInstance().checkRegistered(
                getApplicationContext(),
                AuthJOB.REG_NONE.getJobId())
                == AuthJOB.REG_OK.getJobId();

        Bundle result = new Bundle();
        Intent data = new Intent();
        result.putBoolean("registerStatus", isRegistered);
        data.putExtras(result);
        setResult(RESULT_OK, data);
        finish();
    }
}
