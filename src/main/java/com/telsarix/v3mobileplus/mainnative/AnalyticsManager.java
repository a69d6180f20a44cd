/*
 * Wraps a session tracker and an ad manager behind one process-wide instance, forwarding ad
 * clicks, page views, layer refreshes and screen events to them and skipping each call when its
 * target is null. The constructor registers the instance as the ad manager's listener, so ad
 * results arrive in onResult, which maps each response code to one EventListener callback on every
 * registered listener, in the order they were registered.
 */
package com.telsarix.v3mobileplus.mainnative;

import android.content.Context;

import com.igaworks.dfinery.internal.banner2.ActionCache;
import com.igaworks.dfinery.internal.banner2.AdManager;
import com.igaworks.dfinery.internal.banner2.ResultListener;
import com.igaworks.dfinery.internal.banner2.SessionTracker;

import java.util.ArrayList;

public class AnalyticsManager implements ResultListener {

    /**
     * Callbacks fanned out by onResult, where category is the integer parsed from its errorMessage
     * argument.
     */
    public interface EventListener {
        void onResult(int type, int category, String error);
        void onError(int type, int category, String error);
        void onWarning(int type, int category, String warning);
        void onCancel(int type);
        void onDismiss(int type);
        void onSessionStart(int identity);
        void onSessionEnd(int identity);
    }

    public Context context = null;
    public SessionTracker tracker = null;
    public ArrayList<EventListener> listeners = new ArrayList<EventListener>();

    public AdManager service = null;

    public static volatile AnalyticsManager instance;

    public int state = 0;

    public String tag = AnalyticsManager.class.getSimpleName();

    /**
     * Double-checked locking: the volatile read skips the lock once the instance exists, and the
     * second check stops two threads that both saw null from each building one. Only the
     * application context is kept, so an Activity passed in is not held by the singleton.
     */
    public static AnalyticsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                if (instance == null) {
                    instance = new AnalyticsManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The ad manager is created first and then given this object as its listener, so its results
     * reach onResult from then on.
     */
    public AnalyticsManager(Context context) {
        this.context = context;
        tracker = SessionTracker.getInstance(context);
        service = new AdManager(this.context);
        service.setListener(this);
    }

    /**
     * Drops the tracker after clearing the action cache and carrier info, so logEvent becomes a
     * no-op while the ad manager and listeners keep working.
     */
    public void release() {
        ActionCache.getInstance().reset();
        if (tracker != null) {
            tracker.resetCarrierInfo();
            tracker = null;
        }
    }

    public int getState() { return state; }

    /**
     * Matches by reference and removes only the first match; an unknown listener leaves the list
     * unchanged.
     */
    public void removeListener(EventListener listener) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) == listener) {
                listeners.remove(i);
                return;
            }
        }
    }

    /**
     * Codes 34 to 40 each select one callback and any other code is ignored. For 36, 37 and 38
     * errorMessage must be a decimal integer, or Integer.parseInt throws before the first listener
     * is called; e.g. 37 with "5" calls onError(requestId, 5, warnMessage).
     */
    @Override
    public void onResult(int response, int requestId, String errorMessage, String warnMessage) {
        switch (response) {
            case 34:
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onSessionStart(requestId);
                }
                break;
            case 35:
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onCancel(requestId);
                }
                break;
            case 36:
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onResult(requestId, Integer.parseInt(errorMessage), warnMessage);
                }
                break;
            case 37:
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onError(requestId, Integer.parseInt(errorMessage), warnMessage);
                }
                break;
            case 38:
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onWarning(requestId, Integer.parseInt(errorMessage), warnMessage);
                }
                break;
            case 39:
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onDismiss(requestId);
                }
                break;
            case 40:
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onSessionEnd(requestId);
                }
                break;
            default:
                break;
        }
    }

    public void sendAdClick(int type, String key , String value) {
        if (service != null) {
            service.sendAdClick(type, key, value);
        }
    }


    public void logAdPageview(int requestId, String adId) {
        if (service != null) {
            service.logAdPageview(requestId, adId);
        }
    }

    public void sendBannerClick(int requestId, String adId, String value) {
        if (service != null) {
            service.sendBannerClick(requestId, adId, value);
        }
    }

    public void sendContentsClick(int requestId, String key, String value) {
        if (service != null) {
            service.sendContentsClick(requestId, key, value);
        }
    }

    public void logBannerPageview(int requestId, String key) {
        if (service != null) {
            service.logBannerPageview(requestId, key);
        }
    }

    public void logContentsPageview(int requestId, String key) {
        if (service != null) {
            service.logContentsPageview(requestId, key);
        }
    }

    public void refreshAdLayerCached(boolean check) {
        if (service != null) {
            service.refreshAdLayerCached(check);
        }
    }

    public void refreshAdLayer(boolean check) {
        if (service != null) {
            service.refreshAdLayer(check);
        }
    }

    public void logEvent(String screen, String name, String description, long maxInterval) {
        if (tracker != null) {
            tracker.trackEvent(screen, name, description, maxInterval);
        }
    }

    public void setState(int state) { this.state = state;}

    /**
     * A listener already registered by reference is skipped, so it is never notified twice for one
     * result.
     */
    public void addListener(EventListener listener) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) == listener) {
                return;
            }
        }
        listeners.add(listener);
    }
}
