/*
 * Forms the outer envelope for container contents: an ASN.1 SEQUENCE under application tag 23
 * holding a version integer and a ContainerContent. It has no setters, so a filled instance comes
 * from the two-argument constructor, as in PackagedCommand, whose wrap methods encode it.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 23)
public class SecurityContainer extends ASN1Encodable {

	@Position(0)
	private Integer version;

	@Position(1)	
	private ContainerContent containerContent;
	
	public SecurityContainer() {		
	}
		
	public SecurityContainer(final Integer version, final ContainerContent containerContent) {
		this.version = version;
		this.containerContent = containerContent;
	}	
	
	public ContainerContent getContainerContent() {
		return containerContent;
	}


	public Integer getVersion() {
		return version;
	}
	
}
