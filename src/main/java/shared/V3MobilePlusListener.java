package shared;

/**
 * Callbacks a screen receives while it starts the V3 MobilePlus engine (ActivityBase): the patch
 * state of the engine, that it has started, and its status code with a message.
 */
public interface V3MobilePlusListener {
    void OnPatchState(boolean patched);

    void OnV3MobilePlusStarted();

    /**
     * SnapshotUpdater calls this on its own thread, with 0 and the version name or 101 and "not
     * installed".
     */
    void OnV3MobilePlusStatus(int code, String msg);
}
