/*
 * Runs a device-ID deregistration request off the main thread. onPreExecute shows a progress
 * dialog, doInBackground calls HttpsAPI.deregDeviceId, and onPostExecute dismisses the dialog and
 * reports to the OnAsynkTaskResult listener. The listener gets 0 with a completed message when the
 * result code is 0. It gets -1 with the server's desc for any other code, and -1 with an
 * unexpected-error message when the result map or its fields are missing or anything throws.
 */
package com.dalronia.openpasscore.asynktask;

import android.os.AsyncTask;

import com.dalronia.openpasscore.application.fragment.FMDialog;
import com.dalronia.openpasscore.network.HttpsAPI;
import com.dalronia.openpasscore.util.StringUtil;

import java.util.Map;

public class ATDeregDeviceId extends AsyncTask<String, Integer, Map<String, Object>> {

    // Progress Dialog
    private FMDialog mProgressDialog;

    private OnAsynkTaskResult mListener;

    public ATDeregDeviceId(OnAsynkTaskResult listener) {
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
            // The first parameter is required. A second is passed only when exactly two are given,
            // so one parameter, or three or more, sends null in its place.
            response = HttpsAPI.deregDeviceId(params[0], (params.length == 2 ? params[1] : null));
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

        try{
            mProgressDialog.dismiss();

            // A null response from a failed request throws on this get, which lands in the catch
            // and yields the unexpected-error message with the exception text.
            Map<String, String> result = (Map<String, String>)networkBridgeResponse.get("result");

            if(result != null && result.get("code") != null && result.get("desc") != null) {
                int resultCode = Integer.parseInt(result.get("code").toString());
                String resultMsg = result.get("desc").toString();

                if (resultCode == 0) {
                    mListener.onTaskCompleted(0, StringUtil.getMessage(StringUtil.MSG_LIST.COMMON_MSG_COMPLETED), null);
                } else {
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
