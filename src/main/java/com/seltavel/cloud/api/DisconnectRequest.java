package com.seltavel.cloud.api;


import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/disconnect" call; answered by EmptyResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class DisconnectRequest extends Request<EmptyResponse> {
    /**
     * A null deviceId or userId is omitted from the JSON body rather than sent as null.
     */
    private final String deviceId;
    private final String userId;

    public static class Builder {
        public Builder() {
        }
    }

    @Override
    protected String path() {
        return "/disconnect";
    }

    @Override
    protected Class<EmptyResponse> responseType() {
        return EmptyResponse.class;
    }
}
