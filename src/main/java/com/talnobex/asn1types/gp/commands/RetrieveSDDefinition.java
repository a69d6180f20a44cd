package com.talnobex.asn1types.gp.commands;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.UUID;
import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Tag;

/**
 * RetrieveSDDefinition ::= [APPLICATION 99] SEQUENCE { sdUUID UUID }: ask for a security domain's definition.
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 99)
public class RetrieveSDDefinition extends ASN1Encodable {

    @Position(0)
    private UUID sdUUID;

    /**
     * Only reachable inside the class or by reflection; it leaves sdUUID null.
     */
    private RetrieveSDDefinition() {
    }

    public RetrieveSDDefinition(final UUID sdUUID) {
        this.sdUUID = sdUUID;
    }

    public UUID getSdUUID() {
        return sdUUID;
    }

}
