package com.seltavel.cloud.api;


import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/certificate-challenge" call; answered by CertificateChallengeResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class CertificateChallengeRequest extends Request<CertificateChallengeResponse> {
    /**
     * An array left unset in the builder builds as null, not empty.
     */
    private final String[] certificateIds;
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
        return "/certificate-challenge";
    }

    @Override
    protected Class<CertificateChallengeResponse> responseType() {
        return CertificateChallengeResponse.class;
    }
}
