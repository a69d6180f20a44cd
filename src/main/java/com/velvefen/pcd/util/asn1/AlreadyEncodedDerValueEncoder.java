package com.velvefen.pcd.util.asn1;

import java.io.IOException;

/** Value encoder for {@link AlreadyEncoded}: its own tag and content octets. */
class AlreadyEncodedDerValueEncoder {

	static final DEREncoder.DERValueEncoder DER_ENCODER = new DEREncoder.DERValueEncoder() {
		@Override
		public boolean isConstructed(Object recipe) {
			return ((AlreadyEncoded) recipe).isConstructed();
		}

		@Override
		public ASN1TagValue getTag(Object recipe) {
			return ((AlreadyEncoded) recipe).getTag();
		}

		@Override
		public int getValueLength(Object recipe) {
			// The content length is the array length less the header octets.
			return ((AlreadyEncoded) recipe).getContent().length;
		}

		@Override
		public void writeValue(DEREncoder enc, Object recipe) throws IOException {
			// Only the content octets; the tag and the length come from getTag and getValueLength.
			enc.write(((AlreadyEncoded) recipe).getContent());
		}
	};

	private AlreadyEncodedDerValueEncoder() {
	}
}
