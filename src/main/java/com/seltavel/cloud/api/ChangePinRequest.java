package com.seltavel.cloud.api;


import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/change-pin" call; answered by ChangePinResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class ChangePinRequest extends Request<ChangePinResponse> {
    private final String deviceId;
    /**
     * Same CertificateKey type that ChangePinPrepareResponse returns.
     */
    private final CertificateKey[] keys;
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
        return "/change-pin";
    }

    @Override
    protected Class<ChangePinResponse> responseType() {
        return ChangePinResponse.class;
    }
}
