/*
 * Describes a device as an ASN.1 SEQUENCE under application tag 13: name, id, manifacturer and
 * firmware version are required, in that position order, and type is optional. Every setter
 * returns this, so a Device is built with the empty constructor and a chain of setters before
 * encoding.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.velvefen.pcd.util.asn1.universaltags.PrintableString;
import com.velvefen.pcd.util.asn1.universaltags.UTF8String;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 13)
public class Device extends ASN1Encodable {

    /*
Device ::= SEQUENCE {
    name UTF8String,
    id UUID,
    manifacturer UTF8String,
    firmwareVersion PrintableString,
    type UTF8String OPTIONAL
}
Device.Tag=0D
*/
	@Position(0)
	private UTF8String name;
	
	/**
	 * UUID resolves to the type of that name in this package, since java.util.UUID is not
	 * imported.
	 */
	@Position(1)
	private UUID id;
	
	@Position(2)
	private UTF8String manifacturer;
	
	@Position(3)
	private PrintableString firmwareVersion;
	
	/**
	 * This is the only optional field, so it is the only part that may be left null.
	 */
	@ASN1Optional
	@Position(4)
	private UTF8String type;

	public Device() {		
	}	
	
	public PrintableString getFirmwareVersion() {
		return firmwareVersion;
	}

	public UUID getId() {
		return id;
	}

	public UTF8String getManifacturer() {
		return manifacturer;
	}

	public UTF8String getName() {
		return name;
	}

	public UTF8String getType() {
		return type;
	}

	public Device setFirmwareVersion(final PrintableString firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
		
		return this;
	}

	public Device setId(final UUID id) {
		this.id = id;
		
		return this;
	}

	public Device setManifacturer(final UTF8String manifacturer) {
		this.manifacturer = manifacturer;
		
		return this;
	}

	public Device setName(final UTF8String name) {
		this.name = name;
		
		return this;
	}

	public Device setType(final UTF8String type) {
		this.type = type;
		
		return this;
	}
	
}
