/*
 * Tracks, for three native engine libraries, the version parsed from a version map and whether it
 * is below a required engine version. Each library has one static EngineInfo built when the class
 * loads. getEngine maps an engine type constant to that instance and throws for any other value,
 * and the other static methods go through getEngine. Until refreshVersion succeeds for an engine,
 * it reports version 0 and is not outdated.
 */
package com.telsarix.enginesdk;

import java.util.Map;
import java.util.TreeMap;

// Holds version information of the native engine libraries
public abstract class EngineRegistry {

    public static class EngineInfo {
        public TreeMap versionMap = new TreeMap();
        public String libName = null;
        public int version = 0;
        public boolean outdated = false;

        public EngineInfo(String libName) {
            if (libName == null) {
                throw new IllegalArgumentException("Invalid libName.");
            }
            this.libName = libName;
        }

        /**
         * Replaces the stored map before the lookup, so a failed lookup or parse still leaves the
         * new map in place while version and outdated keep their old values.
         */
        public void refreshVersion(TreeMap versMap, int engineVer) {
            if (versMap == null) {
                throw new IllegalArgumentException("engineVersMap is null.");
            }
            this.versionMap = versMap;
            String versStr = (String) versMap.get(this.libName);
            if (versStr != null) {
                // The version number is the last token of the entry
                String[] tokens = versStr.split("[ ()]");
                try {
                    this.version = Integer.parseInt(tokens[tokens.length - 1]);
                    // The test is strictly less than: version 123 with engineVer 130 is outdated,
                    // while 130 with 130 is not.
                    this.outdated = this.version < engineVer;
                } catch (NumberFormatException e) {
                    String str = "Invalid version format(";
                    throw new IllegalStateException(new StringBuilder().append(str).append(this.libName).append(": ").append(versStr).append(").").toString());
                }
            } else {
                throw new IllegalArgumentException("Invalid engineVersMap.");
            }
        }

        public int getVersion() {
            return this.version;
        }

        public TreeMap getVersionMap() {
            return this.versionMap;
        }
    }

    public static final String logTag;
    public static EngineInfo avEngine;
    public static EngineInfo rcEngine;
    public static EngineInfo updaterEngine;

    static {
        logTag = "k";
        avEngine = new EngineInfo("libavengine.so");
        rcEngine = new EngineInfo("librcengine.so");
        updaterEngine = new EngineInfo("libupdater.so");
    }

    public static int getEngineVersion(int engineType) {
        return getEngine(engineType).getVersion();
    }

    public static EngineInfo getEngine(int type) {
        switch (type) {
            case SDKManager.ENGINE_AV:
                return avEngine;
            case SDKManager.ENGINE_RC:
                return rcEngine;
            case SDKManager.ENGINE_UP:
                return updaterEngine;
            default:
                throw new IllegalArgumentException("Invalid engine ID.");
        }
    }

    public static Map getVersionMap(int engineType) {
        return getEngine(engineType).getVersionMap();
    }

    public static void applyVersionMap(int engineType, TreeMap versMap, int engineVer) {
        if (versMap == null) {
            throw new IllegalArgumentException("Invalid versMap.");
        }
        getEngine(engineType).refreshVersion(versMap, engineVer);
    }

    /**
     * All three checks share one try, so an exception from the first stops the later ones;
     * IllegalStateException is logged and swallowed, and anything else is logged and rethrown.
     */
    public static void updateEngineInfo() {
        try {
            AntiVirus av = AntiVirus.currentInstance();
            RootCheckEngine rc = RootCheckEngine.getCurrentInstance();
            EngineUpdater eu = EngineUpdater.getInstance();
            if (av != null && av.hasRiskFlags()) {
                av.loadEngineInfo();
            }
            if (rc != null && rc.hasRiskFlags()) {
                rc.setEngineInfo();
            }
            if (eu != null && eu.hasRiskFlags()) {
                eu.setEngineInfo();
            }
        } catch (IllegalStateException e) {
            SDKLogger.writeAuxLog(logTag, "updateEngineInfo error. " + e.toString());
        } catch (Throwable th) {
            SDKLogger.writeAuxLog(logTag, "updateEngineInfo error. " + th.toString());
            throw th;
        }
    }
}
