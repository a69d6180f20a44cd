/*
 * Builds the SET_APP_PWD request: it blanks comp_id, then adds the newest stored device ID and its
 * type; queryLatestDeviceId must return a record.
 */
package com.dalronia.openpasscore.network.protocol;

import com.dalronia.openpasscore.database.dao.DeviceIdDAO;
import com.dalronia.openpasscore.database.dto.DeviceIdDTO;

public class PcConnectPassword extends BaseProtocol {
    public PcConnectPassword() {
        super("SET_APP_PWD");

        this.putData("comp_id", "");

        DeviceIdDTO dto = new DeviceIdDAO().queryLatestDeviceId();
        putData("dev_id", dto.getDeviceId());
        putData("dev_id_type", dto.getDeviceIdType());
    }
}
