package com.seltavel.cloud.api;

import com.seltavel.cloud.serialization.ByteArrayAdapter;
import com.seltavel.cloud.serialization.ValueAdapter;

import lombok.Getter;

/** A certificate's cloud key with the seeds it was wrapped with (pin change, seed issue). */
@Getter
@lombok.Builder(builderClassName = "Builder")
public class CertificateKey {
    /**
     * All fields are final, so an instance is fixed once built or parsed.
     */
    private final String id;
    @ValueAdapter(ByteArrayAdapter.class)
    private final byte[] certificate;
    @ValueAdapter(ByteArrayAdapter.class)
    private final byte[] key;
    @ValueAdapter(ByteArrayAdapter.class)
    private final byte[] kmCertificate;
    @ValueAdapter(ByteArrayAdapter.class)
    private final byte[] kmKey;
    @ValueAdapter(ByteArrayAdapter.class)
    private final byte[] seed;
    /**
     * Kept beside seed, so one key carries both the old and the new seed.
     */
    @ValueAdapter(ByteArrayAdapter.class)
    private final byte[] previousSeed;

    /**
     * Lombok completes this builder. The explicit constructor allows new Builder() too.
     */
    public static class Builder {
        public Builder() {
        }
    }
}
