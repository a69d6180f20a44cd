package com.talnobex.asn1types.gp.commands;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.UUID;
import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Tag;

/**
 * UnblockSD ::= [APPLICATION 66] SEQUENCE { sd UUID }: unblock a security domain.
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 66)
public class UnblockSD extends ASN1Encodable {

    @Position(0)
    private UUID sd;

    /**
     * Only reachable inside the class or by reflection; it leaves sd null.
     */
    private UnblockSD() {
    }

    public UnblockSD(final UUID sd) {
        this.sd = sd;
    }

    public UUID getSd() {
        return sd;
    }

}
