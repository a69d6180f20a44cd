/*
 * Holds the inputs for an authentication request: license number, profile directory, timeout,
 * country code, a JSON requestor string and a server selector. Builder checks the required fields
 * and that the directory is writable before creating an instance, though the public no-arg
 * constructor and public fields allow values that skip those checks. getRequestorField parses
 * originalRequestor on every call, and getShortName uses its "name" and "type" keys to build a
 * length-limited label.
 */
package com.telsarix.enginesdk.update;

import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SDKUtils;

import java.io.File;

import org.json.JSONObject;

public class AuthParams {
    public String licenseNum;
    public String profileDirPath;
    /**
     * Set by a field initializer, so creating any AuthParams loads EngineManagerWrapper and with
     * it the native library. Builder never supplies this value.
     */
    public String abi = EngineManagerWrapper.getNativeVersion();
    public long timeOutValue;
    public int countryCode;
    public String originalRequestor = null;
    /**
     * Builder has no setters for authServer or extraInfo, so built instances always get 1 and
     * null. The no-arg constructor leaves authServer at 0.
     */
    public int authServer;
    public String extraInfo = null;

    public AuthParams() {
    }

    /**
     * Copies every builder field; abi is not among them and comes from its initializer.
     */
    public AuthParams(Builder builder) {
        this.licenseNum = builder.licenseNum;
        this.profileDirPath = builder.profileDirPath;
        this.timeOutValue = builder.timeOutValue;
        this.countryCode = builder.countryCode;
        this.originalRequestor = builder.originalRequestor;
        this.extraInfo = builder.extraInfo;
        this.authServer = builder.authServer;
    }

    public String getProfileDirPath() {
        return profileDirPath;
    }

    public long getTimeOutValue() {
        return timeOutValue;
    }

    public String getLicenseNum() {
        return licenseNum;
    }

    public String getOriginalRequestor() {
        return originalRequestor;
    }

    public int getAuthServer() {
        return authServer;
    }

    /**
     * Returns null when there is no requestor string. Invalid JSON or a missing key is logged
     * along with the full requestor string and also returns null.
     */
    public String getRequestorField(String key) {
        if (originalRequestor == null) {
            return null;
        }

        try {
            JSONObject reqInfo = new JSONObject(originalRequestor);
            return reqInfo.getString(key);
        } catch (Throwable e) {
            SDKLogger.writeAuxLog(AuthParams.class.getSimpleName(), "Fail to parse (" + key + ") originalRequestor: " + originalRequestor);
            return null;
        }
    }

    public String getShortName(int maxSize) {
        String fullName = getRequestorField("name");
        if (fullName == null) {
            return null;
        }

        if (SDKUtils.isEqualSafe(getRequestorField("type"), "web")) { // web url
            if (fullName.endsWith("/"))
                fullName = fullName.substring(0, fullName.length()-1);

            fullName = fullName.replaceFirst(":\\d+", "").replace("/", "_"); // remove port and replace slashes
            return fullName.length() > maxSize ? fullName.substring(0, maxSize) : fullName;
        }

        return fullName.length() > maxSize ? fullName.substring(fullName.length() - maxSize) : fullName;
    }

    public static class Builder {

        public String licenseNum = null;
        public String profileDirPath = null;
        public long timeOutValue = 0;
        public int countryCode = 0x52;
        public String originalRequestor = null;
        public String extraInfo = null;
        public int authServer = 1;

        public Builder() {

        }

        public Builder setLicenseNum(String licenseNum) {
            this.licenseNum = licenseNum;
            return this;
        }

        public Builder setProfileDirPath(String profileDirPath) {
            this.profileDirPath = profileDirPath;
            return this;
        }

        /**
         * The stored value is in milliseconds; build accepts 0 but rejects negative values.
         */
        public Builder setTimeOutValue(long milliseconds) {
            this.timeOutValue = milliseconds;
            return this;
        }

        public Builder setCountryCode(int countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Builder setOriginalRequestor(String originalRequestor) {
            this.originalRequestor = originalRequestor;
            return this;
        }

        /**
         * The checks run in order: license, directory, timeout, then writability. File.canWrite is
         * also false for a path that doesn't exist, so the directory must already exist.
         */
        public AuthParams build() {
            if (this.licenseNum == null) {
                throw new IllegalArgumentException("Invalid licenseNum");
            }

            if (this.profileDirPath == null) {
                throw new IllegalArgumentException("Invalid profileDirPath");
            }

            if (this.timeOutValue < 0) {
                throw new IllegalArgumentException("Invalid timeOutValue");
            }

            final File f = new File(this.profileDirPath);
            if (!f.canWrite()) {
                throw new IllegalArgumentException("Invalid profileDirPath(do not access \"" + this.profileDirPath + "\")");
            }

            return new AuthParams(this);
        }
    }

    @Override
    public String toString() {
        return super.toString() + ", licenseNum: " + this.licenseNum + ", profileDirPath: " + this.profileDirPath
                + ", timeOutValue: " + this.timeOutValue
                + ", countryCode: " + this.countryCode
                + ", abi: " + this.abi
                + ", originalRequestor: " + this.originalRequestor
                + ", authServer: " + this.authServer;
    }
}
