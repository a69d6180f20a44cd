/*
 * Request named REG_TOKEN with only the default dev_key and comp_id data.
 */
package com.dalronia.openpasscore.network.protocol;

public class RegisterFcmToken extends BaseProtocol {
    public RegisterFcmToken() {
        super("REG_TOKEN");
    }
}
