/*
 * Collects a snapshot of device, telephony, network, debugging and DRM properties into a
 * JSONObject whose keys each caller can rename. collectDeviceInfo builds a DeviceInfo2 from the
 * Context and nests the result of buildDeviceInfoJson under a single key. buildDeviceInfoJson
 * calls each static getter once, in the written order, and passes every key through resolveKey.
 * Most getters catch their own failures and return a fallback such as an empty string, false, -1
 * or an empty array, so one unavailable service does not abort the snapshot. The instance side
 * only owns a DeviceInfoCoordinator, which start and stop forward to.
 */
package com.telsarix.enginesdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.MediaDrm;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.RequiresPermission;

import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.telsarix.enginesdk.device_info.DeviceInfo2;
import com.telsarix.enginesdk.device_info.DeviceInfoCoordinator;

public class DeviceInfoReporter {

    public static final String logTag = "com.telsarix.enginesdk.h";
    public DeviceInfoCoordinator collector = null;
    public EngineTaskManager state = null;
    public int timeoutMs = 10 * 1000;
    public Context context;


    /**
     * Each reporter creates its own EngineTaskManager and its own DeviceInfoCoordinator. The
     * static collection methods use neither of them.
     */
    public DeviceInfoReporter(Context context) {
        this.context = context;
        this.state = new EngineTaskManager();
        this.collector = new DeviceInfoCoordinator(context);
    }

    /**
     * Lifecycle calls go straight to the coordinator. This class adds no state checks, so calling
     * them in order is the caller's job.
     */
    public void start() {
        this.collector.start();
    }

    public void stop() {
        this.collector.stop();
    }

    /**
     * Looks only at interfaces that are up. Returns the first non-loopback address of a VPN-like
     * interface, or an empty string when nothing matches or enumeration throws.
     */
    public static String getVpnIp() {

        try {
            Enumeration<NetworkInterface> ifs = NetworkInterface.getNetworkInterfaces();
            if (ifs == null) {
                return "";
            }

            List<NetworkInterface> list = Collections.list(ifs);

            for (NetworkInterface networkInterface : list) {
                if (!networkInterface.isUp()) continue;

                String name = networkInterface.getName();
                // Matching is by substring on the interface name, so names such as tun0, ppp1 or
                // ipsec2 qualify.
                if (name.contains("tun") ||
                        name.contains("ppp") ||
                        name.contains("pptp") ||
                        name.contains("ipsec") ||
                        name.contains("tap")) {

                    Enumeration<InetAddress> addrs = networkInterface.getInetAddresses();
                    while (addrs.hasMoreElements()) {
                        InetAddress inetAddress = addrs.nextElement();
                        if (inetAddress.isLoopbackAddress()) {
                            continue;
                        }

                        String address = inetAddress.getHostAddress();
                        if (address != null && address.indexOf(':') < 0) {
                            return address;
                        }
                    }
                }
            }
        } catch (Exception e) {
            SDKLogger.writeAuxLog(logTag, "fail to get vpn ip. exception: " + e.toString());
        }

        return "";
    }

    /**
     * Uses the same interface-name test as getVpnIp but only checks whether one exists. The result
     * is 1 when any up interface matches, 0 when none match or the list is null, and -1 when
     * enumeration throws, so a failed lookup can be told apart from no VPN.
     */
    public static int getVpnTransport() {
        try {
            Enumeration<NetworkInterface> ifs = NetworkInterface.getNetworkInterfaces();
            if (ifs == null) {
                return 0;
            }

            List<NetworkInterface> list = Collections.list(ifs);

            for (NetworkInterface networkInterface : list) {
                if (!networkInterface.isUp()) continue;

                String name = networkInterface.getName();
                if (name.contains("tun") ||
                        name.contains("ppp") ||
                        name.contains("pptp") ||
                        name.contains("ipsec") ||
                        name.contains("tap")) return 1;

            }
        } catch (Exception e) {
            SDKLogger.writeAuxLog(logTag, "fail to get vpn transport. exception: " + e.toString());
            return -1;
        }

        return 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static boolean isAdbWifiEnabled(@NonNull Context context) {
        try {
            // The default of -1 makes an absent setting read as false. Only the stored value 1
            // counts as enabled.
            return Settings.Global.getInt(context.getContentResolver(), "adb_wifi_enabled", -1) == 1;
        } catch (Exception e) {
            SDKLogger.writeAuxLog(logTag, "fail to get sim operator. exception: " + e.toString());
        }
        return false;
    }

    public static boolean isNetworkRoaming2(@NonNull Context context) {

        try {
            // A missing telephony service or any other exception gives false.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.isNetworkRoaming();
        } catch (Exception e) {
            SDKLogger.writeAuxLog(logTag, "fail to get is network roaming. exception: " + e.toString());
            return false;
        }
    }

    public static boolean isAutoTimeEnabled(Context context) {
        try {
            // This getInt overload has no default, so an absent setting throws
            // SettingNotFoundException, which is logged and gives false. Other exception types are
            // not caught here.
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME) == 1;
        } catch (Settings.SettingNotFoundException e) {
            SDKLogger.writeAuxLog(logTag, "fail to get is auto time. exception: " + e.toString());
        }

        return false;
    }

