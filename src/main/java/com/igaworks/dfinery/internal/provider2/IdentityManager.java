/*
 * Holds the user's identifiers in memory, mirrored in Preferences: an anonymous UUID plus external
 * ID, phone number, email, Kakao and LINE IDs. The constructor loads all six and creates the
 * anonymous ID if it is absent. setIdentity and setIdentities route each value through
 * updateIdentity, which writes only real changes and reports whether one happened; for a new user,
 * reset runs first. buildIdentityJson serializes the current state. Its string hash, stored by
 * saveIdentityHash, lets hasIdentityChanged detect changes since the last save.
 */
package com.igaworks.dfinery.internal.provider2;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.constants.DFIdentity;
import com.igaworks.dfinery.internal.job.BooleanCallback;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.preference.PreferenceKeys;
import com.igaworks.dfinery.internal.preference.PreferenceStore;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.support.logger.Logger;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;

/**
 * 사용자 식별 정보 저장소
 */
public final class IdentityManager {
    public final Preferences store;
    public final Logger logger;
    public String anonymousId;
    public String externalId;
    public String phoneNo;
    public String email;
    public String kakaoUserId;
    public String lineUserId;

    public IdentityManager(Preferences preferences) {
        this.store = preferences;
        this.logger = Dfinery.getInstance().getLogger();
        // load 시점마다 anonymousId가 있는지 확인하고 없으면 생성
        this.anonymousId = ((PreferenceStore) preferences).readString(PreferenceKeys.getEncodedKey(27), true);
        this.externalId = ((PreferenceStore) preferences).readString(PreferenceKeys.getEncodedKey(28), true);
        this.phoneNo = ((PreferenceStore) preferences).readString(PreferenceKeys.getEncodedKey(29), true);
        this.email = ((PreferenceStore) preferences).readString(PreferenceKeys.getEncodedKey(30), true);
        this.kakaoUserId = ((PreferenceStore) preferences).readString(PreferenceKeys.getEncodedKey(31), true);
        this.lineUserId = ((PreferenceStore) preferences).readString(PreferenceKeys.getEncodedKey(32), true);

        // Runs after the reads, so an anonymous ID that is already stored is kept. A new UUID is
        // generated and persisted only when none was loaded.
        this.ensureAnonymousId();
    }

    /**
     * 값이 실제로 변경되었는지 확인
     */
    public static boolean isChanged(String newVal, String oldVal) {
        // Null-aware inequality: null vs null gives false, and null vs a value gives true. A value
        // vs null gives true because equals(null) is false, and abc vs abc gives false.
        if (ObjectUtils.isNull(newVal)) {
            if (ObjectUtils.isNotNull(oldVal)) {
                return true;
            }
            return false;
        }

        return !newVal.equals(oldVal);
    }

    /**
     * anonymous ID 없으면 생성
     */
    public final void ensureAnonymousId() {
        // Uses isNotEmpty rather than isNotNull, so an empty stored ID is replaced as well as a
        // missing one.
        if (ObjectUtils.isNotEmpty(anonymousId)) return;
        anonymousId = UUID.randomUUID().toString();
        ((PreferenceStore) store).writeString(PreferenceKeys.getEncodedKey(27), anonymousId, true);
    }

    /**
     * 식별자 설정
     */
    public final void setIdentity(DFIdentity key, String value, boolean isNewUser, BooleanCallback callback) {
        // For a new user, the other identifiers are cleared first while the anonymous ID is kept.
        // The callback reports true even when the value equals the old one.
        if (isNewUser) {
            reset(false);
            updateIdentity(key, value);
            callback.onResult(true);
        } else {
            // For an existing user, the callback reports whether the stored value actually
            // changed.
            if (updateIdentity(key, value)) {
                callback.onResult(true);
            } else {
                callback.onResult(false);
            }
        }
    }

    /**
     * 식별자 정보의 해시 저장
     */
    public final void saveIdentityHash(SafeJsonObject obj) {
        ((PreferenceStore) store).writeInt(PreferenceKeys.getEncodedKey(33), obj.toString().hashCode());
    }

    /**
     * 복수 식별자 설정
     */
    public final void setIdentities(Map identities, boolean isNewUser, BooleanCallback callback) {
        if (isNewUser) {
            reset(false);
            // Keys are iterated as DFIdentity and values cast to String, so the map must hold
            // those types. Null keys are skipped because updateIdentity would throw when switching
            // on a null key.
            Set<DFIdentity> keys = identities.keySet();

            for (DFIdentity key : keys) {
                if (ObjectUtils.isNull(key)) continue;
                updateIdentity(key, (String) identities.get(key));
            }

            callback.onResult(true);
        } else {
            boolean changed = false;
            Set<DFIdentity> keys = identities.keySet();

            for (DFIdentity key : keys) {
                if (ObjectUtils.isNull(key)) continue;
                // With |=, updateIdentity runs for every key; changed = changed || update would
                // stop applying entries after the first change. Example: a changed EMAIL and an
                // unchanged PHONE_NO give true, and both entries were still processed.
                changed |= updateIdentity(key, (String) identities.get(key));
            }

            if (changed) {
                callback.onResult(true);
                return;
            }

            callback.onResult(false);
        }
    }

