/*
 * Handles websocket events for the remote-service session and passes the work on to the
 * RemoteServiceManager singleton. Close and error events both close the socket. An error also
 * dismisses the shared ActivityMain.progressDialog and, when a main activity exists, shows an
 * error dialog that finishes the activity. Incoming text is JSON with "name" and "data".
 * CONNECT_SECURITY, REMOTE_AUTH and CLOSE are handled, and any other name is ignored. A failure
 * while parsing or handling a message falls into a recovery path chosen by the message name read
 * so far.
 */
package com.dalronia.openpasscore.network;

import android.app.Dialog;
import android.content.DialogInterface;

import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.application.activity.ActivityMain;
import com.dalronia.openpasscore.application.activity.ActivityVerifyCode;
import com.dalronia.openpasscore.application.fragment.FMDialog;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.devtool.DebugHelper;
import com.dalronia.openpasscore.network.tubesock.WebSocketEventHandler;
import com.dalronia.openpasscore.network.tubesock.WebSocketException;
import com.dalronia.openpasscore.network.tubesock.WebSocketMessage;
import com.dalronia.openpasscore.util.JsonUtil;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.StringUtil;

import java.util.Map;

class RSWebSocketEventHandler implements WebSocketEventHandler {
    private final String TAG = "RSWSEH";

    @Override
    public void onClose() {
        LogUtil.d("onClose");
        // A normal close only releases the socket and does no UI work.
        RemoteServiceManager.getInstance().closeSocket();
    };

    @Override
    public void onError(WebSocketException e) {
        LogUtil.e(TAG, "WS Exception: "+e.toString());
        e.printStackTrace();


        // The progress dialog is shared static state, so it is checked for null and for being
        // shown before it is dismissed.
        if(null != ActivityMain.progressDialog && ActivityMain.progressDialog.isShowing()){
            ActivityMain.progressDialog.dismiss();
        }

        RemoteServiceManager.getInstance().closeSocket();

        // The dialog appears only when a main activity is registered. Otherwise the error only
        // closes the socket.
        if(Global.getInstance().getActivityMain() != null) {
            new FMDialog()
                    .setTag("error_finish")
                    .setMessage(StringUtil.getString(R.string.dialog_error_network))
                    .setOnButtonClickListener(new FMDialog.OnClickListener() {
                        @Override
                        public void onClickPositive(DialogInterface dialog, int which) {
                            Global.getInstance().finishActivity();
                        }

                        @Override
                        public void onClickNegative(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
    };

    @Override
    public void onLogMessage(final String msg) {
        // Websocket log messages are only written to the log and never change the session.
        LogUtil.d("WSLog: "+msg);

    };

    @Override
    public void onMessage(WebSocketMessage msg) {
        // Starts as an empty string, so if parsing fails before the name is read, the catch
        // block's switch matches no case and only the dialog dismissal runs.
        String type = "";
        int rsCloseCause = -1;  // RS 서버에서 close()된 원인 코드

        RemoteServiceManager RSMgr = RemoteServiceManager.getInstance();
        try {
            Map<String, Object> jsonMap = (JsonUtil.getJsonData(msg.getText()));
            // A missing "name" or "data" key returns null, and toString then throws, which sends
            // control to the catch block.
            type = jsonMap.get("name").toString();
            String data = jsonMap.get("data").toString();

            LogUtil.d(DebugHelper.TIMER_PUSH_ACCEPT, type + " received: " + DebugHelper.timerElapsed(DebugHelper.TIMER_PUSH_ACCEPT));

            switch (type) {
                case "CONNECT_SECURITY":
                    // The remote device is connected only when handleGatewayResponse returns true
                    // for the data.
                    if(RSMgr.handleGatewayResponse(data))
                        RSMgr.connectRemoteDevice();
                    break;

                case "REMOTE_AUTH":
                    RSMgr.handleRemoteRequest(data);
                    break;

                case "CLOSE":
                    if (null != ActivityMain.progressDialog && ActivityMain.progressDialog.isShowing()) {
                        ActivityMain.progressDialog.dismiss();
                    }

                    // Only the code-verification screen is finished here, and any other current
                    // activity is left open.
                    if(Global.getInstance().getActivity() instanceof ActivityVerifyCode)
                        Global.getInstance().finishActivity();

                    // 소켓 종료 시 예외상황 처리 (완료되지 않은 인증세션에 대해 에러 처리)
                    RemoteServiceManager.STATE rsState = RSMgr.getState();
                    LogUtil.d("RemoteServiceManager", "Session Closed: " + rsState.name());

                    // 그 외 상태인 경우는 정상 종료로 처리
                    switch(rsState) {
                        // States before any remote auth request arrives are reported as ERROR.
                        // Once a request has been received or its result sent, the session is
                        // reported as CANCELED.
                        case PREPARE_SESSION:
                        case SOCKET_OPENING:
                        case SOCKET_OPENED:
                        case GW_CONNECTING:
                        case GW_CONNECTED:
                        case REMOTE_CONNECTING:
                            RSMgr.handleError(RemoteServiceManager.STATE.ERROR);
                            break;
                        case REMOTE_AUTH_RECEIVED:
                        case REMOTE_AUTH_RESULT_SENT:
                            RSMgr.handleError(RemoteServiceManager.STATE.CANCELED);
                            break;
                        default: break;
                    }


                    // 종료 원인 코드. 0 = 정상 종료, -1 = 에러 안내 후 종료
                    rsCloseCause = Integer.parseInt(JsonUtil.getJsonData(jsonMap.get("data").toString()).get("cause").toString());
                    LogUtil.d("onMessage > onClose : " + rsCloseCause);
                    // 소켓 종료
                    RSMgr.closeSocket();

                    // The cause is read by parsing "data" again as JSON. A cause of -1 shows the
                    // error dialog, 0 finishes the activity at once, and any other value only
                    // closes the socket. A missing or non-numeric cause throws, and the catch
                    // block then closes the socket and finishes the activity.
                    if (rsCloseCause == -1) {
                        LogUtil.e(TAG, rsCloseCause + " / " + rsState.name());
                        new FMDialog()
                                .setTag("error_finish")
                                .setMessage(StringUtil.getString(R.string.dialog_error_network))
                                .setOnButtonClickListener(new FMDialog.OnClickListener() {
                                    @Override
                                    public void onClickPositive(DialogInterface dialog, int which) {
                                        Global.getInstance().finishActivity();
                                    }

                                    @Override
                                    public void onClickNegative(DialogInterface dialog, int which) {
                                    }
                                }).show();

                    } else if (rsCloseCause == 0){
                        Global.getInstance().finishActivity();
                    }
                    break;
            }
        }catch(Exception e){
            LogUtil.e(TAG, "Message Exception: "+e.toString());
            e.printStackTrace();

            // The recovery path has its own try, so a failure while recovering still closes the
            // socket.
            try{
                if(null != ActivityMain.progressDialog && ActivityMain.progressDialog.isShowing()){
                    ActivityMain.progressDialog.dismiss();
                }

                // A failed REMOTE_AUTH is answered with code -1 and an "invalid parameter"
                // message, so the remote side still gets a reply.
                switch(type){
                    case "REMOTE_AUTH":
                        RSMgr.responseAuthResult(-1, "유효하지 않은 파라미터", null, null);
                        break;

                    case "CONNECT_MOBILE":
                        break;

                    case "CLOSE":
                        RSMgr.closeSocket();
                        Global.getInstance().finishActivity();
                        break;
                }
            }catch(Exception ex){
                ex.printStackTrace();
                RSMgr.closeSocket();
            }

        }
    };
}
