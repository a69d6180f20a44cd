/*
 * Encodes a wrapper class holding one field as if it were that field's value. The tag comes from
 * the first source that gives one. Every method looks the single field up again by reflection on
 * each call, and nothing is kept between calls.
 */
package com.velvefen.pcd.util.asn1;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Value encoder for classes marked {@link ASN1Type}: the content octets of the single field's
 * value. The tag is the field's own tag, else the value's class tag, else the tag of the value's
 * type; a tag on the class replaces it (DEREncoder reads the class tag first).
 */
public class ASN1TypeDERValueEncoder extends DEREncoder.DERValueEncoder {

	static final DEREncoder.DERValueEncoder DER_ENCODER = new ASN1TypeDERValueEncoder();

	/**
	 * A null field value has nothing to encode, so it is rejected with an IllegalArgumentException
	 * that names the field.
	 */
	private static Object getValue(Object recipe) {
		Field field = ASN1Object.getSingleField(recipe.getClass());
		Object value = ASN1Object.getField(recipe, field);
		if (value == null) {
			throw new IllegalArgumentException(String.format("Field set to null: %s", field));
		}
		return value;
	}

	private static ASN1TagValue getFieldTag(Object recipe) {
		return ASN1TagValue.fromElement(ASN1Object.getSingleField(recipe.getClass()));
	}

	@Override
	public boolean isConstructed(Object recipe) {
		ASN1TagValue fieldTag = getFieldTag(recipe);
		// An explicit tag wraps the value's own full encoding, so the content is constructed
		// whatever the value is.
		if (fieldTag != null && fieldTag.explicit) {
			return true;
		}
		Object value = getValue(recipe);
		return DEREncoder.getValueEncoder(value).isConstructed(value);
	}

	@Override
	public ASN1TagValue getTag(Object recipe) throws IOException {
		ASN1TagValue fieldTag = getFieldTag(recipe);
		if (fieldTag != null) {
			return fieldTag;
		}
		Object value = getValue(recipe);
		ASN1TagValue valueTag = ASN1TagValue.fromElement(value.getClass());
		if (valueTag != null) {
			return valueTag;
		}
		// Last resort: the tag the value's own encoder gives.
		return DEREncoder.getValueEncoder(value).getTag(value);
	}

	@Override
	public int getValueLength(Object recipe) {
		// Passes the same field tag that writeValue passes, so the length and the written content
		// agree, explicit wrapping included.
		return DEREncoder.getObjectContentLength(getFieldTag(recipe), getValue(recipe));
	}

	@Override
	public void writeValue(DEREncoder enc, Object recipe) throws IOException {
		enc.writeObjectContent(getFieldTag(recipe), getValue(recipe));
	}
}
