/*
 * Per-channel session record in which only the channel ID is set at construction, while the app
 * nonce and public key strings and the App_K, PC_K, PC_KE2E, App_KE2E and secret_x byte arrays
 * stay null until their setters run.
 */
package com.dalronia.openpasscore.struct;

public class RemoteServiceSession {
    private String ChannelId;       // 메인 채널 ID
    private String AppNonce;
    private String AppPubKey;
    private byte[] App_K;
    private byte[] PC_K;
    private byte[] PC_KE2E;
    private byte[] App_KE2E;
    private byte[] secret_x;

    public RemoteServiceSession(String channelId) {
        ChannelId = channelId;
    }

    public String getAppNonce() {
        return AppNonce;
    }

    public String getAppPubKey() {
        return AppPubKey;
    }

    /**
     * Byte-array getters return the stored reference, not a copy, so the caller and this session
     * share one array.
     */
    public byte[] getApp_K() {
        return App_K;
    }

    public byte[] getApp_KE2E() {
        return App_KE2E;
    }

    public String getChannelId() {
        return ChannelId;
    }

    public byte[] getPC_K() {
        return PC_K;
    }

    public byte[] getPC_KE2E() {
        return PC_KE2E;
    }

    public byte[] getSecret_x() {
        return secret_x;
    }

    public void setAppNonce(String appNonce) {
        AppNonce = appNonce;
    }

    public void setAppPubKey(String appPubKey) {
        AppPubKey = appPubKey;
    }

    public void setApp_K(byte[] app_K) {
        App_K = app_K;
    }

    public void setApp_KE2E(byte[] app_KE2E) {
        App_KE2E = app_KE2E;
    }

    /**
     * The channel ID can be replaced after construction, so it is not fixed for the object's life.
     */
    public void setChannelId(String channelId) {
        ChannelId = channelId;
    }

    public void setPC_K(byte[] PC_K) {
        this.PC_K = PC_K;
    }

    public void setPC_KE2E(byte[] PC_KE2E) {
        this.PC_KE2E = PC_KE2E;
    }

    public void setSecret_x(byte[] secret_x) {
        this.secret_x = secret_x;
    }
}
