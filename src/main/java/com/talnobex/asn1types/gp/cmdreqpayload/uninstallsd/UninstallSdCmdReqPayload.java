/*
 * Models the request payload for uninstalling a security domain: an ASN.1 SEQUENCE with
 * APPLICATION tag 0 holding a Long version, an AuthorizationToken and an UninstallSD command, in
 * @Position order. The private constructor serves deserialization. The public constructor sets all
 * three fields, and setters can replace them afterwards.
 */
package com.talnobex.asn1types.gp.cmdreqpayload.uninstallsd;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.AuthorizationToken;
import com.talnobex.asn1types.gp.commands.UninstallSD;

/**
 * <table>
 * <tr><td>UninstallSdCmdReqPayload ::= SEQUENCE {
 * </td></tr>
 * <tr><td>    version                    [0] INTEGER,
 * </td></tr>
 * <tr><td>    authorization_token        [1] AuthorizationToken,
 * </td></tr>
 * <tr><td>    command                    [2] UninstallSD
 * </td></tr>
 * <tr><td> }
 * </table>
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 0)
public class UninstallSdCmdReqPayload {

	@Position(0)
	private Long version;

	/**
	 * Encoded second. Its type is the general AuthorizationToken, not the store-data token type.
	 */
	@Position(1)
	private AuthorizationToken token;

	@Position(2)
	private UninstallSD command;

	/**
	 * Constructor for ASN1 Deserialization.
	 */
	private UninstallSdCmdReqPayload() {
		super();
	}

	public UninstallSdCmdReqPayload(Long cmd_req_version, AuthorizationToken authorization_token,
			UninstallSD command) {
		super();
		this.token = authorization_token;
		this.version = cmd_req_version;
		this.command = command;

	}

	public UninstallSD getCommand() {
		return command;
	}

	public AuthorizationToken getToken() {
		return token;
	}

	public Long getVersion() {
		return version;
	}

	public void setCommand(UninstallSD command) {
		this.command = command;
	}

	/**
	 * Unlike the other setters, it returns this, so a replacement token can be chained, as in
	 * payload.setToken(t).getCommand().
	 */
	public UninstallSdCmdReqPayload setToken(AuthorizationToken token) {
		this.token = token;
		return this;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

}
