package com.igaworks.dfinery.internal.crm;

/**
 * Names of the CRM action types sent as crm_action_type.
 */
public final class CrmActionTypes {
    private CrmActionTypes() {
    }

    public static String toName(int actionType) {
        switch (actionType) {
            case 1:
                return "send";
            case 2:
                return "complete";
            case 3:
                return "impression";
            case 5:
                return "click";
            default:
                // 4 has no name here. Any unlisted type gives null.
                return null;
        }
    }
}
