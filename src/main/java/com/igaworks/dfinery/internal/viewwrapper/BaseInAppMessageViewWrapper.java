/*
 * Hosts one in-app message in a WebView laid over an activity, and handles its attach, reveal,
 * close and teardown. attachActivity builds an invisible WebView and adds it to the parent,
 * waiting for a first layout if the parent has no height yet. show then hides any open keypad and
 * posts the reveal, and the loader's onOpenFinished is told afterwards. closeWithReason removes
 * the view on the UI thread, restores focus and maybe the keypad, destroys the WebView and reports
 * to errorHandler's onCloseFinished. The fields activity, inAppMessageWebView,
 * previouslyFocusedView, needsRedraw and frequencyChecked carry state between these steps.
 */
package com.igaworks.dfinery.internal.viewwrapper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.campaign.CampaignRepository;
import com.igaworks.dfinery.internal.inappmessage.DefaultInAppMessageManager;
import com.igaworks.dfinery.internal.inappmessage.InAppMessageHandler;
import com.igaworks.dfinery.internal.inappmessage.InAppMessageWebViewInterface;
import com.igaworks.dfinery.internal.inappmessage2.InAppMessageDao;
import com.igaworks.dfinery.internal.inappmessage3.DefaultDfineryInAppMessage;
import com.igaworks.dfinery.internal.inappmessage4.HtmlFullInAppMessageViewWrapper;
import com.igaworks.dfinery.internal.inappmessage4.InAppMessageHost;
import com.igaworks.dfinery.internal.inappmessage4.InAppMessageWebView;
import com.igaworks.dfinery.internal.inappmessage4.ViewAttacher;
import com.igaworks.dfinery.internal.job.JobScheduler;
import com.igaworks.dfinery.internal.listener.ActivityLifecycleCallbacks;
import com.igaworks.dfinery.internal.listener.InAppMessageController;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.support.logger.Logger;
import com.igaworks.dfinery.internal.provider2.DeviceInfo2;
import com.igaworks.dfinery.internal.provider2.IdentityManager;

/**
 * Subclasses inherit the whole lifecycle. show casts this to HtmlFullInAppMessageViewWrapper
 * inside its posted task, so that task expects that subtype.
 */
public abstract class BaseInAppMessageViewWrapper implements InAppMessageHost {
    /**
     * Set by the constructor and again by attachActivity, and set to null at the end of each
     * UI-thread close, so a later close reports "activity is null" at once.
     */
    public Activity activity;
    public InAppMessageDao callback;
    public ViewGroup customParentView;
    /**
     * Set only by dismiss. It picks the removeAnimation script over startAnimation in
     * sendOpenFinishedEvent, and it stops the keypad being restored on close.
     */
    public boolean frequencyChecked;
    /**
     * Null until attachActivity creates it and again after finishView. Most methods check it first
     * and close or return when it is null.
     */
    public InAppMessageWebView inAppMessageWebView;
    public DefaultDfineryInAppMessage message;
    /**
     * Set to true only when hideKeypad's receiver reports a hidden keypad, and cleared once the
     * keypad has been shown again on a later close.
     */
    public boolean needsRedraw = false;

    public InAppMessageHandler activityProvider;

    public IdentityManager tracker;

    public DeviceInfo2 config;

    public Preferences eventTracker;

    public ActivityLifecycleCallbacks errorHandler;

    public InAppMessageController loader;

    public Logger logger;
    /**
     * The view that held focus when attachActivity ran. Close gives focus back to it and then
     * clears it, and showKeypad targets it.
     */
    public View previouslyFocusedView = null;

    public JobScheduler sessionManager;

    public CampaignRepository settings;

