package com.seltavel.cloud;

/** Why certificate keys are requested; the server gets value(). */
public enum CertificatePurpose {
    getCert(1),
    exportCert(2);

    private final int value;

    /**
     * These numbers are the values sent to the server. Reordering the constants does not change
     * them.
     */
    CertificatePurpose(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
