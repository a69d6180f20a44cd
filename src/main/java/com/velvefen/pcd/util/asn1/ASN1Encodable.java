/*
 * Base for ASN.1 types described by annotations, giving them equality by DER encoding, tag lookup
 * and a reflective multi-line dump. equals and hashCode both reduce an object to its DER hex
 * through toByteArray. getTagValue prefers an ASN1Tag annotation, then the SEQUENCE or SET
 * annotations, and otherwise encodes the object and reads its tag back. toString(int) walks the
 * declared fields and passes each through toString(Object), which picks a typed formatter and
 * recurses into nested encodables.
 */
package com.velvefen.pcd.util.asn1;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ASN1Encodable { 
	
	// used for toString
	@ASN1Transient
	protected String ident = "   "; // three spaces per indentation level
	/**
	 * This is the base level handed to nested values, so every nested list or encodable prints at
	 * level 3, whatever level the caller is at.
	 */
	@ASN1Transient
	private int indent = 2;
	/********************************************************
	 *    equals
	 ********************************************************/
	@Override
	public boolean equals(Object o) {
		if( o instanceof ASN1Encodable)
		{
			// Objects of different classes with identical DER bytes compare equal.
			return this.toHexString().equalsIgnoreCase(((ASN1Encodable)o).toHexString());
		}else
		{
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// Consistent with equals: derived from the case-normalised DER hex encoding.
		return this.toHexString().toUpperCase().hashCode();
	}
	
	/********************************************************
	 *    ASN1Tag related access functions 
	 ********************************************************/
	
	/**
	 * Gets ASN1Tag from the annotated object
	 * if object not annotated tag will be decoded implicitly 
	 */
	public ASN1TagValue getTagValue() {
		ASN1Tag tag = getClass().getAnnotation(ASN1Tag.class);
		boolean isSequence = getClass().getAnnotation(ASN1Sequence.class)!=null;
		boolean isSet = getClass().getAnnotation(ASN1Set.class)!=null;
		if(tag == null)
		{
			if(!isSequence&&!isSet)
			{
				try{
					Logger.getLogger(ASN1Encodable.class.getName()).finer("getting tag info for "+this.getClass().getName());
					// With no annotation, the tag is recovered by DER-encoding this object and
					// reading the first tag from those bytes. Any failure is logged, and the
					// method falls through to return null.
					BERDecoder b = new BERDecoder(new ByteArrayInputStream(this.toByteArray()));
					return b.getTagOptional();
				}catch(Exception e)
				{
					Logger.getLogger(ASN1Encodable.class.getName()).log(Level.SEVERE, null, e);
				}
			}else
			{
				if(isSequence)return ASN1TagValue.SEQUENCE;
				else return ASN1TagValue.SET;
			}
		}else
		{
			return new ASN1TagValue(tag._class(),tag.value(),true);
		}
		return null;
	}
	
	/********************************************************
	 *    toString related functions 
	 ********************************************************/
	public String toString(int level)
	
	{
		StringBuilder result = new StringBuilder();
		boolean isSequence = getClass().getAnnotation(ASN1Sequence.class)!=null;
		boolean isSet = getClass().getAnnotation(ASN1Set.class)!=null;
		// A null tag from a failed lookup just leaves out the bracketed header.
		ASN1TagValue t = this.getTagValue();
		if(t != null)
		{
			result.append("[");
			result.append(t._class.toString());
			result.append(" ");
			result.append(t.number);
			result.append(" ");
			result.append("(");
			result.append(this.getASN1Name());
			result.append(")");
			result.append("]");
		}
		if(isSequence||isSet)
		{
			if(t != null)result.append(" ");
			if(isSequence)result.append("SEQUENCE\r\n");
			if(isSet)result.append("SET\r\n");
			// Only SEQUENCE and SET raise the level, so the fields of other types print at the
			// caller's level.
			level++;
		}
		// getDeclaredFields covers this class only, so inherited fields are not printed. The ident
		// and indent fields are skipped through their ASN1Transient marks.
		Field[] fields = getClass().getDeclaredFields();
		for(Field fi: fields)
		{
			fi.setAccessible(true);
			Object o;
			try {
				if(fi.getAnnotation(ASN1Transient.class)!=null){
					continue;
				}else if(fi.getAnnotation(ASN1Optional.class)!=null)
				{
					if(fi.get(this)==null){
						continue;
					}
				}
				// Each field starts on a new line, indented by level copies of ident (three spaces
				// each).
				result.append("\n\r");
				o = fi.get(this);
				addIndentation(level,result).append(toString(o));
			} catch (IllegalArgumentException e) {
				Logger.getLogger(ASN1Encodable.class.getName()).log(Level.SEVERE, null, e);
			}catch(IllegalAccessException e)
			{
				Logger.getLogger(ASN1Encodable.class.getName()).log(Level.SEVERE, null, e);
			}
		}
		return result.toString();
		
	}

	public String toString(byte[] f)
	{
		return new StringBuilder().append("[UNIVERSAL 4 (OCTET STRING)]").append(":").append(ASN1Utils.toHexString(f)).toString();
	}
	public String toString(Integer f)
	{
		
		return new StringBuilder().append("[UNIVERSAL 2 (INTEGER)]").append(":").append(f).toString();
	}
	public String toString(Long f)
	{
		return new StringBuilder().append("[UNIVERSAL 2 (INTEGER)]").append(":").append(f).toString();
	}
	public String toString(BigInteger f)
	{
		return new StringBuilder().append("[UNIVERSAL 2 (INTEGER)]").append(":").append(f.toString()).toString();
	}
	public String toString(Float f)
	{
		return new StringBuilder().append("[UNIVERSAL 9 (REAL)]").append(":").append(f).toString();
	}
	public String toString(Double f)
		
	{
		return new StringBuilder().append("[UNIVERSAL 9 (REAL)]").append(":").append(f).toString();
	}
	public String toString(BigDecimal f)
		
	{
		return new StringBuilder().append("[UNIVERSAL 9 (REAL)]").append(":").append(f.toPlainString()).toString();
	}
	
	public String toString(List lst, int level)
	{
		StringBuilder result = addIndentation(level,new StringBuilder().append("[UNIVERSAL 16 (SEQUENCE)]"));
		for(Object o: lst)
		{
			if(o!=null){
				result.append(level);
				result.append(toString(o));
			}
		}
		return result.toString();
	}
	/**
	 * Dispatches on the runtime type. Null prints NULL and a nested encodable prints its own
	 * lines, and neither gets the trailing CRLF that the other branches add. A type with no
	 * branch, such as Long or String, adds only the CRLF.
	 */
	public String toString(Object f)
	{
		StringBuilder result = new StringBuilder();
		boolean append = true;
		if(f==null){
			result.append("NULL");
			append = false;
		}
		else if(f instanceof byte[]) result.append(toString((byte[])f));
		else if(f instanceof Integer) result.append(toString((Integer)f));
		else if(f instanceof Float) result.append(toString((Float)f));
		else if(f instanceof Double) result.append(toString((Double)f));
		else if(f instanceof BigInteger) result.append(toString((BigInteger)f));
		else if(f instanceof BigDecimal) result.append(toString((BigDecimal)f));
		else if(f instanceof List) result.append(toString((List)f, indent+1));
		else if(f instanceof Set) result.append(toString(new ArrayList((Set)f), indent+1));
		else if(f instanceof ASN1Encodable){ 
			result.append(((ASN1Encodable)f).toString(indent+1));
			append = false;
		}
		if(append)result.append("\r\n");
		return result.toString();
	}
	
	/**
	 * Returns the builder it was given so the caller can chain the next append.
	 */
	private StringBuilder addIndentation(int level,StringBuilder result) {
		for(int i = 0; i<level;i++)
		{
			result.append(ident);
		}
		return result;
	}
	
	/**
	 * @return simple class name of the object
	 */
	public String getASN1Name() {
		return this.getClass().getSimpleName();
	}
	public byte[] getValueOctets() {
		return DEREncoder.getValueOctets(this);
	}
	
	public String getValueOctetsAsHexString()
	{
		byte[] octets = getValueOctets();
		return ASN1Utils.toHexString(octets);
	}
	
	/**
	 * Returns the DER-encoded byte array
	 */
	public byte[] toByteArray() {
		// This encoding also feeds equals, hashCode and the tag fallback in getTagValue.
		return DEREncoder.getDEREncoded(this);
	}
	
	public String toHexString()
	{
		return ASN1Utils.toHexString(toByteArray());
	}
	
}
