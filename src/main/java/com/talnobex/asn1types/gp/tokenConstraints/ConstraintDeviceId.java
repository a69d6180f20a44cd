package com.talnobex.asn1types.gp.tokenConstraints;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;
import com.talnobex.asn1types.gp.UUID;

/**
 * ConstraintDeviceId ::= [CONTEXT 1] UUID: the token is only valid on the device with this SUID.
 */
@ASN1Tag(_class = ASN1Class.CONTEXT, value = 1)
@ASN1Type
public class ConstraintDeviceId extends ASN1Encodable {

    /**
     * The constraint classes differ only by context number: model 0, device 1, min version 2, max
     * version 3, params digest 4.
     */
    private UUID uuid;

    /**
     * Only reachable inside the class or by reflection; it leaves uuid null.
     */
    private ConstraintDeviceId() {
    }

    public ConstraintDeviceId(final UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }
}
