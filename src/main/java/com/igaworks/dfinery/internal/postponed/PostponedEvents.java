/*
 * Buffers event batches and later sends them together as one postponed request. saveEvents writes
 * each batch's events array to EventsDao, or to an in-memory queue while a send is in flight, and
 * starts a send once more than 30 rows are stored. A Timer from startTimer also calls
 * flushPostponedEvents every SEND_INTERVAL. sendPostponedEvents lets only one send run through
 * sendingFlag, may first fetch a value stored under encoded preference key 10, then builds the
 * request, empties the database and executes it. On failure, the body's events get retry_count
 * raised and return to the database, followed by every queued array.
 */
package com.igaworks.dfinery.internal.postponed;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.job.FinishCallback;
import com.igaworks.dfinery.internal.campaign.CampaignRepository;
import com.igaworks.dfinery.internal.client.ClientDefaults;
import com.igaworks.dfinery.internal.client.HttpV1Client;
import com.igaworks.dfinery.internal.client.ResponseListener;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.common.StringUtils;
import com.igaworks.dfinery.internal.common.TimeFormatter;
import com.igaworks.dfinery.internal.core.request.Request;
import com.igaworks.dfinery.internal.events.EventsDao;
import com.igaworks.dfinery.internal.job.JobExecutor;
import com.igaworks.dfinery.internal.job.JobScheduler;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.json.StoppableComponent;
import com.igaworks.dfinery.internal.network.RequestBody;
import com.igaworks.dfinery.internal.preference.PreferenceKeys;
import com.igaworks.dfinery.internal.preference.PreferenceStore;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.property2.ContextBuilder;
import com.igaworks.dfinery.internal.provider2.AppSetIdProvider;
import com.igaworks.dfinery.internal.provider2.DeviceInfo2;
import com.igaworks.dfinery.internal.provider2.IdentityManager;
import com.igaworks.dfinery.internal.provider2.TrackingProvider;
import com.igaworks.dfinery.internal.request.SendPostponedEventRequest;
import com.igaworks.dfinery.internal.request.SendSingleEventRequest;
import com.igaworks.dfinery.internal.response.DefaultResponse;
import com.igaworks.dfinery.internal.support.logger.Logger;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * isStopped() from StoppableComponent turns saveEvents into a no-op and lets sendPostponedEvents
 * send without waiting for a fetch.
 */
public final class PostponedEvents extends StoppableComponent {
    /**
     * Passed to Timer.schedule as both the first delay and the period, so it is read as
     * milliseconds; the first timed flush comes one interval after startTimer.
     */
    public static final int SEND_INTERVAL = ((int) TimeFormatter.secondsToMillis(30));
    public final JobScheduler config;
    public final CampaignRepository requestFactory;
    /**
     * Written only by setSending; the timer task reads it on each tick, so a tick that runs after
     * setSending(false) does nothing.
     */
    public boolean sending;
    /**
     * True from the start of a send until its response listener finishes; it blocks overlapping
     * sends and sends saveEvents output to the queue instead of the database.
     */
    public final AtomicBoolean sendingFlag = new AtomicBoolean(false);
    public Timer timer;
    public TimerTask timerTask;

    public final EventsDao database;

    /**
     * Holds whole events arrays saved while sendingFlag is set; they stay here until a failed send
     * drains them into the database.
     */
    public final ConcurrentLinkedQueue<JSONArray> postponedEvents = new ConcurrentLinkedQueue();
    public final Logger logger;
    public final Preferences storage;
    public final DeviceInfo2 sender;
    public final IdentityManager retryPolicy;
    public final TrackingProvider scheduler;

    public PostponedEvents(Preferences storage, EventsDao database, JobExecutor config, CampaignRepository requestFactory, DeviceInfo2 sender, IdentityManager retryPolicy, TrackingProvider scheduler) {
        super(storage);
        this.storage = storage;
        this.database = database;
        this.config = config;
        this.requestFactory = requestFactory;
        this.sender = sender;
        this.retryPolicy = retryPolicy;
        this.scheduler = scheduler;
        this.logger = Dfinery.getInstance().getLogger();
    }

    /**
     * Static accessor through which EventSendCallback reaches this instance's preferences store.
     */
    public static Preferences getStorage(PostponedEvents eventHandler) {
        return eventHandler.storage;
    }

