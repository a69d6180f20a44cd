package com.dalronia.openpasscore.FIDO.util;

/**
 * Empty UAF response messages (one entry each) that the FIDO screens read and then fill in:
 * header from the request, final challenge parameters and the authenticator's assertion.
 */
public class SampleResponseMessage {

    public static final String strRegistrationResponseMessage =
            "[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Reg\",\"appID\":\"\",\"serverData\":\"\"},"
                    + "\"fcParams\":\"\",\"assertions\":[]}]";

    public static final String strAuthenticationResponseMessage =
            "[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Auth\",\"appID\":\"\",\"serverData\":\"\"},"
                    + "\"fcParams\":\"\",\"assertions\":[]}]";
}
