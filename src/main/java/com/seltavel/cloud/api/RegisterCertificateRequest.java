package com.seltavel.cloud.api;

import com.seltavel.cloud.models.Certificate;

import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/register-certificate" call; answered by RegisterCertificateResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class RegisterCertificateRequest extends Request<RegisterCertificateResponse> {
    /**
     * This is the models Certificate, not core.Certificate; each element is written field by field
     * as a JSON object.
     */
    private final Certificate[] certificates;
    private final String deviceId;
    private final String userId;

    public static class Builder {
        public Builder() {
        }
    }

    @Override
    protected String path() {
        return "/register-certificate";
    }

    @Override
    protected Class<RegisterCertificateResponse> responseType() {
        return RegisterCertificateResponse.class;
    }
}
