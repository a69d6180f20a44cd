package com.talnobex.asn1types.gp.tokenConstraints;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;

/**
 * ConstraintMaxVersion ::= [CONTEXT 3] INTEGER: the highest version the token applies to.
 */
@ASN1Tag(_class = ASN1Class.CONTEXT, value = 3)
@ASN1Type
public class ConstraintMaxVersion extends ASN1Encodable {

    /**
     * Context number 3 must stay distinct from 2, the minimum-version constraint.
     */
    private Integer maxVersion;

    private ConstraintMaxVersion() {
    }

    /**
     * This is a boxed Integer, so a null is stored as given.
     */
    public ConstraintMaxVersion(final Integer maxVersion) {
        this.maxVersion = maxVersion;
    }
}
