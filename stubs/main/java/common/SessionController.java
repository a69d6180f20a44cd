package common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.igaworks.dfinery.internal.web.DeviceUtil;
import com.telsarix.v3mobileplus.smartauth.SAAuthInterface;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Stands in for the SmartAuth SDK's session controller: the client of the SmartAuth server's
 * authentication protocol (sign-in service), which is not in the build. It reaches no server.
 * It checks what the device itself can tell (network up, SmartAuth registration as AuthManager keeps
 * it) and reports that to its listeners; a push registration is answered only for a registered
 * device, with the user values of the device's authenticator (SAAuthInterface) and a local session
 * token; no verification image or authentication result ever comes from the server. Events are
 * written to the log instead of being reported.
 */
public class SessionController {
    private static final String TAG = "SessionController";
    /** Result code of an authentication that could not reach the server: no network. */
    public static final int ERROR_NETWORK = 7805;
    /** Result code of a push registration on a device that is not registered. */
    public static final int ERROR_NOT_REGISTERED = 7851;

    /** What the screen is told about the device and the session. */
    public interface Listener {
        void onSimStatus(boolean isEnabled, int errorCode);
        void onNetworkStatus(boolean isEnabled, int errorCode);
        void onClosed();
        void onServerError(int code, String message);
        void onDeviceError(int code, String message);
        void onModeChanged(int mode);
        void onCancel();
        void onRegisterResult(int resultCode, String errorCode, String errorString, String authUrl, String token, String id, String name, String phone);
        void onImageReceived(byte[] imageData);
        void onNotifyStep(int step);
        void onCancelRequested(int arg1);
        void onProgress(int arg1);
        void onResultRequested(int arg1);
        void onAuthResult(boolean isSuccess, int errorCode, String errorText, String errorMessage);
        void onStatusChanged(int newStatus, String text);
        void onItemsChanged(int dataCount);
        void onCountChanged(int dataCount);
        void onAdItemResult(int position, int result, String itemName);
    }

    private static SessionController instance = null;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<Listener> listeners = new ArrayList<>();

    private SessionController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SessionController getInstance(Context context) {
        if (instance == null) {
            instance = new SessionController(context);
        }
        return instance;
    }

    public boolean isReady() {
        return true;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void release() {
        listeners.clear();
    }

    /** 4 while an authentication runs; none runs here. */
    public int getStatus() {
        return 0;
    }

    public int getMode() {
        return 0;
    }

    public int getPhase() {
        return 0;
    }

    public int getCheckState() {
        return 0;
    }

    public void resetSession() {
        SmartAuthManager.getInstance(context).newSession();
    }

    public void setStartOnLaunch(boolean start) {
        if (start) {
            checkDevice();
        }
    }

    public void setWaiting(boolean wait) {
        if (!wait) {
            checkDevice();
        }
    }

    public void logEvent(String category, String action, String label, long time) {
        Log.i(TAG, category + " " + action + " " + label + " " + time);
    }

    /**
     * Answers the push's registration request: a registered device gets its authenticator's user
     * values and a local session token, any other device the not-registered result.
     */
    public int requestRegistration(String pushTime, String pushData) {
        final boolean registered = SmartAuthManager.getInstance(context).getStatus() == 1;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : new ArrayList<>(listeners)) {
                    if (registered) {
                        SAAuthInterface auth = SAAuthInterface.getInstance();
                        String token = UUID.randomUUID().toString();
                        String name = auth.getAuthValue(2);
                        SmartAuthManager.getInstance(context).setAuth(token, name);
                        l.onRegisterResult(0, null, null, null, token, auth.getAuthValue(3), name, auth.getAuthValue(5));
                    } else {
                        l.onRegisterResult(-1, String.valueOf(ERROR_NOT_REGISTERED), null, null, null, null, null, null);
                    }
                }
            }
        });
        return 0;
    }

    /** The server would send the verification image; none comes without it. */
    public void requestVerify(String token) {
    }

    public void sendInput(String token, String input) {
    }

    public void cancelAuth(String token) {
        SmartAuthManager.getInstance(context).setAuth(null, null);
    }

    public void prepareAuth() {
        checkDevice();
    }

    public void requestAuth() {
        checkDevice();
    }

    public void retryAuth() {
        checkDevice();
    }

    public void startServiceAuth() {
        checkDevice();
    }

    public void finishTo(Activity activity) {
    }

    public void exitTo(Activity activity) {
    }

    /** Reports the network, then whether the device is registered for SmartAuth. */
    private void checkDevice() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean connected = DeviceUtil.isNetworkAvailable(context);
                boolean registered = SmartAuthManager.getInstance(context).getStatus() == 1;
                for (Listener l : new ArrayList<>(listeners)) {
                    if (!connected) {
                        l.onNetworkStatus(false, ERROR_NETWORK);
                    } else {
                        l.onNetworkStatus(true, -1);
                        l.onSimStatus(registered, -1);
                    }
                }
            }
        });
    }
}
