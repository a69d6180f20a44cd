package com.telsarix.v3mobileplus.spoofing.item;

/**
 * The device state sent with a threat report; it carries the call state (in a call, and how long
 * caller-id spoofing detection has been on).
 */
public class DeviceStatus {
    /**
     * This is null until setCall is called, so readers must check.
     */
    private Call call;

    public Call getCall() {
        return call;
    }

    public void setCall(Call call) {
        this.call = call;
    }
}
