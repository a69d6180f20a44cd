package com.alvilor.standin;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.alvilor.espider.Engine;
import com.alvilor.espider.EngineInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for libespider.so, the eSpider scraping engine behind {@link Engine}, which does not
 * exist here. Only the calls SKScraper makes are answered. It is a plain engine without site
 * modules: it keeps the licence key, options, thread count and auto-stop it is given, answers the
 * device info from the device, and on startJob runs each job on a worker thread the way the engine
 * drives its host (engineGetJob, then engineGetParam asking for the job's loginInfo / paramInfo /
 * paramExtInfo, which are kept with the job). It holds no module for any site, so it logs in
 * nowhere and sends nothing: each job ends with error SITE_UNREACHABLE and no data. Cancelled jobs
 * end without a result. When the run is over it reports DONE (CANCEL after cancelAll) and, with
 * auto-stop, IDLE (0). getInstatnce is the engine's own, minus System.load of the engine library.
 */
@Implements(Engine.class)
public class ShadowEngine {
    /** The stand-in's own code for "no module for this site, nothing was reached". */
    public static final int SITE_UNREACHABLE = 0x0F01;

    @RealObject private Engine engine;
    private Context context;
    private EngineInterface delegate;
    private String licenseKey;
    private Object[] options;
    private int threadCount = 1;
    private boolean autoStop;
    private volatile int status = Engine.Status.SE_ENGINE_STATUS_IDLE;
    private final Set<Integer> cancelled = new HashSet<>();
    private volatile boolean cancelAll;
    private final HashMap<Integer, String> jobParams = new HashMap<>();

    @Implementation
    protected static Engine getInstatnce(Context c) {
        Engine single = ReflectionHelpers.getStaticField(Engine.class, "single");
        if (single == null) {
            synchronized (Engine.class) {
                single = ReflectionHelpers.getStaticField(Engine.class, "single");
                if (single == null) {
                    single = ReflectionHelpers.callConstructor(Engine.class);
                    ReflectionHelpers.setField(single, "_packageManager", c.getPackageManager());
                    ReflectionHelpers.setField(single, "_appContext", c);
                    ReflectionHelpers.setStaticField(Engine.class, "single", single);
                    ReflectionHelpers.callInstanceMethod(single, "initialization", ClassParameter.from(Context.class, c));
                }
            }
        }
        return single;
    }

    @Implementation
    protected void initialization(Context c) {
        context = c;
    }

    @Implementation
    protected void setDelegate(Object callback) {
        delegate = (EngineInterface) callback;
    }

    @Implementation
    protected void setLicenseKey(String key) {
        licenseKey = key;
    }

    @Implementation
    protected String getLicenseKey() {
        return licenseKey;
    }

    @Implementation
    protected String getVersion() {
        return "espider stand-in";
    }

    @Implementation
    protected String getDeviceInfo(String key) {
        switch (key) {
            case Engine.ENGINE_DEVICE_UNIQUE_ID:
                return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            case Engine.ENGINE_DEVICE_UUID:
                return deviceUuid();
            case Engine.ENGINE_DEVICE_MODEL:
                return Build.MODEL;
            case Engine.ENGINE_DEVICE_USER_NAME:
                return Build.DEVICE;
            case Engine.ENGINE_DEVICE_MANUFACTURER:
                return Build.MANUFACTURER;
            case Engine.ENGINE_DEVICE_OS_NAME:
            case Engine.ENGINE_DEVICE_PLATFORM:
            case Engine.ENGINE_DEVICE_PLATFORM_NAME:
                return "Android";
            case Engine.ENGINE_DEVICE_OS_VERSION:
                return Build.VERSION.RELEASE;
            case Engine.ENGINE_DEVICE_APP_ID:
                return context.getPackageName();
            case Engine.ENGINE_DEVICE_APP_VERSION:
                return ReflectionHelpers.callInstanceMethod(engine, "getPackageVersionName");
            case Engine.ENGINE_DEVICE_LOCALE_NAME:
                return ReflectionHelpers.callInstanceMethod(engine, "getLocalLanguage");
            default:
                return "";
        }
    }

