/*
 * Gathers device facts for the app: OS level, model, phone number, network state, CPU ABI support,
 * and a persistent device key. getDeviceKey reads the key from preferences under DEV_KEY. On first
 * use, saveDeviceKeyIntoPreference derives it from the IMEI, or failing that the Android ID,
 * hashes it with Util.getTruncatedHashB64 and stores it with a DEV_KEY_TYPE marker. Several
 * methods fetch an application or activity context through Global.getInstance(), so that singleton
 * must be ready before they run. A missing telephony permission is caught and reported as null
 * rather than thrown.
 */
package com.dalronia.openpasscore.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaDrm;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dalronia.openpass.sksystemcrypto.SKUtil;
import com.dalronia.openpasscore.common.Global;

import java.util.UUID;

public class DeviceUtil {

	private static final String TAG = "Device";
	private static final String ERRMSG_PERMISSION = "Cannot retrieve device information because permission is not granted";
	
	/**
	 * Each constant carries a lowercase substring that isSupported matches against
	 * Build.SUPPORTED_ABIS entries, so ARM matches both armeabi-v7a and arm64-v8a.
	 */
	public enum CPU_ARCH {
		ARM("arm"), 
		X86("x86"); 

		String val;
		CPU_ARCH(String val) {
			this.val = val;
		}
	};
	
