package com.igaworks.dfinery.internal.antivirus;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.Gson;
import com.igaworks.dfinery.internal.binding.BindingRequest;
import com.igaworks.dfinery.internal.binding.LicenseCache;
import com.telsarix.v3mobileplus.interoperation.ClientData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The requestor a scan is routed by: only a licensed ARS client gets type "ars" (its result is stored). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackageNameResolverTest {

    /**
     * resolve and toClient return JSON; parsing it lets the test read type and name.
     */
    static ClientData parse(String json) {
        return new Gson().fromJson(json, ClientData.class);
    }

    @Test
    public void licensedArsNumberIsAnArsClientOtherNamesAreApps() {
        // Registering a licence under this number is what makes it resolve as "ars". The cache is
        // shared, so it is cleared at the end.
        LicenseCache.INSTANCE.registerLicense(RuntimeEnvironment.getApplication(),
                new BindingRequest("15881234", "LICENSE-1", 3));
        ClientData ars = parse(PackageNameResolver.resolve("15881234"));
        assertEquals("ars", ars.getType());
        assertEquals("15881234", ars.getName());
        // An unlicensed name resolves to "app". toClient with a key and 2 gives "web".
        assertEquals("app", parse(PackageNameResolver.resolve("com.example.client")).getType());
        assertEquals("web", parse(PackageNameResolver.toClient("customer-key", 2)).getType());
        LicenseCache.INSTANCE.clear();
    }
}
