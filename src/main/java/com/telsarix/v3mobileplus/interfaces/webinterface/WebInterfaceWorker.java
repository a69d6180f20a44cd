/*
 * Runs a queued command code and data string from WorkManager input through
 * AppStatusManager.handleAction. Before Android Q the command runs at once. On Q and later it
 * waits, through a network callback, until the network reports itself unblocked. Each run copies
 * the input into static fields, which sendCommand can later replay.
 */
package com.telsarix.v3mobileplus.interfaces.webinterface;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.igaworks.dfinery.internal.logging.Logger2;
import com.igaworks.dfinery.internal.appstatus.AppStatusManager;

public class WebInterfaceWorker extends Worker {

    /**
     * Each run on Q and later replaces this, so the getter only returns the most recently
     * registered callback.
     */
    public static ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Shared by all instances; the latest doWork overwrites both fields.
     */
    public static int commandName;
    public static String cmdData;

    public final String logTag;

    public WebInterfaceWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

        logTag = WebInterfaceWorker.class.getSimpleName();
    }

    public static int getCommandName() {
        return commandName;
    }

    public static ConnectivityManager.NetworkCallback getNetworkCallback() {
        return networkCallback;
    }

    public static String getCmdData() {
        return cmdData;
    }

    /**
     * Replays the last stored command; before any run this sends 0 and null.
     */
    public static void sendCommand(Context context) {
        AppStatusManager.getInstance().handleAction(context, commandName, cmdData);
    }

    @Override
    public Result doWork() {
        // On Q and later success is returned once the callback is registered, before the command
        // has run.
        Result taskResult = Result.success();

        // A missing key yields 0 here and null for the string.
        commandName = getInputData().getInt("webinterface_command_name", 0);
        cmdData = getInputData().getString("strCmdData");

        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                registerNetworkListener();
            }else {
                AppStatusManager.getInstance().handleAction(getApplicationContext(), commandName, cmdData);
            }
        } catch (Exception e){
            Logger2.error(logTag, e);
            taskResult = Result.failure();
        }

        return taskResult;
    }

    // Runs the command once network access is no longer blocked, then stops listening
    public final void registerNetworkListener(){
        final ConnectivityManager connectivityManager = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        networkCallback = new ConnectivityManager.NetworkCallback(){
            @Override
            public void onBlockedStatusChanged(Network network, boolean blocked) {
                super.onBlockedStatusChanged(network, blocked);

                if(!(blocked)){
                    // Reads the worker's own input, not the static fields, so a later run cannot
                    // change what this callback sends.
                    AppStatusManager.getInstance().handleAction(getApplicationContext(), getInputData().getInt("webinterface_command_name", 0), getInputData().getString("strCmdData"));
                    // Unregistering after the first unblocked report makes the command run once
                    // per registration.
                    connectivityManager.unregisterNetworkCallback(this);
                }
            }
        };

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
    }
}
