/*
 * Entry point for message and leak scanning. The constructor derives a per-device client key from
 * the hashed Android ID and builds AppInfo from the app's package data. It hands both, with the
 * product code, endpoint and token, to a MsgScanInterface and a LeakageScanInterface.
 * generateScanInfo turns an incoming message into a MsgApiBulkUrl, using the contacts provider to
 * judge whether the sender is a known contact. The other methods are continuation-style calls that
 * forward to one of the two scanners, some filling defaults for null arguments.
 */
package com.telsarix.msgclient;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;

import androidx.core.content.ContextCompat;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.igaworks.dfinery.internal.crypto2.CryptoUtil;
import com.igaworks.dfinery.internal.g2.AppInfo;
import com.igaworks.dfinery.internal.g2.ClientInfo;
import com.igaworks.dfinery.internal.model.MsgApiBulkUrl;
import com.tomash.androidcontacts.contactgetter.entity.ContactData;
import com.tomash.androidcontacts.contactgetter.entity.PhoneNumber;
import com.tomash.androidcontacts.contactgetter.main.contactsGetter.ContactsGetterBuilder;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

public final class ScanClient {

    /**
     * Lowercase hex of the hashed android_id, or a fixed constant when the id cannot be read or
     * hashed; it is never null.
     */
    public final String clientKey;

    public final MsgScanInterface msgScanner;

    public final LeakageScanInterface leakageScanner;

    public final AppInfo appInfo;

    /**
     * Non-final and public, so it can be reassigned after construction. requestUrlScan rereads it
     * on each call, while both scanners were given only the constructor's value.
     */
    public String token;


    // defaultMask 에 비트가 켜진 인자는 기본값으로 대체된다
    public ScanClient(Context context, String productCode, String appKey, Integer appBuild, String endPoint, String token, int defaultMask, DefaultConstructorMarker marker) {
        // Bit 0x08 resets appBuild to 0, 0x10 clears endPoint and 0x20 clears token, and other
        // bits have no effect here. For example, a mask of 0x30 keeps appBuild but drops both
        // endPoint and token.
        this(context, productCode, appKey, (defaultMask & 8) != 0 ? Integer.valueOf(0) : appBuild, (defaultMask & 0x10) != 0 ? null : endPoint,
                (defaultMask & 0x20) != 0 ? null : token);
    }

    public ScanClient(Context context, String productCode, String appKey, Integer appBuild, String endPoint, String token) {
        Intrinsics.checkNotNullParameter(productCode, "productCode");
        Intrinsics.checkNotNullParameter(appKey, "appKey");
        String clientKey;
        try {
            // A null context passes a null resolver. If the lookup or the hash throws, the catch
            // logs it and the fallback key is used below.
            String androidId = Settings.Secure.getString(context != null ? context.getContentResolver() : null, "android_id");
            byte[] byteArr = (new CryptoUtil()).sha1Hash(androidId);
            clientKey = byteArr != null ? (new CommonUtils()).toHexString(byteArr) : null;
        } catch (Exception exception) {
            CommonUtils.logger.log("getClientKey, exception: " + exception);
            clientKey = null;
        }
        // Assigned before the scanners are built because both constructors take the key.
        this.clientKey = clientKey == null ? "0000000000000000000000000000000000000000" : clientKey;
        // Without a context the version name and package name become "" and the version code "0";
        // a null appBuild becomes 0.
        this.appInfo = new AppInfo(appKey, (new CommonUtils()).getVersionName(context),
                context != null && context.getPackageName() != null ? context.getPackageName() : "",
                String.valueOf((new CommonUtils()).getVersionCode(context)), appBuild != null ? appBuild : 0);
        this.msgScanner = new MsgScanInterface(productCode, this.clientKey, this.appInfo, endPoint, token);
        this.leakageScanner = new LeakageScanInterface(productCode, this.clientKey, this.appInfo, endPoint, token);
        this.token = token;
    }


