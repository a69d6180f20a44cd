/*
 * Describes a certificate's metadata: the subject, issuer, serial, OID, validity window, lock
 * state, failed-PIN count, and the optional ID, version, update date and download date. Lombok's
 * SuperBuilder with the "set" prefix generates the builder that from() uses here and that
 * Certificate's builder extends. The from overloads parse encoded certificate bytes through the
 * core Certificate class and turn its textual validity dates into Date values.
 */
package com.seltavel.cloud.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seltavel.cloud.serialization.BooleanAdapter;
import com.seltavel.cloud.serialization.DateAdapter;
import com.seltavel.cloud.serialization.FieldName;
import com.seltavel.cloud.serialization.DistinguishedNameAdapter;
import com.seltavel.cloud.serialization.ValueAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(setterPrefix = "set")
@NoArgsConstructor
@AllArgsConstructor
public class CertificateInfo {
    /**
     * This overload leaves the id null.
     */
    public static CertificateInfo from(byte[] certificate) throws Exception {
        return from(certificate, null);
    }

    /**
     * Create a CertificateInfo object from encoded certificate bytes
     */
    public static CertificateInfo from(byte[] certificate, @Nullable String id) throws Exception {
        com.seltavel.cloud.core.Certificate cert = new com.seltavel.cloud.core.Certificate(certificate);
        // The date strings must match "yyyy-MM-dd HH:mm:ss", and any other text makes parse throw,
        // which surfaces through throws Exception. A new SimpleDateFormat is created on each call,
        // so no formatter instance is shared between callers.
        DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date notBefore = fmt.parse(cert.getNotBefore());
        Date notAfter = fmt.parse(cert.getNotAfter());

        // Parsed metadata always starts unlocked with a failed count of zero, and the version and
        // update date are left unset.
        return CertificateInfo.builder()
                .setId(id)
                .setSubject(cert.getSubjectDn())
                .setIssuer(cert.getIssuerDn())
                .setSerial(cert.getSerialNumberHex())
                .setObjectId(cert.getOID())
                .setNotBefore(notBefore)
                .setNotAfter(notAfter)
                .setLocked(false)
                .setPinFailedCount(0)
                .build();
    }

    @FieldName("subject_dn")
    @ValueAdapter(DistinguishedNameAdapter.class)
    @NonNull
    private String subject;

    @FieldName("issue_dn")
    @ValueAdapter(DistinguishedNameAdapter.class)
    @NonNull
    private String issuer;

    private String serial;

    @FieldName("oid")
    @ValueAdapter(DistinguishedNameAdapter.class)
    @NonNull
    private String objectId;

    @FieldName("cert_start_date")
    @ValueAdapter(DateAdapter.class)
    @NonNull
    private Date notBefore;

    @FieldName("cert_end_date")
    @ValueAdapter(DateAdapter.class)
    @NonNull
    private Date notAfter;

    @Nullable
    @FieldName("cert_id")
    private String id;

    @Nullable
    @FieldName("ver")
    private String version;

    @Nullable
    @FieldName("last_update_date")
    @ValueAdapter(DateAdapter.class)
    private Date updatedAt;

    @FieldName("is_lock")
    @ValueAdapter(BooleanAdapter.class)
    private boolean locked;

    @FieldName("error_count")
    private int pinFailedCount;

    /**
     * This is the only field with a setter, so the download date can be stamped after the object
     * is built while everything else stays as built.
     */
    @Setter
    @Nullable
    @FieldName("download_date")
    @ValueAdapter(DateAdapter.class)
    private Date downloadDate;
}
