package com.seltavel.cloud.api;

import com.seltavel.cloud.serialization.DateAdapter;
import com.seltavel.cloud.serialization.ValueAdapter;
import java.util.Date;

import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/connect" call; answered by ConnectResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class ConnectRequest extends Request<ConnectResponse> {
    private final String additionalInfo;
    private final String appId;
    /**
     * The only non-string field here; DateAdapter turns it into its wire form.
     */
    @ValueAdapter(DateAdapter.class)
    private final Date birthday;
    private final String deviceId;
    private final String deviceModel;
    private final String deviceName;
    private final String extraConnectionInfo;
    private final String libraryVersion;
    private final String name;
    private final String osVersion;
    private final String phoneNumber;
    private final String serviceId;
    /**
     * Every field left unset in the builder builds as null.
     */
    private final String userId;

    /**
     * Lombok completes this builder. The explicit constructor allows new Builder() besides
     * builder().
     */
    public static class Builder {
        public Builder() {
        }
    }

    @Override
    protected String path() {
        return "/connect";
    }

    @Override
    protected Class<ConnectResponse> responseType() {
        return ConnectResponse.class;
    }
}
