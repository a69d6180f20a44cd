/*
 * Full-screen agreement viewer that picks a text asset by the intent's extra_type and the device
 * language, reads it whole, and shows it in a text view under a toolbar with an up button. Types 2
 * and 3 also retitle the screen. On resume the screen finishes itself when neither main screen
 * reports being alive or in the foreground. It plays transition 0 on entry and 1 on finish.
 */
package com.telsarix.v3mobileplus.mainmenu.productinfo.eulainfo;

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

public class EULAActivity extends AppCompatActivity {
    public String tag = EULAActivity.class.getSimpleName();
    public static boolean isShowing = false;

    public EULAActivity() {
    }

    public void setupToolbar() {
        Toolbar supportToolbar = (Toolbar) this.findViewById(R.id.eula_toolbar);
        this.setSupportActionBar(supportToolbar);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0.0F);
            actionBar.setTitle(this.getString(R.string.EULA_TTL01));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void finish() {
        super.finish();
        // The transition is applied after super.finish, for every way the screen closes, including
        // the up button and the resume check.
        new ActivityCompatHelper().overrideTransition(this, 1);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ActivityCompatHelper().overrideTransition(this, 0);
        isShowing = true;
        this.setContentView(R.layout.eula_activity);
        this.setupToolbar();
        // A missing extra counts as 1, the EULA text. 2 selects privacy_android.txt and 3 selects
        // third_android.txt.
        int extra_type = this.getIntent().getIntExtra("extra_type", 1);
        String eula_path = "";
        String ko_folder = "eula/ko_kr/";
        String en_folder = "eula/en_us/";
        switch(extra_type) {
            case 1:
                // Only the language part of the default locale is compared. For example, ko_KR
                // yields eula/ko_kr/ plus the KOR file, while en_US or fr_FR yield eula/en_us/
                // plus the ENG file.
                String folder = Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage()) ? ko_folder : en_folder;
                eula_path = Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage()) ? folder + "TelsaRix SW EULA 1.1.1_KOR.txt" : folder + "TelsaRix SW EULA 1.1.1_ENG.txt";
                break;
            case 2:
                // Cases 2 and 3 rebind both folder variables to the other_agreement tree before
                // applying the same language test.
                ko_folder = "other_agreement/ko_kr/";
                en_folder = "other_agreement/en_us/";
                folder = Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage()) ? ko_folder : en_folder;
                eula_path = folder + "privacy_android.txt";
                ((TextView) this.findViewById(R.id.tvTitle)).setText(R.string.EULA_TTL03);
                break;
            case 3:
                ko_folder = "other_agreement/ko_kr/";
                en_folder = "other_agreement/en_us/";
                folder = Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage()) ? ko_folder : en_folder;
                eula_path = folder + "third_android.txt";
                ((TextView) this.findViewById(R.id.tvTitle)).setText(R.string.EULA_TTL04);
        }
        InputStream inputStream = null;

        try {
            inputStream = this.getAssets().open(eula_path);
            // The buffer is sized from available(). Reading repeats until read returns 0 or -1,
            // and each chunk is decoded with the platform default charset and appended.
            byte[] size = new byte[inputStream.available()];
            StringBuilder s = new StringBuilder();

            while(true) {
                while(true) {
                    int read = inputStream.read(size);
                    if (read > 0) {
                        s.append(new String(size, 0, read, Charset.defaultCharset()));
                        continue;
                    }

                    // Returning from inside try still runs finally, which closes the stream again.
                    inputStream.close();
                    ((TextView) this.findViewById(R.id.tvEULA)).setText(s.toString());
                    return;
                }
            }
        } catch (IOException e) {
            // A failed open or read is only logged, and this method leaves the text view unset.
            this.logError(this.tag, e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException closeError) {
            }

        }
    }

    public void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }

    /**
     * No menu items are inflated; the toolbar carries only the up button.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // An item with this id finishes the screen, and the base handler still runs afterwards.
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
        // Both flags are read on each resume. If both are false, the viewer closes instead of
        // staying open on its own.
        if (!SAMainActivity.isAlive.get() && !MainActivity.isForeground.get()) {
            this.finish();
        }

    }

    public final void logError(String tag, Throwable e) {
        Logger2.error(tag, e);
    }
}
