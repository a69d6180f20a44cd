package com.talnobex.components.thpagent.agent.asn1.cmdresp;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;

/**
 * Fields are encoded in Position order, not declaration order, so containerType goes before
 * cmdRespPayload.
 */
@ASN1Sequence
public class ContainerContent extends ASN1Encodable {
    @Position(1)
    private CommandResponsePayload cmdRespPayload;

    /**
     * Encoded first in the sequence although it is declared second.
     */
    @Position(0)
    private Integer containerType;

	/**
	 * @return CommandResponsePayload cmdRespPayload
	 */
	public CommandResponsePayload getCmdRespPayload() {
		return cmdRespPayload;
	}

	/**
	 * @return Integer containerType
	 */
	public Integer getContainerType() {
		return containerType;
	}

	/**
	 * @param cmdRespPayload the cmdRespPayload to set
	 */
	public void setCmdRespPayload(CommandResponsePayload cmdRespPayload) {
		this.cmdRespPayload = cmdRespPayload;
	}

	/**
	 * @param containerType the containerType to set
	 */
	public void setContainerType(Integer containerType) {
		this.containerType = containerType;
	}

}
