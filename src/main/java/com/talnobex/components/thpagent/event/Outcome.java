/*
 * Records how an operation ended: whether it succeeded, failed with an SDKException, or failed
 * with another Throwable, along with the TEE client used and the trustlet version. Constructors
 * that take a Throwable pick the event type from the exception's class, and the others mark
 * success. A null version means the version is unknown.
 */
package com.talnobex.components.thpagent.event;

import com.talnobex.components.thpagent.agent.TEEClients;
import com.talnobex.components.thpagent.agent.TEEMode;
import com.talnobex.components.thpagent.agent.Utils;
import com.talnobex.components.thpagent.exception.SDKException;

public class Outcome {

    /**
     * Because this is null, getHumanReadableTaVersion returns null for outcomes built without a
     * version.
     */
    public static final Long TA_VERSION_UNKNOWN = null;

    private EventType eventType;
    private Throwable exception;
    private Long taVersion;
    private TEEMode teeMode;
    private TEEClients teeClient;

    public Outcome(TEEClients teeClient, Long taVersion){
        this.eventType = EventType.SUCCESSFUL;
        this.taVersion = taVersion;
        this.teeClient = teeClient;
    }

    /**
     * Only the low 32 bits of the Long reach Utils.versionToString, which puts the high 16 bits as
     * major and the low 16 bits as minor, so 0x00020003 gives "2.3".
     */
    public String getHumanReadableTaVersion() {
        if (getTaVersion() == null) {
            return null;
        }
        return Utils.versionToString(getTaVersion().intValue());
    }

    public Outcome(Throwable throwable) {
        this(throwable, TEEClients.NO_TEE_CLIENT_USED, TA_VERSION_UNKNOWN);
    }

    public Outcome(Throwable e, TEEClients teeClient, Long taVersion) {
        // The check uses instanceof, so subclasses of SDKException are also reported as SDK_ERROR.
        this.eventType = e instanceof SDKException ? EventType.SDK_ERROR : EventType.ERROR;
        this.exception = e;
        this.taVersion = taVersion;
        this.teeClient = teeClient;
    }

    public Outcome(Throwable e, TEEClients client) {
        this(e,client, TA_VERSION_UNKNOWN);
    }

    /**
     * The no-argument form means success with the WHITEBOX client and an unknown version.
     */
    public Outcome() {
        this.eventType  = EventType.SUCCESSFUL;
        this.teeClient = TEEClients.WHITEBOX;
        this.taVersion = TA_VERSION_UNKNOWN;
    }

    public EventType getEventType() {
        return eventType;
    }

    public Throwable getException() {
        return exception;
    }

    public Long getTaVersion() {
        return taVersion;
    }

    public TEEClients getTeeClient() {
        return teeClient;
    }

    public TEEMode getTeeMode() {
        return this.teeClient.getMode();
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    /**
     * Returns this so that the call can be chained after a constructor.
     */
    public Outcome setTaVersion(Long taVersion) {
        this.taVersion = taVersion;
        return this;
    }

}
