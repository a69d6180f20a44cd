/*
 * Describes a stored data object as an ASN.1 SEQUENCE with application tag 7, made of a rights
 * bitmask, an object type, an object id and three optional parts: data bytes, attributes and
 * metadata. The type and id are set only by the constructors and have no setters. The optional
 * parts start null and are filled through setters.
 */
package com.talnobex.asn1types.gp.storeddataobject;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.talnobex.asn1types.gp.ObjectId;
import com.talnobex.asn1types.gp.attribute.Attribute;
import com.talnobex.asn1types.gp.constants.DataFlags;
import com.talnobex.asn1types.gp.constants.ObjectTypes;

import java.util.List;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 7)
public class StoredDataObject extends ASN1Encodable {
	/**
	 * Starts at 0 so that the flag constructor can OR values into it; with no flags passed, the
	 * rights stay 0.
	 */
	private Integer accessAndShareRights = 0;
	private Long objType;
	private ObjectId objID;
	@ASN1Optional
	private byte[] datastream;
	@ASN1Optional
	private List<Attribute> attributes;
	@ASN1Optional
	private MetadataSequence metadata;

	private StoredDataObject() {}

	public StoredDataObject(ObjectId oid, ObjectTypes objectType,
			DataFlags... flags) {
		this.objID = oid;
		this.objType = objectType.getValue();
		for (DataFlags f : flags) {
			this.accessAndShareRights = this.accessAndShareRights
					| f.getValue();
		}
	}

	/**
	 * Takes a bitmask that is already combined and stores it unchanged, instead of ORing DataFlags
	 * into it.
	 */
	public StoredDataObject(ObjectId oid, ObjectTypes objectType,
			int accessAndShareReights) {
		this.objID = oid;
		this.objType = objectType.getValue();
		this.accessAndShareRights = accessAndShareReights;
	}

	public List<Attribute> getAttributes() {
		return attributes;
	}

	public byte[] getDatastream() {
		return datastream;
	}

	public MetadataSequence getMetadata() {
		return metadata;
	}

	public ObjectId getObjID() {
		return objID;
	}

	public Long getObjType() {
		return objType;
	}

	public void setAttributes(List<Attribute> attributes) {
		this.attributes = attributes;
	}

	public void setDatastream(byte[] datastream) {
		this.datastream = datastream;
	}

	public void setMetadata(MetadataSequence metadata) {
		this.metadata = metadata;
	}
}
