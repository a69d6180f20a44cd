/*
 * Models the response payload to a security domain definition request: an ASN.1 SEQUENCE with
 * APPLICATION tag 1 holding a return code and a GetSdDefCmdRespSecurityDomain. The only
 * constructor is private, so instances come from deserialization and are then read, or changed,
 * through the accessors.
 */
package com.talnobex.asn1types.gp.cmdresppayload.getsddefresp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.securitydomain.getsddefcmdresp.GetSdDefCmdRespSecurityDomain;

/**
 * <table>
 * <tr><td>GetSdDefRespCmdRespPayload ::= SEQUENCE {
 * </td></tr>
 * <tr><td>    return_code                [0] INTEGER,
 * </td></tr>
 * <tr><td>    security_domain            [1] GetSdDefCmdRespSecurityDomain
 * </td></tr>
 * <tr><td> }
 * </table>
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 1)
public class GetSdDefRespCmdRespPayload {

	/**
	 * Encoded first. It is stored as a Long and set only by decoding or by setReturnCode.
	 */
	@Position(0)
	private Long returnCode;

	/**
	 * Encoded second as security_domain. The field name leads to the doubled get prefix in its
	 * accessor names.
	 */
	@Position(1)
	private GetSdDefCmdRespSecurityDomain getSdDefCmdRespSecurityDomain;

	/**
	 * Constructor for ASN1 Deserialization.
	 */
	private GetSdDefRespCmdRespPayload() {
	}

	public GetSdDefCmdRespSecurityDomain getGetSdDefCmdRespSecurityDomain() {
		return getSdDefCmdRespSecurityDomain;
	}

	public Long getReturnCode() {
		return returnCode;
	}

	/**
	 * Replaces the decoded security domain; nothing else in this class depends on it.
	 */
	public void setGetSdDefCmdRespSecurityDomain(GetSdDefCmdRespSecurityDomain getSdDefCmdRespSecurityDomain) {
		this.getSdDefCmdRespSecurityDomain = getSdDefCmdRespSecurityDomain;
	}

	public void setReturnCode(Long returnCode) {
		this.returnCode = returnCode;
	}

}
