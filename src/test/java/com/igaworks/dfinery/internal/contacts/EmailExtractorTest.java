package com.igaworks.dfinery.internal.contacts;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The message scan sends the web addresses of a text, not the pieces of its e-mail addresses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmailExtractorTest {
    @Test
    public void keepsWebAddressesAndDropsEmailParts() {
        // Expected: the two web addresses in order of appearance, without the comma after the
        // first. The e-mail address contributes nothing.
        assertEquals(Arrays.asList("http://parcel-redelivery.example/track", "www.post.example"),
                new EmailExtractor().extractEmails(
                        "Write to help.desk@post.example or open http://parcel-redelivery.example/track, www.post.example"));
    }
}
