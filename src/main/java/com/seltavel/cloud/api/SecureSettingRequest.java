package com.seltavel.cloud.api;


import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/secure-setting" call; answered by SecureSettingResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class SecureSettingRequest extends Request<SecureSettingResponse> {
    /**
     * Null userId is left out of the body, so the server sees no userId key.
     */
    private final String userId;

    public static class Builder {
        public Builder() {
        }
    }

    @Override
    protected String path() {
        return "/secure-setting";
    }

    @Override
    protected Class<SecureSettingResponse> responseType() {
        return SecureSettingResponse.class;
    }
}