	/**
	 * When SDK_INT is below requiredVersion, returns false and shows a non-cancelable dialog whose
	 * only button finishes the main and current activities. For example, requiring 26 on an API 24
	 * device gives false plus the dialog. The dialog is built on Global's activity context, so an
	 * activity must be live. Otherwise returns true with no UI.
	 */
	public static boolean checkOsVersionRequirement( int requiredVersion) {
		int currentVersion = Build.VERSION.SDK_INT;
		if (currentVersion < requiredVersion) {
			LogUtil.i(TAG, "OS Version is too low\nRequired Version: " + requiredVersion + "\nCurrent Version: " + currentVersion);
			new AlertDialog.Builder(Global.getInstance().getActivityContext()).setTitle("안내")
					.setMessage("지원하지 않는 OS 버전(" + currentVersion + ")입니다.\n" + "확인을 누르시면 종료합니다.").setCancelable(false)
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Global.getInstance().finishActivityMain();
							Global.getInstance().finishActivity();
						}
					}).show();
			return false;
		}
		return true;
	}

    /**
     * Creates the key lazily: when the stored value is judged empty, saveDeviceKeyIntoPreference
     * writes it. The value is then read back from preferences rather than passed back directly, so
     * the stored copy is the only source.
     */
    public static String getDeviceKey() {
        String devKey = PreferencesUtil.getString("DEV_KEY", "");
        if (StringUtil.isNull(devKey)) {
            saveDeviceKeyIntoPreference();
            devKey = PreferencesUtil.getString("DEV_KEY", "");
        }

        return devKey;
    }

    /**
     * Reads the deviceUniqueId property from a MediaDrm built for the UUID below and encodes it
     * with SKUtil.bin2b64. Returns null when the property is empty or any exception occurs.
     */
    private static String getDrmID() {
        String id = null;
        UUID WidevineUUID;
        MediaDrm wvDrm = null;
        WidevineUUID = new UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L);
        try {
            wvDrm = new MediaDrm(WidevineUUID);

            byte[] wvId = wvDrm.getPropertyByteArray("deviceUniqueId");
            if (wvId != null && wvId.length > 0) {
                id = SKUtil.bin2b64(wvId);
                LogUtil.i(TAG, "ID security: " + wvDrm.getPropertyString("securityLevel"));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "ID is not available: " + e);
        } finally {
            // Release sits in finally so the DRM object is freed on both the success and the
            // failure path.
            if (wvDrm != null)
                wvDrm.release();
        }

        return id;
    }
	
	/**
	 * 글로벌API 
	 * get OS Version
	 * @return
	 */
	public static String getOSVersion(){
		String res = Integer.toString(Build.VERSION.SDK_INT);
		if (StringUtil.isNull(res)) {
			return "";
		}
		return res;
	}
	
	/**
	 * 단말기 전화번호 가져오기
	 * permission : <uses-permission android:name="android.permission.READ_PHONE_STATE"/>
	 * @param context
	 * @return
	 */
	public static String getPhoneNumber(Context context){
		// Returns null when READ_PHONE_STATE is not granted (SecurityException). Otherwise returns
		// whatever getLine1Number gives, which may itself be null or empty.
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String res = "";
		
		try {
			res = telephonyManager.getLine1Number();
		} catch (SecurityException e) {
			LogUtil.d(TAG, ERRMSG_PERMISSION);
			return null;
		}
	 
		// 국제전화구호 +82를 0으로 바꿔주기
		if (res != null && res.length() != 0 && res.startsWith("+82")) {
			// The +82 country-code prefix becomes a domestic leading zero, so +821012345678
			// becomes 01012345678.
			res = "0" + res.substring(3);
		}
		
		return res;
	}
	
	/**
     * 단말기의 IMEI를 구함.
     * Permission : "android.permission.READ_PHONE_STATE"
     * @param context - 현재 context
     * @return  권한이 없으면 null
     */
	private static String getIMEI(Context context){
		
		// A SecurityException from getDeviceId is mapped to null, which
		// saveDeviceKeyIntoPreference takes as the cue to fall back to the Android ID.
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String res = "";
		
		try {
			res = telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			LogUtil.d(TAG, ERRMSG_PERMISSION);
			return null;
		}
		return res;
	}
    
    /**
     * Android ID를 구함.
     * 펌웨어 업그레이드 시, 초기화 될수 있음.
     * @param context - 현재 context
     * @return Android ID
     */
	private static String getAndroidID(Context context){
		String res = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return res;
	}
	
	public static boolean isNetworkConnected(Context context){
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only an active network of type mobile or Wi-Fi counts as connected. Any other type gives
		// false, as does having no active network.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		 
		if(ni != null){
			int type = ni.getType();
			return (type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_WIFI);
		}
		
		return false;
	}
	
	/**
	 * Does a case-insensitive substring test of arch.val against every supported ABI. For example,
	 * ABIs [arm64-v8a, armeabi-v7a] give true for ARM and false for X86. All ABIs are logged as
	 * one slash-separated line before the result is returned.
	 */
	public static boolean isSupported(CPU_ARCH arch) {
		String[] abis = Build.SUPPORTED_ABIS;
		if( abis!=null && abis.length>0 ) {
			StringBuffer buf = new StringBuffer(100);
			boolean isIncluded = false;
			for( String abi:abis ) {
				buf.append(abi + " / ");
				if( abi.toLowerCase().contains(arch.val)==true ) {
					isIncluded = true;
				}
			}
			LogUtil.d("DeviceInfo", buf.toString());
			return isIncluded;
		}
		else {
			LogUtil.e(TAG, "supported cpu architecture is not found.");
			return false;
		}
	}

	/**
	 * Notification 설정화면 실행하기
	 * - pre O : app setting 으로 실행
	 * - after O : useChannel 이 true 라면 해당 채널 설정화면을 실행하고, 아니라면 app setting 으로 실행
	 * @param ctx
	 * @param useChannel
	 */
	public static void openNotificationSettings( Context ctx, boolean useChannel) {

		// A null context logs an error and returns without launching anything.
		if( ctx==null  ) {
			LogUtil.e(TAG, "context is null");
			return;
		}

		Intent intent = new Intent();
		// From Android P the intent gets FLAG_ACTIVITY_NEW_TASK, so it can be started from a
		// non-activity context such as the application context.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		}

		// The channel screen needs API 26 or higher and useChannel true, and it targets the
		// op_noti_ch_push channel. In every other case, including useChannel true below O, the
		// app-level notification screen opens.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && useChannel==true) {
			intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_CHANNEL_ID, "op_noti_ch_push");
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, ctx.getPackageName());
		}
		else { // pre O
			intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, ctx.getPackageName());
			// The app_package and app_uid extras are added only on the app-level path, alongside
			// EXTRA_APP_PACKAGE.
			intent.putExtra("app_package", ctx.getPackageName());
			intent.putExtra("app_uid", ctx.getApplicationInfo().uid);
		}

		ctx.startActivity(intent);
	}
    
    /**
     * 식별자 설정
     * 1. IMEI : 현재 단말기에서 IMEI를 추출
     * 2. ANDROID_ID : 안드로이드OS에서 기본제공. 펌웨어 업그레이드시 초기화될 수 있음.
     */
    public static void saveDeviceKeyIntoPreference() {
		// The IMEI is tried first, using the application context. A value that
		// StringUtil.isNotNull accepts marks DEV_KEY_TYPE as 2, while the Android ID fallback
		// marks it 3.
		String key = getIMEI(Global.getInstance().getApplicationContext());

        if(StringUtil.isNotNull(key)){
            PreferencesUtil.putString("DEV_KEY_TYPE","2");
        } else {
            key = getAndroidID(Global.getInstance().getApplicationContext());
            // One specific Android ID value is swapped for a random UUID. That key then lasts only
            // as long as the stored preference, because each call draws a new UUID.
            if (key.equalsIgnoreCase("9774d56d682e549c")) { // 예외처리
                key = UUID.randomUUID().toString();
            }
            PreferencesUtil.putString("DEV_KEY_TYPE","3");
        }

        // Whichever source is used, only the result of Util.getTruncatedHashB64 with argument 4 is
        // stored, never the raw identifier. key.getBytes uses the platform default charset.
        key = Util.getTruncatedHashB64(key.getBytes(), 4);

        PreferencesUtil.putString("DEV_KEY", key);
    }
    
	public static String getModelName(){
		String res = Build.MODEL;
		if (StringUtil.isNull(res)) {
			return "";
		}
		return res;
	}

}
