package com.talnobex.asn1types.talnobex;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;

/**
 * RetainInRAM ::= [PRIVATE 36] BOOLEAN: whether the TEE keeps the stored session key in RAM only.
 */
@ASN1Tag(_class = ASN1Class.PRIVATE, value = 36)
@ASN1Type
public class RetainInRAM extends ASN1Encodable {

    private Boolean retain;

    private RetainInRAM() {
    }

    /**
     * This is a boxed Boolean, so a null is stored as given. No getter exists here.
     */
    public RetainInRAM(final Boolean retain) {
        this.retain = retain;
    }
}
