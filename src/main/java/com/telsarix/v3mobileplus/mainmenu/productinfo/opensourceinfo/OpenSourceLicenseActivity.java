/*
 * Open-source license viewer that loads one text asset chosen by device language, reads it whole,
 * and shows it under a toolbar with an up button. It follows EULAActivity's pattern: transition 0
 * on entry and 1 on finish, and a static isShowing flag from create to destroy. On resume it
 * finishes itself when neither main screen is alive or in the foreground.
 */
package com.telsarix.v3mobileplus.mainmenu.productinfo.opensourceinfo;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.mainnative.SAMainActivity;
import com.telsarix.v3mobileplus.mainwebview.MainActivity;
import com.igaworks.dfinery.internal.logging.Logger2;
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Locale;

public class OpenSourceLicenseActivity extends AppCompatActivity {
    public String tag = OpenSourceLicenseActivity.class.getSimpleName();
    public static boolean isShowing = false;

    public OpenSourceLicenseActivity() {
    }

    private void logError(String tag, Throwable e) {
        Logger2.error(tag, e);
    }

    public void setupToolbar() {
        Toolbar supportToolbar = (Toolbar) this.findViewById(R.id.open_toolbar);
        this.setSupportActionBar(supportToolbar);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0.0F);
            actionBar.setTitle(this.getString(R.string.PLUS_HOME_INFO_BTN02));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void finish() {
        super.finish();
        // Applied after super.finish, so both the up button and the resume check close the screen
        // with transition 1.
        new ActivityCompatHelper().overrideTransition(this, 1);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ActivityCompatHelper().overrideTransition(this, 0);
        isShowing = true;
        this.setContentView(R.layout.opensource_license_activity);
        this.setupToolbar();
        String ko_folder = "opensource/ko_kr/";
        String en_folder = "opensource/en_us/";
        // Only the language code counts: a ko_KR device reads
        // opensource/ko_kr/OpenSourceSoftwareLicenseNotice.txt, and any non-Korean language reads
        // the en_us copy.
        String folder = Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage()) ? ko_folder : en_folder;
        String eula_path = folder + "OpenSourceSoftwareLicenseNotice.txt";
        InputStream inputStream = null;

        try {
            inputStream = this.getAssets().open(eula_path);
            // The buffer is sized from available(). Reading loops until read returns 0 or -1,
            // decoding each chunk with the platform default charset, and then the joined text goes
            // to the view.
            byte[] size = new byte[inputStream.available()];
            StringBuilder s = new StringBuilder();

            while(true) {
                while(true) {
                    int read = inputStream.read(size);
                    if (read > 0) {
                        s.append(new String(size, 0, read, Charset.defaultCharset()));
                        continue;
                    }

                    String content = s.toString();
                    // The stream is closed before the view is updated, and the return skips the
                    // catch block.
                    inputStream.close();
                    ((TextView) this.findViewById(R.id.tvContentOpenSourceLicense)).setText(content);
                    return;
                }
            }
        } catch (IOException e) {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception closeError) {
                this.logError(this.tag, e);
            }
        }

    }

    public void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // An item with this id finishes the screen before the base handler runs.
        if (item.getItemId() == 16908332) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        // Checked on each resume: if SAMainActivity is not alive and MainActivity is not in the
        // foreground, this viewer closes.
        if (!SAMainActivity.isAlive.get() && !MainActivity.isForeground.get()) {
            this.finish();
        }

    }
}
