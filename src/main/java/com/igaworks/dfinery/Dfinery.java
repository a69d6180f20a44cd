/*
 * Provides the single entry point that wires an analytics and push-messaging runtime together,
 * queues calls made before it is ready, and shows incoming push notifications. `initSdk` builds
 * the shared components on the `Context` and `Preferences` it is given, then routes a start-up
 * `ControllerEvent` whose callback sets `initCompleted` and hands over everything in
 * `pendingActions`. Until that callback runs, each public call (events, identities, attributes,
 * commands, lifecycle and push opens) is stored in `pendingActions`; afterwards it goes straight
 * to `dispatcher`. Push payloads are broadcast to an in-app receiver, checked against stored
 * stopped, paused, foreground and channel settings, then rendered and reported on
 * `backgroundExecutor`.
 */
package com.igaworks.dfinery;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.igaworks.dfinery.constants.DFIdentity;
import com.igaworks.dfinery.internal.job.AdvertisingIdCallback;
import com.igaworks.dfinery.internal.job.FinishCallback;
import com.igaworks.dfinery.internal.client.HttpV1Client;
import com.igaworks.dfinery.internal.client.ResponseListener;
import com.igaworks.dfinery.internal.common.IntentUtils;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.common.StringUtils;
import com.igaworks.dfinery.internal.property2.ContextBuilder;
import com.igaworks.dfinery.internal.controller.ControllerEvent;
import com.igaworks.dfinery.internal.controller.DefaultController;
import com.igaworks.dfinery.internal.core.callback.NetworkRequestListener;
import com.igaworks.dfinery.internal.core.request.Request;
import com.igaworks.dfinery.internal.postponed.PostponedEvents;
import com.igaworks.dfinery.internal.provider2.DeviceInfo2;
import com.igaworks.dfinery.internal.provider2.AppSetIdProvider;
import com.igaworks.dfinery.internal.provider2.ConsentState;
import com.igaworks.dfinery.internal.provider2.DebugModeAuthorizer;
import com.igaworks.dfinery.internal.provider2.IdentityManager;
import com.igaworks.dfinery.internal.events.EventsSqliteOpenHelper;
import com.igaworks.dfinery.internal.events.EventsDao;
import com.igaworks.dfinery.internal.event.EventManager;
import com.igaworks.dfinery.internal.image.ImageLoader;
import com.igaworks.dfinery.internal.inappmessage.DefaultInAppMessageManager;
import com.igaworks.dfinery.internal.job.BackgroundTask;
import com.igaworks.dfinery.internal.job.Job;
import com.igaworks.dfinery.internal.job.JobExecutor;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.debug.DebugLog;
import com.igaworks.dfinery.internal.campaign.CampaignRepository;
import com.igaworks.dfinery.internal.notification.BasePushStyle;
import com.igaworks.dfinery.internal.notification.BigPicturePushStyle;
import com.igaworks.dfinery.internal.notification.BigTextPushStyle;
import com.igaworks.dfinery.internal.preference.PreferenceKeys;
import com.igaworks.dfinery.internal.preference.PreferenceStore;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.push2.DefaultDfineryPushPayload;
import java.util.LinkedList;
import com.igaworks.dfinery.internal.request.CrmEventRequest;
import com.igaworks.dfinery.internal.request.UrlGetRequest;
import com.igaworks.dfinery.internal.response.DefaultResponse;
import com.igaworks.dfinery.internal.inappmessage2.InAppMessageDao;
import com.igaworks.dfinery.internal.support.logger.Logger;
import com.igaworks.dfinery.internal.support.utils.ResourceValueXmlUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Holds the collaborators built in initSdk as mutable public fields, so each is null until initSdk
 * (or one of the getOrCreate helpers) has filled it.
 */
public class Dfinery {

    public String serviceId;
    /**
     * Set only by the start-up callback in initSdk or by markInitCompleted; every public call
     * checks it to choose between queuing in pendingActions and routing to dispatcher at once.
     */
    public boolean initCompleted;
    /**
     * Set by initSdk once the service ID check passes and the components exist; init reads it so
     * lifecycle callbacks are registered only while it is still false.
     */
    public boolean initStarted;
    public ConsentState userStore;
    public Preferences preferences;
    public DefaultController dispatcher;
    /**
     * Written by onActivityResumed (true) and onActivityPaused (false); handlePushPayload reads it
     * to hold back notifications that must not show in the foreground.
     */
    public boolean inForeground;
    /**
     * Queue of ControllerEvent objects created before initialization completes; the start-up
     * callback passes the list to dispatcher and then clears it.
     */
    public final LinkedList pendingActions;

    public EventsDao deviceInfoProvider;
    public ImageLoader imageDownloader;
    public DefaultInAppMessageManager inAppMessageManager;
    public InAppMessageDao storageManager;
    public CampaignRepository networkRequester;
    public AppSetIdProvider sessionTracker;
    public DeviceInfo2 appInfoProvider;
    public IdentityManager settingsStore;
    public PostponedEvents dataManager;
    public EventManager eventManager;
    /**
     * Read only when initSdk builds inAppMessageManager, so it must be set before initSdk to take
     * effect.
     */
    public ViewGroup customInAppMessageParentView;

    /**
     * Created with the instance, so it exists before initSdk and can log configuration and service
     * ID errors.
     */
    public DfineryLogger logger = new DfineryLogger();
    /**
     * Shared by the event, in-app message and controller components as well as by push rendering
     * and advertising ID lookups.
     */
    public JobExecutor backgroundExecutor;

