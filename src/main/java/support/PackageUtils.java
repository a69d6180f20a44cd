/*
 * Reads facts about one fixed installed package and talks to it. getVersion returns the package's
 * versionCode. getEngineVersion and getUpdateState read integers from the package's application
 * meta-data, and both go through metaData. queryStatus asks the package's content provider for a
 * status value. openStore hands a URL to whichever activity can view it. Every method except
 * queryStatus passes failures on to the caller.
 */
package support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Package queries about the V3 MobilePlus app for its client controller (V3MobilePlusCtl): its
 * version, engine version and update state (manifest meta-data of the installed app), a status
 * query through the app's interoperation provider, and opening a store page.
 */
public class PackageUtils {
    public static final String PACKAGE_NAME = "com.telsarix.v3mobileplus";

    /**
     * getPackageInfo throws PackageManager.NameNotFoundException when the package is not
     * installed, so callers must handle that case.
     */
    public static int getVersion(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionCode;
    }

    public static int getEngineVersion(Context context) throws Exception {
        return metaData(context).getInt("engine_version", -1);
    }

    public static int getUpdateState(Context context) throws Exception {
        return metaData(context).getInt("update_state", -1);
    }

    /**
     * metaData is null when the manifest declares none. The empty Bundle that replaces it makes
     * getInt return the -1 default instead of throwing.
     */
    private static Bundle metaData(Context context) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(PACKAGE_NAME, PackageManager.GET_META_DATA);
        Bundle b = info.applicationInfo.metaData;
        return b != null ? b : new Bundle();
    }

    /** The status column of the app's "scan" row for this token; -1 when there is no answer. */
    public static int queryStatus(Context context, String accessToken) {
        Uri uri = Uri.parse("content://com.telsarix.v3mobileplus.provider/scan");
        // The token goes in as the only selection argument, with a null selection string, and the
        // provider decides how to use it. try-with-resources closes the cursor. A null cursor, an
        // empty cursor and any exception all end at the -1 below, so callers cannot tell these
        // cases apart.
        try (Cursor c = context.getContentResolver().query(uri, null, null, new String[]{accessToken}, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }
        } catch (Exception e) {
        }
        return -1;
    }

    /** Opens the url; 0 when an activity took it (throws when none can). */
    public static int openStore(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, for example an
        // Application or Service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return 0;
    }
}
