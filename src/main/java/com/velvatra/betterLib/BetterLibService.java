/*
 * A bound service that reports results to listeners in the same process through
 * LocalBroadcastManager. A client binds, gets this object from LocalBinder.getService as a
 * BetterLibServiceInterface, and calls its methods. Each call sends a local broadcast whose action
 * gives the kind of event. Its EXTRA_NAME, EXTRA_SUCCESS and EXTRA_DATA extras carry the name, the
 * outcome and a Serializable payload. helper and localBroadcastManager are created in onCreate,
 * and helper is closed when the last client unbinds.
 */
package com.velvatra.betterLib;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;

import core.BetterLibHelper;
import core.ServiceBinder;
import core.BetterLibServiceInterface;

public class BetterLibService extends Service implements BetterLibServiceInterface {

    public static final String TAG = BetterLibService.class.getSimpleName();

    public final IBinder binder = new LocalBinder();

    public LocalBroadcastManager localBroadcastManager;
    public BetterLibHelper helper;

    public class LocalBinder extends Binder implements ServiceBinder {
        @Override
        public BetterLibServiceInterface getService(){
            // isReady always returns true, so this check never stops the service from being
            // returned.
            checkServiceReady(BetterLibService.this);
            return BetterLibService.this;
        }
    }

    public static boolean checkServiceReady(BetterLibService betterLibService) {
        return betterLibService.isReady();
    }

    public final boolean isReady(){
        return true;
    }

    /*-------------------------------------설정 및 보고 함수-------------------*/

    @Override
    public boolean isServiceReady(){
        // 현재 메서드 이름을 EXTRA_NAME 으로 전달
        String method = new Object(){}.getClass().getEnclosingMethod().getName();

        // EXTRA_NAME comes from the enclosing method of an anonymous class, so it is
        // isServiceReady. success is always true, and the data is the autoboxed Boolean from
        // helper.isEnabled.
        final boolean result = helper.isEnabled();
        if (result) {
            sendOnMessage(method, true, true);
            return true;
        } else {
            sendOnMessage(method, true, false);
            return false;
        }
    }

    /**
     * Sends the given name and AESParam as an ONMESSAGE broadcast with success true. Returns true
     * only if some registered receiver matched.
     */
    @Override
    public boolean sendMessage(String string, String AESParam) {
        return sendOnMessage(string, true, AESParam);
    }

    /**
     * Reports a signing result as a REQUEST_COMPLETE broadcast named signMydata. false means no
     * receiver was registered for that action.
     */
    @Override
    public boolean signMyData(boolean success, String data) {
        if (sendRequestComplete("signMydata", success, data)) {
            return true;
        }

        return false;
    }

    /**
     * Reports a deep link as a RECEIVE_ONDEEPLINK broadcast named sendDeepLink. false means no
     * receiver was registered.
     */
    @Override
    public boolean sendDeepLink(boolean success, String data) {
        if (sendDeepLinkResult("sendDeepLink", success, data)) {
            return true;
        }

        return false;
    }

    /**
     * The filter a client registers its receiver with. It includes the ONMESSAGE, REQUEST_COMPLETE
     * and RECEIVE_ONDEEPLINK actions sent below, so a receiver registered with it gets every
     * result this service sends.
     */
    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        // 결과 받기
        filter.addAction("com.velvatra.betterLib.ACTION_BETTERLIB_ONMESSAGE");
        filter.addAction("com.velvatra.betterLib.ACTION_BETTERLIB_RUNMETHOD");
        filter.addAction("com.velvatra.betterLib.ACTION_BETTERLIB_V3_REQUEST_SIGNMYDATA");
        filter.addAction("com.velvatra.betterLib.ACTION_BETTERLIB_REQUEST_COMPLETE");
        //딥링크 받기
        filter.addAction("com.velvatra.betterLib.ACTION_BETTERLIB_RECEIVE_ONDEEPLINK");
        //푸시 받기
        filter.addAction("com.velvatra.betterLib.ACTION_BETTERLIB_SELECT_NOTIFICATION");

        filter.addAction("com.velvatra.betterLib.EXTRA_DATA");
        filter.addAction("com.velvatra.betterLib.EXTRA_SUCCESS");
        filter.addAction("com.velvatra.betterLib.EXTRA_NAME");
        return filter;
    }

    @Override
    public void onCreate() {
        // onCreate runs before onBind, so both fields are set before any client can call the
        // service.
        super.onCreate();
        helper = new BetterLibHelper(this);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    @Override
    public boolean onUnbind(Intent intent) {
        // Called after every client has unbound, which ties helper's lifetime to the bound period.
        helper.close();
        return super.onUnbind(intent);
    }
    /**
     * Sends any action carrying only EXTRA_NAME, with no success flag or data.
     */
    public final void sendNameBroadcast(String broadcast, String extraName) {
        Intent intent = new Intent(broadcast);
        intent.putExtra("com.velvatra.betterLib.EXTRA_NAME", extraName);
        localBroadcastManager.sendBroadcast(intent);
    }
    /**
     * The three senders build the same three extras and differ only in action. They return
     * LocalBroadcastManager's result, which is true when at least one registered receiver matched.
     */
    public final boolean sendOnMessage(String ExtraName, boolean success, Serializable serializable ) {
        Log.d(TAG, "ExtraName: " +  ExtraName+", success: " + success + ", Serializable " + serializable );
        Intent broadcast = new Intent("com.velvatra.betterLib.ACTION_BETTERLIB_ONMESSAGE");
        broadcast.putExtra("com.velvatra.betterLib.EXTRA_NAME", ExtraName);
        broadcast.putExtra("com.velvatra.betterLib.EXTRA_SUCCESS", success);
        broadcast.putExtra("com.velvatra.betterLib.EXTRA_DATA", serializable);

        return localBroadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Same extras as sendOnMessage, sent under the deep-link action.
     */
    public final boolean sendDeepLinkResult(String ExtraName, boolean success, Serializable serializable ) {
        Log.d(TAG, "ExtraName: " +  ExtraName+", success: " + success + ", Serializable " + serializable );
        Intent broadcast = new Intent("com.velvatra.betterLib.ACTION_BETTERLIB_RECEIVE_ONDEEPLINK");
        broadcast.putExtra("com.velvatra.betterLib.EXTRA_NAME", ExtraName);
        broadcast.putExtra("com.velvatra.betterLib.EXTRA_SUCCESS", success);
        broadcast.putExtra("com.velvatra.betterLib.EXTRA_DATA", serializable);

        return localBroadcastManager.sendBroadcast(broadcast);
    }


    /**
     * Same extras again, sent under REQUEST_COMPLETE, which signMyData uses.
     */
    public final boolean sendRequestComplete(String ExtraName, boolean success, Serializable serializable ) {
        Log.d(TAG, "ExtraName: " +  ExtraName+", success: " + success + ", Serializable " + serializable );
        Intent broadcast = new Intent("com.velvatra.betterLib.ACTION_BETTERLIB_REQUEST_COMPLETE");
        broadcast.putExtra("com.velvatra.betterLib.EXTRA_NAME", ExtraName);
        broadcast.putExtra("com.velvatra.betterLib.EXTRA_SUCCESS", success);
        broadcast.putExtra("com.velvatra.betterLib.EXTRA_DATA", serializable);
        return localBroadcastManager.sendBroadcast(broadcast);
    }

}
