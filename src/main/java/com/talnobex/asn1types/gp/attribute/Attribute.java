/*
 * Models an ASN.1 SEQUENCE with APPLICATION tag 2, holding a numeric id, an optional reference
 * octet string and an optional Value, with field order fixed by @Position. The public constructor
 * sets only the id and reference, so value stays null unless the deserializer fills it.
 */
package com.talnobex.asn1types.gp.attribute;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.Position;

/**
 * <table>
 * <tr><td>attribut ::= SEQUENCE {
 * </td></tr>
 * <tr><td>    id                 [0] INTEGER,
 * </td></tr>
 * <tr><td>    reference          [1] OCTET STRING OPTIONAL,
 * </td></tr>
 * <tr><td>    value              [2] Value OPTIONAL
 * </td></tr>
 * <tr><td> }
 * </td></tr>
 * </table>
 */
@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 2)
public class Attribute extends ASN1Encodable {
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Attribute other = (Attribute) obj;
		// Two attributes are equal when their toHexString() outputs match ignoring case, so a
		// change to any encoded field, including value, makes them unequal.
		if (!toHexString().equalsIgnoreCase(other.toHexString()))
			return false;
		return true;
	}

	@Position(0)
	private Long attributId;

	@Position(1)
	@ASN1Optional
	private byte[] reference;

	@Position(2)
	@ASN1Optional
	private Value value;

	/**
	 * Constructor for ASN1 Deserialization.
	 */
	private Attribute() {
	}

	/**
	 * Sets the id and reference; value is left null.
	 */
	public Attribute(Long attribut_ID, byte[] reference) {
		this.attributId = attribut_ID;
		this.reference = reference;
	}

	public Long getAttributId() {
		return attributId;
	}

	public byte[] getReference() {
		return reference;
	}

	public Value getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		// Hashes only attributId, so attributes that differ only in reference or value share a
		// hash code.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((attributId == null) ? 0 : attributId.hashCode());
		return result;
	}
}
