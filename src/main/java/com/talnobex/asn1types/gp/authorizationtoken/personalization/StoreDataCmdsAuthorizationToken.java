/*
 * Models a signed authorization token for store-data commands: an ASN.1 SEQUENCE with APPLICATION
 * tag 22 pairing a payload with its signature octet string. The fields are written in @Position
 * order, payload then signature, and the private constructor exists for deserialization.
 */
package com.talnobex.asn1types.gp.authorizationtoken.personalization;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.authorizationtokenpayload.personalization.StoreDataCmdsAuthorizationTokenPayload;

/**
 * <table>
 * <tr><td>StoreDataCmdsAuthorizationToken ::= SEQUENCE {
 * </td></tr>
 * <tr><td>    payload         [0] StoreDataCmdsAuthorizationTokenPayload,
 * </td></tr>
 * <tr><td>    signature       [1] OCTET STRING
 * </td></tr>
 * <tr><td> }
 * </td></tr>
 * </table>
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 22)
public class StoreDataCmdsAuthorizationToken extends ASN1Encodable {

	/**
	 * First element of the sequence. It is itself an APPLICATION 21 sequence, so it encodes nested
	 * inside this token.
	 */
	@Position(0)
	private StoreDataCmdsAuthorizationTokenPayload payload;
	/**
	 * Second element; stored and returned as the same array reference, with no copy made.
	 */
	@Position(1)
	private byte[] signature;

	/**
	 * Constructor for ASN1 Deserialization.
	 */
	private StoreDataCmdsAuthorizationToken() {
	}

	/**
	 * Both fields are required by the schema but are not null-checked here.
	 */
	public StoreDataCmdsAuthorizationToken(StoreDataCmdsAuthorizationTokenPayload payload2, byte[] singature) {
		payload = payload2;
		signature = singature;

	}

	public StoreDataCmdsAuthorizationTokenPayload getPayload() {
		return payload;
	}

	public byte[] getSignature() {
		return signature;
	}

	public void setPayload(StoreDataCmdsAuthorizationTokenPayload payload) {
		this.payload = payload;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

}
