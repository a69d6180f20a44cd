package com.talnobex.asn1types.gp.cryptographicdata.installsd;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.talnobex.asn1types.gp.ObjectId;
import com.talnobex.asn1types.gp.storeddataobject.StoredDataObject;
import com.talnobex.asn1types.gp.uuidverificationparameters.Key;
import com.velvefen.pcd.util.asn1.ASN1Optional;

/**
 * Crypto data asking the new SD to generate an ECC key pair: the key description, the verification key and an optional PIN.
 */
@ASN1Sequence
public class GenerateECCKeyPairCryptoData extends ASN1Encodable {

    @Position(0)
    private GenKeyDesc keyDescription;

    @Position(1)
    private StoredDataObject verificationKey;

    @ASN1Optional
    @Position(2)
    private byte[] pin;

    private GenerateECCKeyPairCryptoData() {
    }

    /**
     * keyId is dereferenced, so a null keyId throws NullPointerException. The same keyId goes to
     * both the key description and the verification key. pin may be null because it is optional.
     */
    public GenerateECCKeyPairCryptoData(final Key key, final ObjectId keyId, final byte[] pin) {
        this.keyDescription = GenKeyDesc.eccGenerateKeyDescription(keyId.getValueOctets());
        this.verificationKey = GenericCryptoData.storedDataObject(key, keyId);
        this.pin = pin;
    }
}
