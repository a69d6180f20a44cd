/*
 * Encodes a List or Object array as a constructed SEQUENCE whose content is each element's
 * complete encoding, in iteration order. The length and the writing walk the same elements, so the
 * computed length matches the octets written.
 */
package com.velvefen.pcd.util.asn1;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Value encoder for a List or an array: a SEQUENCE OF its elements, each with its full encoding.
 */
public class ASN1SequenceListDERValueEncoder extends DEREncoder.DERValueEncoder {

	static final DEREncoder.DERValueEncoder DER_LIST_ENCODER = new ASN1SequenceListDERValueEncoder();

	/**
	 * Arrays are wrapped as a list view; anything that is neither an array nor a List fails the
	 * cast with ClassCastException.
	 */
	private static List<?> asList(Object recipe) {
		if (recipe instanceof Object[]) {
			return Arrays.asList((Object[]) recipe);
		}
		return (List<?>) recipe;
	}

	@Override
	public boolean isConstructed(Object recipe) {
		return true;
	}

	@Override
	public ASN1TagValue getTag(Object recipe) {
		return ASN1TagValue.SEQUENCE;
	}

	@Override
	public int getValueLength(Object recipe) {
		// Sums whole element encodings with no tag override: elements of 3 and 5 octets give 8.
		int length = 0;
		for (Object element : asList(recipe)) {
			length += DEREncoder.getObjectLength(null, element);
		}
		return length;
	}

	@Override
	public void writeValue(DEREncoder enc, Object recipe) throws IOException {
		for (Object element : asList(recipe)) {
			enc.writeObject(null, element);
		}
	}
}
