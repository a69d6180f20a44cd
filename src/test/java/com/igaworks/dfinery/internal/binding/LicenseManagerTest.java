package com.igaworks.dfinery.internal.binding;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A caller with no licence entry, or with none at all, may not use the service. */
@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {

    @Test
    public void unknownCallerIsRefused() {
        LicenseManager licenses = LicenseManager.getInstance();
        // No licence is registered here, so both a package name and null are refused, and no key
        // is flagged for it.
        assertFalse(licenses.canUse("com.partner.bank"));
        assertFalse(licenses.canUse(null));
        assertFalse(BindingManager.getInstance().isFlaggedKey("com.partner.bank", 1));
    }
}
