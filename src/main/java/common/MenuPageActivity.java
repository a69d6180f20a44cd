package common;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.telsarix.v3mobileplus.R;

/** The SmartAuth menu page. active holds while it exists. */
public class MenuPageActivity extends Activity {
    public static boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // active is true from creation to destroy, including while another screen covers this one.
        active = true;
        setContentView(R.layout.sa_activity_plain);
        ((TextView) findViewById(R.id.sa_plain_text)).setText(R.string.sa_menu_page);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
    }
}
