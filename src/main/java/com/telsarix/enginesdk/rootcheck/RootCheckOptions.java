/*
 * Holds the settings for a rule run: an Android context, a scan type, rule names, group and scope,
 * and an optional requestor JSON string. The builder is the route that guarantees a non-null
 * context, and the setters fill in the rest afterwards. The requestor string is parsed again on
 * every field lookup, and getName derives a length-limited name from its name and type fields.
 */
package com.telsarix.enginesdk.rootcheck;

import android.content.Context;

import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SDKUtils;

import org.json.JSONObject;

public class RootCheckOptions {
    public Context context;
    public int scanType;
    public String[] ruleNames;
    public String ruleGroup;
    public String ruleScope;
    public String requestor = null;

    public Context getContext() {
        return this.context;
    }

    public RootCheckOptions() {

    }

    /**
     * Parses requestor afresh on each call. Returns null when requestor is null, and also when
     * parsing or the key lookup throws, after logging the requestor text.
     */
    public final String getRequestorField(String key) {
        if (this.requestor == null) return null;
        try {
            JSONObject obj = new JSONObject(this.requestor);
            return obj.getString(key);
        } catch (Throwable e) {
            SDKLogger.writeAuxLog(RootCheckRequest.class.getSimpleName(), "Fail to parse (" + key + ") originalRequestor: " + this.requestor);
            return null;
        }
    }

    /**
     * Returns null when the requestor has no readable name. For type web, it drops one trailing
     * slash and the first colon-plus-digits run, turns slashes into underscores, and keeps the
     * first length characters; for other types it keeps the last length characters. With length 6,
     * web name host:8080/a/b/ becomes host_a_b and then host_a, and non-web name abcdefgh becomes
     * cdefgh.
     */
    public String getName(int length) {
        String name = null;
        String originalName = this.getRequestorField("name");
        if (originalName == null) return null;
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
                name = originalName.substring(originalName.length() - (length));
            }
        }

        return name;
    }

    public void setScanType(int t) {
        this.scanType = t;
    }

    /**
     * Splits on commas and trims each part, so "a, b ,c" gives [a, b, c]; split drops trailing
     * empty parts, so "a," gives [a]. Without a comma, the string is kept untrimmed as the only
     * element. A null argument throws NullPointerException.
     */
    public void setRuleNames(String s) {
        if (s.contains(",")) {
            String[] arrays = s.split(",");
            this.ruleNames = new String[arrays.length];
            for (int i = 0; i < arrays.length; i++) {
                this.ruleNames[i] = arrays[i].trim();
            }
        } else {
            this.ruleNames = new String[]{s};
        }
    }

    public void setRuleGroup(String g) {
        this.ruleGroup = g;
    }

    public void setRuleScope(String s) {
        this.ruleScope = s;
    }

    /**
     * Takes only context and requestor from the builder; scan type becomes 0, and rule names,
     * group and scope stay null until their setters run.
     */
    public RootCheckOptions(RootCheckOptionsBuilder builder) {
        this.context = RootCheckOptionsBuilder.getContext(builder);
        this.requestor = RootCheckOptionsBuilder.getRequestor(builder);
        this.scanType = 0x0;
        this.ruleNames = null;
        this.ruleGroup = null;
        this.ruleScope = null;
    }

    public static class RootCheckOptionsBuilder {
        public Context context;
        public String requestor = null;

        public static Context getContext(RootCheckOptionsBuilder builder) { return builder.context; }
        public static String getRequestor(RootCheckOptionsBuilder builder) { return builder.requestor; }

        public RootCheckOptionsBuilder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("context cannot be null.");
            }
            this.context = context;
        }

        public RootCheckOptions build() { return new RootCheckOptions(this); }

    }
}
