/*
 * Registration request carrying a header, challenge, username and Policy under the JSON keys shown
 * below. Jackson creates it through the no-argument constructor and fills the fields by name,
 * while the overloaded setters build or patch the header in code.
 */
package com.dalronia.openpasscore.FIDO.util;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/*
<code>
{
    "header": OperationHeader,
    "challenge":string,
    "username":string,
    "policy": Policy
}
 </code>
*/

@JsonIgnoreProperties(ignoreUnknown = true)
public class RegistrationRequest {

    @JsonProperty("header")
    OperationHeader header;
    @JsonProperty("challenge")
    String challenge;
    @JsonProperty("username")
    String username;
    @JsonProperty("policy")
    Policy policy;


    public void setHeader(OperationHeader header) {
        this.header = header;
    }

    @JsonIgnore
    public void setHeader(short major, short minor, String op, String appID, String serverData) {
        header = new OperationHeader();

        header.setUpv(major, minor);
        header.setOp(op);
        header.setAppID(appID);
        header.setServerData(serverData);
    }

    @JsonCreator
    public RegistrationRequest() {
    }

    public String getChallenge() {
        return challenge;
    }

    public OperationHeader getHeader() {
        return header;
    }

    public Policy getPolicy() {
        return policy;
    }

    public String getUsername() {
        return username;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    /**
     * Writes into the current header, so a header must be set first; with a null header this
     * throws NullPointerException.
     */
    @JsonIgnore
    public void setHeaderServerData(String serverData) {
        header.setServerData(serverData);
    }

    public void setPolicy(Policy policy) {
        this.policy = policy;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
