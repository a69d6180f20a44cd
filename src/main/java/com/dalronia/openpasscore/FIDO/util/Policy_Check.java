package com.dalronia.openpasscore.FIDO.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Vector;

/*
 <code>
 {
   "aaid":["String"],
   "keyIDs":["byte[]-String"]
 }
 </code>
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class Policy_Check {

    @JsonProperty("aaid")
    Vector<String> aaid;
    @JsonProperty("keyIDs")
    Vector<String> keyIDs;

    public Policy_Check() {

    }

    /**
     * @return the aaid
     */
    public Vector<String> getAaid() {
        return aaid;
    }

    /**
     * @return the keyIDs
     */
    public Vector<String> getKeyIDs() {
        return keyIDs;
    }

    /**
     * @param aaid the aaid to set
     */
    public void setAaid(Vector<String> aaid) {
        this.aaid = aaid;
    }

    /**
     * @param keyIDs the keyIDs to set
     */
    public void setKeyIDs(Vector<String> keyIDs) {
        this.keyIDs = keyIDs;
    }
}
