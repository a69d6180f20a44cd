/*
 * Holds one Call reference with a plain getter and setter.
 */
package com.telsarix.spoofing.item;

public class DeviceInfo
{
    public Call call;

    public Call getCall() { return call; }
    public void setCall(Call call) { this.call = call; }
}
