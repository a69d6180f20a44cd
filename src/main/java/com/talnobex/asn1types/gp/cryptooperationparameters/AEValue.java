/*
 * Holds a required nonce at position 0, plus optional tag and aad byte arrays at positions 1 and
 * 2, of an encoded sequence.
 */
package com.talnobex.asn1types.gp.cryptooperationparameters;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;

@ASN1Sequence
public class AEValue extends ASN1Encodable
{
    @Position(0)
    private byte[] nonce;
    @Position(1)
    @ASN1Optional
    private byte[] tag;
    @ASN1Optional
    @Position(2)
    private byte[] aad;

    private AEValue()
    {
    }

    /**
     * Only the nonce is set here and it has no setter; tag and aad stay null until their setters
     * run.
     */
    public AEValue(final byte[] nonce)
    {
        this.nonce = nonce;
    }

    public byte[] getAad()
    {
        return this.aad;
    }

    public byte[] getNonce()
    {
        return this.nonce;
    }

    public byte[] getTag()
    {
        return this.tag;
    }

    public void setAad(final byte[] aad)
    {
        this.aad = aad;
    }

    public void setTag(final byte[] tag)
    {
        this.tag = tag;
    }
}
