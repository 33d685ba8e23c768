/*
 * Robolectric tests that drive the splash, no-network, menu and special-offers screens against a
 * backend started through AppHost, checking which activity each screen starts next and what its
 * lists hold. Every test but versionComparison starts the backend first, then launches an activity
 * with AppHost.launch. It then polls with AppHost.nextStarted or AppHost.waitFor, because the
 * screens act on timers and network answers rather than at once. Static fields on the activities
 * carry state between screens and between tests, so setUp resets them. versionComparison skips the
 * network by handing answers straight to GetLastVersionServer.onPostExecute through a subclass.
 */
package ssgh.app.amlakyasami;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ssgh.app.amlakyasami.adapter.AdvRecyclerViewAdapter;
import ssgh.app.amlakyasami.adapter.SpecialAdvRecyclerViewAdapter;
import ssgh.app.amlakyasami.model.AdvRowItem;
import ssgh.app.amlakyasami.server.GetLastVersionServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashMenuTest {
    /**
     * Upper bound in milliseconds (20 s) for each wait on an asynchronous result; a wait that runs
     * out makes the following assertion fail.
     */
    private static final long WAIT = 20000;

    /**
     * The activities keep their state in static fields, which outlive a test in the same JVM, so
     * each one is put back to its starting value here. versionComparison also calls this between
     * its cases for the same reason.
     */
    @Before
    public void setUp() {
        AppHost.trackTopActivity();
        SplashActivity.isfinished = false;
        SplashActivity.NewVersionFoud = false;
        SplashActivity.currentVersion = SplashActivity.newVersion = null;
        MenuActivity.isGetAdvFinish = false;
        SpecialAdvActivity.isGetAdvFinish = false;
        SpecialAdvActivity.AllCount = SpecialAdvActivity.pageCount = 0;
        // -1 is no valid tab, so the menu test knows each click really wrote the index.
        MainActivity.mTabIndex = -1;
        // Empty so that the final check in specialOffersPageAndOpen proves the tap stored the
        // row's id.
        AdvShowActivity.postId = "";
    }

    // the launcher splash opens the menu after about 3 s, with no dialog
    @Test
    public void launchOpensMenuAfterSplash() throws Exception {
        // A null argument gives no newer server version, so no update dialog should appear.
        AppHost.startBackend(null);
        Context app = RuntimeEnvironment.getApplication();
        long start = System.currentTimeMillis();
        // Starting from the package's launch intent also checks that the launcher activity is
        // SplashActivity.
        Activity splash = AppHost.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(splash instanceof SplashActivity);
        Intent next = AppHost.nextStarted(WAIT);
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        // 2500 ms leaves some slack below the splash delay of about 3 s.
        assertTrue(System.currentTimeMillis() - start >= 2500);
        assertTrue(splash.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    // a splash left with back before its fourth tick opens no menu afterwards
    @Test
    public void splashLeftEarlyOpensNothing() throws Exception {
        AppHost.startBackend(null);
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back, then a full pause, stop and destroy. The 5 s wait is longer than the splash delay,
        // so any start still pending from the timer would show up.
        c.get().onBackPressed();
        c.pause().stop().destroy();
        assertNull(AppHost.nextStarted(5000));
    }

    // a newer server version shows both versions; "later" opens the menu, "get" opens the download page and ends
    @Test
    public void newerVersionOffersUpdate() throws Exception {
        // "1.5" makes the server report a version newer than the installed 1.0, which the dialog
        // must show.
        AppHost.startBackend("1.5");
        Activity splash = launch(SplashActivity.class);
        Dialog dialog = awaitDialog();
        // All texts in the dialog's view tree are joined, so both version numbers can be found
        // wherever they sit. The joined text is also the failure message.
        String message = String.join(" ", AppHost.texts(dialog.getWindow().getDecorView()));
        assertTrue(message, message.contains("1.0") && message.contains("1.5"));
        // While the dialog is open, the splash must not have moved on.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        click(dialog.getWindow().getDecorView(), "فعلا نه");
        assertFalse(dialog.isShowing());
        assertEquals(MenuActivity.class.getName(), AppHost.nextStarted(WAIT).getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The first run left these flags set, so they are cleared for the second launch to check
        // the version again and show a new dialog.
        SplashActivity.isfinished = SplashActivity.NewVersionFoud = false;
        splash = launch(SplashActivity.class);
        dialog = awaitDialog();
        SecurityManager old = System.getSecurityManager();
        // Turns System.exit into a SecurityException so the test JVM survives. checkPermission is
        // left empty so that no other permission check is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        boolean exited = false;
        try {
            click(dialog.getWindow().getDecorView(), "دریافت");
        } catch (SecurityException e) {
            exited = true;
        } finally {
            // Restored in finally so later tests run without the exit trap, whether or not the
            // click threw.
            System.setSecurityManager(old);
        }
        assertTrue(exited);
        // The view intent is found even though exit threw, so the download page must be started
        // before the exit call.
        Intent view = AppHost.nextStarted(WAIT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://homes-app.example/app/", view.getDataString());
        assertTrue(splash.isFinishing());
    }

    // no network opens NoNetworkActivity; its button returns to the splash only once a network is back
    @Test
    public void noNetworkWaitsForNetwork() throws Exception {
        AppHost.startBackend(null);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored once the no-network button has been tried.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = launch(SplashActivity.class);
        Intent next = AppHost.nextStarted(WAIT);
        assertEquals(NoNetworkActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Activity noNetwork = AppHost.launch(next);
        View button = noNetwork.findViewById(R.id.noNetworkBtn);
        // With no network the button starts nothing and the screen stays open.
        button.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(noNetwork.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(network);
        button.performClick();
        assertEquals(SplashActivity.class.getName(), AppHost.nextStarted(WAIT).getComponent().getClassName());
        assertTrue(noNetwork.isFinishing());
    }

    // losing the network while the splash waits opens NoNetworkActivity, not the menu
    @Test
    public void splashLosingNetworkOpensNoNetwork() throws Exception {
        AppHost.startBackend(null);
        Activity splash = launch(SplashActivity.class);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut only after the splash is up, while its timer is still running.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(NoNetworkActivity.class.getName(), AppHost.nextStarted(WAIT).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    // the menu shows the 3 newest offers; its buttons open the tabs, all offers and the magazine
    @Test
    public void menuShowsOffersAndOpensScreens() throws Exception {
        AppHost.startBackend(null);
        MenuActivity menu = launch(MenuActivity.class);
        RecyclerView rv = menu.findViewById(R.id.specialRv);
        SpecialAdvRecyclerViewAdapter adapter = (SpecialAdvRecyclerViewAdapter) rv.getAdapter();
        // Offers arrive asynchronously, so the test waits until the adapter has rows before
        // checking titles.
        assertTrue(AppHost.waitFor(WAIT, () -> adapter.getList().size() > 0));
        assertEquals(Arrays.asList("رهن و اجاره آپارتمان ۱۲۰ متری غرب شهر", "اجاره مغازه ۴۰ متری مرکز شهر",
                "رهن و اجاره آپارتمان ۷۰ متری شمال شهر"), titles(adapter.getList()));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.special_layout).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.special_adv_progress).getVisibility());
        assertTrue(AppHost.texts(rv).contains("اجاره مغازه ۴۰ متری مرکز شهر"));

        // The order matches the tab index each button must set: search 0, add 1, request 2, more
        // 3.
        int[] buttons = {R.id.menu_search_btn, R.id.menu_add_melk_btn, R.id.menu_request_melk_btn, R.id.menu_more_btn};
        for (int tab = 0; tab < 4; tab++) {
            menu.findViewById(buttons[tab]).performClick();
            assertEquals(MainActivity.class.getName(), AppHost.nextStarted(WAIT).getComponent().getClassName());
            assertEquals(tab, MainActivity.mTabIndex);
        }
        ((ViewGroup) menu.findViewById(R.id.menu_see_all_ripple)).getChildAt(0).performClick();
        assertEquals(SpecialAdvActivity.class.getName(), AppHost.nextStarted(WAIT).getComponent().getClassName());
        menu.findViewById(R.id.menu_mag_btn).performClick();
        assertEquals(MagezineActivity.class.getName(), AppHost.nextStarted(WAIT).getComponent().getClassName());
    }

    // special offers 10 a page, scrolling to the end loads page 2, a tap opens the ad by its id
    @Test
    public void specialOffersPageAndOpen() throws Exception {
        AppHost.startBackend(null);
        // Six new offers plus the five sample ones make 11. Page one holds 10, newest first
        // ("offer 6"), and page two holds the last sample offer.
        for (int i = 1; i <= 6; i++) addOffer("offer " + i);
        SpecialAdvActivity screen = launch(SpecialAdvActivity.class);
        assertEquals("املاک پیشنهادی", ((TextView) screen.findViewById(R.id.adv_search_title_txt)).getText().toString());
        RecyclerView rv = screen.findViewById(R.id.advRv);
        AdvRecyclerViewAdapter adapter = (AdvRecyclerViewAdapter) rv.getAdapter();
        assertTrue(AppHost.waitFor(WAIT, () -> adapter.getList().size() > 0));
        assertEquals(10, adapter.getList().size());
        assertEquals("offer 6", adapter.getList().get(0).getTitle());
        // Scrolling far past the end triggers loading of the next page.
        rv.scrollBy(0, 100000);
        assertTrue(AppHost.waitFor(WAIT, () -> adapter.getList().size() > 10));
        assertEquals(11, adapter.getList().size());
        assertEquals("آپارتمان ۸۵ متری نوساز مرکز شهر", adapter.getList().get(10).getTitle());
        assertEquals(View.GONE, screen.findViewById(R.id.search_no_result_txt).getVisibility());

        rv.scrollToPosition(0);
        // Scrolling back and waiting makes sure position 0 has a bound view holder to tap.
        AppHost.waitFor(WAIT, () -> rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adv_card).performClick();
        assertEquals(AdvShowActivity.class.getName(), AppHost.nextStarted(WAIT).getComponent().getClassName());
        assertEquals(adapter.getList().get(0).getId(), AdvShowActivity.postId);
    }

    // Paging rule: a short page sets AllCount and ends paging; a full last page ends it by the server's AllCount
    @Test
    public void specialOffersLastPageStopsPaging() throws Exception {
        AppHost.startBackend(null);
        // Sample data alone gives 5 offers, a short page, so AllCount comes from that page. Five
        // more make exactly 10, a full page, so the end must come from the server's AllCount.
        assertLastPage(5);
        for (int i = 1; i <= 5; i++) addOffer("offer " + i);
        assertLastPage(10);
    }

    // Version rule: newer sets the dialog flags, equal or older leaves them clear, a non-OK answer sets isfinished only
    @Test
    public void versionComparison() throws Exception {
        // Probe delivers answers directly, so no request is made and the static flags change at
        // once.
        Probe probe = new Probe(RuntimeEnvironment.getApplication());
        probe.post("{\"result\":\"OK\",\"version\":1.1}");
        assertTrue(SplashActivity.NewVersionFoud && SplashActivity.isfinished);
        assertEquals(1.0f, SplashActivity.currentVersion, 0);
        assertEquals(1.1f, SplashActivity.newVersion, 0);
        // The equal and the older version must both leave the flags clear; setUp clears them
        // before each case.
        for (String older : new String[]{"1.0", "0.9"}) {
            setUp();
            probe.post("{\"result\":\"OK\",\"version\":" + older + "}");
            assertFalse(older, SplashActivity.NewVersionFoud || SplashActivity.isfinished);
        }
        setUp();
        probe.post("{\"result\":\"ERROR\"}");
        assertTrue(SplashActivity.isfinished);
        assertFalse(SplashActivity.NewVersionFoud);
    }

    /**
     * Exposes onPostExecute to the test, so an answer string can be fed in without a request.
     */
    static class Probe extends GetLastVersionServer {
        Probe(Context context) {
            super(context);
        }

        void post(String answer) {
            onPostExecute(answer);
        }
    }

    /**
     * Opens a fresh screen and expects the first page to set AllCount to count and reach the last
     * page. A later scroll to the end must then start no refresh and add no rows.
     */
    private void assertLastPage(int count) throws Exception {
        SpecialAdvActivity screen = launch(SpecialAdvActivity.class);
        RecyclerView rv = screen.findViewById(R.id.advRv);
        AdvRecyclerViewAdapter adapter = (AdvRecyclerViewAdapter) rv.getAdapter();
        assertTrue(AppHost.waitFor(WAIT, () -> adapter.getList().size() > 0));
        assertEquals(count, SpecialAdvActivity.AllCount);
        assertTrue(screen.lastPageReached());
        rv.scrollBy(0, 100000);
        // A condition that is never true turns waitFor into a fixed 300 ms pause; its result is
        // ignored.
        AppHost.waitFor(300, () -> false);
        assertFalse(adapter.isRefreshing());
        assertEquals(count, adapter.getItemCount());
    }

    /**
     * The unchecked cast relies on the launched activity being of class cls.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T launch(Class<T> cls) throws Exception {
        return (T) AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    private static Dialog awaitDialog() throws Exception {
        // getLatestDialog can return a dialog that has already closed, so the wait also requires
        // it to be showing.
        assertTrue(AppHost.waitFor(WAIT, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    private static void click(View root, String text) {
        // Searches the view tree for a view with this text. Using the text as the assertion
        // message names the missing label on failure.
        View found = AppHost.findText(root, text);
        assertNotNull(text, found);
        found.performClick();
    }

    private static List<String> titles(List<AdvRowItem> rows) {
        List<String> out = new ArrayList<>();
        for (AdvRowItem row : rows) out.add(row.getTitle());
        return out;
    }

    // Stores a special offer in the backend through its insert address (it keeps every posted field).
    private static void addOffer(String title) throws Exception {
        // Sends a form body with the title URL-encoded. The username is fixed to tester, and
        // special=true puts the offer among the special offers the screens list.
        AppHost.post("insert_adv.php", "title=" + URLEncoder.encode(title, "UTF-8") + "&username=tester&special=true");
    }
}
