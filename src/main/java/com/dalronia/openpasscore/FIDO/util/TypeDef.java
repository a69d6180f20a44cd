package com.dalronia.openpasscore.FIDO.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * All fields are static, so every instance and every parse shares one set of values; a later write
 * overwrites the earlier one process-wide.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TypeDef {
    @JsonProperty("AAID")
    public static String AAID;
    @JsonProperty("KeyID")
    public static String KeyID;
    @JsonProperty("Number")
    public static int Number;
    @JsonProperty("ServerChallenge")
    public static String ServerChallenge;

    /**
     * Has no JsonProperty, and being static it is shared like the other fields.
     */
    public static VerificationMethodDescriptor[]   VerificationMethodANDCombinations;

    public static String getAAID() {
        return AAID;
    }
    public static String getKeyID() {
        return KeyID;
    }
    public static int getNumber() {
        return Number;
    }
    public static String getServerChallenge() {
        return ServerChallenge;
    }
    public static VerificationMethodDescriptor[] getVerificationMethodANDCombinations() { return VerificationMethodANDCombinations; }

    public static void setAAID(String aAID) {
        AAID = aAID;
    }
    public static void setKeyID(String keyID) {
        KeyID = keyID;
    }
    public static void setNumber(int number) {
        Number = number;
    }
    public static void setServerChallenge(String serverChallenge) {
        ServerChallenge = serverChallenge;
    }

    public static void setVerificationMethodANDCombinations(VerificationMethodDescriptor[] verificationMethodANDCombinations) { VerificationMethodANDCombinations = verificationMethodANDCombinations; }
}
