package com.talnobex.asn1types.gp.cryptographicdata;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.velvefen.pcd.util.asn1.universaltags.PrintableString;
import com.talnobex.asn1types.gp.UUID;
import com.talnobex.asn1types.gp.attribute.Attribute;
import com.talnobex.asn1types.gp.tokenConstraints.ConstraintDeviceId;

import java.util.List;

@ASN1Sequence
public class UnblockSDResponseCryptoData extends ASN1Encodable {

    @Position(0)
    private Integer returnCode;

    @Position(1)
    private UUID sdUUID;

    @Position(2)
    private ConstraintDeviceId suid;
    
    @Position(3)
    private PrintableString magicBytes;

    @Position(4)
    private List<Attribute> attributes;

    /**
     * Private, so instances come only from decoding, and are then changed through the setters.
     */
    private UnblockSDResponseCryptoData() {}

    /**
     * @return the attributes
     */
    public List<Attribute> getAttributes() {
        // Returns the list itself rather than a copy, so changes made through this reference alter
        // the object's content.
        return attributes;
    }

    /**
     * @return the magicBytes
     */
    public PrintableString getMagicBytes() {
        return magicBytes;
    }

    /**
     * @return the returnCode
     */
    public Integer getReturnCode() {
        return returnCode;
    }

    /**
     * @return the sdUUID
     */
    public UUID getSdUUID() {
        return sdUUID;
    }

    /**
     * @return the suid
     */
    public ConstraintDeviceId getSuid() {
        return suid;
    }

    /**
     * @param attributes the attributes to set
     */
    public void setAttributes(List<Attribute> attributes) {
        // Stores the caller's list without copying it. Later changes the caller makes to that list
        // show up in this object.
        this.attributes = attributes;
    }

    /**
     * @param magicBytes the magicBytes to set
     */
    public void setMagicBytes(PrintableString magicBytes) {
        this.magicBytes = magicBytes;
    }

    /**
     * @param returnCode the returnCode to set
     */
    public void setReturnCode(Integer returnCode) {
        this.returnCode = returnCode;
    }

    /**
     * @param sdUUID the sdUUID to set
     */
    public void setSdUUID(UUID sdUUID) {
        this.sdUUID = sdUUID;
    }

    /**
     * @param suid the suid to set
     */
    public void setSuid(ConstraintDeviceId suid) {
        this.suid = suid;
    }
}
