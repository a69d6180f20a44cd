package com.talnobex.asn1types.gp.tokenConstraints;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;

/**
 * ConstraintMinVersion ::= [CONTEXT 2] INTEGER: the lowest version the token applies to.
 */
@ASN1Tag(_class = ASN1Class.CONTEXT, value = 2)
@ASN1Type
public class ConstraintMinVersion extends ASN1Encodable {

    /**
     * Context number 2 must stay distinct from 3, the maximum-version constraint.
     */
    private Integer minVersion;

    private ConstraintMinVersion() {
    }

    /**
     * This is a boxed Integer, so a null is stored as given.
     */
    public ConstraintMinVersion(final Integer minVersion) {
        this.minVersion = minVersion;
    }
}
