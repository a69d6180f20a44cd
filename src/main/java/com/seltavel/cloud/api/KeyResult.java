package com.seltavel.cloud.api;

import com.seltavel.cloud.serialization.ByteArrayAdapter;
import com.seltavel.cloud.serialization.ValueAdapter;

import lombok.Getter;

/** Whether a certificate's key could be opened, reported back to the server. */
@Getter
@lombok.Builder(builderClassName = "Builder")
public class KeyResult {
    private final String id;
    private final boolean success;
    /**
     * Encoded by ByteArrayAdapter; without it a byte[] would be written as a JSON array of
     * numbers.
     */
    @ValueAdapter(ByteArrayAdapter.class)
    private final byte[] challengeResponse;

    public static class Builder {
        public Builder() {
        }
    }
}
