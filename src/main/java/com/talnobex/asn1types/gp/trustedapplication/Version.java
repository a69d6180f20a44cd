/*
 * Packs a version into one integer, with the major number in the upper 16 bits and the minor
 * number in the lower 16, and unpacks it lazily on request. Only encodedVersion lacks
 * @ASN1Transient; the other three fields are caches filled on first use.
 */
package com.talnobex.asn1types.gp.trustedapplication;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Transient;
import com.velvefen.pcd.util.asn1.ASN1Type;

/**
 * Encoded version number
 * - Major 16bits
 * - Minor 16bits
 */
@ASN1Tag(_class = ASN1Class.PRIVATE, value = 32)
@ASN1Type
public class Version extends ASN1Encodable {

    @ASN1Transient
    private String humanReadableVersion;

    @ASN1Transient
    private Integer majorVersion;

    @ASN1Transient
    private Integer minorVersion;

    private Integer encodedVersion;

    public Version(int encodedVersion) {
        this.encodedVersion = encodedVersion;
    }

    public Integer getMajorVersion() {
        if (majorVersion == null) {
            // The unsigned shift keeps the result in 0..65535 even for a negative value; for
            // 131077 (0x00020005) it gives major 2, and the mask below gives minor 5.
            majorVersion = encodedVersion >>> 16;
        }
        return majorVersion;
    }

    public Integer getMinorVersion() {
        if (minorVersion == null) {
            minorVersion = encodedVersion & 65535;
        }
        return minorVersion;
    }

    @Override
    public String toString() {
        // The string is built once and cached, so a later setMajorVersion or setMinorVersion no
        // longer changes it; 131077 prints as "2.5".
        if (humanReadableVersion == null) {
            humanReadableVersion = getMajorVersion().toString() + "." + getMinorVersion().toString();
        }
        return humanReadableVersion;
    }

    @SuppressWarnings("unused")
    private Version() {
    }

    public Integer getEncodedVersion() {
        return encodedVersion;
    }

    /**
     * Overrides the cached part without touching encodedVersion.
     */
    public void setMajorVersion(Integer majorVersion) {
        this.majorVersion = majorVersion;
    }

    public void setMinorVersion(Integer minorVersion) {
        this.minorVersion = minorVersion;
    }

}
