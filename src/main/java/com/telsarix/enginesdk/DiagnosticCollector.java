package com.telsarix.enginesdk;

import android.content.Context;
import android.os.Build;

public abstract class DiagnosticCollector {

    /**
     * Each line of the text is written as its own log entry. A null input throws
     * NullPointerException.
     */
    public static void logLines(String lines, String packageName) {
        for(String line: lines.split("\n")) {
            SDKLogger.writeLogWithSize(packageName, "InformationLog", line, true);
        }
    }

	/**
	 * Returns 0 when every step finishes. It returns -1 for null arguments or for any exception,
	 * which stops the remaining steps.
	 */
	public static int collectDiagnostics(Context context, String filterId) {
		if(context == null || filterId == null) {
			return -1;
		}
		try {
			SDKLogger.writeLogWithSize(filterId, "InformationLog", "[Information log]", false);
			logLines(DeviceReport.listInstalledApplications(context), filterId);
			String cmdStr = "pm list packages";
			cmdStr += " -i";
			// The --show-versioncode option is only added on API 26 and above.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				cmdStr += " --show-versioncode";
			}
			logLines(DeviceReport.runShellCommand(cmdStr), filterId);
			logLines(DeviceReport.runShellCommand("ps"), filterId);
			logLines(DeviceReport.runShellCommand("ls -l /system/lib"), filterId);
			logLines(DeviceReport.runShellCommand("ls -l /system/lib64"), filterId);
			logLines(DeviceReport.runShellCommand("ls -l /system/framework"), filterId);
			logLines(DeviceReport.listPathDirectories(), filterId);
			logLines(DeviceReport.runShellCommand("mount"), filterId);
			logLines(DeviceReport.runShellCommand("getprop"), filterId);
			return 0;
		} catch (Exception e){
			return -1;
		}
	}

}
