package com.telsarix.spoofing.threatapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.igaworks.dfinery.internal.threat.ThreatAppDetailItem;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.threatapp.THREAT;
import com.telsarix.v3mobileplus.threatapp.ThreatAppInfoActivity;
import com.telsarix.v3mobileplus.threatapp.ThreatAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ThreatAppDetailActivityTest {

    /** The report screen's item for a category opens this screen, which lists that category's apps; a row opens the app's info. */
    @Test
    public void reportItemOpensDetailWithTheApp() {
        String category = THREAT.TYPE_ITEM_PHISHING.getValue();
        ArrayList<ThreatAppDetailItem> items = new ArrayList<>();
        items.add(new ThreatAppDetailItem("Fake Bank", "com.example.fakebank", false, 3, false, "", 0));
        // The second item, with its third argument true, must not appear: the list holds only one
        // row.
        items.add(new ThreatAppDetailItem("Excepted", "com.example.excepted", true, 1, false, "", 0));
        ThreatAppManager.INSTANCE.getThreatMap().put(category, items);

        // The intent ThreatAppReportActivity.onItemClick sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThreatAppDetailActivity.class)
                .putExtra("category", category).putExtra("title", "Phishing");
        ThreatAppDetailActivity activity = Robolectric.buildActivity(ThreatAppDetailActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.detail_list);
        // Without measure and layout RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_title);
        assertEquals("Fake Bank", title.getText().toString());

        // The row's bg_exception view opens the app's info screen, with the package name as the
        // extra.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bg_exception).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThreatAppInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("com.example.fakebank", info.getStringExtra("pkgName"));
        // The threat map is static and this clear runs only when every assertion passes, so a
        // failure leaves the items for later tests.
        ThreatAppManager.INSTANCE.getThreatMap().clear();
    }
}
