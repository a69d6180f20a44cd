/*
 * Decides when in-app messages appear and tracks the one on screen. onEvent first drops delayed
 * messages whose end-event conditions the event meets. It then either re-attaches a carried
 * message or calls findNextCampaign, which asks the message store for a match and shows it at once
 * or after its delay. Views are attached on the UI thread through ShowMessageTask or
 * attachActivity, and the open and close callbacks send broadcasts, count frequency and send a CRM
 * event. The displaying flag, the soft references to the displayed and carried messages, and the
 * postponed set with its times are the shared state that checkAvailability and each path read.
 */
package com.igaworks.dfinery.internal.inappmessage;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.ViewGroup;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.listener.ActivityLifecycleCallbacks;
import com.igaworks.dfinery.internal.listener.InAppMessageController;
import com.igaworks.dfinery.internal.campaign.CampaignRepository;
import com.igaworks.dfinery.internal.condition.ConditionEvaluator;
import com.igaworks.dfinery.internal.request.CrmEventRequest;
import com.igaworks.dfinery.internal.provider2.DeviceInfo2;
import com.igaworks.dfinery.internal.provider2.IdentityManager;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.inappmessage3.DefaultDfineryInAppMessage;
import com.igaworks.dfinery.internal.orientation.OrientationUtils;
import com.igaworks.dfinery.internal.property2.ContextBuilder;
import com.igaworks.dfinery.internal.preference.PreferenceKeys;
import com.igaworks.dfinery.internal.preference.PreferenceStore;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.response.FetchInAppMessageEndEventCondition;
import com.igaworks.dfinery.internal.job.JobExecutor;
import com.igaworks.dfinery.internal.job.Job;
import com.igaworks.dfinery.internal.job.JobScheduler;
import com.igaworks.dfinery.internal.inappmessage2.InAppMessageDao;
import com.igaworks.dfinery.internal.support.logger.Logger;
import com.igaworks.dfinery.internal.support.utils.DateUtils;
import com.igaworks.dfinery.internal.common.JsonUtils;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.common.SoftReferenceUtils;
import com.igaworks.dfinery.internal.common.TimeFormatter;
import com.igaworks.dfinery.internal.inappmessage4.InAppMessageHost;
import com.igaworks.dfinery.internal.viewwrapper.BaseInAppMessageViewWrapper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DefaultInAppMessageManager implements
        InAppMessageHandler,
        ActivityLifecycleCallbacks,
        InAppMessageController {
    /**
     * Runs the background jobs: the frequency task, the immediate and delayed display jobs, and
     * the CRM request built from campaignRepository.
     */
    public final JobExecutor scheduler;
    public final IdentityManager deviceInfo;
    public final CampaignRepository campaignRepository;
    public final DeviceInfo2 sessionInfo;
    public final Logger logger;

    public final Preferences settingsSource;
    public final InAppMessageDao messageProvider;
    public final ViewGroup container;

    /**
     * Changed only through pause and resume. While it is true, checkAvailability refuses every
     * display.
     */
    public final AtomicBoolean paused = new AtomicBoolean(false); // 인앱 업무 일시 중지 불리언
    /**
     * Filled by findNextCampaign for delayed messages. An entry leaves when onEvent sees a
     * matching end event, or when its delayed job finds the app unavailable or passes the timing
     * check.
     */
    public final HashSet<DefaultDfineryInAppMessage> postponedMessages; // 시간대기형 메시지 대기
    /**
     * Keyed by campaign id, so scheduling the same campaign again overwrites the earlier time. The
     * delayed job compares against this latest value.
     */
    public final HashMap<String, Long> scheduledTimes; // 시간대기형 메시지 대기 시간

    /**
     * While this still holds a message, checkAvailability returns false, so no new display starts.
     */
    public SoftReference<InAppMessageHost> displayedMessageRef; // 현재 노출되는 인앱 메시지
    /**
     * Holds a message that was closed in order to be carried over. onEvent and showCarriedMessage
     * move it into displayedMessageRef and then clear it.
     */
    public SoftReference<InAppMessageHost> carriedMessageRef; // 캐리 인앱 메시지
    public SoftReference<Activity> activityRef; // 인앱 노출시 반드시 필요한 액티비티
    /**
     * Set true when a display attempt starts, and cleared by the early exits and by a non-carried
     * close. onEvent returns early while it is true.
     */
    public final AtomicBoolean displaying = new AtomicBoolean(false); // 노출 중 변수

    public DefaultInAppMessageManager(JobExecutor scheduler,
                                      IdentityManager deviceInfo,
                                      CampaignRepository campaignRepository,
                                      DeviceInfo2 sessionInfo,
                                      Preferences settingsSource,
                                      InAppMessageDao messageProvider,
                                      ViewGroup container) {
        this.scheduler = scheduler;
        this.deviceInfo = deviceInfo;
        this.campaignRepository = campaignRepository;
        this.sessionInfo = sessionInfo;
        this.settingsSource = settingsSource;
        this.messageProvider = messageProvider;
        this.container = container;

        this.logger = Dfinery.getInstance().getLogger();
        this.postponedMessages = new HashSet<>();
        this.scheduledTimes = new HashMap<>();
    }

    /**
     * Closes the displayed message in a way that lets it come back. The message is copied into
     * carriedMessageRef before closing. The non-carried branch of onCloseFinished never clears
     * that reference, so a later onEvent can attach the message again.
     */
    @Override
    public void close() {
        if (ObjectUtils.not(SoftReferenceUtils.isAlive(this.displayedMessageRef))) {
            this.logger.i("DefaultInAppMessageManager", "displayedInAppMessageViewWrapper is not available", true);
            return;
        }

        this.carriedMessageRef = new SoftReference<>(this.displayedMessageRef.get());
        this.displayedMessageRef.get().closeWithReason("close method is called", false);
    }

    @Override
    public void setActivity(Activity activity) {
        // Only the old reference object is cleared before it is replaced; the previous activity
        // itself is not affected.
        if (this.activityRef != null && this.activityRef.get() != null) {
            this.activityRef.clear();
        }
        this.activityRef = new SoftReference<>(activity);
    }

    public void pause() {
        this.paused.set(true);
    }

    public void resume() {
        this.paused.set(false);
    }

    public Activity getCurrentActivity() {
        if (SoftReferenceUtils.isAlive(this.activityRef)) {
            return this.activityRef.get();
        }

        return null;
    }

    /**
     * Re-attaches the carried message to the given activity, which first becomes the current
     * activity. It stops if checkAvailability fails or if nothing is carried. It also stops if the
     * carried message lists orientations and the current one is not among them, and in that case
     * the carried message is dropped.
     */
    public void showCarriedMessage(Activity activity) {
        // Set before the checks so onEvent does not start another display meanwhile; each early
        // return below clears it again.
        this.displaying.set(true);

        this.setActivity(activity);
        // 실행할 수 없는 조건인 경우 더이상 진행하지 않음
        if (ObjectUtils.not(this.checkAvailability(this.activityRef))) {
            this.displaying.set(false);
            return;
        }

        if (ObjectUtils.not(SoftReferenceUtils.isAlive(this.carriedMessageRef))) { // carriedInAppMessageViewWrapper가 없는 경우
            this.logger.v("DefaultInAppMessageManager", "carriedInAppMessageViewWrapper is not available", true);
            this.displaying.set(false);
            return;
        }

        // 현재 화면 재확인
        int orientationType = this.activityRef.get().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;

        // 캐리되는 인앱 메시지의 orientation과 현재 화면이 맞지 않는 경우, 인앱 메시지를 닫아줌
        if (ObjectUtils.isNotNull(this.carriedMessageRef.get().getMessage())
                && ObjectUtils.isNotEmpty(this.carriedMessageRef.get().getMessage().getOrientations())
                && ObjectUtils.not(this.carriedMessageRef.get().getMessage().getOrientations().contains(OrientationUtils.toOrientation(orientationType)))) {

            this.logger.v("DefaultInAppMessageManager", "The in-app message you carried does not support the current orientation, so it will be closed.", true);
            this.carriedMessageRef.clear();

            this.displaying.set(false);
            return;
        }

        // Views must be attached on the main thread. displaying stays true here until the message
        // closes.
        this.activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 메시지는 reference로 담음
                displayedMessageRef = new SoftReference<>(carriedMessageRef.get());
                displayedMessageRef.get().attachActivity(activity);

                // Cleared after the move so that a later onEvent does not re-attach the same
                // message.
                if (carriedMessageRef != null && carriedMessageRef.get() != null) {
                    carriedMessageRef.clear();
                }
            }
        });
    }

    /**
     * Called when a message has finished opening. The OPENED broadcast goes out on every call. The
     * dismiss, the frequency count and the CRM event happen only while the message reports its
     * frequency as not yet checked.
     */
    @Override
    public void onOpenFinished(Activity activity, BaseInAppMessageViewWrapper inAppMessage) {
        this.logger.i("DefaultInAppMessageManager", "onOpenFinished. activity: " + activity + " inAppMessage: " + inAppMessage.getMessage(), false);
        inAppMessage.sendOpenFinishedEvent();

        // Send open broadcast
        this.sendInAppBroadcast(activity, "com.igaworks.dfinery.inappmessage.OPENED", inAppMessage.getMessage(), false);

        if (ObjectUtils.not(inAppMessage.isFrequencyChecked())) {
            if (SoftReferenceUtils.isAlive(this.displayedMessageRef)) {
                // If a displayed message is alive, that one is dismissed. Otherwise the given
                // wrapper is dismissed and recorded as displayed, which keeps checkAvailability
                // refusing new displays.
                this.displayedMessageRef.get().dismiss();
            } else {
                inAppMessage.dismiss();
                this.displayedMessageRef = new SoftReference<>(inAppMessage);
            }

            // The frequency is raised on the scheduler by CampaignEventTask. This also happens for
            // test messages, because the test check comes after it.
            this.scheduler.post(new Job(new CampaignEventTask(this, inAppMessage)));

            if (inAppMessage.getMessage().isTestMessageFlag()) {
                this.logger.v("DefaultInAppMessageManager", "This in-app message is for testing purposes only, so no events are sent.", false);
                return;
            }

            // Sends the CRM event with the device identity JSON and a context built from the
            // settings and session info. CrmCompletionCallback only logs the result.
            this.campaignRepository.createRequest(this.scheduler).send(
                    new CrmEventRequest(7, 3,
                            inAppMessage.getMessage().getCampaignId(), null, null, null, this.deviceInfo.buildIdentityJson(), this.settingsSource,
                            new ContextBuilder(this.settingsSource, this.sessionInfo).build()), new CrmCompletionCallback(this));
        }
    }

    /**
     * 인앱 메시지 broadcast를 전송한다.
     *
     * @param appContext context 객체
     * @param message    인앱 메시지
     * @param action     broadcast action
     * @param isClosed   닫힘 여부
     */
    public void sendInAppBroadcast(Context appContext, String action, DefaultDfineryInAppMessage message, boolean isClosed) {
        Intent intent = new Intent(action);
        List<ResolveInfo> appReceivers;

        // Receiver가 엑세스할 수 있는 패키지 명시
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appReceivers = appContext.getPackageManager().queryBroadcastReceivers(intent, PackageManager.ResolveInfoFlags.of(0));
        } else {
            appReceivers = appContext.getPackageManager().queryBroadcastReceivers(intent, 0);
        }

        if (appReceivers.isEmpty()) {
            this.logger.d("DefaultInAppMessageManager", "can't find receiver. ", true);
            return;
        }

        for (ResolveInfo curReceiver : appReceivers) {

            if (curReceiver.activityInfo.packageName.equals(appContext.getPackageName())) {
                Dfinery.getInstance().getLogger().d("DefaultInAppMessageManager", "Setting receiver intent package to " + curReceiver.activityInfo.packageName, false);

                intent.setPackage(curReceiver.activityInfo.packageName);
                // Setting the exact package and component makes the broadcast explicit, which
                // manifest-declared receivers need in order to receive it on recent Android
                // versions.
                intent.setComponent(new ComponentName(curReceiver.activityInfo.applicationInfo.packageName, curReceiver.activityInfo.name));
                intent.putExtra("com.igaworks.dfinery.inappmessage.extra.CAMPAIGN_ID", message.getCampaignId());
                intent.putExtra("com.igaworks.dfinery.inappmessage.extra.IS_MESSAGE_CLOSED", isClosed);

                appContext.sendBroadcast(intent);
                // Returns after the first match, so at most one receiver in this app gets the
                // broadcast.
                return;
            }
        }

        this.logger.d("DefaultInAppMessageManager", "can't find receiver. ", true);
    }

    /**
     * Called when a message has closed. If it was carried, the displayed message becomes the
     * carried message, or the closed one if that reference is gone, and showCarriedMessage
     * re-attaches it to the current activity. Otherwise the displayed reference is cleared and
     * displaying is reset. In both cases a CLOSED broadcast follows if an activity is still known.
     */
    @Override
    public void onCloseFinished(String closeReason, InAppMessageHost closedInAppMessage, boolean carried) {
        this.logger.i("DefaultInAppMessageManager", "onCloseFinished. cause: " + closeReason + " carried: " + carried, false);
        if (carried) { // carried
            if (SoftReferenceUtils.isAlive(this.displayedMessageRef)) {
                this.carriedMessageRef = new SoftReference<>(this.displayedMessageRef.get());
            } else {
                this.carriedMessageRef = new SoftReference<>(closedInAppMessage);
            }

            // Cleared before showCarriedMessage runs, because its checkAvailability call would
            // refuse while a displayed message is still alive.
            if (this.displayedMessageRef != null && this.displayedMessageRef.get() != null) {
                this.displayedMessageRef.clear();
            }

            this.showCarriedMessage(this.activityRef.get());
        } else { // not carried
            if (this.displayedMessageRef != null && this.displayedMessageRef.get() != null) {
                this.displayedMessageRef.clear();
            }

            // Clearing displaying here lets the next onEvent look for a new campaign.
            this.displaying.set(false);
        }

        // Send close broadcast
        Activity closedActivity = this.getCurrentActivity();
        if (closedActivity != null) {
            this.sendInAppBroadcast(closedActivity, "com.igaworks.dfinery.inappmessage.CLOSED", closedInAppMessage.getMessage(), true);
        }
    }

    /**
     * Entry point for each tracked event. It first removes postponed messages whose end-event
     * conditions match. Then, if checkAvailability passes and nothing is displaying, it either
     * re-attaches the carried message or looks for a campaign this event triggers.
     */
    @Override
    public void onEvent(String eventName, JSONObject payload) {
        // 시간대기형 인앱메시지 종료 조건 확인 후 삭제
        if (ObjectUtils.not(this.postponedMessages.isEmpty())) {
            Iterator<DefaultDfineryInAppMessage> iterator = this.postponedMessages.iterator();
            while (iterator.hasNext()) {
                DefaultDfineryInAppMessage pendingSerialMessage = iterator.next();
                if (this.postponedMessages.isEmpty()) {
                    this.logger.v("DefaultInAppMessageManager", "postponedInAppMessages is empty", true);
                    continue;
                }

                JSONArray endEventConditions = pendingSerialMessage.getEndEventConditions();
                if (ObjectUtils.isJsonArrayEmpty(endEventConditions)) {
                    this.logger.v("DefaultInAppMessageManager", "endEventConditions is null or empty", true);
                    continue;
                }

                // Conditions are tried in order. Empty, unparsable or nameless entries, and
                // entries for another event name, are skipped, and the first full match removes
                // the message.
                for (int index = 0; index < endEventConditions.length(); index++) {
                    JSONObject endEventCondition = endEventConditions.optJSONObject(index);
                    if (ObjectUtils.isJsonObjectEmpty(endEventCondition)) {
                        this.logger.v("DefaultInAppMessageManager", "endEventCondition is null or empty", true);
                        continue;
                    }

                    SafeJsonObject safeEndEventCondition = JsonUtils.wrap(endEventCondition);
                    FetchInAppMessageEndEventCondition parsedEndEventCondition = new FetchInAppMessageEndEventCondition(safeEndEventCondition);
                    if (ObjectUtils.not(parsedEndEventCondition.isValid())) {
                        this.logger.v("DefaultInAppMessageManager", "endEventCondition parsing failed.", true);
                        continue;
                    }

                    if (ObjectUtils.isEmpty(parsedEndEventCondition.getEventName())) {
                        this.logger.v("DefaultInAppMessageManager", "endEventCondition eventName is null or empty.", true);
                        continue;
                    }

                    if (ObjectUtils.not(eventName.equals(parsedEndEventCondition.getEventName()))) {
                        continue;
                    }

                    // A condition without extra conditions matches on the event name alone.
                    // Otherwise ConditionEvaluator checks the extra conditions against the
                    // payload, which is passed as null when there is none.
                    if (ObjectUtils.isJsonArrayEmpty(parsedEndEventCondition.getConditions())) { // 추가 조건이 없는 경우
                        this.logger.v("DefaultInAppMessageManager", "The incoming event matches the name of the ending event.", false);
                    } else {
                        SafeJsonObject event = payload != null ? JsonUtils.wrap(payload) : null;
                        if (ConditionEvaluator.matches(parsedEndEventCondition.getConditions(), event)) {
                            this.logger.v("DefaultInAppMessageManager", "The incoming event matches the name and conditions of the ending event.", false);
                        } else {
                            continue;
                        }
                    }

                    // 조건에 부합한 종료 조건이면 삭제하고 다음 단계로
                    iterator.remove(); // 삭제

                    this.logger.v("DefaultInAppMessageManager", "A termination event has occurred, so remove the schedule for this in-app message. campaignId: " + pendingSerialMessage.getCampaignId(), false);
                    // Stops checking this message's other conditions, since it has already been
                    // removed.
                    break;
                }
            }
        }

        // 인앱메시지를 실행할 수 없는 조건인 경우 더이상 진행하지 않음
        if (ObjectUtils.not(this.checkAvailability(this.activityRef))) {
            return;
        }

        // 인앱 메시지 노출 중인 경우 더이상 진행하지 않음
        if (this.displaying.get()) {
            this.logger.v("DefaultInAppMessageManager", "Displaying in-app messages is currently in progress...", false);
            return;
        }

        // carriedMessage를 보여줌
        if (SoftReferenceUtils.isAlive(this.carriedMessageRef)) { // carriedInAppMessageViewWrapper가 있는 경우
            this.displaying.set(true);

            this.activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 메시지는 reference로 담음
                    displayedMessageRef = new SoftReference<>(carriedMessageRef.get());
                    displayedMessageRef.get().attachActivity(activityRef.get());

                    if (carriedMessageRef != null && carriedMessageRef.get() != null) {
                        carriedMessageRef.clear();
                    }
                }
            });
        } else { // carry 중인 것이 없는 경우 이벤트 체크하여 띄울 것 찾아서 띄워줌
            this.findNextCampaign(eventName, payload);
        }
    }

    /**
     * Asks the message store for a message matching the current orientation, event and payload,
     * and fills in its personalized attributes. It then posts either a job that shows the message
     * now or a delayed job that shows it after its delay. The delayed job can be cancelled by an
     * end event or by a newer scheduling of the same campaign.
     */
    private void findNextCampaign(String eventName, JSONObject payload) {
        // Set before the lookup so onEvent backs off. A null lookup clears it at once; other
        // failures clear it inside the posted jobs.
        this.displaying.set(true);

        int orientationType = this.activityRef.get().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT
                ? 1
                : 2;

        DefaultDfineryInAppMessage targetMessage = this.messageProvider.findInAppMessage(orientationType, eventName, payload);
        if (ObjectUtils.isNull(targetMessage)) {
            this.displaying.set(false);
            return;
        }

        ArrayList personalizedVariables = this.messageProvider.getPersonalizedAttributes(targetMessage.getCampaignId());
        // Only campaigns with personalized attributes are changed. They receive the payload and an
        // integer setting read from the preference store, with 0 as the default.
        if (ObjectUtils.isListEmpty(personalizedVariables) == false) {
            targetMessage.applyPersonalizedAttributes(payload, personalizedVariables,
                    ((PreferenceStore) this.settingsSource).readInt(PreferenceKeys.getEncodedKey(7), 0));
        }

        // 딜레이가 0 또는 Integer.MAX_VALUE - 2 인 메시지는 바로 노출
        if (targetMessage.getDelaySeconds() == 0 || targetMessage.getDelaySeconds() == Integer.MAX_VALUE - 2) {
            // Even the immediate path runs as a scheduler job and checks availability again there,
            // since the state may change before the job runs.
            this.scheduler.post(new Job(new Runnable() {
                @Override
                public void run() {
                    if (ObjectUtils.isNull(targetMessage)) {
                        logger.v("DefaultInAppMessageManager", "inAppMessage is null", false);
                        displaying.set(false);
                        return;
                    }

                    // If checks fail here, the displaying flag is cleared.
                    if (!ObjectUtils.not(checkAvailability(activityRef))) {
                        // ShowMessageTask builds and attaches the view on the UI thread, and
                        // displaying stays true until the message closes.
                        activityRef.get().runOnUiThread(new ShowMessageTask(DefaultInAppMessageManager.this, targetMessage));
                    } else {
                        displaying.set(false);
                    }
                }
            }));

            return;
        }

        // The message stays in postponedMessages until its job runs or onEvent sees its end event.
        this.postponedMessages.add(targetMessage);
        this.scheduledTimes.put(targetMessage.getCampaignId(), DateUtils.getNowDateUtc());

        // Fires after the message's delay and checks again whether the message is still wanted and
        // whether the app can show it.
        this.scheduler.postDelayed(new Job(new Runnable() {
            @Override
            public void run() {
                if (ObjectUtils.isNull(targetMessage)) {
                    logger.v("DefaultInAppMessageManager", "inAppMessage is null", false);
                    displaying.set(false);
                    return;
                }

                if (ObjectUtils.isEmpty(targetMessage.getCampaignId())) {
                    logger.v("DefaultInAppMessageManager", "inAppMessage's campaignId is null", false);
                    displaying.set(false);
                    return;
                }

                // 실행할 수 없는 조건인 경우 더이상 진행하지 않음
                if (ObjectUtils.not(checkAvailability(activityRef))) {
                    postponedMessages.remove(targetMessage); // 삭제
                    logger.v("DefaultInAppMessageManager", "An attempt was made to run a delayed in-app message display, but was canceled because the app is not in a state where in-app messages can be displayed.", false);

                    displaying.set(false);
                    return;
                }

                // If the message is absent, onEvent removed it on an end event, and the schedule
                // is treated as cancelled below.
                if (postponedMessages.contains(targetMessage)) {
                    long before = scheduledTimes.get(targetMessage.getCampaignId());
                    long now = DateUtils.getNowDateUtc();
                    // 지정된 딜레이 전후로 동일한 캠페인 아이디가 들어오거나 들어왔다면 타지 않음
                    long approximatelyTime = before + TimeFormatter.secondsToMillis(targetMessage.getDelaySeconds() - 5);
                    if (now < approximatelyTime) {
                        logger.v("DefaultInAppMessageManager", "A delayed in-app message display was attempted to run, but was canceled because same campaign was scheduled during the delay.", false);
                        displaying.set(false);
                        return;
                    }

                    // Availability is checked once more just before the UI step; the schedule
                    // entries below are removed either way.
                    if (!ObjectUtils.not(checkAvailability(activityRef))) {
                        activityRef.get().runOnUiThread(new ShowMessageTask(
                                DefaultInAppMessageManager.this,
                                targetMessage
                        ));
                    }

                    postponedMessages.remove(targetMessage); // 삭제
                    scheduledTimes.remove(targetMessage.getCampaignId());

                    return;
                }

                logger.v("DefaultInAppMessageManager", "This in-app message was scheduled but has been cancelled. campaignId: " + targetMessage.getCampaignId(), false);
                displaying.set(false);
            }
        }), TimeFormatter.secondsToMillis(targetMessage.getDelaySeconds()));
    }

    /**
     * Returns true only when an activity is held, no displayed message is alive, in-app messages
     * are not paused and the commonScriptUrl setting is non-empty. The display paths call it
     * before touching the UI.
     */
    public boolean checkAvailability(SoftReference<Activity> temporaryActivityRef) {
        if (ObjectUtils.isNull(temporaryActivityRef)) {
            this.logger.v("DefaultInAppMessageManager", "Checking availability. temporary activity reference is null", true);
            return false;
        }
        if (ObjectUtils.isNull(temporaryActivityRef.get())) {
            this.logger.v("DefaultInAppMessageManager", "Checking availability. activity is null", true);
            return false;
        }
        if (SoftReferenceUtils.isAlive(this.displayedMessageRef)) {
            this.logger.v("DefaultInAppMessageManager", "Checking availability. displayedInAppMessageViewWrapper is not null", true);
            return false;
        }
        if (this.paused.get()) {
            this.logger.v("DefaultInAppMessageManager", "Checking availability. InAppMessage is paused. If you want to use, then you should call Dfinery.getInstance().resumeInAppMessage().", true);
            return false;
        }

        // Read on every call, so a value stored later takes effect without rebuilding the manager.
        String commonScriptUrl = ((PreferenceStore) this.settingsSource).readString(PreferenceKeys.getEncodedKey(48), false);
        if (ObjectUtils.isEmpty(commonScriptUrl)) {
            this.logger.v("DefaultInAppMessageManager", "Checking availability. commonScriptUrl is null or empty", true);
            return false;
        }

        return true;
    }
}
