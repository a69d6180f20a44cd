package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;

/**
 *
 * AuthorizationToken ::= [APPLICATION 22] SEQUENCE {
 * payload AuthorizationTokenPayload,
 * signature OCTET STRING }
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 22)
public class AuthorizationToken extends ASN1Encodable {

    /**
     * Field order matters here: payload first, then signature, as in the ASN.1 definition in the
     * class comment.
     */
    private AuthorizationTokenPayload payload;
    /**
     * Encoded as an OCTET STRING, since byte arrays map to that encoder.
     */
    private byte[] signature;

    /**
     * No-arg constructor for reflective construction; fields stay null until set.
     */
    @SuppressWarnings("unused")
    private AuthorizationToken() {}

    /**
     * Creates an {@link AuthorizationToken}.
     *
     * @param payload of type {@link AuthorizationTokenPayload}
     * @param signature the signature bytes
     */
    public AuthorizationToken(
            final AuthorizationTokenPayload payload,
            final byte[] signature) {

        this.payload = payload;
        this.signature = signature;
    }

    /**
     * Gets token's {@link AuthorizationTokenPayload}.
     *
     * @return An {@link AuthorizationTokenPayload}
     */
    public AuthorizationTokenPayload getPayload() {
        return payload;
    }

    /**
     * Gets token's signature.
     *
     * @return byte array.
     */
    public byte[] getSignature() {
        return signature;
    }

    /**
     * Sets token's payload.
     *
     * @param payload type {@link AuthorizationTokenPayload}
     */
    public void setPayload(AuthorizationTokenPayload payload) {
        this.payload = payload;
    }

    /**
     * Sets token's signature.
     *
     * @param signature byte array.
     */
    public void setSignature(byte[] signature) {
        this.signature = signature;
    }
}
