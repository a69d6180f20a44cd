package com.igaworks.dfinery.internal.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

/** The LINE_USER_ID identity: no key given means no identity; with a key, HMAC-SHA256 hex. */
public class MsisdnSignerTest {
    /**
     * The key is held statically by MsisdnSigner. Resetting it after each test keeps a set key
     * from reaching the next one.
     */
    @After
    public void clearKey() {
        MsisdnSigner.setKey(null);
    }

    @Test
    public void signsOnlyWithAGivenKey() {
        // With no key set, sign returns null rather than any value.
        assertNull(MsisdnSigner.sign("01012345678"));
        MsisdnSigner.setKey("key".getBytes(StandardCharsets.UTF_8));
        // RFC 4231-style check value: HMAC-SHA256("key", "The quick brown fox jumps over the lazy dog")
        assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8",
                MsisdnSigner.sign("The quick brown fox jumps over the lazy dog"));
    }
}
