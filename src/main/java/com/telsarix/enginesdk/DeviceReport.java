package com.telsarix.enginesdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.telsarix.enginesdk.update.EngineManagerWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that turn device, package and shell state into plain-text reports.
 */
public abstract class DeviceReport{
    /**
     * Returns null when this package's own PackageInfo cannot be found. A null context throws
     * instead.
     */
    public static String buildDeviceReport(Context context){
        if(context==null){
            throw new IllegalArgumentException("context is null.");
        }
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        String installerPackage = pm.getInstallerPackageName(packageName);
        PackageInfo packageInfo = null;

        StringBuilder builder = new StringBuilder();

        String abiStr = EngineManagerWrapper.getNativeVersion();


        try{
            packageInfo = pm.getPackageInfo(context.getPackageName(),0);
            builder.append("[DEVICE INFORMATION]");
            builder.append("\n - OS_VERSION: "+ Build.VERSION.RELEASE);
            builder.append("\n - API_LEVEL: "+ Build.VERSION.SDK_INT);
            builder.append("\n - DEVICE_MODEL: "+ Build.MANUFACTURER + " " + Build.MODEL);
            builder.append("\n - FIRMWARE_STRING: "+Build.FINGERPRINT);
            // Sizes are divided twice by 1024, so they are whole megabytes. For example,
            // 5,368,709,120 bytes prints as 5120(MB).
            builder.append("\n - INTERNAL_MEMORY_SIZE: "+SDKUtils.getDataAvailableBytes()/1024/1024 + "(MB) FREE / "
                    + SDKUtils.getDataTotalBytes()/1024/1024 + "(MB) TOTAL");
            builder.append("\n - EXTERNAL_MEMORY_SIZE: "+SDKUtils.getExternalAvailableBytes()/1024/1024 + "(MB) FREE / "
                    + SDKUtils.getExternalTotalBytes()/1024/1024 + "(MB) TOTAL");

            builder.append("\n[APPLICATION INFORMATION]");
            builder.append("\n - PACKAGE_NAME: "+packageName);
            builder.append("\n - APPLICATION_VERSION: " + packageInfo.versionName + " (versionCode "
                    + packageInfo.versionCode+")");
            builder.append("\n - INSTALL_MARKET: " + installerPackage);
            builder.append("\n - APPLICATION_ABI: "+abiStr);
            builder.append("\n - CPU_ABI:");

            String[] supportedAbis = SDKUtils.getSupportedAbis(context);
            // A null or empty ABI list prints "ERROR" right after the "CPU_ABI:" label.
            if(supportedAbis != null && supportedAbis.length > 0) {
                for (String abi : supportedAbis){
                    builder.append(" "+abi);
                }
            }
            else {
                builder.append("ERROR");
            }
        }catch(PackageManager.NameNotFoundException e){
            return null;
        }

        String pcid = null;
        String pcidASD = null;
        // Any failure here puts the exception message in the PCID line and prints null for
        // PCID(ASD), so the report is still returned.
        try{
            pcid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            pcidASD = SDKUtils.toReversedHex(pcid, 16);
        } catch (Throwable e) {
            pcid = e.getMessage();
            pcidASD = null;
        }

        builder.append("\n - PCID: "+pcid+"\n");
        builder.append("\n - PCID(ASD): "+pcidASD+"\n");

        return builder.toString();
    }

    /**
     * Returns null for a null context. If the package query fails, only the header is returned.
     */
    public static String listInstalledApplications(Context context){
        StringBuilder details = new StringBuilder();

        if(context==null){
            return null;
        }

        List<ApplicationInfo> pkgInfos =new ArrayList<ApplicationInfo>();
        try{
            // Any exception leaves the list empty.
            pkgInfos = context.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch(Exception e){}

        details.append("[getInstalledApplications]\n");
        for(ApplicationInfo info : pkgInfos){

            String label = "";
            try{
                String appLabel = (String) context.getPackageManager().getApplicationLabel(info);
                if(info.publicSourceDir!=null){
                    label = appLabel + "("+info.packageName+")\n" + info.publicSourceDir +", isExist: "+ (new File(info.publicSourceDir)).exists();
                }else if(info.sourceDir!=null)
                    label = appLabel + "("+info.packageName+")\n" + info.sourceDir +", isExist: "+ (new File(info.sourceDir)).exists();
                else{
                    label = appLabel + "("+info.packageName+")";
                }
            }catch(Throwable e){
            }finally {
                // Runs in finally, so an app whose label fails still gets one line. That line is
                // empty if the failure came before label was set.
                details.append(label);
                details.append("\n");
            }
        }

        return details.toString();
    }

    /**
     * Each entry of PATH, split on ':', gets its own "ls -l" output block.
     */
    public static String listPathDirectories() throws IOException {
        String pathVar = System.getenv("PATH");
        String[] paths = pathVar.split(":");

        StringBuilder builder = new StringBuilder();
        for(String path: paths){
            builder.append(runShellCommand("ls -l "+path));
        }
        return builder.toString();
    }

    /**
     * Returns null for a null command. Only standard output is read, headed by the command in
     * brackets.
     */
    public static String runShellCommand(String command) throws IOException {
        InputStream inS = null;
        InputStreamReader inSR = null;
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();

        if(command==null)
            return null;
        try{
            inS = Runtime.getRuntime().exec(command).getInputStream();
            inSR = new InputStreamReader(inS);

            reader = new BufferedReader(inSR);
            builder.append("["+command+"]\n");
            String line = "";
            while((line=reader.readLine())!=null){
                builder.append(line+"\n");
            }
            return builder.toString();

        }finally{
            // Each stream is closed separately and close errors are ignored, so one failure does
            // not skip the other closes.
            if(inS!=null)
                try { inS.close(); } catch (Exception e) {}

            if(inSR!=null)
                try { inSR.close(); } catch (Exception e) {}

            if(reader!=null)
                try { reader.close(); } catch (Exception e) {}
        }
    }
}
