package com.seltavel.cloud.api;


import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/auto-connect-info" call; answered by AutoConnectInfoResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class AutoConnectInfoRequest extends Request<AutoConnectInfoResponse> {
    private final String deviceId;
    private final String userId;

    /**
     * Lombok fills in this builder. The public constructor allows new Builder() besides builder().
     */
    public static class Builder {
        public Builder() {
        }
    }

    @Override
    protected String path() {
        // Relative path; the answer is read as AutoConnectInfoResponse.
        return "/auto-connect-info";
    }

    @Override
    protected Class<AutoConnectInfoResponse> responseType() {
        return AutoConnectInfoResponse.class;
    }
}
