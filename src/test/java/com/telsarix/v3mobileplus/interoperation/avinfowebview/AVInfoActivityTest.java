package com.telsarix.v3mobileplus.interoperation.avinfowebview;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.telsarix.v3mobileplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AVInfoActivityTest {
    /** With no linked apps the header shows a count of 0. */
    @Test
    public void opensWithLinkedCountInHeader() {
        AVInfoActivity activity = Robolectric.buildActivity(AVInfoActivity.class).setup().get();
        TextView count = activity.findViewById(R.id.tvCount);
        // The header holds the count among other text, so only the digit is looked for.
        assertTrue(count.getText().toString().contains("0"));
    }
}
