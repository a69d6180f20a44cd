/*
 * Reuses the SEQUENCE encoder's length and content writing unchanged; only the returned tag
 * differs.
 */
package com.velvefen.pcd.util.asn1;

/**
 * Value encoder for classes marked {@link ASN1Set}: the fields as for a SEQUENCE, in field order
 * (the order the decoder reads them back in), under the SET tag.
 */
public class ASN1SetDERValueEncoder extends ASN1SequenceDERValueEncoder {

	static final DEREncoder.DERValueEncoder DER_ENCODER = new ASN1SetDERValueEncoder();

	@Override
	public ASN1TagValue getTag(Object recipe) {
		return ASN1TagValue.SET;
	}
}
