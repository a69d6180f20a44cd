package common;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.telsarix.v3mobileplus.R;

/**
 * A SmartAuth guide: extra_type 1 location, 2 processing, 3 use agreement. isOpen holds while it
 * exists.
 */
public class GuideActivity extends Activity {
    public static boolean isOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOpen = true;
        setContentView(R.layout.sa_activity_plain);
        // A missing or unknown type shows the location guide, as type 1 does.
        int type = getIntent().getIntExtra("extra_type", 1);
        int text = type == 2 ? R.string.sa_guide_processing : type == 3 ? R.string.sa_guide_use : R.string.sa_guide_location;
        ((TextView) findViewById(R.id.sa_plain_text)).setText(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isOpen is cleared on destroy, not on pause, so a guide covered by another screen still
        // counts as open.
        isOpen = false;
    }
}
