/*
 * Describes a key to be generated: an object id, a numeric key type, an optional curve type, an
 * optional key size and a usage bitmask, annotated for encoding as an ASN.1 sequence. The public
 * constructor turns the enum arguments into their numeric values and ORs the usage flags together.
 * eccGenerateKeyDescription is a shortcut that fixes the type, curve and usages. Getters and
 * setters then work on the raw numbers, so values set afterward are not checked against the enums.
 */
package com.talnobex.asn1types.gp.cryptographicdata.installsd;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.talnobex.asn1types.gp.ObjectId;
import com.talnobex.asn1types.gp.constants.EllipticCurveType;
import com.talnobex.asn1types.gp.constants.ObjectTypes;
import com.talnobex.asn1types.gp.constants.UsageFlags;

@ASN1Sequence
public class GenKeyDesc extends ASN1Encodable
{
    @ASN1Optional
    private Integer      keySize    = null;
    private ObjectId     keyId;
    private long         keyType;
    @ASN1Optional
    private Integer      curveType;
    private long         keyUsage;

    private GenKeyDesc()
    {
    }

    public GenKeyDesc(final ObjectId keyId,
                      final ObjectTypes keyType,
                      final EllipticCurveType curveType,
                      final UsageFlags... usageFlags)
    {
        this.keyId = keyId;
        // keyType and curveType must be non-null, because getValue on a null enum argument throws
        // NullPointerException.
        this.keyType = keyType.getValue();
        this.curveType = curveType.getValue();
        this.keyUsage = 0;
        // Usage bits accumulate by OR: with no flags keyUsage stays 0, and a repeated flag changes
        // nothing.
        for (UsageFlags uf : usageFlags) {
            this.keyUsage = this.keyUsage | uf.getValue();
        }
    }

    /**
     * Builds a P-256 ECDSA key-pair descriptor with SIGN and VERIFY usage. The raw id bytes are
     * wrapped in an ObjectId.
     */
    public static GenKeyDesc eccGenerateKeyDescription(final byte[] keyId)
    {
        return new GenKeyDesc(new ObjectId(keyId),
                              ObjectTypes.TEE_TYPE_ECDSA_KEYPAIR,
                              EllipticCurveType.TEE_ECC_CURVE_NIST_P256,
                              UsageFlags.TEE_USAGE_SIGN,
                              UsageFlags.TEE_USAGE_VERIFY);
    }

    public Integer getCurveType()
    {
        return curveType;
    }

    public ObjectId getKeyId()
    {
        return keyId;
    }

    public Integer getKeySize()
    {
        return keySize;
    }

    public long getKeyType()
    {
        return keyType;
    }

    public long getKeyUsage()
    {
        return keyUsage;
    }

    public void setCurveType(final Integer curveType)
    {
        this.curveType = curveType;
    }

    public void setKeyId(final ObjectId keyId)
    {
        this.keyId = keyId;
    }

    public void setKeySize(final Integer keySize)
    {
        this.keySize = keySize;
    }

    public void setKeyType(final long keyType)
    {
        this.keyType = keyType;
    }

    public void setKeyUsage(final long keyUsage)
    {
        this.keyUsage = keyUsage;
    }

    @Override
    public String toString()
    {
        return "GenKeyDesc{" + "keyId=" + this.keyId + ", keyType=" + this.keyType + ", keyUsage=" + this.keyUsage + ", keySize=" + this.keySize + ", curveType=" + this.curveType + '}';
    }
    
}
