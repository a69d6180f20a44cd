package com.dalronia.cloud;

import com.selvetra.ks.KSCertificate;
import com.zenvotro.cert.ca.KSException;
import com.zenvotro.cert.ca.KSUtil;
import com.seltavel.cloud.models.CertificateInfo;

import java.util.Date;

/**
 * One certificate of the user's list, local or in the cloud store: a local one wraps its
 * KSCertificate (cert), a cloud one the CertificateInfo the store sent (info), with whether that
 * info came from the offline cache and whether biometric unlock is set up for it.
 */
public class KSCertificateExt {
    /**
     * Each constructor sets one of cert and info and leaves the other null; isCloud() tells which.
     */
    public final KSCertificate cert;
    public final CertificateInfo info;
    private final boolean fromCache;
    private final boolean hasBio;

    public KSCertificateExt(KSCertificate cert) {
        this.cert = cert;
        this.info = null;
        this.fromCache = false;
        this.hasBio = false;
    }

    public KSCertificateExt(CertificateInfo info, boolean fromCache, boolean hasBio) {
        this.cert = null;
        this.info = info;
        this.fromCache = fromCache;
        this.hasBio = hasBio;
    }

    public boolean isCloud() {
        return info != null;
    }

    public boolean hasBio() {
        return hasBio;
    }

    /** The cloud store's id; a local certificate is known by its folder. */
    public String getId() {
        return isCloud() ? info.getId() : cert.getPath();
    }

    public String getSubject() {
        return isCloud() ? info.getSubject() : cert.getSubjectDn();
    }

    public String getIssuer() {
        return isCloud() ? info.getIssuer() : cert.getIssuerDn();
    }

    /** Space-separated hex. */
    public String getSerial() {
        return isCloud() ? info.getSerial() : cert.getSerialNumberHex();
    }

    public String getObjectId() {
        return isCloud() ? info.getObjectId() : cert.getOID();
    }

    public Date getNotBefore() {
        return isCloud() ? info.getNotBefore() : cert.getIssuedDate().getTime();
    }

    public Date getNotAfter() {
        return isCloud() ? info.getNotAfter() : cert.getExpirationDate().getTime();
    }

    public boolean isExpired() {
        // Compared in milliseconds against the device clock; at the exact expiry instant the
        // certificate still counts as not expired.
        return getNotAfter().getTime() < System.currentTimeMillis();
    }

    public boolean isLocked() {
        // Local certificates are never locked and always report 0 failed PIN tries.
        return isCloud() && info.isLocked();
    }

    public int getPinFailedCount() {
        return isCloud() ? info.getPinFailedCount() : 0;
    }

    public String getVersion() {
        return isCloud() ? info.getVersion() : cert.getVersion();
    }

    public Date getUpdatedAt() {
        // Null for a local certificate, so callers must allow for that.
        return isCloud() ? info.getUpdatedAt() : null;
    }

    public Date getDownloadDate() {
        return isCloud() ? info.getDownloadDate() : null;
    }

    /** Common name of the issuer (the CA), e.g. for the issuer filters of the certificate list. */
    public String getIssuerCn() {
        if (!isCloud()) {
            return cert.getIssuerCn();
        }
        // Splits the issuer DN on commas and returns the first part starting with "CN=" in any
        // case; e.g. "C=KR, O=SampleCA, CN=SampleCA Root" gives "SampleCA Root". Returns empty
        // when there is no issuer or no CN.
        String issuer = info.getIssuer() == null ? "" : info.getIssuer();
        for (String part : issuer.split(",")) {
            String p = part.trim();
            if (p.regionMatches(true, 0, "CN=", 0, 3)) {
                return p.substring(3);
            }
        }
        return "";
    }

    /** Name of the certificate policy, from its policy OID; empty when the OID cannot be read. */
    public String getPolicy() {
        try {
            if (isCloud()) {
                String oid = info.getObjectId();
                // The dotted OID becomes its DER content bytes for the translator; a null or empty
                // OID passes null.
                byte[] policy = oid == null || oid.isEmpty() ? null
                        : new com.velvefen.pcd.util.asn1.ASN1Oid(oid).getContentOctets();
                return KSUtil.getTranslator().TranslatePolicy(policy);
            }
            return cert.getPolicy();
        } catch (KSException | RuntimeException e) {
            return "";
        }
    }
}
