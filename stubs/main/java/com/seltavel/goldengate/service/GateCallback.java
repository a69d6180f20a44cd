// Stand-in for the GoldenGate browser-link SDK (com.seltavel.goldengate, not served): its result callback.
package com.seltavel.goldengate.service;

public interface GateCallback {
    void onSuccess();

    void onError(int errCode, String errMsg);
}
