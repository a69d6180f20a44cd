/*
 * Holds a version and a ContainerContent under the same application tag 23 and the same two
 * positions as SecurityContainer. Its fields are final and fixed at construction, and it has no
 * setters.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 23)
public class UnblockSDRequest extends ASN1Encodable {

	@Position(0)
	private final Integer version;

	@Position(1)	
	private final ContainerContent containerContent;
	
	/**
	 * Both fields are final, so this constructor must assign them, here to null.
	 */
	private UnblockSDRequest() {
		version = null;
		containerContent = null;
	}
		
	public UnblockSDRequest(final Integer version, final ContainerContent containerContent) {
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
