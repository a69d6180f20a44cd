package common;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.telsarix.v3mobileplus.R;

/**
 * The SmartAuth registration screen. Registration runs with the sign-in service, which is not in
 * the build: the screen says so and registers nothing.
 */
public class RegisterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only text is shown and no result is set, so a caller waiting for a result gets
        // RESULT_CANCELED.
        setContentView(R.layout.sa_activity_plain);
        ((TextView) findViewById(R.id.sa_plain_text)).setText(R.string.sa_register);
    }
}
