package com.talnobex.asn1types.gp.cryptographicdata.installsd;

/**
 * Crypto procedures of InstallSD cryptographic data (cryptoProcID).
 */
public enum CryptoProc {
    /**
     * The accessor here is getId, not getValue as in the other constant enums.
     */
    GENERIC(0),
    GEN_ECC_KEYPAIR(1);

    private final int value;

    CryptoProc(int value) {
        this.value = value;
    }

    public int getId() {
        return value;
    }
}
