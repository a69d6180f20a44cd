package certs.stubs;

import com.dalronia.zkeylib.ZlibJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stands in for libzkeylib.so (the "zbox" software key box), which does not exist here.
 * init prepares the box's folder in app storage and reports ready; the box holds no keys, so every
 * key operation (import, read, verify, sign, PIN change, numbering) is refused with
 * ZK_ERROR_ZKEYBOX (-3001). Certificates in the NPKI store (KSNative) are not affected.
 */
@Implements(ZlibJni.class)
public class ShadowZlibJni {
    private static final int ZK_ERROR_ZKEYBOX = -3001;
    private static boolean ready;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public static void setZlibMode(int mode) {
    }

    @Implementation
    public static int init(String szIniPath, String szDataPath) {
        ready = szIniPath != null && (new File(szDataPath, "zbox").isDirectory() || new File(szDataPath, "zbox").mkdirs());
        return ready ? 0 : -1;
    }

    @Implementation
    public static boolean isReady() {
        return ready;
    }

    @Implementation
    public static int release() {
        ready = false;
        return 0;
    }

    private static int refuse() {
        ZlibJni.lastError = ZK_ERROR_ZKEYBOX;
        return ZK_ERROR_ZKEYBOX;
    }

    @Implementation public static int vidRandom(byte[] a, byte[] b, byte[] c) { return refuse(); }
    @Implementation public static int signWithHash(byte[] a, byte[] b, byte[] c, byte[] d) { return refuse(); }
    @Implementation public static int cmsSign(byte[] a, byte[] b, byte[] c, byte[] d, byte[] e) { return refuse(); }
    @Implementation public static int cmsSignHash(byte[] a, byte[] b, byte[] c, byte[] d, byte[] e, byte[] f) { return refuse(); }
    @Implementation public static int cmsSignWithSigningTime(byte[] a, byte[] b, byte[] c, byte[] d, byte[] e, byte[] f) { return refuse(); }
    @Implementation public static int cmsSignHashWithSigningTime(byte[] a, byte[] b, byte[] c, byte[] d, byte[] e) { return refuse(); }
    @Implementation public static int importCertAndKey(byte[] a, byte[] b, byte[] c, byte[] d, byte[] e) { return refuse(); }
    @Implementation public static int deletePin(byte[] a, byte[] b) { return refuse(); }
    @Implementation public static int deleteData(byte[] a) { return refuse(); }
    @Implementation public static int getCert(byte[] a, byte[] b) { return refuse(); }
    @Implementation public static int getPriKey(byte[] a, byte[] b, byte[] c) { return refuse(); }
    @Implementation public static int getPrivateKeyDer(byte[] a, byte[] b, byte[] c) { return refuse(); }
    @Implementation public static int userVerify(byte[] a, byte[] b, byte[] c, byte[] d) { return refuse(); }
    @Implementation public static int briefSign(byte[] a, byte[] b, byte[] c, byte[] d) { return refuse(); }
    @Implementation public static int briefSignHash(byte[] a, byte[] b, byte[] c, byte[] d) { return refuse(); }
    @Implementation public static int changePin(byte[] a, byte[] b, byte[] c) { return refuse(); }
    @Implementation public static int cmsSignFile(byte[] a, byte[] b, byte[] c, byte[] d, byte[] e, byte[] f, byte[] g) { return refuse(); }
    @Implementation public static int zenvotroSign(byte[] a, byte[] b, byte[] c, byte[] d, byte[] e) { return refuse(); }
    @Implementation public static int zenvotroSignHash(byte[] a, byte[] b, byte[] c, byte[] d, byte[] e, byte[] f) { return refuse(); }
}