    /**
     * Holds the one eagerly built instance; the class initializer runs the Dfinery constructor,
     * which starts backgroundExecutor.
     */
    public static class Singleton {
        public static final Dfinery instance = new Dfinery();

        public static Dfinery getInstance() {
            return instance;
        }
    }

    /**
     * Starts the job executor here, only if it reports it is not started yet, so jobs posted
     * before initSdk, such as push rendering, have a running executor.
     */
    public Dfinery() {
        this.backgroundExecutor = new JobExecutor(this.logger);
        if (!backgroundExecutor.isStarted()
            ) {
            backgroundExecutor.start();
        }
        this.pendingActions = new LinkedList<>();
    }

    public static Dfinery getInstance() {
        return Singleton.getInstance();
    }


    //region Init
    public void init(@NonNull Application application, @NonNull String serviceId) {
        this.init(application, serviceId, null);
    }

    /**
     * Lifecycle callbacks are registered only while initStarted is false; initSdk sets it once the
     * service ID check passes, so a call that fails that check leaves it false and a later call
     * registers again.
     */
    public void init(@NonNull Application application, @NonNull String serviceId, @NonNull DfineryConfig config) {
        if (!initStarted
            ) {
            application.registerActivityLifecycleCallbacks(new DfineryActivityLifecycleCallbacks());
        }
        // The application context is passed on, so the components built in initSdk do not hold on
        // to the Application object passed in here.
        initSdk(application.getApplicationContext(), serviceId, config);
    }
    //endregion

    public final void initSdk(Context context, String serviceId, DfineryConfig config) {
        // The service ID is stored first; when it is null or empty it is replaced by the string
        // resource read below, and if that is empty too, initialization stops before any component
        // is built.
        this.serviceId = serviceId;
        logger.i("Dfinery", "Dfinery SDK 2.4.0", false);

        if (

            ObjectUtils.isEmpty(this.serviceId)

        ) {
            this.serviceId = ResourceValueXmlUtils.getString(context, "com_igaworks_dfinery_service_id");
        }

        if (
            ObjectUtils.not(!ObjectUtils.isEmpty(this.serviceId))
            ) {
            logger.e("Dfinery", "Service ID is invalid. Service ID cannot be null or empty", false);
            return;
        }

        // Preferences are created first because nearly every component built below takes them as a
        // constructor argument.
        this.preferences = getOrCreatePreferences(context);

        // Restores the debug flag written by activateDebugMode, so debug logging survives a
        // restart; it defaults to false when the key is absent.
        boolean isDebugMode = ((PreferenceStore) preferences).readBoolean(PreferenceKeys.getEncodedKey(2), false);
        if (Objects.nonNull(this.logger)) {
            logger.setDebugMode(isDebugMode);
        }
        if (isDebugMode) {
            logger.i("Dfinery", "Debug mode is enabled.", true);
        }

        // Components are built in dependency order: dataManager needs the DAO, requester, app
        // info, settings and session objects, eventManager needs dataManager, and dispatcher needs
        // all of them. Each is created only while its field is null, so a repeated call reuses
        // existing objects.
        this.imageDownloader = getImageDownloader(context);
        this.networkRequester = getOrCreateNetworkRequester();
        this.appInfoProvider = getOrCreateAppInfoProvider(context);

        if (
            ObjectUtils.isNull(this.userStore)
                ) {
            this.userStore = new ConsentState(preferences);
        }

        if (
            ObjectUtils.isNull(this.sessionTracker)
                ) {
            this.sessionTracker = new AppSetIdProvider(context, preferences);
        }

        if (
            ObjectUtils.isNull(this.deviceInfoProvider)
            ) {
            EventsSqliteOpenHelper deviceInfo = new EventsSqliteOpenHelper(context);
            this.deviceInfoProvider = new EventsDao(deviceInfo);
        }

        this.settingsStore = getOrCreateSettingsStore(preferences);

        if (
            ObjectUtils.isNull(this.dataManager)
            ) {
            this.dataManager = new PostponedEvents(
                    preferences, deviceInfoProvider, backgroundExecutor, networkRequester, appInfoProvider, settingsStore, sessionTracker);
        }

        if (
            ObjectUtils.isNull(this.eventManager)
            ) {
            this.eventManager = new EventManager(backgroundExecutor, preferences, dataManager, appInfoProvider, settingsStore);
        }

        if (
            ObjectUtils.isNull(this.storageManager)
            ) {
            this.storageManager = new InAppMessageDao(context, preferences);
        }

        if (
            ObjectUtils.isNull(this.inAppMessageManager)
            ) {
            this.inAppMessageManager = new DefaultInAppMessageManager(
                backgroundExecutor, settingsStore, networkRequester,
                    appInfoProvider, preferences, storageManager, customInAppMessageParentView
            );
        }

        if (
            ObjectUtils.isNull(this.dispatcher)
                ) {
            this.dispatcher = new DefaultController(
                    context, backgroundExecutor, preferences, networkRequester, sessionTracker, appInfoProvider, settingsStore, eventManager, dataManager, inAppMessageManager, userStore, storageManager
            );
        }

        // Marked before applyConfig and before any start-up job is routed, so a later init call
        // skips registering lifecycle callbacks again.
        this.initStarted = true;

        // applyConfig runs on each call, so a second init with a new config rewrites the log,
        // icon, channel and color settings even after initialization completed.
        applyConfig(context, config);

        // Key 4 holds the service ID saved by an earlier run. When a non-empty saved ID differs
        // from the current one, stored events, in-app message data and preference keys are all
        // removed before the new ID is written below.
        String previousServiceId = ((PreferenceStore) preferences).readString(PreferenceKeys.getEncodedKey(4), false
        );
        if (!ObjectUtils.isEmpty(previousServiceId) && !this.serviceId.equals(previousServiceId)) {
            dataManager.clearEvents();
            storageManager.removeAllData();
            ((PreferenceStore) preferences).clearKeys();
            logger.i("Dfinery", "It is different from the service ID value you were saving. Remove existing data.", false);
        }

        ((PreferenceStore) preferences).writeString(
                PreferenceKeys.getEncodedKey(4), this.serviceId, false
        );

        // A second call after start-up has completed ends here, after config and service ID
        // handling, so the start-up job and the pending queue replay run at most once per process.
        if (initCompleted) {
            logger.v("Dfinery", "sdk initialization is already completed", false);
            return;
        }

        // The start-up event carries a FinishCallback that the controller calls later; until then
        // every public call below keeps queuing into pendingActions.
        dispatcher.routeJob(
                new ControllerEvent(2,
                        new Object[]{
                                new FinishCallback() {
                                    @Override
                                    public void onFinished() {
                                        // The flag is set before the queue is handed over, so
                                        // calls made from here on go directly to dispatcher
                                        // instead of joining a list that is about to be cleared.
                                        initCompleted = true;
                                        dispatcher.routeJob(new ControllerEvent(1, new Object[]{pendingActions}));
                                        pendingActions.clear();
                                    }
                                }
        }));
    }

