/*
 * Holds a call duration and a call status flag, which default to 0 and false until the setters
 * store other values, unchecked.
 */
package com.telsarix.v3mobileplus.spoofing.item;

public class Call {
    private int duration;
    private boolean callStatus;

    public int getDuration() {
        return duration;
    }

    public boolean isCallStatus() {
        return callStatus;
    }

    public void setCallStatus(boolean callStatus) {
        this.callStatus = callStatus;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
