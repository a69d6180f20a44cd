package com.telsarix.v3mobileplus.interoperation.connectedclient;

import static org.junit.Assert.assertNull;

import android.content.Context;

import com.igaworks.dfinery.internal.binding.BindingManager;
import com.igaworks.dfinery.internal.binding.BindingRequest;
import com.telsarix.v3mobileplus.interoperation.InterOperationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;

/**
 * A web page sends START then FINISH before the profile check that START queued has run: when
 * that check ends it only updates the customer's binding, so the customer FINISH removed stays
 * unbound.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerProfileCheckControllerTest {

    @Test
    public void finishedWebCustomerStaysUnbound() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        InterOperationManager manager = InterOperationManager.getInstance();
        BindingRequest request = new BindingRequest("customer-9", "customer-9", 2);
        // Gives the binding a scan record, as START's startProtection does.
        request.setRecord(manager.createScanInfo("customer-9"));
        BindingManager.getInstance().registerBinding(app, request); // START (startProtection)
        manager.handleRequest(app, 2, 2, 2, "customer-9", null, null); // FINISH

        // runBlocking drives the suspend function to completion on this thread. Called from Java,
        // it takes the Continuation as its last argument.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (Function2<Object, Continuation<? super Object>, Object>)
                (scope, c) -> CustomerProfileCheckController.INSTANCE.startProfileCheck(app, request, (Continuation) c));

        // The check's ending must not bring back the entry that FINISH removed.
        assertNull(BindingManager.getInstance().getCacheEntry("customer-9"));
    }
}
