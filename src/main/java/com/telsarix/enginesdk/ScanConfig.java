package com.telsarix.enginesdk;

import android.os.Handler;

/**
 * Several flags are stored as int: signatureEnabled and cacheEnabled hold 1 or 0, enabled is
 * tested with == 1 and signatureEnabled with > 0.
 */
@SuppressWarnings({"WeakerAccess"})
public class ScanConfig {

    public int enabled;
    public Handler handler;
    public boolean debug;
    public int timeoutSeconds;
    public String[] dataFiles;
    public int errorCode;
    // Set only while SymbolChecker.verifySymbols fills in the symbol table, and reset to null
    // after that.
    public static ScanConfig instance;
    public boolean fastMode;
    public int runMode;
    public int offsetX;
    public int offsetY;
    public int signatureEnabled;
    public String randomString;
    public int waitMillis;
    public Runnable timeoutTask;
    public String sessionId;
    public int cacheEnabled;
    public String[] excludedPaths;
    public int retryCount;

    // True only for runMode 1, which is the Builder default. Any other value, including the 0 left
    // by the no-argument constructor, reads as false.
    public boolean isRunMode() {
        return this.runMode == 1;
    }

    public Runnable getTimeoutTask() {
        return this.timeoutTask;
    }

    public int getWaitMillis() {
        return this.waitMillis;
    }

    // Any positive value counts as enabled. The Builder only ever stores 1 or 0.
    public boolean isSignatureEnabled() {
        return this.signatureEnabled > 0;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public String getRandomString() {
        return this.randomString;
    }

    public boolean isDebug() {
        return this.debug;
    }

    // Only the value 1 counts. The Builder stores 1 when verification is enabled, which is its
    // default.
    public boolean isEnabled() {
        return this.enabled == 1;
    }

    public Handler getHandler() {
        return this.handler;
    }

    public int getTimeoutSeconds() {
        return this.timeoutSeconds;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    // The offsets are kept only while isEnabled() is true. Otherwise both are forced to 0, so
    // offsets set while disabled are dropped rather than saved.
    public void setOffsets(int offsetX, int offsetY) {
        if (this.isEnabled()) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
        else {
            this.offsetX = 0;
            this.offsetY = 0;
        }
    }

    static {
        ScanConfig.instance = null;
    }

    // Fields not set from the builder take the defaults below. fastMode is set to true here but
    // always overwritten by builder.fastMode, which defaults to false.
    public ScanConfig(Builder builder) {
        this.fastMode = true;
        this.cacheEnabled = 0;
        this.excludedPaths = null;
        this.offsetX = 0;
        this.offsetY = 0;
        this.sessionId = null;
        this.retryCount = 0;
        this.handler = builder.handler;
        this.debug = builder.debug;
        this.timeoutSeconds = builder.timeoutSeconds;
        this.dataFiles = builder.dataFiles;
        this.runMode = builder.runMode;
        this.signatureEnabled = (builder.signatureEnabled ? 1 : 0);
        this.randomString = builder.randomString;
        this.waitMillis = builder.waitMillis;
        this.timeoutTask = builder.timeoutTask;
        this.fastMode = builder.fastMode;
        // A builder-made config always starts with error code -17. The no-argument constructor
        // leaves it at 0.
        this.errorCode = -17;
        this.enabled = (builder.verifyEnabled ? 1 : 0);
        this.sessionId = builder.sessionId;
        this.cacheEnabled = (builder.cacheEnabled ? 1 : 0);
        this.excludedPaths = builder.excludedPaths;
        this.retryCount = builder.retryCount;
    }

    // This constructor leaves every field not listed at its Java default: runMode 0, enabled 0 and
    // errorCode 0. Because of that, isRunMode() and isEnabled() both return false.
    public ScanConfig() {
        this.fastMode = true;
        this.cacheEnabled = 0;
        this.excludedPaths = null;
        this.offsetX = 0;
        this.offsetY = 0;
        this.sessionId = null;
        this.retryCount = 0;
    }

    // Builder 클래스
    public static class Builder {
        public Handler handler;
        public boolean debug;
        public int timeoutSeconds;
        public String[] dataFiles;
        public int runMode;
        public boolean signatureEnabled;
        public String randomString;
        public int waitMillis;
        public Runnable timeoutTask;
        public boolean fastMode;
        public boolean verifyEnabled;
        public String sessionId;
        public boolean cacheEnabled;
        public String[] excludedPaths;
        public int retryCount;

        /**
         * Defaults are run mode 1, verification on, signatures off, timeout 600 s and wait 10000
         * ms. Fields without a setter can only be changed through their public field.
         */
        public Builder() {
            this.debug = false;
            this.timeoutSeconds = 600;
            this.dataFiles = null;
            this.runMode = 1;
            this.signatureEnabled = false;
            this.randomString = null;
            this.waitMillis = 10000;
            this.timeoutTask = null;
            this.fastMode = false;
            this.verifyEnabled = true;
            this.sessionId = null;
            this.cacheEnabled = false;
            this.excludedPaths = null;
            this.retryCount = 0;
        }

        /**
         * Signature mode needs a random string, a handler and a timeout task. Each missing one is
         * reported separately, in that order. Without signature mode, none of them is checked.
         */
        public ScanConfig build() throws InstantiationException {
            if (this.signatureEnabled) {
                if (this.randomString == null) {
                    throw new InstantiationException("random is null for signature, set random string");
                }
                if (this.handler == null) {
                    throw new InstantiationException("handler is null for signature, set handler");
                }
                if (this.timeoutTask == null) {
                    throw new InstantiationException("timeOutRunnable is null for signature, set timeOutRunnable");
                }
            }
            return new ScanConfig(this);
        }

        public Builder setVerifyEnabled(boolean enabled) {
            this.verifyEnabled = enabled;
            return this;
        }

        public Builder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public Builder setFastMode(boolean enable) {
            this.fastMode = enable;
            return this;
        }

        /**
         * The value is clamped to the range 5 to 600 seconds. For example, 3 becomes 5, 900
         * becomes 600, and 120 stays 120.
         */
        public Builder setTimeoutSeconds(int timeoutSeconds) {
            //noinspection MagicConstant
            if (timeoutSeconds < 5) {
                this.timeoutSeconds = 5;
            }
            else {
                //noinspection MagicConstant
                if (timeoutSeconds > 600) {
                    this.timeoutSeconds = 600;
                }
                else {
                    this.timeoutSeconds = timeoutSeconds;
                }
            }
            return this;
        }

        public Builder setRandomString(String randomString) {
            this.randomString = randomString;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }
    }
}
