/*
 * Maps a request name to a new BaseProtocol subclass instance. This is how HttpsAPI gets a
 * protocol to fill and serialize. Each create call returns a fresh object, so no request state is
 * shared between callers. A name that matches none of the seven constants yields null.
 */
package com.dalronia.openpasscore.network;

import com.dalronia.openpasscore.network.protocol.BaseProtocol;
import com.dalronia.openpasscore.network.protocol.DeregisterDeviceId;
import com.dalronia.openpasscore.network.protocol.PcConnectPassword;
import com.dalronia.openpasscore.network.protocol.RegisterDeviceId;
import com.dalronia.openpasscore.network.protocol.RegisterDeviceIdSmsToken;
import com.dalronia.openpasscore.network.protocol.RegisterDeviceKey;
import com.dalronia.openpasscore.network.protocol.RegisterFcmToken;
import com.dalronia.openpasscore.network.protocol.TapUsageHistory;

public class ProtocolBuilder {
    /**
     * These constants are the only names create accepts, and the switch below matches on their
     * string values.
     */
    public static final String HTTP_REGISTER_DEVICE_KEY = "REG_DEVICE";
    public static final String HTTP_REGISTER_FCM_TOKEN = "REG_TOKEN";
    public static final String HTTP_PC_CONNECT_PASSWORD = "SET_APP_PWD";
    public static final String HTTP_REGISTER_DEVICE_ID = "REG_DEV_ID";
    public static final String HTTP_REGISTER_DEVICE_ID_SMS_TOKEN = "REG_DEV_DONE";
    public static final String HTTP_DEREGISTER_DEVICE_ID = "DEL_DEV_ID";
    public static final String HTTP_TAP_USAGE_HISTORY = "TZ_HISTORY";

    /**
     * 프로토콜 인스턴스 생성하는 팩토리 메서드
     * @param protocolName 생성할 프로토콜
     * @return 프로토콜 인스턴스
     */
    public BaseProtocol create(String protocolName){
        // A switch on a String compares with equals, so a null protocolName throws a
        // NullPointerException rather than reaching the default branch.
        switch (protocolName){
            case HTTP_REGISTER_DEVICE_KEY:
                return new RegisterDeviceKey();

            case HTTP_REGISTER_FCM_TOKEN:
                return new RegisterFcmToken();

            case HTTP_PC_CONNECT_PASSWORD:
                return new PcConnectPassword();

            case HTTP_REGISTER_DEVICE_ID:
                return new RegisterDeviceId();

            case HTTP_REGISTER_DEVICE_ID_SMS_TOKEN:
                return new RegisterDeviceIdSmsToken();

            case HTTP_DEREGISTER_DEVICE_ID:
                return new DeregisterDeviceId();

            case HTTP_TAP_USAGE_HISTORY:
                return new TapUsageHistory();

            // Returns null for an unknown name. A caller that then calls putData on the result, as
            // HttpsAPI does, would fail with a NullPointerException.
            default:
                return null;
        }
    }
}
