package com.telsarix.v3mobileplus.threatapp;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.igaworks.dfinery.internal.threat.ThreatAppItem;
import com.telsarix.database.entity.ThreatAppData;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.spoofing.item.MsdkItem;
import com.telsarix.v3mobileplus.spoofing.item.ThreatInfoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** The threat-app report screen as ReportDetectionActivity opens it (type 1). */
@RunWith(RobolectricTestRunner.class)
public class ThreatAppReportActivityTest {

    @Test
    public void reportCountsEachCategoryAndOpensTheExceptionList() {
        Application app = RuntimeEnvironment.getApplication();
        String remote = THREAT.TYPE_ITEM_REMOTE_CONTROL.getValue();
        MsdkItem category = new MsdkItem();
        category.setCategory(remote);
        ThreatAppData data = new ThreatAppData();
        data.setName("com.example.remote");
        data.setCategory(remote);
        data.setStatus("installed");
        // List.of gives an immutable list, so it is copied into a mutable ArrayList before it is
        // handed over.
        category.setData(new ArrayList<>(List.of(data)));
        ThreatInfoItem item = new ThreatInfoItem();
        item.setThreatAppData(new ArrayList<>(List.of(category)));
        // INSTANCE is a singleton, so this data remains for the rest of the process and the
        // activity reads it from there.
        ThreatAppManager.INSTANCE.updateFromThreatInfo(app, item);

        Intent intent = new Intent(app, ThreatAppReportActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ThreatAppReportActivity activity =
                Robolectric.buildActivity(ThreatAppReportActivity.class, intent).setup().get();
        List<ThreatAppItem> rows = new ArrayList<>();
        // getItems() is only iterated, so it is copied into a list to allow indexing.
        for (ThreatAppItem row : activity.getItems()) rows.add(row);
        // There is one row per THREAT entry, found by getIndex(). Only the remote-control row
        // counts the single app; the others stay at 0.
        assertEquals(THREAT.getEntries().size(), rows.size());
        assertEquals(1, rows.get(THREAT.TYPE_ITEM_REMOTE_CONTROL.getIndex()).getCount());
        assertEquals(0, rows.get(THREAT.TYPE_ITEM_PHISHING.getIndex()).getCount());

        activity.findViewById(R.id.exception_app_tv).performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ThreatAppAllExceptionsListActivity.class.getName(), next.getComponent().getClassName());
    }
}
