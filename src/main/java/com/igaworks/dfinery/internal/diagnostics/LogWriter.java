/*
 * Writes diagnostic text files under the app's files directory, doing each write on a new
 * background thread. writeAppLog appends one timestamped line to an app log, which is deleted and
 * restarted once it reaches maxLogSize. writeReport overwrites a report file with a DeviceInfo2
 * snapshot, values from SystemDiagnostics and the connection target details, followed by what
 * SystemDiagnostics.writeLogcat writes. Two static AtomicBoolean flags gate the two files: a call
 * that finds its flag already set does nothing, so overlapping requests are dropped rather than
 * queued. The shared instance is reached through getInstance.
 */
package com.igaworks.dfinery.internal.diagnostics;

import android.content.Context;

import com.telsarix.v3mobileplus.mainwebview.V3MPApplication;
import com.igaworks.dfinery.internal.logging.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class LogWriter {
    /**
     * Gate for writeReport: set while a report is being written, and cleared after success or a
     * caught exception.
     */
    public static AtomicBoolean writingFlag = new AtomicBoolean(false);
    /**
     * Gate for writeAppLog, used the same way.
     */
    public static AtomicBoolean reportingFlag = new AtomicBoolean(false);

    public LogWriter() {}

    /**
     * 3 × 1024 × 1024 = 3,145,728 bytes. It is public and not final, so the limit can be changed
     * at runtime.
     */
    public static long maxLogSize = 3 * 1024 * 1024; // 3 MB

    /**
     * The shared instance is created when this holder class is first initialized, which the JVM
     * does once and thread-safely.
     */
    public abstract static class InstanceHolder {
        public static final LogWriter instance = new LogWriter();

        public static LogWriter getInstance() {
            return instance;
        }
    }

    public static LogWriter getInstance() {
        return InstanceHolder.getInstance();
    }

    public static long getMaxLogSize() {
        return maxLogSize;
    }

    /**
     * Returns the live flag, so callers can read or change it directly.
     */
    public static AtomicBoolean getReportingFlag(){
        return reportingFlag;
    }

    public static AtomicBoolean getWritingFlag(){
        return writingFlag;
    }

    /**
     * Returns at once and does the file work on a new thread per call. If another append is in
     * progress, this message is dropped.
     */
    public void writeAppLog(final String logString) {
        new Thread(new Runnable() {
            @Override
            public synchronized void run() {

                // compareAndSet claims the gate atomically, and a thread that loses ends without
                // writing. The synchronized run locks only this thread's own Runnable, so
                // exclusion between calls comes from the flag.
                if(reportingFlag.compareAndSet(false, true)) {
                    // The folder comes from the application singleton; writeReport builds the same
                    // path from its Context.
                    String appFolder = V3MPApplication.getInstance().getFilesDir().getAbsolutePath();
                    String logFolder = appFolder + File.separator + "examplevendor" + File.separator + "engine" + File.separator + "log" + File.separator + "app";
                    /* Write to App Log file */
                    File logFolderFile = new File(logFolder);
                    // mkdirs also creates missing parents. If the folder neither exists nor can be
                    // made, nothing is written.
                    if(logFolderFile.exists()||logFolderFile.mkdirs()) {
                        /* Write to avmpl.log */
                        FileOutputStream fos = null;
                        try {
                            File logFile = new File(logFolder, "avmpl.log");
                            if(logFile.exists()) {
                                // The size is checked before appending, so the file can exceed
                                // maxLogSize by the entry being written. At or above the limit the
                                // file is deleted, which drops all older entries. Status 0 means
                                // success and 1 a failed delete.
                                if(logFile.length() >= maxLogSize) {
                                    if(logFile.delete()) {
                                        // 0 means success
                                        Logger2.info("AVMPL", "APP1051 - " + "0");
                                    } else {
                                        Logger2.info("AVMPL", "APP1051 - " + "1");
                                    }
                                }
                            }
                            if(!logFile.exists()) {
                                // Recreates the file on first use or after rotation; status 2
                                // marks a failed create.
                                if(logFile.createNewFile()) {
                                    // 0 means success
                                    Logger2.info("AVMPL", "APP1051 - " + "0");
                                } else {
                                    Logger2.info("AVMPL", "APP1051 - " + "2");
                                }
                            }

                            // Write Date format
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
                            // The timestamp uses the device's default time zone with the Korean
                            // locale. Each entry reads "[yyyy-MM-dd HH:mm:ss] message" followed by
                            // a newline.
                            long timeStamp = System.currentTimeMillis();

                            // true opens the file in append mode.
                            fos = new FileOutputStream(logFile, true);
                            StringBuilder sb = new StringBuilder();

                            sb.append("[" + sdf.format(timeStamp) + "]").append(' ');
                            sb.append(logString).append('\n');

                            // Encoded with the platform default charset.
                            fos.write(sb.toString().getBytes(Charset.defaultCharset()));
                            // Closed here and again in finally; a second close on a
                            // FileOutputStream has no effect.
                            fos.close();
                            // Cleared on both the success and exception paths so the next call can
                            // write.
                            reportingFlag.set(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            reportingFlag.set(false);
                        } finally {
                            try {
                                if (fos != null){
                                    fos.close();
                                }
                            } catch (IOException e) {
                                // ignored
                            }
                        }
                    }
                }// if(reportingFlag.compareAndSet(false, true))
            }
        }).start();
    }

    /**
     * Writes a fresh report on a new thread, and a call that arrives while a report is being
     * written is dropped. targetPackage may be null or empty, while licenseKey and operationType
     * are written as given.
     */
    public void writeReport(final Context context, final String targetPackage, final String licenseKey, final int operationType) {
        new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                if(writingFlag.compareAndSet(false, true)) {
                    // Uses the passed Context's files directory and the same folder as
                    // writeAppLog.
                    String appFolder = context.getFilesDir().getAbsolutePath();
                    String logFolder = appFolder + File.separator + "examplevendor" + File.separator + "engine" + File.separator + "log" + File.separator + "app";
                    /* Write to App Log file */
                    File logFolderFile = new File(logFolder);
                    if(logFolderFile.exists()||logFolderFile.mkdirs()) {
                        // DeviceInfo2 is built on this worker thread, so its package query and ps
                        // run don't block the caller.
                        DeviceInfo2 deviceInfo = new DeviceInfo2(context);
                        SystemDiagnostics logcatUtil = new SystemDiagnostics();

                        /* Write to report.log */
                        FileOutputStream fos = null;
                        try {
                            StringBuilder sb = new StringBuilder();
                            // Write device info
                            sb.append("------------------- Device Information --------------------\n");
                            sb.append("ModelName : ").append(deviceInfo.getModel()).append("\n");
                            sb.append("Network Operator Name : ").append(deviceInfo.getOperatorName()).append("\n");
                            sb.append("Android Version : ").append(deviceInfo.getOsVersion()).append("\n");
                            sb.append("Storage Status: ").append(deviceInfo.getStorageStatus()).append("\n");
                            sb.append("Network Info: ").append(deviceInfo.getNetworkType()).append("\n");
                            sb.append("\n");
                            // Write installed packages
                            sb.append("-------------- Installed Package Information -------------\n");
                            // Elements are cast to String, which matches the lines DeviceInfo2
                            // builds.
                            for (Object tempObj : deviceInfo.getInstalledPackages2()) {
                                sb.append((String) tempObj).append("\n");
                            }
                            sb.append("--------------------------------------------------------------------\n\n");
                            // Write running processes
                            sb.append("-------------- Running Process Information(Running Process) -------------\n");
                            for (Object tempObj : deviceInfo.getRunningProcessList()) {
                                sb.append((String) tempObj).append("\n");
                            }
                            sb.append("--------------------------------------------------------------------\n\n");
                            // Write ps processes
                            sb.append("-------------- Running Process Information(PS) -------------\n");
                            for (Object tempObj : deviceInfo.getPsProcessList()) {
                                sb.append((String) tempObj).append("\n");
                            }
                            sb.append("--------------------------------------------------------------------\n\n");
                            // Write engine info
                            sb.append("-------------- V3 Mobile Plus Information -------------").append("\n");
                            sb.append("V3 Mobile Plus App Version : ").append(logcatUtil.getAppVersion(context)).append("\n");
                            sb.append("\n");
                            sb.append("V3 Mobile Plus App File Info : \n").append(logcatUtil.getApkFileInfo(context)).append("\n");
                            sb.append("V3 Mobile Plus Antivirus Engine Info : \n");
                            sb.append("Engine SDK Version : ").append(logcatUtil.getEngineSdkVersion(context)).append("\n");
                            sb.append("Engine Version : ").append(logcatUtil.getAvEngineVersion(context)).append("\n");
                            sb.append("Signature Set Version : ").append(logcatUtil.getEngineVersion(context)).append("\n");
                            sb.append("\n");
                            sb.append("V3 Mobile Plus Engine File Info : \n").append(logcatUtil.getEngineDirListing(context)).append("\n");
                            String finalString;
                            // Write connected app/web list to StringBuilder
                            sb.append("Connected App/Web List : \n");
                            // Entries are appended as they are, with no separator added between
                            // them.
                            ArrayList finalList = logcatUtil.getConnectionInfo();
                            for (Object tempObj : finalList) {
                                finalString = (String) tempObj;
                                sb.append(finalString);
                            }
                            // A null or empty targetPackage drops only the Package Name line; the
                            // other fields are written either way.
                            if (targetPackage != null && !targetPackage.contentEquals("")) {
                                sb.append("Try Connecting App/Web Info : \n");
                                sb.append("Package Name : ").append(targetPackage).append("\n");
                                sb.append("License Key : ").append(licenseKey).append("\n");
                                sb.append("InterOperationType : ").append(operationType).append("\n");
                                sb.append("\n");
                            } else {
                                sb.append("Try Connecting App/Web Info : \n");
                                sb.append("License Key : ").append(licenseKey).append("\n");
                                sb.append("InterOperationType : ").append(operationType).append("\n");
                                sb.append("\n");
                            }
                            sb.append("-------------- V3 Mobile Plus LogCat -------------").append("\n");

                            File reportFile = new File(logFolder, "report.log");
                            // false truncates the file, so each report replaces the previous one
                            // instead of appending.
                            fos = new FileOutputStream(reportFile, false);

                            fos.write(sb.toString().getBytes(Charset.defaultCharset()));
                            /* Write LogCat to report file */
                            logcatUtil.writeLogcat(fos);
                            fos.close();
                            writingFlag.set(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            writingFlag.set(false);
                        } finally {
                            try {
                                if (fos != null){
                                    fos.close();
                                }
                            } catch (IOException e) {
                                // ignored
                            }
                        }
                    }
                }
            }
        }).start();
    }
}