    /**
     * Only stores its arguments and takes the logger from the Dfinery instance. No view is built
     * until attachActivity runs.
     */
    public BaseInAppMessageViewWrapper(Activity activity, DefaultDfineryInAppMessage message, InAppMessageDao callback, DefaultInAppMessageManager activityProvider, Preferences eventTracker, CampaignRepository settings, IdentityManager tracker, JobScheduler sessionManager, DeviceInfo2 config, ViewGroup customParentView, DefaultInAppMessageManager loader, DefaultInAppMessageManager errorHandler) {
        this.activity = activity;
        this.message = message;
        this.callback = callback;
        this.activityProvider = activityProvider;
        this.eventTracker = eventTracker;
        this.settings = settings;
        this.tracker = tracker;
        this.sessionManager = sessionManager;
        this.config = config;
        this.customParentView = customParentView;
        this.loader = loader;
        this.errorHandler = errorHandler;
        this.logger = Dfinery.getInstance().getLogger();
    }

    /**
     * Tears the WebView down in a fixed order: it removes the bridge, turns off JavaScript, loads
     * a blank page, removes child views and destroys the view. Nulling the field last makes every
     * later call see no view and bail out.
     */
    public static void finishView(BaseInAppMessageViewWrapper baseInAppMessageViewWrapper) {
        baseInAppMessageViewWrapper.logger.i("BaseInAppMessageViewWrapper", "finishView", true);
        if (ObjectUtils.isNull(baseInAppMessageViewWrapper.inAppMessageWebView)) {
            baseInAppMessageViewWrapper.logger.d("BaseInAppMessageViewWrapper", "inAppMessageWebView is null", false);
            return;
        }
        baseInAppMessageViewWrapper.inAppMessageWebView.removeJavascriptInterface("dfnMessageBridge");
        baseInAppMessageViewWrapper.inAppMessageWebView.getSettings().setJavaScriptEnabled(false);
        // Loading a blank page before destroy replaces the message page while JavaScript is
        // already off.
        baseInAppMessageViewWrapper.inAppMessageWebView.loadUrl("about:blank");
        baseInAppMessageViewWrapper.inAppMessageWebView.removeAllViews();
        baseInAppMessageViewWrapper.inAppMessageWebView.destroy();
        baseInAppMessageViewWrapper.inAppMessageWebView = null;
    }

