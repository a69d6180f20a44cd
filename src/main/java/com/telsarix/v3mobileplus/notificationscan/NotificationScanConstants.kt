package com.telsarix.v3mobileplus.notificationscan

/**
 * Kinds of smishing notice NotificationScanManager posts: a risky URL, a URL under observation, or an
 * app whose icon imitates a known app (IconSimilarityManager).
 */
class NotificationScanConstants {
    /**
     * MsgClientWrapper posts RISK for a danger verdict and OBSERVATION for a caution verdict.
     */
    enum class NOTI_TYPE {
        RISK,
        OBSERVATION,
        ICON
    }
}
