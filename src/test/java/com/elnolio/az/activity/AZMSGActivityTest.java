/*
 * Tests the message-box activity against a local message server built anew for each test. setUp
 * points the app's stored server URL at that server before any activity is created, and tearDown
 * clears the shared running flag and closes the server. Network replies arrive off the main thread
 * and are shown through posted work, so waitFor repeatedly idles the main looper until the
 * expected list size or toast appears. The server also records the paths it is asked for, which
 * lets a test check which call was made.
 */
package com.elnolio.az.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsarix.notiboard.standin.NotiboardStandInServer;
import com.telsarix.v3mobileplus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import core.AZState;
import core.PrefManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AZMSGActivityTest {

    private NotiboardStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new NotiboardStandInServer();
        // The URL has to be stored before the activity is built, because the activity's first load
        // starts during setup().
        new PrefManager(RuntimeEnvironment.getApplication()).setServerUrl(NotiboardStandInServer.BASE_URL);
    }

    @After
    public void tearDown() {
        // AZState holds static state, so the running flag is cleared to keep one test from leaking
        // into the next.
        AZState.setRunning(false);
        server.close();
    }

    /**
     * Polls up to 200 times at 25 ms, about five seconds, idling the main looper each round. The
     * final assert fails the test when the condition never became true.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The message box lists the server's companies; opening one lists its messages. */
    @Test
    public void companyListOpensTheServersMessages() throws Exception {
        server.addMessage("c1", "Bank", "Your card was used", "2026-12-01 10:00");
        server.addMessage("c1", "Bank", "Statement ready", "2026-12-02 09:00");
        server.addMessage("c2", "Shop", "Parcel sent", "2026-12-03 08:00");

        AZMSGActivity activity = Robolectric.buildActivity(AZMSGActivity.class).setup().get();
        ListView companies = activity.findViewById(R.id.lv_az_company_list);
        // Three messages from two company ids produce two rows, because c1's two messages share
        // one company entry.
        waitFor(() -> companies.getAdapter().getCount() == 2);
        assertEquals("fragment_companylist", activity.getCurrentFragment());

        // The test does not fix the order of AZState.companies, so it looks up Bank's index. The
        // same number is passed as both position and id.
        int bank = AZState.companies.get(0).name.equals("Bank") ? 0 : 1;
        companies.performItemClick(null, bank, bank);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fragment_msglist", activity.getCurrentFragment());
        ListView messages = activity.findViewById(R.id.lv_az_msg_list);
        waitFor(() -> messages.getAdapter().getCount() == 2);
        // The ListView is given a size by measuring and laying it out before a row view is
        // inflated from its adapter.
        messages.measure(0, 0);
        messages.layout(0, 0, 1000, 2000);
        TextView first = messages.getAdapter().getView(0, null, messages).findViewById(R.id.tv_az_msg_text);
        // Bank's later-timestamped message comes first, so rows are newest first.
        assertEquals("Statement ready", first.getText().toString());
        // The count is returned as a String, so it is compared with "2".
        assertEquals("2", activity.getCurrentCompanyContentCount());
    }

    /** Search from the companies screen asks the server and lists the matches of every company. */
    @Test
    public void searchListsMatchesOfAllCompanies() throws Exception {
        server.addMessage("c1", "Bank", "Card payment 10 EUR", "2026-12-01 10:00");
        server.addMessage("c2", "Shop", "Parcel sent", "2026-12-03 08:00");
        server.addMessage("c2", "Shop", "Card refund", "2026-12-04 08:00");
        AZMSGActivity activity = Robolectric.buildActivity(AZMSGActivity.class).setup().get();
        activity.findViewById(R.id.iv_search_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fragment_search", activity.getCurrentFragment());

        ((SearchView) activity.findViewById(R.id.sv_search)).setQuery("Card", true);
        ListView results = activity.findViewById(R.id.lv_az_search_result);
        waitFor(() -> results.getAdapter().getCount() == 2);
        assertTrue(server.paths.contains("/contents/search"));
    }

    /** An unreachable server leaves the companies empty and says so. */
    @Test
    public void unreachableServerIsReported() throws Exception {
        // Replaces the setUp URL with a host under the reserved .invalid domain, which never
        // resolves. The load therefore fails and the error toast appears.
        new PrefManager(RuntimeEnvironment.getApplication()).setServerUrl("http://nowhere.invalid/az");
        AZMSGActivity activity = Robolectric.buildActivity(AZMSGActivity.class).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.az_network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_az_company_list)).getAdapter().getCount());
    }

    /** Copying a long-pressed message closes its action panel and the dim overlay behind it. */
    @Test
    public void copyClosesTheDimOverlay() {
        AZMSGActivity activity = Robolectric.buildActivity(AZMSGActivity.class).setup().get();
        // The panel is opened directly with a message id and text, without any server data, and
        // the overlay becomes visible.
        activity.showCopyandDeleteArea("1", "Statement ready");
        assertEquals(View.VISIBLE, activity.dimOverlay.getVisibility());
        activity.copyButton.performClick();
        assertEquals(View.GONE, activity.copyDeleteArea.getVisibility());
        assertEquals(View.GONE, activity.dimOverlay.getVisibility());
    }
}
