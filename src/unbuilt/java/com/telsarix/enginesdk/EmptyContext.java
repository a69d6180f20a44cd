/*
 * Gives an Android Context whose overrides keep no state and have no side effects, so calls can
 * come in any order. Permission checks return -1, which is PackageManager.PERMISSION_DENIED, while
 * the matching enforce methods return without throwing. List methods return zero-length arrays,
 * boolean operations return false, and object lookups such as resources, directories, services and
 * derived contexts return null. Callers that dereference one of those results throw
 * NullPointerException.
 */
package com.telsarix.enginesdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.view.Display;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

// Context whose methods do nothing and return denied, empty or null results
public class EmptyContext extends Context {
    /**
     * Needs no arguments; no base Context is wrapped, so nothing is delegated.
     */
    public EmptyContext() {
    }
    
    /**
     * -1 means denied for every URI, pid and uid, including the caller's own process.
     */
    @Override
    public int checkUriPermission(Uri uri, int pid, int uid, int modeFlags) {
        return -1;
    }

    /**
     * Returns a new empty array rather than null, so callers can loop over the result without a
     * null check.
     */
    @Override
    public String[] databaseList() {
        return new String[0];
    }

    /**
     * Returns normally, so no SecurityException is raised even though checkUriPermission reports
     * denied for the same arguments.
     */
    @Override
    public void enforceUriPermission(Uri uri, int pid, int uid, int modeFlags, String message) {
    }

    @Override
    public String[] fileList() {
        return new String[0];
    }

    /**
     * Zero-length arrays here mean no external or OBB storage volumes are reported, unlike
     * getExternalCacheDir and getObbDir, which return null.
     */
    @Override
    public File[] getExternalCacheDirs() {
        return new File[0];
    }

    @Override
    public File[] getExternalFilesDirs(String type) {
        return new File[0];
    }

    @Override
    public File[] getExternalMediaDirs() {
        return new File[0];
    }

    @Override
    public File[] getObbDirs() {
        return new File[0];
    }

