package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;

/**
 * Authority ::= [APPLICATION 11] OCTET STRING: the authority (certificate or key identifier) a security domain is bound to.
 */
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 11)
@ASN1Type
public class Authority extends ASN1Encodable {

    private byte[] authority;

    private Authority() {
    }

    public Authority(final byte[] authority) {
        this.authority = authority;
    }

    public byte[] getAuthority() {
        return authority;
    }
}
