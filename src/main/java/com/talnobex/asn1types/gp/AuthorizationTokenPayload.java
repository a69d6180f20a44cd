package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.constants.Algorithm;
import com.talnobex.asn1types.gp.constants.TEEOperationMode;
import com.talnobex.asn1types.gp.cryptooperationparameters.CryptoOperationParameters;
import com.talnobex.asn1types.gp.tokenConstraints.ConstraintDeviceId;
import com.talnobex.asn1types.gp.tokenConstraints.ConstraintTokenParamsDigest;
import com.talnobex.asn1types.gp.tokenConstraints.TokenConstraints;

/**
 *
 * AuthorizationTokenPayload ::= [APPLICATION 21] SEQUENCE {
 * version INTEGER,
 * authorizingSD UUID,
 * tokenConstraints TokenConstraints,
 * keyRefParameters KeyRefParameters }
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 21)
public class AuthorizationTokenPayload extends ASN1Encodable {

    /**
     * The Position values fix the order of encoding and must follow the ASN.1 definition above,
     * not the declaration order.
     */
    @Position(0)
    private Integer version;
    @Position(1)
    private UUID authorizingSd;
    @Position(2)
    private TokenConstraints tokenConstraints;
    @Position(3)
    private KeyRefParameters keyRefParameters;

    /**
     * No-arg constructor for reflective construction; fields stay null until set.
     */
    @SuppressWarnings("unused")
    private AuthorizationTokenPayload() {}

    /**
     * Creates an {@link AuthorizationTokenPayload}.
     *
     * @param version of the token.
     * @param authorizingSd {@link UUID} of the Security Domain issuing the Token.
     * @param tokenConstraints constraints of the Token as
     *                         {@link com.talnobex.asn1types.gp.tokenConstraints.TokenConstraints}
     * @param keyRefParameters parameters of the referred SO
     *                         as {@link com.talnobex.asn1types.gp.KeyRefParameters}
     */
    public AuthorizationTokenPayload(
            final Integer version,
            final UUID authorizingSd,
            final TokenConstraints tokenConstraints,
            final KeyRefParameters keyRefParameters) {
        this.version = version;
        this.tokenConstraints = tokenConstraints;
        this.authorizingSd = authorizingSd;
        this.keyRefParameters = keyRefParameters;
    }

    /**
     * Contructor to create the token.
     *
     * @param authorizingSd {@link UUID}
     * @param tokenDigestAlgorithm {@link com.talnobex.asn1types.gp.constants.Algorithm}
     * @param tokenParamLength int
     * @param encodedParamSetDigest byte array of the params digest
     * @param refSOId {@link com.talnobex.asn1types.gp.ObjectId} of the referred SO
     * @param cryptoAlgorithm the algorithm to be applied on the referred SO
     *                        defined as {@link com.talnobex.asn1types.gp.constants.Algorithm}
     * @param operationMode mode for applying the algorithm on the referred SO
     *                      defined as {@link com.talnobex.asn1types.gp.constants.TEEOperationMode}
     * @param version version {@link Integer}
     * @param optionnalDeviceId device constraint as
     *                          {@link com.talnobex.asn1types.gp.tokenConstraints.ConstraintDeviceId}
     */
    public AuthorizationTokenPayload(
            UUID authorizingSd, Algorithm tokenDigestAlgorithm, int tokenParamLength,
            byte[] encodedParamSetDigest, Algorithm cryptoAlgorithm,
            TEEOperationMode operationMode, ObjectId refSOId,
            int version, ConstraintDeviceId optionnalDeviceId) {

        // Token constraints always carry a params digest; the device id may be null when no device
        // constraint is wanted.
        this.tokenConstraints = new TokenConstraints();
        this.tokenConstraints.setDeviceId(optionnalDeviceId);
        this.tokenConstraints.setParamsDigest(
                new ConstraintTokenParamsDigest(
                tokenDigestAlgorithm,
                tokenParamLength,
                encodedParamSetDigest));

        // The algorithm and mode are wrapped into crypto parameters, which together with the SO id
        // form the key reference.
        CryptoOperationParameters cryptoParams =
                new CryptoOperationParameters(
                cryptoAlgorithm,
                operationMode);

        this.keyRefParameters = new KeyRefParameters(
                refSOId, cryptoParams);

        // The int version is boxed to Integer, so it encodes as an ASN.1 INTEGER.
        this.version = version;
        this.authorizingSd = authorizingSd;
    }

    /**
     * Gets token's authorizing security domain {@link UUID}.
     *
     * @return token's authorizing SD.
     */
    public UUID getAuthorizingSd() {
        return authorizingSd;
    }

    /**
     * Gets key reference {@link com.talnobex.asn1types.gp.KeyRefParameters}
     * pointing to the security object.
     *
     * @return the key reference.
     */
    public KeyRefParameters getKeyRefParameters() {
        return keyRefParameters;
    }

    /**
     * Gets {@link com.talnobex.asn1types.gp.tokenConstraints.TokenConstraints}
     * associated to this token.
     *
     * @return  Token's constraints.
     */
    public TokenConstraints getTokenConstraints() {
        return tokenConstraints;
    }

    /**
     * Gets the version of this token.
     *
     * @return Token's version as an {@link Integer}.
     */
    public Integer getVersion() {
        return version;
    }

    /**
     * Sets token's authorizing security domain {@link UUID}.
     *
     * @param authorizingSd {@link UUID}.
     */
    public void setAuthorizingSd(UUID authorizingSd) {
        this.authorizingSd = authorizingSd;

    }

    /**
     * Sets key reference {@link com.talnobex.asn1types.gp.KeyRefParameters}
     * pointing to the security object.
     *
     * @param keyRefParameters the key reference.
     */
    public void setKeyRefParameters(KeyRefParameters keyRefParameters) {
        this.keyRefParameters = keyRefParameters;
    }

    /**
     * Sets {@link com.talnobex.asn1types.gp.tokenConstraints.TokenConstraints}
     * associated to this token.
     *
     * @param tokenConstraints Token's constraints.
     */
    public void setTokenConstraints(TokenConstraints tokenConstraints) {
        this.tokenConstraints = tokenConstraints;
    }

    /**
     * Sets the version of this token.
     *
     * @param version Token's version as an {@link Integer}.
     */
    public void setVersion(Integer version) {
        this.version = version;
    }
}
