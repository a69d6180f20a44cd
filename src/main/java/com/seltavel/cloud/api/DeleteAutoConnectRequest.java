package com.seltavel.cloud.api;


import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/delete-auto-connect" call; answered by EmptyResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class DeleteAutoConnectRequest extends Request<EmptyResponse> {
    private final String deviceId;
    private final String userId;

    /**
     * Lombok completes this class; the explicit public constructor lets callers write new
     * Builder() as well as builder().
     */
    public static class Builder {
        public Builder() {
        }
    }

    @Override
    protected String path() {
        return "/delete-auto-connect";
    }

    @Override
    protected Class<EmptyResponse> responseType() {
        return EmptyResponse.class;
    }
}
