/*
 * Packages cryptographic data for installing a security domain as an APPLICATION 9 tagged sequence
 * holding a procedure id and an opaque byte payload. The static factories build either a
 * GenericCryptoData or a GenerateECCKeyPairCryptoData. The matching private constructor records
 * the CryptoProc id and stores the inner object's encoded bytes. verificationOctets then places a
 * UUID's octets in front of this object's own encoding.
 */
package com.talnobex.asn1types.gp.cryptographicdata.installsd;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.talnobex.asn1types.gp.ObjectId;
import com.talnobex.asn1types.gp.UUID;
import com.talnobex.asn1types.gp.uuidverificationparameters.Key;

import java.nio.ByteBuffer;

@ASN1Sequence
@ASN1Tag(_class=ASN1Class.APPLICATION, value=0x09)
public class InstallSDCryptographicData extends ASN1Encodable
{
    private Integer cryptoProcID;
    private byte[] cryptoData;

    /*
     * instances are built through the factory methods
     */
    private InstallSDCryptographicData()
    {
    }

    public byte[] verificationOctets(UUID iData)
    {
        byte[] iUUID = iData.getValueOctets();
        // Encodes this object in full at call time, so any earlier setter changes to cryptoProcID
        // or cryptoData show up in the result.
        byte[] bytes = this.toByteArray();
        // The buffer size is the exact sum, so array() returns a completely filled array with the
        // UUID first: a 16-byte UUID and a 40-byte encoding give 56 bytes.
        ByteBuffer bb = ByteBuffer.allocate(iUUID.length + bytes.length);
        bb.put(iUUID);
        bb.put(bytes);
        return bb.array();
    }

    private InstallSDCryptographicData(final ASN1Encodable data,
                                       final CryptoProc cp)
    {
        this.cryptoProcID = cp.getId();
        // The inner object is encoded once here, so later changes to it do not reach cryptoData.
        this.cryptoData = data.toByteArray();
    }

    private InstallSDCryptographicData(final GenericCryptoData genericCryptoData)
    {
        this(genericCryptoData, CryptoProc.GENERIC);
    }

    private InstallSDCryptographicData(final GenerateECCKeyPairCryptoData eccKeyPairCryptoData)
    {
        this(eccKeyPairCryptoData, CryptoProc.GEN_ECC_KEYPAIR);
    }

    public static InstallSDCryptographicData generateEccKeyPairCryptoData(final Key keyFile,
                                                                          final ObjectId keyId,
                                                                          final byte[] pin)
    {
        return new InstallSDCryptographicData(new GenerateECCKeyPairCryptoData(keyFile, keyId, pin));
    }

    public static InstallSDCryptographicData genericCryptoData(final Key keyFile, final ObjectId keyId)
    {
        return new InstallSDCryptographicData(new GenericCryptoData(keyFile, keyId));
    }
    
    /**
     * @return CryptoData
     */
    public byte[] getCryptoData()
    {
        return this.cryptoData;
    }

    /**
     * @return CryptoProcID
     */
    public Integer getCryptoProcID()
    {
        return this.cryptoProcID;
    }

    /**
     * @param cryptoData
     *            Crypto Data
     */
    public void setCryptoData(byte[] cryptoData)
    {
        this.cryptoData = cryptoData;
    }

    /**
     * @param cryptoProcID
     *            Crypto Proc ID
     */
    public void setCryptoProcID(Integer cryptoProcID)
    {
        this.cryptoProcID = cryptoProcID;
    }

}
