/*
 * Caches ATSC policies by key in a map guarded by the instance's monitor and fills it from the
 * policy server over HTTP. requestPolicy answers from the cache or downloads on a new thread and
 * reports through a listener. For this app's own package, startInAppDownload starts one background
 * download and publishes a latch. getInAppPolicy waits on that latch for at most ten seconds and
 * then reads whatever the cache holds. reset empties the cache and forgets the latch, so the next
 * start downloads again.
 */
package com.telsarix.enginesdk;

import android.content.Context;

import com.telsarix.enginesdk.atsc.AtscPolicy;
import com.telsarix.enginesdk.atsc.PolicyListener;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Downloads and keeps the ATSC policies (per licence/package) from the policy server. The app's own
 * policy ("in-app") is fetched in the background and waited for by scans that need it.
 */
public class PolicyManager {
    public static final String TAG = "PolicyManager";
    public static final PolicyManager instance = new PolicyManager();
    /**
     * Upper bound, in seconds, on how long getInAppPolicy blocks.
     */
    public static final long IN_APP_WAIT_SECONDS = 10;

    /**
     * Read and written only inside code synchronized on this instance.
     */
    public final Map<String, AtscPolicy> policies = new HashMap<>();
    /**
     * Non-null while an in-app download runs or after one succeeded. It is set back to null on
     * failure so a later start retries.
     */
    public CountDownLatch inAppLatch = null;
    public String inAppKey = null;

    public static PolicyManager getInstance() {
        return instance;
    }

    public synchronized AtscPolicy getPolicy(String key) {
        return key == null ? null : policies.get(key);
    }

    public synchronized void reset() {
        policies.clear();
        inAppLatch = null;
        inAppKey = null;
    }

    /** The policy from the server, or null when there is no server or it fails. */
    public AtscPolicy download(String key) {
        // With no domain configured nothing is downloaded, and callers get null just as for a
        // failure.
        String domain = DomainInfoManager.getAtscDomain();
        if (domain == null || key == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            // The key is URL-encoded into the mpl query parameter, for example key "a b" becomes
            // "a+b".
            conn = (HttpURLConnection) new URL(domain + "/policy.jsp?mpl=" + URLEncoder.encode(key, "UTF-8")).openConnection();
            // Ten seconds bound the connect step, and ten more bound each wait for data.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any other status returns null and leaves the cache as it was.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            byte[] body = com.talnobex.utils.IOUtils.inputStreamToByteArray(in);
            in.close();
            // A parse error lands in the catch below, so a bad body never replaces a cached
            // policy.
            AtscPolicy policy = AtscPolicy.parse(key, new JSONObject(new String(body, "UTF-8")));
            // Only the map write is locked. The network work runs unlocked, so getPolicy callers
            // are not held up by a download.
            synchronized (this) {
                policies.put(key, policy);
            }
            return policy;
        } catch (Exception e) {
            SDKLogger.writeAuxLog(TAG, "policy download failed " + e);
            return null;
        } finally {
            if (conn != null) {
                // disconnect runs on every path, including the early returns above.
                conn.disconnect();
            }
        }
    }

    /** Starts the download; the listener gets 0 and the policy, or -1. Returns 1 (started). */
    public int requestPolicy(final String key, final PolicyListener listener, TraceManager locks, boolean force) {
        AtscPolicy cached = getPolicy(key);
        // force skips the cache. Without it, a cached policy is reported synchronously on the
        // caller's thread.
        if (cached != null && !force) {
            if (listener != null) {
                listener.onPolicyResult(0, cached);
            }
            return 1;
        }
        // The listener is called on this new thread, not the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AtscPolicy policy = download(key);
                if (listener != null) {
                    listener.onPolicyResult(policy != null ? 0 : -1, policy);
                }
            }
        }, TAG).start();
        // Always 1; the outcome arrives only through the listener.
        return 1;
    }

    /** Starts fetching this app's own policy unless it is already there or on its way. */
    public synchronized void startInAppDownload() {
        Context context = SDKManager.getContext();
        // A non-null latch means a download is running or has already succeeded, so repeat calls
        // start nothing.
        if (context == null || inAppLatch != null) {
            return;
        }
        inAppKey = context.getPackageName();
        final CountDownLatch latch = new CountDownLatch(1);
        inAppLatch = latch;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (download(inAppKey) == null) {
                        synchronized (PolicyManager.this) {
                            // Clears the latch only if it still belongs to this run, since reset
                            // or a newer start may have replaced it.
                            if (inAppLatch == latch) {
                                inAppLatch = null;
                            }
                        }
                    }
                } finally {
                    // Counted down in finally so waiters wake even when the download fails or
                    // throws.
                    latch.countDown();
                }
            }
        }, TAG).start();
    }

    /** Waits (up to 10 s) for the in-app policy. */
    public AtscPolicy getInAppPolicy() {
        CountDownLatch latch;
        synchronized (this) {
            // The latch is read under the lock but awaited outside it. Otherwise the download
            // thread's synchronized put would wait for the lock until the wait timed out.
            latch = inAppLatch;
        }
        if (latch != null) {
            try {
                // On timeout or interrupt the wait just ends. The result is then whatever is
                // cached, possibly null.
                latch.await(IN_APP_WAIT_SECONDS, TimeUnit.SECONDS);
            } catch (InterruptedException ignore) {
            }
        }
        return getPolicy(inAppKey);
    }
}
