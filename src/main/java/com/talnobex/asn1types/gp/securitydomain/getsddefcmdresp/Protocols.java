package com.talnobex.asn1types.gp.securitydomain.getsddefcmdresp;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Tag;

/**
 * Protocols ::= [APPLICATION 24] SEQUENCE { protocols OCTET STRING }: the protocol identifiers a security domain or trusted OS supports.
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 24)
public class Protocols extends ASN1Encodable {

    @Position(0)
    private byte[] protocols;

    /**
     * Only reachable inside the class or by reflection; it leaves protocols null.
     */
    private Protocols() {
    }

    /**
     * Keeps the caller's array, not a copy; the octets are taken exactly as given.
     */
    public Protocols(final byte[] protocols) {
        this.protocols = protocols;
    }

}
