package com.talnobex.asn1types.gp.commands;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.UUID;
import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Tag;

/**
 * RetrieveTADefinition ::= [APPLICATION 98] SEQUENCE { ta UUID }: ask for a trusted application's definition.
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 98)
public class RetrieveTADefinition extends ASN1Encodable {

    @Position(0)
    private UUID ta;

    /**
     * Only reachable inside the class or by reflection; it leaves ta null.
     */
    private RetrieveTADefinition() {
    }

    public RetrieveTADefinition(final UUID ta) {
        this.ta = ta;
    }

    public UUID getTa() {
        return ta;
    }

}
