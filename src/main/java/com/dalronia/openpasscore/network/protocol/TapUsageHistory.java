/*
 * Request named TZ_HISTORY; the base constructor puts dev_key in meta and adds no comp_id.
 */
package com.dalronia.openpasscore.network.protocol;

public class TapUsageHistory extends BaseProtocol {
    public TapUsageHistory() {
        super("TZ_HISTORY");
    }
}
