/*
 * Routes and runs the SDK's controller jobs. routeJob decides whether a ControllerEvent runs now,
 * is held as the single postponed start job, or joins the pendingJobs queue. handleJob switches on
 * ChannelSubTypes.indexOf of the job type to record events, set identities and profile values, log
 * push clicks, and fetch in-app messages. Several request paths first pass through fetchAppSetId,
 * so a cached app set id is in place before an HttpV1Client from apiClient runs. The shared state
 * is pendingJobs, initCompleted and postponedStartJob, and handleQueuedJobs drains the queue only
 * once initCompleted is true.
 */
package com.igaworks.dfinery.internal.controller;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.constants.DFIdentity;
import com.igaworks.dfinery.internal.request.SendSingleEventRequest;
import com.igaworks.dfinery.internal.request.FetchInAppMessageRequest;
import com.igaworks.dfinery.internal.request.CrmEventRequest;
import com.igaworks.dfinery.internal.request.EmptyGetRequest;
import com.igaworks.dfinery.internal.request.UrlGetRequest;
import com.igaworks.dfinery.internal.request.UserProfileRequest;
import com.igaworks.dfinery.internal.json.SafeJsonArray;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.json.StoppableComponent;
import com.igaworks.dfinery.internal.property2.ContextBuilder;
import com.igaworks.dfinery.internal.property2.EventParamProvider;
import com.igaworks.dfinery.internal.job.StringCallback;
import com.igaworks.dfinery.internal.job.FinishCallback;
import com.igaworks.dfinery.internal.crm.ChannelSubTypes;
import com.igaworks.dfinery.internal.core.request.Request;
import com.igaworks.dfinery.internal.job.JobExecutor;
import com.igaworks.dfinery.internal.job.Job;
import com.igaworks.dfinery.internal.job.JobScheduler;
import com.igaworks.dfinery.internal.postponed.PostponedEvents;
import com.igaworks.dfinery.internal.client.HttpV1Client;
import com.igaworks.dfinery.internal.client.ClientDefaults;
import com.igaworks.dfinery.internal.client.ResponseListener;
import com.igaworks.dfinery.internal.provider2.AppSetIdProvider;
import com.igaworks.dfinery.internal.provider2.ConsentState;
import com.igaworks.dfinery.internal.provider2.DeviceInfo2;
import com.igaworks.dfinery.internal.provider2.IdentityManager;
import com.igaworks.dfinery.internal.inappmessage.DefaultInAppMessageManager;
import com.igaworks.dfinery.internal.inappmessage.InAppMessageHandler;
import com.igaworks.dfinery.internal.inappmessage.InAppMessageOpenHandler;
import com.igaworks.dfinery.internal.campaign.CampaignRepository;
import com.igaworks.dfinery.internal.preference.PreferenceStore;
import com.igaworks.dfinery.internal.preference.PreferenceKeys;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.push2.DefaultDfineryPushPayload;
import com.igaworks.dfinery.internal.response.DefaultResponse;
import com.igaworks.dfinery.internal.response.FetchInAppMessageResponse;
import com.igaworks.dfinery.internal.response.SdkConfigResponse;
import com.igaworks.dfinery.internal.event.EventManager;
import com.igaworks.dfinery.internal.inappmessage2.InAppMessageDao;
import com.igaworks.dfinery.internal.support.logger.Logger;
import com.igaworks.dfinery.internal.support.utils.DateUtils;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.common.JsonUtils;
import com.igaworks.dfinery.internal.common.StringUtils;
import com.igaworks.dfinery.internal.common.TimeFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for implementation of each controller function.
 */
public final class DefaultController extends StoppableComponent {

    public final Context context;
    public final Logger logger;

    public final JobScheduler dispatcher;
    public final Preferences preferences;

    public final CampaignRepository apiClient;

    public final AppSetIdProvider appSetIdProvider;
    public final DeviceInfo2 identifierProvider;
    public final IdentityManager userManager;
    public final EventManager sessionManager;
    public final PostponedEvents eventStore;
    public final InAppMessageOpenHandler inAppHandler;
    public final InAppMessageHandler inAppLifecycle;
    public final ConsentState sdkStateStore;
    public final InAppMessageDao inAppStore;

    /**
     * FIFO of jobs that could not run yet. handleQueuedJobs fills and drains it, and routeJob
     * appends to it while the session has not started or while earlier jobs are still waiting.
     */
    public final LinkedList<ControllerEvent> pendingJobs;
    /**
     * Gates handleQueuedJobs: while false, queued jobs stay in pendingJobs. In this class it is
     * set to true only by the init job when isDisabled() is true; otherwise the init callback is
     * expected to set it.
     */
    public boolean initCompleted;
    /**
     * Holds at most one start-session job that arrived before init finished; a later one
     * overwrites it. routeJob runs it ahead of the next ordinary job and then clears it.
     */
    public ControllerEvent postponedStartJob;

