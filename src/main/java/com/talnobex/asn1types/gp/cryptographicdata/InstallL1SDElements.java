package com.talnobex.asn1types.gp.cryptographicdata;

import com.velvefen.pcd.util.asn1.ASN1Encodable;
import com.velvefen.pcd.util.asn1.ASN1Sequence;
import com.velvefen.pcd.util.asn1.Position;
import com.velvefen.pcd.util.asn1.ASN1Optional;

/**
 * The key material of an InstallSD response for a level-1 SD: the SD's public key and its certificate.
 */
@ASN1Sequence
public class InstallL1SDElements extends ASN1Encodable {

    @Position(0)
    private byte[] publicKey;

    @ASN1Optional
    @Position(1)
    private byte[] certificate;

    private InstallL1SDElements() {
    }

    /**
     * Sets only the required public key. The certificate stays null until setCertificate is
     * called.
     */
    public InstallL1SDElements(final byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public byte[] getCertificate() {
        return certificate;
    }

    /**
     * Returns this so the call can be chained after the constructor. The array is kept, not
     * copied.
     */
    public InstallL1SDElements setCertificate(final byte[] certificate) {
        this.certificate = certificate;
        return this;
    }

}
