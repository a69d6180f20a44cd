package com.igaworks.dfinery.internal.config;

import android.content.Context;

import com.igaworks.dfinery.internal.logging.Logger2;
import com.igaworks.dfinery.internal.logging.PreferenceStore;

/**
 * 기본 동작 정보를 로컬 설정하여 저장
 */
public class LocalConfig {

    public static final String logTag = "b";

    /**
     * The token is ignored; this only delegates to the no-arg constructor.
     */
    public LocalConfig(ConstructorToken token) {
        this();
    }

    public static LocalConfig getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Copies the old preference file into MplConfig once, storing booleans as "Y" or "N" strings.
     * Once the migrated flag is set, every later call returns at once, and so does any call after
     * a successful server parse.
     */
    public void loadDefaults(Context context) {
        try {
            if (MplConfig.getInstance().isMplConfigStorageMigrated(context)) {
                return; //이미 마이그레이션한 경우 할 필요가 없음
            }

            //서버 응답이 없을 경우에 기본값 사용
            String value;

            PreferenceStore psApp = new PreferenceStore();

            //안랩 CNS 사용 유무
            value = ((psApp.getBoolean(context, "com.telsarix.usim.profile_preferences", "cns_enable", true)) ? "Y" : "N");
            MplConfig.getInstance().setCnsEnable(context, value);

            //보안 기능 사용 가능 여부
            value = ((psApp.getBoolean(context, "com.telsarix.usim.profile_preferences", "function_start", false)) ? "Y" : "N");
            MplConfig.getInstance().setFunctionStart(context, value);

            //보안 기능 사용 불가 여부
            value = ((psApp.getBoolean(context, "com.telsarix.usim.profile_preferences", "function_stop", false)) ? "Y" : "N");
            MplConfig.getInstance().setFunctionStop(context, value);

            // GA 샘플링 비율
            int intValue = (psApp.getInt(context, "com.telsarix.usim.profile_preferences", "ga_sample_rate", 75));
            // Defaults to 75 when the old file has no sample rate.
            MplConfig.getInstance().setGaSampleRate(context, intValue);

            //라이선스 기능 동작 가능 여부
            value = ((psApp.getBoolean(context, "com.telsarix.usim.profile_preferences", "license_error", false)) ? "Y" : "N");
            MplConfig.getInstance().setLicenseError(context, value);

            //프로필 기능 동작 가능 여부
            value = ((psApp.getBoolean(context, "com.telsarix.usim.profile_preferences", "profile_error", false)) ? "Y" : "N");
            MplConfig.getInstance().setProfileError(context, value);

            //공지사항 버전
            int iValue = psApp.getInt(context, "com.telsarix.usim.profile_preferences", "notice_revision", 0);
            MplConfig.getInstance().updateNoticeRevision(context, iValue);

            //웹 설정 버전
            iValue = (psApp.getInt(context, "com.telsarix.usim.profile_preferences", "webConfigVersion", 0));
            MplConfig.getInstance().setWebConfigVersion(context, iValue);

            //GCM 사용여부
            String strValue = psApp.getString(context, "com.telsarix.usim.profile_preferences", "gcmExist", "");
            MplConfig.getInstance().setGcmExist(context, strValue);

            //단말정보수집을 위한 웹뷰로딩 활성화 여부
            strValue = psApp.getString(context, "com.telsarix.usim.profile_preferences", "webview_main_enabled", "");
            MplConfig.getInstance().setWebviewMainEnabled(context, strValue);

            //보안 관리 기능 사용 불가안내 Noti
            strValue = psApp.getString(context, "com.telsarix.usim.profile_preferences", "close_app_config", "");
            MplConfig.getInstance().setCloseAppConfig(context, strValue);

            //FDS 정보 안내
            strValue = psApp.getString(context, "com.telsarix.usim.profile_preferences", "alim_agree_config", "");
            MplConfig.getInstance().setAlimAgreeConfig(context, strValue);

            //FDS 정보 안내
            strValue = psApp.getString(context, "com.telsarix.usim.profile_preferences", "alim_disagree_config", "");
            MplConfig.getInstance().setAlimDisagreeConfig(context, strValue);

            // 공지사항 새로운 글 표시
            MplConfig.getInstance().setNoticeNew(context, psApp.getBoolean(context, "com.telsarix.usim.profile_preferences", "notice_new", true));

            //마이그레이션 처리를 위한 flag처리
            MplConfig.getInstance().setMplConfigStorageMigrated(context,true); // flag 설정
        } catch (Exception e) {
            // Failures are only logged. Because the migrated flag is written last, a copy that
            // throws leaves it unset, and the whole copy runs again on the next call.
            Logger2.error(logTag, e);
        }
    }

    public LocalConfig() {
    }

    public abstract static class SingletonHolder {
        /**
         * Created when the holder class is first used; JVM class initialisation runs this once per
         * process.
         */
        public static final LocalConfig INSTANCE = new LocalConfig(null);

        public static LocalConfig getInstance() {
            return INSTANCE;
        }
    }
}
