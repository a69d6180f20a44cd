package com.telsarix.msgclient;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;

import androidx.core.content.ContextCompat;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import com.igaworks.dfinery.internal.ia.h;
import com.igaworks.dfinery.internal.ke.b0;
import com.igaworks.dfinery.internal.nd.w;

import java.util.ArrayList;
import java.util.List;

public final class ScanClient {

    public final String clientKey;

    public final MsgScanInterface msgScanner;

    public final LeakageScanInterface leakageScanner;

    public final com.igaworks.dfinery.internal.g2.a_2 appInfo;

    public String token;


    // defaultMask 에 비트가 켜진 인자는 기본값으로 대체된다
    public ScanClient(Context context, String productCode, String appKey, Integer appBuild, String endPoint, String token, int defaultMask, DefaultConstructorMarker marker) {
        // Mask bit 0x8 forces appBuild to 0, 0x10 drops endPoint and 0x20 drops token; other bits
        // are ignored and marker is unused.
        this(context, productCode, appKey, (defaultMask & 8) != 0 ? Integer.valueOf(0) : appBuild, (defaultMask & 0x10) != 0 ? null : endPoint,
                (defaultMask & 0x20) != 0 ? null : token);
    }

    public ScanClient(Context context, String productCode, String appKey, Integer appBuild, String endPoint, String token) {
        Intrinsics.checkNotNullParameter(productCode, "productCode");
        Intrinsics.checkNotNullParameter(appKey, "appKey");
        String clientKey;
        try {
            // Any failure while reading or converting the android_id, including a null context,
            // falls back to the all-zero key below.
            String androidId = Settings.Secure.getString(context != null ? context.getContentResolver() : null, "android_id");
            byte[] byteArr = (new com.igaworks.dfinery.internal.i2.a_2()).d(androidId);
            clientKey = byteArr != null ? (new CommonUtils()).toHexString(byteArr) : null;
        } catch (Exception exception) {
            CommonUtils.logger.log("getClientKey, exception: " + exception);
            clientKey = null;
        }
        // Forty hex zeros is the fallback, so every device without a readable id shares one key.
        this.clientKey = clientKey == null ? "0000000000000000000000000000000000000000" : clientKey;
        this.appInfo = new com.igaworks.dfinery.internal.g2.a_2(appKey, (new CommonUtils()).getVersionName(context),
                context != null && context.getPackageName() != null ? context.getPackageName() : "",
                String.valueOf((new CommonUtils()).getVersionCode(context)), appBuild != null ? appBuild : 0);
        // Both scanners share one clientKey and appInfo, so changes to either affect requests from
        // both.
        this.msgScanner = new MsgScanInterface(productCode, this.clientKey, this.appInfo, endPoint, token);
        this.leakageScanner = new LeakageScanInterface(productCode, this.clientKey, this.appInfo, endPoint, token);
    }


