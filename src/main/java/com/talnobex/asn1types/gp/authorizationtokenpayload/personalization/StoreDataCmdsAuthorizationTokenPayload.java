/*
 * Models the content of a store-data authorization token, an ASN.1 SEQUENCE with APPLICATION tag
 * 21 holding a version, the authorizing security domain UUID, token constraints and key reference
 * parameters. One constructor takes the four parts ready-made. The other builds the nested
 * constraint and key-reference objects from primitive inputs: a params digest, an algorithm, an
 * operation mode and a target. The private no-argument constructor is left for deserialization,
 * and setters allow each part to be replaced afterwards.
 */
package com.talnobex.asn1types.gp.authorizationtokenpayload.personalization;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.KeyRefParameters;
import com.talnobex.asn1types.gp.ObjectId;
import com.talnobex.asn1types.gp.UUID;
import com.talnobex.asn1types.gp.constants.Algorithm;
import com.talnobex.asn1types.gp.constants.TEEOperationMode;
import com.talnobex.asn1types.gp.cryptooperationparameters.CryptoOperationParameters;
import com.talnobex.asn1types.gp.tokenConstraints.ConstraintTokenParamsDigest;
import com.talnobex.asn1types.gp.tokenConstraints.personalization.StoreDataCmdsTokenContraints;

/**
* <table>
 * <tr><td>StoreDataCmdsAuthorizationTokenPayload ::= SEQUENCE {
 * </td></tr>
 * <tr><td>    version                   [0] INTEGER,
 * </td></tr>
 * <tr><td>    authorizing_sd_entity     [1] UUID,
 * </td></tr>
 * <tr><td>    token_contraints          [2] StoreDataCmdsTokenContraints,
 * </td></tr>
 * <tr><td>    key_ref_parameters        [3] KeyRefParameters 
 * </td></tr>
 * <tr><td> }
  </td></tr>
 * </table>
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 21)
public class StoreDataCmdsAuthorizationTokenPayload extends ASN1Encodable {

	/**
	 * Encoded first. The schema calls it version, and the convenience constructor fills it from
	 * gpVersion.
	 */
	@Position(0)
	private Integer version;

	/**
	 * Encoded second; holds the authorizing_sd_entity UUID.
	 */
	@Position(1)
	private UUID authorizingSd;

	@Position(2)
	private StoreDataCmdsTokenContraints tokenConstraints;

	/**
	 * Encoded last. The convenience constructor builds it from the target ObjectId and a
	 * CryptoOperationParameters made of the algorithm and TEE operation mode.
	 */
	@Position(3)
	private KeyRefParameters keyRefParameters;

	private StoreDataCmdsAuthorizationTokenPayload() {
	}

	/**
	 * Stores the four already-built parts as given, without validation.
	 */
	public StoreDataCmdsAuthorizationTokenPayload(Integer version, UUID authorizing_sd_entity,
			StoreDataCmdsTokenContraints token_contraints, KeyRefParameters key_ref_parameters) {
		this.version = version;
		this.tokenConstraints = token_contraints;
		this.authorizingSd = authorizing_sd_entity;
		this.keyRefParameters = key_ref_parameters;

	}

	/**
	 * Builds the nested objects: paramsDigest is wrapped in StoreDataCmdsTokenContraints,
	 * algorithm and teeOpeMode form a CryptoOperationParameters, and that object joins targetSd in
	 * a KeyRefParameters.
	 */
	public StoreDataCmdsAuthorizationTokenPayload(UUID authorisinSd, Algorithm algorithm, TEEOperationMode teeOpeMode,
			ObjectId targetSd, int gpVersion, ConstraintTokenParamsDigest paramsDigest) {
		this.tokenConstraints = new StoreDataCmdsTokenContraints(paramsDigest);
		CryptoOperationParameters cryptoOpeParam = new CryptoOperationParameters(algorithm, teeOpeMode);
		this.keyRefParameters = new KeyRefParameters(targetSd, cryptoOpeParam);
		// The int gpVersion is autoboxed into the Integer version field. For example, 2 becomes
		// Integer 2.
		this.version = gpVersion;
		this.authorizingSd = authorisinSd;
	}

	public UUID getAuthorizingSd() {
		return authorizingSd;
	}

	public KeyRefParameters getKeyRefParameters() {
		return keyRefParameters;
	}

	public StoreDataCmdsTokenContraints getTokenConstraints() {
		return tokenConstraints;
	}

	public Integer getVersion() {
		return version;
	}

	public void setAuthorizingSd(UUID authorizingSd) {
		this.authorizingSd = authorizingSd;
	}

	public void setKeyRefParameters(KeyRefParameters keyRefParameters) {
		this.keyRefParameters = keyRefParameters;
	}

	public void setTokenConstraints(StoreDataCmdsTokenContraints tokenConstraints) {
		this.tokenConstraints = tokenConstraints;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

}
