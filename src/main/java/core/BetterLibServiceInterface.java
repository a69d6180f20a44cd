package core;

import android.content.IntentFilter;

/**
 * What a bound BetterLib service offers its screens (BetterLibService implements it; WebViewActivity
 * and OndeeplinkActivity get it through {@link ServiceBinder}): its readiness, messages, MyData
 * sign and deep-link results sent as local broadcasts, and the filter for those broadcasts.
 */
public interface BetterLibServiceInterface {
    boolean isServiceReady();

    boolean sendMessage(String string, String AESParam);

    boolean signMyData(boolean success, String data);

    boolean sendDeepLink(boolean success, String data);

    /**
     * Screens register their receivers with this filter to hear the results that the other methods
     * broadcast.
     */
    IntentFilter getIntentFilter();
}
