/*
 * Reads primitive BER OCTET STRINGs into byte arrays, and supplies the DER value encoder that
 * writes a byte array unchanged under the OCTET STRING tag.
 */
package com.velvefen.pcd.util.asn1;

import java.io.IOException;

class ASN1OctetString {
	public static byte[] readBERAsByteArray(BERDecoder decoder) throws IOException {
		if (decoder.isConstructed())
			throw new BERDecodingException(decoder, "Constructed OCTET STRINGs are unsupported");

		final int contentLength = decoder.getLength();
		// The buffer is sized from the decoded length, so a zero length yields an empty array.
		final byte[] contents = new byte[contentLength];
		decoder.openContent();
		decoder.readBytes(contents);
		decoder.closeContent();
		return contents;
	}

	static final DEREncoder.DERValueEncoder DER_ENCODER = new DEREncoder.DERValueEncoder() {
		public int getValueLength(Object recipe) {
			if (!(recipe instanceof byte[])) {
				throw new IllegalArgumentException(String.format(
						"Unsupported object for OCTET STRING (class %s)",
						recipe.getClass()));
			}
			// The value length is just the array length, matching what writeValue emits.
			return ((byte[]) recipe).length;
		}

		public void writeValue(DEREncoder enc, Object recipe) throws IOException {
			if (!(recipe instanceof byte[])) {
				throw new IllegalArgumentException(String.format(
						"Unsupported object for OCTET STRING (class %s)",
						recipe.getClass()));
			}
			final byte[] value = (byte[]) recipe;
			enc.write(value);
		}

		public ASN1TagValue getTag(Object recipe) {
			return ASN1TagValue.OCTET_STRING;
		}
	};

	public ASN1OctetString() {
	}
}
