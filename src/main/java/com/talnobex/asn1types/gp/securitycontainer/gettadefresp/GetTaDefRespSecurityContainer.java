/*
 * Holds an ASN.1 SEQUENCE, tagged APPLICATION 23, of a Long version at position 0 followed by a
 * GetTaDefRespContainerContent at position 1. Callers build it with the two-argument constructor
 * or change it through setters, and read it back through getters.
 */
package com.talnobex.asn1types.gp.securitycontainer.gettadefresp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.containercontent.gettadefresp.GetTaDefRespContainerContent;

@ASN1Sequence
@ASN1Tag(_class=ASN1Class.APPLICATION,value=23)
public class GetTaDefRespSecurityContainer extends ASN1Encodable {

	@Position(0)
	private Long version;
	
	@Position(1)
	private GetTaDefRespContainerContent containerContent;	
	
	/**
	 * Private, so code outside this class can only create instances through the two-argument
	 * constructor.
	 */
	private GetTaDefRespSecurityContainer(){}
	
	public GetTaDefRespSecurityContainer(Long version, GetTaDefRespContainerContent containerContent) {
		this.version = version;
		this.containerContent = containerContent;
	}

	public GetTaDefRespContainerContent getContainerContent() {
		return containerContent;
	}

	public Long getVersion() {
		return version;
	}

	public void setContainerContent(GetTaDefRespContainerContent containerContent) {
		this.containerContent = containerContent;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

}
