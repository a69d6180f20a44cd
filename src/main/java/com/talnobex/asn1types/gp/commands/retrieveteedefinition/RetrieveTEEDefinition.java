package com.talnobex.asn1types.gp.commands.retrieveteedefinition;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Optional;

/**
 * RetrieveTEEDefinition ::= [APPLICATION 75] SEQUENCE { properties BOOLEAN OPTIONAL }: ask for the TEE's definition (with its implementation properties).
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 75)
public class RetrieveTEEDefinition extends ASN1Encodable {

    @ASN1Optional
    @Position(0)
    private Boolean withProperties;

    private RetrieveTEEDefinition() {
    }

    public Boolean getWithProperties() {
        return withProperties;
    }

    public RetrieveTEEDefinition setWithProperties(final Boolean withProperties) {
        this.withProperties = withProperties;
        return this;
    }

    public RetrieveTEEDefinition(final Boolean withProperties) {
        this.withProperties = withProperties;
    }
}
