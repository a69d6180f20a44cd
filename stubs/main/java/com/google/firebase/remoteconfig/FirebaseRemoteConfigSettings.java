// Stand-in for com.google.firebase:firebase-config (not served): the settings builder the app calls.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public final long fetchTimeoutInSeconds;

    FirebaseRemoteConfigSettings(long fetchTimeoutInSeconds) {
        this.fetchTimeoutInSeconds = fetchTimeoutInSeconds;
    }

    public static class Builder {
        private long timeout = 60;

        public Builder setFetchTimeoutInSeconds(long seconds) {
            // Keeps negative values; Firebase rejects them.
            timeout = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(timeout);
        }
    }
}
