/*
 * Holds a certificate's encoded bytes and private key, an optional km certificate and key pair and
 * an optional seed, on top of the metadata inherited from CertificateInfo. Both from overloads end
 * in the byte-array one, which parses the certificate bytes through CertificateInfo.from and
 * copies the subject, issuer, serial, OID and validity dates into a builder, together with the raw
 * bytes. The hand-written builder mirrors Lombok's SuperBuilder layout, so the inherited metadata
 * setters and the byte setters chain on one builder type. build() passes that builder to the
 * constructor, which rejects a missing certificate or key.
 */
package com.seltavel.cloud.models;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seltavel.cloud.serialization.ByteArrayAdapter;
import com.seltavel.cloud.serialization.FieldName;
import com.seltavel.cloud.serialization.ValueAdapter;

import java.util.Arrays;

import lombok.Getter;

@Getter
public class Certificate extends CertificateInfo {
    @FieldName("cert")
    @ValueAdapter(ByteArrayAdapter.class)
    @NonNull
    private final byte[] certificate;

    @FieldName("key")
    @ValueAdapter(ByteArrayAdapter.class)
    @NonNull
    private final byte[] key;

    @Nullable
    @FieldName("kmcert")
    @ValueAdapter(ByteArrayAdapter.class)
    private final byte[] kmCertificate;

    @Nullable
    @FieldName("kmkey")
    @ValueAdapter(ByteArrayAdapter.class)
    private final byte[] kmKey;

    @Nullable
    @ValueAdapter(ByteArrayAdapter.class)
    private final byte[] seed;

    /**
     * This hides CertificateInfo.builder(). It returns a CertificateBuilderImpl, so build() yields
     * a Certificate rather than a plain CertificateInfo.
     */
    public static CertificateBuilder<?, ?> builder() {
        return new CertificateBuilderImpl();
    }

    /**
     * Create Certificate object from Base64 Encoded strings
     */
    public static Certificate from(@NonNull String certificate,
                                   @NonNull String key,
                                   @Nullable String kmCertificate,
                                   @Nullable String kmKey) throws Exception {
        byte[] certificateBytes = Base64.decode(certificate, Base64.DEFAULT);
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
        byte[] kmCertBytes = null;
        byte[] kmKeyBytes = null;
        // The km pair is decoded only when both strings are present. If only kmCertificate is
        // given and kmKey is null, both stay null in the result, so a half pair is dropped.
        if (kmCertificate != null && kmKey != null) {
            kmCertBytes = Base64.decode(kmCertificate, Base64.DEFAULT);
            kmKeyBytes = Base64.decode(kmKey, Base64.DEFAULT);
        }

        return from(certificateBytes, keyBytes, kmCertBytes, kmKeyBytes);
    }

    public static Certificate from(@NonNull byte[] certificate,
                                   @NonNull byte[] key,
                                   @Nullable byte[] kmCertificate,
                                   @Nullable byte[] kmKey) throws Exception {
        // This single-argument call resolves to the inherited CertificateInfo.from(byte[]), which
        // passes a null id. The id, version, update date and download date are not copied below,
        // so they stay unset on the result.
        CertificateInfo certificateInfo = from(certificate);

        // The metadata setters come from CertificateInfoBuilder and return B, so the chain keeps
        // the Certificate builder type and can continue with setCertificate and setKey. A new
        // certificate always starts unlocked with a failed-PIN count of zero.
        return Certificate.builder()
                .setSubject(certificateInfo.getSubject())
                .setIssuer(certificateInfo.getIssuer())
                .setSerial(certificateInfo.getSerial())
                .setObjectId(certificateInfo.getObjectId())
                .setNotBefore(certificateInfo.getNotBefore())
                .setNotAfter(certificateInfo.getNotAfter())
                .setLocked(false)
                .setPinFailedCount(0)
                .setCertificate(certificate)
                .setKey(key)
                .setKmCertificate(kmCertificate)
                .setKmKey(kmKey)
                .build();
    }

    /**
     * super(builder) fills the metadata fields from the same builder. The byte fields are then
     * checked in order, certificate before key, so if both are null the exception names the
     * certificate. The km fields and seed may stay null.
     */
    public Certificate(final CertificateBuilder<?, ?> builder) {
        super(builder);
        this.certificate = builder.certificate;
        if (this.certificate == null) {
            throw new NullPointerException("certificate is marked non-null but is null");
        } else {
            this.key = builder.key;
            if (this.key == null) {
                throw new NullPointerException("key is marked non-null but is null");
            } else {
                this.kmCertificate = builder.kmCertificate;
                this.kmKey = builder.kmKey;
                this.seed = builder.seed;
            }
        }
    }

    /**
     * C is the type being built and B is the builder's own type. This lets the setters inherited
     * from CertificateInfoBuilder return the concrete subclass builder instead of the base one.
     */
    public static abstract class CertificateBuilder<C extends Certificate, B extends CertificateBuilder<C, B>>
            extends CertificateInfoBuilder<C, B> {

        private byte[] certificate;
        private byte[] key;
        private byte[] kmCertificate;
        private byte[] kmKey;
        private byte[] seed;

        public B setCertificate(@NonNull final byte[] certificate) {
            this.certificate = certificate;
            return self();
        }

        public B setKey(@NonNull final byte[] key) {
            this.key = key;
            return self();
        }

        public B setKmCertificate(@Nullable final byte[] kmCertificate) {
            this.kmCertificate = kmCertificate;
            return self();
        }

        public B setKmKey(@Nullable final byte[] kmKey) {
            this.kmKey = kmKey;
            return self();
        }

        public B setSeed(@Nullable final byte[] seed) {
            this.seed = seed;
            return self();
        }

        public abstract C build();

        public abstract B self();

        @Override
        public String toString() {
            // Arrays.toString prints each array element by element, or "null" for an unset array,
            // so the output includes the key bytes.
            return "Certificate.CertificateBuilder(super=" + super.toString() + ", certificate=" + Arrays.toString(this.certificate) + ", key=" + Arrays.toString(this.key) + ", kmCertificate=" + Arrays.toString(this.kmCertificate) + ", kmKey=" + Arrays.toString(this.kmKey) + ", seed=" + Arrays.toString(this.seed) + ")";
        }
    }

    public static final class CertificateBuilderImpl extends CertificateBuilder<Certificate, CertificateBuilderImpl> {

        public CertificateBuilderImpl() {
            super();
        }

        @Override
        public CertificateBuilderImpl self() {
            return this;
        }

        @Override
        public Certificate build() {
            return new Certificate(this);
        }
    }
}
