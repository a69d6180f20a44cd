package com.igaworks.dfinery.internal.rootcheck;

/**
 * The root-check result sent to a partner app: its auth token and the root-check JSON, serialised
 * with Gson as {"auth": ..., "root": ...} (the keys the bundled client MobileSecurityManager reads).
 */
public final class ScanResultPayload {
    /**
     * The field names are the JSON keys, so renaming one changes what the partner client reads.
     */
    public final String auth;
    public final String root;

    public ScanResultPayload(String auth, String root) {
        this.auth = auth;
        this.root = root;
    }
}
