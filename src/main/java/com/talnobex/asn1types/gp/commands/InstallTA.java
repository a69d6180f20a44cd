package com.talnobex.asn1types.gp.commands;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1NULL;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Transient;
import com.velvefen.pcd.util.asn1.DEREncoder;
import com.talnobex.asn1types.gp.KeyRefParameters;
import com.talnobex.asn1types.gp.TALifecycleState;
import com.talnobex.asn1types.gp.UUID;
import com.talnobex.asn1types.gp.uuidverificationparameters.UUIDVerificationParameters;

import java.nio.ByteBuffer;

/**
 * Install command for a trusted application, encoded as an APPLICATION 65 tagged SEQUENCE.
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 65)
public class InstallTA extends ASN1Encodable {

    /**
     * The full tag value of this command
     */
    @ASN1Transient
    public static long TAG_VALUE = 32577;

    /**
     * Each optional value is paired with an ASN1NULL marker below. The two typed setters keep
     * exactly one of each pair non-null, so an absent value is encoded as an explicit NULL.
     */
    @ASN1Optional
    private KeyRefParameters encryptionParams;
    @ASN1Optional
    private UUIDVerificationParameters idVerificationParams;

    private UUID ta;
    private UUID targetSD;
    private TALifecycleState initialState;
    private byte[] applicationFile;

    // Used to explicitly encode the optional fields as null
    @ASN1Optional
    private ASN1NULL nullEncryptionParams;
    @ASN1Optional
    private ASN1NULL nullIdVerificationParams;

    /**
     * Private no-arg constructor used for ASN1 decoding
     */
    private InstallTA() {
    }

    /**
     * Set the value of encryptionParams.
     *
     * @param encryptionParams
     *            the encryptionParams to set (can be null)
     */
    public void setEncryptionParams(KeyRefParameters encryptionParams) {
        // A null argument switches to the explicit NULL marker instead of dropping the field.
        if (encryptionParams == null) {
            this.encryptionParams = null;
            this.nullEncryptionParams = new ASN1NULL();
        } else {
            this.nullEncryptionParams = null;
            this.encryptionParams = encryptionParams;
        }
    }

    /**
     * Set the value of idVerificationParams.
     *
     * @param idVerificationParams
     *            the idVerificationParams to set (can be null)
     */
    public void setIdVerificationParams(
            UUIDVerificationParameters idVerificationParams) {
        if (idVerificationParams == null) {
            this.idVerificationParams = null;
            this.nullIdVerificationParams = new ASN1NULL();
        } else {
            this.nullIdVerificationParams = null;
            this.idVerificationParams = idVerificationParams;
        }
    }

    /**
     * Requires ta and applicationFile to be set. The application file is DER encoded with its tag
     * and length, so the result differs from the raw file bytes.
     */
    public byte[] verificationOctets() {
        // TA value octets followed by the DER encoded application file
        byte[] taOctets = ta.getValueOctets();

        byte[] appOctets = DEREncoder.getDEREncoded(applicationFile);

        // The buffer is sized exactly to both parts, so array() returns the whole backing array
        // with no unused trailing bytes.
        ByteBuffer bb = ByteBuffer.allocate(taOctets.length + appOctets.length);
        bb.put(taOctets);
        bb.put(appOctets);

        return bb.array();
    }

    /**
     * The required values are stored as given, and both optional values start as explicit NULLs.
     */
    public InstallTA(UUID ta, UUID targetSD, TALifecycleState initialState,
            byte[] applicationFile) {
        this.ta = ta;
        this.targetSD = targetSD;
        this.initialState = initialState;
        this.applicationFile = applicationFile;

        // Set all optional fields to null (might be changed using setters)
        this.nullEncryptionParams = new ASN1NULL();
        this.nullIdVerificationParams = new ASN1NULL();
    }

    /**
     * @return the applicationFile
     */
    public byte[] getApplicationFile() {
        return applicationFile;
    }

    /**
     * @return the encryptionParams
     */
    public KeyRefParameters getEncryptionParams() {
        return encryptionParams;
    }

    /**
     * @return the idVerificationParams
     */
    public UUIDVerificationParameters getIdVerificationParams() {
        return idVerificationParams;
    }

    /**
     * @return the initialState
     */
    public TALifecycleState getInitialState() {
        return initialState;
    }

    /**
     * @return the ta
     */
    public UUID getTa() {
        return ta;
    }

    /**
     * @return the targetSD
     */
    public UUID getTargetSD() {
        return targetSD;
    }

    /**
     * @param applicationFile
     *            the applicationFile to set
     */
    public InstallTA setApplicationFile(byte[] applicationFile) {
        this.applicationFile = applicationFile;
        return this;
    }

    /**
     * @param initialState
     *            the initialState to set
     */
    public InstallTA setInitialState(TALifecycleState initialState) {
        this.initialState = initialState;
        return this;
    }

    /**
     * @param nullEncryptionParams
     *            the nullEncryptionParams to set
     */
    public InstallTA setNullEncryptionParams(ASN1NULL nullEncryptionParams) {
        // Sets the marker alone without clearing encryptionParams, so the pairing kept by
        // setEncryptionParams is up to the caller here.
        this.nullEncryptionParams = nullEncryptionParams;
        return this;
    }

    /**
     * @param nullIdVerificationParams
     *            the nullIdVerificationParams to set
     */
    public InstallTA setNullIdVerificationParams(
            ASN1NULL nullIdVerificationParams) {
        // Sets the marker alone without clearing idVerificationParams, so the pairing kept by
        // setIdVerificationParams is up to the caller here.
        this.nullIdVerificationParams = nullIdVerificationParams;
        return this;
    }

}
