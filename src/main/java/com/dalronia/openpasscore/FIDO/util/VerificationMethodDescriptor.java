/*
 * Describes one verification method for Jackson: a user verification value plus optional
 * biometric, pattern and code accuracy descriptors. Unknown properties are ignored on read.
 */
package com.dalronia.openpasscore.FIDO.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VerificationMethodDescriptor {
    /**
     * A boxed Long, so it is null rather than 0 when the JSON omits it.
     */
    @JsonProperty("userVerification")
    Long userVerification;
    @JsonProperty("baDesc")
    BiometricAccuracyDescriptor baDesc;
    @JsonProperty("paDesc")
    PatternAccuracyDescriptor paDesc;
    @JsonProperty("caDesc")
    CodeAccuracyDescriptor    caDesc;

    public BiometricAccuracyDescriptor getBaDesc() {
        return baDesc;
    }
    public CodeAccuracyDescriptor getCaDesc() {
        return caDesc;
    }
    public PatternAccuracyDescriptor getPaDesc() {
        return paDesc;
    }
    public Long getUserVerification() {
        return userVerification;
    }

    public void setBaDesc(BiometricAccuracyDescriptor baDesc) {
        this.baDesc = baDesc;
    }
    public void setCaDesc(CodeAccuracyDescriptor caDesc) {
        this.caDesc = caDesc;
    }
    public void setPaDesc(PatternAccuracyDescriptor paDesc) {
        this.paDesc = paDesc;
    }
    public void setUserVerification(Long userVerification) {
        this.userVerification = userVerification;
    }
}
