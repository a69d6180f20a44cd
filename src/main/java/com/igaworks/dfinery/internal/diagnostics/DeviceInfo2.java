/*
 * Takes a one-time snapshot of device state in its constructor and exposes it through getters. The
 * snapshot holds brand and model, the SIM operator code, the OS release, free and total bytes on
 * the data partition, the active transport, installed packages, running app processes and the
 * output of the ps command. Nothing is refreshed later, so a new reading needs a new instance. The
 * string getters return the literal "NULL" for a null field, and getOperatorName maps the stored
 * operator code to a carrier label.
 */
package com.igaworks.dfinery.internal.diagnostics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfo2 {
    public String osVersion;
    public String simOperator;
    public String model;
    public String storageStatus;
    public String networkType = null;
    public List installedPackages;
    public List runningProcesses;
    public List psProcesses;

    public DeviceInfo2(Context context) {

        // model
        this.model = Build.BRAND + " - " + Build.MODEL;

        // operator (KT, SKT, LGU+)
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator code is kept raw here; getOperatorName interprets it later.
        this.simOperator = telManager.getSimOperator();

        // android version
        this.osVersion = android.os.Build.VERSION.RELEASE;
        // storage status
        StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
        // Each int block count is cast to long before multiplying, so the product is computed in
        // long. For example, 2,000,000 blocks of 4,096 bytes give 8,192,000,000, well past the int
        // maximum of 2,147,483,647.
        this.storageStatus = ((long) sf.getAvailableBlocks()) * sf.getBlockSize() + " Bytes Free / "
                + ((long) sf.getBlockCount()) * sf.getBlockSize() + " Bytes Total";

        ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectManager != null) {
            // Only Wi-Fi or cellular sets networkType. With no active network or any other
            // transport it stays null and getNetworkType reports "NULL". Wi-Fi is tested first, so
            // a network with both transports reports WIFI.
            NetworkCapabilities actNet = connectManager.getNetworkCapabilities(connectManager.getActiveNetwork());
            if (actNet != null) {
                if (actNet.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    networkType = "WIFI";
                } else if (actNet.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    networkType = "CELLULAR";
                }
            }
        }

        /* Save the list of installed packages */
        List<PackageInfo> installedPackages = context.getPackageManager()
                .getInstalledPackages(PackageManager.MATCH_UNINSTALLED_PACKAGES);

        // parse the list and save to normal list variable
        this.installedPackages = new ArrayList();
        // MATCH_UNINSTALLED_PACKAGES also returns packages that were removed but kept their data.
        // Each package becomes one "label : versionName : packageName" line, and a null
        // versionName shows as "null".
        for (PackageInfo packageInfo : installedPackages) {
            this.installedPackages.add(
                    context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo)
                            + " : "
                            + packageInfo.versionName + " : "
                            + packageInfo.packageName);
        }

        // parse running process
        this.runningProcesses = listRunningProcesses(context);
        // Both lists are gathered synchronously, so building an instance waits until ps finishes
        // writing its output.
        this.psProcesses = listPsProcesses();
    }

    public String getOsVersion() {
        return (osVersion != null) ? osVersion : "NULL";
    }

    public String getModel() {
        return (model != null) ? model : "NULL";
    }

    public String getNetworkType() {
        return (networkType != null) ? networkType : "NULL";
    }

    public final List listRunningProcesses(Context context) {
        List runningProcesses = new ArrayList();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> activityList = activityManager.getRunningAppProcesses();
            // An unavailable service or process list gives an empty list, never null.
            if (activityList != null && activityList.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo appProcessInfo : activityList) {
                    runningProcesses.add(appProcessInfo.processName);
                }
            }
        }
        return runningProcesses;
    }

    public final ArrayList listPsProcesses() {
        // ps process list buffer
        ArrayList psProcesses = new ArrayList();

        Process process = null;
        BufferedReader reader = null;
        String line;

        try {
            String[] psCommand = new String[] {
                    "ps"
            };

            // Runs ps as a child process and keeps each output line trimmed. On any exception the
            // stack trace is printed and the lines read so far are returned.
            process = Runtime.getRuntime().exec(psCommand);

            reader = new BufferedReader(new InputStreamReader(process.getInputStream(), Charset.defaultCharset()));

            while ((line = reader.readLine()) != null) {
                psProcesses.add(line.trim());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return psProcesses;
    }

    public String getOperatorName() {
        // A null, empty or all-blank code gives "Unknown". The matches below don't trim, so a code
        // with surrounding spaces also ends in "Unknown".
        if (this.simOperator == null || this.simOperator.trim().compareToIgnoreCase("") == 0) {
            return "Unknown";
        }

        // compareToIgnoreCase(...) == 0 serves as a case-insensitive equality test against fixed
        // lists of codes.
        if (this.simOperator.compareToIgnoreCase("45002") == 0 ||
                this.simOperator.compareToIgnoreCase("45004") == 0 ||
                this.simOperator.compareToIgnoreCase("45008") == 0) {
            return "KT";
        }

        if (this.simOperator.compareToIgnoreCase("45003") == 0 ||
                this.simOperator.compareToIgnoreCase("45005") == 0 ||
                this.simOperator.compareToIgnoreCase("45011") == 0) {
            return "SKT";

        }

        if (this.simOperator.compareToIgnoreCase("45006") == 0) {
            return "LGU+";
        }

        return "Unknown";
    }

    public String getStorageStatus() {
        return (storageStatus != null) ? storageStatus : "NULL";
    }

    /**
     * Returns the internal list itself, not a copy; the same holds for the two list getters below.
     */
    public List getInstalledPackages2() {
        return this.installedPackages;
    }

    public List getRunningProcessList() {
        return this.runningProcesses;
    }

    public List getPsProcessList() {
        return this.psProcesses;
    }
}