    /** One UUID per install, kept next to the engine's files. */
    private synchronized String deviceUuid() {
        try {
            File f = new File(new File(context.getFilesDir(), "espiderlib"), "uuid");
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
            }
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    @Implementation
    protected boolean setOptions(boolean end, String host, int port, int ipType, String path, int auth, String agent, boolean chain, int timeout) {
        options = new Object[] {end, host, port, ipType, path, auth, agent, chain, timeout};
        return true;
    }

    @Implementation
    protected void setThreadCount(int count) {
        threadCount = count;
    }

    @Implementation
    protected int getThreadCount() {
        return threadCount;
    }

    @Implementation
    protected void setAutoStop(boolean value) {
        autoStop = value;
    }

    @Implementation
    protected boolean getAutoStop() {
        return autoStop;
    }

    @Implementation
    protected int getStatus() {
        return status;
    }

    @Implementation
    protected boolean startEngine() {
        if (delegate == null || status == Engine.Status.SE_ENGINE_STATUS_RUNNING) return false;
        status = Engine.Status.SE_ENGINE_STATUS_INITIALIZED;
        return true;
    }

    @Implementation
    protected boolean stopEngine() {
        if (status == Engine.Status.SE_ENGINE_STATUS_RUNNING) return false;
        status = Engine.Status.SE_ENGINE_STATUS_IDLE;
        return true;
    }

    @Implementation
    protected boolean startJob() {
        if (status != Engine.Status.SE_ENGINE_STATUS_INITIALIZED) return false;
        synchronized (cancelled) {
            cancelled.clear();
            cancelAll = false;
        }
        status = Engine.Status.SE_ENGINE_STATUS_RUNNING;
        delegate.engineStatus(engine, status);
        new Thread(this::run, "espider-standin").start();
        return true;
    }

    private void run() {
        int jobs = delegate.numberOfJobInEngine(engine);
        for (int job = 0; job < jobs && !cancelAll; job++) {
            int thread = job;
            HashMap<String, String> module = delegate.engineGetJob(engine, thread);
            delegate.engineJobStatus(engine, thread, job, Engine.JobStatus.SE_ENGINE_JOB_PREPARE);
            if (module == null) continue;
            jobParams.put(job, delegate.engineGetParam(engine, thread, job,
                    "{\"loginInfo\":{},\"paramInfo\":{},\"paramExtInfo\":{}}", true));
            if (isCancelled(thread)) continue;
            delegate.engineJobStatus(engine, thread, job, Engine.JobStatus.SE_ENGINE_JOB_LOGIN);
            delegate.engineJobPercent(engine, thread, job, 100);
            delegate.engineJobStatus(engine, thread, job, Engine.JobStatus.SE_ENGINE_JOB_END);
            delegate.engineResult(engine, thread, job, SITE_UNREACHABLE, "The site could not be reached.",
                    "espider stand-in: no module for " + module.get(Engine.ENGINE_JOB_ORGANIZATION_KEY)
                            + "/" + module.get(Engine.ENGINE_JOB_MODULECODE_KEY) + ", nothing was sent", null);
        }
        status = cancelAll ? Engine.Status.SE_ENGINE_STATUS_CANCEL : Engine.Status.SE_ENGINE_STATUS_DONE;
        delegate.engineStatus(engine, status);
        if (autoStop) {
            status = Engine.Status.SE_ENGINE_STATUS_IDLE;
            delegate.engineStatus(engine, status);
        }
    }

    private boolean isCancelled(int thread) {
        synchronized (cancelled) {
            return cancelAll || cancelled.contains(thread);
        }
    }

    /** An answer (captcha, SMS number) for a job; kept with the job's parameters. */
    @Implementation
    protected void setParamData(int code, int level, String str) {
        jobParams.put(level, str);
    }

    @Implementation
    protected boolean cancelJobThread(int threadIndex) {
        synchronized (cancelled) {
            cancelled.add(threadIndex);
        }
        return true;
    }

    @Implementation
    protected boolean cancelAll() {
        cancelAll = true;
        return true;
    }

    @Implementation
    protected boolean cancelAllForce() {
        return cancelAll();
    }
}
