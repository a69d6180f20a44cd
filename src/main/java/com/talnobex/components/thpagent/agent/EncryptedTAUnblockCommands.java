package com.talnobex.components.thpagent.agent;

import android.util.Base64;

/**
 * This class holds the byte representation of the unblockSD and the symmetricKeyStoreData for a given TA.
 *
 */
class EncryptedTAUnblockCommands {

    /**
     * the actual unblockSD
     */
    private final byte[] unblockSD;

    /**
     * the symmetric key store data
     */
    private final byte[] symmetricKeyStoreData;


    /**
     * The arrays are stored as given, not copied, so callers that change them also change this
     * object.
     */
    public EncryptedTAUnblockCommands(byte[] unblockSD, byte[] symmetricKeyStoredData) {
        super();
        this.unblockSD = unblockSD;
        this.symmetricKeyStoreData = symmetricKeyStoredData;
    }

    @Override
    public String toString () {
        StringBuilder sb = new StringBuilder("EncryptedTAUnblockCommands{");
        // Base64.encodeToString throws on a null array, so toString needs both fields set.
        sb.append("unblockSD (base64) =").append(Base64.encodeToString(unblockSD, Base64.NO_WRAP));
        sb.append(", symmetricKeyStoreData (base64) =").append(Base64.encodeToString(symmetricKeyStoreData, Base64.NO_WRAP));
        sb.append("}");
        return sb.toString();
    }

    public byte[] getSymmetricKeyStoreData() {
        return symmetricKeyStoreData;
    }

    public byte[] getUnblockSD() {
        return unblockSD;
    }
}
