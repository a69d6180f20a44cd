package com.talnobex.asn1types.gp.commands;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.UUID;
import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Tag;

/**
 * UnlockTA ::= [APPLICATION 71] SEQUENCE { ta UUID }: unlock a trusted application.
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 71)
public class UnlockTA extends ASN1Encodable {

    @Position(0)
    private UUID ta;

    /**
     * Only reachable inside the class or by reflection; it leaves ta null.
     */
    private UnlockTA() {
    }

    public UnlockTA(final UUID ta) {
        this.ta = ta;
    }

    public UUID getTa() {
        return ta;
    }

}
