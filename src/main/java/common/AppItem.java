package common;

/**
 * A partner app the SmartAuth screen offers: its package, its name, and whether it may still be
 * offered (it is not once installed).
 */
public class AppItem {
    private final String packageName;
    private final String name;
    /**
     * Starts true; AppListManager.checkInstalled turns it off once the package is installed.
     */
    private boolean available = true;

    public AppItem(String packageName, String name) {
        this.packageName = packageName;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
