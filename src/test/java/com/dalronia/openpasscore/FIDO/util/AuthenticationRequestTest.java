package com.dalronia.openpasscore.FIDO.util;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Vector;

import org.junit.Test;

/** The FIDO authentication request as FidoAuthenticator reads it: a JSON array of requests. */
public class AuthenticationRequestTest {

    /** Each request keeps its own authenticator fields (AAID, KeyID, Number, ServerChallenge). */
    @Test
    public void eachRequestKeepsItsOwnAuthenticatorFields() throws Exception {
        String msg = "[{\"challenge\":\"Y2gx\",\"AAID\":\"0036#0101\",\"KeyID\":\"a2V5MQ\",\"Number\":1,\"ServerChallenge\":\"c2Mx\"},"
                + "{\"challenge\":\"Y2gy\",\"AAID\":\"0036#0001\",\"KeyID\":\"a2V5Mg\",\"Number\":2,\"ServerChallenge\":\"c2My\"}]";
        Vector<AuthenticationRequest> reqs = new ObjectMapper().readValue(msg, new TypeReference<Vector<AuthenticationRequest>>() {});

        assertEquals("Y2gx", reqs.get(0).getChallenge());
        assertEquals("0036#0101", reqs.get(0).getAAID());
        assertEquals("a2V5MQ", reqs.get(0).getKeyID());
        assertEquals(1, reqs.get(0).getNumber());
        assertEquals("c2Mx", reqs.get(0).getServerChallenge());
        assertEquals("0036#0001", reqs.get(1).getAAID());
        assertEquals("c2My", reqs.get(1).getServerChallenge());
    }
}
