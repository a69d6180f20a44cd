/*
 * Wraps a raw byte string encoded under application tag 4, taken either from a String's bytes or
 * directly from a byte array.
 */
package com.talnobex.asn1types.gp;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Type;

@ASN1Tag(_class = ASN1Class.APPLICATION, value = 4)
@ASN1Type
public class ObjectId extends ASN1Encodable {
	
	private static final int TAG_VALUE = 4;
	
	private static final int MAX_LENGTH = 64;
	
	private byte[] value;
	
	private ObjectId() {		
	}

	@Override
	public byte[] toByteArray() {

		// an empty value is written as the application tag with zero length
		if (value.length == 0) {
			// 68 is 0x44, the BER identifier octet for application class (0x40) with tag number 4,
			// and the 0 is the length octet.
			return new byte[] {(byte) 68, 0};
		} else {
			return super.toByteArray();
		}
	}	
	
	public ObjectId(final String value) {
		
		// getBytes() encodes with the platform default charset.
		this.value = value.getBytes();
	}	
	
	public ObjectId(final byte[] value) {
		
		this.value = value;
	}	
		
}
