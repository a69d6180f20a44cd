package com.talnobex.components.thpagent.listener;

import com.talnobex.components.thpagent.api.DeviceInfo;

/** Called on the main thread when the operation has finished. */
public interface GetDeviceInfoListener {
    void onGetDeviceInfoCompleted(DeviceInfo deviceInfo, Throwable exception);
}
