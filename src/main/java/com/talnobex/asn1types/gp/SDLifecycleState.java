package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;

/**
 * SDLifecycleState ::= [APPLICATION 17] INTEGER: the lifecycle state of a security domain.
 */
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 17)
@ASN1Type
public class SDLifecycleState extends ASN1Encodable {

    private Integer state;

    private SDLifecycleState() {
    }

    public SDLifecycleState(final Integer state) {
        this.state = state;
    }

    public Integer getState() {
        return state;
    }
}
