/*
 * Encodes an annotated object as a DER SEQUENCE by walking its fields in allASN1Fields order. One
 * pass serves both steps: with a null encoder it only sums each field's full encoded length, and
 * otherwise it writes each field. This way the computed length and the written bytes cover the
 * same fields.
 */
package com.velvefen.pcd.util.asn1;

import java.io.IOException;
import java.lang.reflect.Field;

public class ASN1SequenceDERValueEncoder extends DEREncoder.DERValueEncoder {
	private int process(DEREncoder enc, Object recipe) throws IOException {
		int length = 0;
		for (Field field : ASN1Object.allASN1Fields(recipe.getClass())) {
			final Object fieldValue;
			try {
				fieldValue = field.get(recipe);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			final ASN1Tag tag = field.getAnnotation(ASN1Tag.class);
			final boolean optional = field.isAnnotationPresent(ASN1Optional.class);
			// A null optional field is left out entirely. A null mandatory field throws before
			// anything is written for it.
			if (fieldValue == null) {
				if (!optional) {
					throw new IllegalArgumentException(String.format(
							"Non-optional field set to null: %s", field));
				}
				continue;
			}
			// The field's own annotations decide its tag.
			final ASN1TagValue tagValue = ASN1TagValue.fromElement(field);
			if (enc != null) {
				enc.writeObject(tagValue, fieldValue);
			} else {
				length += DEREncoder.getObjectLength(tagValue, fieldValue);
			}
		}
		return length;
	}

	public ASN1TagValue getTag(Object recipe) {
		return ASN1TagValue.SEQUENCE;
	}

	public int getValueLength(Object recipe) throws IOException {
		return process(null, recipe);
	}

	public boolean isConstructed(Object recipe) {
		return true;
	}

	static final DEREncoder.DERValueEncoder DER_ENCODER = new ASN1SequenceDERValueEncoder();

	public void writeValue(DEREncoder enc, Object recipe) throws IOException {
		process(enc, recipe);
	}
}
