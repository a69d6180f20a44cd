/*
 * Static pass-throughs to native file inspection in "jniutil". Each public method hands its path
 * string to one native function unchanged, with no null check or exception handling, so native
 * errors reach the caller.
 */
package com.telsarix.mobilecommon.Util;

public class JniUtil
{
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    private static native int get_filetype(String url);
    private static native String get_apk_fileid(String url);
    private static native String get_apkcrc(String url);
    private static native String get_dexsha1(String url);

    static {
        // Uncaught here, so a missing library fails class initialization and every later use of
        // JniUtil.
        System.loadLibrary("jniutil");
    }

    public static int getFileType(String url)
    {
        return get_filetype(url);
    }
	
    public static  String getApkFileId(String url)
    {
        return get_apk_fileid(url);
    }
	
    public static  String getApkCrc(String url)
    {
        return  get_apkcrc(url);
    }
	
    public static  String getDexSha1(String url)
    {
        return  get_dexsha1(url);
    }

}
