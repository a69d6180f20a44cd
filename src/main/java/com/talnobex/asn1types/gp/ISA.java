package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;
import com.velvefen.pcd.util.asn1.universaltags.UTF8String;

/**
 * ISA ::= [APPLICATION 16] UTF8String: an instruction-set architecture a trusted OS runs on.
 */
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 16)
@ASN1Type
public class ISA extends ASN1Encodable {

    private UTF8String name;

    private ISA() {
    }

    public ISA(final UTF8String name) {
        this.name = name;
    }

    public UTF8String getName() {
        return name;
    }
}
