package com.talnobex.asn1types.gp.commands;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1NULL;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Transient;
import com.talnobex.asn1types.gp.Authority;
import com.talnobex.asn1types.gp.SDLifecycleState;
import com.talnobex.asn1types.gp.UUID;
import com.talnobex.asn1types.gp.cryptographicdata.installsd.InstallSDCryptographicData;
import com.talnobex.asn1types.gp.privilege.Privilege;
import com.talnobex.asn1types.gp.uuidverificationparameters.UUIDVerificationParameters;
import com.talnobex.asn1types.talnobex.ForceConstraint;

import java.util.List;

/**
 * Install command for a security domain, encoded as an APPLICATION 74 tagged SEQUENCE.
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 74)
public class InstallSD extends ASN1Encodable {
    /**
     * The full tag value of this command
     */
    @ASN1Transient
    public static long TAG_VALUE = 32586;
    /**
     * Each optional value is paired with an ASN1NULL marker below, and the setters keep exactly
     * one of the two non-null, so an absent value is encoded as an explicit NULL rather than left
     * out.
     */
    @ASN1Optional
    private Authority authority;
    @ASN1Optional
    private InstallSDCryptographicData cryptographicData;
    @ASN1Optional
    private UUIDVerificationParameters idVerificationParams;
    /**
     * Unlike the other optionals this has no NULL marker, so when it stays null it is simply
     * omitted from the encoding.
     */
    @ASN1Optional
    private Integer forceConstraints = null;
    private UUID sd;
    private UUID targetSD;
    private SDLifecycleState initialState;
    private List<Privilege> privileges;

    // Used to explicitly encode the optional fields as null
    @ASN1Optional
    private ASN1NULL nullAuthority;
    @ASN1Optional
    private ASN1NULL nullCryptoData;
    @ASN1Optional
    private ASN1NULL nullIdVerificationParams;

    /**
     * Private no-arg constructor used for ASN1 decoding
     */
    private InstallSD() {
    }

    /**
     * @param authority
     *            the authority to set (can be null)
     */
    public void setAuthority(Authority authority) {
        // A null argument switches to the explicit NULL marker instead of dropping the field.
        if (authority == null) {
            this.authority = null;
            this.nullAuthority = new ASN1NULL();
        } else {
            this.nullAuthority = null;
            this.authority = authority;
        }
    }

    /**
     * @param cryptographicData
     *            the cryptographicData to set (can be null)
     */
    public void setCryptographicData(
            InstallSDCryptographicData cryptographicData) {
        if (cryptographicData == null) {
            this.cryptographicData = null;
            this.nullCryptoData = new ASN1NULL();
        } else {
            this.nullCryptoData = null;
            this.cryptographicData = cryptographicData;
        }
    }

    /**
     * @param constraints
     *            the constraints to combine into forceConstraints
     */
    public void setForceConstraints(ForceConstraint... constraints) {
        // The constraints are combined into one Integer by ForceConstraint.asASN; the Integer
        // overload below sets the combined value directly.
        this.forceConstraints = ForceConstraint.asASN(constraints);
    }

    /**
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
     * @param forceConstraints
     *            the forceConstraints to set
     */
    public void setForceConstraints(Integer forceConstraints) {
        this.forceConstraints = forceConstraints;
    }

    /**
     * The required values are stored as given, and every optional value starts as an explicit
     * NULL.
     */
    public InstallSD(UUID sd, UUID targetSD, SDLifecycleState initialState,
            List<Privilege> privileges) {
        this.sd = sd;
        this.targetSD = targetSD;
        this.initialState = initialState;
        this.privileges = privileges;

        // Set all optional fields to null (might be changed using setters)
        this.nullAuthority = new ASN1NULL();
        this.nullCryptoData = new ASN1NULL();
        this.nullIdVerificationParams = new ASN1NULL();
    }

    /**
     * @return the authority
     */
    public Authority getAuthority() {
        return authority;
    }

    /**
     * @return the cryptographicData
     */
    public InstallSDCryptographicData getCryptographicData() {
        return cryptographicData;
    }

    /**
     * @return the forceConstraints
     */
    public Integer getForceConstraints() {
        return forceConstraints;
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
    public SDLifecycleState getInitialState() {
        return initialState;
    }

    /**
     * @return the privileges
     */
    public List<Privilege> getPrivileges() {
        return privileges;
    }

    /**
     * @return the sd
     */
    public UUID getSd() {
        return sd;
    }

    /**
     * @return the targetSD
     */
    public UUID getTargetSD() {
        return targetSD;
    }

    /**
     * @param initialState
     *            the initialState to set
     */
    public void setInitialState(SDLifecycleState initialState) {
        this.initialState = initialState;
    }

    /**
     * @param privileges
     *            the privileges to set
     */
    public void setPrivileges(List<Privilege> privileges) {
        this.privileges = privileges;
    }

    /**
     * @param sd
     *            the sd to set
     */
    public void setSd(UUID sd) {
        this.sd = sd;
    }

    /**
     * @param targetSD
     *            the targetSD to set
     */
    public void setTargetSD(UUID targetSD) {
        this.targetSD = targetSD;
    }

    /**
     * Requires cryptographicData to be set; if it is null this throws a NullPointerException,
     * because the octets come from it together with this sd.
     */
    public byte[] verificationOctets() {
        return cryptographicData.verificationOctets(this.sd);
    }
}
