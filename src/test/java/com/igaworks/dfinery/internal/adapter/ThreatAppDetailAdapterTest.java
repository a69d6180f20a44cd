package com.igaworks.dfinery.internal.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.igaworks.dfinery.internal.threat.ThreatAppDetailItem;
import com.telsarix.v3mobileplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThreatAppDetailAdapterTest {

    /**
     * Creates and binds one row outside any RecyclerView. View type 0 is passed for every
     * position, so differences between rows come from the bound item alone.
     */
    private View bind(ThreatAppDetailAdapter adapter, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(adapter.context), 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void malwareRowShowsHighSeverityAndApkRowShowsFileName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A real file, because the apk row's title is expected to be the file name taken from this
        // path.
        File apk = new File(app.getCacheDir(), "trojan.apk");
        apk.createNewFile();
        ArrayList<ThreatAppDetailItem> items = new ArrayList<>();
        // Named entry with 3, true and an empty path: expected to show the severity text.
        items.add(new ThreatAppDetailItem("Trojan", "com.example.eicar.trojan", false, 3, true, "", 0));
        // No name, 0, false and the apk path: no severity, title from the file name.
        items.add(new ThreatAppDetailItem("", "com.example.eicar.trojan", false, 0, false, apk.getPath(), 1));
        ThreatAppDetailAdapter adapter = new ThreatAppDetailAdapter(app);
        adapter.setItems(items);

        View malware = bind(adapter, 0);
        TextView severity = malware.findViewById(R.id.text_severity);
        assertEquals(View.VISIBLE, severity.getVisibility());
        assertEquals(app.getString(R.string.THRTAPP_EXCP_DES01), severity.getText().toString());

        View file = bind(adapter, 1);
        assertEquals(View.GONE, ((TextView) file.findViewById(R.id.text_severity)).getVisibility());
        assertEquals("trojan.apk", ((TextView) file.findViewById(R.id.text_title)).getText().toString());
    }
}
