package com.talnobex.standin;

import com.talnobex.teec4java.McOpenTrustletResponse;
import com.talnobex.teec4java.MemoryReference;
import com.talnobex.teec4java.NativeReturn;
import com.talnobex.teec4java.Parameter;
import com.talnobex.teec4java.Teec;
import com.talnobex.teec4java.values.MobicoreRetCodes;
import com.talnobex.teec4java.values.TeeErrors;
import com.talnobex.teec4java.values.TeeOrigin;
import com.talnobex.utils.MutableInteger;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native TEE client libraries libTee / libTeeJni behind {@link Teec}: the JNI
 * calls are answered by {@link StandInKinibiTee}, a plain model of a Kinibi TEE with its loader
 * (LTA) and security-domain (SDTA) trusted apps.
 */
@Implements(Teec.class)
public class ShadowTeec {

    @Implementation
    protected static void registerPlatformContext(android.content.Context context) {
    }

    @Implementation
    protected static void setLogLevel(int level) {
    }

    @Implementation
    protected static int loadTeec(int mode, android.content.Context context, String libPath, String teeName) {
        return StandInKinibiTee.get().load(mode);
    }

    @Implementation
    protected static int fallback() {
        return StandInKinibiTee.get().fallback();
    }

    @Implementation
    protected static long initializeContext(String name, MutableInteger status) {
        status.value = TeeErrors.TEEC_SUCCESS.getValue();
        return StandInKinibiTee.get().newHandle();
    }

    @Implementation
    protected static int finalizeContext(long context) {
        return TeeErrors.TEEC_SUCCESS.getValue();
    }

    @Implementation
    protected static long openSession(long context, byte[] uuid, NativeReturn nativeReturn) {
        if (StandInKinibiTee.get().hasTrustedApp(uuid)) {
            nativeReturn.status = TeeErrors.TEEC_SUCCESS.getValue();
            nativeReturn.origin = TeeOrigin.ORIGIN_TRUSTED_APP.getValue();
            return StandInKinibiTee.get().newHandle();
        }
        nativeReturn.status = TeeErrors.TEEC_ERROR_ITEM_NOT_FOUND.getValue();
        nativeReturn.origin = TeeOrigin.ORIGIN_TEE.getValue();
        return 0;
    }

    @Implementation
    protected static int closeSession(long session) {
        return TeeErrors.TEEC_SUCCESS.getValue();
    }

    @Implementation
    protected static void invokeCommand(long session, int commandId, Parameter p1, Parameter p2, Parameter p3,
                                        Parameter p4, NativeReturn nativeReturn) {
        // Unlike a real client call, which passes the session and all four parameters to its
        // trusted app, this stub ignores the session, p3 and p4, and hands p1 and p2, cast to
        // memory references, to the modelled SDTA.
        nativeReturn.status = StandInKinibiTee.get().invokeSdta(commandId, (MemoryReference) p1, (MemoryReference) p2);
        nativeReturn.origin = TeeOrigin.ORIGIN_TRUSTED_APP.getValue();
    }

    @Implementation
    protected static int mcOpenDevice(int deviceId) {
        return MobicoreRetCodes.MC_DRV_OK.getErrorCode();
    }

    @Implementation
    protected static int mcCloseDevice(int deviceId) {
        return MobicoreRetCodes.MC_DRV_OK.getErrorCode();
    }

    @Implementation
    protected static McOpenTrustletResponse mcOpenTrustlet(int deviceId, byte[] binary, ByteBuffer buffer) {
        return McOpenTrustletResponse.success(StandInKinibiTee.get().openTrustlet(binary, buffer), deviceId);
    }

    @Implementation
    protected static int mcNotify(int first, int second) {
        StandInKinibiTee.get().notifyTrustlet();
        return MobicoreRetCodes.MC_DRV_OK.getErrorCode();
    }

    @Implementation
    protected static int mcWaitNotification(int first, int second, int timeout) {
        // The MobiCore driver blocks until the trustlet notifies or the timeout ends, but this
        // stub returns the preset result at once.
        return StandInKinibiTee.get().waitNotificationResult;
    }

    @Implementation
    protected static int mcCloseSession(int first, int second) {
        return MobicoreRetCodes.MC_DRV_OK.getErrorCode();
    }
}
