package com.seltavel.cloud.api;


import com.seltavel.cloud.models.PinFailCount;
import com.seltavel.cloud.serialization.ByteArrayAdapter;
import com.seltavel.cloud.serialization.ValueAdapter;

import lombok.Getter;

/** Answer of a cloud call (the server's JSON fields besides "code"). */
@Getter
public class CertificateKeyResponse {
    /**
     * Decoded by ByteArrayAdapter, like the challenge in the other responses.
     */
    @ValueAdapter(ByteArrayAdapter.class)
    private byte[] challenge;
    private PinFailCount[] pinFailCounts;
    /**
     * Element type matches the fields a CachedCertificate is built from.
     */
    private CertificateKeyItem[] certificates;
}
