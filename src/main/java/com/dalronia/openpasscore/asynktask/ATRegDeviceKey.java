/*
 * Registers the device's unique key in the background without a progress dialog, sending an option
 * read from the DEVICE_KEY_INITIAL_REGISTRATION preference, which defaults to Y. A result code of
 * 0 or -15 counts as success: the listener gets 0 with a completed message, and the preference
 * flips from Y to N so later runs send N. Other codes report -1 with the server's desc, and
 * malformed or failed responses report -1 with the unexpected-error message.
 */
package com.dalronia.openpasscore.asynktask;

import android.os.AsyncTask;

import com.dalronia.openpasscore.network.HttpsAPI;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.PreferencesUtil;
import com.dalronia.openpasscore.util.StringUtil;

import java.util.Map;

public class ATRegDeviceKey extends AsyncTask<Void, Integer, Map<String, Object>> {

    private OnAsynkTaskResult mListener;

    public ATRegDeviceKey(OnAsynkTaskResult listener) {
        mListener = listener;
    }

    @Override
    public Map<String, Object> doInBackground(Void... params) {
        Map<String, Object> response = null;
        try {
            String optionRegister = PreferencesUtil.getString("DEVICE_KEY_INITIAL_REGISTRATION", "Y");
            LogUtil.i("Service.Remote.DeviceKey", "Registration option: " + optionRegister);

            response = HttpsAPI.regDeviceUniqueKey(optionRegister);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public void onPostExecute(Map<String, Object> networkBridgeResponse) {
        try {
            // A null response throws on this get and is reported through the catch.
            Map<String, String> result = (Map<String, String>)networkBridgeResponse.get("result");

            if(result != null && result.get("code") != null && result.get("desc") != null) {
                int resultCode = Integer.parseInt(result.get("code").toString());
                String resultMsg = result.get("desc").toString();

                // Case -15 has no break and falls through into case 0, so it only adds a log line
                // before the shared success handling.
                switch (resultCode) {
                    case -15:
                        LogUtil.i("Service.Remote.DeviceKey", "Registration result: " + resultMsg);
                        // an already registered key counts as success
                    case 0:
                        mListener.onTaskCompleted(
                                0, StringUtil.getMessage(StringUtil.MSG_LIST.COMMON_MSG_COMPLETED), null);

                        // The flag is written only while it still reads Y, and only after the
                        // listener has already been called; once it is N it stays N here.
                        if (PreferencesUtil.getString("DEVICE_KEY_INITIAL_REGISTRATION", "Y")
                                .equals("Y")) {
                            PreferencesUtil.putString("DEVICE_KEY_INITIAL_REGISTRATION", "N");
                        }

                        break;
                    default:
                        LogUtil.e("Service.Remote.DeviceKey", "Registration failed" + resultMsg);
                        mListener.onTaskCompleted(-1, resultMsg, null);
                        break;
                }
            } else {
                //Data Error
                String msg = StringUtil.getMessage(StringUtil.MSG_LIST.ERR_UNEXPECTED);
                mListener.onTaskCompleted(-1, msg,null);
            }
        } catch(Exception e) {
            mListener.onTaskCompleted(-1,StringUtil.getMessage(StringUtil.MSG_LIST.ERR_UNEXPECTED) + ": " + e.getLocalizedMessage(), null);
        }
    }
}
