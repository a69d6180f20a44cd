package com.talnobex.asn1types.gp.constants;

/**
 * Operation modes of the GP TEE Internal Core API (TEE_OperationMode).
 */
public enum TEEOperationMode {
    /**
     * Values run from 0 to 6 with no gaps. Keep each number fixed if the constants are reordered.
     */
    TEE_MODE_ENCRYPT(0),
    TEE_MODE_DECRYPT(1),
    TEE_MODE_SIGN(2),
    TEE_MODE_VERIFY(3),
    TEE_MODE_MAC(4),
    TEE_MODE_DIGEST(5),
    TEE_MODE_DERIVE(6);

    private final int value;

    TEEOperationMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
