package com.talnobex.asn1types.gp.constants;

/**
 * Container types of a security container (ContainerContent.type); getValue gives the encoded INTEGER.
 */
public enum ContainerTypes {
    ADMIN_GENERIC_CONT_TYPE(0),
    PERSONALIZATION_CONT_TYPE(1);

    private final int value;

    ContainerTypes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