    /**
     * The logger comes from the Dfinery singleton rather than from a parameter, so
     * Dfinery.getInstance() must already return a usable instance when the controller is built.
     */
    public DefaultController(Context context, JobExecutor dispatcher, Preferences preferences, CampaignRepository apiClient, AppSetIdProvider appSetIdProvider, DeviceInfo2 identifierProvider, IdentityManager userManager, EventManager sessionManager, PostponedEvents eventStore, InAppMessageHandler inAppLifecycle, ConsentState sdkStateStore, InAppMessageDao inAppStore) {
        // The base component receives the same preferences store; isStopped() and isDisabled()
        // used throughout come from it.
        super(preferences);

        this.context = context;
        this.logger = Dfinery.getInstance().getLogger();

        this.dispatcher = dispatcher;
        this.preferences = preferences;

        this.apiClient = apiClient;

        this.appSetIdProvider = appSetIdProvider;
        this.identifierProvider = identifierProvider;
        this.userManager = userManager;
        this.sessionManager = sessionManager;
        this.eventStore = eventStore;
        this.inAppLifecycle = inAppLifecycle;
        this.sdkStateStore = sdkStateStore;
        this.inAppStore = inAppStore;

        this.pendingJobs = new LinkedList<>();
        // Built last because it reads this.preferences, this.apiClient, this.inAppStore and
        // this.inAppLifecycle; creating it before those assignments would hand it null fields.
        this.inAppHandler = new InAppMessageOpenHandler(this.preferences, dispatcher, this.apiClient, this.inAppStore, this.inAppLifecycle);
    }

    /**
     * Ensures an app set id is cached under preference key 10, then calls callback.onFinished()
     * exactly once. When a value is already stored, the callback runs synchronously. Otherwise it
     * runs inside the provider's result callback, after any write.
     */
    public final void fetchAppSetId(final FinishCallback callback) {
        final String appSetId = ((PreferenceStore) preferences).readString(PreferenceKeys.getEncodedKey(10), false);
        if (ObjectUtils.isEmpty(appSetId)) {
            appSetIdProvider.fetchAppSetId(new StringCallback() {
                @Override
                public void onResult(String id) {
                    logger.v("DefaultController", "appSetId is null or empty", true);
                    // Only a non-empty id is written and flushed. An empty result is not cached,
                    // so the next call asks the provider again.
                    if (ObjectUtils.isNotEmpty(id)) {
                        ((PreferenceStore) preferences).writeString(PreferenceKeys.getEncodedKey(10), id, false);
                        ((PreferenceStore) preferences).flush();
                    }

                    // The callback runs whether or not an id was obtained, so callers continue
                    // without an id instead of stalling.
                    callback.onFinished();
                }
            });
        } else {
            callback.onFinished();
        }
    }

    /**
     * The order of these checks decides timing. Two job kinds always run at once. Start-session
     * jobs run only after initCompleted and are parked otherwise. Every other job queues while a
     * start job is parked, while the session has not started, or while the queue is non-empty,
     * which keeps it behind earlier jobs.
     */
    public final void routeJob(final ControllerEvent job) {
        if (ChannelSubTypes.matches(job.getType(), 2)) {
            logger.v("DefaultController", "handle init job", true);
            handleJob(job);
        } else if (ChannelSubTypes.matches(job.getType(), 1)) {
            handleJob(job);
        } else if (ChannelSubTypes.matches(job.getType(), 3)) {
            if (initCompleted) {
                logger.v("DefaultController", "init job is completed. handle start session", true);
                handleJob(job);
            } else {
                logger.v("DefaultController", "start session job is postponed", true);
                postponedStartJob = job;
            }
        } else if (ObjectUtils.isNotNull(postponedStartJob)) {
            logger.v("DefaultController", "handle postponed start session job", true);
            handleJob(postponedStartJob);
            postponedStartJob = null;

            pendingJobs.offer(job);
        } else if (ObjectUtils.not(sessionManager.isSessionStarted())) {
            logger.v("DefaultController", "session is not started yet", true);
            pendingJobs.offer(job);
        } else if (ObjectUtils.not(pendingJobs.isEmpty())) {
            logger.v("DefaultController", "handle postponed job", true);
            pendingJobs.offer(job);
        } else {
            // Reached only when no start job is parked, the session has started and nothing is
            // queued.
            handleJob(job);
        }
    }

