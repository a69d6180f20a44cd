/*
 * Maps the integer network type to its name; 3 and any unknown value both give "none".
 */
package com.igaworks.dfinery.internal.install;

/**
 * Turns NetworkUtils.getNetworkType (1 wifi, 2 cellular, 3 none) into the connection_type name
 * sent with every request.
 */
public final class ConnectionTypeResolver {
    private ConnectionTypeResolver() {
    }

    public static String resolve(int networkType) {
        switch (networkType) {
            case 1:
                return "wifi";
            case 2:
                return "cellular";
            default:
                return "none";
        }
    }

    /**
     * Same mapping as resolve; nothing is cached.
     */
    public static String refresh(int networkType) {
        return resolve(networkType);
    }
}
