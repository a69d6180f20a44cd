/*
 * Holds one registration response as Jackson-mapped data: a list of assertions, an operation
 * header, and fcParams, a base64url string that carries JSON. getFCParamsClsObj decodes fcParams,
 * parses it into FinalChallengeParams and checks that appID, challenge and facetID are present.
 * Failures are reported by setting errorcode and returning null instead of throwing, so a caller
 * should read getErrorcode after a null result. Unknown JSON properties are ignored on read.
 */
package com.dalronia.openpasscore.FIDO.util;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalronia.openpasscore.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RegistrationResponse {
    private String TAG = "RegistrationResponse";

    @JsonProperty("assertions")
    Vector<AuthenticatorRegistrationAssertion> assertions;

    @JsonProperty("header")
    OperationHeader header;

    @JsonProperty("fcParams")
    String fcParams;

    /**
     * Last error recorded by the two fcParams methods; it stays 0 until one of them records a
     * failure.
     */
    int errorcode;

    @JsonCreator
    public RegistrationResponse(){
    }

    @JsonIgnore
    public byte[] getFCParamsB64urlDecode(){
        // Stays null if decoding throws, in which case null is returned with errorcode left
        // unchanged.
        byte[] dec64fcParams = null;

        if( fcParams == null ) {
            setErrorcode(ErrorCodeDefine.E_TYPE_UAFAUTH_REGMSG_FCPARAMS_NULL);
            return null;
        }

        try {
            dec64fcParams = Base64Url.decode(fcParams );
        } catch (IOException e) {
            e.printStackTrace();
        }

        return dec64fcParams;
    }

    @JsonIgnore
    public FinalChallengeParams getFCParamsClsObj(){
        byte[] dec64fcParams = null;
        FinalChallengeParams challengeParams = null;

        try {
            if( fcParams == null ) {
                setErrorcode( ErrorCodeDefine.E_TYPE_UAFAUTH_REGMSG_FCPARAMS_NULL );
                return null;
            }

            LogUtil.d(TAG, "before fcParams Base64Url decode " );

            dec64fcParams = Base64Url.decode(fcParams );
            LogUtil.d(TAG, "after fcParams Base64Url decode " );

            // The decoded bytes are read as UTF-8 text before JSON parsing.
            String strDec64fcParams = new String(dec64fcParams, "UTF-8");

            ObjectMapper mapper = new ObjectMapper();
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            LogUtil.d( TAG, "strDec64fcParams : " + strDec64fcParams);

            challengeParams = mapper.readValue(strDec64fcParams, FinalChallengeParams.class);

            // Checks run in a fixed order and the first missing field wins: if appID and challenge
            // are both null, errorcode becomes the APPID_NULL code only.
            if( challengeParams == null ) {
                setErrorcode( ErrorCodeDefine.E_TYPE_UAFAUTH_REGMSG_FCPCLS_NULL );
                return challengeParams;
            }

            if( challengeParams.getAppID() == null ) {
                setErrorcode( ErrorCodeDefine.E_TYPE_UAFAUTH_REGMSG_FCPCLS_APPID_NULL );
                return null;
            }

            if( challengeParams.getChallenge() == null ) {
                setErrorcode( ErrorCodeDefine.E_TYPE_UAFAUTH_REGMSG_FCPCLS_CHALLENGE_NULL );
                return null;
            }

            if( challengeParams.getFacetID() == null ) {
                setErrorcode( ErrorCodeDefine.E_TYPE_UAFAUTH_REGMSG_FCPCLS_FACETID_NULL );
                return null;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Non-null here only when all three fields were present.
        return challengeParams;
    }

    public void setHeader(OperationHeader header) {
        this.header = header;
    }

    @JsonIgnore
    public void setHeader(short major, short minor, String op, String appId, String serverData) {
        header = new OperationHeader();
        header.setUpv( major, minor );
        header.setOp(op);
        header.setAppID(appId);
        header.setServerData(serverData);
    }

    public Vector<AuthenticatorRegistrationAssertion> assertions(){
        return assertions;
    }

    @JsonIgnore
    public int getErrorcode() {
        return errorcode;
    }

    public String getFcParams() {
        return fcParams;
    }
    public OperationHeader getHeader() {
        return header;
    }

    public void setAssertions(Vector<AuthenticatorRegistrationAssertion> assertions) {
        this.assertions = assertions;
    }

    @JsonIgnore
    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

    public void setFcParams(String fcParams) {
        this.fcParams = fcParams;
    }
}
