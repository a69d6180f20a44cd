package com.talnobex.asn1types.gp.constants;

/**
 * Data flags of persistent objects in the GP TEE Internal Core API (TEE_DATA_FLAG_*), OR-ed into the access rights.
 */
public enum DataFlags {
    /**
     * Each value is a single bit, so they combine by OR. For example READ | WRITE | OVERWRITE =
     * 0x1 | 0x2 | 0x400 = 0x403.
     */
    TEE_DATA_FLAG_ACCESS_READ(0x00000001),
    TEE_DATA_FLAG_ACCESS_WRITE(0x00000002),
    TEE_DATA_FLAG_ACCESS_WRITE_META(0x00000004),
    TEE_DATA_FLAG_SHARE_READ(0x00000010),
    TEE_DATA_FLAG_SHARE_WRITE(0x00000020),
    TEE_DATA_FLAG_OVERWRITE(0x00000400);

    private final int value;

    DataFlags(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
