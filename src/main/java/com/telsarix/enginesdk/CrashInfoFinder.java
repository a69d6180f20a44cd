/*
 * Matches crashes recorded in logcat against engine command files to build per-process crash
 * reports. initialize runs the steps in a fixed order. collectPids loads each command file through
 * TraceManager and records its thread id. readJavaCrashLog and then readNativeCrashLog scan logcat
 * and fill crashInfoByPid for those ids. collectCrashInfo turns the matches into CrashReport
 * objects and dumps logcat when any exist. All state is static and shared, initialize runs its
 * body only once, and getCrashReports returns the result or null.
 */
package com.telsarix.enginesdk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CrashInfoFinder {
    /**
     * In the threadtime format, group 1 is the process id and group 2 the thread id of a Fatal
     * signal line.
     */
    public static final Pattern fatalSignalPattern = Pattern.compile("\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3}\\s+(\\d+)\\s+(\\d+).*Fatal signal.*");
    /**
     * Group 1 is the frame address without its leading zeros and group 2 is the module; for
     * example, "#00 pc 0001a2b4 ... EngineManager" yields 1a2b4 and EngineManager.
     */
    public static final Pattern nativeStackPattern = Pattern.compile(".*#\\d+ pc 0+([0-9a-fA-F]+).*(EngineManager|engine/log2/([0-9])).*");
    /**
     * Group 1 is the thread id and group 3 the exception class name, whether or not a Caused by
     * prefix comes before it.
     */
    public static final Pattern javaCrashPattern = Pattern.compile("\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3}\\s+\\d+\\s+(\\d+).*(AndroidRuntime:\\s+Caused by:\\s+|AndroidRuntime:\\s+)((\\w+\\.)+\\w+):?.*$");
    /**
     * Group 1 is the thread id and group 2 the text after "at ".
     */
    public static final Pattern stackTracePattern = Pattern.compile("\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3}\\s+\\d+\\s+(\\d+).*at (.*)");
    public static CrashReport[] crashReports = null;
    /**
     * Maps a thread id to its PidCrashInfo; both logcat readers fill it.
     */
    public static HashMap crashInfoByPid;
    /**
     * Thread ids taken from command files; logcat entries are recorded only for these ids.
     */
    public static Set crashPids = null;
    /**
     * Maps a process id to its command file names, exactly as passed to initialize.
     */
    public static HashMap pidToFiles = null;
    public static boolean initialized;

    /**
     * Leaves initialized unchanged, so a later initialize call still returns early.
     */
    public static synchronized void reset() {
        crashInfoByPid = null;
        crashPids = null;
        crashReports = null;
        pidToFiles = null;
    }

    /**
     * Needs crashPids to be set; initialize sets it before either log is read.
     */
    public static boolean containsPid(int pid) {
        return crashPids.contains(Integer.valueOf(pid));
    }

    public static String getPidFilePath(Context context) {
        return BaseEngine.getCmdDir(context) + File.separator + "pid";
    }

    public static synchronized CrashReport[] getCrashReports() {
        return crashReports;
    }

    /**
     * Adds one detail for each command file whose token's thread id has crash info, and returns
     * null when none match. A failure on one file is logged and the remaining files are still
     * processed.
     */
    public static CrashReport buildCrashReport(int pid, String[] cmdFilenames) {
        ArrayList<CrashReport.CrashDetail> segvs = new ArrayList<>();
        for (String path : cmdFilenames) {
            TraceManager.TraceToken token = TraceManager.loadCommandFileByName(path);
            if (token != null) {
                try {
                    if (crashInfoByPid.containsKey(Integer.valueOf(token.threadId))) {
                        PidCrashInfo info = (PidCrashInfo) crashInfoByPid.get(Integer.valueOf(token.threadId));
                        if (info != null) {
                            segvs.add(new CrashReport.CrashDetail(token.moduleId, token.timeMillis, info.signal, info.stackTrace));
                        }
                    }
                } catch (Exception e) {
                    SDKLogger.writeAuxLog("CrashInfoFinder", "fail to get crash info. " + e.toString());
                }
            }
        }
        if (segvs.size() > 0) {
            return new CrashReport(pid, segvs);
        }
        return null;
    }

    public static String getLogcatPath(Context context) {
        if (context == null) {
            return null;
        }
        return BaseEngine.getLogDir(context) + File.separator + "logcat.txt";
    }

    public static void clearPidFile(Context context) {
        TraceManager.initDirectory(getPidFilePath(context));
    }

    /**
     * Each loaded token contributes its own thread id, not the process id used as the map key.
     */
    public static void collectPids() {
        if (pidToFiles == null) {
            return;
        }
        for (Integer pid : (Set<Integer>) pidToFiles.keySet()) {
            String[] cmdFiles = (String[]) pidToFiles.get(pid);
            for (String filename : cmdFiles) {
                TraceManager.TraceToken token = TraceManager.loadCommandFileByName(filename);
                if (token != null) {
                    crashPids.add(Integer.valueOf(token.threadId));
                }
            }
        }
    }

    /**
     * appId is the process id text compared with logcat's first numeric column. Without files or
     * an appId nothing is collected, but initialized is still set.
     */
    public static synchronized void initialize(Context context, String appId, HashMap fileMap) {
        if (initialized) {
            return;
        }
        if (fileMap != null && fileMap.size() != 0) {
            if (appId != null) {
                crashInfoByPid = new HashMap();
                crashPids = new HashSet();
                pidToFiles = fileMap;
                collectPids();
                // Java crashes are read first, so a native Fatal signal entry for the same thread
                // replaces the Java entry.
                readJavaCrashLog(appId);
                readNativeCrashLog(appId);
                collectCrashInfo(context);
            }
            initialized = true;
        } else {
            initialized = true;
        }
    }

    public static void collectCrashInfo(Context context) {
        if (pidToFiles == null) {
            return;
        }
        ArrayList<CrashReport> reportList = new ArrayList<>();
        for (Integer pid : (Set<Integer>) pidToFiles.keySet()) {
            String[] cmdFiles = (String[]) pidToFiles.get(pid);
            CrashReport segv = buildCrashReport(pid, cmdFiles);
            if (cmdFiles.length > 0 && segv != null) {
                reportList.add(segv);
            }
        }
        if (reportList.size() > 0) {
            crashReports = new CrashReport[reportList.size()];
            crashReports = reportList.toArray(crashReports);
            // The logcat dump is taken only when at least one report exists.
            String logcatPath = getLogcatPath(context);
            if (logcatPath != null) {
                SDKLogger.dumpLogcat(logcatPath);
            }
        }
    }

    /**
     * Works line by line. A FATAL EXCEPTION line for appId opens an entry with signal 32768 when
     * its thread id is known. An exception class line then sets the signal from ErrorCodes and
     * clears the trace, so a later Caused by line overrides the earlier one. The first "at" line
     * after that stores the trace; a stack line that comes before any class line is skipped
     * because the signal is still 32768.
     */
    public static void readJavaCrashLog(String appId) {
        // appId is inserted into the regex unescaped, in the process id column.
        Pattern appCrashPattern = Pattern.compile("\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3}\\s+" + appId + "\\s+(\\d+).*FATAL EXCEPTION.*");
        BufferedReader bufferedReader = null;
        try {
            // With -d, logcat dumps the buffer and exits, so readLine reaches end of output and
            // the loop ends.
            Process logcat = Runtime.getRuntime().exec("logcat -v threadtime -d AndroidRuntime:E *:S");
            InputStream logcatOut = logcat.getInputStream();
            InputStreamReader reader = new InputStreamReader(logcatOut);
            bufferedReader = new BufferedReader(reader);
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                Matcher crashMatcher = appCrashPattern.matcher(line);
                if (!crashMatcher.matches()) {
                    Matcher crashClassMatcher = javaCrashPattern.matcher(line);
                    if (!crashClassMatcher.matches()) {
                        Matcher stackMatcher = stackTracePattern.matcher(line);
                        if (!stackMatcher.matches()) {
                            continue;
                        } else {
                            String pidStr = stackMatcher.group(1);
                            int pid = Integer.parseInt(pidStr);
                            if (crashInfoByPid.containsKey(Integer.valueOf(pid))) {
                                PidCrashInfo info = (PidCrashInfo) crashInfoByPid.get(Integer.valueOf(pid));
                                if (info.signal != 32768 && info.stackTrace == null) {
                                    String msg = stackMatcher.group(2);
                                    info.stackTrace = msg;
                                }
                            }
                        }
                    } else {
                        String pidStr = crashClassMatcher.group(1);
                        int pid = Integer.parseInt(pidStr);
                        if (crashInfoByPid.containsKey(Integer.valueOf(pid))) {
                            int signal = ErrorCodes.codeForClassName(crashClassMatcher.group(3));
                            PidCrashInfo info = (PidCrashInfo) crashInfoByPid.get(Integer.valueOf(pid));
                            info.signal = signal;
                            info.stackTrace = null;
                        }
                    }
                } else {
                    String pidStr = crashMatcher.group(1);
                    int pid = Integer.parseInt(pidStr);
                    if (containsPid(pid)) {
                        crashInfoByPid.put(Integer.valueOf(pid), new PidCrashInfo(32768, null));
                    }
                }
            }
        } catch (Exception e) {
            SDKLogger.writeAuxLog("CrashInfoFinder", "fail to set Java crash info." + e.toString());
        } finally {
            SDKUtils.closeQuietly(bufferedReader);
        }
    }

    /**
     * pid holds the thread id from the last matching Fatal signal line, and the stack frames that
     * follow are credited to it. Frames before any such line use 0, which has no entry. Only the
     * first frame is kept, as module;address, for example EngineManager;1a2b4.
     */
    public static void readNativeCrashLog(String appId) {
        int pid = 0;
        BufferedReader bufferedReader = null;
        try {
            Process logcat = Runtime.getRuntime().exec("logcat -v threadtime -d *:F");
            InputStream logcatOut = logcat.getInputStream();
            InputStreamReader reader = new InputStreamReader(logcatOut);
            bufferedReader = new BufferedReader(reader);
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                Matcher crashMatcher = fatalSignalPattern.matcher(line);
                // Only lines whose process id equals appId open an entry.
                if (crashMatcher.matches() && crashMatcher.group(1).equals(appId)) {
                    String pidStr = crashMatcher.group(2);
                    pid = Integer.parseInt(pidStr);
                    if (containsPid(pid)) {
                        crashInfoByPid.put(Integer.valueOf(pid), new PidCrashInfo(32768, null));
                    }
                } else {
                    Matcher nativeCrashMatcher = nativeStackPattern.matcher(line);
                    if (nativeCrashMatcher.matches()) {
                        String address = nativeCrashMatcher.group(1);
                        String module = nativeCrashMatcher.group(2);
                        if (crashInfoByPid.containsKey(Integer.valueOf(pid)) && ((PidCrashInfo) crashInfoByPid.get(Integer.valueOf(pid))).stackTrace == null) {
                            crashInfoByPid.put(Integer.valueOf(pid), new PidCrashInfo(32768, module + ";" + address));
                        }
                    }
                }
            }
        } catch (Exception e) {
            SDKLogger.writeAuxLog("CrashInfoFinder", "fail to set native crash info. " + e.toString());
        } finally {
            SDKUtils.closeQuietly(bufferedReader);
        }
    }

    /**
     * Holds a signal code (32768 after a fatal line, or an ErrorCodes value) and a trace string
     * that stays null until a frame is seen.
     */
    public static class PidCrashInfo {
        public int signal;
        public String stackTrace;

        public PidCrashInfo(int signal, String traceString) {
            this.signal = signal;
            this.stackTrace = traceString;
        }
    }
}
