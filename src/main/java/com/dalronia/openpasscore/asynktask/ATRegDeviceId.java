/*
 * Registers a device identifier for a company through HttpsAPI.regDeviceId, showing a progress
 * dialog around the call. Code 0 passes a Bundle holding the returned token, with a message that
 * depends on whether a token came back: phone verification code sent, or confirmation email sent.
 * Code -23 refreshes the FCM token and reruns the same request once. Other codes and malformed
 * data report -1. The retry is limited by a counter shared by all instances.
 */
package com.dalronia.openpasscore.asynktask;

import android.os.AsyncTask;
import android.os.Bundle;

import com.dalronia.openpasscore.application.fragment.FMDialog;
import com.dalronia.openpasscore.fcm.FCMHelper;
import com.dalronia.openpasscore.network.HttpsAPI;
import com.dalronia.openpasscore.util.StringUtil;

import java.util.Map;

public class ATRegDeviceId extends AsyncTask<String, Integer, Map<String, Object>> {

    private String TAG = "ATRegDeviceId";

    // Progress Dialog
    private FMDialog mProgressDialog;

    private String mCompId;
    private String mDevIdType;
    private String mDevId;

    /**
     * Static, so it counts -23 retries across instances. Only a constructor call with removeDevice
     * true resets it to 0, and the retry instance passes false so the count carries into it.
     */
    private static int mRetryCnt;

    private OnAsynkTaskResult mListener;

    public ATRegDeviceId(OnAsynkTaskResult listener, boolean removeDevice) {
        mListener = listener;
        if(removeDevice) {
            mRetryCnt = 0;
        }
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
            // Kept in fields so a -23 retry can resend the same three values.
            mCompId = params[0];
            mDevIdType = params[1];
            mDevId = params[2];
            response = HttpsAPI.regDeviceId(mCompId, mDevIdType, mDevId);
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

            Map<String, String> result = (Map<String, String>)networkBridgeResponse.get("result");

            if(result != null && result.get("code") != null && result.get("desc") != null) {
                int resultCode = Integer.parseInt(result.get("code").toString());
                String resultMsg = result.get("desc").toString();
                String token = (String)networkBridgeResponse.get("token");

                switch (resultCode) {
                    case 0:
                        // The token may be null; the listener receives the Bundle either way, and
                        // the message choice shows which path applies.
                        Bundle bundle = new Bundle(1);
                        bundle.putString("token", token);
                        String msg;
                        if (StringUtil.isNotNull(token)) {
                            msg = "입력하신 휴대전화로<br/>인증번호 문자가 발송되었습니다.<br/>확인후 인증번호를 입력해 주세요.";
                        } else {
                            msg = "입력하신 이메일로<br/>인증 메일이 발송되었습니다.<br/>발송된 메일 확인 시<br/>기기등록이 완료됩니다.";
                        }
                        mListener.onTaskCompleted(0, msg, bundle);
                        break;
                    case -2:
                        mListener.onTaskCompleted(-1, resultMsg, null);
                        break;
                    case -23:
                        // On the first -23 since the last reset, this requests a new FCM
                        // registration, executes a fresh task with the stored parameters and bumps
                        // the counter; any later -23 reports the FCM token error instead. Example:
                        // with the counter at 0 the server returns -23 and the retry runs with the
                        // counter at 1; if it returns -23 again, the listener gets -1.
                        if (mRetryCnt == 0) {
                            //토큰 재발행하고 호출
                            FCMHelper.getInstance().startRegistration(true, false);
                            ATRegDeviceId atRegDeviceId = new ATRegDeviceId(mListener, false);
                            atRegDeviceId.execute(mCompId, mDevIdType, mDevId);
                            mRetryCnt++;
                        } else {
                            mListener.onTaskCompleted(-1, StringUtil.getMessage(StringUtil.MSG_LIST.ERR_FCM_TOKEN), null);
                        }
                        break;
                    default:
                        mListener.onTaskCompleted(-1, resultMsg, null);
                        break;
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
