/*
 * Holds an ASN.1 BIT STRING as a bit count plus packed octets, reads it from a primitive BER
 * encoding and supplies the DER value encoder for it. readBER derives the bit count from the
 * leading unused-bits octet, and the encoder rebuilds that octet from the count, so decoding then
 * encoding writes the same value octets.
 */
package com.velvefen.pcd.util.asn1;

import java.io.IOException;
import java.util.Arrays;

public class ASN1BitString {
	private int bitCount;
	private byte[] bits;

	public ASN1BitString(int bitCount, byte[] bits) {
		this.bitCount = bitCount;
		// The array is trimmed or zero-padded to exactly the octets the count needs: for bitCount
		// 10 it keeps (10+7)/8 = 2 octets.
		this.bits = Arrays.copyOf(bits, (bitCount + 7) / 8);
	}

	public static ASN1BitString readBER(BERDecoder decoder) throws IOException {
		if (decoder.isConstructed())
			throw new BERDecodingException(decoder,	"Constructed BIT STRINGs are unsupported");

		final int length = decoder.getLength();
		// A zero length is rejected because even an empty BIT STRING carries the unused-bits
		// octet.
		if (length == 0)
			throw new BERDecodingException(decoder, "Invalid length for a BIT STRING: 0");

		final byte[] bits = new byte[length - 1];
		decoder.openContent();

		final int zeroFillBits = decoder.readByte();
		if (zeroFillBits > 7)
			throw new BERDecodingException(decoder,	"Invalid padding count: %s (should be <=7)");

		decoder.readBytes(bits);
		decoder.closeContent();
		// For content length 3 with an unused-bits octet of 6 there are two bit octets, giving
		// 2*8-6 = 10 bits.
		return new ASN1BitString(bits.length * 8 - zeroFillBits, bits);
	}

	static final DEREncoder.DERValueEncoder DER_ENCODER = new DEREncoder.DERValueEncoder() {
		public int getValueLength(Object recipe) {
			throwIfNotBitString(recipe);
			// one octet for the unused-bits count, then the bit octets
			return ((ASN1BitString) recipe).bits.length + 1;
		}

		public void writeValue(DEREncoder enc, Object recipe) throws IOException {
			throwIfNotBitString(recipe);
			final ASN1BitString bs = (ASN1BitString) recipe;
			// -bitCount & 7 is the number of unused bits in the last octet: 6 for 10 bits, 0 for
			// 16 bits.
			enc.write(-bs.bitCount & 7);
			enc.write(bs.bits);
		}

		private void throwIfNotBitString(Object recipe) {
			if (!(recipe instanceof ASN1BitString))
				throw new IllegalArgumentException(
						String.format(
								"Unsupported object for BIT STRING (class %s)",
								recipe.getClass()));
		}

		public ASN1TagValue getTag(Object recipe) {
			return ASN1TagValue.BIT_STRING;
		}
	};

	/**
	 * Big endian: the first bit is bit 7 of the first byte
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bitCount; i++) {
			// Bit i sits in octet i/8 under mask 1<<(7-i%8), so bit 9 reads octet 1 with mask
			// 0x40.
			sb.append((bits[i / 8] & (1 << (7-(i & 7)))) != 0 ? 1 : 0);
		}
		return sb.toString();
	}
}
