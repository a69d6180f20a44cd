/*
 * Static bridge to a native TEE client library: it loads the native libraries once, then wraps
 * native calls for context setup and teardown, session open and close, command invocation and the
 * Mobicore device calls. Public wrappers validate arguments, call a private native method that
 * fills a status holder (MutableInteger or NativeReturn), and turn framework-side failures into
 * TeeException subclasses through errorToException. Status codes from the trusted application are
 * instead returned or raised as TaException. A context from initializeContext is needed before
 * openSession, and a session must be open for invokeCommand.
 */
package com.talnobex.teec4java;

import com.talnobex.components.thpagent.agent.LogLevel;
import com.talnobex.components.thpagent.agent.Logger;
import com.talnobex.components.thpagent.agent.TEEClients;
import com.talnobex.components.thpagent.agent.TEEMode;
import com.talnobex.teec4java.exception.TaException;
import com.talnobex.teec4java.exception.TeeException;
import com.talnobex.teec4java.exception.TeeFrameworkException;
import com.talnobex.teec4java.values.MobicoreRetCodes;
import com.talnobex.teec4java.values.TeeErrors;
import com.talnobex.teec4java.values.TeeOrigin;
import com.talnobex.utils.MutableInteger;

import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Provides a class to open a TEEC Context and a TEEC Session.
 * */
public final class Teec {

    /**
     * {@value}
     */
    private static final String TEEC = "Tee";
    /**
     * {@value}
     */
    private static final String TEEC_JNI = "TeeJni";

    /**
     * Load the library
     */
    static {
        // The first library is loaded before the JNI library; if it is missing, the error is
        // rethrown with a message naming it and keeping the original text, and the JNI library is
        // not loaded.
        try {
            System.loadLibrary(TEEC);
        } catch (UnsatisfiedLinkError e) {
            throw new UnsatisfiedLinkError("Missing lib" + TEEC + " library. Original error:" + e.getMessage());
        }
        System.loadLibrary(TEEC_JNI);
    }

    /**
     * @param talnobexSession the session to close
     */
    public static void closeSession(TalnobexSession talnobexSession) {
        // An address of 0 marks a session already closed, so the native close is skipped.
        if (talnobexSession.getSessionAddress() != 0) {
            closeSession(talnobexSession.getSessionAddress());
        }
    }

    /**
     * Maps a framework return code to the matching TeeFrameworkException subclass, tagged with the
     * failing function name and origin; codes with no case become TEEC_ERROR_UNKNOWN carrying the
     * raw code. The exception is returned, not thrown, so callers write throw
     * errorToException(...).
     */
    private static TeeException errorToException(int TEEC_errorcode, int errorOrigin, String functionCall) {
        // Trusted-application codes cannot be mapped onto this framework table, so callers must
        // route them elsewhere, as openSession does with TaException.
        if (TeeOrigin.fromOrigin(errorOrigin).equals(TeeOrigin.ORIGIN_TRUSTED_APP)) {
            throw new IllegalArgumentException("cannot translate error to exception if its origin is the trusted app");
        }
        switch (TeeErrors.fromReturnCode(TEEC_errorcode)) {
            case TEEC_ERROR_GENERIC:
                return new TeeFrameworkException.TEEC_ERROR_GENERIC(functionCall, errorOrigin);
            case TEEC_ERROR_ACCESS_DENIED:
                return new TeeFrameworkException.TEEC_ERROR_ACCESS_DENIED(functionCall, errorOrigin);
            case TEEC_ERROR_CANCEL:
                return new TeeFrameworkException.TEEC_ERROR_CANCEL(functionCall, errorOrigin);
            case TEEC_ERROR_ACCESS_CONFLICT:
                return new TeeFrameworkException.TEEC_ERROR_ACCESS_CONFLICT(functionCall, errorOrigin);
            case TEEC_ERROR_EXCESS_DATA:
                return new TeeFrameworkException.TEEC_ERROR_EXCESS_DATA(functionCall, errorOrigin);
            case TEEC_ERROR_BAD_FORMAT:
                return new TeeFrameworkException.TEEC_ERROR_BAD_FORMAT(functionCall, errorOrigin);
            case TEEC_ERROR_BAD_PARAMETERS:
                return new TeeFrameworkException.TEEC_ERROR_BAD_PARAMETERS(functionCall, errorOrigin);
            case TEEC_ERROR_BAD_STATE:
                return new TeeFrameworkException.TEEC_ERROR_BAD_STATE(functionCall, errorOrigin);
            case TEEC_ERROR_ITEM_NOT_FOUND:
                return new TeeFrameworkException.TEEC_ERROR_ITEM_NOT_FOUND(functionCall, errorOrigin);
            case TEEC_ERROR_NOT_IMPLEMENTED:
                return new TeeFrameworkException.TEEC_ERROR_NOT_IMPLEMENTED(functionCall, errorOrigin);
            case TEEC_ERROR_NOT_SUPPORTED:
                return new TeeFrameworkException.TEEC_ERROR_NOT_SUPPORTED(functionCall, errorOrigin);
            case TEEC_ERROR_NO_DATA:
                return new TeeFrameworkException.TEEC_ERROR_NO_DATA(functionCall, errorOrigin);
            case TEEC_ERROR_OUT_OF_MEMORY:
                return new TeeFrameworkException.TEEC_ERROR_OUT_OF_MEMORY(functionCall, errorOrigin);
            case TEEC_ERROR_BUSY:
                return new TeeFrameworkException.TEEC_ERROR_BUSY(functionCall, errorOrigin);
            case TEEC_ERROR_COMMUNICATION:
                return new TeeFrameworkException.TEEC_ERROR_COMMUNICATION(functionCall, errorOrigin);
            case TEEC_ERROR_SECURITY:
                return new TeeFrameworkException.TEEC_ERROR_SECURITY(functionCall, errorOrigin);
            case TEEC_ERROR_SHORT_BUFFER:
                return new TeeFrameworkException.TEEC_ERROR_SHORT_BUFFER(functionCall, errorOrigin);
            default:
                return new TeeFrameworkException.TEEC_ERROR_UNKNOWN(functionCall, errorOrigin, TEEC_errorcode);
        }
    }

