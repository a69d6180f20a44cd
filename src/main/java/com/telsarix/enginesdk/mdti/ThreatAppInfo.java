/*
 * Describes one app flagged by a scan and serializes it to JSON or a log string. Static tables map
 * category numbers to names and bit flags, and appType values to install status names. The private
 * getters translate raw fields through these tables and through SignatureIndex, which turns
 * permission indices into hashes or names. toJson builds the full record and toSummaryJson a
 * shorter one.
 */
package com.telsarix.enginesdk.mdti;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreatAppInfo {

    /**
     * One row of the category table: the category number, its single-bit flag used by hasCategory,
     * and its name. A flag of 0 means the category cannot be tested as a bit.
     */
    public static class CategoryInfo {

        public int id;

        public int flag;

        public String name;

        CategoryInfo(int id, int flag, String name) {
            this.id = id;
            this.flag = flag;
            this.name = name;
        }
    }

    public static final Map CATEGORIES;

    static {
        // Flags double at each step from 0x0001 to 0x0200, giving ten distinct bits, while ids 0,
        // 6, 8 and 9 have flag 0.
        Map<Integer, CategoryInfo> categories = new HashMap<Integer, CategoryInfo>() {{
            put(0, new CategoryInfo(0, 0x0000, "none"));
            put(1, new CategoryInfo(1, 0x0001, "forceCall"));
            put(2, new CategoryInfo(2, 0x0002, "remoteControl"));
            put(3, new CategoryInfo(3, 0x0004, "rooting"));
            put(4, new CategoryInfo(4, 0x0008, "unIdentifiedInstaller"));
            put(5, new CategoryInfo(5, 0x0010, "specialPermission"));
            put(6, new CategoryInfo(6, 0x0000, "specialPermissionReport"));
            put(7, new CategoryInfo(7, 0x0020, "phishing"));
            put(8, new CategoryInfo(8, 0x0000, "none"));
            put(9, new CategoryInfo(9, 0x0000, "none"));
            put(10, new CategoryInfo(10, 0x0040, "tampering"));
            put(11, new CategoryInfo(11, 0x0080, "network"));
            put(12, new CategoryInfo(12, 0x0100, "malware"));
            put(13, new CategoryInfo(13, 0x0200, "pup"));
        }};
        CATEGORIES = categories;
    }


    public static final List INSTALL_STATUSES;

    static {
        List<String> installStatuses = new ArrayList<String>(3) {{
            add(0, "installed");
            add(1, "downloaded");
            add(2, "installed_and_downloaded");
        }};
        // A read-only view whose index is the appType value: 0 is installed, 1 is downloaded and 2
        // is both.
        INSTALL_STATUSES = Collections.unmodifiableList(installStatuses);
    }


    /**
     * Returns the table name, or an empty string for an id outside the table such as 14 or -1.
     */
    public static String getCategoryName(int category) {
        CategoryInfo info = (CategoryInfo) CATEGORIES.get(category);
        return (info != null) ? info.name : "";
    }

    /**
     * True only when the category has a nonzero flag and that bit is set in value. For value
     * 0x0024 and category 3 (flag 0x0004), 0x24 & 0x04 = 4, so the result is true. For category 6
     * the flag is 0, so the result is always false.
     */
    public static boolean hasCategory(int value, int category) {
        CategoryInfo info = (CategoryInfo) CATEGORIES.get(category);
        return ((info != null) && (info.flag != 0) && ((value & info.flag) > 0));
    }


    /**
     * package name of the threat app
     */
    public String packageName = null;

    /**
     * category of the threat app
     */
    public int category = 0;

    /**
     * version code of the threat app
     */
    public int versionCode = -1;

    /**
     * installer name of the threat app
     */
    public String installer = null;

    public long ruleId = -1;

    public int detectType = 0;

    /**
     * <p>
     * index into the install status names
     */
    public int appType = -1;

    /**
     * <p>
     * apk file path of the threat app
     */
    public String apkPath = null;

    /**
     * <p>
     * permission index list of the threat app
     */
    public int[] permissions = null;

    /**
     * <p>
     * hash value of signature in apk file
     */
    public long certHash = 0;

    public String certSha1 = null;

    public String certSha256 = null;

    public long digest = 0;

    /**
     * <p>
     * last update time of the threat app
     */
    public long lastUpdateTime = 0;

    public long firstInstallTime = 0;

    /**
     * app name of the threat app
     */
    public String label = null;

    public boolean excluded = false;

    public int severity = 0;

    public long detectedTime = 0;

    /**
     * scan time
     */
    public String scanTime = null;


    public ThreatAppInfo() {
    }


    public String getPackageName() {
        return this.packageName;
    }

    public int getCategory() {
        return category;
    }


    /**
     * Maps each permission index to its hex hash through SignatureIndex. An index outside that
     * list adds an empty string, so the array keeps one element per index.
     */
    private JSONArray getPermissionListJson() {
        List<String> list = new ArrayList<>();
        for (final int index : permissions) {
            String hash = SignatureIndex.getHash(index);
            list.add(hash);
        }
        JSONArray json = new JSONArray(list);
        return json;
    }

    private String getStatus() {
        // appType -1 is the unset default and yields an empty string, while 2 yields
        // "installed_and_downloaded".
        if ((appType < INSTALL_STATUSES.size()) && (appType != -1)) {
            return (String) INSTALL_STATUSES.get(appType);
        } else {
            return "";
        }
    }

    private String getAppName() {
        if (label == null)
            return packageName;
        else
            return label;
    }

    private long getInstalledTime() {
        // appType 1 is the downloaded-only status, so no install time is reported; getUpdatedTime
        // follows the same rule.
        if (appType == 1) {
            return 0;
        } else {
            return firstInstallTime;
        }
    }

    private long getUpdatedTime() {
        if (appType == 1) {
            return 0;
        } else {
            return lastUpdateTime;
        }
    }

    private String getApkPath() {
        // The path is reported only for a positive appType such as 1 or 2. An installed-only app
        // (0), the unset value -1 or a null path all give an empty string.
        if (apkPath == null) {
            return "";
        } else if (appType > 0) {
            return apkPath;
        } else {
            return "";
        }
    }

    private JSONArray getPermissionsJson() {
        // Only category 5 (specialPermission) lists permission names, and every other category
        // gets an empty array.
        if (category == 5) {
            List<String> list = new ArrayList<>();
            for (final int index : permissions) {
                String name = SignatureIndex.getName(index);
                // Skips blank names, which also drops indices that SignatureIndex cannot resolve,
                // since those come back as an empty string.
                if (name == null || name.trim().length() == 0) {
                    continue;
                }
                list.add(name);
            }
            JSONArray json = new JSONArray(list);
            return json;
        } else {
            return new JSONArray();
        }
    }

    private String getSeverityName() {
        String seviredityName;
        // Severities 1 to 3 map to low, medium and high, and any other value, including the
        // default 0, gives none.
        if (severity == 1) {
            seviredityName = "low";
        } else if (severity == 2) {
            seviredityName = "medium";
        } else if (severity == 3) {
            seviredityName = "high";
        } else {
            seviredityName = "none";
        }
        return seviredityName;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public int computeHash() {
        // Concatenates the six fields as text, so a null packageName or label becomes "null". The
        // order matters, because moving a field changes the String.hashCode result.
        String str = packageName + label + category + certHash + severity + detectType;
        return str.hashCode();
    }


    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }


    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", getPackageName());
        json.put("appName", getAppName());
        json.put("path", getApkPath());
        json.put("status", getStatus());
        json.put("updatedTime", getUpdatedTime());
        json.put("installedTime", getInstalledTime());
        json.put("detectedTime", detectedTime);
        // %08x pads to at least eight hex digits, so 0xabc becomes 00000abc, and a negative long
        // prints as 16 digits.
        json.put("certHash", String.format("%08x", certHash));
        // certSha1 and certSha256 stay null if unset, and JSONObject.put with a null value removes
        // the key, so these keys may be absent.
        json.put("certSha1", certSha1);
        json.put("certSha256", certSha256);
        json.put("digest", String.format("%016x", digest));
        json.put("severity", getSeverityName());
        json.put("permissions", getPermissionsJson());
        return json;
    }

    /**
     * Unlike toJson, lists permissions as SignatureIndex hash strings rather than names, and
     * reports the version code and installer.
     */
    public JSONObject toSummaryJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", packageName);
        json.put("version", versionCode);
        json.put("installer", installer);
        json.put("apkPath", getApkPath());
        json.put("permissions", getPermissionListJson());
        return json;
    }

    @Override
    public String toString() {
        // Uses the default time zone, and each time value is printed formatted and then raw in
        // parentheses.
        Format dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.KOREA);
        StringBuilder builder = new StringBuilder();

        // certHash and digest are padded to 16 hex digits here, while toJson pads certHash to 8.
        // Arrays.toString prints null when permissions is unset.
        builder.append("packageName: ").append(packageName)
                .append(", label: ").append(label)
                .append(", ruleId: ").append(ruleId)
                .append(", category: ").append(category)
                .append(", versionCode: ").append(versionCode)
                .append(", installer: ").append(installer)
                .append(", detectType: ").append(detectType)
                .append(", appType: ").append(appType)
                .append(", apkPath: ").append(apkPath)
                .append(", certHash: ").append(String.format("%016x", certHash))
                .append(", certSha1: ").append(certSha1)
                .append(", certSha256: ").append(certSha256)
                .append(", digest: ").append(String.format("%016x", digest))
                .append(", severity: ").append(severity)
                .append(", detectedTime: ").append(dateFormat.format(detectedTime)).append("(").append(detectedTime).append(")")
                .append(", lastUpdateTime: ").append(dateFormat.format(lastUpdateTime)).append("(").append(lastUpdateTime).append(")")
                .append(", firstInstallTime: ").append(dateFormat.format(firstInstallTime)).append("(").append(firstInstallTime).append(")")
                .append(", permissionList: ").append(Arrays.toString(permissions))
                .append(", excluded: ").append(excluded);

        return builder.toString();
    }
}
