/*
 * Holds one trusted application record, encoded as an ASN.1 sequence with application-class tag 20
 * whose five fields are placed by their @Position values 0 to 4. The version appears twice: as
 * free text in version and as a packed major/minor number in a Version object. An instance is
 * built either through the five-argument constructor, or empty through the private constructor and
 * then filled by setters. Getters and setters pass references through without copying or checking
 * them.
 */
package com.talnobex.asn1types.gp.trustedapplication;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.velvefen.pcd.util.asn1.universaltags.PrintableString;
import com.talnobex.asn1types.gp.TALifecycleState;
import com.talnobex.asn1types.gp.UUID;

/**
 * TrustedApplication record
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 20)
public class TrustedApplication extends ASN1Encodable {

    /**
     * Application Identifier
     */
    @Position(0)
    private UUID id;

    /**
     * AE Id (UUID) of the Security Domain where the Trusted Application is installed in
     */
    @Position(1)
    private UUID parentSD;

    /**
     * Lifecycle state of the Trusted Application
     */
    @Position(2)
    private TALifecycleState taState;

    /**
     * Application specific version number of a Trusted Application
     */
    @Position(3)
    private PrintableString version;

    /**
     * Version number in encoded form
     */
    @Position(4)
    private Version encodedVersion;

    /**
     * Leaves every field null; nothing in this class calls it.
     */
    @SuppressWarnings("unused")
    private TrustedApplication() {
    }

    /**
     * Stores each argument as given, so null values are accepted and the caller's objects are
     * shared rather than copied.
     */
    public TrustedApplication(UUID id, UUID parentSD,
            TALifecycleState taState, PrintableString version, Version encodedVersion) {
        this.id = id;
        this.parentSD = parentSD;
        this.taState = taState;
        this.version = version;
        this.encodedVersion = encodedVersion;
    }

    public Version getEncodedVersion() {
        return encodedVersion;
    }

    public UUID getId() {
        return id;
    }

    public UUID getParentSD() {
        return parentSD;
    }

    public TALifecycleState getTaState() {
        return taState;
    }

    public PrintableString getVersion() {
        return version;
    }

    /**
     * Nothing ties encodedVersion to the text in version, so changing one does not update the
     * other.
     */
    public void setEncodedVersion(Version encodedVersion) {
        this.encodedVersion = encodedVersion;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public void setParentSD(UUID parentSD) {
        this.parentSD = parentSD;
    }

    public void setTaState(TALifecycleState taState) {
        this.taState = taState;
    }

    public void setVersion(PrintableString version) {
        this.version = version;
    }

}
