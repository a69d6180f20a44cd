/*
 * Pairs a name with a value as an ASN.1 SEQUENCE under application tag 10. The value is kept as a
 * plain Object that setValue accepts unchecked, and the typed getters read it as Boolean,
 * BigInteger or UTF8String.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.universaltags.UTF8String;

import java.math.BigInteger;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 10)
public class Property extends ASN1Encodable {

	private UTF8String name;
	private Object value; // BOOLEAN, INTEGER, UTF8String 
	
	/**
	 * Each typed getter casts value, so calling the wrong getter throws ClassCastException; this
	 * one also throws NullPointerException through unboxing when value is null.
	 */
	public boolean getBooleanValue() {
		return (Boolean) value;
	}

	/**
	 * Expects a BigInteger: a value stored as an Integer or a Long fails the cast.
	 */
	public BigInteger getIntegerValue() {
		return (BigInteger) value;
	}

	public UTF8String getName() {
		return name;
	}

	public UTF8String getUTF8Value() {
		return (UTF8String) value;
	}

	public Object getValue() {
		return value;
	}

	public Property setName(final UTF8String name) {
		this.name = name;
		
		return this;
	}

	public Property setValue(final Object value) {
		this.value = value;
		
		return this;
	}
	
}