    /**
     * After the matching case, handleJob calls handleQueuedJobs(null) unless the case set
     * skipQueue. Handling almost any job therefore also drains jobs that queued earlier, including
     * the default case for unknown indexes.
     */
    public final void handleJob(final ControllerEvent job) {
        logger.d("DefaultController", "handleJob: " + job.toString(), true);

        // The queue handler and the initialization do not handle the queued jobs afterwards.
        boolean skipQueue = false;

        switch (ChannelSubTypes.indexOf(job.getType())) {
            case 1:
                // The caller must put a FinishCallback at args[0]; the cast fails otherwise.
                final FinishCallback callback = (FinishCallback) job.getArgs()[0];
                skipQueue = true;

                // When disabled, init is marked complete and finished without any network call.
                // Later drains of pendingJobs can then proceed.
                if (isDisabled()) {
                    logger.i("DefaultController", "No data is fetched from the server because the SDK has been disabled by the user.", false);
                    initCompleted = true;
                    callback.onFinished();
                    break;
                }

                // request and client are declared here and reassigned in later cases, because all
                // cases share one scope; each later case assigns them before use.
                EmptyGetRequest request = new EmptyGetRequest(preferences);
                HttpV1Client client = apiClient.createRequest(dispatcher);

                logger.v("DefaultController", "Get remote configs from server.", false);

                // initCompleted is not set here; InitConfigCallback is expected to finish init
                // once the remote config arrives.
                client.execute(request, new InitConfigCallback(this, callback));

                break;

            case 11:
                if (isStopped()) {
                    break;
                }

                // Events are held before the startup work is posted, so nothing is flushed until
                // ResumeRunnable has run on the scheduler.
                eventStore.stopTimer();

                ((JobExecutor) dispatcher).post(new Job(new ResumeRunnable(this)));

                break;

            // Acts only when isDisabled() is true. It clears the boolean under key 3 and then
            // requests remote config, with EnableRequestCallback handling the reply.
            case 16:
                if (ObjectUtils.not(isDisabled())) {
                    logger.v("DefaultController", "Since the SDK is not disabled, nothing happens.", false);
                    break;
                }

                ((PreferenceStore) preferences).writeBoolean(PreferenceKeys.getEncodedKey(3), false);

                request = new EmptyGetRequest(preferences);
                client = apiClient.createRequest(dispatcher);

                logger.v("DefaultController", "Get remote configs from server.", false);
                client.execute(request, new EnableRequestCallback(this));

                break;

            // Same timer stop and ResumeRunnable post as the case above, but without the
            // isStopped() check, so it also runs when stopped.
            case 14:
                eventStore.stopTimer();

                ((JobExecutor) dispatcher).post(new Job(new ResumeRunnable(this)));

                break;

            // When not stopped, connects the device after the app set id step; the null second
            // argument means there is no follow-up callback.
            case 12:
                if (isStopped()) {
                    break;
                }

                fetchAppSetId(new ConnectDeviceCallback(this, null));

                break;

            case 13:
                if (isStopped()) {
                    break;
                }

                fetchAppSetId(new DisconnectDeviceCallback(this, null));

                break;

            // The timer is stopped in both branches. When stopped, the storage callback runs
            // directly and the disconnect is skipped; otherwise the disconnect runs first and then
            // chains to the storage callback.
            case 15:
                eventStore.stopTimer();

                final FinishCallback storageCallback = new StorageSaveCallback(this);

                if (isStopped()) {
                    if (ObjectUtils.isNotNull(storageCallback)) {
                        storageCallback.onFinished();
                    }
                    break;
                }

                fetchAppSetId(new DisconnectDeviceCallback(this, storageCallback));

                break;

            // args[0] is the id string and args[1] a Boolean flag. They are stored under keys 8
            // and 9 only when the id differs from the stored one.
            case 17:
                final Object[] gaidArgs = job.getArgs();

                final String ga_id = (String) gaidArgs[0];
                final Boolean lat_flag = (Boolean) gaidArgs[1];

                final String lastGaId = ((PreferenceStore) preferences).readString(PreferenceKeys.getEncodedKey(8), false);
                // An unchanged advertising id (StringUtils.notEqual is false) skips both the
                // preference write and the property-change request, so repeated reports cost
                // nothing.
                if (!StringUtils.notEqual(lastGaId, ga_id)) {
                    logger.v("DefaultController", "GoogleAdvertisingId is not changed", true);
                    break;
                }

                ((PreferenceStore) preferences).writeString(PreferenceKeys.getEncodedKey(8), ga_id, false);
                ((PreferenceStore) preferences).writeBoolean(PreferenceKeys.getEncodedKey(9), lat_flag);

                // The change payload holds only the new id under "gaid"; the flag is stored but
                // not sent.
                SafeJsonObject additional_info = new SafeJsonObject();
                try {
                    additional_info.put("gaid", ga_id);
                } catch (JSONException e1) {
                    logger.w("DefaultController", e1, true);
                }

                // The preferences were already updated above, so when stopped the new id is
                // remembered but no request goes out. A later identical id is then treated as
                // unchanged and is not sent.
                if (isStopped()) {
                    break;
                }

                fetchAppSetId(new PropertyChangeCallback(this, additional_info, null));

                break;

            // Same pattern as the case above for the push token: compare with key 42, store when
            // different, then send {"push_token": token} unless stopped.
            case 18:
                final String push_token = (String) job.getArgs()[0];

                final String oldPushToken = ((PreferenceStore) preferences).readString(PreferenceKeys.getEncodedKey(42), false);
                if (!StringUtils.notEqual(oldPushToken, push_token)) {
                    logger.v("DefaultController", "PushToken is not changed", true);
                    break;
                }

                ((PreferenceStore) preferences).writeString(PreferenceKeys.getEncodedKey(42), push_token, false);

                additional_info = new SafeJsonObject();
                try {
                    additional_info.put("push_token", push_token);
                } catch (JSONException e1) {
                    logger.w("DefaultController", e1, true);
                }

                if (isStopped()) {
                    break;
                }

                fetchAppSetId(new PropertyChangeCallback(this, additional_info, null));

                break;

            // args[0] is a DFIdentity and args[1] its value. shouldUpdateExternalId computes the
            // forced flag that setIdentity receives.
            case 7:
                final Object[] identityTrackingArgs = job.getArgs();

                if (isStopped()) {
                    break;
                }

                final DFIdentity key4Identifier = (DFIdentity) identityTrackingArgs[0];
                final String value = (String) identityTrackingArgs[1];

                final boolean needForcedUpdate = userManager.shouldUpdateExternalId(key4Identifier, value);
                userManager.setIdentity(key4Identifier, value, needForcedUpdate, new SetIdentityCallback(this));

                break;

            // args[0] must be a Map of DFIdentity to String; the forced flag is computed over the
            // whole map.
            case 8:
                final Object[] identitiesArgs = job.getArgs();

                if (isStopped()) {
                    break;
                }

                final Map<DFIdentity, String> identities = (Map<DFIdentity, String>) identitiesArgs[0];

                final boolean needForcedUpdateFromMap = userManager.shouldUpdateExternalIdFromMap(identities);
                userManager.setIdentities(identities, needForcedUpdateFromMap, new SetIdentityCallback(this));

                break;

            // Wraps a single key/value from args[0] and args[1] into a JSON object, sent through
            // UserIdentifierCallback after the app set id step. A failing put leaves the object
            // empty, and it is still sent.
            case 9:
                final Object[] additionalInfoArgs = job.getArgs();

                if (isStopped()) {
                    break;
                }

                final String additionalInfoKey = (String) additionalInfoArgs[0];
                final Object additionalInfoValue = additionalInfoArgs[1];

                additional_info = new SafeJsonObject();
                try {
                    additional_info.put(additionalInfoKey, additionalInfoValue);
                } catch (JSONException e1) {
                    logger.w("DefaultController", e1, true);
                }

                fetchAppSetId(new UserIdentifierCallback(this, additional_info));

                break;

            case 10:
                setUserProfile(job.getArgs());
                break;

            case 4:
                sendEvent(job.getArgs());
                break;

            // Item events differ from plain events only when the data has a non-empty df_items
            // array. Without data, or with an empty array, the same args go to sendEvent.
            case 5:
                final Object[] itemEventArgs = job.getArgs();

                if (isStopped()) {
                    break;
                }

                final String itemEventName = (String) itemEventArgs[0];
                final SafeJsonObject itemEventData = ObjectUtils.isNotNull(itemEventArgs[1]) ? JsonUtils.wrap((JSONObject) itemEventArgs[1]) : null;

                // Events without items are sent the regular way.
                if (ObjectUtils.isNull(itemEventData)) {
                    sendEvent(itemEventArgs);
                    break;
                }

                if (ObjectUtils.isJsonArrayEmpty(itemEventData.optJSONArray("df_items"))) {
                    sendEvent(itemEventArgs);
                    break;
                }

                // The event is saved to eventStore rather than sent directly. When tracking is
                // enabled, ItemEventCallback runs after the in-app fetch, in place of the open
                // handler that sendEvent uses.
                final EventParamProvider itemPropertiesBuilder = new EventParamProvider(preferences, itemEventData);
                final ContextBuilder itemContextBuilder = new ContextBuilder(preferences, identifierProvider);

                final SendSingleEventRequest itemEventRequest = new SendSingleEventRequest(itemEventName, itemPropertiesBuilder.build(), preferences, itemContextBuilder.build(), userManager);
                eventStore.saveEvents(itemEventRequest);

                if (sdkStateStore.isTrackingEnabled()) {
                    fetchInAppMessages(false, new ItemEventCallback(this, itemEventName, itemEventData));
                }

                break;

            // Marks the session as foreground. When tracking is enabled and an in-app manager
            // exists, it attaches the activity before showing any carried message, so the message
            // has an activity to display on.
            case 2:
                final Activity openedActivity = (Activity) job.getArgs()[0];

                sessionManager.onForeground();

                // !ObjectUtils.not(x) is simply x here: true when tracking is enabled.
                if (!ObjectUtils.not(sdkStateStore.isTrackingEnabled()) && ObjectUtils.isNotNull(inAppLifecycle)) {
                    ((DefaultInAppMessageManager) inAppLifecycle).setActivity(openedActivity);
                }

                if (!ObjectUtils.not(sdkStateStore.isTrackingEnabled()) && ObjectUtils.isNotNull(inAppLifecycle)) {
                    ((DefaultInAppMessageManager) inAppLifecycle).showCarriedMessage(openedActivity);
                }

                break;

            // Marks the session as background. When tracking is enabled, it closes the in-app
            // message without a null check on inAppLifecycle, then stops the event timer.
            case 3:
                final Activity closedActivity = (Activity) job.getArgs()[0];
                sessionManager.onBackground();

                if (!ObjectUtils.not(sdkStateStore.isTrackingEnabled())) {
                    ((DefaultInAppMessageManager) inAppLifecycle).close();
                }

                eventStore.stopTimer();

                break;

            case 21:
                ((DefaultInAppMessageManager) inAppLifecycle).pause();
                break;

            case 22:
                ((DefaultInAppMessageManager) inAppLifecycle).resume();
                break;

            // A push click cancels its notification, broadcasts the opened intent to a receiver in
            // this app, optionally logs the click, fires partner click URLs, and finally opens any
            // web URL. args[0] is the payload and args[1] the URL, which may be empty.
            case 19:
                Object[] clickPushNotificationArgs = job.getArgs();

                final DefaultDfineryPushPayload pushData = (DefaultDfineryPushPayload) clickPushNotificationArgs[0];
                String clickedWebUrl = (String) clickPushNotificationArgs[1];

                final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(pushData.getNotificationId());

                final Intent pushReceiverResultIntent = new Intent("com.igaworks.dfinery.push.OPENED");

                final List<ResolveInfo> pushReceiverResults;
                // API 33 and later need the ResolveInfoFlags overload; older versions use the
                // int-flag overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    pushReceiverResults = context.getPackageManager().queryBroadcastReceivers(pushReceiverResultIntent, PackageManager.ResolveInfoFlags.of(0L));
                } else {
                    pushReceiverResults = context.getPackageManager().queryBroadcastReceivers(pushReceiverResultIntent, 0);
                }

                boolean isPushReceiverExists = false;
                if (!pushReceiverResults.isEmpty()) {
                    for (ResolveInfo result : pushReceiverResults) {
                        // Only a receiver in this app's own package is accepted, and the first
                        // match wins. The package and component are set explicitly, so the
                        // broadcast goes to that receiver alone.
                        if (result.activityInfo.packageName.equals(context.getPackageName())) {
                            Dfinery.getInstance().getLogger().d("DefaultController", "Setting receiver intent package to " + result.activityInfo.packageName, false);
                            pushReceiverResultIntent.setPackage(result.activityInfo.packageName);
                            pushReceiverResultIntent.setComponent(new ComponentName(result.activityInfo.applicationInfo.packageName, result.activityInfo.name));
                            pushReceiverResultIntent.putExtras(pushData.createClickBundle(pushData.getClickAction()));
                            context.sendBroadcast(pushReceiverResultIntent);

                            isPushReceiverExists = true;
                            break;
                        }
                    }
                }

                if (!isPushReceiverExists) {
                    logger.d("DefaultController", "can't find receiver. ", true);
                }

                // sendLog starts true, and each check below can only clear it. For example, a test
                // push with a valid link is still not logged.
                boolean sendLog = true;

                if (pushData.isForTest()) {
                    logger.v("DefaultController", "Since this push is for testing purposes, it doesn't send any events.", false);
                    sendLog = false;
                }

                // The null check on the click action must come before getLinkId(). The request
                // below dereferences the click action again and is reached only when sendLog is
                // still true.
                if (pushData.getClickAction() == null) {
                    logger.v("DefaultController", "pushClickAction is null", false);
                    sendLog = false;
                } else if (ObjectUtils.isEmpty(pushData.getClickAction().getLinkId())) {
                    logger.v("DefaultController", "locationId is null or empty", false);
                    sendLog = false;
                }

                if (isStopped()) {
                    sendLog = false;
                }

                if (sendLog) {
                    client = apiClient.createRequest(dispatcher);

                    final ContextBuilder contextBuilder = new ContextBuilder(preferences, identifierProvider);

                    // A non-empty targeted unified id is stored under key 26 before the click
                    // request is built.
                    if (ObjectUtils.isNotEmpty(pushData.getTargetedUnifiedId())) {
                        ((PreferenceStore) preferences).writeString(PreferenceKeys.getEncodedKey(26), pushData.getTargetedUnifiedId(), false);
                    }

                    client.execute(new CrmEventRequest(pushData.hasAds() ? 6 : 5, 5, pushData.getCampaignId(), pushData.getClickAction().getLinkId(), pushData.getClickAction().getLinkName(), pushData.getClickAction().getLinkType(), userManager.buildIdentityJson(), preferences, contextBuilder.build()), new PushClickCallback(this));
                }

                // Partner URLs are requested whatever sendLog is, so they also fire for test
                // pushes and when stopped. Each URL gets its own client, and empty entries are
                // skipped.
                if (ObjectUtils.isJsonArrayNotEmpty(pushData.getClickUrls())) {
                    for (int i = 0; i < pushData.getClickUrls().length(); i++) {
                        client = apiClient.createRequest(dispatcher);

                        String url = pushData.getClickUrls().optString(i);

                        if (ObjectUtils.isNotEmpty(url)) {
                            client.execute(new UrlGetRequest(preferences, url), new PartnerClickCallback(this, url));
                        }
                    }
                }

                // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on a Context
                // that may not be an Activity.
                if (ObjectUtils.isNotEmpty(clickedWebUrl)) {
                    logger.i("DefaultController", "open web url \"" + clickedWebUrl + "\" from push payload.", false);

                    final Intent pushReceiverBehavior = new Intent(Intent.ACTION_VIEW);
                    pushReceiverBehavior.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    pushReceiverBehavior.setData(Uri.parse(clickedWebUrl));
                    context.startActivity(pushReceiverBehavior);
                }

                break;

            // args[0] carries a list of jobs to merge into the queue. skipQueue is set because
            // handleQueuedJobs already drains it.
            case 0:
                handleQueuedJobs(job.getArgs());
                skipQueue = true;
                break;

            default:
                break;
        }