    /**
     * Static, so that the anonymous Runnable in closeWithReason can call it. If the input method
     * already accepts text, the keypad is treated as up and nothing is requested.
     */
    public static void showKeypad(BaseInAppMessageViewWrapper baseInAppMessageViewWrapper, Activity activity) {
        baseInAppMessageViewWrapper.logger.i("BaseInAppMessageViewWrapper", "showKeypad", true);
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (ObjectUtils.isNull(inputMethodManager)) {
            return;
        }
        if (inputMethodManager.isAcceptingText()) {
            baseInAppMessageViewWrapper.logger.d("BaseInAppMessageViewWrapper", "keypad is already visible", true);
            return;
        }
        // Shows the keypad for the view that had focus before the message; SHOW_IMPLICIT marks the
        // request as implicit, not one the user made directly.
        inputMethodManager.showSoftInput(baseInAppMessageViewWrapper.previouslyFocusedView, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Thin static forwarders to the instance methods, used from the anonymous listener and
     * Runnable classes.
     */
    public static void addView(BaseInAppMessageViewWrapper baseInAppMessageViewWrapper, Activity activity, ViewGroup viewGroup, InAppMessageWebView inAppMessageWebView) {
        baseInAppMessageViewWrapper.addInAppMessageView(activity, viewGroup, inAppMessageWebView);
    }

    public static boolean removeViewFromParentStatic(BaseInAppMessageViewWrapper baseInAppMessageViewWrapper, Activity activity, InAppMessageWebView inAppMessageWebView) {
        return baseInAppMessageViewWrapper.removeViewFromParent(activity, inAppMessageWebView);
    }

    /**
     * The three guards run before anything is shown. A missing WebView or activity closes with
     * redraw false, while a changed current activity closes with redraw true.
     */
    @Override // com.igaworks.dfinery.internal.inappmessage4.InAppMessageHost
    public final void show() {
        if (ObjectUtils.isNull(this.inAppMessageWebView)) {
            closeWithReason("onWebPageLoadComplete(). inAppMessageWebView is null", false);
            return;
        }
        if (ObjectUtils.isNull(this.activity)) {
            closeWithReason("onWebPageLoadComplete(). activity is null", false);
            return;
        }
        // The message is bound to the activity it was attached to. If the provider's current
        // activity is another one, the message is closed and not shown there.
        if (ObjectUtils.not(this.activity.equals(((DefaultInAppMessageManager) this.activityProvider).getCurrentActivity()))) {
            closeWithReason("onWebPageLoadComplete(). InAppMessageViewWrapper activity is changed.", true);
            return;
        }
        try {
            // Hiding the keypad can start a second close from its result receiver (redraw true),
            // which may race with the posted reveal below.
            hideKeypad(this.activity);
            // Posting to the WebView runs the reveal on its UI thread after the pending view work.
            // Visibility goes from INVISIBLE to VISIBLE here, which also makes isDismissible true.
            this.inAppMessageWebView.post(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    BaseInAppMessageViewWrapper baseInAppMessageViewWrapper = BaseInAppMessageViewWrapper.this;
                    baseInAppMessageViewWrapper.logger.i("BaseInAppMessageViewWrapper", "InAppMessageViewWrapper loadComplete. " + System.currentTimeMillis(), true);
                    baseInAppMessageViewWrapper.inAppMessageWebView.setVisibility(View.VISIBLE);
                    baseInAppMessageViewWrapper.inAppMessageWebView.bringToFront();
                    baseInAppMessageViewWrapper.inAppMessageWebView.invalidate();
                    baseInAppMessageViewWrapper.inAppMessageWebView.requestLayout();
                    Activity activity = baseInAppMessageViewWrapper.activity;
                    InAppMessageWebView inAppMessageWebView = baseInAppMessageViewWrapper.inAppMessageWebView;
                    HtmlFullInAppMessageViewWrapper htmlFullInAppMessageViewWrapper = (HtmlFullInAppMessageViewWrapper) baseInAppMessageViewWrapper;
                    try {
                        inAppMessageWebView.setFocusableInTouchMode(true);
                        inAppMessageWebView.requestFocus();
                    } catch (Exception e) {
                        htmlFullInAppMessageViewWrapper.logger.e("BaseInAppMessageViewWrapper", "Caught exception while setting view to focusable in touch mode and requesting focus.", e, true);
                    }
                    ((DefaultInAppMessageManager) baseInAppMessageViewWrapper.loader).onOpenFinished(baseInAppMessageViewWrapper.activity, baseInAppMessageViewWrapper);
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while hiding the keypad or posting are caught here. Errors
            // inside the posted Runnable are not handled by this block.
            closeWithReason("loadComplete failed. ", true);
        }
    }

    @Override // com.igaworks.dfinery.internal.inappmessage4.InAppMessageHost
    public final void dismiss() {
        this.frequencyChecked = true;
    }

    @Override // com.igaworks.dfinery.internal.inappmessage4.InAppMessageHost
    public final DefaultDfineryInAppMessage getMessage() {
        return this.message;
    }

    @Override // com.igaworks.dfinery.internal.inappmessage4.InAppMessageHost
    public final boolean isDismissible() {
        return this.inAppMessageWebView.getVisibility() == View.VISIBLE;
    }

    /**
     * Creates a new WebView and bridge interface for every call, starting INVISIBLE so it can be
     * attached before it is revealed by show.
     */
    @Override // com.igaworks.dfinery.internal.inappmessage4.InAppMessageHost
    public final void attachActivity(Activity activity) {
        if (ObjectUtils.isNull(activity)) {
            closeWithReason("open(). activity is null", false);
            return;
        }
        this.activity = activity;
        InAppMessageWebViewInterface inAppMessageWebViewInterface = new InAppMessageWebViewInterface(activity, this.sessionManager, this.settings, this.tracker, this.config, this.eventTracker, this.callback, this);
        this.inAppMessageWebView = new InAppMessageWebView(activity, this, inAppMessageWebViewInterface);
        this.inAppMessageWebView.setVisibility(View.INVISIBLE);
        // The custom parent, if given, is used in place of the content view of the activity's
        // decor view.
        final ViewGroup parentViewGroup = this.getParentViewGroup(activity);
        if (ObjectUtils.isNull(parentViewGroup)) {
            closeWithReason("open(). parentViewGroup is null", false);
            return;
        }
        this.logger.d("BaseInAppMessageViewWrapper", "parentViewGroup : " + parentViewGroup.getChildCount(), true);
        // Captured before the WebView is added and focused, so that close can hand focus back to
        // it and hideKeypad can use its window token.
        this.previouslyFocusedView = activity.getCurrentFocus();
        // A parent with height 0 has not been laid out yet. In that case attaching is deferred to
        // the first global layout. If the observer is not alive, the method returns with nothing
        // attached and nothing closed.
        if (parentViewGroup.getHeight() == 0) {
            ViewTreeObserver viewTreeObserver = parentViewGroup.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                // Wait for the first layout pass so the parent has a real height before attaching.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
                    public final void onGlobalLayout() {
                        if (ObjectUtils.isNull(parentViewGroup)) {
                            BaseInAppMessageViewWrapper.this.closeWithReason("onGlobalLayout(). parentViewGroup is null", false);
                            return;
                        }
                        if (ObjectUtils.isNull(BaseInAppMessageViewWrapper.this.inAppMessageWebView)) {
                            BaseInAppMessageViewWrapper.this.closeWithReason("onGlobalLayout(). inAppMessageWebView is null", false);
                            return;
                        }
                        BaseInAppMessageViewWrapper.this.logger.d("BaseInAppMessageViewWrapper", "Detected root view height of " + parentViewGroup.getHeight() + " in onGlobalLayout", true);
                        // The explicit removal first keeps the add from failing with the view
                        // already being a child. The listener then unregisters itself, so it
                        // attaches only once.
                        parentViewGroup.removeView(BaseInAppMessageViewWrapper.this.inAppMessageWebView);
                        BaseInAppMessageViewWrapper.addView(BaseInAppMessageViewWrapper.this, activity, parentViewGroup, BaseInAppMessageViewWrapper.this.inAppMessageWebView);
                        parentViewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
                return;
            }
            return;
        }
        this.logger.d("BaseInAppMessageViewWrapper", "Detected root view height of " + parentViewGroup.getHeight() + " in normal", true);
        addInAppMessageView(activity, parentViewGroup, this.inAppMessageWebView);
    }

    /**
     * Two phases. Null activity or WebView reports onCloseFinished at once with redraw false,
     * whatever was asked. Otherwise the real work runs on the UI thread, where both are checked
     * again, because another close may have cleared them in between.
     */
    @Override // com.igaworks.dfinery.internal.inappmessage4.InAppMessageHost
    public final void closeWithReason(String reason, boolean redraw) {
        if (ObjectUtils.isNull(this.activity)) {
            ((DefaultInAppMessageManager) this.errorHandler).onCloseFinished("close(). activity is null", this, false);
        } else if (ObjectUtils.isNull(this.inAppMessageWebView)) {
            ((DefaultInAppMessageManager) this.errorHandler).onCloseFinished("close(). inAppMessageWebView is null", this, false);
        } else {
            this.activity.runOnUiThread(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    Activity activity2 = BaseInAppMessageViewWrapper.this.activity;
                    if (ObjectUtils.isNull(activity2)) {
                        BaseInAppMessageViewWrapper baseInAppMessageViewWrapper = BaseInAppMessageViewWrapper.this;
                        ((DefaultInAppMessageManager) baseInAppMessageViewWrapper.errorHandler).onCloseFinished("close(). activity is null", baseInAppMessageViewWrapper, false);
                        return;
                    }
                    InAppMessageWebView inAppMessageWebView = BaseInAppMessageViewWrapper.this.inAppMessageWebView;
                    if (ObjectUtils.isNull(inAppMessageWebView)) {
                        BaseInAppMessageViewWrapper baseInAppMessageViewWrapper = BaseInAppMessageViewWrapper.this;
                        ((DefaultInAppMessageManager) baseInAppMessageViewWrapper.errorHandler).onCloseFinished("close(). inAppMessageWebView is null", baseInAppMessageViewWrapper, false);
                        return;
                    }
                    // Focus restore, keypad restore and finishView run only if the removal call
                    // succeeded. If it failed, the WebView is left as is, but activity is still
                    // cleared and the close is still reported.
                    if (BaseInAppMessageViewWrapper.removeViewFromParentStatic(BaseInAppMessageViewWrapper.this, activity2, inAppMessageWebView)) {
                        BaseInAppMessageViewWrapper baseInAppMessageViewWrapper = BaseInAppMessageViewWrapper.this;
                        if (ObjectUtils.isNotNull(baseInAppMessageViewWrapper.previouslyFocusedView)) {
                            baseInAppMessageViewWrapper.logger.d("BaseInAppMessageViewWrapper", "Returning focus to previouslyFocusedView. View: " + baseInAppMessageViewWrapper.previouslyFocusedView, true);
                            baseInAppMessageViewWrapper.previouslyFocusedView.requestFocus();
                            baseInAppMessageViewWrapper.previouslyFocusedView = null;
                            // Restore the keypad that was hidden when the message was shown.
                            if (baseInAppMessageViewWrapper.needsRedraw && !redraw && ObjectUtils.not(baseInAppMessageViewWrapper.frequencyChecked)) {
                                BaseInAppMessageViewWrapper.showKeypad(baseInAppMessageViewWrapper, baseInAppMessageViewWrapper.activity);
                                baseInAppMessageViewWrapper.needsRedraw = false;
                            }
                        }
                        BaseInAppMessageViewWrapper.finishView(BaseInAppMessageViewWrapper.this);
                    }
                    // Clearing activity means any further closeWithReason on this wrapper stops at
                    // the first guard. onCloseFinished receives the caller's reason and redraw
                    // unchanged.
                    BaseInAppMessageViewWrapper baseInAppMessageViewWrapper = BaseInAppMessageViewWrapper.this;
                    baseInAppMessageViewWrapper.activity = null;
                    ((DefaultInAppMessageManager) baseInAppMessageViewWrapper.errorHandler).onCloseFinished(reason, baseInAppMessageViewWrapper, redraw);
                }
            });
        }
    }

    /**
     * The parent is looked up again through getParentViewGroup, not read from the view itself.
     * True means removeView returned without throwing IllegalStateException. It does not prove the
     * view was a child of that parent.
     */
    public final boolean removeViewFromParent(Activity activity, InAppMessageWebView inAppMessageWebView) {
        ViewGroup parentViewGroup = getParentViewGroup(activity);
        if (ObjectUtils.isNull(inAppMessageWebView)) {
            this.logger.d("BaseInAppMessageViewWrapper", "removeViewFromParent(). view is null", true);
            return false;
        } else if (ObjectUtils.isNull(parentViewGroup)) {
            this.logger.d("BaseInAppMessageViewWrapper", "removeViewFromParent(). parentView is null", true);
            return false;
        } else {
            try {
                parentViewGroup.removeView(inAppMessageWebView);
                this.logger.d("BaseInAppMessageViewWrapper", "Removed view: " + inAppMessageWebView + "\nfrom parent: " + parentViewGroup + "\n" + activity, true);
                return true;
            } catch (IllegalStateException e) {
                this.logger.e("BaseInAppMessageViewWrapper", e, true);
                return false;
            }
        }
    }

    /**
     * Returns null when the window or decor view is missing. The lookup of android.R.id.content
     * may itself return null, and callers treat that the same way.
     */
    public final ViewGroup getParentViewGroup(Activity activity) {
        if (ObjectUtils.isNotNull(this.customParentView)) {
            this.logger.d("BaseInAppMessageViewWrapper", "getParentViewGroup(). Using custom parentView.", true);
            return this.customParentView;
        }
        Window window = activity.getWindow();
        if (ObjectUtils.isNull(window)) {
            this.logger.d("BaseInAppMessageViewWrapper", "getParentViewGroup(). parentWindow is null", true);
            return null;
        }
        View decorView = window.getDecorView();
        if (ObjectUtils.isNull(decorView)) {
            this.logger.d("BaseInAppMessageViewWrapper", "getParentViewGroup(). parentDecorView is null", true);
            return null;
        }
        return (ViewGroup) decorView.findViewById(android.R.id.content);
    }

    /**
     * Acts only when a focused view was recorded and the input method accepts text. The hide
     * result comes back later through the ResultReceiver, not from this call.
     */
    public final void hideKeypad(Activity activity) {
        this.logger.i("BaseInAppMessageViewWrapper", "hideKeypad", true);
        if (this.previouslyFocusedView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (ObjectUtils.isNull(inputMethodManager)) {
                return;
            }
            if (!inputMethodManager.isAcceptingText()) {
                this.logger.d("BaseInAppMessageViewWrapper", "keypad is not visible", true);
                return;
            } else {
                // The receiver is built with a null Handler, so the framework decides which thread
                // the callback runs on.
                inputMethodManager.hideSoftInputFromWindow(this.previouslyFocusedView.getWindowToken(), 2, new ResultReceiver(null) {
                    @Override // android.os.ResultReceiver
                    public final void onReceiveResult(int i, Bundle bundle) {
                        super.onReceiveResult(i, bundle);
                        // 3: the keypad was shown and has now been hidden.
                        if (i == 3) {
                            BaseInAppMessageViewWrapper baseInAppMessageViewWrapper = BaseInAppMessageViewWrapper.this;
                            // needsRedraw is set before closing so that the later close, with
                            // redraw false, knows to show the keypad again.
                            baseInAppMessageViewWrapper.needsRedraw = true;
                            baseInAppMessageViewWrapper.closeWithReason("Since the user was using the keypad, it will redraw the screen.", true);
                        }
                    }
                });
                return;
            }
        }
    }

    public final boolean isFrequencyChecked() {
        return this.frequencyChecked;
    }

    /**
     * Runs a script in the loaded page. A dismissed message skips its animation, others start it,
     * and with no WebView nothing happens.
     */
    public final void sendOpenFinishedEvent() {
        if (ObjectUtils.isNull(this.inAppMessageWebView)) {
            return;
        }
        if (this.frequencyChecked) {
            this.logger.i("BaseInAppMessageViewWrapper", "send open finished event. isFrequencyChecked: true", false);
            this.inAppMessageWebView.loadUrl("javascript:window.DfnMessage.removeAnimation()");
            return;
        }
        this.logger.i("BaseInAppMessageViewWrapper", "send open finished event. isFrequencyChecked: false", false);
        this.inAppMessageWebView.loadUrl("javascript:window.DfnMessage.startAnimation()");
    }

    /**
     * Detaches the view from this group and from any other parent first. It closes rather than
     * adding twice if a parent is still attached or the view is already visible.
     */
    public final void addInAppMessageView(Activity activity, ViewGroup viewGroup, InAppMessageWebView inAppMessageWebView) {
        this.logger.d("BaseInAppMessageViewWrapper", "adding inAppMessageView to parentViewGroup", true);
        try {
            viewGroup.removeView(inAppMessageWebView);
            if (ObjectUtils.isNotNull(inAppMessageWebView.getParent())) {
                this.logger.d("BaseInAppMessageViewWrapper", "view's parent is removed. because view already has a parent.", true);
                ((ViewGroup) inAppMessageWebView.getParent()).removeView(inAppMessageWebView);
            }
            // A parent that survives both removals means detaching failed, so the message is
            // closed instead of added.
            if (ObjectUtils.isNotNull(inAppMessageWebView.getParent())) {
                closeWithReason("view already has a parent", false);
            } else if (isDismissible()) {
                closeWithReason("InAppMessage is already shown", false);
            } else {
                // Raises the WebView's elevation only inside a caller-supplied parent, so it draws
                // above siblings there. The content view is left at default z.
                if (ObjectUtils.isNotNull(this.customParentView)) {
                    inAppMessageWebView.setZ(24.0f);
                }
                // The message fills the whole parent.
                viewGroup.addView(inAppMessageWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // ViewAttacher is posted so it runs after the add has been processed on the
                // parent's message queue.
                viewGroup.post(new ViewAttacher(this, inAppMessageWebView, viewGroup, activity));
            }
        } catch (Exception e) {
            // Any failure in detaching, adding or posting ends in a close with redraw false.
            closeWithReason("post(). addInAppMessageViewToViewGroup failed. ", false);
        }
    }
}
