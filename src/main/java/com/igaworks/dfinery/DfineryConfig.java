package com.igaworks.dfinery;

/**
 * Settings handed to {@link Dfinery#init}. A field left unset keeps the value 2147483645, which
 * applyConfig reads as "take the value from the app's resources"; logEnable also uses
 * 2147483647 (on) and 2147483646 (off).
 */
public final class DfineryConfig {
    /**
     * This is the sentinel for an unset int. It sits just below the two logEnable values, so the
     * three codes never collide.
     */
    public static final int UNSET = 2147483645;

    public final int logEnable;
    public final int logLevel;
    public final int notificationIcon;
    public final String notificationIconName;
    public final String notificationChannelId;
    public final int accentColor;

    /**
     * Every field is a primitive or a String, so builder calls made later do not change a config
     * that was already built.
     */
    DfineryConfig(Builder builder) {
        this.logEnable = builder.logEnable;
        this.logLevel = builder.logLevel;
        this.notificationIcon = builder.notificationIcon;
        this.notificationIconName = builder.notificationIconName;
        this.notificationChannelId = builder.notificationChannelId;
        this.accentColor = builder.accentColor;
    }

    public static final class Builder {
        int logEnable = UNSET;
        int logLevel = UNSET;
        int notificationIcon = UNSET;
        /**
         * String settings stay null when unset; they do not use UNSET.
         */
        String notificationIconName;
        String notificationChannelId;
        int accentColor = UNSET;

        public Builder setLogEnable(boolean enable) {
            // The boolean becomes one of two more sentinels, so a single int can tell on, off and
            // unset apart.
            this.logEnable = enable ? 2147483647 : 2147483646;
            return this;
        }

        public Builder setLogLevel(int level) {
            this.logLevel = level;
            return this;
        }

        public Builder setNotificationIcon(int resId) {
            this.notificationIcon = resId;
            return this;
        }

        public Builder setNotificationIconName(String name) {
            this.notificationIconName = name;
            return this;
        }

        public Builder setDefaultNotificationChannelId(String channelId) {
            this.notificationChannelId = channelId;
            return this;
        }

        public Builder setNotificationAccentColor(int color) {
            this.accentColor = color;
            return this;
        }

        public DfineryConfig build() {
            return new DfineryConfig(this);
        }
    }
}
