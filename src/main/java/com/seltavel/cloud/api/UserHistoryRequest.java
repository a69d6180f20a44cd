package com.seltavel.cloud.api;


import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/user-history" call; answered by UserHistoryResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class UserHistoryRequest extends Request<UserHistoryResponse> {
    /**
     * A null deviceId or userId is left out of the JSON body.
     */
    private final String deviceId;
    private final String userId;

    public static class Builder {
        public Builder() {
        }
    }

    @Override
    protected String path() {
        return "/user-history";
    }

    @Override
    protected Class<UserHistoryResponse> responseType() {
        return UserHistoryResponse.class;
    }
}
