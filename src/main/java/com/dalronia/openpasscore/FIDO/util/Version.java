/*
 * A major and minor version pair mapped to "major" and "minor", both 1 until they are set or read
 * from JSON.
 */
package com.dalronia.openpasscore.FIDO.util;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Version {
    @JsonProperty("major")
    short major = 1;
    @JsonProperty("minor")
    short minor = 1;

    public short getMajor(){
        return major;
    }
    public short getMinor(){
        return minor;
    }
    public void setMajor(short Major){
        this.major = Major;
    }
    public void setMinor(short Minor){
        this.minor = Minor;
    }
}
