package com.igaworks.dfinery.internal.crm;

/**
 * Names of the CRM channel types sent as channel_type.
 */
public final class ChannelTypes {
    private ChannelTypes() {
    }

    public static String toName(int channelType) {
        switch (channelType) {
            case 5:
                return "push";
            case 6:
                return "push_ads";
            case 7:
                return "in_app_message";
            default:
                // Every other number, including the action types 1 to 3, gives null.
                return null;
        }
    }
}
