/*
 * Builds request messages and posts them to remote servers, blocking until each reply arrives.
 * Each static method gets a new BaseProtocol from ProtocolBuilder.create under a fixed name, fills
 * its fields with putData or putMetaData, and serializes it with generate. It then hands the
 * result to NetworkUtil.send as a POST, using the application context from Global, and returns the
 * reply map to the caller as is. Every request except the usage history goes to the CMS server URL
 * from BuildConfigImpl with generate(true). The history goes to the billing server with
 * generate(false). No state is kept between calls, and any exception from building or sending
 * reaches the caller.
 */
package com.dalronia.openpasscore.network;

import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.network.protocol.BaseProtocol;
import com.dalronia.openpasscore.util.BuildConfigImpl;
import com.dalronia.openpasscore.util.NetworkUtil;
import com.dalronia.openpasscore.util.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * Holds no instances or fields beyond TAG, so its methods can be called from any place that may
 * block on network I/O.
 */
public class HttpsAPI {
    private static final String TAG = HttpsAPI.class.getSimpleName();

    /**
     * HTTP 통신 - 기기 uuid 등록
     * 최초 토큰 발급 받을 때나 토큰 만료시 기기 확인을 할때 사용한다.
     *
     * @param firstYN 최초 등록 요청 여부 (Y/N)
     */
    public static Map<String, Object> regDeviceUniqueKey(String firstYN) throws Exception{
        ProtocolBuilder protocolBuilder = new ProtocolBuilder();
        BaseProtocol protocol = protocolBuilder.create(ProtocolBuilder.HTTP_REGISTER_DEVICE_KEY);
        protocol.putData("first_yn", firstYN);

        // The "first_yn" value is forwarded unchanged, so the caller is the one that must pass the
        // Y or N flag the server expects.
        return NetworkUtil.send(Global.getInstance().getApplicationContext(), BuildConfigImpl.getInstance().getCmsServerUrl(), protocol.generate(true), NetworkUtil.RequestMethod.POST);
    }

    /**
     * Each map in the list becomes part of the "history" metadata rather than the data fields the
     * other requests use.
     */
    public static Map<String, Object> setTZHistory(List<Map<String, String>> tzHistory)throws Exception{
        ProtocolBuilder protocolBuilder = new ProtocolBuilder();
        BaseProtocol protocol = protocolBuilder.create(ProtocolBuilder.HTTP_TAP_USAGE_HISTORY);
        protocol.putMetaData("history", tzHistory);

        //Billing 서버
        String billingUrl = BuildConfigImpl.getInstance().getBillingServerUrl();
        // Only this request is serialized with generate(false), and only this one targets the
        // billing URL instead of the CMS URL.
        return NetworkUtil.send(Global.getInstance().getApplicationContext(), billingUrl, protocol.generate(false), NetworkUtil.RequestMethod.POST);
    }

    public static Map<String, Object> regFcmToken(String fcmToken)throws Exception{
        ProtocolBuilder protocolBuilder = new ProtocolBuilder();
        BaseProtocol protocol = protocolBuilder.create(ProtocolBuilder.HTTP_REGISTER_FCM_TOKEN);
        protocol.putData("os_type","1"); //os_type : 1 - android
        protocol.putData("token",fcmToken);

        return NetworkUtil.send(Global.getInstance().getApplicationContext(), BuildConfigImpl.getInstance().getCmsServerUrl(), protocol.generate(true), NetworkUtil.RequestMethod.POST);
    }

    public static Map<String,Object> setAppPassword(String appPassword) throws Exception{
        ProtocolBuilder protocolBuilder = new ProtocolBuilder();
        BaseProtocol protocol = protocolBuilder.create(ProtocolBuilder.HTTP_PC_CONNECT_PASSWORD);
        // The "password" field is always present. Any value that StringUtil.isNotNull rejects,
        // such as null, is replaced by an empty string before it reaches putData.
        if(StringUtil.isNotNull(appPassword)) {
            protocol.putData("password", appPassword);
        }else{
            protocol.putData("password", ""); // 공백으로 보내면 패스워드 사용 체크 해지
        }
        return NetworkUtil.send(Global.getInstance().getApplicationContext(), BuildConfigImpl.getInstance().getCmsServerUrl(), protocol.generate(true), NetworkUtil.RequestMethod.POST);
    }

    public static Map<String, Object> regDeviceId(String devKey, String devIdType, String devId) throws Exception{

        // Only dev_id and dev_id_type are placed in the request body.
        ProtocolBuilder protocolBuilder = new ProtocolBuilder();
        BaseProtocol protocol = protocolBuilder.create(ProtocolBuilder.HTTP_REGISTER_DEVICE_ID);
        protocol.putData("dev_id", devId);
        protocol.putData("dev_id_type",devIdType);
        return NetworkUtil.send(Global.getInstance().getApplicationContext(), BuildConfigImpl.getInstance().getCmsServerUrl(), protocol.generate(true), NetworkUtil.RequestMethod.POST);
    }

    /**
     * Sends the token and authentication code together in one request, so both are needed for a
     * single call.
     */
    public static Map<String, Object> regDeviceDone(String token, String authCode) throws Exception{
        ProtocolBuilder protocolBuilder = new ProtocolBuilder();
        BaseProtocol protocol = protocolBuilder.create(ProtocolBuilder.HTTP_REGISTER_DEVICE_ID_SMS_TOKEN);
        protocol.putData("token", token);
        protocol.putData("auth_code", authCode);
        return NetworkUtil.send(Global.getInstance().getApplicationContext(), BuildConfigImpl.getInstance().getCmsServerUrl(), protocol.generate(true), NetworkUtil.RequestMethod.POST);
    }

    public static Map<String, Object> deregDeviceId(String deviceKey, String deregDeviceId) throws Exception{

        // A null device id is turned into an empty string, so the "dev_id" field is still sent
        // with a value.
        if(StringUtil.isNull(deregDeviceId)) deregDeviceId = "";
        ProtocolBuilder protocolBuilder = new ProtocolBuilder();
        BaseProtocol protocol = protocolBuilder.create(ProtocolBuilder.HTTP_DEREGISTER_DEVICE_ID);
        protocol.putData("dev_key", deviceKey);
        protocol.putData("dev_id", deregDeviceId);

        return NetworkUtil.send(Global.getInstance().getApplicationContext(), BuildConfigImpl.getInstance().getCmsServerUrl(), protocol.generate(true), NetworkUtil.RequestMethod.POST);
    }
}
