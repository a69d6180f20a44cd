package com.telsarix.v3mobileplus.interoperation.rootchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.telsarix.enginesdk.rootcheck.RootCheckInfo;
import com.telsarix.enginesdk.rootcheck.RootCheckListener;
import com.telsarix.enginesdk.rootcheck.RootCheckRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With no engine package installed the root check can't run: the start reports -1 and no result is invented. */
@RunWith(RobolectricTestRunner.class)
public class RootCheckScanManagerTest {

    @Test
    public void noEngineNoResult() {
        // An array so the anonymous listener can set the flag.
        boolean[] called = {false};
        RootCheckListener listener = new RootCheckListener() {
            @Override public void onCheck(int index, RootCheckRequest request, RootCheckInfo result) { called[0] = true; }
            @Override public void onStop() { }
        };

        // No engine package is installed, so the start reports -1 and the listener is never
        // called.
        assertEquals(-1, RootCheckScanManager.INSTANCE.startRootCheckEngine(RuntimeEnvironment.getApplication(), listener));
        assertFalse(called[0]);
    }
}
