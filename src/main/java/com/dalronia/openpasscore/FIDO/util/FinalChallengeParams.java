/*
 * Carries the appID, challenge, channelBinding and facetID that are serialized to JSON as FIDO
 * final challenge parameters.
 */
package com.dalronia.openpasscore.FIDO.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON properties are skipped when reading instead of failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FinalChallengeParams {

    @JsonProperty("appID")
    String appID;

    @JsonProperty("challenge")
    String challenge;

    /**
     * Left null by FidoAuthenticator, whose NON_NULL mapper then omits this key from the JSON.
     */
    @JsonProperty("channelBinding")
    ChannelBinding channelBinding;

    @JsonProperty("facetID")
    String facetID;

    public FinalChallengeParams() {}

    public String getAppID() {
        return appID;
    }

    public String getChallenge() {
        return challenge;
    }

    public ChannelBinding getChannelBinding() {
        return channelBinding;
    }

    public String getFacetID() {
        return facetID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public void setChannelBinding(ChannelBinding channelBinding) {
        this.channelBinding = channelBinding;
    }

    public void setFacetID(String facetID) {
        this.facetID = facetID;
    }
}
