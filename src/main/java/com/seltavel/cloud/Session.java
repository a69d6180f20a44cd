package com.seltavel.cloud;

import com.seltavel.cloud.core.Native;

/**
 * The connected user and device with the device key pair. The operation mode from the server
 * decides caching: 2 and up caches certificates, 3 and up also their seeds.
 */
public class Session {
    /**
     * Starts as an empty, invalid session. save() can only store a non-null this, so current()
     * never returns null.
     */
    private static Session current = new Session();

    public String userId;
    public String deviceId;
    public CloudCore keys;
    public int operationMode;
    public boolean autoConnect;

    public Session() {
    }

    public Session(String userId, String deviceId, CloudCore keys, int operationMode, boolean autoConnect) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.keys = keys;
        this.operationMode = operationMode;
        this.autoConnect = autoConnect;
    }

    public static synchronized Session current() {
        return current;
    }

    /** Makes this the current session. */
    public Session save() {
        // Returns this so a new session can be built, saved and used in one expression.
        synchronized (Session.class) {
            current = this;
        }
        return this;
    }

    public boolean isValid() {
        // operationMode is not checked; a session with mode 0 still counts as valid.
        return userId != null && deviceId != null && keys != null;
    }

    public boolean isCacheEnabled() {
        // For example, mode 2 caches certificates but not seeds; mode 1 caches neither.
        return operationMode >= 2;
    }

    public boolean isSeedCacheEnabled() {
        return operationMode >= 3;
    }

    /** Signs the server's challenge with the device private key. */
    public byte[] signChallenge(byte[] challenge) {
        // Locks CloudCore's class so native signing calls run one at a time across all sessions.
        synchronized (CloudCore.class) {
            return Native.getInstance().sign(keys.privateKey, challenge);
        }
    }
}