    /**
     * Returns a new array of events allowed another attempt, each with retry_count raised by one
     * in place; null or empty input comes back unchanged, and null or empty elements are skipped.
     * A missing retry_count reads as 0 and becomes 1; an event at 10 becomes 11 and is kept, while
     * one already at 11 is dropped. An event whose put fails is dropped as well.
     */
    public final JSONArray filterRetryEvents(JSONArray events) {
        if (ObjectUtils.isJsonArrayEmpty(events)) {
            this.logger.w("EventHandler", "events is null or empty", false);
            return events;
        }
        JSONArray filteredEvents = new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            JSONObject eventJson = events.optJSONObject(i);
            if (ObjectUtils.isJsonObjectEmpty(eventJson)) {
                this.logger.w("EventHandler", "event is null or empty", false);
            } else {
                long retryCounter = eventJson.optLong("retry_count");
                if (retryCounter > 10) {
                    this.logger.v("EventHandler", "This event has been removed because the maximum number of retries has been exceeded. " + eventJson.toString(), true);
                } else {
                    retryCounter++;
                    try {
                        eventJson.put("retry_count", retryCounter);
                        filteredEvents.put(eventJson);
                    } catch (JSONException e) {
                        this.logger.w("EventHandler", e, true);
                    }
                }
            }
        }
        return filteredEvents;
    }

    /**
     * Takes the events array from the request's JSON body and stores it; a stopped component, a
     * null request or body, or an empty array leaves storage untouched. Synchronized, so
     * concurrent saves and the size check after them run one at a time.
     */
    public final synchronized void saveEvents(SendSingleEventRequest request) {
        if (!isStopped()) {
            if (ObjectUtils.isNull(request)) {
                this.logger.w("EventHandler", "request is null", false);
                return;
            }
            RequestBody body = request.getBody();
            if (ObjectUtils.isNull(body)) {
                this.logger.w("EventHandler", "request body is null", false);
                return;
            }
            JSONObject jsonObject = body.getJson();
            JSONArray events = jsonObject.optJSONArray("events");
            if (ObjectUtils.isJsonArrayEmpty(events)) {
                this.logger.e("EventHandler", "events is null or empty", false);
                return;
            }
            int length = events.length();
            // UTF-8 byte size of the array, used only in the log line below.
            int utf8Length = StringUtils.getUtf8Length(events.toString());

            // Checked on every save: during a send the array goes to the queue, otherwise straight
            // into the database.
            if (this.sendingFlag.get()) {
                this.postponedEvents.add(events);
                this.logger.v("EventHandler", "events are saved in queue", true);
            } else {
                this.database.insertEvents(events);
                this.logger.v("EventHandler", "events are saved in database", true);
            }
            this.logger.i("EventHandler", StringUtils.concat("events are saved. size: ", StringUtils.formatBytes(utf8Length), " lengths: ", Integer.valueOf(length)), false);

            // Counts database rows only, so arrays queued during a send are not included; 31
            // stored rows start a send with count 31, while 30 wait for the timer.
            length = this.database.countEvents();
            if (length > 30) {
                this.logger.v("EventHandler", StringUtils.concat("Sending because the number of events exceeded a certain amount. length: ", Integer.valueOf(length)), false);
                sendPostponedEvents(length);
            }
        }
    }

    /**
     * count only feeds the empty check and the log message; the payload comes from
     * SendPostponedEventRequest.
     */
    public final void sendPostponedEvents(int count) {
        // Returns only when the caller reports zero rows and the queue is empty; a count of 0 with
        // queued arrays still goes ahead.
        if (count == 0 && this.postponedEvents.isEmpty()) {
            this.logger.v("EventHandler", "postponedEvents is empty", true);
            return;
        }
        if (this.sendingFlag.get()) {
            this.logger.v("EventHandler", "sending postponedEvents...", true);
            return;
        }
        // Set before any work, so saveEvents starts queueing and later calls stop at the check
        // above until onFinish clears it.
        this.sendingFlag.set(true);
        // Wraps the actual send so it can run either at once or after EventSendCallback has stored
        // the fetched value.
        final FinishCallback sendCallback = new FinishCallback() {
            public final void onFinished() {
                HttpV1Client networkRequest = PostponedEvents.this.requestFactory.createRequest(PostponedEvents.this.config);
                networkRequest.setReadTimeout(ClientDefaults.SHORT_TIMEOUT);
                networkRequest.setConnectTimeout(ClientDefaults.SHORT_TIMEOUT);
                // Built before deleteSavedEvents runs; if the send fails, saveFailedEvents
                // reinserts whatever events this request's body carries.
                SendPostponedEventRequest sendPostponedEventRequest = new SendPostponedEventRequest(PostponedEvents.this, PostponedEvents.this.storage, new ContextBuilder(PostponedEvents.this.storage, PostponedEvents.this.sender).build(), PostponedEvents.this.retryPolicy);
                PostponedEvents.this.deleteSavedEvents();
                PostponedEvents.this.logger.v("EventHandler", "postponed events are clear", true);
                // Payload size in UTF-8 bytes, kept only for the 413 log message.
                final int payloadSize = StringUtils.getUtf8Length(sendPostponedEventRequest.getBody().toJsonString());
                networkRequest.execute(sendPostponedEventRequest, new ResponseListener() {
                    @Override
                    public final void onFinish(Request abstractRequest, DefaultResponse defaultResponse) {
                        PostponedEvents.this.logger.i("EventHandler", StringUtils.concat("sendEvents. lengths: ", count), false);
                        // On any unsuccessful response the body's events are re-saved with retry
                        // counting, then every array queued during the send goes into the database
                        // with its retry counts unchanged.
                        if (ObjectUtils.not(defaultResponse.isSuccess())) {
                            // 413 is the HTTP Payload Too Large status; it is only logged, and the
                            // events are still re-saved.
                            if (413 == defaultResponse.getStatusCode()) {
                                PostponedEvents.this.logger.w("EventHandler", StringUtils.concat("Payload is too big to send. size: ", StringUtils.formatBytes(payloadSize)), false);
                            }
                            PostponedEvents.this.saveFailedEvents(abstractRequest);
                            // poll returns null once the queue is empty, which ends the drain.
                            while (true) {
                                JSONArray events = PostponedEvents.this.postponedEvents.poll();
                                if (events == null) {
                                    break;
                                }
                                PostponedEvents.this.database.insertEvents(events);
                            }
                        }
                        // Cleared after both success and failure, so the next timer tick or
                        // threshold can start a new send.
                        PostponedEvents.this.sendingFlag.set(false);
                    }
                });
            }
        };
        PreferenceStore preferenceStore = (PreferenceStore) this.storage;
        String encodedKey = PreferenceKeys.getEncodedKey(10);
        // A non-empty string under encoded key 10 starts the send at once, and so does a stopped
        // component; otherwise the fetch runs and EventSendCallback stores its result before it
        // calls sendCallback.
        if (ObjectUtils.isNotEmpty(preferenceStore.readString(encodedKey, false))) {
            sendCallback.onFinished();
        } else if (isStopped()) {
            sendCallback.onFinished();
        } else {
            ((AppSetIdProvider) this.scheduler).fetchAppSetId(new EventSendCallback(this, sendCallback));
        }
    }

    /**
     * Re-parses the failed request's JSON body and inserts the events that pass filterRetryEvents
     * into the database; a null request or body is only logged, and a parse error is logged and
     * the batch is not saved.
     */
    public final void saveFailedEvents(Request abstractRequest) {
        if (ObjectUtils.isNull(abstractRequest)) {
            this.logger.w("EventHandler", "request is null", false);
            return;
        }
        RequestBody body = abstractRequest.getBody();
        if (ObjectUtils.isNull(body)) {
            this.logger.w("EventHandler", "request body is null", false);
            return;
        }
        String jsonBody = body.toJsonString();
        try {
            JSONArray events = new SafeJsonObject(jsonBody).optJSONArray("events");
            this.logger.w("EventHandler", "saving failed events. size: " + events.length(), false);
            events = filterRetryEvents(events);
            this.database.insertEvents(events);
        } catch (JSONException e) {
            this.logger.w("EventHandler", e, true);
        }
    }

    /**
     * Called by the timer with the current row count, so an empty database and an empty queue end
     * the send attempt right away.
     */
    public final void flushPostponedEvents() {
        sendPostponedEvents(this.database.countEvents());
    }

    /**
     * Sets sending before the timer exists, so the first tick already sees it true.
     */
    public final void startTimer() {
        setSending(true);
        this.timer = new Timer();
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                if (PostponedEvents.this.sending) {
                    PostponedEvents.this.logger.v("EventHandler", "checking postponed events...", true);
                    PostponedEvents.this.flushPostponedEvents();
                }
            }
        };
        // java.util.Timer runs the task on its own background thread, so flushes happen away from
        // the caller's thread.
        this.timer.schedule(this.timerTask, SEND_INTERVAL, SEND_INTERVAL);
    }

    /**
     * Clears sending first, so a tick running during shutdown skips its flush, then cancels the
     * task and the timer.
     */
    public final void stopTimer() {
        setSending(false);
        if (ObjectUtils.isNotNull(this.timerTask)) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
        if (ObjectUtils.isNotNull(this.timer)) {
            synchronized (this.timer) {
                if (ObjectUtils.isNotNull(this.timer)) {
                    // A cancelled java.util.Timer accepts no new tasks, so the field is nulled and
                    // the next startTimer builds a new one; purge removes cancelled tasks from its
                    // queue.
                    this.timer.cancel();
                    this.timer.purge();
                    this.timer = null;
                }
            }
        }
    }

    public final void setSending(boolean sending) {
        this.sending = sending;
        if (sending) {
            this.logger.i("EventHandler", "sendingEventTask is started", true);
        } else {
            this.logger.i("EventHandler", "sendingEventTask is stopped", true);
        }
    }

    /**
     * Same database call as clearEvents; sendPostponedEvents uses it to empty storage before
     * executing.
     */
    public final void deleteSavedEvents() {
        this.database.deleteEvents();
    }

    /**
     * Returns the live queue itself, not a copy.
     */
    public final ConcurrentLinkedQueue<JSONArray> getPostponedEvents() {
        return this.postponedEvents;
    }

    /**
     * Reads only the database rows; arrays waiting in the queue are not included.
     */
    public final JSONArray getSavedEvents() {
        return this.database.queryEvents();
    }

    public final void clearEvents() {
        this.database.deleteEvents();
    }

}
