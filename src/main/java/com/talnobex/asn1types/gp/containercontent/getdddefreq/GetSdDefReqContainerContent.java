/*
 * A two-field ASN.1 sequence pairing a Long type code at position 0 with a GetSdDef request
 * payload at position 1. The public constructor sets both fields, and the accessors read or
 * replace them.
 */
package com.talnobex.asn1types.gp.containercontent.getdddefreq;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.cmdreqpayload.getsddef.GetSdDefCmdReqPayload;

@ASN1Sequence
public class GetSdDefReqContainerContent extends ASN1Encodable {
	/**
	 * Boxed Long, so unlike a primitive it can hold null, which happens after the no-argument
	 * constructor runs.
	 */
	@Position(0)
	private Long type;
	@Position(1)
	private GetSdDefCmdReqPayload cmdReqPayload;

	public GetSdDefReqContainerContent(Long type, GetSdDefCmdReqPayload cmdReqPayload) {
		this.type = type;
		this.cmdReqPayload = cmdReqPayload;
	}

	/**
	 * Being private, this constructor cannot be called from outside the class. It leaves both
	 * fields null.
	 */
	private GetSdDefReqContainerContent() {
	}

	public GetSdDefCmdReqPayload getCmdReqPayload() {
		return cmdReqPayload;
	}

	public Long getType() {
		return type;
	}

	public void setCmdReqPayload(GetSdDefCmdReqPayload cmdReqPayload) {
		this.cmdReqPayload = cmdReqPayload;
	}

	public void setType(Long type) {
		this.type = type;
	}
}
