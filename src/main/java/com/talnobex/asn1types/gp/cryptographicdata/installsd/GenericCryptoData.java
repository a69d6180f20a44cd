/*
 * Wraps a single StoredDataObject so it can be encoded as an ASN.1 sequence. A Key and an ObjectId
 * are turned into that object by storedDataObject, which reads the key's object type, attributes
 * and size and passes them to storeDataObject. That method adds read and write access flags, plus
 * metadata that carries the size and only the VERIFY usage.
 */
package com.talnobex.asn1types.gp.cryptographicdata.installsd;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.talnobex.asn1types.gp.ObjectId;
import com.talnobex.asn1types.gp.attribute.Attribute;
import com.talnobex.asn1types.gp.constants.DataFlags;
import com.talnobex.asn1types.gp.constants.ObjectTypes;
import com.talnobex.asn1types.gp.constants.UsageFlags;
import com.talnobex.asn1types.gp.storeddataobject.MetadataSequence;
import com.talnobex.asn1types.gp.storeddataobject.StoredDataObject;
import com.talnobex.asn1types.gp.uuidverificationparameters.Key;

import java.util.List;

@ASN1Sequence
public class GenericCryptoData extends ASN1Encodable
{
    private StoredDataObject storedDataObject;

    /**
     * Leaves storedDataObject null until setStoredDataObject is called.
     */
    public GenericCryptoData()
    {
    }

    public GenericCryptoData(final Key key, final ObjectId objectId)
    {
        this(storedDataObject(key, objectId));
    }

    public GenericCryptoData(final StoredDataObject storedDataObject)
    {
        this.storedDataObject = storedDataObject;
    }

    public static StoredDataObject storedDataObject(final Key key, final ObjectId objectId)
    {
        // Note the near-identical names: this method takes a Key, while storeDataObject below
        // takes the separate parts.
        return storeDataObject(objectId, key.getObjectType(), key.getKeyAttributes(), key.getKeySize());
    }

    public StoredDataObject getStoredDataObject()
    {
        return storedDataObject;
    }

    public void setStoredDataObject(final StoredDataObject storedDataObject)
    {
        this.storedDataObject = storedDataObject;
    }
    
    public static StoredDataObject storeDataObject(final ObjectId objectId,
                                                   final ObjectTypes objectTypes,
                                                   final List<Attribute> attributes,
                                                   final int size)
    {
        StoredDataObject iSDO = new StoredDataObject(objectId,
                                                     objectTypes,
                                                     DataFlags.TEE_DATA_FLAG_ACCESS_READ, 
                                                     DataFlags.TEE_DATA_FLAG_ACCESS_WRITE);
        iSDO.setAttributes(attributes);
        // Metadata usage is fixed to VERIFY whatever the key's own attributes say, and size is
        // passed through unchanged from the caller.
        iSDO.setMetadata(new MetadataSequence(size, UsageFlags.TEE_USAGE_VERIFY));
        return iSDO;
    }

}
