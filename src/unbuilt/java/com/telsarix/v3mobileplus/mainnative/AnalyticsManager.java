package com.telsarix.v3mobileplus.mainnative;

import android.content.Context;

import com.igaworks.dfinery.internal.banner2.a_2;
import com.igaworks.dfinery.internal.banner2.b;
import com.igaworks.dfinery.internal.banner2.g;
import com.igaworks.dfinery.internal.banner2.h;

import java.util.ArrayList;

public class AnalyticsManager implements b {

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
    public a_2 tracker = null;
    public ArrayList<EventListener> listeners = new ArrayList<EventListener>();

    public h service = null;

    public static volatile AnalyticsManager instance;

    public int state = 0;

    public String tag = AnalyticsManager.class.getSimpleName();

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

    public AnalyticsManager(Context context) {
        this.context = context;
        tracker = a_2.b(context);
        service = new h(this.context);
        service.t1(this);
    }

    public void release() {
        g.E().o();
        if (tracker != null) {
            tracker.a();
            tracker = null;
        }
    }

    public int getState() { return state; }

    public void removeListener(EventListener listener) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) == listener) {
                listeners.remove(i);
                return;
            }
        }
    }

    @Override
    public void e(int response, int requestId, String errorMessage, String warnMessage) {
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

    public void trackEvent(int type, String key , String value) {
        if (service != null) {
            service.N0(type, key, value);
        }
    }


    public void sendEvent(int requestId, String adId) {
        if (service != null) {
            service.O0(requestId, adId);
        }
    }

    public void sendValue(int requestId, String adId, String value) {
        if (service != null) {
            service.R0(requestId, adId, value);
        }
    }

    public void sendData(int requestId, String key, String value) {
        if (service != null) {
            service.T0(requestId, key, value);
        }
    }

    public void sendSetting(int requestId, String key) {
        if (service != null) {
            service.U0(requestId, key);
        }
    }

    public void sendUserProperty(int requestId, String key) {
        if (service != null) {
            service.Z0(requestId, key);
        }
    }

    public void setConsent(boolean check) {
        if (service != null) {
            service.c1(check);
        }
    }

    public void setPushEnabled(boolean check) {
        if (service != null) {
            service.a1(check);
        }
    }

    public void logEvent(String screen, String name, String description, long maxInterval) {
        if (tracker != null) {
            tracker.c(screen, name, description, maxInterval);
        }
    }

    public void setState(int state) { this.state = state;}

    public void addListener(EventListener listener) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) == listener) {
                return;
            }
        }
        listeners.add(listener);
    }
}
