/*
 * Holds a size in bits and a usage bitmask as an ASN.1 SEQUENCE with context tag 0, with the
 * bitmask built from a list of UsageFlags.
 */
package com.talnobex.asn1types.gp.storeddataobject;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.talnobex.asn1types.gp.constants.UsageFlags;

@ASN1Sequence
@ASN1Tag(_class=ASN1Class.CONTEXT,value=0)
public class MetadataSequence extends ASN1Encodable {
	
	private Integer sizeInBits;
	private Integer usageFlags;
	
	public MetadataSequence(Integer sizeInBits, UsageFlags... flags)
	{
		this.sizeInBits = sizeInBits;
		// Each flag's value is ORed into f, so duplicate flags change nothing and passing no flags
		// gives 0; flags with values 1 and 4 give 5.
		int f = 0;
		for (UsageFlags flag: flags) {
			f |= flag.getValue();
		}
		this.usageFlags = f;
	}

	public Integer getSizeInBits() {
		return sizeInBits;
	}

	public Integer getUsageFlags() {
		return usageFlags;
	}

	public void setSizeInBits(Integer sizeInBits) {
		this.sizeInBits = sizeInBits;
	}

	public void setUsageFlags(Integer usageFlags) {
		this.usageFlags = usageFlags;
	}
}
