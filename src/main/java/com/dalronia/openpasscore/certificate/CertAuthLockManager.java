/*
 * Computes whether certificate authentication is locked from a failure count and last failure time
 * stored through CertAuthLockDAO, and builds the matching lock message. getAuthFailCountAndTime
 * reads the DTO and fills in the remaining minutes and seconds from the lock policy. isLocked
 * reads that remaining time. formattedLockMessage turns the remaining time and the failure count
 * into text. saveOrUpdateAuthFailCount and resetAuthFailCount write the count back through the
 * DAO.
 */
package com.dalronia.openpasscore.certificate;

import androidx.annotation.NonNull;

import com.dalronia.openpasscore.R;
import com.dalronia.openpasscore.database.dao.CertAuthLockDAO;
import com.dalronia.openpasscore.database.dto.CertAuthLockDTO;
import com.dalronia.openpasscore.util.StringUtil;
import com.dalronia.openpasscore.util.Util;

public class CertAuthLockManager {

    // 5회 이상 실패시 1분간 잠금
    private static int getLockMinutesByPolicy(int failedCounts) {

        // Maps a failure count to a lock length in minutes: below 5 gives 0 (no lock), and 5 or
        // more gives 1, e.g. 4 gives 0 and 7 gives 1.
        int lockReleaseWaitMin = 0;
        if (failedCounts >= 5) {
            lockReleaseWaitMin = 1; // 1분간 잠금
        }

        return lockReleaseWaitMin;
    }

    public static boolean isLocked(CertAuthLockDTO authFailCountAndTime) {
        // A null DTO or a remaining-second value of 0 counts as unlocked; the minutes field is not
        // consulted.
        return !(authFailCountAndTime == null || 0 == authFailCountAndTime.getLockReleaseRemainedSecond());
    }

    public static boolean isLocked(@NonNull String subjectDn, int authType) {
        // Reads the stored state afresh, so the result reflects the current time rather than a DTO
        // cached by the caller.
        CertAuthLockDTO authFailCountAndTime = getAuthFailCountAndTime(subjectDn, authType);
        return isLocked(authFailCountAndTime);
    }

    /**
     * 저장된 실패 횟수와 마지막 실패 시각으로 잠금 해제까지 남은 시간을 계산하여 리턴한다.
     *
     * @param subjectDn
     * @return
     */
    @NonNull
    public static CertAuthLockDTO getAuthFailCountAndTime(@NonNull String subjectDn, int authType) {
        CertAuthLockDAO lockDAO = new CertAuthLockDAO();
        CertAuthLockDTO authFailCountAndTime = lockDAO.getFailCountAndTime(subjectDn, authType);
        long lockMinutesByPolicy = getLockMinutesByPolicy(authFailCountAndTime.getFailCount());
        // Below the threshold, both remaining fields are set to 0 so that isLocked reports false.
        if (0 == lockMinutesByPolicy) {
            authFailCountAndTime.setLockReleaseRemainedMin(0);
            authFailCountAndTime.setLockReleaseRemainedSecond(0);
            return authFailCountAndTime;
        }
        long lastFailTime = authFailCountAndTime.getLastFailedTime();

        //현재 시간 체크
        long lockReleaseTime = lastFailTime + lockMinutesByPolicy * 60 * 1000;
        // The release time is the last failure time plus minutes × 60000, e.g. 1,000,000 + 60,000
        // = 1,060,000; with now at 1,015,500 this leaves 44,500.
        long now = Util.getEpochTime();

        long lockReleaseRemainedMiliSecond = (lockReleaseTime - now);
        // Once the release time has passed, the remaining fields are zeroed rather than left
        // negative.
        if (lockReleaseRemainedMiliSecond < 0) {
            authFailCountAndTime.setLockReleaseRemainedMin(0);
            authFailCountAndTime.setLockReleaseRemainedSecond(0);
            return authFailCountAndTime;
        }

        // Integer division splits the remainder and truncates the fraction, e.g. 44,500 gives 0
        // minutes and 44,500 % 60,000 / 1000 = 44 seconds.
        authFailCountAndTime.setLockReleaseRemainedMin((int) (lockReleaseRemainedMiliSecond / (60 * 1000)));
        authFailCountAndTime.setLockReleaseRemainedSecond((int) ((lockReleaseRemainedMiliSecond % (60 * 1000)) / 1000));

        return authFailCountAndTime;
    }

    public static boolean saveOrUpdateAuthFailCount(@NonNull String subjectDn, int authType, int failCount) {
        CertAuthLockDAO certAuthLockDAO = new CertAuthLockDAO();
        // Writes the given count through the DAO and returns the DAO's success flag.
        return certAuthLockDAO.saveOrUpdateFailCountAndTime(subjectDn, authType, failCount);
    }

    /**
     * 인증 실패 횟수를 0으로 초기화한다.
     *
     * @param subjectDn
     */
    public static boolean resetAuthFailCount(@NonNull String subjectDn, int authType) {
        return saveOrUpdateAuthFailCount(subjectDn, authType, 0);
    }

    public static String formattedLockMessage(CertAuthLockDTO authFailCountAndTime) {
        // A three-element array is passed so that the formatter also includes the failure count
        // and the auth type name.
        int[] remainedMinAndRemainedSecond = {authFailCountAndTime.getLockReleaseRemainedMin(), authFailCountAndTime.getLockReleaseRemainedSecond(), authFailCountAndTime.getFailCount()};
        return formattedLockMessage(remainedMinAndRemainedSecond, authFailCountAndTime.getAuthType(), null);
    }

    @NonNull
    public static String formattedLockMessage(int[] remainedMinAndRemainedSecond, int certType, String temp) {
        // This fallback text is returned when the array is too short or no branch below builds a
        // time string.
        String time = StringUtil.getString(R.string.lock_msg_unable_to_form_guide_message);

        // With temp null the resource templates are used; otherwise temp itself is the format and
        // the array elements are its arguments.
        if (temp == null) {
            if (remainedMinAndRemainedSecond.length < 2) {
                return time;
            }
            // With 0 minutes only seconds are shown; the minutes-and-seconds template is used only
            // when the array has exactly two elements.
            if (remainedMinAndRemainedSecond[0] == 0) { //0min
                time = String.format(StringUtil.getString(R.string.time_sec), remainedMinAndRemainedSecond[1]);
            } else if (2 == remainedMinAndRemainedSecond.length) {
                time = String.format(StringUtil.getString(R.string.time_minsec), remainedMinAndRemainedSecond[0], remainedMinAndRemainedSecond[1]);
            }

            // 실패 횟수가 함께 주어진 경우
            if (3 == remainedMinAndRemainedSecond.length) {
                // Wraps the time text with the auth type name and the failure count from the third
                // element.
                time = String.format(StringUtil.getString(R.string.lock_msg_remained_time), StringUtil.getAuthTypeName(certType), remainedMinAndRemainedSecond[2], time);
            }

        } else {
            // Arrays of any other length leave the fallback text unchanged.
            switch (remainedMinAndRemainedSecond.length) {
                case 1:
                    time = String.format(temp, remainedMinAndRemainedSecond[0]);
                    break;
                case 2:
                    time = String.format(temp, remainedMinAndRemainedSecond[0], remainedMinAndRemainedSecond[1]);
                    break;
                case 3:
                    time = String.format(temp, remainedMinAndRemainedSecond[0], remainedMinAndRemainedSecond[1], remainedMinAndRemainedSecond[2]);
                    break;
            }
        }

        return time;
    }

}
