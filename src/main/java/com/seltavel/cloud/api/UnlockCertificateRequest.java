package com.seltavel.cloud.api;


import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/unlock-certificate" call; answered by EmptyResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class UnlockCertificateRequest extends Request<EmptyResponse> {
    /**
     * Sent as a JSON array of strings; a null array is left out of the body.
     */
    private final String[] certificateIds;
    private final String deviceId;
    private final String userId;

    public static class Builder {
        public Builder() {
        }
    }

    @Override
    protected String path() {
        return "/unlock-certificate";
    }

    @Override
    protected Class<EmptyResponse> responseType() {
        return EmptyResponse.class;
    }
}
