package com.seltavel.cloud.api;


import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/connect-history" call; answered by ConnectHistoryResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class ConnectHistoryRequest extends Request<ConnectHistoryResponse> {
    /**
     * Both fields are plain strings. Any left unset in the builder build as null.
     */
    private final String deviceId;
    private final String userId;

    /**
     * Lombok completes this builder. The explicit constructor allows new Builder() too.
     */
    public static class Builder {
        public Builder() {
        }
    }

    @Override
    protected String path() {
        return "/connect-history";
    }

    @Override
    protected Class<ConnectHistoryResponse> responseType() {
        return ConnectHistoryResponse.class;
    }
}
