package com.seltavel.cloud.api;


import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/session-phone-proof" call; answered by PhoneProofResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class SessionPhoneProofRequest extends Request<PhoneProofResponse> {
    /**
     * Both ids are posted as JSON strings; a null one is omitted.
     */
    private final String deviceId;
    private final String userId;

    public static class Builder {
        public Builder() {
        }
    }

    @Override
    protected String path() {
        return "/session-phone-proof";
    }

    @Override
    protected Class<PhoneProofResponse> responseType() {
        return PhoneProofResponse.class;
    }
}
