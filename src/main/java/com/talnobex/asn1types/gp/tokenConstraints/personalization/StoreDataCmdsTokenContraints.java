package com.talnobex.asn1types.gp.tokenConstraints.personalization;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.tokenConstraints.ConstraintTokenParamsDigest;

/**
 * The token constraints of a personalization (StoreData) token: only the parameters digest.
 */
@ASN1Sequence
public class StoreDataCmdsTokenContraints extends ASN1Encodable {

    @Position(0)
    private ConstraintTokenParamsDigest paramsDigest;

    private StoreDataCmdsTokenContraints() {
    }

    /**
     * paramsDigest is the only constraint and it is required. No device, model or version
     * constraint fits here.
     */
    public StoreDataCmdsTokenContraints(final ConstraintTokenParamsDigest paramsDigest) {
        this.paramsDigest = paramsDigest;
    }

}
