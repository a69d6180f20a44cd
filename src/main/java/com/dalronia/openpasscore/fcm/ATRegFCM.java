package com.dalronia.openpasscore.fcm;

import android.os.AsyncTask;

import com.dalronia.openpasscore.asynktask.OnAsynkTaskResult;
import com.dalronia.openpasscore.network.HttpsAPI;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.PreferencesUtil;
import com.dalronia.openpasscore.util.StringUtil;

import java.util.Map;

/**
 * Sends the stored FCM token (preference FCM_TOKEN) to the gateway server so remote sign
 * requests can be pushed to this device; the listener gets 0 on success, -1 with the server's or
 * an error text otherwise.
 */
public class ATRegFCM extends AsyncTask<Void, Integer, Map<String, Object>> {

    private final OnAsynkTaskResult mListener;

    public ATRegFCM(OnAsynkTaskResult listener) {
        mListener = listener;
    }

    @Override
    public Map<String, Object> doInBackground(Void... params) {
        try {
            return HttpsAPI.regFcmToken(PreferencesUtil.getString("FCM_TOKEN", ""));
        } catch (Exception e) {
            LogUtil.e("Service.Remote.FCM", "token registration: " + e);
            return null;
        }
    }

    @Override
    public void onPostExecute(Map<String, Object> response) {
        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> result = response == null ? null : (Map<String, Object>) response.get("result");
            if (result != null && result.get("code") != null && result.get("desc") != null) {
                int code = Integer.parseInt(result.get("code").toString());
                String desc = result.get("desc").toString();
                if (code == 0) {
                    mListener.onTaskCompleted(0, StringUtil.getMessage(StringUtil.MSG_LIST.COMMON_MSG_COMPLETED), null);
                } else {
                    mListener.onTaskCompleted(-1, desc, null);
                }
            } else {
                mListener.onTaskCompleted(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_UNEXPECTED), null);
            }
        } catch (Exception e) {
            mListener.onTaskCompleted(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_UNEXPECTED) + ": " + e.getLocalizedMessage(), null);
        }
    }
}
