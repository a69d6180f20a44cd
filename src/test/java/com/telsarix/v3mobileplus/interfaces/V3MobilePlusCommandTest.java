package com.telsarix.v3mobileplus.interfaces;

import static org.junit.Assert.assertEquals;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A partner app's calls cross the binder through the proxy: the task request arrives with all its
 * arguments, the answer comes back, and the option element survives the config Bundle.
 */
@RunWith(RobolectricTestRunner.class)
public class V3MobilePlusCommandTest {

    /**
     * Stub with fixed answers. It records only the arguments of doTaskWithVersion and the option
     * element that setConfig receives.
     */
    static class Service extends V3MobilePlusCommand.V3MobilePlusCommandStub {
        String lastTask;
        OptionsElementInternal options;
        @Override public void activateV3MobilePlus() { }
        @Override public int checkRootCheckerPermission(String id) { return 109; }
        @Override public boolean isThreatAppUsable(String id) { return true; }
        @Override public void startRootCheckScan(String author, int scope) { }
        @Override public int requestThreatAppScanPermission() { return 0; }
        @Override public int checkThreatAppScanPermission() { return 108; }
        @Override public void startThreatAppScan(String id, int option) { }
        @Override public void startThreatAppScanWithInfo(String id, int option) { }
        @Override public String doTask(String key, int taskId, String pkg, String extra) { return "-1|103"; }
        @Override public String doTaskWithVersion(String key, int taskId, String pkg, String extra, String ver) {
            lastTask = key + "/" + taskId + "/" + pkg + "/" + extra + "/" + ver;
            return "0";
        }
        @Override public boolean registerCallback(V3MobileRemoteCallBackInternal cb) { return cb != null; }
        @Override public boolean unregisterCallback(V3MobileRemoteCallBackInternal cb) { return false; }
        @Override public void setConfig(Bundle config) {
            // A Bundle unparcelled on this side needs a class loader that knows
            // OptionsElementInternal before getParcelable can rebuild it.
            config.setClassLoader(getClass().getClassLoader());
            options = config.getParcelable("OPTION_ELEMENT");
        }
        @Override public void setRootCheckScope(int scope) { }
        @Override public int requestRootCheckerPermission(String id) { return 0; }
    }

    @Test
    public void partnerCallsCrossTheBinder() throws RemoteException {
        Service service = new Service();
        // A binder without the local interface, as a partner process sees the service.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Forwarding to the stub's transact puts every call through real Parcel
                // marshalling, as a call from another process would.
                return service.transact(code, data, reply, flags);
            }
        };
        // The anonymous Binder has no attached interface, so asInterface returns the proxy rather
        // than the stub itself.
        V3MobilePlusCommand proxy = V3MobilePlusCommand.V3MobilePlusCommandStub.asInterface(remote);

        assertEquals("0", proxy.doTaskWithVersion("key", 8, "com.bank.app", "{}", "2.5.20.181"));
        // Every argument arrives in order, including the version string.
        assertEquals("key/8/com.bank.app/{}/2.5.20.181", service.lastTask);
        assertEquals(109, proxy.checkRootCheckerPermission("svc"));
        assertEquals(true, proxy.isThreatAppUsable("svc"));

        // This layout is what the OptionsElementInternal(Parcel) constructor reads: two bytes,
        // then two ints. The int 3 comes back as the root-check scope.
        Parcel in = Parcel.obtain();
        in.writeByte((byte) 1);
        in.writeByte((byte) 0);
        in.writeInt(3);
        in.writeInt(0);
        // Rewinds so the constructor reads from the first byte and not from the end.
        in.setDataPosition(0);
        OptionsElementInternal options = new OptionsElementInternal(in);
        Bundle config = new Bundle();
        config.putParcelable("OPTION_ELEMENT", options);
        proxy.setConfig(config);
        // The scope survives the Bundle being parcelled across the proxy.
        assertEquals(3, service.options.getRootCheckScope());
    }
}
