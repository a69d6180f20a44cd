/*
 * Holds one deregistration entry, an aaid and a keyID, that Jackson reads and writes under those
 * JSON names while ignoring any unknown fields.
 */
package com.dalronia.openpasscore.FIDO.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
// cf. deregister시 사용하는 객체
public class DeregisterAuthenticator {
    @JsonProperty("aaid")
    String aaid;
    @JsonProperty("keyID")
    String keyID;

    public String getAaid() {
        return this.aaid;
    }

    public String getKeyID() {
        return this.keyID;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public void setKeyID(String keyID) {
        this.keyID = keyID;
    }
}
