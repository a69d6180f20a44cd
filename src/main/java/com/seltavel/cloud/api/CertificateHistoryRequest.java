package com.seltavel.cloud.api;


import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/certificate-history" call; answered by CertificateHistoryResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class CertificateHistoryRequest extends Request<CertificateHistoryResponse> {
    /**
     * All three fields are plain strings. Any left unset in the builder build as null.
     */
    private final String deviceId;
    private final String userId;
    private final String uuid;

    /**
     * Lombok completes this builder. The explicit constructor allows new Builder() too.
     */
    public static class Builder {
        public Builder() {
        }
    }

    @Override
    protected String path() {
        return "/certificate-history";
    }

    @Override
    protected Class<CertificateHistoryResponse> responseType() {
        return CertificateHistoryResponse.class;
    }
}
