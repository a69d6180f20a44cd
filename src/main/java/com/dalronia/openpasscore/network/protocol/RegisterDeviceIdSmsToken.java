/*
 * Request named REG_DEV_DONE with only the default dev_key and comp_id data.
 */
package com.dalronia.openpasscore.network.protocol;

public class RegisterDeviceIdSmsToken extends BaseProtocol {

    public RegisterDeviceIdSmsToken() {
        super("REG_DEV_DONE");
    }
}
