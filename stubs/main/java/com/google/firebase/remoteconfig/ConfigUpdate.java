// Stand-in for com.google.firebase:firebase-config (not served): a real-time update (the keys that changed).
package com.google.firebase.remoteconfig;

import java.util.Set;

public abstract class ConfigUpdate {
    public abstract Set<String> getUpdatedKeys();
}
