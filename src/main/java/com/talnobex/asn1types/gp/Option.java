/*
 * Pairs a name with an integer version as an ASN.1 SEQUENCE under application tag 12, with name at
 * position 0 and version at position 1. Callers use the two-argument constructor, and both setters
 * return this for chaining. OptionList holds a list of these.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.velvefen.pcd.util.asn1.universaltags.UTF8String;

/**
Option.Tag=0C
Sequence of (name UTF8String, version INTEGER)
*/
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 12)
public class Option extends ASN1Encodable {

	@Position(0)
	private UTF8String name;

	@Position(1)
	private Integer version;
	
	private Option() {
	}

	public Option(final UTF8String name, final Integer version) {
		
		this.name = name;
		this.version = version;
	}

	public UTF8String getName() {
		return name;
	}

	public Integer getVersion() {
		return version;
	}

	public Option setName(final UTF8String name) {
		this.name = name;
		
		return this;
	}

	public Option setVersion(final Integer version) {
		this.version = version;
		
		return this;
	}
	
}
