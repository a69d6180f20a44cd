/*
 * Handles incoming push intents. Only intents carrying extras, with a "from" value equal to a
 * fixed sender string, are processed. Payload fields are read from the Bundle, and an image URL is
 * picked from notification keys or a Base64 link. The notice revision is updated, then M_TYPE
 * routes the message to a notification, a remote-config update or the ad-agreement handler. Static
 * helpers pass token and agreement resends on to PushAgreementState.
 */
package com.igaworks.dfinery.internal.n2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.telsarix.v3mobileplus.mainnative.SAMainActivity;
import com.telsarix.v3mobileplus.mainwebview.MainActivity;
import com.telsarix.v3mobileplus.utils.notification.AntiVirusNotificationUtil;
import com.igaworks.dfinery.internal.notice.NoticeUtil;
import com.igaworks.dfinery.internal.push.AdAgreePushNotifier;
import com.igaworks.dfinery.internal.config.LocalConfig;
import com.igaworks.dfinery.internal.config.MplConfig;
import com.igaworks.dfinery.internal.config.RemoteConfigLoader;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * 푸시 메시지를 처리하는 핸들러 클래스
 * GCM 서비스에서 받은 푸시 메시지를 처리하고 알림으로 표시
 */
public class PushMessageHandler {
    /**
     * Created lazily by getInstance.
     */
    public static PushMessageHandler instance;
    /**
     * Overwritten by every constructor call; getInstance passes the current value, which is null
     * if no constructor has run yet.
     */
    public static Context appContext;

    public PushMessageHandler(Context context) {
        appContext = context;
    }
    
    public static PushMessageHandler getInstance() {
        if (instance == null) {
            instance = new PushMessageHandler(appContext);
        }
        return instance;
    }
    
