package com.seltavel.cloud;

/** Why the user is asked to accept the conditions of use again. */
public enum AcknowledgeConditionsOfUseReason {
    duplicatedUserInfo,
    updated
}
