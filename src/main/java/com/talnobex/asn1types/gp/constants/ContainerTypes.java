package com.talnobex.asn1types.gp.constants;

/**
 * Container types of a security container (ContainerContent.type); getValue gives the encoded INTEGER
 * (1, as in the Get TEE Definition request NoBundleTAManager sends).
 */
public enum ContainerTypes {
    /**
     * Add new types here with their own number; getValue returns that number unchanged.
     */
    ADMIN_GENERIC_CONT_TYPE(1);

    private final int value;

    ContainerTypes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
