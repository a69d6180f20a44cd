/*
 * Shares one connectivity listener among scans. register raises a count and subscribes to
 * ConnectivityChangeReceiver, unregister lowers the count and removes the listener once it reaches
 * zero, and update passes each network type to the stored EngineManagerWrapper.
 */
package com.telsarix.enginesdk.av;

import com.telsarix.enginesdk.ConnectivityChangeReceiver;

public class NetworkTypeChanger implements ConnectivityChangeReceiver.UpdateListener {

    public static NetworkTypeChanger INSTANCE = new NetworkTypeChanger();

    public int activeCount = 0;
    public EngineManagerWrapper engineWrapper = null;

    public static NetworkTypeChanger getInstance() {
        return INSTANCE;
    }

    public synchronized void register(EngineManagerWrapper engineManagerWrapper) {
        if (engineManagerWrapper == null) {
            throw new IllegalArgumentException("EngineManagerWrapper cannot be null.");
        }
        // Only the first wrapper is kept, and it stays stored after the count drops to zero.
        if (engineWrapper == null) {
            engineWrapper = engineManagerWrapper;
        }
        activeCount += 1;
        registerReceiver();
    }

    public final void registerReceiver() {
        ConnectivityChangeReceiver.addListener(this);
    }

    public synchronized void unregister() {
        if (activeCount <= 0) {
            throw new RuntimeException("Did you add to NetworkTypeChanger?");
        }
        activeCount -= 1;

        if (activeCount == 0) {
            unregisterReceiver();
        }
    }

    public final void unregisterReceiver() {
        ConnectivityChangeReceiver.removeListener(this);
    }

    @Override
    public void update(int networkType) {
        // With no wrapper, the listener removes itself and resets the count.
        if (engineWrapper == null) {
            unregisterReceiver();
            activeCount = 0;
            return;
        }
        engineWrapper.onNetworkTypeChanged(networkType);
    }

}