    /**
     * 식별자 초기화
     */
    public final void reset(boolean isAnonymous) {
        ((PreferenceStore) store).remove(PreferenceKeys.getEncodedKey(28));
        ((PreferenceStore) store).remove(PreferenceKeys.getEncodedKey(29));
        ((PreferenceStore) store).remove(PreferenceKeys.getEncodedKey(30));
        ((PreferenceStore) store).remove(PreferenceKeys.getEncodedKey(31));
        ((PreferenceStore) store).remove(PreferenceKeys.getEncodedKey(32));
        ((PreferenceStore) store).remove(PreferenceKeys.getEncodedKey(26));

        // The fields are cleared as well as the stored keys, keeping memory and Preferences in
        // step. The stored unified ID is removed too, but the anonymous ID stays unless
        // isAnonymous is true.
        externalId = null;
        phoneNo = null;
        email = null;
        kakaoUserId = null;
        lineUserId = null;

        if (isAnonymous) {
            // An anonymous reset issues a fresh UUID, so identity JSON built afterwards carries a
            // new anonymous_id.
            anonymousId = UUID.randomUUID().toString();
            ((PreferenceStore) store).writeString(PreferenceKeys.getEncodedKey(27), anonymousId, true);
        }
    }

    /**
     * externalId 갱신 필요 여부 확인
     */
    public final boolean shouldUpdateExternalId(DFIdentity key, String value) {
        // Only EXTERNAL_ID keys qualify; any other key returns false without a comparison.
        if (ObjectUtils.not(DFIdentity.EXTERNAL_ID.equals(key))) return false;
        return isChanged(value, externalId);
    }

    /**
     * externalId 갱신 여부 확인
     */
    public final boolean shouldUpdateExternalIdFromMap(Map identities) {
        // An absent EXTERNAL_ID entry means no update. An entry mapped to null counts as a change
        // when an external ID is currently set.
        if (identities.isEmpty()) return false;
        if (ObjectUtils.not(identities.containsKey(DFIdentity.EXTERNAL_ID))) return false;
        return isChanged((String) identities.get(DFIdentity.EXTERNAL_ID), externalId);
    }

    /**
     * 식별자 변경 여부 확인
     */
    public final boolean hasIdentityChanged() {
        // A stored hash of 0, the default when nothing was saved, is reported as changed.
        // Otherwise the current JSON's hash is compared with the saved one, so saveIdentityHash
        // must receive buildIdentityJson output for the two to match.
        int savedHash = ((PreferenceStore) store).readInt(PreferenceKeys.getEncodedKey(33), 0);
        if (savedHash == 0) return true;
        return savedHash != buildIdentityJson().toString().hashCode();
    }

    /**
     * 식별자 변경
     */
    public final boolean updateIdentity(DFIdentity key, String value) {
        // key must be non-null, since switching on a null enum throws NullPointerException. Each
        // case writes to memory and Preferences only when isChanged reports a difference.
        switch (key) {
            case EXTERNAL_ID:
                if (ObjectUtils.not(isChanged(value, externalId))) {
                    return false;
                }
                externalId = value;
                ((PreferenceStore) store).writeString(PreferenceKeys.getEncodedKey(28), value, true);
                return true;
            case PHONE_NO:
                if (ObjectUtils.not(isChanged(value, phoneNo))) {
                    return false;
                }
                phoneNo = value;
                ((PreferenceStore) store).writeString(PreferenceKeys.getEncodedKey(29), value, true);
                return true;
            case EMAIL:
                if (ObjectUtils.not(isChanged(value, email))) {
                    return false;
                }
                email = value;
                ((PreferenceStore) store).writeString(PreferenceKeys.getEncodedKey(30), value, true);
                return true;
            case KAKAO_USER_ID:
                if (ObjectUtils.not(isChanged(value, kakaoUserId))) {
                    return false;
                }
                kakaoUserId = value;
                ((PreferenceStore) store).writeString(PreferenceKeys.getEncodedKey(31), value, true);
                return true;
            case LINE_USER_ID:
                if (ObjectUtils.not(isChanged(value, lineUserId))) {
                    return false;
                }
                lineUserId = value;
                ((PreferenceStore) store).writeString(PreferenceKeys.getEncodedKey(32), value, true);
                return true;
        }
        // Reached for any DFIdentity constant without a case above; nothing is stored.
        return false;
    }

    /**
     * 식별자 정보 생성
     */
    public final SafeJsonObject buildIdentityJson() {
        // unified ID 가져오기
        String unifiedId = ((PreferenceStore) store).readString(PreferenceKeys.getEncodedKey(26), false);
        SafeJsonObject object = new SafeJsonObject();

        try {
            // unified_id comes straight from Preferences rather than from a field, so a reset,
            // which removes that key, is reflected here.
            object.put("unified_id", unifiedId);
            object.put("anonymous_id", this.anonymousId);
            object.put("external_id", this.externalId);
            object.put("email", this.email);
            object.put("phone_no", this.phoneNo);
            object.put("kakao_user_id", this.kakaoUserId);
            object.put("line_user_id", this.lineUserId);
        } catch (JSONException e) {
            // A JSONException is logged, and the partly filled object is returned rather than the
            // exception being rethrown.
            Dfinery.getInstance().getLogger().w("IdentityProvider", e, true);
        }

        return object;
    }
}
