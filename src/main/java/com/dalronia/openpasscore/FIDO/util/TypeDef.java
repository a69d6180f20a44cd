/*
 * Jackson bean whose JSON keys are capitalized: "AAID", "KeyID", "Number" and "ServerChallenge".
 * The public fields and the getters and setters hold the same data.
 * VerificationMethodANDCombinations is an array of descriptors with no explicit JSON name. Unknown
 * properties are ignored on read.
 */
package com.dalronia.openpasscore.FIDO.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TypeDef {
    @JsonProperty("AAID")
    public String AAID;
    @JsonProperty("KeyID")
    public String KeyID;
    /**
     * A primitive int, so it reads as 0 when "Number" is absent from the JSON.
     */
    @JsonProperty("Number")
    public int Number;
    @JsonProperty("ServerChallenge")
    public String ServerChallenge;

    /**
     * Has no JsonProperty.
     */
    public VerificationMethodDescriptor[]   VerificationMethodANDCombinations;

    public String getAAID() {
        return AAID;
    }
    public String getKeyID() {
        return KeyID;
    }
    public int getNumber() {
        return Number;
    }
    public String getServerChallenge() {
        return ServerChallenge;
    }
    /**
     * Returns the stored array itself, so changes to its elements are seen by this object.
     */
    public VerificationMethodDescriptor[] getVerificationMethodANDCombinations() { return VerificationMethodANDCombinations; }

    public void setAAID(String aAID) {
        AAID = aAID;
    }
    public void setKeyID(String keyID) {
        KeyID = keyID;
    }
    public void setNumber(int number) {
        Number = number;
    }
    public void setServerChallenge(String serverChallenge) {
        ServerChallenge = serverChallenge;
    }

    public void setVerificationMethodANDCombinations(VerificationMethodDescriptor[] verificationMethodANDCombinations) { VerificationMethodANDCombinations = verificationMethodANDCombinations; }
}
