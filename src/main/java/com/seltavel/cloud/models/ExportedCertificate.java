/*
 * An immutable carrier for an exported certificate: its id, certificate bytes and private key,
 * plus an optional km certificate and key pair and an optional secret. The constructor rejects a
 * null id, certificate or key. The builder collects values in any order and passes them to the
 * constructor only in build(), so a missing required value fails there. finalize zeroes the key,
 * km key and secret arrays, but not the two certificate arrays. Lombok's getters return the same
 * array references, so a caller holding them sees the zeroed contents afterwards.
 */
package com.seltavel.cloud.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

import lombok.Getter;

public class ExportedCertificate {
    @Getter
    @NonNull
    private final String id;

    @Getter
    @NonNull
    private final byte[] certificate;
    @Getter
    @NonNull
    private final byte[] key;

    @Nullable
    @Getter
    private final byte[] kmCertificate;

    @Nullable
    @Getter
    private final byte[] kmKey;

    @Nullable
    @Getter
    private final byte[] secret;

    public ExportedCertificate(@NonNull String id,
                               @NonNull byte[] certificate,
                               @NonNull byte[] key,
                               @Nullable byte[] kmCertificate,
                               @Nullable byte[] kmKey,
                               @Nullable byte[] secret) {
        // The checks run in the order id, certificate, key, so the first missing one named in the
        // order is the one reported.
        if (id == null) {
            throw new NullPointerException("id is marked non-null but is null");
        }
        if (certificate == null) {
            throw new NullPointerException("certificate is marked non-null but is null");
        }
        if (key == null) {
            throw new NullPointerException("key is marked non-null but is null");
        }

        this.id = id;
        this.certificate = certificate;
        this.key = key;
        this.kmCertificate = kmCertificate;
        this.kmKey = kmKey;
        this.secret = secret;
    }

    public static ExportedCertificateBuilder builder() {
        return new ExportedCertificateBuilder();
    }

    // Wipes the private key material before the object is collected
    @Override
    public void finalize() throws Throwable {
        // The secret and km key are nullable and so need a guard here, while the key was proven
        // non-null by the constructor.
        if (secret != null) {
            Arrays.fill(secret, (byte) 0x0);
        }
        Arrays.fill(key, (byte) 0x0);
        if (kmKey != null) {
            Arrays.fill(kmKey, (byte) 0x0);
        }

        // The parent finalize runs only after all three arrays are wiped.
        super.finalize();
    }

    public static class ExportedCertificateBuilder {
        private String id;
        private byte[] certificate;
        private byte[] key;
        private byte[] kmCertificate;
        private byte[] kmKey;
        private byte[] secret;

        /**
         * This package-private constructor means code outside the package starts from
         * ExportedCertificate.builder().
         */
        ExportedCertificateBuilder() {
        }

        public ExportedCertificateBuilder setId(@NonNull String id) {
            this.id = id;
            return this;
        }

        public ExportedCertificateBuilder setCertificate(@NonNull byte[] certificate) {
            this.certificate = certificate;
            return this;
        }

        public ExportedCertificate build() {
            // The arrays are passed along as given, not copied, so the built object and the caller
            // share them.
            return new ExportedCertificate(this.id, this.certificate, this.key, this.kmCertificate, this.kmKey, this.secret);
        }

        public ExportedCertificateBuilder setKey(@NonNull byte[] key) {
            this.key = key;
            return this;
        }

        public ExportedCertificateBuilder setKmCertificate(@Nullable byte[] kmCertificate) {
            this.kmCertificate = kmCertificate;
            return this;
        }

        public ExportedCertificateBuilder setKmKey(@Nullable byte[] kmKey) {
            this.kmKey = kmKey;
            return this;
        }

        public ExportedCertificateBuilder setSecret(@Nullable byte[] secret) {
            this.secret = secret;
            return this;
        }

        @Override
        public String toString() {
            // Each array is printed element by element, so the output includes the key and secret
            // bytes while the builder still holds them.
            return "ExportedCertificate.ExportedCertificateBuilder(id=" + this.id + ", certificate=" + Arrays.toString(this.certificate) + ", key=" + Arrays.toString(this.key) + ", kmCertificate=" + Arrays.toString(this.kmCertificate) + ", kmKey=" + Arrays.toString(this.kmKey) + ", secret=" + Arrays.toString(this.secret) + ")";
        }
    }
}