    /**
     * 푸시 메시지 수신 처리
     * @param context 컨텍스트
     * @param intent 푸시 메시지 내용을 포함한 Intent
     */
    public void onMessageReceived(Context context, Intent intent) {
        // Runs for every intent, including ones rejected by the checks below.
        LocalConfig.getInstance().loadDefaults(context);
        
        String from = intent.getStringExtra("from");
        Bundle data = intent.getExtras();
        
        // Both the extras and the sender are required; otherwise the intent is ignored without any
        // log.
        if(data != null && from != null) {
            // Messages from any other sender are dropped.
            if(from.equals("FCM_SENDER_ID_PLACEHOLDER")) {
                // Any exception, for example a non-numeric M_TYPE such as "abc", prints the stack
                // trace and skips the rest of the handling.
                try {
                    // 푸시 데이터 파싱
                    int type = Integer.parseInt(data.getString("M_TYPE", "0"));
                    String title = data.getString("M_TITLE", "");
                    String message = data.getString("M_BODY", "");
                    // seq, imgLink and url may be null when their keys are absent.
                    String seq = data.getString("M_SEQ");
                    String imgLink = data.getString("M_IMG_LINK");
                    String url = data.getString("M_URL");
                    String imgUrl = null;
                    
                    // 이미지 URL 추출
                    if (data.containsKey("gcm.n.image")) {
                        imgUrl = data.getString("gcm.n.image");
                    } else if (data.containsKey("gcm.notification.image")) {
                        imgUrl = data.getString("gcm.notification.image");
                    } else if (!TextUtils.isEmpty(imgLink)) {
                        try {
                            byte[] decodedBytes = Base64.decode(imgLink, Base64.URL_SAFE);
                            imgUrl = new String(decodedBytes, StandardCharsets.UTF_8);
                        } catch (Exception e) {
                        }
                    }
                    
                    // URL 정제
                    url = trimOrNull(url);
                    
                    // 공지사항 관련 처리
                    MplConfig.getInstance().setNoticeNew(context, true);
                    
                    // The revision only ever rises: with local 5, seq "7" stores 7, "3" leaves 5,
                    // and a non-numeric seq is ignored.
                    if (!TextUtils.isEmpty(seq)) {
                        try {
                            int localRevision = MplConfig.getInstance().getNoticeRevision(context, 0);
                            int serverRevision = Integer.parseInt(seq);
                            
                            if (localRevision < serverRevision) {
                                MplConfig.getInstance().updateNoticeRevision(context, serverRevision);
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                    
                    // 푸시 메시지 타입별 처리
                    switch (type) {
                        case 0:
                        case 1:
                        case 3:
                            if (PushAgreementState.isNewsInfoAgreed(context)) {
                                // A URL selects the link notification; otherwise a notice
                                // notification keyed by type and seq is shown.
                                if (url != null) {
                                    AntiVirusNotificationUtil.showPushNotification(context, title, message, url, imgUrl);
                                } else {
                                    NoticeUtil.showNoticeNotification(context, type, title, message, seq, imgUrl);
                                }
                                
                                // The CNS flag picks which main screen is asked to refresh its
                                // icon or badge.
                                if (RemoteConfigLoader.isCnsEnabled(context)) {
                                    MainActivity.requestMenuIconUpdate();
                                } else {
                                    SAMainActivity.requestBadgeUpdate();
                                }
                            }
                            break;
                            
                        case 2:
                            if (PushAgreementState.isAdvertisementAgreed(context)) {
                                // Quiet hours suppress only the notification; the badge update
                                // below still runs.
                                if (!isQuietHours()) {
                                    if (url != null) {
                                        AntiVirusNotificationUtil.showPushNotification(context, title, message, url, imgUrl);
                                    } else {
                                        NoticeUtil.showNoticeNotification(context, type, title, message, seq, imgUrl);
                                    }
                                }
                                
                                if (RemoteConfigLoader.isCnsEnabled(context)) {
                                    MainActivity.requestMenuIconUpdate();
                                } else {
                                    SAMainActivity.requestBadgeUpdate();
                                }
                            }
                            break;
                            
                        // Shown without checking either consent flag.
                        case 6:
                            if (url != null) {
                                AntiVirusNotificationUtil.showPushNotification(context, title, message, url, imgUrl);
                            } else {
                                NoticeUtil.showNoticeNotification(context, type, title, message, seq, imgUrl);
                            }
                            
                            if (RemoteConfigLoader.isCnsEnabled(context)) {
                                MainActivity.requestMenuIconUpdate();
                            } else {
                                SAMainActivity.requestBadgeUpdate();
                            }
                            break;
                            
                        case 4:
                            // Passes the whole bundle on as configuration and shows no
                            // notification.
                            RemoteConfigLoader.applyBundleConfig(context, data);
                            break;
                            
                        case 5:
                            // Hands the whole bundle to the ad-agreement handler and shows no
                            // notification.
                            AdAgreePushNotifier.handleAdAgreeBundle(context, data);
                            break;
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * 현재 시각이 야간 시간(21시~8시)인지 확인
     * @return 야간 시간 여부
     */
    public static boolean isQuietHours() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        
        return (hour >= 21) || (hour < 8) || (hour == 8 && minute == 0);
    }
    
    /**
     * 필요 시 추가 동의 보완 등록
     * @param context 컨텍스트
     * @param registrationId 사용하지 않음
     */
    public static void resendAgreementIfNeeded(Context context, String registrationId) {
        if (PushAgreementState.needsAgreementSync(context)) {
            PushAgreementState.sendPushAgreement(context);
        }
    }
    
    /**
     * 토큰 업데이트
     * @param context 컨텍스트
     * @param token 새 등록 ID
     */
    public static void updateRegistrationId(Context context, String token) {
        if (PushAgreementState.needsTokenSync(context, token)) {
            PushAgreementState.saveRegistrationId(context, token);
            PushAgreementState.sendPushAgreement(context);
        }
    }

    /**
     * null stays null; any other string has leading and trailing whitespace removed.
     */
    public final String trimOrNull(String s) {
        if (s != null) {
            return s.trim();
        }
        return null;
    }
}
