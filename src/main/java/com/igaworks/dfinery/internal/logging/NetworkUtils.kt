/*
 * Answers device questions for logging: whether a network is connected, the device model, and the
 * phone number as E.164 digits. getPhoneNumber checks the permission that applies to the running
 * API level and reads the primary line number from TelephonyManager. If that number is null, it
 * falls back to the first active subscription through getSubscriptionPhoneNumber, and it passes
 * the result through formatToE164. Failure paths return false or an empty string rather than
 * throwing.
 */
package com.igaworks.dfinery.internal.logging

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import androidx.annotation.RequiresPermission
import androidx.core.content.ContextCompat
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

object NetworkUtils {

    @JvmField
    val TAG: String = NetworkUtils::class.java.simpleName

    @JvmStatic
    fun isNetworkConnected(aContext: Context): Boolean {
        // A null activeNetworkInfo, meaning there is no default network, yields false. Any
        // exception, such as a SecurityException when the network-state permission is missing, is
        // logged and also yields false.
        return try {
            val connectivityManager = aContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo
            activeNetwork?.isConnected == true
        } catch (e: Exception) {
            Logger2.error(TAG, e)
            false
        }
    }

    /**
     * Get a phone number.
     * 단일 유심의 경우 context?.getSystemService(Context.TELEPHONY_SERVICE) 를 통해 조회가 가능하나
     * 듀얼 유심의 경우 Subscription 검색을 통해 핸드폰 번호를 조회해야 합니다.
     *
     * @return E164 형태의 전화번호를 리턴한다. 예) 821012345678
     */
    @JvmStatic
    @RequiresPermission(anyOf = [Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE])
    fun getPhoneNumber(context: Context): String {
        return try {
            // Up to API 29, READ_PHONE_STATE gates the lookup; from API 30, READ_PHONE_NUMBERS is
            // required. Without the needed permission the method returns "" before touching
            // TelephonyManager.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) { // api 29 = Android 10
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return ""
                }
                val mgr = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                // Only null falls back to the subscription lookup; an empty line1Number goes
                // straight to formatToE164, which returns "" for it.
                if (mgr.line1Number != null) {
                    formatToE164(mgr.line1Number)
                } else {
                    formatToE164(getSubscriptionPhoneNumber(context))
                }
            } else {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
                    return ""
                }
                val mgr = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                if (mgr.line1Number != null) {
                    formatToE164(mgr.line1Number)
                } else {
                    formatToE164(getSubscriptionPhoneNumber(context))
                }
            }

        } catch (e: Exception) {
            ""
        }
    }

    /**
     * @return E164 형태의 전화번호를 리턴한다. 예) 821012345678
     */
    fun formatToE164(number: String): String {
        if (number.isEmpty()) return ""
        val phoneNumberUtil = PhoneNumberUtil.getInstance()
        return try {
            // The number is parsed relative to the device locale's country, so a national number
            // such as 010-1234-5678 under a KR locale becomes +821012345678. Without a usable
            // region, such a number fails to parse and the method yields "".
            val parsedNumber = phoneNumberUtil.parse(number, Locale.getDefault().country)
            phoneNumberUtil.format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.E164).removePrefix("+")
        } catch (exception: Exception) {
            ""
        }
    }

    /**
     * 단말기 모델명을 리턴한다.
     *
     * @param replaceBlank 공백 여부 (String 하나로 응집되도록 처리)
     * @return 단말기 모델명 (예. SM-G952N)
     */
    fun getDeviceModel(replaceBlank: Boolean): String {
        // Each single space becomes a dash, so "Galaxy S8" gives "Galaxy-S8" and two spaces in a
        // row give two dashes.
        return if (replaceBlank) Build.MODEL.replace(" ".toRegex(), "-")
        else Build.MODEL
    }

    /**
     * 첫 번째 활성 구독(유심)의 전화번호를 리턴한다.
     * 활성 구독이 없으면 빈 문자열을 리턴한다.
     */
    @RequiresPermission(anyOf = [Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE])
    fun getSubscriptionPhoneNumber(context: Context): String {
        val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        val subscriptions = subscriptionManager.activeSubscriptionInfoList
        if (subscriptions != null) {
            // The loop returns on its first element, so only the first active subscription is
            // read; an empty or null list yields "".
            for (subscription in subscriptions) {
                // From API 33 the number comes from SubscriptionManager.getPhoneNumber by
                // subscription id; earlier levels read SubscriptionInfo.number.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // api : 33
                    return subscriptionManager.getPhoneNumber(subscription.subscriptionId)
                }
                return subscription.number
            }
        }
        return ""
    }

}
