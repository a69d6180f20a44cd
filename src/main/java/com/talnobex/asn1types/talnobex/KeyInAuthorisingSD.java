/*
 * Wraps one Boolean flag as an ASN.1 type under private-class tag 35; the public constructor sets
 * it and the getter reads it back.
 */
package com.talnobex.asn1types.talnobex;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;

@ASN1Tag(_class = ASN1Class.PRIVATE, value = 35)
@ASN1Type
public class KeyInAuthorisingSD extends ASN1Encodable
{
    private Boolean keyInAuthorisingSD = null;

    public KeyInAuthorisingSD( boolean fromPersoKeyInAuthorisingSD )
    {
        keyInAuthorisingSD = fromPersoKeyInAuthorisingSD;
    }

    /**
     * Leaves the flag null, so an instance made this way returns null from the getter rather than
     * false.
     */
    private KeyInAuthorisingSD() {;}

    public Boolean getKeyInAuthorisingSD()
    {
        return keyInAuthorisingSD;
    }
}

/* vim:set ts=4 sw=4 et: */
