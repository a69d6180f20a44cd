package common;

import android.content.Context;

import com.telsarix.usim.interfaces.AuthJOB;
import com.telsarix.v3mobileplus.smartauth.SAAuthInterface;

import java.util.UUID;

/**
 * The SmartAuth state that the screens and the service report: the device's registration status
 * (read from AuthManager, where the registration flow keeps it) and the current session: an id and
 * a start time made when the session begins, the key of the authentication in progress and the
 * user's name as the sign-in service gave them.
 */
public class SmartAuthManager {
    /** The authenticator's SmartAuth provider and its phone authentication (which carries the code). */
    private static final int PROVIDER_SMARTAUTH = 1;
    private static final int AUTH_PHONE = 2;
    private static SmartAuthManager instance = null;

    private final Context context;
    private String sessionId;
    private long sessionTime;
    private String authKey = "";
    private String userName = "";

    private SmartAuthManager(Context context) {
        // The application context keeps the singleton from holding a screen.
        this.context = context.getApplicationContext();
        // A session exists from first use, so the session id and time are never null.
        newSession();
    }

    /**
     * Synchronized so the screen and the service get one instance. Only the first caller's context
     * is used.
     */
    public static synchronized SmartAuthManager getInstance(Context context) {
        if (instance == null) {
            instance = new SmartAuthManager(context);
        }
        return instance;
    }

    public static SmartAuthManager from(Context context) {
        return getInstance(context);
    }

    /** The one-time code of the device's authenticator, as the screen and the push notification show it. */
    public static String getAuthCode() {
        return SAAuthInterface.getInstance().buildAuthInfo(PROVIDER_SMARTAUTH, AUTH_PHONE).getCode();
    }

    /**
     * 1 registered, 0 not registered (none or unregistered), -1 registration failed, 2 registering.
     */
    public int getStatus() {
        int state = AuthManager.getInstance().checkRegistered(context, AuthJOB.REG_NONE.getJobId());
        if (state == AuthJOB.REG_OK.getJobId()) {
            return 1;
        } else if (state == AuthJOB.REG_FAIL.getJobId()) {
            return -1;
        } else if (state == AuthJOB.REG_ING.getJobId()) {
            return 2;
        }
        // Any state other than the three mapped counts as 0.
        return 0;
    }

    /** Starts a new session: a new id and start time, no authentication in progress. */
    void newSession() {
        sessionId = UUID.randomUUID().toString();
        sessionTime = System.currentTimeMillis();
        // Only the key is cleared. The user name stays until setAuth() replaces it.
        authKey = "";
    }

    /** The authentication the sign-in service opened in this session, and whose it is. */
    void setAuth(String authKey, String userName) {
        // null is stored as "", so the getters never return null.
        this.authKey = authKey != null ? authKey : "";
        this.userName = userName != null ? userName : "";
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getSessionTime() {
        return sessionTime;
    }

    public String getAuthKey() {
        return authKey;
    }

    public String getUserName() {
        return userName;
    }
}
