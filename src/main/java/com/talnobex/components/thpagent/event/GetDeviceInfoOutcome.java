package com.talnobex.components.thpagent.event;

import com.talnobex.components.thpagent.api.DeviceInfo;
import com.talnobex.components.thpagent.agent.TEEClients;

/** The outcome of Get device info: the device info, or the error that stopped it. */
public class GetDeviceInfoOutcome extends Outcome {
    private final DeviceInfo deviceInfo;

    /**
     * TA version is unknown because Get device info opens no TA bundle (needsBundle is false).
     */
    public GetDeviceInfoOutcome(DeviceInfo deviceInfo) {
        super(TEEClients.TALNOBEX_TEE, TA_VERSION_UNKNOWN);
        this.deviceInfo = deviceInfo;
    }

    /**
     * On this path getDeviceInfo returns null; check the error first.
     */
    public GetDeviceInfoOutcome(Throwable e) {
        super(e, TEEClients.TALNOBEX_TEE);
        this.deviceInfo = null;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