    public boolean isInForeground() {
        return inForeground;
    }

    /**
     * Returns false for a null context or a null or empty data map; otherwise the map is wrapped
     * in a payload and handled as in handlePushPayload.
     */
    public boolean handleRemoteMessage(Context context, Map<String, String> data) {
        if (
            ObjectUtils.isNull(context)
            ) {
            logger.w("Dfinery", "context is null", false);
            return false;
        }

        if (
            ObjectUtils.isMapEmpty(data)
            ) {
            logger.w("Dfinery", "remoteMessage data is null or empty", false);
            return false;
        }

        DefaultDfineryPushPayload pushMessage = new DefaultDfineryPushPayload(data);
        return handlePushPayload(context, pushMessage);
    }

    /**
     * Same as handleRemoteMessage but for a Bundle, such as notification extras delivered through
     * an Intent.
     */
    public final boolean handlePushBundle(Context context, Bundle extra) {
        if (
            ObjectUtils.isNull(context)
            ) {
            logger.w("Dfinery", "context is null", false);
            return false;
        }

        if (
            ObjectUtils.isBundleEmpty(extra)
            ) {
            logger.w("Dfinery", "extra is null or empty", false);
            return false;
        }

        DefaultDfineryPushPayload pushMessage = new DefaultDfineryPushPayload(extra);
        return handlePushPayload(context, pushMessage);
    }

    /**
     * Returns false when the payload is null or the stored state says the SDK is stopped or
     * paused, and true in every other case, including when no notification is shown. The in-app
     * broadcast is sent before any of the state checks, so a matching receiver gets the payload
     * even while stopped or paused.
     */
    public final boolean handlePushPayload(final Context context, final DefaultDfineryPushPayload pushMessage) {
        if (
            ObjectUtils.isNull(pushMessage)
            ) {
            logger.d("Dfinery", "Failed to parse push payload.", false);
            return false;
        }

        boolean isVisibleStoppedState;
        boolean isVisibleNotificationChannelId;
        boolean shouldPush;

        // The receiver lookup uses API 33's ResolveInfoFlags overload when available and the int
        // flags overload on older versions.
        Intent intent = new Intent("com.igaworks.dfinery.push.RECEIVED");

        List<ResolveInfo> resolveInfoList;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            resolveInfoList = context.getPackageManager().queryBroadcastReceivers(intent, PackageManager.ResolveInfoFlags.of(0));
        } else {
            resolveInfoList = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        }

        // Only a receiver declared in this app's own package gets the payload.
        boolean isReceiverFound = false;
        if (!resolveInfoList.isEmpty()) {
            for (ResolveInfo resolveInfo : resolveInfoList) {
                if (
                    resolveInfo.activityInfo.packageName.equals(context.getPackageName())
                        ) {
                    Dfinery.getInstance().getLogger().d("Dfinery", "Setting receiver intent package to " + resolveInfo.activityInfo.packageName, false);
                    intent.setPackage(resolveInfo.activityInfo.packageName);
                    intent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
                    intent.putExtras(new Bundle(pushMessage.bundle));
                    context.sendBroadcast(intent);
                    isReceiverFound = true;
                    break;
                }
            }
        }
        // A missing receiver is only logged; notification handling continues regardless.
        if (!isReceiverFound) {
            logger.d("Dfinery", "can't find receiver. ", true);
        }

