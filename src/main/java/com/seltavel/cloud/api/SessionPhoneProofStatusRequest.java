package com.seltavel.cloud.api;


import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/session-phone-proof-status" call; answered by EmptyResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class SessionPhoneProofStatusRequest extends Request<EmptyResponse> {
    /**
     * Success carries no fields; a non-zero "code" in the answer throws CloudAPIException instead.
     */
    private final String deviceId;
    private final String userId;

    public static class Builder {
        public Builder() {
        }
    }

    @Override
    protected String path() {
        return "/session-phone-proof-status";
    }

    @Override
    protected Class<EmptyResponse> responseType() {
        return EmptyResponse.class;
    }
}
