package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Optional;

/**
 * Tee ::= [APPLICATION 14] SEQUENCE { device Device, trustedOS TrustedOS OPTIONAL, optionalApis [0] OptionList OPTIONAL, teeImplementationProperties [1] PropertyList }: the TEE definition a device reports.
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 14)
public class Tee extends ASN1Encodable {

    @Position(0)
    private Device device;

    @ASN1Optional
    @Position(1)
    private TrustedOS trustedOS;

    @ASN1Optional
    @Position(2)
    private OptionList optionalApis;

    @Position(3)
    private PropertyList teeImplementationProperties;

    /**
     * Only reachable inside the class or by reflection; it leaves every field null.
     */
    private Tee() {
    }

    /**
     * Sets only the two required members. This class has no setter for trustedOS or optionalApis,
     * so they stay null.
     */
    public Tee(final Device device, final PropertyList teeImplementationProperties) {
        this.device = device;
        this.teeImplementationProperties = teeImplementationProperties;
    }

    public Device getDevice() {
        return device;
    }

    public PropertyList getTeeImplementationProperties() {
        return teeImplementationProperties;
    }

}
