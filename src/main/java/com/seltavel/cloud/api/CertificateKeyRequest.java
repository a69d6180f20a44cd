package com.seltavel.cloud.api;

import com.seltavel.cloud.serialization.ByteArrayAdapter;
import com.seltavel.cloud.serialization.ValueAdapter;

import lombok.Builder;
import lombok.Getter;

/** Body of the cloud "/certificate-key" call; answered by CertificateKeyResponse. */
@Getter
@Builder(builderClassName = "Builder")
public class CertificateKeyRequest extends Request<CertificateKeyResponse> {
    /**
     * A plain boolean, so it builds as false unless set.
     */
    private final boolean cached;
    private final String[] certificateIds;
    @ValueAdapter(ByteArrayAdapter.class)
    private final byte[] challengeResponse;
    private final String deviceId;
    /**
     * Takes CertificatePurpose.value(): 1 for getCert, 2 for exportCert. Unset builds as 0.
     */
    private final int purpose;
    private final String userId;

    public static class Builder {
        public Builder() {
        }
    }

    @Override
    protected String path() {
        return "/certificate-key";
    }

    @Override
    protected Class<CertificateKeyResponse> responseType() {
        return CertificateKeyResponse.class;
    }
}
