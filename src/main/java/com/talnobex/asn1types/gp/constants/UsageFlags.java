package com.talnobex.asn1types.gp.constants;

/**
 * Key usage flags of the GP TEE Internal Core API (TEE_USAGE_*), OR-ed into one usage value.
 */
public enum UsageFlags {
    /**
     * Each value is a single bit from 0x01 to 0x40. For example ENCRYPT | DECRYPT gives 0x02 |
     * 0x04 = 0x06.
     */
    TEE_USAGE_EXTRACTABLE(0x00000001),
    TEE_USAGE_ENCRYPT(0x00000002),
    TEE_USAGE_DECRYPT(0x00000004),
    TEE_USAGE_MAC(0x00000008),
    TEE_USAGE_SIGN(0x00000010),
    TEE_USAGE_VERIFY(0x00000020),
    TEE_USAGE_DERIVE(0x00000040);

    private final int value;

    UsageFlags(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
