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
	 * An array is viewed as a list; anything else must be a List, or the cast throws
	 * ClassCastException.
	 */
	private static List<?> asList(Object obj) {
		if (obj instanceof Object[]) {
			return Arrays.asList((Object[]) obj);
		}
		return (List<?>) obj;
	}

	@Override
	public boolean isConstructed(Object obj) {
		return true;
	}

	@Override
	public ASN1TagValue getTag(Object obj) {
		return ASN1TagValue.SEQUENCE;
	}

	@Override
	public int getValueLength(Object obj) {
		int length = 0;
		for (Object element : asList(obj)) {
			// The full encoded length of each element is summed, so the total matches what
			// writeValue writes.
			length += DEREncoder.getObjectLength(null, element);
		}
		return length;
	}

	@Override
	public void writeValue(DEREncoder enc, Object obj) throws IOException {
		for (Object element : asList(obj)) {
			enc.writeObject(null, element);
		}
	}
}