    public static int finalizeContext(Context context) {
        // A context still in use raises IllegalStateException before the native finalize runs.
        if (!context.isCloseable()) {
            throw new IllegalStateException("this context is still in use");
        }
        return finalizeContext(context.getContext());
    }

    public static Context initializeContext(String name) throws TeeException {
        // Preset to -1 so any value other than success, including a status left unwritten, leads
        // to the exception.
        MutableInteger status = new MutableInteger(-1);
        long context = initializeContext(name, status);
        if (status.value != TeeErrors.TEEC_SUCCESS.getValue()) {
            // The native initializer reports no origin, so the unknown origin is passed.
            throw errorToException(status.value, TeeOrigin.UNKNOWN.getValue(), "TEEC_InitializeContext");
        }
        return new Context(context, name);
    }

    public static int invokeCommand(TalnobexSession session, int commandId, Parameter pt_1, Parameter pt_2,
                                    Parameter pt_3, Parameter optional) throws TeeException {
        if (!session.isOpen()) {
            throw new IllegalStateException("the session is not valid");
        }
        NativeReturn nativeReturn = new NativeReturn();
        // The native call writes status and origin into nativeReturn rather than returning them.
        invokeCommand(session.getSessionAddress(), commandId, pt_1, pt_2, pt_3, optional, nativeReturn);
        // Only results of trusted-application origin reach the caller, so a non-zero status
        // returned here is the application's own code for the caller to check; failures from any
        // other origin are thrown.
        if (!TeeOrigin.ORIGIN_TRUSTED_APP.equals(TeeOrigin.fromOrigin(nativeReturn.origin))) {
            throw errorToException(nativeReturn.status, nativeReturn.origin, "TEEC_InvokeCommand");
        }
        return nativeReturn.status;
    }

    public static TEEClients loadTeec(TEEMode thpMode, android.content.Context context, String teecLibForceLoadPath,
                                      String teeNameForceSelection) {
        // The native loader reports the chosen client as an int, decoded by
        // TEEClients.getTEEClientFromCode.
        int v = loadTeec(thpMode.getValue(), context, teecLibForceLoadPath, teeNameForceSelection);
        return TEEClients.getTEEClientFromCode(v);
    }