    public static boolean isUsbConnected(Context context) {
        // Registering a null receiver only returns the last sticky broadcast for this action and
        // subscribes to nothing, so this is a one-shot read. No sticky intent, or one without
        // extras, gives false.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter("android.hardware.usb.action.USB_STATE"));
        if (batteryStatus == null) {
            return false;
        }

        Bundle args = batteryStatus.getExtras();
        if (args == null) {
            return false;
        }

        return args.getBoolean("connected");

    }

    /**
     * Finds the interface name of the active network through its LinkProperties and hands it to
     * getIpByInterfaceName. No active network, no link properties, or an exception from
     * ConnectivityManager all give an empty string.
     */
    public static String getLocalIpInfo(@NonNull Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties linkProperties;
        try {
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return "";
            }

            linkProperties = cm.getLinkProperties(network);
        } catch (Exception e) {
            return "";
        }

        if (linkProperties == null) {
            return "";
        }

        return getIpByInterfaceName(linkProperties.getInterfaceName());
    }

    public static JSONArray getSimSubscriptionIds(@NonNull Context context) {
        JSONArray subscriptionIds = new JSONArray();


        SubscriptionManager sm = SubscriptionManager.from(context);
        // Any exception inside this block, such as a permission failure from the list call,
        // discards the ids collected so far and returns a new empty array rather than a partial
        // one.
        try {
            List<SubscriptionInfo> subscriptionInfoList = sm.getActiveSubscriptionInfoList();
            for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
                subscriptionIds.put(subscriptionInfo.getSubscriptionId());
            }
        } catch (Exception e) {
            return new JSONArray();
        }

        return subscriptionIds;
    }

    public static String getAndroidId(@NonNull Context context) {

        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (androidId == null) {
                return "";
            }
            // Removes every "0x" substring from the id. A null id gives an empty string.
            return androidId.replace("0x", "");
        } catch (Exception e) {
            SDKLogger.writeAuxLog(logTag, "fail to get android id. exception: " + e.toString());
        }

        return "";
    }

    public static boolean isInCall(@NonNull Context context) {

        try {
            TelephonyManager tm;
            int state;

            // On Android S and later the call state is read per subscription instead of through
            // getCallState. In both branches only CALL_STATE_OFFHOOK counts as in a call, so a
            // ringing phone reports false.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                state = tm.getCallStateForSubscription();
            } else {
                tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                state = tm.getCallState();
            }
            return state == TelephonyManager.CALL_STATE_OFFHOOK;
        } catch (Exception e) {
            SDKLogger.writeAuxLog(logTag, "fail to get call state. exception: " + e.toString());
            return false;
        }
    }

    public static int getDataState2(@NonNull Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns the framework data-connection state as is. Any exception, including a
            // missing service, gives -1.
            return tm.getDataState();
        } catch (Exception e) {
            SDKLogger.writeAuxLog(logTag, "fail to get data state. exception: " + e.toString());

            return -1;
        }
    }

    /**
     * Wall-clock epoch milliseconds, boxed. buildDeviceInfoJson stores it under the date key.
     */
    public static Long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static int getDeveloperMode(@NonNull Context context) {
        try {
            // Returns the stored integer unchanged, or -1 when the setting is absent or the read
            // fails. Callers therefore see a third state besides enabled and disabled.
            int devMode = Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, -1);
            return devMode;
        } catch (Exception e) {
            SDKLogger.writeAuxLog(logTag, "fail to get developer mode. exception: " + e.toString());
        }

        return -1;
    }

    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    public static JSONObject collectDeviceInfo(Context context) {
        // Returns null for a null context or when the outer put fails. Otherwise the object holds
        // one entry, keyed by resolveKey of deviceInfo.
        if (context == null) {
            return null;
        }

        DeviceInfo2 device = new DeviceInfo2.Builder()
                .setContext(context)
                .build();

        JSONObject dataObject = null;
        try {
            dataObject = new JSONObject();
            // If buildDeviceInfoJson returns null, org.json's put with a null value removes the
            // mapping, so the returned object is then empty instead of holding a null entry.
            dataObject.put(resolveKey(device, "deviceInfo"), buildDeviceInfoJson(device));
        } catch (JSONException e) {
            SDKLogger.writeAuxLog(logTag, "fail to put device info, error: " + e.toString());
            return null;
        }

        return dataObject;
    }

    public static JSONObject buildDeviceInfoJson(@NonNull DeviceInfo2 deviceInfo2) {
        Context context;
        // A DeviceInfo2 without a context yields null before any getter runs.
        if ((context = deviceInfo2.getContext()) == null) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            // Each value is computed at its put, in the written order. A JSONException from any
            // put is logged and drops the partial object, giving null. Getters that catch nothing,
            // such as isUsbConnected, let runtime exceptions propagate out of this method.
            jsonObject.put(resolveKey(deviceInfo2, "dataState"), getDataState2(context));
            jsonObject.put(resolveKey(deviceInfo2, "date"), getCurrentTime());
            jsonObject.put(resolveKey(deviceInfo2, "developerMode"), getDeveloperMode(context));
            jsonObject.put(resolveKey(deviceInfo2, "deviceId"), getAndroidId(context));
            jsonObject.put(resolveKey(deviceInfo2, "language"), getLanguage(context));
            jsonObject.put(resolveKey(deviceInfo2, "manufacturer"), getManufacturer());
            jsonObject.put(resolveKey(deviceInfo2, "modelName"), getModelName());
            jsonObject.put(resolveKey(deviceInfo2, "networkCountryIso"), getNetworkCountryIso2(context));
            jsonObject.put(resolveKey(deviceInfo2, "networkOperator"), getNetworkOperator2(context));
            jsonObject.put(resolveKey(deviceInfo2, "networkOperatorName"), getNetworkOperatorName2(context));
            jsonObject.put(resolveKey(deviceInfo2, "osVersion"), getOsVersion());
            jsonObject.put(resolveKey(deviceInfo2, "simState"), getSimState2(context));
            jsonObject.put(resolveKey(deviceInfo2, "vpnTransport"), getVpnTransport());
            jsonObject.put(resolveKey(deviceInfo2, "isRoaming"), isNetworkRoaming2(context));
            jsonObject.put(resolveKey(deviceInfo2, "simOperator"), getSimOperator2(context));
            jsonObject.put(resolveKey(deviceInfo2, "simCountryIso"), getSimCountryIso2(context));
            jsonObject.put(resolveKey(deviceInfo2, "simOperatorName"), getSimOperatorName2(context));
            jsonObject.put(resolveKey(deviceInfo2, "osCodename"), getOsCodename());
            // The os entry is a fixed literal, not a probed value, though resolveKey can still
            // rename its key.
            jsonObject.put(resolveKey(deviceInfo2, "os"), "android");
            jsonObject.put(resolveKey(deviceInfo2, "proxyInfo"), getProxyInfo(context));
            jsonObject.put(resolveKey(deviceInfo2, "localIpInfo"), getLocalIpInfo(context));
            jsonObject.put(resolveKey(deviceInfo2, "autoTime"), isAutoTimeEnabled(context));
            jsonObject.put(resolveKey(deviceInfo2, "vpnInfo"), getVpnIp());
            jsonObject.put(resolveKey(deviceInfo2, "callState"), isInCall(context));
            jsonObject.put(resolveKey(deviceInfo2, "SIMIdx"), getSimSubscriptionIds(context));
            jsonObject.put(resolveKey(deviceInfo2, "esId"), getEsId());
            jsonObject.put(resolveKey(deviceInfo2, "usb_debugging"), isAdbEnabled(context));
            jsonObject.put(resolveKey(deviceInfo2, "wireless_debugging"), isAdbWifiEnabled(context));
            jsonObject.put(resolveKey(deviceInfo2, "usb_connected"), isUsbConnected(context));

            return jsonObject;
        } catch (JSONException e) {
            SDKLogger.writeAuxLog(logTag, "fail to get device info, error: " + e.toString());
        }

        return null;
    }


    public static String getEsId() {
        // widevineUuid is built from two constant longs and selects the DRM scheme MediaDrm is
        // opened for.
        final UUID widevineUuid = new UUID(-1301668207276963122L, -6645017420763422227L);
        MediaDrm mediaDrm = null;
        try {
            mediaDrm = new MediaDrm(widevineUuid);
            // Reads the raw deviceUniqueId byte property. Base64.DEFAULT wraps long output and
            // ends it with a newline, and those characters are part of the returned string.
            byte[] widevineId = mediaDrm.getPropertyByteArray("deviceUniqueId");
            return Base64.encodeToString(widevineId, Base64.DEFAULT);
        } catch (Exception e) {
        } finally {
            // The MediaDrm is released whether the read succeeded or threw. Errors from release
            // are ignored, and any earlier failure gives an empty string.
            if (mediaDrm != null) {
                try {
                    mediaDrm.release();
                } catch (Exception e) {
                }
            }
        }
        return "";
    }

    public static String getIpByInterfaceName(@NonNull String interfaceName) {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            // A null interface list ends the lookup with an empty string before the interface name
            // is resolved.
            if (nis == null) {
                return "";
            }

            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);


            // An interface that is down gives an empty string. An unknown name also ends in the
            // catch below, where it is logged and gives an empty string.
            if (!networkInterface.isUp()) {
                return "";
            }

            Enumeration<InetAddress> addrs = networkInterface.getInetAddresses();
            String ipv6 = "";

            while (addrs.hasMoreElements()) {
                InetAddress inetAddress = addrs.nextElement();
                if (inetAddress.isLoopbackAddress()) {
                    continue;
                }

                String address = inetAddress.getHostAddress();
                if (address == null) {
                    continue;
                }

                if (inetAddress instanceof Inet4Address) {
                    return address;
                }

                if (inetAddress instanceof Inet6Address) {
                    ipv6 = address;
                }
            }

            return ipv6;
        } catch (Exception e) {
            SDKLogger.writeAuxLog(logTag, "fail to get ip address by interface name. interface : " + interfaceName + " exception: " + e.toString());
        }
        return "";
    }


    /**
     * 디바이스 인포 key name을 반환한다.
     *
     * @return 커스텀 key name 반환. 정의되지 않았다면 key를 반환한다. ex)carrierCode -> carrierCode
     */
    public static String resolveKey(DeviceInfo2 deviceInfo, String key) {
        // A non-null result from getExtra replaces the default key, and each replacement is
        // logged. With a mapping from deviceId to did, for example, the Android id is stored under
        // did.
        if (deviceInfo != null) {
            String mappedKey = deviceInfo.getExtra(key);
            if (mappedKey != null) {
                SDKLogger.writeAuxLog(logTag, "get device info use custom key " + key + " -> " + mappedKey);
                return mappedKey;
            }
        }

        return key;
    }

    /**
     * 유저가 설정한 언어를 가져온다.
     *
     * @param context application context
     * @return user language
     */
    public static String getLanguage(Context context) {
        try {
            Resources resources = context.getResources();
            if (resources == null) {
                return "";
            }

            // Reads the configuration's primary locale and returns only its language code, such as
            // en, without the region.
            Locale locale = resources.getConfiguration().locale;
            if (locale == null) {
                return "";
            }

            return locale.getLanguage();
        } catch (Exception e) {
            SDKLogger.writeAuxLog(logTag, "fail to get language. exception: " + e.toString());
        }
        return "";
    }

    /**
     * 제조사명을 가져온다.
     *
     * @return manufacturer
     */
    public static String getManufacturer() {
        // Build constants are fixed for the installed build and need no Context or error handling.
        return Build.MANUFACTURER;
    }

    /**
     * 모델명을 가져온다.
     *
     * @return model name
     */
    public static String getModelName() {
        return Build.MODEL;
    }

    /**
     * 접속된 기지국의 국가코드 ISO key값 ex)kr
     *
     * @param context context
     * @return contry code
     */
    public static String getNetworkCountryIso2(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager or any other exception is logged and gives an empty
            // string. The same applies to every TelephonyManager string getter below.
            return tm.getNetworkCountryIso();
        } catch (Exception e) {
            SDKLogger.writeAuxLog(logTag, "fail to get network country iso. exception: " + e.toString());
        }
        return "";
    }

    /**
     * 네트워크 프로바이더 코드 ex)45002
     *
     * @param context context
     * @return 네트워크 프로바이더 코드
     */
    public static String getNetworkOperator2(@NonNull Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The code comes from the registered network. For 45002, the first three digits 450
            // are the MCC and the remaining 02 the MNC.
            return tm.getNetworkOperator();
        } catch (Exception e) {
            SDKLogger.writeAuxLog(logTag, "fail to get network operator. exception: " + e.toString());
        }
        return "";
    }

    /**
     * 네트워크 프로바이더명 코드 ex)LG Telecom
     *
     * @param context context
     * @return 네트워크 프로바이더 명
     */
    public static String getNetworkOperatorName2(@NonNull Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getNetworkOperatorName();
        } catch (Exception e) {
            SDKLogger.writeAuxLog(logTag, "fail to get network operator name. exception: " + e.toString());
        }
        return "";
    }

    /**
     * OS 버전을 코드명으로 가져온다.
     * <p>
     * ex)android 11.0일 경우 R
     *
     * @return OS version codename
     */
    public static String getOsCodename() {
        // Checks every declared field of Build.VERSION_CODES and returns the name of one whose int
        // value equals SDK_INT, so 30 gives R. If no constant matches, the numeric SDK_INT is
        // returned as text.
        for (Field field : Build.VERSION_CODES.class.getDeclaredFields()) {
            try {
                // All of these fields are static, so the object argument to getInt plays no part
                // in the read.
                int fieldValue = field.getInt(Build.VERSION_CODES.class);
                if (Build.VERSION.SDK_INT == fieldValue) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                // An inaccessible field stops the scan and returns the numeric SDK_INT at once.
                return String.valueOf(Build.VERSION.SDK_INT);
            }

        }

        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * OS 버전 ex)4.0.3
     *
     * @return OS version
     */
    public static String getOsVersion() {
        // The user-visible release string, as opposed to the numeric API level used by
        // getOsCodename.
        return Build.VERSION.RELEASE;
    }


    /**
     * 프록시 정보를 가져온다.
     *
     * @param context context
     * @return proxy info. <IP Or Host>:<Port>
     */
    public static String getProxyInfo(Context context) {
        try {
            String host = System.getProperty("http.proxyHost");
            if (host == null) {
                return "";
            }
            String port = System.getProperty("http.proxyPort");
            if (port != null) {
                host = host + ":" + port;
            }

            return host;
        } catch (Exception e) {
            SDKLogger.writeAuxLog(logTag, "fail to get proxy info. exception: " + e.toString());
        }

        return "";
    }

    /**
     * SIM 카드로부터 국가코드 iso를 가져온다.
     *
     * @param context context
     * @return 국가코드 iso
     */
    public static String getSimCountryIso2(@NonNull Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Read from the SIM rather than the registered network, so while roaming it can differ
            // from getNetworkCountryIso2.
            return tm.getSimCountryIso();
        } catch (Exception e) {
            SDKLogger.writeAuxLog(logTag, "fail to get sim country iso. exception: " + e.toString());
        }

        return "";
    }

    /**
     * SIM 카드로부터 사업자 코드(MCC+MNC)를 가져온다.
     *
     * @param context context
     * @return 사업자 코드.
     */
    public static String getSimOperator2(@NonNull Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Same MCC+MNC layout as getNetworkOperator2, but taken from the SIM, so the two
            // values can differ when roaming.
            return tm.getSimOperator();
        } catch (Exception e) {
            SDKLogger.writeAuxLog(logTag, "fail to get sim operator. exception: " + e.toString());
        }

        return "";
    }

    /**
     * SIM 카드로부터 캐리어 이름을 가져온다.
     *
     * @param context context
     * @return 캐리어명
     */
    public static String getSimOperatorName2(@NonNull Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSimOperatorName();
        } catch (Exception e) {
            SDKLogger.writeAuxLog(logTag, "fail to get sim operator name. exception: " + e.toString());
        }

        return "";
    }

    /**
     * 심카드 상태를 가져온다.
     *
     * @param context context
     * @return 심카드 상태
     */
    public static int getSimState2(@NonNull Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A failed read gives -1. Otherwise the framework SIM-state constant is passed through
            // unchanged.
            return tm.getSimState();
        } catch (Exception e) {
            SDKLogger.writeAuxLog(logTag, "fail to get sim state. exception: " + e.toString());
        }

        return -1;
    }

    public static boolean isAdbEnabled(@NonNull Context context) {
        try {
            // Same pattern as isAdbWifiEnabled: with the -1 default, an absent setting reads as
            // false.
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, -1) == 1;
        } catch (Exception e) {
            SDKLogger.writeAuxLog(logTag, "fail to get sim operator. exception: " + e.toString());
        }
        return false;
    }
}
