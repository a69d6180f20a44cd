/*
 * Models a command request as an APPLICATION 0 SEQUENCE with a version, an optional
 * AuthorizationToken, and then one optional slot for each command kind. Every constructor sets the
 * version and exactly one command. All but the three retrieve constructors also take a token, and
 * those three set the token to null. The getters return the stored objects, or null for unset
 * slots, so a reader finds which command a request carries by testing them for null. The setters
 * return this, so a request can also be built from the no-argument constructor by chaining.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.commands.InstallSD;
import com.talnobex.asn1types.gp.commands.InstallTA;
import com.talnobex.asn1types.gp.commands.LockTA;
import com.talnobex.asn1types.gp.commands.RetrieveSDDefinition;
import com.talnobex.asn1types.gp.commands.RetrieveTADefinition;
import com.talnobex.asn1types.gp.commands.UnblockSD;
import com.talnobex.asn1types.gp.commands.UninstallSD;
import com.talnobex.asn1types.gp.commands.UninstallTA;
import com.talnobex.asn1types.gp.commands.UnlockTA;
import com.talnobex.asn1types.gp.commands.UpdateTA;
import com.talnobex.asn1types.gp.commands.retrieveteedefinition.RetrieveTEEDefinition;
import com.talnobex.asn1types.gp.commands.storedata.StoreData;

/**
 * ASN.1 command request payload.
 * It carries one of the commands encapsulated in an {@link CmdReqPayload} element.
 * All the commands are optional elements.
 *
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 0)
public class CmdReqPayload extends ASN1Encodable {

    /**
     * The only element without ASN1Optional. Position numbers continue from here up to 13 in
     * declaration order, one per field.
     */
    @Position(0)
    private Integer version;
    /**
     * The retrieve constructors leave this null, and the other constructors store whatever token
     * is passed, including null.
     */
    @ASN1Optional
    @Position(1)
    private AuthorizationToken token;
    /**
     * The explicit null initializers here and below change nothing, because reference fields start
     * null anyway; lockTA and unlockTA have no initializer and behave the same.
     */
    @ASN1Optional
    @Position(2)
    private UnblockSD unblockCommand = null;
    @ASN1Optional
    @Position(3)
    private InstallSD installSD = null;
    @ASN1Optional
    @Position(4)
    private RetrieveSDDefinition retrieveSDDefinition = null;
    @ASN1Optional
    @Position(5)
    private InstallTA installTA = null;
    @ASN1Optional
    @Position(6)
    private UpdateTA updateTA = null;
    @ASN1Optional
    @Position(7)
    private RetrieveTADefinition retrieveTADefinition = null;
    @ASN1Optional
    @Position(8)
    private StoreData storeData = null;
    @ASN1Optional
    @Position(9)
    private UninstallSD uninstallSD = null;
    @ASN1Optional
    @Position(10)
    private LockTA lockTA;
    @ASN1Optional
    @Position(11)
    private UnlockTA unlockTA;
    @ASN1Optional
    @Position(12)
    private UninstallTA uninstallTA = null;
    /**
     * Like the other two retrieve commands at Positions 4 and 7, this one has a constructor that
     * takes no token.
     */
    @ASN1Optional
    @Position(13)
    private RetrieveTEEDefinition retrieveTEEDefinition = null;

    /**
     * Leaves every field null, including version, so callers fill the payload through the chaining
     * setters.
     */
    public CmdReqPayload() {
    }

    /**
     * The token-bearing constructors, from here down to the InstallSD one, differ only in which
     * command field they fill; every other command field stays null.
     */
    public CmdReqPayload(Integer version, AuthorizationToken token,
            UnblockSD unblockCommand) {
        this.version = version;
        this.token = token;
        this.unblockCommand = unblockCommand;
    }

    public CmdReqPayload(Integer version, AuthorizationToken token,
            StoreData storeData) {
        this.version = version;
        this.token = token;
        this.storeData = storeData;
    }

    public CmdReqPayload(Integer version, AuthorizationToken token,
            UninstallSD uninstallSD) {
        this.version = version;
        this.token = token;
        this.uninstallSD = uninstallSD;
    }

    public CmdReqPayload(Integer version, AuthorizationToken token,
            LockTA lockTA) {
        this.version = version;
        this.token = token;
        this.lockTA = lockTA;
    }

    public CmdReqPayload(Integer version, AuthorizationToken token,
            UnlockTA unlockTA) {
        this.version = version;
        this.token = token;
        this.unlockTA = unlockTA;
    }

    public CmdReqPayload(Integer version, AuthorizationToken token,
            InstallTA installTA) {
        this.version = version;
        this.token = token;
        this.installTA = installTA;
    }

    public CmdReqPayload(Integer version, AuthorizationToken token,
            UpdateTA updateTA) {
        this.version = version;
        this.token = token;
        this.updateTA = updateTA;
    }

    public CmdReqPayload(Integer version, AuthorizationToken token,
            UninstallTA uninstallTA) {
        this.version = version;
        this.token = token;
        this.uninstallTA = uninstallTA;
    }

    public CmdReqPayload(Integer version, AuthorizationToken token,
            InstallSD installSD) {
        this.version = version;
        this.token = token;
        this.installSD = installSD;
    }

    /**
     * The retrieve constructors have no token parameter and store null in token, so these requests
     * carry no AuthorizationToken unless setToken is called afterwards.
     */
    public CmdReqPayload(Integer version,
            RetrieveSDDefinition retrieveSDDefinition) {
        this.version = version;
        this.token = null;
        this.retrieveSDDefinition = retrieveSDDefinition;
    }

    public CmdReqPayload(Integer version,
            RetrieveTADefinition retrieveTADefinition) {
        this.version = version;
        this.token = null;
        this.retrieveTADefinition = retrieveTADefinition;
    }

    public CmdReqPayload(Integer version,
            RetrieveTEEDefinition retrieveTEEDefinition) {
        this.version = version;
        this.token = null;
        this.retrieveTEEDefinition = retrieveTEEDefinition;
    }

    /**
     * @return the installSD
     */
    public InstallSD getInstallSD() {
        // Each getter returns the stored reference itself, so changes to the returned object show
        // in this payload; a command that was never set gives null.
        return installSD;
    }

    /**
     * @return the installTA
     */
    public InstallTA getInstallTA() {
        return installTA;
    }

    /**
     * @return the lockTA
     */
    public LockTA getLockTA() {
        return lockTA;
    }

    /**
     * @return the retrieveSDDefinition
     */
    public RetrieveSDDefinition getRetrieveSDDefinition() {
        return retrieveSDDefinition;
    }

    /**
     * @return the retrieveTADefinition
     */
    public RetrieveTADefinition getRetrieveTADefinition() {
        return retrieveTADefinition;
    }

    /**
     * @return the retrieveTEEDefinition
     */
    public RetrieveTEEDefinition getRetrieveTEEDefinition() {
        return retrieveTEEDefinition;
    }

    /**
     * @return the storeData
     */
    public StoreData getStoreData() {
        return storeData;
    }

    /**
     * @return the token
     */
    public AuthorizationToken getToken() {
        // Null for payloads built by the retrieve constructors, and for the no-argument
        // constructor until setToken is called.
        return token;
    }

    /**
     * @return the unblockCommand
     */
    public UnblockSD getUnblockCommand() {
        return unblockCommand;
    }

    /**
     * @return the uninstallSD
     */
    public UninstallSD getUninstallSD() {
        return uninstallSD;
    }

    /**
     * @return the uninstallTA
     */
    public UninstallTA getUninstallTA() {
        return uninstallTA;
    }

    /**
     * @return the unlockTA
     */
    public UnlockTA getUnlockTA() {
        return unlockTA;
    }

    /**
     * @return the updateTA
     */
    public UpdateTA getUpdateTA() {
        return updateTA;
    }

    /**
     * @return the version
     */
    public Integer getVersion() {
        // Null when no version was set or when null was passed to a constructor or to setVersion.
        return version;
    }

    /**
     * @param installSD the installSD to set
     */
    public CmdReqPayload setInstallSD(InstallSD installSD) {
        // Each setter assigns its field and returns this; for example, new
        // CmdReqPayload().setVersion(1).setToken(token).setInstallSD(cmd) builds the same payload
        // as the InstallSD constructor.
        this.installSD = installSD;
        return this;
    }

    /**
     * @param installTA the installTA to set
     */
    public CmdReqPayload setInstallTA(InstallTA installTA) {
        this.installTA = installTA;
        return this;
    }

    /**
     * @param lockTA the lockTA to set
     */
    public CmdReqPayload setLockTA(LockTA lockTA) {
        this.lockTA = lockTA;
        return this;
    }

    /**
     * @param retrieveSDDefinition the retrieveSDDefinition to set
     */
    public CmdReqPayload setRetrieveSDDefinition(RetrieveSDDefinition retrieveSDDefinition) {
        this.retrieveSDDefinition = retrieveSDDefinition;
        return this;
    }

    /**
     * @param retrieveTADefinition the retrieveTADefinition to set
     */
    public CmdReqPayload setRetrieveTADefinition(RetrieveTADefinition retrieveTADefinition) {
        this.retrieveTADefinition = retrieveTADefinition;
        return this;
    }

    /**
     * @param retrieveTEEDefinition the retrieveTEEDefinition to set
     */
    public CmdReqPayload setRetrieveTEEDefinition(
            RetrieveTEEDefinition retrieveTEEDefinition) {
        this.retrieveTEEDefinition = retrieveTEEDefinition;
        return this;
    }

    /**
     * @param storeData the storeData to set
     */
    public CmdReqPayload setStoreData(StoreData storeData) {
        this.storeData = storeData;
        return this;
    }

    /**
     * @param token the token to set
     */
    public CmdReqPayload setToken(AuthorizationToken token) {
        // This also adds a token to a payload made by a retrieve constructor, which starts with
        // none.
        this.token = token;
        return this;
    }

    /**
     * @param unblockCommand the unblockCommand to set
     */
    public CmdReqPayload setUnblockCommand(UnblockSD unblockCommand) {
        // Setting one command does not clear any other, so calling several command setters leaves
        // several commands set on the same payload.
        this.unblockCommand = unblockCommand;
        return this;
    }

    /**
     * @param uninstallSD the uninstallSD to set
     */
    public CmdReqPayload setUninstallSD(UninstallSD uninstallSD) {
        this.uninstallSD = uninstallSD;
        return this;
    }

    /**
     * @param uninstallTA the uninstallTA to set
     */
    public CmdReqPayload setUninstallTA(UninstallTA uninstallTA) {
        this.uninstallTA = uninstallTA;
        return this;
    }

    /**
     * @param unlockTA the unlockTA to set
     */
    public CmdReqPayload setUnlockTA(UnlockTA unlockTA) {
        this.unlockTA = unlockTA;
        return this;
    }

    /**
     * @param updateTA the updateTA to set
     */
    public CmdReqPayload setUpdateTA(UpdateTA updateTA) {
        this.updateTA = updateTA;
        return this;
    }

    /**
     * @param version the version to set
     */
    public CmdReqPayload setVersion(Integer version) {
        this.version = version;
        return this;
    }

}
