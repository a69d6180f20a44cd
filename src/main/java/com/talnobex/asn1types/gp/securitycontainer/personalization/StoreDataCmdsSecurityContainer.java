/*
 * Holds an ASN.1 SEQUENCE, tagged APPLICATION 23, of an Integer version at position 0 and a
 * StoreDataCmdsContainerContent at position 1, set by the constructor or setters and read by
 * getters.
 */
package com.talnobex.asn1types.gp.securitycontainer.personalization;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.containercontent.personalization.storedatacmdscontainercontent.StoreDataCmdsContainerContent;

/**
 * Carries the same application tag 23 as GetTaDefRespSecurityContainer; the two differ only in the
 * Java type of the version and in the content type.
 */
@ASN1Sequence
@ASN1Tag(_class=ASN1Class.APPLICATION,value=23)
public class StoreDataCmdsSecurityContainer extends ASN1Encodable {
	@Position(0)
	private Integer version;
	
	@Position(1)
	private StoreDataCmdsContainerContent containerContent;	
	
	private StoreDataCmdsSecurityContainer(){}
	
	public StoreDataCmdsSecurityContainer(Integer version, StoreDataCmdsContainerContent containerContent) {
		this.version = version;
		this.containerContent = containerContent;
	}

	public StoreDataCmdsContainerContent getContainerContent() {
		return containerContent;
	}

	public Integer getVersion() {
		return version;
	}

	public void setContainerContent(StoreDataCmdsContainerContent containerContent) {
		this.containerContent = containerContent;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}
}
