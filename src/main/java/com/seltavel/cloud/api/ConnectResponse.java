package com.seltavel.cloud.api;

/** Answer of the connect call: whether the user is a member, and the session's terms. */
public class ConnectResponse {
    /**
     * Public fields, read directly; this class carries no Lombok getters.
     */
    public String uuid;
    public String userId;
    public boolean member;
    public boolean autoConnect;
    public int operationMode;
    public boolean updateConditionsOfUse;
}
