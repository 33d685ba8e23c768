/*
 * Robolectric tests that drive the property search flow end to end: MainActivity's tabs and its
 * SearchFragment form, the DialogClass and RangeDialogClass pickers, the SearchAdvActivity results
 * screen with paging, and the GetAdvServer and SearchAdvByIdServer tasks. Before each test, setUp
 * restarts the local backend on sample data, makes getRunningTasks follow the resumed activity,
 * and puts the app's static search fields back to a fresh process's values, because those statics
 * outlive activities within one JVM. Network work finishes asynchronously, so the helpers idle the
 * main looper until a view or static condition holds. The "search_setting" shared preferences
 * carry a saved search that makes MainActivity reopen its results on its own.
 */
package ssgh.app.amlakyasami;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ssgh.app.amlakyasami.adapter.AdvRecyclerViewAdapter;
import ssgh.app.amlakyasami.server.GetAdvServer;
import ssgh.app.amlakyasami.server.SearchAdvByIdServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ssgh.app.amlakyasami.AppHost.click;
import static ssgh.app.amlakyasami.AppHost.range;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The pickers, titles and saved preferences are checked by exact text, so these labels must
     * match the app's strings character for character.
     */
    private static final String BUY = "خرید و فروش", RENT = "رهن و اجاره", FLAT = "آپارتمان",
            MARKAZI = "ورامین مرکزی", HUME = "ورامین حومه";

    /**
     * The order matters: the backend must answer before any activity asks for cities, and the
     * statics must be reset before an activity reads them in onCreate.
     */
    @Before
    public void setUp() throws Exception {
        // startBackend stops any backend still running from an earlier test, so each test starts
        // from unmodified sample data on port 8080.
        AppHost.startBackend(null);
        AppHost.trackTopActivity();
        resetStatics();
    }

    /** The app's statics as a fresh process has them. */
    private static void resetStatics() {
        // Filter fields start as empty strings, counts start at zero and pageNumber starts at 1,
        // so an unfiltered first page is what a new results screen asks for.
        MainActivity.mTabIndex = 0;
        MainActivity.searchPriceMin = MainActivity.searchPriceMax = MainActivity.searchRahnMin = "";
        MainActivity.searchRahnMax = MainActivity.searchMetrazMin = MainActivity.searchMetrazMax = "";
        SearchFragment.isGetCityFinish = false;
        SearchFragment.mActivity = null;
        SearchFragment.searchType = "";
        SearchAdvActivity.searchTitle = SearchAdvActivity.searchType = SearchAdvActivity.searchMelk = "";
        SearchAdvActivity.searchCity = SearchAdvActivity.searchMantaghe = SearchAdvActivity.searchOtagh = "";
        SearchAdvActivity.searchSenBana = SearchAdvActivity.searchMetrazMin = SearchAdvActivity.searchMetrazMax = "";
        SearchAdvActivity.searchPriceMin = SearchAdvActivity.searchPriceMax = "";
        SearchAdvActivity.isGetAdvFinish = false;
        SearchAdvActivity.AllCount = SearchAdvActivity.pageCount = 0;
        SearchAdvActivity.pageNumber = 1;
    }

    /**
     * Runs the main-looper tasks that are due, without waiting for any condition. It is used where
     * a step only has to settle.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(TextView t) {
        return t.getText().toString();
    }

    /** MainActivity on tab 0 once its search form shows (cities loaded, nothing saved). */
    private static ActivityController<MainActivity> openForm() throws Exception {
        // setup() runs create, start and resume. The form's scroll_layout turns visible only once
        // the cities have loaded, so this waits up to 15 s for it.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // form() is checked for null first because the SearchFragment may not be attached yet on
        // early polls.
        assertTrue(AppHost.waitFor(15000, () -> form(c.get()) != null
                && form(c.get()).findViewById(R.id.scroll_layout).getVisibility() == View.VISIBLE));
        return c;
    }

    /**
     * Returns the root view of the first SearchFragment among the attached fragments, or null when
     * there is none. Callers that do not wait first can therefore get a NullPointerException.
     */
    private static View form(MainActivity m) {
        for (Fragment f : m.getSupportFragmentManager().getFragments())
            if (f instanceof SearchFragment) return f.getView();
        return null;
    }

    /** Taps the row of the open DialogClass picker that reads text. */
    private static void pick(String text) throws Exception {
        // The picker's list binds its rows after the dialog lays out, so this waits up to 5 s
        // before tapping.
        assertTrue(AppHost.waitFor(5000, () -> row(text) != null));
        click(row(text));
    }

    private static View row(String text) {
        // DialogClass.itemRecyclerView is static and is null until a picker opens. Only attached
        // children are scanned, so a row scrolled out of view counts as absent.
        RecyclerView rv = DialogClass.itemRecyclerView;
        for (int i = 0; rv != null && i < rv.getChildCount(); i++)
            if (text(rv.getChildAt(i).findViewById(R.id.item_txt)).equals(text)) return rv.getChildAt(i);
        return null;
    }

    /** Launches the results screen and waits until its load ends. */
    private static ActivityController<SearchAdvActivity> results(Intent i) throws Exception {
        ActivityController<SearchAdvActivity> r = Robolectric.buildActivity(SearchAdvActivity.class, i).setup();
        // The progress bar is looked up once and polled until it is GONE. That marks the end of
        // the load whether it found matches or none.
        View progress = r.get().findViewById(R.id.search_progress_Bar);
        assertTrue(AppHost.waitFor(15000, () -> progress.getVisibility() == View.GONE));
        return r;
    }

    private static String title(SearchAdvActivity a) {
        return text(a.findViewById(R.id.adv_search_title_txt));
    }

    private static AdvRecyclerViewAdapter list(SearchAdvActivity a) {
        return (AdvRecyclerViewAdapter) ((RecyclerView) a.findViewById(R.id.advRv)).getAdapter();
    }

    /** Searches from the form, reads the results' title, and returns to the form. */
    private static String search(ActivityController<MainActivity> c) throws Exception {
        // Robolectric does not start the intent, so the results screen is built by hand. The form
        // is paused around it and resumed afterwards, as a real switch would, so the next search
        // starts from a resumed form.
        click(form(c.get()).findViewById(R.id.search_btn));
        Intent i = AppHost.nextStarted(5000);
        c.pause();
        ActivityController<SearchAdvActivity> r = results(i);
        String title = title(r.get());
        // Tearing down the results screen keeps it from lingering while later searches build new
        // ones.
        r.pause().stop().destroy();
        c.resume();
        return title;
    }

    private static void fill(AsyncTask task) throws Exception {
        // The flag is cleared first, otherwise a true left from an earlier load would end the wait
        // at once. The task is executed with no parameters.
        SearchAdvActivity.isGetAdvFinish = false;
        task.execute();
        assertTrue(AppHost.waitFor(15000, () -> SearchAdvActivity.isGetAdvFinish));
    }

    // four tabs with title and icon; tab 3 holds the profile; a tab change clears the ranges; back ends
    @Test
    public void tabs() throws Exception {
        // openForm already waited for the cities, so the tab views exist here.
        MainActivity m = openForm().get();
        TabLayout tabs = m.findViewById(R.id.tabLayout);
        String[] titles = {"جستجوی ملک", "ثبت ملک", "تقاضای ملک", "موارد بیشتر"};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            TextView tab = (TextView) tabs.getTabAt(i).getCustomView();
            assertEquals(titles[i], text(tab));
            assertNotNull(tab.getCompoundDrawables()[1]);
        }
        TextView title = m.findViewById(R.id.main_title_txt);
        assertEquals(titles[0], text(title));

        // Every range field is set to "1" so that a clear is visible: six empty strings
        // concatenate to "", while any leftover "1" would not.
        MainActivity.searchPriceMin = MainActivity.searchPriceMax = MainActivity.searchRahnMin = "1";
        MainActivity.searchRahnMax = MainActivity.searchMetrazMin = MainActivity.searchMetrazMax = "1";
        tabs.getTabAt(3).select();
        idle();
        assertEquals(titles[3], text(title));
        assertEquals(3, MainActivity.mTabIndex);
        assertEquals("", MainActivity.searchPriceMin + MainActivity.searchPriceMax + MainActivity.searchRahnMin
                + MainActivity.searchRahnMax + MainActivity.searchMetrazMin + MainActivity.searchMetrazMax);
        // Tab 3's content is inflated after the selection settles, so this waits for profile_btn
        // before checking that the five buttons are shown.
        assertTrue(AppHost.waitFor(5000, () -> m.findViewById(R.id.profile_btn) != null));
        for (int id : new int[]{R.id.profile_btn, R.id.my_adv_btn, R.id.favorits_btn, R.id.contact_us_btn, R.id.about_us_btn})
            assertTrue(m.findViewById(id).isShown());
        assertEquals("ورود و ثبت نام", text(m.findViewById(R.id.profile_btn)));

        // Tapping add_adv_btn is expected to finish MainActivity.
        click(m.findViewById(R.id.add_adv_btn));
        assertTrue(m.isFinishing());
    }

    // warnings, buy/rent, type/city/region pickers, search saves and opens results; a saved search is restored and reopened
    @Test
    public void searchForm() throws Exception {
        MainActivity m = openForm().get();
        View form = form(m);
        assertEquals("همه مناطق ورامین مرکزی", SearchFragment.varamin_markaziList.get(0));
        assertEquals("همه مناطق ورامین حومه", SearchFragment.varamin_humeList.get(0));

        click(form.findViewById(R.id.search_btn));
        assertEquals("نوع ملک انتخاب نشده است", ShadowToast.getTextOfLatestToast());
        // The region picker refuses to open before a city is chosen.
        click(form.findViewById(R.id.mantaghe_ripple));
        assertEquals("لطفا ابتدا شهر را انتخاب نمایید", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The rent radio shows the rent fields and hides the buy fields.
        click(form.findViewById(R.id.ejare_radio));
        assertEquals(View.VISIBLE, form.findViewById(R.id.ejare_layout).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.kharid_layout).getVisibility());
        click(form.findViewById(R.id.melk_type_ripple));
        pick(FLAT);
        click(form.findViewById(R.id.shahr_ripple));
        pick(MARKAZI);
        click(form.findViewById(R.id.mantaghe_ripple));
        pick("شمال شهر");
        assertEquals(FLAT, text(SearchFragment.melk_type_txt));
        assertEquals(MARKAZI, text(SearchFragment.search_shahr_txt));
        assertEquals("شمال شهر", text(SearchFragment.search_mantaghe_txt));

        click(form.findViewById(R.id.search_btn));
        Intent started = AppHost.nextStarted(5000);
        assertEquals(SearchAdvActivity.class.getName(), started.getComponent().getClassName());
        // The results title is the search type and the property type joined by one space.
        assertEquals(RENT + " " + FLAT, SearchAdvActivity.searchTitle);
        SharedPreferences sp = m.getSharedPreferences("search_setting", Context.MODE_PRIVATE);
        assertTrue(sp.getBoolean("search_saved", false));
        assertEquals(RENT, sp.getString("search_type", ""));
        assertEquals("شمال شهر", sp.getString("mantaghe", ""));

        // reopened in the same session: the form waits for the cities again, restores the saved search and reopens its results
        SearchAdvActivity.searchMantaghe = "";
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second MainActivity in the same JVM waits for the cities again, restores the saved
        // search and starts the results screen itself, which can take up to 15 s.
        Intent reopened = AppHost.nextStarted(15000);
        assertEquals(SearchAdvActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals("شمال شهر", SearchAdvActivity.searchMantaghe);
        assertTrue(((RadioButton) form(again).findViewById(R.id.ejare_radio)).isChecked());
        assertEquals(FLAT, text(SearchFragment.melk_type_txt));
        assertEquals("شمال شهر", text(SearchFragment.search_mantaghe_txt));
        // Once the results load, the match count from the sample data, here 1, is appended to the
        // title as " (1 )".
        assertEquals(RENT + " " + FLAT + " (1 )", title(results(reopened).get()));
    }

    // opened on the add tab, the neighbouring search and request forms get the cities too; the search tab shows its form
    @Test
    public void citiesReachNeighbouringTabs() throws Exception {
        // mTabIndex 1 makes MainActivity open on the add tab, not the search tab.
        MainActivity.mTabIndex = 1;
        // resetStatics does not touch this flag, so it is cleared here before waiting on it.
        AddAdvFragment.isGetCityFinish = false;
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppHost.waitFor(15000, () -> AddAdvFragment.isGetCityFinish));
        // The condition never holds, so this simply idles the looper for about a second, and its
        // false result is ignored.
        AppHost.waitFor(1000, () -> false); // all three forms' city answers are in before the tap
        ((TabLayout) m.findViewById(R.id.tabLayout)).getTabAt(0).select();
        assertTrue(AppHost.waitFor(15000, () -> form(m).findViewById(R.id.scroll_layout).getVisibility() == View.VISIBLE));
        assertEquals("همه مناطق ورامین مرکزی", SearchFragment.varamin_markaziList.get(0));
        assertEquals("همه مناطق ورامین مرکزی", RequestFragment.varamin_markaziList.get(0));
    }

    // a saved search reopens its results and the form behind them is shown, not a blank tab
    @Test
    public void formShownBehindSavedSearch() throws Exception {
        // commit() writes synchronously, so the saved search is in place before onCreate reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("search_setting", Context.MODE_PRIVATE).edit()
                .putBoolean("search_saved", true).putString("search_type", BUY).putString("melk_type", FLAT).commit();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SearchAdvActivity.class.getName(), AppHost.nextStarted(15000).getComponent().getClassName());
        // The saved search starts the results screen, yet the form behind it must still become
        // visible.
        assertEquals(View.VISIBLE, form(m).findViewById(R.id.scroll_layout).getVisibility());
        assertEquals(FLAT, text(SearchFragment.melk_type_txt));
    }

    // The form's region filter: an "all regions" label of either city sends no region
    @Test
    public void allRegionsLabelSendsNoRegion() throws Exception {
        ActivityController<MainActivity> c = openForm();
        View form = form(c.get());
        click(form.findViewById(R.id.melk_type_ripple));
        pick(FLAT);
        click(form.findViewById(R.id.shahr_ripple));
        pick(MARKAZI);
        // Picking a city fills the region label with that city's "all regions" entry.
        assertEquals("همه مناطق ورامین مرکزی", text(SearchFragment.search_mantaghe_txt));
        assertEquals(BUY + " " + FLAT + " (2 )", search(c));
        click(form.findViewById(R.id.shahr_ripple));
        pick(HUME);
        assertEquals("همه مناطق ورامین حومه", text(SearchFragment.search_mantaghe_txt));
        assertEquals(BUY + " " + FLAT + " (1 )", search(c));
        // The all-regions label must be sent as an empty region, not as region text.
        assertEquals("", SearchAdvActivity.searchMantaghe);
    }

    // Range dialogs: the min/max rows picked set the area, price and deposit filters and the form's labels
    @Test
    public void rangePicks() throws Exception {
        View form = form(openForm().get());
        // Min row 4 and max row 6 of the area lists give 85 and 120. The label joins both values
        // with two spaces before the second part.
        range(form.findViewById(R.id.metrazh_ripple), 4, 6);
        assertEquals("85", MainActivity.searchMetrazMin);
        assertEquals("120", MainActivity.searchMetrazMax);
        assertEquals("از 85 متر  تا 120 متر", text(SearchFragment.searchMetraz_txt));
        range(form.findViewById(R.id.gheymat_ripple), 3, 5);
        assertEquals("150000000", MainActivity.searchPriceMin);
        assertEquals("400000000", MainActivity.searchPriceMax);
        assertEquals("از 150 میلیون  تا 400 میلیون", text(SearchFragment.search_price_txt));
        // The deposit picker belongs to the rent layout, so the rent radio is tapped first to show
        // it.
        click(form.findViewById(R.id.ejare_radio));
        range(form.findViewById(R.id.rahn_ripple), 1, 3);
        assertEquals("20000000", MainActivity.searchRahnMin);
        assertEquals("80000000", MainActivity.searchRahnMax);
        assertEquals("از 20 میلیون  تا 80 میلیون", text(SearchFragment.search_rahn_txt));
    }

    // RangeDialogClass: the first max price row sets the maximum to 50000000
    @Test
    public void firstMaxPriceRow() throws Exception {
        View form = form(openForm().get());
        // A min index of -1 skips the min list, so the minimum stays "" and the label keeps only
        // its leading spaces and the max part.
        range(form.findViewById(R.id.gheymat_ripple), -1, 0);
        assertEquals("", MainActivity.searchPriceMin);
        assertEquals("50000000", MainActivity.searchPriceMax);
        assertEquals("  تا 50 میلیون", text(SearchFragment.search_price_txt));
    }

    // the first page of matches with the count in the title; the search button clears the saved search and returns to the form
    @Test
    public void results() throws Exception {
        // The results screen reads its title from this static at launch, so it is set before
        // building the activity.
        SearchAdvActivity.searchTitle = "همه";
        RuntimeEnvironment.getApplication().getSharedPreferences("search_setting", Context.MODE_PRIVATE)
                .edit().putBoolean("search_saved", true).putString("melk_type", FLAT).commit();
        SearchAdvActivity a = results(new Intent(RuntimeEnvironment.getApplication(), SearchAdvActivity.class)).get();
        // The first page holds 10 of the 12 sample matches, and the title shows the total.
        assertEquals(10, list(a).getList().size());
        assertEquals("همه (12 )", title(a));
        assertEquals("ویلای ۳۰۰ متری دوبلکس شمال شهر", list(a).getList().get(0).getTitle());
        assertTrue(AppHost.texts(a.findViewById(R.id.advRv)).contains("ویلای ۳۰۰ متری دوبلکس شمال شهر"));
        assertFalse(a.findViewById(R.id.search_no_result_txt).isShown());

        click(a.findViewById(R.id.adv_search_ripple));
        SharedPreferences sp = a.getSharedPreferences("search_setting", Context.MODE_PRIVATE);
        assertFalse(sp.getBoolean("search_saved", true));
        assertEquals("انتخاب نمایید", sp.getString("melk_type", ""));
        // The search button returns to MainActivity on tab 0 and finishes the results screen.
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted(1000).getComponent().getClassName());
        assertEquals(0, MainActivity.mTabIndex);
        assertTrue(a.isFinishing());
    }

    // Paging: a short page fixes AllCount and is the last one (no further load); no match shows "no result"
    @Test
    public void paging() throws Exception {
        SearchAdvActivity.searchTitle = "همه";
        ActivityController<SearchAdvActivity> c = results(new Intent(RuntimeEnvironment.getApplication(), SearchAdvActivity.class));
        SearchAdvActivity a = c.get();
        RecyclerView rv = a.findViewById(R.id.advRv);
        assertEquals(10, list(a).getList().size());
        // Scrolling to the last loaded row triggers the next page. The wait ends when all 12 rows
        // are in and refreshing has stopped.
        rv.scrollToPosition(9);
        assertTrue(AppHost.waitFor(15000, () -> list(a).getList().size() == 12 && !list(a).isRefreshing()));
        assertEquals("همه (12 )", title(a));
        // The second page came back with fewer than 10 rows, so pageCount stays at 2 and that page
        // is the last.
        assertEquals(2, SearchAdvActivity.pageCount);
        // Scrolling to the new end and idling twice must not start another load, so the item count
        // stays 12.
        rv.scrollToPosition(11);
        idle();
        idle();
        assertEquals(12, rv.getAdapter().getItemCount());
        assertFalse(list(a).isRefreshing());
        c.pause().stop().destroy();

        // The sample data has no ads of this property type. The empty result shows the no-result
        // text and a title without a count.
        SearchAdvActivity.searchMelk = "اداری";
        SearchAdvActivity none = results(new Intent(RuntimeEnvironment.getApplication(), SearchAdvActivity.class)).get();
        assertTrue(none.findViewById(R.id.search_no_result_txt).isShown());
        assertEquals(0, list(none).getList().size());
        assertEquals("همه", title(none));
    }

    // GetAdvServer (page, category) and SearchAdvByIdServer (property code) fill SearchAdvActivity's lists
    @Test
    public void callsWithNoScreen() throws Exception {
        MainActivity m = openForm().get();
        // Each fill resets isGetAdvFinish and waits for the task to set it, so the assertions read
        // the static lists that this call filled. Ids come back in descending order.
        fill(new GetAdvServer(m, 1, "1"));
        assertArrayEquals(new String[]{"12", "10", "8", "6", "5", "2", "1"}, SearchAdvActivity.listId);
        assertEquals(7, SearchAdvActivity.AllCount);
        // The page-2 call returns two ids, while AllCount becomes 12, so AllCount is not the
        // length of listId.
        fill(new GetAdvServer(m, 2, "''"));
        assertArrayEquals(new String[]{"2", "1"}, SearchAdvActivity.listId);
        assertEquals(12, SearchAdvActivity.AllCount);
        // A lookup by property code fills the same static lists with a single ad.
        fill(new SearchAdvByIdServer(m, "1005"));
        assertArrayEquals(new String[]{"5"}, SearchAdvActivity.listId);
        assertEquals("زمین ۲۵۰ متری حومه شرقی", SearchAdvActivity.listTitle[0]);
        assertEquals(1, SearchAdvActivity.AllCount);
    }

    // a page request that fails ends the wait with no ads, through GetAdvServer's failure branch
    @Test
    public void adsPageRequestFails() throws Exception {
        MainActivity m = openForm().get();
        // With the backend stopped the request cannot connect. fill still returns because the
        // failure branch sets isGetAdvFinish, and AllCount keeps the 0 set by resetStatics.
        AppHost.stopBackend();
        fill(new GetAdvServer(m, 1, "1"));
        assertEquals(0, SearchAdvActivity.AllCount);
    }
}
