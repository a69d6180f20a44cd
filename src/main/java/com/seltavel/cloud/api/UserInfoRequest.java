package com.seltavel.cloud.api;


import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/user-info" call; answered by UserInfoResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class UserInfoRequest extends Request<UserInfoResponse> {
    /**
     * The only field posted; a null userId gives an empty JSON body.
     */
    private final String userId;

    public static class Builder {
        public Builder() {
        }
    }

    @Override
    protected String path() {
        return "/user-info";
    }

    @Override
    protected Class<UserInfoResponse> responseType() {
        return UserInfoResponse.class;
    }
}