        if (ObjectUtils.not(skipQueue)) {
            handleQueuedJobs(null);
        }
    }

    // Fetches in-app messages when there is no fetch history or the renewal cycle has expired.
    public final void fetchInAppMessages(boolean needRenewal, final FinishCallback callback) {
        // callback may be null. Each early return below still finishes a non-null callback, so
        // callers never wait forever.
        if (isStopped()) {
            if (ObjectUtils.isNotNull(callback)) {
                callback.onFinished();
            }
            return;
        }

        if (ObjectUtils.not(sdkStateStore.isTrackingEnabled())) {
            if (ObjectUtils.isNotNull(callback)) {
                callback.onFinished();
            }
            return;
        }

        // The stored history under key 49 both decides whether a fetch is needed and is sent with
        // the request. It is read once here, and the asynchronous request uses that value.
        final String importHistory = ((PreferenceStore) preferences).readString(PreferenceKeys.getEncodedKey(49), false);

        if (ObjectUtils.not(needRenewal)) {
            if (ObjectUtils.isEmpty(importHistory)) {
                logger.v("DefaultController", "There is no history of importing in-app message data.", false);
                needRenewal = true;
            } else {
                long lastFetchDate = ((PreferenceStore) preferences).readLong(PreferenceKeys.getEncodedKey(45));
                int cycle = ((PreferenceStore) preferences).readInt(PreferenceKeys.getEncodedKey(47), 0);

                // A refetch is needed once the time since the last fetch exceeds the cycle in
                // minutes. With a last fetch at minute 0 and a cycle of 30, minute 31 refetches
                // and minute 30 does not; a cycle of 0 refetches after any elapsed time.
                if (DateUtils.getNowDateUtc() - lastFetchDate > TimeFormatter.minutesToMillis(cycle)) {
                    needRenewal = true;
                } else {
                    logger.v("DefaultController", "The in-app message renewal time has not expired.", false);
                }
            }
        }

        if (ObjectUtils.not(needRenewal)) {
            if (ObjectUtils.isNotNull(callback)) {
                callback.onFinished();
            }
            return;
        }

        fetchAppSetId(new FinishCallback() {
            @Override
            public void onFinished() {
                HttpV1Client client = apiClient.createRequest(dispatcher);

                ContextBuilder contextBuilder = new ContextBuilder(preferences, identifierProvider);
                client.execute(new FetchInAppMessageRequest(importHistory, userManager.buildIdentityJson(), contextBuilder.build(), preferences), new ResponseListener() {
                    @Override
                    public void onFinish(Request request, DefaultResponse response) {
                        logger.i("DefaultController", "send fetch in-app message event", false);

                        final FetchInAppMessageResponse fetchInAppMessageResponse = new FetchInAppMessageResponse(response.getStatusCode(), response.getUrl(), response.getBody(), request.getTraceId());

                        // An invalid response saves nothing and finishes the callback at once.
                        if (ObjectUtils.not(fetchInAppMessageResponse.isDataValid())) {
                            logger.v("DefaultController", "fetch in-app message response is not available", true);

                            if (ObjectUtils.isNotNull(callback)) {
                                callback.onFinished();
                            }

                            return;
                        }

                        ((JobExecutor) dispatcher).post(new Job(new Runnable() {
                            @Override
                            public void run() {
                                inAppStore.saveResponse(fetchInAppMessageResponse);

                                if (ObjectUtils.isNotNull(callback)) {
                                    callback.onFinished();
                                }
                            }
                        }));
                    }
                });
            }
        });
    }

    @SuppressWarnings("unchecked")
    public final void handleQueuedJobs(final Object[] args) {
        if (ObjectUtils.isNotNull(args)) {
            final LinkedList<ControllerEvent> jobs = (LinkedList<ControllerEvent>) args[0];

            if (ObjectUtils.isNotNull(jobs)) {
                ControllerEvent duplicateJob = null;

                for (ControllerEvent job : jobs) {
                    if (ChannelSubTypes.matches(job.getType(), 3)) {
                        duplicateJob = job;
                    } else {
                        pendingJobs.add(job);
                    }
                }

                if (ObjectUtils.isNotNull(duplicateJob)) {
                    pendingJobs.addFirst(duplicateJob);
                }
            }
        }

        if (ObjectUtils.not(initCompleted)) {
            logger.w("DefaultController", "initialize is not completed", true);
            return;
        }

        if (ObjectUtils.not(pendingJobs.isEmpty())) {
            logger.d("DefaultController", StringUtils.concat("queue: ", pendingJobs.toString()), true);
        }

        final List<ControllerEvent> userProfileChannelJobList = new ArrayList<>();
        final List<ControllerEvent> userIdentifierChannelJobList = new ArrayList<>();

        // handleJob ends by calling handleQueuedJobs(null) for most types. This shared queue may
        // therefore be drained by that nested call, and the outer loop then finds it empty.
        while (ObjectUtils.not(pendingJobs.isEmpty())) {
            final ControllerEvent job = pendingJobs.poll();

            if (ObjectUtils.isNotNull(job)) {
                // Profile jobs (key at args[0], value at args[1]) and identity jobs are held back
                // and merged below instead of being sent one by one.
                if (ChannelSubTypes.matches(job.getType(), 10)) {
                    userProfileChannelJobList.add(job);
                } else if (ChannelSubTypes.matches(job.getType(), 8)) {
                    userIdentifierChannelJobList.add(job);
                } else {
                    handleJob(job);
                }
            }
        }

        // Merging uses HashMap.put, so the last value for a key wins. For example, "age" queued as
        // 30 and then 31 produces one request with 31.
        if (ObjectUtils.not(userProfileChannelJobList.isEmpty())) {
            Map<String, Object> properties = new HashMap<>();

            for (ControllerEvent job : userProfileChannelJobList) {
                properties.put((String) job.getArgs()[0], job.getArgs()[1]);
            }
            logger.d("DefaultController", "handleJob: {type=SET_USER_PROFILE(optimized), args=" + properties + "}", true);

            setUserProfile(new Object[]{properties});
        }

        if (ObjectUtils.not(userIdentifierChannelJobList.isEmpty())) {
            Map<DFIdentity, String> identities = new HashMap<>();

            for (ControllerEvent job : userIdentifierChannelJobList) {
                DFIdentity key = (DFIdentity) job.getArgs()[0];
                String value = (String) job.getArgs()[1];

                identities.put(key, value);
            }
            logger.d("DefaultController", "handleJob: {type=SET_IDENTITY(optimized), args=" + identities + "}", true);

            // Only the identity path checks isStopped() here; setUserProfile above does its own
            // check.
            if (isStopped()) {
                return;
            }

            final boolean needForcedUpdate = userManager.shouldUpdateExternalIdFromMap(identities);
            userManager.setIdentities(identities, needForcedUpdate, new SetIdentityCallback(this));
        }
    }

    /**
     * args[0] must be a Map<String, Object>. Null or blank keys are skipped, and a key whose put
     * fails is logged and left out. Stopped controllers send nothing.
     */
    public final void setUserProfile(Object[] args) {
        if (isStopped()) {
            return;
        }

        final Map<String, Object> infoToMap = (Map<String, Object>) args[0];
        final SafeJsonObject additional_info = new SafeJsonObject();

        for (String infoToMapKey : infoToMap.keySet()) {
            if (infoToMapKey == null || infoToMapKey.trim().isEmpty()) {
                continue;
            }

            Object infoTomapValue = infoToMap.get(infoToMapKey);

            // Dates become strings in the shown pattern, with milliseconds and a literal Z.
            // Long[], Double[] and String[] become JSON arrays, and any other value is put as it
            // is.
            if (infoTomapValue instanceof Date) {
                infoTomapValue = DateUtils.getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(infoTomapValue);
            } else if (infoTomapValue instanceof Long[]) {
                infoTomapValue = new SafeJsonArray(Arrays.asList((Long[]) infoTomapValue));
            } else if (infoTomapValue instanceof Double[]) {
                infoTomapValue = new SafeJsonArray(Arrays.asList((Double[]) infoTomapValue));
            } else if (infoTomapValue instanceof String[]) {
                infoTomapValue = new SafeJsonArray(Arrays.asList((String[]) infoTomapValue));
            }

            try {
                additional_info.put(infoToMapKey, infoTomapValue);
            } catch (JSONException e1) {
                logger.w("DefaultController", e1, true);
            }
        }

        fetchAppSetId(new FinishCallback() {
            @Override
            public void onFinished() {
                HttpV1Client client = apiClient.createRequest(dispatcher);
                // Both timeouts are set to SHORT_TIMEOUT. The response is only logged, so failures
                // are not retried here.
                client.setReadTimeout(ClientDefaults.SHORT_TIMEOUT);
                client.setConnectTimeout(ClientDefaults.SHORT_TIMEOUT);
                client.execute(new UserProfileRequest(preferences, userManager, additional_info), new ResponseListener() {
                    @Override
                    public void onFinish(Request request, DefaultResponse response) {
                        logger.i("DefaultController", "send user profile value changed event", false);
                    }
                });
            }
        });
    }

    /**
     * args[0] is the event name and args[1] an optional JSONObject. The event is stored in
     * eventStore rather than sent directly. When tracking is enabled, handleOpen runs after
     * fetchInAppMessages finishes, so triggers see fresh messages when a fetch was due.
     */
    public final void sendEvent(final Object[] args) {
        if (isStopped()) {
            return;
        }

        final String eventName = (String) args[0];
        final SafeJsonObject data = ObjectUtils.isNotNull(args[1]) ? JsonUtils.wrap((JSONObject) args[1]) : null;

        final EventParamProvider builder = new EventParamProvider(preferences, data);
        final ContextBuilder contextBuilder = new ContextBuilder(preferences, identifierProvider);

        SendSingleEventRequest request = new SendSingleEventRequest(eventName, builder.build(), preferences, contextBuilder.build(), userManager);
        eventStore.saveEvents(request);

        if (sdkStateStore.isTrackingEnabled()) {
            // fetchInAppMessages finishes its callback on each of its own return paths and after
            // saving a valid response, so handleOpen also runs when no fetch was due.
            fetchInAppMessages(false, new FinishCallback() {
                @Override
                public void onFinished() {
                    inAppHandler.handleOpen(eventName, data);
                }
            });
        }
    }

    /**
     * When stopped, finishes callback at once. Otherwise it runs PropertyChangeCallback with no
     * payload after the app set id step, passing callback along.
     */
    public static void runIfEnabled(final DefaultController controller, final FinishCallback callback) {
        if (controller.isStopped()) {
            if (ObjectUtils.isNotNull(callback)) {
                callback.onFinished();
            }

            return;
        }

        controller.fetchAppSetId(new PropertyChangeCallback(controller, null, callback));
    }

    /**
     * Same guard as above, continuing with ConnectDeviceCallback.
     */
    public static void runWhenInitialized(final DefaultController controller, final FinishCallback callback) {
        if (controller.isStopped()) {
            if (ObjectUtils.isNotNull(callback)) {
                callback.onFinished();
            }

            return;
        }

        controller.fetchAppSetId(new ConnectDeviceCallback(controller, callback));
    }

    /**
     * Like the method above but without the isStopped() guard, so the connect path runs even when
     * stopped.
     */
    public static void runAfterAppSetId(final DefaultController controller, final FinishCallback callback) {
        controller.fetchAppSetId(new ConnectDeviceCallback(controller, callback));
    }

    /**
     * true forces a fetch regardless of history and cycle; false applies the renewal rules. No
     * callback is passed.
     */
    public static void refreshInAppMessages(final DefaultController controller, final boolean needForcedUpdate) {
        controller.fetchInAppMessages(needForcedUpdate, null);
    }

    /**
     * Does the same work as handleJob's case 14: stop the timer, then post ResumeRunnable.
     */
    public static void flushEvents(final DefaultController controller) {
        controller.eventStore.stopTimer();
        ((JobExecutor) controller.dispatcher).post(new Job(new ResumeRunnable(controller)));
    }

    public static JobScheduler getDispatcher(final DefaultController controller) {
        return controller.dispatcher;
    }

    public static Logger getLogger(final DefaultController controller) {
        return controller.logger;
    }

    public static Preferences getPreferences(final DefaultController controller) {
        return controller.preferences;
    }

    public static CampaignRepository getApiClient(final DefaultController controller) {
        return controller.apiClient;
    }

    public static DeviceInfo2 getIdentifierProvider(final DefaultController controller) {
        return controller.identifierProvider;
    }

    public static IdentityManager getUserManager(final DefaultController controller) {
        return controller.userManager;
    }

    public static PostponedEvents getEventStore(final DefaultController controller) {
        return controller.eventStore;
    }

    public static InAppMessageOpenHandler getInAppHandler(final DefaultController controller) {
        return controller.inAppHandler;
    }

    public static InAppMessageDao getInAppStore(final DefaultController controller) {
        return controller.inAppStore;
    }

    /**
     * Handles the remote-config reply. It writes 1 under key 1 and applies the SdkConfigResponse
     * to sdkStateStore before checking isStopped(), so the check sees whatever state applyResult
     * leaves. When stopped, the timer stops and InitRunnable is posted; otherwise the timer starts
     * and IdentityCheckCallback runs after the app set id step.
     */
    public static void handleResponse(final DefaultController controller, final Request request, final DefaultResponse response, final FinishCallback callback) {
        ((PreferenceStore) controller.preferences).writeInt(PreferenceKeys.getEncodedKey(1), 1);

        final SdkConfigResponse configResponse = new SdkConfigResponse(response.getStatusCode(), response.getUrl(), response.getBody(), request.getTraceId());
        controller.sdkStateStore.applyResult(configResponse);

        if (controller.isStopped()) {
            controller.eventStore.stopTimer();
            ((JobExecutor) controller.dispatcher).post(new Job(new InitRunnable(controller, callback)));
        } else {
            controller.eventStore.startTimer();
            controller.fetchAppSetId(new IdentityCheckCallback(controller, callback));
        }
    }
}
