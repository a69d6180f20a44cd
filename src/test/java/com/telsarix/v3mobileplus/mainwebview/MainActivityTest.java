/*
 * Drives the app's launcher under Robolectric: each test resolves the package's MAIN/LAUNCHER
 * intent, builds MainActivity through its full start-up and idles the main looper so posted work
 * has run. It then follows the activities it starts through the shadow's queue of started intents.
 * Start-up itself may queue intents, such as a splash or the EULA gate, so tests drain that queue
 * before the action they check. Static state such as MainActivity.mplInterface and the MplConfig
 * flag lives across the steps of a test, so a test sets it before launching.
 */
package com.telsarix.v3mobileplus.mainwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.igaworks.dfinery.internal.config.MplConfig;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.mainmenu.productinfo.ProductInfoActivity;
import com.telsarix.v3mobileplus.mainnative.SAMainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The launcher: web main with its WebView and menu, or the native main (list, menu) when the "webview main" flag is off. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Asserts that the manifest's launcher entry really is MainActivity before building it, so a
     * manifest change fails here rather than in a later step. setup() runs create, start and
     * resume, and idling the main looper then runs whatever those steps posted.
     */
    private MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity", launch);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launcherShowsWebMainAndMenuOpensMainMenu() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof V3MPApplication);
        MainActivity activity = launch();
        WebView web = activity.findViewById(R.id.webview_main);
        assertNotNull(web);
        activity.findViewById(R.id.ibMainmenuButton).performClick();
        Intent next;
        // Several activities can be started during launch, so the queue is read until an intent
        // naming MainMenuActivity turns up. An intent without a component compares as null and is
        // skipped, and an empty queue ends the loop with next left null.
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && !MainMenuActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()));
        assertNotNull("menu button did not open MainMenuActivity", next);
    }

    @Test
    public void webviewMainOffHandsOverToNativeMain() throws InterruptedException {
        // Turning the flag off with "N" before launch makes MainActivity finish at once and start
        // SAMainActivity instead, which the next assertions check.
        MplConfig.getInstance().setWebviewMainEnabled(RuntimeEnvironment.getApplication(), "N");
        MainActivity activity = launch();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SAMainActivity.class.getName(), next.getComponent().getClassName());

        // the native main opens with its list and menu; a menu row opens its screen
        SAMainActivity main = Robolectric.buildActivity(SAMainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A child count above zero shows the banner list was filled and laid out during setup and
        // the idle above.
        assertTrue(((RecyclerView) main.findViewById(R.id.lvBannerList)).getChildCount() > 0);
        main.findViewById(R.id.ibMainmenuButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View row = main.findViewById(R.id.rlMainMenuProductInfo);
        // The row must be shown and have a height before it is clicked, which proves the menu
        // opened and was laid out rather than only inflated.
        assertTrue(row.isShown() && row.getHeight() > 0);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the start itself opened (splash)
        }
        row.performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductInfoActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(ProductInfoActivity.class, next).setup();
        // Joining makes the test wait for the fade thread to end so it does not run on into later
        // tests; a null thread is skipped.
        Thread fade = SAMainActivity.getBannerAdapter(main).animThread; // the scroll button's fade timer (about 3 s)
        if (fade != null) fade.join();
    }

    @Test
    public void bypassExtraOfTheFirstLaunchReachesThePage() {
        // Clearing the static bridge makes this launch build it anew, so the bypass value read
        // below can only come from this intent's extra.
        MainActivity.mplInterface = null; // the first launch in the process: no bridge yet
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("bypass", "partner");
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("partner", MainActivity.mplInterface.getbyPass());
    }

    @Test
    public void v3mplLinkOpensTheScreenOfItsType() {
        MainActivity activity = launch();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what the start itself opened (EULA gate)
        }
        WebView web = activity.findViewById(R.id.webview_main);
        // The client is built by hand with a listener that ignores page events, so the link goes
        // through shouldOverrideUrlLoading alone without any page being loaded.
        new MainWebViewClient(activity, new MainWebViewClient.PageListener() {
            public void onPageStarted2() {}
            public void onPageFinished2() {}
            public void onError(int errorCode) {}
        }).shouldOverrideUrlLoading(web, "v3mobileplus://v3mpl?type=5");
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("type 5 opened nothing", next);
        assertEquals("com.telsarix.v3mobileplus.mainmenu.productinfo.ProductInfoActivity", next.getComponent().getClassName());
    }

    // Own sandbox (distinct instrumentedPackages): androidx FileProvider keeps the roots it first read (an earlier test's data dir) per process.
    @Test
    @Config(instrumentedPackages = "com.telsarix.v3mobileplus.sandbox.share")
    public void imageShareGivesTheChooserAContentUri() throws Exception {
        MainActivity activity = launch();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what the start itself opened (EULA gate)
        }
        // A 4×4 PNG written to the app's files directory gives the share a real image to read.
        File image = new File(activity.getFilesDir(), "page.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity.mplInterface.shareContents(2, image.getPath(), "", "share", "onShareClosed");
        Intent chooser = null;
        // The chooser is started asynchronously, so the loop polls for up to 5 s. Each round
        // sleeps 20 ms and idles the main looper so posted work can start it.
        for (long end = System.currentTimeMillis() + 5000; chooser == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        // Glide is torn down before the assertions, so its state is released even when one of them
        // fails.
        Glide.tearDown();
        assertNotNull("no share chooser", chooser);
        // The chooser carries the send intent under EXTRA_INTENT. Its EXTRA_STREAM must be a
        // content URI from the report file provider named shared_images.jpg, not page.png, so the
        // image is shared as a file under the provider's shared_images path and never as a raw
        // file path.
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.telsarix.v3mobileplus.reportfileprovider/shared_images/shared_images.jpg", stream.toString());
    }
}
