package com.telsarix.v3mobileplus.interoperation.deviceinfo;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;

/**
 * The device-info answer sent to a client: a return code ("0" full info, negative codes for refusals)
 * and the device info itself when one was made.
 */
@Keep
public class DeviceInfoContents {
    @Expose
    public String ret = "";
    @Expose
    public DeviceInfo deviceInfo = null;

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
