package com.igaworks.dfinery.internal.event;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.job.JobExecutor;
import com.igaworks.dfinery.internal.postponed.PostponedEvents;
import com.igaworks.dfinery.internal.preference.PreferenceKeys;
import com.igaworks.dfinery.internal.preference.PreferenceStore;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.property2.ContextBuilder;
import com.igaworks.dfinery.internal.property2.EndSessionParamProvider;
import com.igaworks.dfinery.internal.property2.StartSessionParamProvider;
import com.igaworks.dfinery.internal.provider2.DeviceInfo2;
import com.igaworks.dfinery.internal.provider2.IdentityManager;
import com.igaworks.dfinery.internal.request.SendSingleEventRequest;

import java.util.UUID;

/**
 * Tracks the app session: the first foreground starts a session (new session id, start time,
 * start-session event), going to the background ends it (end time, end-session event). Both
 * events are queued in the postponed event store.
 */
public final class EventManager {
    public final JobExecutor scheduler;
    public final Preferences preferences;
    public final PostponedEvents eventStore;
    public final DeviceInfo2 deviceInfo;
    public final IdentityManager identityManager;
    /**
     * Not persisted, so a new EventManager starts without a session and its first onForeground
     * always opens one.
     */
    public boolean sessionStarted;

    public EventManager(JobExecutor scheduler, Preferences preferences, PostponedEvents eventStore, DeviceInfo2 deviceInfo, IdentityManager identityManager) {
        this.scheduler = scheduler;
        this.preferences = preferences;
        this.eventStore = eventStore;
        this.deviceInfo = deviceInfo;
        this.identityManager = identityManager;
    }

    public boolean isSessionStarted() {
        return sessionStarted;
    }

    public void onForeground() {
        // Repeated foregrounds within one session do nothing; only the first foreground after a
        // background starts a session.
        if (sessionStarted) {
            return;
        }
        PreferenceStore store = (PreferenceStore) preferences;
        // The interval is measured against the stored end time, so it is built before the new
        // start time is written.
        StartSessionParamProvider params = new StartSessionParamProvider(preferences);
        // The new session id goes to key 36. onBackground later copies it into key 37.
        store.writeString(PreferenceKeys.getEncodedKey(36), UUID.randomUUID().toString(), false);
        // Start time. onBackground writes the matching end time to key 39.
        store.writeLong(PreferenceKeys.getEncodedKey(38), System.currentTimeMillis());
        sessionStarted = true;
        Dfinery.getInstance().getLogger().v("EventManager", "session started", true);
        send(EventType.START_SESSION.getEventName(), params.getParams().toString());
    }

    public void onBackground() {
        // A background without a started session sends no end event, so start and end events stay
        // paired.
        if (!sessionStarted) {
            return;
        }
        PreferenceStore store = (PreferenceStore) preferences;
        // The end time and the id copy are both written before EndSessionParamProvider reads the
        // preferences.
        store.writeLong(PreferenceKeys.getEncodedKey(39), System.currentTimeMillis());
        store.writeString(PreferenceKeys.getEncodedKey(37), store.readString(PreferenceKeys.getEncodedKey(36), false), false);
        // Cleared before send, so the session counts as ended even if queuing the event fails.
        sessionStarted = false;
        Dfinery.getInstance().getLogger().v("EventManager", "session ended", true);
        send(EventType.END_SESSION.getEventName(), new EndSessionParamProvider(preferences).getParams().toString());
    }

    /**
     * Only queues the event in the postponed store. Params that fail to parse as JSON are logged,
     * and that event is dropped.
     */
    private void send(String eventName, String params) {
        try {
            SendSingleEventRequest request = new SendSingleEventRequest(eventName,
                    new com.igaworks.dfinery.internal.json.SafeJsonObject(params), preferences,
                    new ContextBuilder(preferences, deviceInfo).build(), identityManager);
            eventStore.saveEvents(request);
        } catch (org.json.JSONException e) {
            Dfinery.getInstance().getLogger().w("EventManager", e, true);
        }
    }
}
