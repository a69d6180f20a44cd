/*
 * A read-only record of one auto-connect device: its ID, info, hardware model, IP, nickname, OS,
 * platform version, service name, and its registration and last-login dates. Each field carries
 * the field name and value adapter for the serialization layer. Lombok adds getters only; the
 * class declares no setters or constructor. Device info and last-login date are the only fields
 * marked nullable.
 */
package com.seltavel.cloud.models;

import androidx.annotation.Nullable;

import com.seltavel.cloud.serialization.DateAdapter;
import com.seltavel.cloud.serialization.FieldName;
import com.seltavel.cloud.serialization.StringAdapter;
import com.seltavel.cloud.serialization.ValueAdapter;

import java.util.Date;

import lombok.Getter;

@Getter
public class AutoConnectDevice {
    @FieldName("device_id")
    private String deviceId;

    @Nullable
    @FieldName("device_info")
    private String deviceInfo;

    @FieldName("hw_model")
    @ValueAdapter(StringAdapter.class)
    private String hwModel;

    private String ip;

    @Nullable
    @ValueAdapter(DateAdapter.class)
    @FieldName("last_login_date")
    private Date lastLoggedInAt;

    @FieldName("nick_name")
    @ValueAdapter(StringAdapter.class)
    private String nickName;

    private String os;

    @FieldName("platform_version")
    @ValueAdapter(StringAdapter.class)
    private String platformVersion;

    @ValueAdapter(DateAdapter.class)
    @FieldName("date")
    private Date registeredAt;

    @FieldName("service_name")
    @ValueAdapter(StringAdapter.class)
    private String serviceName;
}
