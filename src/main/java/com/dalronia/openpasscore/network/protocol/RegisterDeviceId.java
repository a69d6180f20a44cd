/*
 * Request named REG_DEV_ID with only the default dev_key and comp_id data.
 */
package com.dalronia.openpasscore.network.protocol;

public class RegisterDeviceId extends BaseProtocol {
    public RegisterDeviceId() {
        super("REG_DEV_ID");
    }
}
