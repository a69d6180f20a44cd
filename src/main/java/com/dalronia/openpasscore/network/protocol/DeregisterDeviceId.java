/*
 * Request named DEL_DEV_ID with only the default dev_key and comp_id data.
 */
package com.dalronia.openpasscore.network.protocol;

public class DeregisterDeviceId extends BaseProtocol {
    public DeregisterDeviceId() {
        super("DEL_DEV_ID");
    }
}
