package com.talnobex.components.thpagent.agent.asn1.cmdresp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;

/**
 * Encoded as an APPLICATION-class tag 23 sequence of version followed by content.
 */
@ASN1Sequence
@ASN1Tag(value = 23, _class = ASN1Class.APPLICATION)
public class SecurityContainer extends ASN1Encodable {
    @Position(1)
    private ContainerContent content;

    @Position(0)
    private Integer version;


	/**
	 * @return ContainerContent content
	 */
	public ContainerContent getContent() {
		return content;
	}

	/**
	 * @return Long returnCode
	 */
	public Long getReturnCode() {
		// Throws NullPointerException if content or its payload has not been set.
		return content.getCmdRespPayload().getReturnCode();
	}

	/**
	 * @return Integer version;
	 */
	public Integer getVersion() {
		return version;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(ContainerContent content) {
		this.content = content;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(Integer version) {
		this.version = version;
	}


}