    /**
     * No database is opened or created; the caller gets null instead of an SQLiteDatabase or an
     * SQLiteException.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return null;
    }

    /**
     * Null reads as no sticky intent matched; the receiver is not kept and will never be called.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return null;
    }

    @Override
    public void revokeUriPermission(Uri uri, int modeFlags) {
    }

    /**
     * The intent is dropped: no receiver is notified and no error is reported.
     */
    @Override
    public void sendBroadcast(Intent intent) {
    }

    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle user) {
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission) {
    }

    /**
     * The bitmap is ignored and the current wallpaper is left as it was.
     */
    @Override
    public void setWallpaper(Bitmap bitmap) {
    }

    @Override
    public void startActivities(Intent[] intents) {
    }

    /**
     * No activity starts, and no ActivityNotFoundException is thrown even for an intent nothing
     * could handle.
     */
    @Override
    public void startActivity(Intent intent) {
    }

    @Override
    public void startIntentSender(IntentSender intentSender, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) {
    }

    /**
     * Named read and write permissions make no difference; the result is -1 whatever is passed.
     */
    @Override
    public int checkUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags) {
        return -1;
    }

    @Override
    public void enforceUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags, String message) {
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return null;
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return null;
    }

    @Override
    public void revokeUriPermission(String targetPackage, Uri uri, int modeFlags) {
    }

    @Override
    public void sendBroadcast(Intent intent, String receiverPermission) {
    }

    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission) {
    }

    /**
     * The resultReceiver is never called, so initialCode, initialData and initialExtras reach no
     * one.
     */
    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
    }

    @Override
    public void setWallpaper(InputStream data) {
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
    }

    @Override
    public void startIntentSender(IntentSender intentSender, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) {
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler) {
        return null;
    }

    /**
     * Every registerReceiver overload returns null, whatever the permission, handler or flags.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler, int flags) {
        return null;
    }

    /**
     * False reports that no binding was made, so the ServiceConnection receives no callbacks.
     */
    @Override
    public boolean bindService(Intent service, ServiceConnection connection, int flags) {
        return false;
    }

    /**
     * Gives the same denied result as checkPermission and checkSelfPermission, so a caller cannot
     * tell whether the calling process or this one was checked.
     */
    @Override
    public int checkCallingOrSelfPermission(String permission) {
        return -1;
    }

    @Override
    public int checkCallingOrSelfUriPermission(Uri uri, int modeFlags) {
        return -1;
    }

    @Override
    public int checkCallingPermission(String permission) {
        return -1;
    }

    @Override
    public int checkCallingUriPermission(Uri uri, int modeFlags) {
        return -1;
    }

    @Override
    public int checkPermission(String permission, int pid, int uid) {
        return -1;
    }

    @Override
    public int checkSelfPermission(String permission) {
        return -1;
    }

    /**
     * Nothing is cleared; getWallpaper and peekWallpaper go on returning null.
     */
    @Override
    public void clearWallpaper() {
    }

    /**
     * Every create...Context method returns null rather than a new Context, so chained calls on
     * the result fail with NullPointerException.
     */
    @Override
    public Context createConfigurationContext(Configuration overrideConfiguration) {
        return null;
    }

    @Override
    public Context createContextForSplit(String splitName) {
        return null;
    }

    @Override
    public Context createDeviceProtectedStorageContext() {
        return null;
    }

    @Override
    public Context createDisplayContext(Display display) {
        return null;
    }

    @Override
    public Context createPackageContext(String packageName, int flags) {
        return null;
    }

    /**
     * False reports that nothing was deleted, whether or not the name exists.
     */
    @Override
    public boolean deleteDatabase(String name) {
        return false;
    }

    @Override
    public boolean deleteFile(String name) {
        return false;
    }

    @Override
    public boolean deleteSharedPreferences(String name) {
        return false;
    }

    @Override
    public void enforceCallingOrSelfPermission(String permission, String message) {
    }

    @Override
    public void enforceCallingOrSelfUriPermission(Uri uri, int modeFlags, String message) {
    }

    @Override
    public void enforceCallingPermission(String permission, String message) {
    }

    @Override
    public void enforceCallingUriPermission(Uri uri, int modeFlags, String message) {
    }

    @Override
    public void enforcePermission(String permission, int pid, int uid, String message) {
    }

    /**
     * Returns null, not this instance, so code that takes getApplicationContext() to hold a
     * long-lived reference gets nothing back.
     */
    @Override
    public Context getApplicationContext() {
        return null;
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        return null;
    }

    @Override
    public AssetManager getAssets() {
        return null;
    }

    /**
     * Directory getters return null instead of a File, so building a path from them throws
     * NullPointerException.
     */
    @Override
    public File getCacheDir() {
        return null;
    }

    @Override
    public ClassLoader getClassLoader() {
        return null;
    }

    @Override
    public File getCodeCacheDir() {
        return null;
    }

    @Override
    public ContentResolver getContentResolver() {
        return null;
    }

    @Override
    public File getDataDir() {
        return null;
    }

    @Override
    public File getDatabasePath(String name) {
        return null;
    }

    @Override
    public File getDir(String name, int mode) {
        return null;
    }

    @Override
    public File getExternalCacheDir() {
        return null;
    }

    @Override
    public File getExternalFilesDir(String type) {
        return null;
    }

    @Override
    public File getFileStreamPath(String name) {
        return null;
    }

    @Override
    public File getFilesDir() {
        return null;
    }

    @Override
    public Looper getMainLooper() {
        return null;
    }

    @Override
    public File getNoBackupFilesDir() {
        return null;
    }

    @Override
    public File getObbDir() {
        return null;
    }

    @Override
    public String getPackageCodePath() {
        return null;
    }

    @Override
    public PackageManager getPackageManager() {
        return null;
    }

    /**
     * Package name and both package paths are null, so code that keys data by package name gets a
     * null key.
     */
    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public String getPackageResourcePath() {
        return null;
    }

    @Override
    public Resources getResources() {
        return null;
    }

    /**
     * No SharedPreferences object is returned, so nothing can be read or stored through this
     * context.
     */
    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return null;
    }

    /**
     * Every service lookup returns null, whatever name is asked for, and getSystemServiceName maps
     * no class to a name.
     */
    @Override
    public Object getSystemService(String name) {
        return null;
    }

    @Override
    public String getSystemServiceName(Class serviceClass) {
        return null;
    }

    @Override
    public Resources.Theme getTheme() {
        return null;
    }

    @Override
    public Drawable getWallpaper() {
        return null;
    }

    @Override
    public int getWallpaperDesiredMinimumHeight() {
        return 0;
    }

    @Override
    public int getWallpaperDesiredMinimumWidth() {
        return 0;
    }

    /**
     * The grant is dropped; later URI checks still return -1.
     */
    @Override
    public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
    }

    @Override
    public boolean isDeviceProtectedStorage() {
        return false;
    }

    /**
     * Move operations report false, so callers see the data as not moved; nothing in sourceContext
     * is touched.
     */
    @Override
    public boolean moveDatabaseFrom(Context sourceContext, String name) {
        return false;
    }

    @Override
    public boolean moveSharedPreferencesFrom(Context sourceContext, String name) {
        return false;
    }

    /**
     * Returns null instead of throwing FileNotFoundException, so callers that only catch that
     * exception will meet a null stream.
     */
    @Override
    public FileInputStream openFileInput(String name) {
        return null;
    }

    @Override
    public FileOutputStream openFileOutput(String name, int mode) {
        return null;
    }

    @Override
    public Drawable peekWallpaper() {
        return null;
    }

    /**
     * Sticky broadcasts are neither kept nor removed, so there is never a sticky intent for
     * registerReceiver to return.
     */
    @Override
    public void removeStickyBroadcast(Intent intent) {
    }

    @Override
    public void removeStickyBroadcastAsUser(Intent intent, UserHandle user) {
    }

    @Override
    public void sendOrderedBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
    }

    @Override
    public void sendStickyBroadcast(Intent intent) {
    }

    @Override
    public void sendStickyBroadcastAsUser(Intent intent, UserHandle user) {
    }

    @Override
    public void sendStickyOrderedBroadcast(Intent intent, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
    }

    /**
     * Like every other broadcast method here, this ignores the result receiver and initial values.
     */
    @Override
    public void sendStickyOrderedBroadcastAsUser(Intent intent, UserHandle user, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
    }

    /**
     * The theme id is not stored; getTheme returns null afterwards as before.
     */
    @Override
    public void setTheme(int resid) {
    }

    /**
     * Null means no service was started, for both the foreground and the plain start calls.
     */
    @Override
    public ComponentName startForegroundService(Intent service) {
        return null;
    }

    @Override
    public boolean startInstrumentation(ComponentName className, String profileFile, Bundle arguments) {
        return false;
    }

    @Override
    public ComponentName startService(Intent service) {
        return null;
    }

    @Override
    public boolean stopService(Intent service) {
        return false;
    }

    /**
     * No unbinding happens, which matches bindService never having bound.
     */
    @Override
    public void unbindService(ServiceConnection connection) {
    }

    /**
     * Returns without throwing for a receiver that was never registered, since registerReceiver
     * keeps none.
     */
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
    }
}
