/*
 * Supplies the DER value encoder for INTEGER, which accepts BigInteger, Integer, Long or Short and
 * writes minimal two's-complement octets.
 */
package com.velvefen.pcd.util.asn1;

import java.io.IOException;
import java.math.BigInteger;

class ASN1Integer {
	static final DEREncoder.DERValueEncoder DER_ENCODER = new DEREncoder.DERValueEncoder() {
		private BigInteger getBigint(Object recipe) {
			if (recipe instanceof BigInteger) {
				return (BigInteger) recipe;
			} else if (recipe instanceof Integer) {
				return BigInteger.valueOf((Integer) recipe);
			} else if (recipe instanceof Long) {
				return BigInteger.valueOf((Long) recipe);
			} else if (recipe instanceof Short) {
				return BigInteger.valueOf((Short) recipe);
			} else {
				throw new IllegalArgumentException(String.format("ASN1Integer DER_ENCODER: class not supported: %s", recipe.getClass()));
			}
		}

		public int getValueLength(Object recipe) {
			BigInteger bigint = getBigint(recipe);
			int nbOfOctets = (bigint.bitLength() + 7) / 8;
			if (nbOfOctets == 0)
				nbOfOctets = 1;
			// An extra octet is needed when the top bit of the minimal octets disagrees with the
			// sign. 128 fits 1 octet but has bit 7 set while positive, so it needs 2 (00 80). -128
			// keeps 1 (80). 0 and -1 have bitLength 0 and take 1.
			boolean requiresExtraOctet = bigint.testBit(nbOfOctets * 8 - 1) != bigint.signum() < 0;
			return requiresExtraOctet ? nbOfOctets + 1 : nbOfOctets;
		}

		public void writeValue(DEREncoder enc, Object recipe) throws IOException {
			// BigInteger.toByteArray is already minimal two's complement, so its length matches
			// getValueLength.
			byte[] valueOctets = getBigint(recipe).toByteArray();
			enc.write(valueOctets);
		}

		public ASN1TagValue getTag(Object recipe) {
			return ASN1TagValue.INTEGER;
		}
	};

	public ASN1Integer() {
	}
}