    /**
     * Builds the scan payload from the start time, text, package name, a sender number and a
     * contacts status of "Y", "N", "U" or null. "Y" means a contact matched by name or number, "N"
     * means a number lookup found no match, and "U" means no lookup was possible. When
     * contactsPermission is false no contacts work happens and both number and status are null. A
     * supplied phoneNumber is checked directly; otherwise the sender title is tried first as a
     * contact name, then, if it is dialable, as a number.
     */
    public final MsgApiBulkUrl generateScanInfo(Context context, String sender, String text, String phoneNumber, String packageName, boolean contactsPermission) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        // Captured before the contacts queries, so the payload carries the time scanning began
        // rather than when it finished.
        long sTime = System.currentTimeMillis();
        CommonUtils.logger.log("generateScanInfo, privacyStatus: " + contactsPermission);
        String normalNumber = null;
        String contactsStatus = null;
        if (contactsPermission) {
            contactsStatus = "N";
            // 이름으로 연락처를 찾으면 "Y", 아니면 "U"
            String nameStatus = "U";

            // No number was supplied, so any number must be derived from the sender title.
            if (phoneNumber == null) {
                if (ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED) {
                    if (sender != null) {
                        CommonUtils.logger.log("generateScanInfo, PERMISSION_GRANTED, title: " + StringsKt.trim((CharSequence) sender).toString());
                        // The name lookup uses the trimmed sender, then retries with ignorable
                        // characters stripped from both ends.
                        List list = (new ContactsGetterBuilder(context)).withName(StringsKt.trim((CharSequence) sender).toString()).onlyWithPhones().buildList();
                        if (list == null || list.isEmpty()) {
                            String input = StringsKt.trim((CharSequence) sender).toString();
                            // TRIM
                            int length = (input.length() - 1);
                            int startIndex = 0;
                            boolean startFlag = false;
                            while (true) {
                                if (startIndex > length) {
                                    break;
                                }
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
                            // length is the index of the last kept character, hence the + 1 for
                            // the exclusive end.
                            String strippedTitle = input.subSequence(startIndex, length + 1).toString();
                            CommonUtils.logger.log("generateScanInfo, PERMISSION_GRANTED, list.isNullOrEmpty, isIdentifierIgnorable enable: " + strippedTitle);
                            list = (new ContactsGetterBuilder(context)).withName(strippedTitle).onlyWithPhones().buildList();
                        }
                        // Only the first contact's first phone becomes the number. If reading it
                        // throws, the name still counts as a match and normalNumber stays null.
                        if ((list != null && !list.isEmpty())) {
                            CommonUtils.logger.log("generateScanInfo, PERMISSION_GRANTED, MSG_CONTACTS_YES");
                            nameStatus = "Y";
                            try {
                                List phoneList = ((ContactData) list.get(0)).getPhoneList();
                                if (phoneList != null && phoneList.size() >= 1) {
                                    String number = ((PhoneNumber) phoneList.get(0)).getMainData();
                                    if (number != null) {
                                        normalNumber = PhoneNumberUtil.normalizeDigitsOnly(number);
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        } else {
                            CommonUtils.logger.log("generateScanInfo, PERMISSION_GRANTED, list.isNullOrEmpty");
                        }

                        // The name lookup failed, so the title is treated as a number only if
                        // every character is dialable, '-' or a space. For example, "555-0100"
                        // passes and is reduced to "5550100", while "Shop" leaves normalNumber
                        // null and the status "U".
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
                                // The status stays at its initial "N" unless the phone lookup
                                // below finds an equal entry.
                                normalNumber = PhoneNumberUtil.normalizeDigitsOnly(sender);
                                CommonUtils.logger.log("generateScanInfo, PERMISSION_GRANTED, MSG_CONTACTS_NO");
                            } else {
                                contactsStatus = nameStatus;
                            }
                            // Inside this branch a non-null normalNumber can only have come from
                            // an all-dialable title.
                            if (normalNumber != null) {
                                CommonUtils.logger.log("generateScanInfo, PERMISSION_GRANTED, number: " + normalNumber);
                                // Collects every phone of every returned contact and compares
                                // digits only. Any one equal entry sets "Y", and later non-matches
                                // never reset it.
                                List contactList = (new ContactsGetterBuilder(context)).withPhone(normalNumber).buildList();
                                if (contactList != null) {
                                    ArrayList contactsNumbers = new ArrayList<>();
                                    for (Object contact : contactList) {
                                        List phones = ((ContactData) contact).getPhoneList();
                                        Intrinsics.checkNotNullExpressionValue(phones, "getPhoneList(...)");
                                        CollectionsKt.addAll(contactsNumbers, (Iterable) phones);
                                    }
                                    for (Object phone : contactsNumbers) {
                                        String contactNumber = ((PhoneNumber) phone).getMainData();
                                        if (contactNumber != null) {
                                            String normalStr = PhoneNumberUtil.normalizeDigitsOnly(contactNumber);
                                            CommonUtils.logger.log("generateScanInfo, PERMISSION_GRANTED, normalNumber: " + normalStr);
                                            if (Intrinsics.areEqual(normalNumber, normalStr)) {
                                                contactsStatus = "Y";
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // The name matched, so the status is "Y" and the number is the
                            // contact's first phone, if it could be read.
                            contactsStatus = nameStatus;
                        }

                    } else {
                        CommonUtils.logger.log("generateScanInfo, PERMISSION_GRANTED, number is null, title is null");
                        // There is no title to look up, so the status stays "U" and no number is
                        // sent.
                        contactsStatus = nameStatus;
                    }
                } else {
                    // Without READ_CONTACTS an all-dialable title still supplies the number, but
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
                            normalNumber = PhoneNumberUtil.normalizeDigitsOnly(sender);
                        }
                    }
                    CommonUtils.logger.log("generateScanInfo, PERMISSION_NOT_GRANTED, MSG_CONTACTS_UNKNOWN");
                    contactsStatus = nameStatus;
                }
            } else {
                // The lookup uses the raw supplied number, but the match compares digits only on
                // both sides, so a stored "555-0100" matches a supplied "5550100". With no equal
                // entry the status stays "N"; without permission it is "U".
                if (ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED) {
                    List contactList = (new ContactsGetterBuilder(context)).withPhone(phoneNumber).buildList();
                    if (contactList != null) {
                        ArrayList contactsNumbers = new ArrayList<>();
                        for (Object contact : contactList) {
                            List phones = ((ContactData) contact).getPhoneList();
                            Intrinsics.checkNotNullExpressionValue(phones, "getPhoneList(...)");
                            CollectionsKt.addAll(contactsNumbers, (Iterable) phones);
                        }
                        for (Object phone : contactsNumbers) {
                            String contactsNumber = ((PhoneNumber) phone).getMainData();
                            if (contactsNumber != null) {
                                String normalStr = PhoneNumberUtil.normalizeDigitsOnly(contactsNumber);
                                if (Intrinsics.areEqual(PhoneNumberUtil.normalizeDigitsOnly(phoneNumber), normalStr)) {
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
        // The number sent is the supplied phoneNumber when given, otherwise the one derived above,
        // which may be null.
        return new MsgApiBulkUrl(sTime,
                text,
                packageName,
                !contactsPermission ? null : phoneNumber == null ? normalNumber : phoneNumber,
                contactsStatus
        );
    }


    public final Object scanMessage(MsgApiBulkUrl scanInfo, Continuation continuation) {
        return this.msgScanner.scanContent(scanInfo, continuation);
    }


    /**
     * A null remoteUrl falls back to the app key, a null scanMode to 1 and a null timeout to 0.
     * time2, passFlag and curTM are passed through unchanged, nulls included.
     */
    public final Object scanLeakage(String target, long time, String pw, String remoteUrl, Integer scanMode, Integer timeout, Long time2, Integer passFlag, Long curTM, Continuation continuation) {
        LeakageScanInterface leakageScanInterface = this.leakageScanner;
        if (remoteUrl == null) {
            remoteUrl = this.appInfo.getAppKey();
        }
        return leakageScanInterface.scanLeakage(target, time, pw, remoteUrl, scanMode != null ? scanMode.intValue() : 1, timeout != null ? timeout.intValue() : 0, time2, passFlag, curTM, continuation);
    }


    public final Object requestUrlScan(String path, String type, String dataStr, Continuation continuation) {
        // Uses the token field, which the constructors set from their token argument.
        return this.msgScanner.scanSingleUrl(path, type, dataStr, this.token, continuation);
    }


    /**
     * Forwards clientInfo to msgScanner.sendDeviceInfo and returns exactly what that call returns.
     */
    public final Object fetchScanResult(ClientInfo clientInfo, Continuation continuation) {
        return this.msgScanner.sendDeviceInfo(clientInfo, continuation);
    }

}
