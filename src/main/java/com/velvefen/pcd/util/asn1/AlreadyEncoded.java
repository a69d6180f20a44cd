package com.velvefen.pcd.util.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * A complete DER element given as bytes (tag, length and content), written out unchanged.
 */
public class AlreadyEncoded {
	private final byte[] encoded;
	private final ASN1TagValue tag;
	private final boolean constructed;
	private final int contentOffset;

	public AlreadyEncoded(byte[] encoded) {
		this.encoded = encoded;
		try {
			BERDecoder decoder = new BERDecoder(new ByteArrayInputStream(encoded));
			this.tag = decoder.getTagOptional();
			if (tag == null) {
				throw new IllegalArgumentException("no DER element in an empty array");
			}
			this.constructed = decoder.isConstructed();
			this.contentOffset = (int) decoder.getCurrentOffset();
			// The header's length must cover exactly the rest of the array, with no trailing bytes
			// and no truncation. For example, 30 03 02 01 05 has content offset 2 and length 3,
			// and 2 + 3 = 5 is the array length.
			if (contentOffset + decoder.getLength() != encoded.length) {
				throw new IllegalArgumentException(String.format(
						"the DER element holds %d content octets but %d follow its header",
						decoder.getLength(), encoded.length - contentOffset));
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("not a DER element", e);
		}
	}

	public byte[] getEncoded() {
		// A copy, so callers cannot change the bytes this object writes out.
		return encoded.clone();
	}

	ASN1TagValue getTag() {
		return tag;
	}

	boolean isConstructed() {
		return constructed;
	}

	byte[] getContent() {
		// A new copy on every call.
		return Arrays.copyOfRange(encoded, contentOffset, encoded.length);
	}
}
