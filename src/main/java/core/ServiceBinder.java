package core;

/** The binder BetterLibService hands to bound screens. */
public interface ServiceBinder {
    /**
     * Returns the service's interface to a screen that holds this binder.
     */
    BetterLibServiceInterface getService();
}
