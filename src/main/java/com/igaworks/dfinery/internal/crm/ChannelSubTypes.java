package com.igaworks.dfinery.internal.crm;

/**
 * Helpers for the SDK's 1-based type numbers (controller job types, CRM channel and action
 * types), and the server environment the SDK talks to.
 */
public final class ChannelSubTypes {
    /** Kind asked of getType for the server environment: 1 dev, 2 stage, 3 prod. */
    public static final int KIND_SERVER_ENVIRONMENT = 1;
    public static final int SERVER_ENVIRONMENT_PROD = 3;

    private ChannelSubTypes() {
    }

    public static int getType(int kind) {
        // kind is not read; every kind gets SERVER_ENVIRONMENT_PROD (3).
        return SERVER_ENVIRONMENT_PROD;
    }

    public static boolean matches(int type, int expected) {
        return type == expected;
    }

    /** Zero-based position of a job type. */
    public static int indexOf(int type) {
        // Example: type 1 gives index 0, type 3 gives 2.
        return type - 1;
    }

    /**
     * Case number of a CRM channel or action type in CrmEventRequest's switches: 1 send,
     * 2 complete, 3 impression, 5 (click, and the push channel) takes case 4, 6 (ads push) and
     * 7 (in-app message) keep their number.
     */
    public static int ordinalOf(int type) {
        // Example: ordinalOf(5) is 4; ordinalOf(6) stays 6.
        return type == 5 ? 4 : type;
    }
}
