package support;

/** Message ids of WebViewActivity's handler. */
public final class MessageIds {
    /**
     * Keep each id distinct, since a handler tells its messages apart only by this value.
     */
    public static final int CLEAR_PENDING = 1;

    private MessageIds() {
    }
}
