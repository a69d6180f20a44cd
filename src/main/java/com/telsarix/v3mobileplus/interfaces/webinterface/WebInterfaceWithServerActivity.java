/*
 * Reads a command string from the launching intent, parses it and, when it carries a CV parameter,
 * either shows a short message or opens WebInterfaceLogoActivity. It then always queues a one-time
 * WebInterfaceWorker with the command string and closes itself, so the work continues in the
 * background after the screen is gone.
 */
package com.telsarix.v3mobileplus.interfaces.webinterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.telsarix.v3mobileplus.R;
import com.igaworks.dfinery.internal.logging.Logger2;
import com.igaworks.dfinery.internal.appstatus.AppStatusManager;

import java.util.HashMap;

public class WebInterfaceWithServerActivity extends Activity {

    public static final String logTag = "WebInterfaceWithServerActivity";

    /**
     * The "data" extra is only consulted when the intent has a URI. For example, a scheme-specific
     * part "//abc/" yields "abc". A part shorter than three characters makes substring throw,
     * which is logged and returns null.
     */
    public final String extractIntentData(Intent intent) {
        String strData = null;
        try {
            if (intent.getData() != null) {
                strData = intent.getStringExtra("data");
                if (strData == null) {
                    // Drop the two leading characters and the trailing one of the scheme-specific part
                    strData = intent.getData().getEncodedSchemeSpecificPart();
                    strData = strData.substring(2, strData.length() - 1);
                }
            }

        } catch (Exception e) {
            Logger2.error(logTag, e);
            return null;
        }
        return strData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String strCmdData = extractIntentData(getIntent());

        if (strCmdData != null) {
            HashMap cmdParam = AppStatusManager.getInstance().parseParams(strCmdData);

            if (cmdParam != null && cmdParam.get("CV") != null) {
                // A PS value of "1" shows the message instead of opening the logo screen.
                if (cmdParam.get("PS") != null && ((String) cmdParam.get("PS")).equals("1")) {
                    Toast.makeText(this, getString(R.string.PLUS_POP_TXT01), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getApplicationContext(), WebInterfaceLogoActivity.class);
                    // The application context is not an activity, so starting an activity from it
                    // needs NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }

        // The worker is queued even when the command string is null.
        Data data = new Data.Builder()
                .putInt("webinterface_command_name", 0)
                .putString("strCmdData", strCmdData)
                .build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(WebInterfaceWorker.class)
                .setInputData(data)
                .build();

        WorkManager.getInstance(getApplicationContext()).enqueue(request);
        finish();
    }
}
