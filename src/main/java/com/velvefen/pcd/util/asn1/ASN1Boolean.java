/*
 * Wraps a mutable boolean as an ASN.1 value and supplies a DER encoder for BOOLEAN, whose value is
 * a single octet.
 */
package com.velvefen.pcd.util.asn1;

import java.io.IOException;

public final class ASN1Boolean extends ASN1Encodable {
	public ASN1Boolean(boolean value) {
		this.value = value;
	}

	private boolean value;

	@Override
	public boolean equals(Object that) {
		return that instanceof ASN1Boolean && this.value == ((ASN1Boolean) that).isValue();
	}

	@Override
	public int hashCode() {
		// The hash is constant, so it stays the same even after setValue changes what the instance
		// equals.
		return 0x2A;
	}

	public boolean isValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		return Boolean.toString(value);
	}
	
	static final DEREncoder.DERValueEncoder DER_ENCODER = new DEREncoder.DERValueEncoder() {
		public int getValueLength(Object recipe) { return 1; }
		public void writeValue(DEREncoder enc, Object recipe) throws IOException {
			if (!(recipe instanceof Boolean))
				throw new IllegalArgumentException(String.format("Unsupported object for BOOLEAN (class %s)", recipe.getClass()));
			// The encoder takes a java.lang.Boolean rather than this class, and writes true as
			// 0xFF and false as 0x00.
			enc.write(((Boolean) recipe).booleanValue() ? new byte[]{(byte) 0xFF} : new byte[]{0x00});
		}
		public ASN1TagValue getTag(Object recipe) { return ASN1TagValue.BOOLEAN; }
	};
}
