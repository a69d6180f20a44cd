/*
 * Describes one root-check request. Context, scan type, rule group, property map and the silent
 * flag are fixed at construction, while flags, result code, requestor, depth, timeout and enabled
 * stay mutable. Requests come either from the builder, which applies defaults, a clamped timeout
 * and a property-key whitelist, or from the all-fields constructor. The requestor is an optional
 * JSON string whose name and type fields feed the name helpers.
 */
package com.telsarix.enginesdk.rootcheck;

import android.content.Context;

import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SDKUtils;
import com.telsarix.enginesdk.ScanConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class RootCheckRequest {
    public final Context context;
    public final int scanType;
    public final int ruleGroup;
    public int flags;
    /**
     * Holds the same map object that the builder filled, so properties added to the builder after
     * build also show up here.
     */
    public final HashMap properties;
    public int resultCode;
    public String requestor_;
    public int depth_;
    public final boolean silent;
    public int timeout_;
    public boolean enabled_;

    public Context getContext() {
        return this.context;
    }

    public int getRuleGroup() {
        return this.ruleGroup;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setDepth(int depth) {
        this.depth_ = depth;
    }

    /**
     * Applies the same web normalization as getShortName but does not truncate: web name
     * host:8080/a/b/ becomes host_a_b, and a non-web name is returned unchanged.
     */
    public String getName() {
        String originalName = this.getRequestorField("name");
        if (originalName == null) return null;
        if (SDKUtils.isEqualSafe(this.getRequestorField("type"), "web")) {
            if (originalName.endsWith("/")) {
                originalName = originalName.substring(0, originalName.length() - 1);
            }
            originalName = originalName.replaceFirst(":\\d+", "").replace("/", "_");
        }

        return originalName;
    }

    /**
     * Returns null without a readable name. For web requestors, the normalized name keeps its
     * first length characters; for any other type, the raw name keeps its last length characters.
     * With length 4, web name site.org/x becomes site.org_x and then site, and non-web name
     * com.example.app gives .app. A name no longer than length is returned whole.
     */
    public String getShortName(int length) {
        String originalName = this.getRequestorField("name");
        if (originalName == null) return null;
        String name;
        if (SDKUtils.isEqualSafe(this.getRequestorField("type"), "web")) {
            if (originalName.endsWith("/")) {
                name = originalName.substring(0, originalName.length() - 1);
            }
            else name = originalName;
            name = name.replaceFirst(":\\d+", "").replace("/", "_");
            if (name.length() > length) {
                name = name.substring(0, length);
            }
        }
        else {
            name = originalName;
            if (originalName.length() > length) {
                name = originalName.substring(originalName.length() - length);
            }
        }

        return name;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean getEnabled() {
        return this.enabled_;
    }

    public boolean isSilent() {
        return this.silent;
    }

    public int getScanType() { return this.scanType; }

    /**
     * Sets bits without touching the others; with flags 7, removeFlags(2) leaves 5, and
     * addFlags(8) then gives 13.
     */
    public void addFlags(int f) {
        this.flags |= f;
    }

    public void removeFlags(int f) {this.flags &= ~f;}

    /**
     * Parses requestor_ again on every call. A null requestor, malformed JSON and a failed key
     * lookup all give null; the last two also write an aux log entry first.
     */
    public final String getRequestorField(String key) {
        if (this.requestor_ == null) return null;
        try {
            JSONObject obj = new JSONObject(this.requestor_);
            return obj.getString(key);
        } catch (Throwable e) {
            SDKLogger.writeAuxLog(RootCheckRequest.class.getSimpleName(), "Fail to parse (" + key + ") originalRequestor: " + this.requestor_);
            return null;
        }
    }

    public void setTimeout(int timeout) {
        this.timeout_ = timeout;
    }

    /**
     * Stores resultCode only when a config is given and reports itself enabled; otherwise the code
     * is forced to 0, whatever value was passed.
     */
    public void setResultCode(ScanConfig config, int resultCode) {
        if (config == null || !config.isEnabled()) {
            this.resultCode = 0;
            return;
        }
        this.resultCode = resultCode;
    }

    /**
     * Writes the field defaults first, then overwrites them with the values the builder supplies;
     * the property map is taken by reference.
     */
    public RootCheckRequest(RootCheckRequestBuilder builder) {
        this.resultCode = 0;
        this.requestor_ = null;
        this.depth_ = 1;
        this.timeout_ = -1;
        this.enabled_ = false;
        this.context = RootCheckRequestBuilder.getContext(builder);
        this.scanType = RootCheckRequestBuilder.getFlags(builder);
        this.ruleGroup = RootCheckRequestBuilder.getTimeout(builder);
        this.flags = RootCheckRequestBuilder.getDetectMask(builder);
        this.properties = RootCheckRequestBuilder.getProperties(builder);
        this.requestor_ = RootCheckRequestBuilder.getRequestor(builder);
        this.depth_ = RootCheckRequestBuilder.getDepth(builder);
        this.silent = RootCheckRequestBuilder.isSilent(builder);
        this.enabled_ = RootCheckRequestBuilder.isEnabled(builder);
    }

    /**
     * Sets every field from its arguments, so all the default writes before them are overwritten.
     */
    public RootCheckRequest(Context context, int scanType, int ruleGroup, int flags,
                            HashMap properties, int resultCode, String requestor,
                            int depth, boolean silent, int timeout, boolean enabled) {
        this.resultCode = 0;
        this.requestor_ = null;
        this.depth_ = 1;
        this.timeout_ = -1;
        this.enabled_ = false;
        this.context = context;
        this.scanType = scanType;
        this.ruleGroup = ruleGroup;
        this.flags = flags;
        this.properties = properties;
        this.resultCode = resultCode;
        this.requestor_ = requestor;
        this.depth_ = depth;
        this.silent = silent;
        this.timeout_ = timeout;
        this.enabled_ = enabled;
    }

    public static class RootCheckRequestBuilder {
        public Context context;
        public int flags;
        public int timeout;
        public int detectMask;
        public HashMap properties;
        public String requestor;
        public int depth;
        public boolean enabled;
        public boolean silent;

        public static Context getContext(RootCheckRequestBuilder builder) { return builder.context; }
        public static int getFlags(RootCheckRequestBuilder builder) {
            return builder.flags;
        }

        public static int getTimeout(RootCheckRequestBuilder builder) { return builder.timeout; }

        public static int getDetectMask(RootCheckRequestBuilder builder) { return builder.detectMask; }

        public static HashMap getProperties(RootCheckRequestBuilder builder) { return builder.properties; }

        public static String getRequestor(RootCheckRequestBuilder builder) { return builder.requestor; }

        public static int getDepth(RootCheckRequestBuilder builder) { return builder.depth; }

        public static boolean isEnabled(RootCheckRequestBuilder builder) { return builder.enabled; }

        public static boolean isSilent(RootCheckRequestBuilder builder) { return builder.silent; }

        /**
         * Defaults are no flags, timeout 0, detect mask 7, an empty property map, no requestor,
         * depth 1, enabled and not silent. A null context is accepted here and rejected only by
         * build.
         */
        public RootCheckRequestBuilder(Context context) {
            this.flags = 0;
            this.timeout = 0;
            this.detectMask = 7;
            this.properties = new HashMap();
            this.requestor = null;
            this.depth = 1;
            this.enabled = true;
            this.silent = false;
            this.context = context;
        }

        public RootCheckRequestBuilder addFlags(int f) {
            this.flags |= f;
            return this;
        }

        /**
         * Clamps the value to 5..600: 3 becomes 5, 900 becomes 600, and 30 stays 30. If this is
         * never called, timeout keeps its default of 0, which lies below that range.
         */
        public RootCheckRequestBuilder setTimeout(int timeout) {
            if (timeout < 5) {
                this.timeout = 5;
            } else if (timeout > 600) {
                this.timeout = 600;
            } else {
                this.timeout = timeout;
            }
            return this;
        }

        /**
         * ORs into the mask, so the default bits of 7 can never be cleared; addDetectMask(8) gives
         * 15.
         */
        public RootCheckRequestBuilder addDetectMask(int mask) {
            this.detectMask |= mask;
            return this;
        }

        /**
         * Accepts only the three listed keys and throws IllegalArgumentException for any other. A
         * null key throws NullPointerException, and a repeated key replaces the earlier value.
         */
        public RootCheckRequestBuilder addProperty(String k, String v) {
            if (!k.equals("detect-selfdebugger") && !k.equals("default-scope") && !k.equals("detect-remoteapp")) {
                throw new IllegalArgumentException("Invalid check property key");
            }
            this.properties.put(k, v);
            return this;
        }

        /**
         * The value is stored as the enabled flag, which the built request returns from
         * getEnabled.
         */
        public RootCheckRequestBuilder setAsync(boolean async) {
            this.enabled = async;
            return this;
        }

        public RootCheckRequestBuilder setSilent(boolean silent) {
            this.silent = silent;
            return this;
        }

        public RootCheckRequestBuilder setRequestor(String requestor) {
            this.requestor = requestor;
            return this;
        }

        /**
         * Throws IllegalStateException on a null context; the built request shares this builder's
         * property map.
         */
        public RootCheckRequest build() {
            if (this.context == null) {
                throw new IllegalStateException("context null");
            }
            return new RootCheckRequest(this);
        }
    }
}
