/*
 * An ASN.1 sequence of three Attribute values with plain getters and setters. Unlike the other
 * sequences here, its fields carry no @Position annotation.
 */
package com.talnobex.asn1types.gp.cryptographicdata;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.talnobex.asn1types.gp.attribute.Attribute;

@ASN1Sequence
public class KeyAttributes extends ASN1Encodable {

    private Attribute attr1;
    private Attribute attr2;
    private Attribute attr3;

    /**
     * Private, so other classes cannot create one; all three attributes start null.
     */
    private KeyAttributes() {
    
    }

    public Attribute getAttr1() {
        return attr1;
    }

    public Attribute getAttr2() {
        return attr2;
    }

    public Attribute getAttr3() {
        return attr3;
    }

    public void setAttr1(Attribute attr1) {
        this.attr1 = attr1;
    }

    public void setAttr2(Attribute attr2) {
        this.attr2 = attr2;
    }

    public void setAttr3(Attribute attr3) {
        this.attr3 = attr3;
    }
    
    
}
