package com.seltavel.cloud.api;


import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/certificate-list" call; answered by CertificateListResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class CertificateListRequest extends Request<CertificateListResponse> {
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
        // Relative path; the answer is read as CertificateListResponse.
        return "/certificate-list";
    }

    @Override
    protected Class<CertificateListResponse> responseType() {
        return CertificateListResponse.class;
    }
}
