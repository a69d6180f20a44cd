/*
 * Describes a trusted OS as an ASN.1 SEQUENCE under application tag 15: name, manifacturer,
 * version, a list of ISA entries and the protocols, at positions 0 to 4, none marked optional.
 * Each setter returns this, so instances are built from the empty constructor with chained
 * setters. The nested ISADefiner is what @ASN1DefinedBy names for the isaSet list.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1DefinedBy;
import com.velvefen.pcd.util.asn1.ASN1Definer;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;
import com.velvefen.pcd.util.asn1.universaltags.PrintableString;
import com.velvefen.pcd.util.asn1.universaltags.UTF8String;
import com.talnobex.asn1types.gp.securitydomain.getsddefcmdresp.Protocols;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.List;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 15)
public class TrustedOS extends ASN1Encodable {

	/*
TrustedOS ::= SEQUENCE {
    name UTF8String,
    manifacturer UTF8String,
    version PrintableString,
    isaSet SET OF ISA,
    protocols Protocols
}
*/
	
	@Position(0)
	private UTF8String name;
	
	@Position(1)
	private UTF8String manifacturer;
	
	@Position(2)
	private PrintableString version;
	
	/**
	 * Stored as a List although the field comment calls it a SET OF; ISADefiner supplies ISA as
	 * the element type.
	 */
	@ASN1DefinedBy(ISADefiner.class)
	@Position(3)
	private List<ISA> isaSet; // SET_OF ISA
	
	@Position(4)
	private Protocols protocols;
	
	public TrustedOS() {
	}

	public List<ISA> getIsaSet() {
		return isaSet;
	}

	public UTF8String getManifacturer() {
		return manifacturer;
	}

	public UTF8String getName() {
		return name;
	}

	public Protocols getProtocols() {
		return protocols;
	}

	public PrintableString getVersion() {
		return version;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show up here.
	 */
	public TrustedOS setIsaSet(final List<ISA> isaSet) {
		this.isaSet = isaSet;
		
		return this;
	}	

	public TrustedOS setManifacturer(final UTF8String manifacturer) {
		this.manifacturer = manifacturer;
		
		return this;
	}

	public TrustedOS setName(final UTF8String name) {
		this.name = name;
		
		return this;
	}

	public TrustedOS setProtocols(final Protocols protocols) {
		this.protocols = protocols;
		
		return this;
	}

	public TrustedOS setVersion(final PrintableString version) {
		this.version = version;
		
		return this;
	}

	public class ISADefiner implements ASN1Definer {

		private ISADefiner() {
		}

		/**
		 * Ignores the field passed in and always answers ISA.class.
		 */
		@Override
		public Type getFieldType(Field field) {
			
			return ISA.class;
		}

	}	
	
}