    public static McOpenTrustletResponse mcOpenTrustlet(int deviceId, byte[] uuid, ByteBuffer buffer, int timeout,
                                                        int retryAttempts) {
        // Negative values are rejected; zero is accepted, and retryAttempts 0 means a single
        // attempt with no retry.
        if (timeout < 0) {
            throw new IllegalArgumentException((String
                    .format(Locale.US, "invalid value for timeout: %d. Value must be greater than 0", timeout)));
        }
        if (retryAttempts < 0) {
            throw new IllegalArgumentException(String.format(Locale.US,
                    "invalid value for retry attempts: %d. Value must be greater than 0", retryAttempts));
        }
        McOpenTrustletResponse response;
        boolean timeToRetry;
        int attempts = 0;
        do {
            timeToRetry = false;
            response = mcOpenTrustlet(deviceId, uuid, buffer);
            MobicoreRetCodes returnCode = MobicoreRetCodes.fromReturnCode(response.getReturnCode());
            // && binds tighter than ||, so a retry is due on no free instances, or on an
            // invalid-parameter code only when errno is EBUSY; any other code ends the loop at
            // once.
            if (returnCode.equals(MobicoreRetCodes.MC_DRV_ERR_NO_FREE_INSTANCES)
                    || returnCode.equals(MobicoreRetCodes.MC_DRV_ERR_INVALID_PARAMETER)
                    && AndroidErrno.EBUSY.getValue() == response.getErrno()) {
                // With retryAttempts 2 there are at most three native calls, each retry coming
                // after a sleep of timeout milliseconds; the last response is returned whatever
                // its code.
                if (attempts < retryAttempts) {
                    timeToRetry = true;
                    Thread.yield();
                    attempts++;
                    try {
                        Thread.sleep(timeout);
                    } catch (InterruptedException e) {
                        // An interrupt cuts the sleep short but the retry still happens; the
                        // interrupt flag is restored for callers.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        } while (timeToRetry);
        return response;
    }

    private static TalnobexSession openSession(boolean managedContext, Context context, byte[] uuid, Logger log)
            throws TeeException {
        // A context address of 0 means the native context was never initialized.
        if (context == null || context.getContext() == 0) {
            throw new IllegalArgumentException("the context is not valid");
        }
        // The UUID must be exactly 16 bytes, the binary size of a UUID.
        if (uuid == null || uuid.length != 16) {
            throw new IllegalArgumentException("the uuid is not a valid UUIDv5");
        }
        NativeReturn nativeReturn = new NativeReturn();
        long session = openSession(context.getContext(), uuid, nativeReturn);
        // The session receives the managed flag so it knows whether to close the context or only
        // release it.
        if (nativeReturn.status == TeeErrors.TEEC_SUCCESS.getValue()) {
            return new TalnobexSession(managedContext, context, session, uuid, log);
        } else if (nativeReturn.origin == TeeOrigin.ORIGIN_TRUSTED_APP.getValue()) {
            throw new TaException(
                    String.format("unable to open session. The TA returned %08X", nativeReturn.status), nativeReturn.status);
        } else {
            throw errorToException(nativeReturn.status, nativeReturn.origin, "TEEC_OpenSession");
        }
    }

    public static void setLogLevel(LogLevel logLevel) {
        setLogLevel(logLevel.getLevel());
    }

    public static TalnobexSession openSession(Context context, byte[] uuid, Logger log) throws TeeException {
        // The caller keeps ownership of the context; the session only holds a reference on it.
        return openSession(false, context, uuid, log);
    }

    public static TalnobexSession openSession(String name, byte[] uuid, Logger log) throws TeeException {
        // The context created here belongs to the returned session and is closed when the session
        // closes. If the session cannot be opened, the context is finalized here.
        Context context = Context.newInstance(name);
        // Set only after openSession returns, so the finally block sees false exactly when an
        // exception is propagating.
        boolean opened = false;
        try {
            TalnobexSession session = openSession(true, context, uuid, log);
            opened = true;
            return session;
        } finally {
            if (!opened) {
                context.close();
            }
        }
    }

    private native static void setLogLevel(int level);

    private native static int closeSession(long session);

    public static TEEClients doFallback() {
        // The native result code is decoded the same way as loadTeec's.
        int code = fallback();
        return TEEClients.getTEEClientFromCode(code);
    }

    private native static int fallback();

    /**
     * @param context the address of the context
     * @return the finalize return code
     */
    private native static int finalizeContext(long context);

    /**
     * @return a valid memory address of the context
     */
    private native static long initializeContext(String name, MutableInteger statusFld);

    private native static void invokeCommand(long session, int commandId, Parameter pt_1, Parameter pt_2, Parameter pt_3,
                                             Parameter extension, NativeReturn status);

    private native static int loadTeec(int mode, android.content.Context context, String teecLibForceLoadPath,
                                       String teeNameForceSelection);

    public native static int mcCloseDevice(int deviceId);

    public native static int mcCloseSession(int deviceId, int sessionId);

    public native static int mcNotify(int deviceId, int sessionId);

    public native static int mcOpenDevice(int deviceId);

    /**
     * Raw single attempt; the public mcOpenTrustlet wraps it with validation and retries.
     */
    private native static McOpenTrustletResponse mcOpenTrustlet(int deviceId, byte[] uuid, ByteBuffer buffer);

    public native static int mcWaitNotification(int deviceId, int sessionId, int timeout);

    /**
     *
     * @param context
     *            the address of the context
     * @param uuid
     *            the uuid of the trusted application
     * @param nativeReturn
     *            the tuple of return status
     * @return the native address of the session or 0
     */
    private native static long openSession(long context, byte[] uuid, NativeReturn nativeReturn);

    public native static void registerPlatformContext(android.content.Context context);
}
