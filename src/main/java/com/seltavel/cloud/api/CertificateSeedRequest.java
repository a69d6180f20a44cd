package com.seltavel.cloud.api;

import com.seltavel.cloud.models.CertificateInfo;

import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/certificate-seed" call; answered by CertificateSeedResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class CertificateSeedRequest extends Request<CertificateSeedResponse> {
    /**
     * Sends whole CertificateInfo objects, where the other certificate calls send only ids.
     */
    private final CertificateInfo[] certificateInfos;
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
        return "/certificate-seed";
    }

    @Override
    protected Class<CertificateSeedResponse> responseType() {
        return CertificateSeedResponse.class;
    }
}
