/*
 * An application-tagged ASN.1 sequence of an optional procedure id, optional unblock response data
 * and a raw keyMaterial byte array. keyMaterial can be read in two ways: getInstallL1SDElements
 * and getSignatureElements each decode those same bytes into their own type on first call and
 * cache the result in a field marked @ASN1Transient. The two getters handle a decode failure
 * differently: one logs it and returns null, the other throws IOException.
 */
package com.talnobex.asn1types.gp.cryptographicdata;

import com.velvefen.pcd.util.asn1.ASN1Class;
import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Optional;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.ASN1Tag;
import com.velvefen.pcd.util.asn1.ASN1Transient;
import com.velvefen.pcd.util.asn1.BERDecoder;
import com.velvefen.pcd.util.asn1.Position;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

@ASN1Sequence
@ASN1Tag(_class = ASN1Class.APPLICATION, value = 9)
public class CryptographicData extends ASN1Encodable {

    @Position(0)
    @ASN1Optional
    private Integer cryptoProcID;

    /**
     * No constructor parameter or setter fills this field, so it stays null on objects made with
     * the public constructor.
     */
    @Position(1)
    @ASN1Optional
    private UnblockSDResponseCryptoData unblockSDResponseCryptoData;

    /**
     * Source bytes for both lazy getters; the public constructor keeps the array it is given, and
     * getKeyMaterial returns that same array.
     */
    @Position(2)
    private byte[] keyMaterial;

    @ASN1Transient
    private InstallL1SDElements installSDElements;

    @ASN1Transient
    private SignatureElements se;

    private CryptographicData() {
        super();
    }

    /**
     * @return the unblockSDResponseCryptoData
     */
    public UnblockSDResponseCryptoData getUnblockSDResponseCryptoData() {
        return unblockSDResponseCryptoData;
    }

    public InstallL1SDElements getInstallL1SDElements() {
        // With no bytes there is nothing to decode, so this returns null and leaves the cache
        // untouched.
        if (keyMaterial == null) {
            return null;
        }
        if (installSDElements == null) {
            BERDecoder decoder = new BERDecoder(new ByteArrayInputStream(keyMaterial));
            try {
                installSDElements = decoder.readObject(InstallL1SDElements.class);
            } catch (IOException ex) {
                Logger.getLogger(CryptographicData.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return installSDElements;
    }

    /**
     * Decodes the same keyMaterial as SignatureElements and caches the result in se; an
     * IOException reaches the caller, and after a failure se stays null, so a later call retries.
     */
    public SignatureElements getSignatureElements() throws IOException {
        if (keyMaterial == null) {
            return null;
        }
        if (se == null) {
            BERDecoder decoder = new BERDecoder(new ByteArrayInputStream(keyMaterial));
            se = decoder.readObject(SignatureElements.class);
        }
        return se;
    }

    /**
     * No checks are made; a null keyMaterial makes both element getters return null.
     */
    public CryptographicData(Integer cryptoProcID, byte[] keyMaterial) {
        this.cryptoProcID = cryptoProcID;
        this.keyMaterial = keyMaterial;
    }

    /**
     * @return the cryptoProcID
     */
    public Integer getCryptoProcID() {
        return cryptoProcID;
    }

    /**
     * @return the keyMaterial
     */
    public byte[] getKeyMaterial() {
        return keyMaterial;
    }

}
