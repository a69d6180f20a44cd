/*
 * Keeps one process-wide broadcast receiver for the connectivity-change action and passes each
 * change on to a static set of listeners. register creates the single instance and registers it on
 * a Context, and unregister removes it. Both run under the class lock, so at most one instance is
 * registered at a time. Listeners are added and removed separately from registration, under the
 * same lock. They are called only while the receiver is registered and a matching broadcast
 * arrives, and each one gets the value from SDKUtils.getNetworkType.
 */
package com.telsarix.enginesdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Receiver class for network connectivity changes.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {
    /**
     * The registered receiver, or null when none is registered; register and unregister check it
     * to decide whether to act.
     */
    public static ConnectivityChangeReceiver instance;
    /**
     * Raw set of UpdateListener objects, read and written only while holding the class monitor.
     * Because it is a HashSet, adding the same listener twice keeps one entry, so that listener is
     * notified once per change.
     */
    public static HashSet listeners;

    static {
        ConnectivityChangeReceiver.instance = null;
        ConnectivityChangeReceiver.listeners = new HashSet();
    }

    /**
     * Constructor
     */
    public ConnectivityChangeReceiver() {

    }

    /**
     * Registers a listener to be notified of network status changes.
     *
     * @param listener the listener to add
     * @return true if added, false if null or already exists
     */
    public static boolean addListener(UpdateListener listener) {

        boolean ret = false;

        if (listener == null) {
            ret = false;
        } else {
            // This is the same monitor that the static synchronized register and unregister use,
            // so a listener change cannot interleave with notification.
            synchronized (ConnectivityChangeReceiver.class) {
                // HashSet.add returns false when the listener is already present, and that becomes
                // the result.
                ret = ConnectivityChangeReceiver.listeners.add(listener);
            }
        }

        return ret;
    }

    public static synchronized void register(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }

        // A second call while a receiver is registered does nothing, so calls from several places
        // register only once.
        if (ConnectivityChangeReceiver.instance != null) {
            return;
        }

        ConnectivityChangeReceiver.instance = new ConnectivityChangeReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(ConnectivityChangeReceiver.instance, filter);
    }

    public static boolean removeListener(UpdateListener listener) {
        boolean ret = false;
        if (listener == null) {
            ret = false;
        } else {
            synchronized (ConnectivityChangeReceiver.class) {
                // The emptiness check only skips the remove call; the result is false either way.
                if (!ConnectivityChangeReceiver.listeners.isEmpty()) {
                    ret = ConnectivityChangeReceiver.listeners.remove(listener);
                }
            }
        }

        return ret;
    }

    public static synchronized void unregister(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }

        // Returns quietly when nothing is registered, so calling unregister twice, or before
        // register, does not throw.
        if (ConnectivityChangeReceiver.instance == null) {
            return;
        }
        context.unregisterReceiver(ConnectivityChangeReceiver.instance);
        // Clearing the field lets a later register create and register a new receiver.
        ConnectivityChangeReceiver.instance = null;
    }

    public final void notifyListeners(int networkStatus) {
        // Listeners run while this lock is held, so a slow listener blocks add and remove on other
        // threads. A listener that adds or removes a listener on this thread re-enters the lock
        // but changes the set during iteration, which makes the iterator throw
        // ConcurrentModificationException.
        synchronized (ConnectivityChangeReceiver.class) {
            if (!ConnectivityChangeReceiver.listeners.isEmpty()) {
                HashSet hashSet = ConnectivityChangeReceiver.listeners;
                Iterator iterator = hashSet.iterator();

                while (iterator.hasNext()) {
                    ((UpdateListener) iterator.next()).update(networkStatus);
                }
            }
        }
    }

    /**
     * Called when the receiver is called.
     *
     * @param context the application context
     * @param intent  the intent related to the receiver
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        String action = intent.getAction();
        // Any other action delivered to this receiver is ignored.
        if (action == null || !action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            return;
        }
        synchronized (ConnectivityChangeReceiver.class) {
            // The network type is looked up only when someone is listening. notifyListeners then
            // re-enters the same reentrant lock.
            if (!ConnectivityChangeReceiver.listeners.isEmpty()) {
                int connectivityStatus = SDKUtils.getNetworkType(context);
                this.notifyListeners(connectivityStatus);
            }
        }
    }

    /**
     * Listener to notify when network connectivity is changed
     */
    public interface UpdateListener {
        /**
         * Receives the network type that SDKUtils.getNetworkType computed for the broadcast's
         * context.
         */
        void update(int MNS);
    }
}
