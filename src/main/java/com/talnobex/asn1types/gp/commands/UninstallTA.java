package com.talnobex.asn1types.gp.commands;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.UUID;
import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Tag;

/**
 * UninstallTA ::= [APPLICATION 69] SEQUENCE { ta UUID }: uninstall a trusted application.
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 69)
public class UninstallTA extends ASN1Encodable {

    @Position(0)
    private UUID ta;

    /**
     * Only reachable inside the class or by reflection; it leaves ta null.
     */
    private UninstallTA() {
    }

    public UninstallTA(final UUID ta) {
        this.ta = ta;
    }

    public UUID getTa() {
        return ta;
    }

}
