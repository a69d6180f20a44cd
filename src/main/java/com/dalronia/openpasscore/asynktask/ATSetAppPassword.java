/*
 * Sends an app password to HttpsAPI.setAppPassword on a background thread, with a progress dialog
 * shown beforehand. onPostExecute dismisses the dialog only if it exists and is still added, then
 * maps the server's code for the listener. Code 0 passes through with the desc, -21 counts as
 * success only when the sent password was null, and every other code reports -1.
 */
package com.dalronia.openpasscore.asynktask;

import android.os.AsyncTask;

import com.dalronia.openpasscore.application.fragment.FMDialog;
import com.dalronia.openpasscore.network.HttpsAPI;
import com.dalronia.openpasscore.util.StringUtil;

import java.util.Map;

public class ATSetAppPassword extends AsyncTask<String, Integer, Map<String, Object>> {

    // Progress Dialog
    private FMDialog mProgressDialog;

    private String mPassword;

    private OnAsynkTaskResult mListener;

    public ATSetAppPassword(OnAsynkTaskResult listener) {
        mListener = listener;
    }

    @Override
    public void onPreExecute() {
        try {
            mProgressDialog = new FMDialog().setTag("progress");
            mProgressDialog.show();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, Object> doInBackground(String... params) {
        Map<String, Object> response = null;
        try {
            mPassword = params[0];
            response = HttpsAPI.setAppPassword(mPassword);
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

        try {
            if (mProgressDialog != null && mProgressDialog.isAdded())
                mProgressDialog.dismiss();

            Map<String, String> result = (Map<String, String>) networkBridgeResponse.get("result");

            // A missing response, result, code or desc throws here, and the catch then reports -1
            // with the unexpected-error message and the exception text.
            int resultCode = Integer.parseInt(result.get("code").toString());
            String resultMsg = result.get("desc").toString();

            switch (resultCode) {
                case -21:
                    // Example: when StringUtil.isNull judges the sent password null, code -21
                    // becomes 0 with the server's desc; with a real password the same -21 becomes
                    // -1.
                    if(StringUtil.isNull(mPassword))
                        mListener.onTaskCompleted(0, resultMsg, null);
                    else
                        mListener.onTaskCompleted(-1, resultMsg, null);
                    break;
                case 0:
                    mListener.onTaskCompleted(resultCode, resultMsg, null);
                    break;
                default:
                    mListener.onTaskCompleted(-1, resultMsg, null);
                    break;
            }

        } catch(Exception e) {
            mListener.onTaskCompleted(-1,StringUtil.getMessage(StringUtil.MSG_LIST.ERR_UNEXPECTED) + ": " + e.getLocalizedMessage(), null);
        }
    }
}
