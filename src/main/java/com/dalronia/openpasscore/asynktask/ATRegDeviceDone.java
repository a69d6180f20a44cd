/*
 * Completes device registration by sending a token and auth code to HttpsAPI.regDeviceDone on a
 * background thread, with a progress dialog shown before the call and dismissed after it.
 * onPostExecute maps the result to the listener. Code 0 gives 0 and a phone-registration-completed
 * message, and any other code is logged and passed on as -1 with the server's desc. A missing
 * result or any exception gives -1 with the unexpected-error message.
 */
package com.dalronia.openpasscore.asynktask;

import android.os.AsyncTask;

import com.dalronia.openpasscore.application.fragment.FMDialog;
import com.dalronia.openpasscore.network.HttpsAPI;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.StringUtil;

import java.util.Map;

public class ATRegDeviceDone extends AsyncTask<String, Integer, Map<String, Object>> {

    private String TAG = "ATRegDeviceDone";

    // Progress Dialog
    private FMDialog mProgressDialog;

    private String mToken;
    private String mAuthCode;

    private OnAsynkTaskResult mListener;

    public ATRegDeviceDone(OnAsynkTaskResult listener) {
        mListener = listener;
    }

    @Override
    public void onPreExecute() {
        LogUtil.v(TAG, "onPreExecute");
        try {
            mProgressDialog = new FMDialog().setTag("progress");
            mProgressDialog.show();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, Object> doInBackground(String... params) {
        LogUtil.v(TAG, "doInBackground");
        Map<String, Object> response = null;
        try {
            // Both parameters are required, token first and then auth code; fewer than two throws,
            // is caught, and leaves the response null.
            mToken = params[0];
            mAuthCode = params[1];
            response = HttpsAPI.regDeviceDone(mToken, mAuthCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * After completing background task Dismiss the progress dialog
     **/
    @Override
    public void onPostExecute(Map<String, Object> networkBridgeResponse) {
        LogUtil.v(TAG, "onPostExecute");
        try{
            mProgressDialog.dismiss();

            // With a null response this get throws, so the catch reports the unexpected error plus
            // the exception's localized message.
            Map<String, String> result = (Map<String, String>)networkBridgeResponse.get("result");

            if(result != null && result.get("code") != null && result.get("desc") != null) {
                // The code value goes through toString before parsing, so a non-numeric value
                // throws and is reported through the catch.
                int resultCode = Integer.parseInt(result.get("code").toString());
                String resultMsg = result.get("desc").toString();

                if (resultCode == 0) {
                    mListener.onTaskCompleted(0, StringUtil.getMessage(StringUtil.MSG_LIST.REMOTE_DEVICE_REGISTER_PHONE_COMPLETED), null);
                } else {
                    LogUtil.i(TAG, "Device token registration: " + resultMsg);
                    mListener.onTaskCompleted(-1, resultMsg, null);
                }
            } else {
                //Data Error
                mListener.onTaskCompleted(-1,StringUtil.getMessage(StringUtil.MSG_LIST.ERR_UNEXPECTED), null);
            }
        }catch(Exception e) {
            mListener.onTaskCompleted(-1,StringUtil.getMessage(StringUtil.MSG_LIST.ERR_UNEXPECTED) + ": " + e.getLocalizedMessage(), null);
        }
    }
}