    public final com.igaworks.dfinery.internal.g2.e generateScanInfo(Context context, String sender, String text, String phoneNumber, String packageName, boolean contactsPermission) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        // Captured before the contacts lookups so the reported time marks the start of the scan.
        long sTime = System.currentTimeMillis();
        CommonUtils.logger.log("generateScanInfo, privacyStatus: " + contactsPermission);
        String normalNumber = null;
        String contactsStatus = null;
        // Without contactsPermission, no lookup is done and both the number and the status stay
        // null in the result.
        if (contactsPermission) {
            contactsStatus = "N";
            // 이름으로 연락처를 찾으면 "Y", 아니면 "U"
            String nameStatus = "U";

            // With no phoneNumber, the sender is first matched as a contact name and then as a
            // dialable number.
            if (phoneNumber == null) {
                if (ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED) {
                    if (sender != null) {
                        CommonUtils.logger.log("generateScanInfo, PERMISSION_GRANTED, title: " + b0.U0(sender).toString());
                        // The name lookup uses the sender after b0.U0, then retries with ignorable
                        // characters stripped from both ends.
                        List list = (new com.igaworks.dfinery.internal.ka.b(context)).i(b0.U0(sender).toString()).b().d();
                        if (list == null || list.isEmpty()) {
                            String input = b0.U0(sender).toString();
                            // TRIM
                            int length = (input.length() - 1);
                            int startIndex = 0;
                            boolean startFlag = false;
                            while (true) {
                                if (startIndex > length) {
                                    break;
                                }
                                // Hand-written trim: startIndex skips leading ignorable
                                // characters, then length moves back over trailing ones; an
                                // all-ignorable title yields an empty string.
                                boolean cur = Character.isIdentifierIgnorable(input.charAt(!startFlag ? startIndex : length));
                                if (!startFlag) {
                                    if (!cur) {
                                        startFlag = true;
                                    } else {
                                        startIndex++;
                                    }
                                } else if (cur) {
                                    length--;
                                } else {
                                    break;
                                }
                            }
                            String title2 = input.subSequence(startIndex, length + 1).toString();
                            CommonUtils.logger.log("generateScanInfo, PERMISSION_GRANTED, list.isNullOrEmpty, isIdentifierIgnorable enable: " + title2);
                            list = (new com.igaworks.dfinery.internal.ka.b(context)).i(title2).b().d();
                        }
                        // Only the first number of the first matching contact is used; lookup
                        // errors are swallowed and leave normalNumber null.
                        if ((list != null && !list.isEmpty())) {
                            CommonUtils.logger.log("generateScanInfo, PERMISSION_GRANTED, MSG_CONTACTS_YES");
                            nameStatus = "Y";
                            try {
                                List phoneList = ((com.igaworks.dfinery.internal.ia.b) list.get(0)).a();
                                if (phoneList != null && phoneList.size() >= 1) {
                                    String number = ((h) phoneList.get(0)).d();
                                    if (number != null) {
                                        normalNumber = PhoneNumberUtil.a0(number);
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        } else {
                            CommonUtils.logger.log("generateScanInfo, PERMISSION_GRANTED, list.isNullOrEmpty");
                        }

                        // Runs only when the name did not match a contact; the sender is treated
                        // as a number only if every character is dialable, '-' or space.
                        if (!Intrinsics.areEqual(nameStatus, "Y")) {
                            char[] senderChars = sender.toCharArray();
                            Intrinsics.checkNotNullExpressionValue(senderChars, "toCharArray(...)");
                            ArrayList nonDialables = new ArrayList<>();
                            for (char ch : senderChars) {
                                if (!PhoneNumberUtils.isDialable(ch) && ch != '-' && ch != ' ') {
                                    nonDialables.add(ch);
                                }
                            }
                            if (nonDialables.isEmpty()) {
                                normalNumber = PhoneNumberUtil.a0(sender);
                                CommonUtils.logger.log("generateScanInfo, PERMISSION_GRANTED, MSG_CONTACTS_NO");
                            } else {
                                // A sender containing letters keeps the name status, "U" at this
                                // point.
                                contactsStatus = nameStatus;
                            }
                            // If the normalized sender appears among any contact's numbers, the
                            // status becomes "Y"; otherwise it stays "N".
                            if (normalNumber != null) {
                                CommonUtils.logger.log("generateScanInfo, PERMISSION_GRANTED, number: " + normalNumber);
                                List contractList = (new com.igaworks.dfinery.internal.ka.b(context)).j(normalNumber).d();
                                if (contractList != null) {
                                    ArrayList contractsNumbers = new ArrayList<>();
                                    for (Object contact : contractList) {
                                        List phones = ((com.igaworks.dfinery.internal.ia.b) contact).a();
                                        Intrinsics.checkNotNullExpressionValue(phones, "getPhoneList(...)");
                                        w.w(contractsNumbers, (Iterable) phones);
                                    }
                                    for (Object phone : contractsNumbers) {
                                        String contactNumber = ((h) phone).d();
                                        if (contactNumber != null) {
                                            String normalStr = PhoneNumberUtil.a0(contactNumber);
                                            CommonUtils.logger.log("generateScanInfo, PERMISSION_GRANTED, normalNumber: " + normalStr);
                                            if (Intrinsics.areEqual(normalNumber, normalStr)) {
                                                contactsStatus = "Y";
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            contactsStatus = nameStatus;
                        }

                    } else {
                        CommonUtils.logger.log("generateScanInfo, PERMISSION_GRANTED, number is null, title is null");
                        contactsStatus = nameStatus;
                    }
                } else {
                    // Without READ_CONTACTS the sender can still be normalized as a number, but
                    // the status is always "U".
                    if (sender != null) {
                        CommonUtils.logger.log("generateScanInfo, PERMISSION_NOT_GRANTED, title: " + sender);
                        char[] senderChars = sender.toCharArray();
                        Intrinsics.checkNotNullExpressionValue(senderChars, "toCharArray(...)");
                        ArrayList nonDialables = new ArrayList<>();
                        for (char ch : senderChars) {
                            if (!PhoneNumberUtils.isDialable(ch) && ch != '-' && ch != ' ') {
                                nonDialables.add(ch);
                            }
                        }
                        if (nonDialables.isEmpty()) {
                            normalNumber = PhoneNumberUtil.a0(sender);
                        }
                    }
                    CommonUtils.logger.log("generateScanInfo, PERMISSION_NOT_GRANTED, MSG_CONTACTS_UNKNOWN");
                    contactsStatus = nameStatus;
                }
            } else {
                // A caller-provided phoneNumber goes straight to the number lookup; with a contact
                // match the status is "Y", otherwise "N".
                if (ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED) {
                    List contractList2 = (new com.igaworks.dfinery.internal.ka.b(context)).j(phoneNumber).d();
                    if (contractList2 != null) {
                        ArrayList contactsNumbers = new ArrayList<>();
                        for (Object contact : contractList2) {
                            List phones = ((com.igaworks.dfinery.internal.ia.b) contact).a();
                            Intrinsics.checkNotNullExpressionValue(phones, "getPhoneList(...)");
                            w.w(contactsNumbers, (Iterable) phones);
                        }
                        for (Object phone : contactsNumbers) {
                            String contactsNumber = ((h) phone).d();
                            if (contactsNumber != null) {
                                String normalStr2 = PhoneNumberUtil.a0(contactsNumber);
                                // phoneNumber is normalized again for every contact number, and
                                // normalized numbers are compared with normalized numbers.
                                if (Intrinsics.areEqual(PhoneNumberUtil.a0(phoneNumber), normalStr2)) {
                                    contactsStatus = "Y";
                                }
                            }
                        }
                    }
                } else {
                    contactsStatus = "U";
                }
            }
        }
        return new com.igaworks.dfinery.internal.g2.e(sTime,
                text,
                packageName,
                !contactsPermission ? null : phoneNumber == null ? normalNumber : phoneNumber,
                contactsStatus
        );
    }


    public final Object scanMessage(com.igaworks.dfinery.internal.g2.e scanInfo, com.igaworks.dfinery.internal.qd.c continuation) {
        return this.msgScanner.scanContent(scanInfo, continuation);
    }


    public final Object scanLeakage(String target, long time, String pw, String remoteUrl, Integer scanMode, Integer timeout, Long time2, Integer passFlag, Long curTM, com.igaworks.dfinery.internal.qd.c continuation) {
        LeakageScanInterface leakageScanInterface = this.leakageScanner;
        // A null remoteUrl falls back to the value held in appInfo.
        if (remoteUrl == null) {
            remoteUrl = this.appInfo.b();
        }
        // A null scanMode defaults to 1 and a null timeout to 0, not to the request's 600.
        return leakageScanInterface.scanLeakage(target, time, pw, remoteUrl, scanMode != null ? scanMode.intValue() : 1, timeout != null ? timeout.intValue() : 0, time2, passFlag, curTM, continuation);
    }


    public final Object requestUrlScan(String path, String type, String dataStr, com.igaworks.dfinery.internal.qd.c continuation) {
        // Uses the token field, which the constructors never set, so it stays null until assigned
        // elsewhere.
        return this.msgScanner.scanSingleUrl(path, type, dataStr, this.token, continuation);
    }


    public final Object fetchScanResult(com.igaworks.dfinery.internal.g2.b clientInfo, com.igaworks.dfinery.internal.qd.c continuation) {
        return this.msgScanner.sendDeviceInfo(clientInfo, continuation);
    }

}