        // Key 3 is read from preferences each time rather than from a field, so this works in a
        // fresh process where initSdk has not run.
        isVisibleStoppedState = ((PreferenceStore) getOrCreatePreferences(context)).readBoolean(PreferenceKeys.getEncodedKey(3), false);
        if (isVisibleStoppedState) {
            logger.i("Dfinery", "sdk is disabled", false);
        } else {

            // Key 5 is checked only when key 3 is false; either one being true ends in the stopped
            // log line and a false result.
            boolean isVisiblePausedState = ((PreferenceStore) getOrCreatePreferences(context)).readBoolean(PreferenceKeys.getEncodedKey(5), false);

            if (isVisiblePausedState) {
                logger.i("Dfinery", "sdk is paused", false);
            } else {
                // Two reasons suppress the notification: the app is in the foreground and the
                // payload does not allow foreground display, or the channel ID stored under key 43
                // by applyConfig does not exist in NotificationManager.
                if (inForeground
                        && ObjectUtils.not(
                        pushMessage.isNotifyWhenApplicationIsForeground())) {
                    logger.i("Dfinery", "This push notification won't be showing as it should not be displayed when the app is in the foreground state.", false);
                    shouldPush = false;
                } else {
                    isVisibleNotificationChannelId = BasePushStyle.isChannelAvailable(
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE), ((PreferenceStore) getOrCreatePreferences(context)).readString(PreferenceKeys.getEncodedKey(43), false)
                    );

                    if (!isVisibleNotificationChannelId) {
                        logger.e("Dfinery", "notificationChannel is not exist. ", false);
                        shouldPush = false;
                    } else {
                        shouldPush = true;
                    }
                }

                // The payload still counts as handled when no notification is shown.
                if (
                    ObjectUtils.not(shouldPush)
                        ) {
                    return true;
                }

                // Image loading runs on backgroundExecutor; doInBackground fetches the images and
                // onFinished builds and posts the notification from the loaded payload.
                logger.i("Dfinery", StringUtils.concat("handleRemoteMessage: ", pushMessage.toString()), false);
                backgroundExecutor.post(new Job(new BackgroundTask<DefaultDfineryPushPayload>() {
                    @Override
                    public DefaultDfineryPushPayload doInBackground() {
                        try {
                            // A failed image download is logged and the payload is still returned,
                            // so the notification falls back to the text style below.
                            pushMessage.loadImage(getImageDownloader(context));
                        } catch (Exception e) {
                            logger.w("Dfinery", "Image download failed", e, false);
                        }
                        return pushMessage;
                    }

                    @Override
                    public void onFinished(DefaultDfineryPushPayload pushNotification) {
                        if (
                            ObjectUtils.isNull(pushNotification)
                                ) {
                            logger.w("Dfinery", "notification data processing failed.", false);
                            return;
                        }

                        BasePushStyle pushStyle;

                        try {

                            // The big picture style is used only when a bitmap was loaded for the
                            // main image URL; if there is none, or building a style throws, the
                            // big text style is used instead.
                            if (
                                ObjectUtils.isNull((pushNotification.getBitmaps().get(pushNotification.getImageUrl())))
                                ) {
                                pushStyle = new BigTextPushStyle(pushNotification, context, getOrCreatePreferences(context));
                            } else {
                                pushStyle = new BigPicturePushStyle(pushNotification, context, getOrCreatePreferences(context));
                            }
                        } catch (Exception e) {
                            Dfinery.getInstance().getLogger().w("Dfinery", e, true);
                            pushStyle = new BigTextPushStyle(pushNotification, context, getOrCreatePreferences(context));
                        }

                        logger.i("Dfinery", "PushStyle: " + pushStyle + ". isAvailable: " + pushStyle.isEnabled(), false);

                        // The notification is posted and the impression tracked only when the
                        // chosen style reports it is enabled; show() below runs in either case.
                        if (pushStyle.isEnabled()) {
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.notify(pushStyle.getNotificationId(), pushStyle.buildNotification());

                            // After start-up the live components are used; otherwise they are
                            // created on demand from the context, since this path can run before
                            // initSdk.
                            if (isInitCompleted(Dfinery.this)) {
                                trackPushImpression(Dfinery.this, pushMessage, getNetworkRequester(Dfinery.this), getPreferences(Dfinery.this), getAppInfoProvider(Dfinery.this), getSettingsStore(Dfinery.this));
                            } else {
                                trackPushImpression(Dfinery.this, pushMessage, getOrCreateNetworkRequester(), getOrCreatePreferences(context), getOrCreateAppInfoProvider(context), getOrCreateSettingsStore(getPreferences(Dfinery.this)));
                            }
                        }

                        pushStyle.show();
                    }
                }));
                // True means the payload was accepted; posting and tracking finish later on the
                // executor.
                return true;
            }
        }
        // Reached only through the stopped or paused branches above.
        logger.d("Dfinery", "Push processing has been stopped because the SDK is stopped.", false);
        return false;
    }

    /**
     * Sends at most one CRM impression event, when the payload asks for it, then fires one GET
     * request per non-empty entry in the payload's image URL array. For example, the array ["a",
     * "", "b"] produces two requests, because the empty string at index 1 is skipped.
     */
    public static void trackPushImpression(final Dfinery dfinery, DefaultDfineryPushPayload pushMessage, CampaignRepository networkRequester, Preferences preferences, DeviceInfo2 appInfo, IdentityManager dfIdentityStore) {
        dfinery.getLogger().i("Dfinery", "shouldTrackImpression: " + pushMessage.shouldTrackImpression(), false);
        if (pushMessage.shouldTrackImpression()) {
            int eventName;
            HttpV1Client httpClient = networkRequester.createRequest(dfinery.backgroundExecutor);

            ContextBuilder contextBuilder = new ContextBuilder(preferences, appInfo);

            // The CRM event code is 6 when the payload has ads and 5 otherwise; the request also
            // carries the campaign ID, the identity JSON and the context JSON built from
            // preferences and app info.
            if (pushMessage.hasAds()) {
                eventName = 6;
            } else {
                eventName = 5;
            }
            CrmEventRequest crmEventRequest = new CrmEventRequest(eventName, 3, pushMessage.getCampaignId(), null, null, null, dfIdentityStore.buildIdentityJson(), preferences, contextBuilder.build());
            httpClient.send(crmEventRequest, new ResponseListener() {
                @Override
                public void onFinish(Request request, DefaultResponse response) {
                    getDfineryLogger(dfinery).i("Dfinery", "send push complete crm event", false);
                }
            });
        }

        if (
            ObjectUtils.isJsonArrayNotEmpty(pushMessage.getImageUrls())
              ) {
            // A new client is created for every index, including indexes whose URL turns out to be
            // empty.
            for (int i = 0; i < pushMessage.getImageUrls().length(); i++) {
                HttpV1Client httpClient = networkRequester.createRequest(dfinery.backgroundExecutor);
                final String url = pushMessage.getImageUrls().optString(i);
                if (
                    ObjectUtils.isNotEmpty(url)
                    ) {
                    UrlGetRequest urlGetRequest = new UrlGetRequest(preferences, url);

                    httpClient.execute(urlGetRequest, new ResponseListener() {
                        @Override
                        public void onFinish(Request request, DefaultResponse response) {
                            getDfineryLogger(dfinery).i("Dfinery", "send partner impression tracking url. " + url, false);
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns null when the intent is null, its extras are null or empty, or the parsed payload
     * reports it is not available; otherwise returns the parsed payload.
     */
    public final DefaultDfineryPushPayload parsePushData(Intent intent) {
        if (
            ObjectUtils.isNull(intent)
            ) {
            logger.v("Dfinery", "intent is null", false);
            return null;
        }

        if (
            ObjectUtils.isBundleEmpty(intent.getExtras())
            ) {
            logger.v("Dfinery", "intent extras is null or empty", false);
            return null;
        }

        DefaultDfineryPushPayload pushMessage = new DefaultDfineryPushPayload(intent.getExtras());
        if (
            ObjectUtils.not(pushMessage.isAvailable())
            ) {
            logger.v("Dfinery", "Failed to parse push data.", false);
            return null;
        }
        return pushMessage;
    }

    public void logEvent(@NonNull String eventName) {
        this.logEvent(eventName, (JSONObject)null);
    }

    /**
     * An empty or null name is only logged and dropped. Otherwise event code 6 is used when the
     * params contain "df_items" and code 5 in all other cases; for example {"price":1} gives 5,
     * while {"df_items":[...]} gives 6.
     */
    public void logEvent(@NonNull String eventName, @Nullable JSONObject eventParams) {
        if (
            ObjectUtils.isEmpty(eventName)
            ) {
            this.getLogger().w("Dfinery", "event's name cannot be null or empty", false);
        } else {
            // Before start-up completes the event is queued with the same code it would get
            // afterwards, so replaying the queue routes it exactly as a direct call would.
            if (
                ObjectUtils.not(
                        initCompleted
                )
            ) {
                // The empty-params check comes first, so the has() call below only ever runs on a
                // non-null object.
                if (
                    ObjectUtils.isJsonObjectEmpty(eventParams)
                ) {
                    this.pendingActions.add(new ControllerEvent(5, new Object[]{eventName, eventParams}));
                } else if (
                    ObjectUtils.not(
                            eventParams.has("df_items")
                    )
                ) {
                    this.pendingActions.add(new ControllerEvent(5, new Object[]{eventName, eventParams}));
                } else {
                    this.pendingActions.add(new ControllerEvent(6, new Object[]{eventName, eventParams}));
                }
            } else {
                if (
                    ObjectUtils.isJsonObjectEmpty(eventParams)
                    ) {
                    this.dispatcher.routeJob(new ControllerEvent(5, new Object[]{eventName, eventParams}));
                } else if (
                    ObjectUtils.not(
                            eventParams.has("df_items")
                    )
                ) {
                    this.dispatcher.routeJob(new ControllerEvent(5, new Object[]{eventName, eventParams}));
                } else {
                    this.dispatcher.routeJob(new ControllerEvent(6, new Object[]{eventName, eventParams}));
                }
            }
        }
    }

    /**
     * Does nothing once debug mode is already on. Otherwise it reads the DEBUG_MODE_AUTHORIZATION
     * extra from the activity's intent and compares it with the value computed by
     * DebugModeAuthorizer; if they match, it stores the debug flag under key 2 and enables debug
     * logging.
     */
    public final void activateDebugMode(Activity activity) {
        if (
            ObjectUtils.not(
                    this.logger.isDebugMode()
            )
        ) {
            if (
                !ObjectUtils.isNull(activity)
            ) {
                Intent intent = activity.getIntent();
                if (
                    !ObjectUtils.isNull(intent)
            ) {
                    this.logger.d("Dfinery", StringUtils.concat("activateDebugMode. intent: ", intent.toString()), true);
                    String action = intent.getAction();
                    if (!ObjectUtils.isEmpty(action)) {
                        if (
                            ObjectUtils.not(
                                    "com.igaworks.dfinery.intent.DEBUG".equals(action)
                            )
                        ||
                            ObjectUtils.not(
                                    Intent.ACTION_MAIN.equals(action)
                            )
                        ) {
                            String authorizationValue = intent.getStringExtra("DEBUG_MODE_AUTHORIZATION");
                            if (!ObjectUtils.isEmpty(authorizationValue)) {
                                // Both values must be non-empty and equal; a missing extra or an
                                // empty computed value leaves debug mode off.
                                String calcAuthorizationValue = (String)(new DebugModeAuthorizer(activity)).createAuthorization();
                                if (!ObjectUtils.isEmpty(calcAuthorizationValue) && !ObjectUtils.not(calcAuthorizationValue.equals(authorizationValue))) {
                                    ((PreferenceStore) getOrCreatePreferences(activity)).writeBoolean(PreferenceKeys.getEncodedKey(2), true);
                                    if (Objects.nonNull(this.logger)) {
                                        this.logger.setDebugMode(true);
                                    }

                                    Dfinery.getInstance().getLogger().i("Dfinery", "Debug mode is enabled.", false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns early when the context is null, and uses a default-built config when config is null.
     * Each setting is taken from the config when it holds an explicit value and from an app
     * resource otherwise, and the result is written to preferences for the push code to read
     * later.
     */
    public final void applyConfig(Context context, DfineryConfig config) {
        if (
            ObjectUtils.isNull(context)
            ) {
            logger.w("Dfinery", "context is null", false);
            return;
        }

        if (

            ObjectUtils.isNull(config)

        ) {
            logger.w("Dfinery", "config is null", false);
            config = new DfineryConfig.Builder().build();
        }

        // logEnable maps 2147483647 to enabled, 2147483646 to disabled and 2147483645 to the
        // boolean resource; any other value leaves the logger's current setting unchanged.
        switch (config.logEnable) {
            case 2147483647:
                logger.setEnable(true);
                break;
            case 2147483646:
                logger.setEnable(false);
                break;
            case 2147483645:
                logger.setEnable(ResourceValueXmlUtils.getBoolean(context, "com_igaworks_dfinery_log_enable"));
                break;
            default:
                break;
        }

        // 2147483645 is used here as the value meaning take the level from the integer resource;
        // when the resource lookup also returns 2147483645, the level is left unchanged.
        int customLogLevel = 2147483645;

        if (
            ObjectUtils.not(
                    customLogLevel == config.logLevel
            )
        ) {
            logger.setLogLevel(config.logLevel);
        } else {
            customLogLevel = ResourceValueXmlUtils.getInteger(context, "com_igaworks_dfinery_log_level");
            if (customLogLevel != 2147483645) {
                logger.setLogLevel(customLogLevel);
            }
        }

        // Key 40 gets the explicit icon ID from the config, or else the drawable resource ID,
        // which is written only when the lookup does not return 2147483645.
        int notificationIconUsingResId = 2147483645;
        if (
            ObjectUtils.not(
                    config.notificationIcon == notificationIconUsingResId
            )
        ) {
            ((PreferenceStore) getOrCreatePreferences(context)).writeInt(PreferenceKeys.getEncodedKey(40), config.notificationIcon);
        } else {
            int iconResId = ResourceValueXmlUtils.getDrawableResourceId(context, "com_igaworks_dfinery_notification_icon");
            if (iconResId != 2147483645) {
                ((PreferenceStore) getOrCreatePreferences(context)).writeInt(PreferenceKeys.getEncodedKey(40), iconResId);
            }
        }

        // Written after the block above, so a non-empty icon name overrides both the icon ID and
        // the resource icon when its drawable is found.
        if (

                ObjectUtils.isNotEmpty(config.notificationIconName)

        ) {
            int iconResId = ResourceValueXmlUtils.getDrawableResourceId(context, config.notificationIconName);
            if (iconResId != 2147483645) {
                ((PreferenceStore) getOrCreatePreferences(context)).writeInt(
                        PreferenceKeys.getEncodedKey(40),
                        iconResId
                );
            }
        }

        // The channel ID stored under key 43 is what handlePushPayload checks against
        // NotificationManager; when neither the config nor the resource supplies one, the key
        // keeps its earlier value.
        if (
            ObjectUtils.isNotEmpty(config.notificationChannelId)
            ) {
            Preferences preferences = getOrCreatePreferences(context);
            String key = PreferenceKeys.getEncodedKey(43);
            ((PreferenceStore) preferences).writeString(key, config.notificationChannelId, false);
        } else {
            String defaultNotificationChannelId = ResourceValueXmlUtils.getString(context, "com_igaworks_dfinery_default_notification_channel_id");
            if (
                ObjectUtils.isNotEmpty(defaultNotificationChannelId)
                    ) {
                Preferences preferences = getOrCreatePreferences(context);
                String key = PreferenceKeys.getEncodedKey(43);
                ((PreferenceStore) preferences).writeString(key, defaultNotificationChannelId, false);
            }
        }

        // 0 doubles as the value meaning no usable color, so a parse failure, or a string that
        // parses to 0 such as "#00000000", writes nothing under key 41. For example, "#FF0000"
        // parses to -65536 and that value is stored.
        int defaultNotificationAccentColor = 0;

        if (
            config.accentColor != DfineryConfig.UNSET
            ) {
            ((PreferenceStore) getOrCreatePreferences(context)).writeInt(PreferenceKeys.getEncodedKey(41),
                    config.accentColor);
        } else {
            String notificationAccentColorString = ResourceValueXmlUtils.getString(context, "com_igaworks_dfinery_notification_accent_color");

            if (
                ObjectUtils.isNotEmpty(notificationAccentColorString)
                    ) {
                int colorCode = defaultNotificationAccentColor;
                try {
                    colorCode = Color.parseColor(notificationAccentColorString);
                } catch (IllegalArgumentException e) {
                    DebugLog.log("Dfinery", "Color Parse Error.", false);
                }

                if (colorCode != defaultNotificationAccentColor) {
                    ((PreferenceStore) getOrCreatePreferences(context)).writeInt(PreferenceKeys.getEncodedKey(41), colorCode);
                }
            }
        }
    }

    /**
     * Runs the Play services lookup on backgroundExecutor; any exception is logged and the
     * callback is not called, so callers receive no result on failure.
     */
    public final void fetchAdvertisingId(final Context context, final AdvertisingIdCallback callback) {
        backgroundExecutor.post(new Job(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (callback != null) {
                        callback.onFinished(advertisingIdInfo.getId(), advertisingIdInfo.isLimitAdTrackingEnabled());
                    }
                } catch (Exception e) {
                    logger.w("Dfinery", e, false);
                }
            }
        }));
    }

    /**
     * Like the other send and command methods below, this queues its event before start-up
     * completes and routes the same event directly afterwards.
     */
    public final void sendIdentity(DFIdentity dfIdentity, String value) {
        if (
            ObjectUtils.not(
                    initCompleted
            )
        ) {
            pendingActions.add(new ControllerEvent(8, new Object[]{dfIdentity, value}));
            return;
        }
        dispatcher.routeJob(new ControllerEvent(8, new Object[]{dfIdentity, value}));
    }

    public final void sendAttributes(Map attributes) {
        if (
            ObjectUtils.not(
                    initCompleted
            )
        ) {
            pendingActions.add(new ControllerEvent(9, new Object[]{attributes}));
            return;
        }
        dispatcher.routeJob(new ControllerEvent(9, new Object[]{attributes}));
    }

    public final void sendKeyValue(String key, Object value) {
        if (
            ObjectUtils.not(
                    initCompleted
            )
        ) {
            pendingActions.add(new ControllerEvent(10, new Object[]{key, value}));
            return;
        }
        dispatcher.routeJob(new ControllerEvent(10, new Object[]{key, value}));
    }

    public final void sendUserProperties(HashMap userProperties) {
        if (
            ObjectUtils.not(
                    initCompleted
            )
        ) {
            pendingActions.add(new ControllerEvent(11, new Object[]{userProperties}));
            return;
        }
        dispatcher.routeJob(new ControllerEvent(11, new Object[]{userProperties}));
    }

    public final void sendFlagCommand(String command, boolean value) {
        if (
            ObjectUtils.not(
                    initCompleted
            )
        ) {
            pendingActions.add(new ControllerEvent(18, new Object[]{command, Boolean.valueOf(value)}));
            return;
        }
        dispatcher.routeJob(new ControllerEvent(18, new Object[]{command, Boolean.valueOf(value)}));
    }

    public final void sendStringCommand(String command) {
        if (
            ObjectUtils.not(
                    initCompleted
            )
        ) {
            pendingActions.add(new ControllerEvent(19, new Object[]{command}));
            return;
        }
        dispatcher.routeJob(new ControllerEvent(19, new Object[]{command}));
    }

    /**
     * Queued before start-up like any other action, so a flush requested early runs only when the
     * queue is replayed.
     */
    public final void flushEvents() {
        if (
            ObjectUtils.not(
                    initCompleted
            )
        ) {
            pendingActions.add(new ControllerEvent(12, new Object[0]));
            return;
        }
        dispatcher.routeJob(new ControllerEvent(12, new Object[0]));
    }

    public final String getServiceId() {
        return this.serviceId;
    }

    /**
     * Returns the cached store if there is one; otherwise it creates and caches one from the
     * context, or logs and returns null when the context is null, in which case callers that cast
     * and read the result fail.
     */
    public final Preferences getOrCreatePreferences(Context context) {
        if (
            ObjectUtils.isNotNull(preferences)
            ) {
            return preferences;
        } else if (
            ObjectUtils.isNull(context)
            ) {
            getInstance().getLogger().e("Dfinery", "context is null", false);
            return null;
        } else {
            getInstance().getLogger().v("Dfinery", "preference init", false);
            return this.preferences = new PreferenceStore(context);
        }
    }

    /**
     * The first call's context is the one the cached loader keeps; later contexts are ignored.
     */
    public final ImageLoader getImageDownloader(Context context) {
        if (
            ObjectUtils.isNull(imageDownloader)
                ) {
            this.imageDownloader = new ImageLoader(context);
        }
        return this.imageDownloader;
    }

    /**
     * The static accessors below expose fields and the completion flag for code such as the
     * anonymous callbacks and trackPushImpression.
     */
    public static DefaultController getDispatcher(Dfinery self) {
        return self.dispatcher;
    }

    public static DfineryLogger getDfineryLogger(Dfinery self) {
        return self.logger;
    }

    public static boolean isInitCompleted(Dfinery self) {
        return self.initCompleted;
    }

    public static LinkedList getPendingActions(Dfinery self) {
        return self.pendingActions;
    }

    public static void markInitCompleted(Dfinery self) {
        self.initCompleted = true;
    }

    /**
     * CampaignRepository needs no context, so it can be created lazily from the push path before
     * initSdk.
     */
    public final CampaignRepository getOrCreateNetworkRequester() {
        if (
            ObjectUtils.isNull(networkRequester)
                ) {
            this.networkRequester = new CampaignRepository();
        }
        return this.networkRequester;
    }

    public final DeviceInfo2 getOrCreateAppInfoProvider(Context context) {
        if (
            ObjectUtils.isNull(this.appInfoProvider)
            ) {
            this.appInfoProvider = new DeviceInfo2(context);
        }
        return this.appInfoProvider;
    }

    public static CampaignRepository getNetworkRequester(Dfinery self) {
        return self.networkRequester;
    }

    public static Preferences getPreferences(Dfinery self) {
        return self.preferences;
    }

    public static DeviceInfo2 getAppInfoProvider(Dfinery self) {
        return self.appInfoProvider;
    }

    public static IdentityManager getSettingsStore(Dfinery self) {
        return self.settingsStore;
    }

    /**
     * The preferences argument is used only when no store exists yet; once created, the cached
     * store is returned regardless of the argument.
     */
    public final IdentityManager getOrCreateSettingsStore(Preferences preferences) {
        if (
            ObjectUtils.isNull(this.settingsStore)
                ) {
            this.settingsStore = new IdentityManager(preferences);
        }
        return this.settingsStore;
    }

    public Logger getLogger() {
        return this.logger;
    }

    /**
     * Queued before start-up like the other commands; the stopped and paused flags that
     * handlePushPayload reads come from preferences, not from this call directly.
     */
    public void disableSDK() {
        if (
            ObjectUtils.not(
                    initCompleted
            )
        ) {
            pendingActions.add(new ControllerEvent(16));
            return;
        }
        dispatcher.routeJob(new ControllerEvent(16));
    }

    public void enableSDK() {
        if (
            ObjectUtils.not(
                    initCompleted
            )
        ) {
            pendingActions.add(new ControllerEvent(17));
            return;
        }
        dispatcher.routeJob(new ControllerEvent(17));
    }

    /**
     * The foreground flag changes right away even while the event itself is queued, so push
     * handling sees the new state before start-up completes.
     */
    public final void onActivityPaused(Activity activity) {
        inForeground = false;
        if (
            ObjectUtils.not(
                    initCompleted
            )
        ) {
            pendingActions.add(new ControllerEvent(4, new Object[]{activity}));
            return;
        }
        dispatcher.routeJob(new ControllerEvent(4, new Object[]{activity}));
    }

    public final void onActivityResumed(Activity activity) {
        inForeground = true;
        if (
            ObjectUtils.not(
                    initCompleted
            )
        ) {
            pendingActions.add(new ControllerEvent(3, new Object[]{activity}));
        } else {
            dispatcher.routeJob(new ControllerEvent(3, new Object[]{activity}));
        }
    }

    /**
     * Has no effect on an in-app message manager already built by initSdk, because the view is
     * only passed in at construction.
     */
    public void setCustomInAppMessageParentView(ViewGroup parentView) {
        this.customInAppMessageParentView = parentView;
    }

    /**
     * Ignored when networkRequester does not exist yet, so a listener set before initSdk or any
     * push handling is dropped.
     */
    public void setNetworkRequestListener(NetworkRequestListener listener) {
        if (
            ObjectUtils.isNotNull(networkRequester)
            ) {
            this.networkRequester.setListener(listener);
        }
    }

    /**
     * Returns the payload parsed from the activity's intent when it is valid, available and not
     * the same notification already processed; returns null in every other case. The last handled
     * payload is written under key 44 before the open event is queued or routed.
     */
    public final DefaultDfineryPushPayload handlePushNotificationOpened(Activity activity) {
        String linkUrl = null;

        boolean hasPushData;
        // A null activity is treated as having no push data, which is what keeps the later
        // activity.getIntent() calls from running on null.
        if (activity == null) {
            getInstance().getLogger().i("IntentUtils", "activity is null", true);
            hasPushData = false;
        } else {
            hasPushData = IntentUtils.isValid(activity.getIntent());
        }

        if (
            ObjectUtils.not(
                    hasPushData
            )
        ) {
            logger.v("Dfinery", "activity has no push notification data.", false);
            return null;
        } else if (
            ObjectUtils.isNull(activity.getIntent())
        ) {
            logger.v("Dfinery", "activity's intent is null", false);
            return null;
        } else if (

            ObjectUtils.isBundleEmpty(activity.getIntent().getExtras())

        ) {
            logger.v("Dfinery", "activity's bundle is null", false);
            return null;
        } else {
            DefaultDfineryPushPayload pushMessageFromIntent = new DefaultDfineryPushPayload(activity.getIntent().getExtras());
            if (
                ObjectUtils.not(pushMessageFromIntent.isAvailable())
            ) {
                logger.v("Dfinery", "pushNotification is not available", false);
                return null;
            }

            logger.v("Dfinery", "handlePushNotificationOpened() notificationId: " + pushMessageFromIntent.getNotificationId(), false);

            // The last opened notification is stored so that the same click is handled only once.
            JSONObject lastPushNotification = ((PreferenceStore) getOrCreatePreferences(activity)).readJson(PreferenceKeys.getEncodedKey(44));
            // Only the notification ID is compared; for example, a stored ID 7 makes a second open
            // of notification 7 return null, while notification 8 goes through and replaces the
            // stored entry.
            if (
                !ObjectUtils.isJsonObjectEmpty(lastPushNotification)
            ) {
                int lastPushNotificationId = lastPushNotification.optInt("KEY_INT_PUSH_NOTIFICATION_ID");
                if (
                    pushMessageFromIntent.getNotificationId() == lastPushNotificationId
                ) {
                    logger.i("Dfinery", "This push notification has already been click processed.", false);
                    return null;
                }
            }

            // The link URL is passed on only when the intent asks to open in a browser and carries
            // a data URI; otherwise it stays null.
            if (
                activity.getIntent().getBooleanExtra("com.igaworks.dfinery.SHOULD_OPEN_IN_BROWSER", false)
                    &&
                        ObjectUtils.isNotNull(activity.getIntent().getData())
                    ) {
                linkUrl = activity.getIntent().getData().toString();
            }

            ((PreferenceStore) getOrCreatePreferences(activity)).writeJson(
                    PreferenceKeys.getEncodedKey(44),
                    (SafeJsonObject) pushMessageFromIntent.toJson()
            );
            // The payload is saved before routing, so a repeated open of the same notification is
            // rejected even while the open event is still waiting in pendingActions.
            if (
                ObjectUtils.not(
                        initCompleted
                )
            ) {
                pendingActions.add(new ControllerEvent(20, new Object[]{pushMessageFromIntent, linkUrl}));
            } else {
                dispatcher.routeJob(new ControllerEvent(20, new Object[]{pushMessageFromIntent, linkUrl}));
            }
            return pushMessageFromIntent;
        }
    }
}
