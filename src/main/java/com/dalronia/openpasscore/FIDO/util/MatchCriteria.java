package com.dalronia.openpasscore.FIDO.util;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Vector;

/*
 <code>
 {
   "aaid":["String"],
   "vendorID":["String"],
   "keyIDs":["byte[]-String"],
   "userVerification":"int",
   "keyProtection":"short",
   "matcherProtection":"short",
   "attachmentHint":"int",
   "tcDisplay":"short",
   "authenticationAlgorithms":["short"],
   "assertionSchemes" : ["String"],
   "attestationTypes":["short"],
   "authenticatorVersion":"short",
   "exts":[{"Extension"}]
 }
 </code>
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class MatchCriteria {

    @JsonProperty("aaid")
    Vector<String> aaid;
    @JsonProperty("vendorID")
    Vector<String> vendorID;
    /**
     * Key IDs are carried as strings, per the byte[]-String note in the schema above.
     */
    @JsonProperty("keyIDs")
    Vector<String> keyIDs;
    @JsonProperty("userVerification")
    Integer userVerification;
    @JsonProperty("keyProtection")
    Short keyProtection;
    @JsonProperty("matcherProtection")
    Short matcherProtection;
    @JsonProperty("attachmentHint")
    Integer attachmentHint;
    @JsonProperty("tcDisplay")
    Short tcDisplay;
    @JsonProperty("authenticationAlgorithms")
    Vector<Short> authenticationAlgorithms;
    @JsonProperty("assertionSchemes")
    Vector<String> assertionSchemes;
    @JsonProperty("attestationTypes")
    Vector<Short> attestationTypes;
    @JsonProperty("authenticatorVersion")
    Short authenticatorVersion;
    @JsonProperty("exts")
    Vector<Extension> exts;

    public MatchCriteria() {

    }

    /**
     * Excluded from JSON binding so this bulk setter is not taken as a property. Primitive
     * arguments are autoboxed, so this call always leaves the scalar fields non-null, while the
     * Vector arguments are stored as given, null included.
     */
    @JsonIgnore
    public void setMatchCriteria(Vector<String> aaid, Vector<String> vendorID, Vector<String> keyIDs, int userVerification, short keyProtection,
                               short matcherProtection, int attachmentHint, short tcDisplay, Vector<Short> authenticationAlgorithms, Vector<String> assertionSchemes, Vector<Short> attestationTypes,
                               short authenticatorVersion, Vector<Extension> exts) {
        setAaid(aaid);
        setVendorID(vendorID);
        setKeyIDs(keyIDs);
        setUserVerification(userVerification);
        setKeyProtection(keyProtection);
        setMatcherProtection(matcherProtection);
        setAttachmentHint(attachmentHint);
        setTcDisplay(tcDisplay);
        setAuthenticationAlgorithms(authenticationAlgorithms);
        setAssertionSchemes(assertionSchemes);
        setAttestationTypes(attestationTypes);
        setAuthenticatorVersion(authenticatorVersion);
        setExts(exts);
    }

    /**
     * @return the aaid
     */
    public Vector<String> getAaid() {
        return aaid;
    }

    /**
     * @return the assertionSchemes
     */
    public Vector<String> getAssertionSchemes() {
        return assertionSchemes;
    }

    /**
     * @return the attachmentHint
     */
    public Integer getAttachmentHint() {
        return attachmentHint;
    }

    /**
     * @return the attestationTypes
     */
    public Vector<Short> getAttestationTypes() {
        return attestationTypes;
    }

    /**
     * @return the authenticationAlgorithms
     */
    public Vector<Short> getAuthenticationAlgorithms() {
        return authenticationAlgorithms;
    }

    /**
     * @return the authenticatorVersion
     */
    public Short getAuthenticatorVersion() {
        return authenticatorVersion;
    }

    /**
     * @return the exts
     */
    public Vector<Extension> getExts() {
        return exts;
    }

    /**
     * @return the keyIDs
     */
    public Vector<String> getKeyIDs() {
        return keyIDs;
    }

    /**
     * @return the keyProtection
     */
    public Short getKeyProtection() {
        return keyProtection;
    }

    /**
     * @return the matcherProtection
     */
    public Short getMatcherProtection() {
        return matcherProtection;
    }

    /**
     * @return the tcDisplay
     */
    public Short getTcDisplay() {
        return tcDisplay;
    }

    /**
     * @return the userVerification
     */
    public Integer getUserVerification() {
        return userVerification;
    }

    /**
     * @return the vendorID
     */
    public Vector<String> getVendorID() {
        return vendorID;
    }

    /**
     * @param aaid the aaid to set
     */
    public void setAaid(Vector<String> aaid) {
        this.aaid = aaid;
    }

    /**
     * @param assertionSchemes the assertionSchemes to set
     */
    public void setAssertionSchemes(Vector<String> assertionSchemes) {
        this.assertionSchemes = assertionSchemes;
    }

    /**
     * @param attachmentHint the attachmentHint to set
     */
    public void setAttachmentHint(Integer attachmentHint) {
        this.attachmentHint = attachmentHint;
    }

    /**
     * @param attestationTypes the attestationTypes to set
     */
    public void setAttestationTypes(Vector<Short> attestationTypes) {
        this.attestationTypes = attestationTypes;
    }

    /**
     * @param authenticationAlgorithms the authenticationAlgorithms to set
     */
    public void setAuthenticationAlgorithms(Vector<Short> authenticationAlgorithms) {
        this.authenticationAlgorithms = authenticationAlgorithms;
    }

    /**
     * @param authenticatorVersion the authenticatorVersion to set
     */
    public void setAuthenticatorVersion(Short authenticatorVersion) {
        this.authenticatorVersion = authenticatorVersion;
    }

    /**
     * @param exts the exts to set
     */
    public void setExts(Vector<Extension> exts) {
        this.exts = exts;
    }

    /**
     * @param keyIDs the keyIDs to set
     */
    public void setKeyIDs(Vector<String> keyIDs) {
        this.keyIDs = keyIDs;
    }

    /**
     * @param keyProtection the keyProtection to set
     */
    public void setKeyProtection(Short keyProtection) {
        this.keyProtection = keyProtection;
    }

    /**
     * @param matcherProtection the matcherProtection to set
     */
    public void setMatcherProtection(Short matcherProtection) {
        this.matcherProtection = matcherProtection;
    }

    /**
     * @param tcDisplay the tcDisplay to set
     */
    public void setTcDisplay(Short tcDisplay) {
        this.tcDisplay = tcDisplay;
    }

    /**
     * @param userVerification the userVerification to set
     */
    public void setUserVerification(Integer userVerification) {
        this.userVerification = userVerification;
    }

    /**
     * @param vendorID the vendorID to set
     */
    public void setVendorID(Vector<String> vendorID) {
        this.vendorID = vendorID;
    }
}
