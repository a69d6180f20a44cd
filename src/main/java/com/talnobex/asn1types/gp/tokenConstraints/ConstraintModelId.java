package com.talnobex.asn1types.gp.tokenConstraints;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;
import com.talnobex.asn1types.gp.UUID;

/**
 * ConstraintModelId ::= [CONTEXT 0] UUID: the token is only valid on devices of this model.
 */
@ASN1Tag(_class = ASN1Class.CONTEXT, value = 0)
@ASN1Type
public class ConstraintModelId extends ASN1Encodable {

    /**
     * Context number 0 separates this from ConstraintDeviceId, which also wraps a UUID.
     */
    private UUID modelId;

    private ConstraintModelId() {
    }

    /**
     * Keeps the given UUID as it is.
     */
    public ConstraintModelId(final UUID modelId) {
        this.modelId = modelId;
    }
}
