/*
 * Models a deregistration message, a header plus a vector of authenticator entries, which Jackson
 * binds under the names header and authenticators while skipping unknown fields.
 */
package com.dalronia.openpasscore.FIDO.util;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Vector;

@JsonIgnoreProperties(ignoreUnknown = true)
// cf. deregistration시 사용하는 객체
public class DeregistrationRequest {
    @JsonProperty("authenticators")
    Vector<DeregisterAuthenticator> authenticators;

    @JsonProperty("header")
    OperationHeader header;


    @JsonIgnore
    public void setHeader(short major, short minor, String op, String appID, String serverData) {
        this.header = new OperationHeader();

        header.setUpv(major, minor);
        header.setOp(op);
        header.setAppID(appID);
        header.setServerData(serverData);
    }

    public void setHeader(OperationHeader header) {
        this.header = header;
    }

    @JsonCreator
    public DeregistrationRequest() {
    }


    public Vector<DeregisterAuthenticator> getAuthenticators() {
        return authenticators;
    }


    public OperationHeader getHeader() {
        return header;
    }


    public void setAuthenticators(Vector<DeregisterAuthenticator> authenticators) {
        this.authenticators = authenticators;
    }

    /**
     * Changes only serverData on the existing header, so a header must be set first or this throws
     * NullPointerException.
     */
    @JsonIgnore
    public void setHeaderServerData(String serverData) {
        this.header.setServerData(serverData);
    }

}
