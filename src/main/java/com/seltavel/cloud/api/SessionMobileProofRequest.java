package com.seltavel.cloud.api;


import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/session-mobile-proof" call; answered by MobileProofResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class SessionMobileProofRequest extends Request<MobileProofResponse> {
    /**
     * Both ids are posted as JSON strings; a null one is omitted from the body.
     */
    private final String deviceId;
    private final String userId;

    public static class Builder {
        public Builder() {
        }
    }

    @Override
    protected String path() {
        return "/session-mobile-proof";
    }

    @Override
    protected Class<MobileProofResponse> responseType() {
        return MobileProofResponse.class;
    }
}
