/*
 * Models the request payload that asks for a security domain definition: an ASN.1 SEQUENCE with
 * APPLICATION tag 0 holding a version and a RetrieveSDDefinition command. Unlike the token and
 * store-data payload classes, it does not extend ASN1Encodable and only carries the ASN.1
 * annotations.
 */
package com.talnobex.asn1types.gp.cmdreqpayload.getsddef;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.commands.RetrieveSDDefinition;

/**
 * <table>
 * <tr><td>GetSDDefCmdReqPayload ::= SEQUENCE {
 * </td></tr>
 * <tr><td>    cmd_req_version            [0] INTEGER,
 * </td></tr>
 * <tr><td>    command                    [1] RetrieveSDDefinition
 * </td></tr>
 * <tr><td> }
 * </td></tr>
 * </table>
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 0)
public class GetSdDefCmdReqPayload {

	/**
	 * Encoded first as cmd_req_version. It is stored as a Long here, while the store-data request
	 * payload uses an Integer.
	 */
	@Position(0)
	private Long version;

	@Position(1)
	private RetrieveSDDefinition command;

	/**
	 * Private no-argument constructor, used when the object is built by deserialization.
	 */
	private GetSdDefCmdReqPayload() {
	}

	public GetSdDefCmdReqPayload(Long version, RetrieveSDDefinition command) {
		// Calls only the Object constructor, since the class declares no superclass.
		super();
		this.version = version;
		this.command = command;
	}

	public RetrieveSDDefinition getCommand() {
		return command;
	}

	public Long getVersion() {
		return version;
	}

	public void setCommand(RetrieveSDDefinition command) {
		this.command = command;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

}
