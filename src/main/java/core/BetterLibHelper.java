package core;

import android.content.Context;

import support.LocalDatabase;

/**
 * BetterLibService's store helper: the service counts as enabled once the partner page has offered
 * the user's info (CI, user id, token), which it needs to act for that user.
 */
public class BetterLibHelper {
    private final LocalDatabase store;

    public BetterLibHelper(Context context) {
        this.store = new LocalDatabase(context);
    }

    public boolean isEnabled() {
        // Enabled means only that a user-info record is stored.
        return store.getUserInfo() != null;
    }

    public void close() {
        // The helper must not be used after this.
        store.close();
    }
}
