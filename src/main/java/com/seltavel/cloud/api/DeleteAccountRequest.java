package com.seltavel.cloud.api;


import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/delete-account" call; answered by EmptyResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class DeleteAccountRequest extends Request<EmptyResponse> {
    /**
     * Posted as the JSON key "confirmed"; a primitive boolean is always sent, even when false,
     * unlike null strings.
     */
    private final boolean confirmed;
    private final String deviceId;
    private final String userId;

    public static class Builder {
        public Builder() {
        }
    }

    @Override
    protected String path() {
        return "/delete-account";
    }

    @Override
    protected Class<EmptyResponse> responseType() {
        return EmptyResponse.class;
    }
}
