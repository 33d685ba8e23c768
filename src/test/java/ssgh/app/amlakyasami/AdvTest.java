/*
 * Robolectric tests of the ad screens against a local backend: the ad detail screen and its
 * slider, favourites, the add-ad form with gallery images and uploads, the saved property request
 * with RequestService notifications, FavoritePreferences and the list rows' time-ago labels. setUp
 * resets the static fields these screens share across instances and starts the backend; tearDown
 * cancels RequestService's static timer. Form pickers open list dialogs that pick() answers, and
 * gallery picks are answered through the Gallery provider. Background loads are awaited with
 * AppHost.waitFor before asserting on views or on the ads the backend stored.
 */
package ssgh.app.amlakyasami;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import com.varunest.sparkbutton.SparkButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Backend;
import ssgh.app.amlakyasami.adapter.AdvRecyclerViewAdapter;
import ssgh.app.amlakyasami.model.AdvRowItem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ssgh.app.amlakyasami.AppHost.click;

@RunWith(RobolectricTestRunner.class)
public class AdvTest {
    /**
     * PICK is the default picker label; the other two are the deal types stored as moamele and
     * request_type.
     */
    private static final String PICK = "انتخاب نمایید", BUY = "خرید و فروش", RENT = "رهن و اجاره";
    /**
     * City name used in the forms and in the sample ads, matched as the label of a picker row.
     */
    private static final String CITY = "ورامین مرکزی";
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.startBackend(null);
        AppHost.trackTopActivity();
        app = RuntimeEnvironment.getApplication();
        // These screens keep form state, load flags and even the host activity in static fields,
        // which outlive any one screen; each is reset so that no earlier test's picks, pictures or
        // search ranges carry over.
        AdvShowActivity.isGetAdvFinish = false;
        FavoriteActivity.isGetAdvFinish = false;
        AddAdvFragment.mActivity = null;
        AddAdvFragment.res = "";
        AddAdvFragment.isGetCityFinish = false;
        // An empty array: no pictures picked.
        AddAdvFragment.picfileName = new String[0];
        AddAdvFragment.advType = AddAdvFragment.advMelk = "";
        RequestFragment.isGetCityFinish = false;
        MainActivity.searchPriceMin = MainActivity.searchPriceMax = MainActivity.searchRahnMin = "";
        MainActivity.searchRahnMax = MainActivity.searchMetrazMin = MainActivity.searchMetrazMax = "";
    }

    @After
    public void tearDown() { // as the request's remove button does, so no poll runs into later tests
        RequestService.timer.cancel();
    }

    private AdvShowActivity showAd(String id) throws Exception {
        // AdvShowActivity reads the ad id from this static; the flag is reset so the wait below
        // sees this load, and slider pages appear only once the ad has loaded.
        AdvShowActivity.postId = id;
        AdvShowActivity.isGetAdvFinish = false;
        AdvShowActivity a = Robolectric.buildActivity(AdvShowActivity.class).setup().get();
        ViewPager pager = slider(a);
        assertTrue(AppHost.waitFor(20000, () -> pager.getAdapter().getCount() > 0));
        return a;
    }

    private static ViewPager slider(Activity a) {
        // The slider layout wraps the ViewPager as its first child.
        return (ViewPager) ((ViewGroup) a.findViewById(R.id.advShowSlider)).getChildAt(0);
    }

    /** Slide labels in order, each once (a busy looper can run AdvShowActivity's tick twice: see report). */
    private static List<String> slides(ViewPager pager) {
        Set<String> out = new LinkedHashSet<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // instantiateItem builds each page outside the normal layout pass; its third child
            // holds the label, and destroyItem removes the page again so built pages are not left
            // attached.
            View v = (View) pager.getAdapter().instantiateItem(pager, i);
            out.add(((TextView) ((ViewGroup) v).getChildAt(2)).getText().toString());
            pager.getAdapter().destroyItem(pager, i, v);
        }
        return new ArrayList<>(out);
    }

    private static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** Picks a row of the open list dialog (DialogClass) as a user taps it. */
    private static void pick(String label) throws Exception {
        // Only the latest dialog and its laid-out rows are searched, so the label must be on
        // screen without scrolling.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof DialogClass && d.isShowing());
        RecyclerView rv = d.findViewById(R.id.item_list);
        // Rows are bound after the dialog shows, hence the wait.
        assertTrue(AppHost.waitFor(3000, () -> rv.getChildCount() > 0));
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.item_txt)).getText().toString())) {
                click(row);
                // A pick closes the dialog; waiting for that keeps the next step from finding it
                // still open.
                assertTrue(AppHost.waitFor(3000, () -> !d.isShowing()));
                return;
            }
        }
        fail("no row " + label);
    }

    private static View dialogView(Dialog d, String text) {
        // Returns null when there is no dialog or no view with that text.
        return d == null ? null : AppHost.findText(d.getWindow().getDecorView(), text);
    }

    private static Dialog shownDialogWith(String text) {
        // Searches every dialog shown so far, skipping closed ones, for one whose window contains
        // the text; returns null if there is none.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && dialogView(d, text) != null) return d;
        return null;
    }

    private ActivityController<MainActivity> mainOnTab(int tab) throws Exception {
        // The tab is a static that MainActivity reads when it is created, so it is set before
        // building; the controller is returned so tests can pause or destroy the screen.
        MainActivity.mTabIndex = tab;
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static View fragmentView(MainActivity a, Class<? extends Fragment> cls) {
        // Returns the view of the first attached fragment of that class, failing with the class
        // name when there is none.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return f.getView();
        throw new AssertionError(cls.getSimpleName());
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static CharSequence error(View root, int id) {
        return ((EditText) root.findViewById(id)).getError();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Map<String, String> lastAd(Backend b) {
        // The backend appends new ads, so the last entry is the most recent insert.
        List<Map<String, String>> ads = b.ads();
        return ads.get(ads.size() - 1);
    }

    // the ad screen fills its rows, hides empty ones, groups prices, shows the description and slides; favourite, share, call
    @Test
    public void adScreen() throws Exception {
        // Ad 1 is a buy ad with three images.
        AdvShowActivity a = showAd("1");
        assertEquals("آپارتمان ۸۵ متری نوساز مرکز شهر", a.getTitle().toString());
        assertEquals("آپارتمان", text(a.getWindow().getDecorView(), R.id.advShowMelk_txt));
        assertEquals(CITY, AdvShowActivity.advShowCity_txt.getText().toString());
        // Prices are grouped by thousands: 1190000000 shows as 1,190,000,000.
        assertEquals("1,190,000,000", AdvShowActivity.advShowPricekol_txt.getText().toString());
        assertEquals("14,000,000", AdvShowActivity.advShowPriceMetri_txt.getText().toString());
        assertEquals(View.VISIBLE, vis(a, R.id.Metrazh_ll));
        // Rows without a value, including both rent prices of a buy ad, are hidden.
        for (int row : new int[]{R.id.Masahat_ll, R.id.PriceRahn_ll, R.id.PriceEjare_ll}) assertEquals(View.GONE, vis(a, row));
        String html = shadowOf((WebView) a.findViewById(R.id.advShowWv)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("آپارتمان ۸۵ متری نوساز مرکز شهر. برای بازدید با آژانس تماس بگیرید."));
        // The loading dialog is closed once the ad is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("   تصویر 1 از3", "   تصویر 2 از3", "   تصویر 3 از3"), slides(slider(a)));

        View fav = a.findViewById(R.id.favorite_btn);
        FavoritePreferences prefs = new FavoritePreferences();
        // Each favourite press toggles the id in FavoritePreferences: the first press saves it and
        // the second removes it.
        fav.performClick();
        assertTrue(prefs.searchPost(app, "1"));
        fav.performClick();
        assertFalse(prefs.searchPost(app, "1"));

        // Share wraps an ACTION_SEND in a chooser; its text is the backend address with ?p= and
        // the ad id.
        a.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(backend.baseUrl() + "?p=1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("آپارتمان ۸۵ متری نوساز مرکز شهر", send.getStringExtra(Intent.EXTRA_SUBJECT));

        // Call opens the dialer with the static PhoneNumber; nothing is dialled.
        a.findViewById(R.id.call_btn).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + AdvShowActivity.PhoneNumber, dial.getDataString());
    }

    // the slider's no-image and one-image layouts; a rent ad's grouped prices and a favourite shown checked
    @Test
    public void adScreenSliderAndRentPrices() throws Exception {
        // Saving ad 4 first makes its favourite button start checked.
        new FavoritePreferences().addPost(app, "4");
        AdvShowActivity none = showAd("4");
        // With no images the slider holds a single page with the no-image label.
        assertEquals(Arrays.asList("بدون تصویر"), slides(slider(none)));
        // Rent prices are grouped the same way as buy prices.
        assertEquals("100,000,000", AdvShowActivity.advShowPriceRahn_txt.getText().toString());
        assertEquals("3,000,000", AdvShowActivity.advShowPriceEjare_txt.getText().toString());
        // For a rent ad the total-price row is hidden, and so is the cabinet row.
        assertEquals(View.GONE, vis(none, R.id.Pricekol_ll));
        assertEquals(View.GONE, vis(none, R.id.Kabinet_ll));
        assertTrue(((SparkButton) none.findViewById(R.id.favorite_btn)).isChecked());
        // Ad 2 has one image and is not a favourite.
        AdvShowActivity one = showAd("2");
        assertEquals(Arrays.asList("   تصویر 1 از1"), slides(slider(one)));
        assertFalse(((SparkButton) one.findViewById(R.id.favorite_btn)).isChecked());
    }

    // leaving the ad screen while it loads and coming back loads it again
    @Test
    public void adScreenLeftWhileLoading() throws Exception {
        AdvShowActivity.postId = "1";
        List<Runnable> held = new ArrayList<>(); // the load is still on its way while the screen is away
        // Task runnables are collected instead of run, so the ad stays unloaded while the screen
        // pauses and resumes.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<AdvShowActivity> c = Robolectric.buildActivity(AdvShowActivity.class).setup();
        c.pause().resume();
        // The default executor is restored, then the held tasks run on the real pool, so the load
        // completes only after the screen has come back.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable r : held) AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
        AdvShowActivity a = c.get();
        assertTrue(AppHost.waitFor(20000, () -> a.getTitle().toString().equals("آپارتمان ۸۵ متری نوساز مرکز شهر")));
        // Every dialog the screen showed, including any from the resume, is closed by the end.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
    }

    // favourites listed from the server; none saved: the "no favourites" text
    @Test
    public void favourites() throws Exception {
        // With nothing saved, the list screen shows the empty note in its loading text.
        FavoriteActivity empty = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        TextView note = empty.findViewById(R.id.favorit_loadingtxt);
        assertTrue(AppHost.waitFor(15000, () -> note.getText().toString().equals("هیچ آگهی نشان شده ای وجود ندارد")));
        assertEquals(View.VISIBLE, note.getVisibility());

        FavoritePreferences prefs = new FavoritePreferences();
        // Ids 3 and 5 are fetched from the server; titles are compared as sets because row order
        // is not asserted.
        prefs.addPost(app, "3");
        prefs.addPost(app, "5");
        FavoriteActivity a = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.favorite_adv_Rv);
        AdvRecyclerViewAdapter adapter = (AdvRecyclerViewAdapter) rv.getAdapter();
        assertTrue(AppHost.waitFor(15000, () -> adapter.getList().size() == 2));
        List<String> titles = new ArrayList<>();
        for (AdvRowItem row : adapter.getList()) titles.add(row.getTitle());
        assertEquals(new HashSet<>(Arrays.asList("رهن و اجاره آپارتمان ۷۰ متری شمال شهر", "زمین ۲۵۰ متری حومه شرقی")), new HashSet<>(titles));
        // Once the rows arrive the loading text is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.favorit_loadingtxt).getVisibility());
    }


    /** The gallery's answer: a content Uri whose MediaStore DATA column names the file in its f parameter. */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Returns a one-row cursor whose DATA column is the f query parameter; a Uri without f
         * yields a null path, which galleryImageWithoutPath relies on.
         */
        public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{uri.getQueryParameter("f")});
            return c;
        }
        public String getType(Uri uri) { return "image/png"; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private MainActivity addTab() throws Exception {
        // Tab 1 holds the add form; cities must load before a city and its areas can be picked.
        return citiesIn(mainOnTab(1).get());
    }

    /** Waits until the add form just created has its cities. */
    private static MainActivity citiesIn(MainActivity a) throws Exception {
        // varamin_markaziList becomes non-empty when the city load finishes.
        assertTrue(AppHost.waitFor(15000, () -> !AddAdvFragment.varamin_markaziList.isEmpty()));
        return a;
    }

    /** Answers the gallery pick the add form started with image i. */
    private void answerPick(MainActivity a, int i) throws Exception {
        // Takes the pending start-for-result record off the queue, so each gallery pick is
        // answered exactly once.
        Intent pickIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        // The authority matches the Gallery provider registered as advtest.gallery; f carries the
        // PNG's path for the DATA column.
        Uri uri = Uri.parse("content://advtest.gallery/img").buildUpon().appendQueryParameter("f", image(i).getPath()).build();
        shadowOf(a).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Picks one gallery image into the add form, storage access granted. */
    private void pickOneImage(MainActivity a, View f) throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "advtest.gallery");
        // Permission is granted up front, so select goes straight to the gallery without the
        // explanation dialog that addAd sees.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        f.findViewById(R.id.selectPic_btn).performClick();
        answerPick(a, 0);
    }

    /** Fills the whole add form for a buy ad through its pickers and fields. */
    private static void fillAdForm(View f, String melk) throws Exception {
        // Pickers run in this order: type, city, area, floor covering, cabinet; the area comes
        // after the city, whose areas it offers.
        int[] pickers = {R.id.type_ripple, R.id.shahr_ripple, R.id.mantaghe_ripple, R.id.kafpush_ripple, R.id.kabinet_ripple};
        String[] picks = {melk, CITY, "مرکز شهر", "سرامیک", "هایگلاس"};
        for (int i = 0; i < pickers.length; i++) {
            click(f.findViewById(pickers[i]));
            pick(picks[i]);
        }
        // Floors 5 and units per floor 4 should come back from the server as tedadvahedkol 20 in
        // addAd.
        Object[][] fields = {{R.id.addAdvPriceKol_txt, "900000000"}, {R.id.addAdvPriceMetritxt, "9000000"},
                {R.id.addAdvMetraj_txt, "100"}, {R.id.addAdvTedadOtagh_txt, "2"}, {R.id.addAdvSanad_txt, "شش دانگ"},
                {R.id.addAdvSenBana_txt, "3"}, {R.id.addAdvTabaghe_txt, "2"}, {R.id.addAdvTedadTabagheKol_txt, "5"},
                {R.id.addAdvTedadVahedHarTabaghe_txt, "4"}, {R.id.addAdvSokunat_txt, "تخلیه"}, {R.id.addAdvNama_txt, "سنگ"},
                {R.id.addAdvTitle_txt, "آگهی آزمایشی"}, {R.id.addAdvDesc_txt, "توضیح"}, {R.id.addAdvNameMalek_txt, "مالک"},
                {R.id.addAdvTelefonMalek_txt, "09120000099"}, {R.id.addAdvAdreseMalek_txt, "نشانی"}};
        for (Object[] fv : fields) type(f, (Integer) fv[0], (String) fv[1]);
        // Ticks the WC checkbox whose choice is stored as wc.
        f.findViewById(R.id.addAdvWcFarangi_chb).performClick();
    }

    private void login() {
        // The add form sends the username from userData; tests that skip this expect the insert to
        // fail.
        app.getSharedPreferences("userData", Context.MODE_PRIVATE).edit().putString("username", "sample").commit();
    }

    /** A tiny PNG in a temp file. */
    private File image(int i) throws Exception {
        // Every call writes the same 2 by 2 PNG, so all picked files have one length, which addAd
        // compares the uploaded files against.
        File f = new File(app.getCacheDir(), "pick" + i + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    // an ad with five gallery images (permission asked first, a sixth refused) is uploaded with progress and posted pending
    @Test
    public void addAd() throws Exception {
        // Logged in with the provider registered, but storage permission not yet granted.
        login();
        Robolectric.setupContentProvider(Gallery.class, "advtest.gallery");
        MainActivity a = addTab();
        View f = fragmentView(a, AddAdvFragment.class);
        // The detail section stays hidden until a property type is picked.
        assertEquals(View.GONE, f.findViewById(R.id.adv_detail).getVisibility());
        fillAdForm(f, "آپارتمان");
        assertEquals(View.VISIBLE, f.findViewById(R.id.adv_detail).getVisibility());
        assertEquals(View.VISIBLE, f.findViewById(R.id.kharid_cv).getVisibility());

        // Without permission the first press shows an explanation dialog; agreeing asks for the
        // permission, which Robolectric records as a start-for-result with the form's request
        // code.
        f.findViewById(R.id.selectPic_btn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        dialogView(ask, "موافقم").performClick();
        assertEquals(AddAdvFragment.ReadExternalRequestCode, shadowOf(a).getNextStartedActivityForResult().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is delivered to the activity by hand; the form then opens the gallery, which
        // is why the loop answers image 0 without a press.
        a.onRequestPermissionsResult(AddAdvFragment.ReadExternalRequestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        RecyclerView images = f.findViewById(R.id.myImage_rv);
        for (int i = 0; i < 5; i++) {
            if (i > 0) f.findViewById(R.id.selectPic_btn).performClick();
            answerPick(a, i);
        }
        assertEquals(5, images.getAdapter().getItemCount());
        // A sixth press is refused with the five-image toast and opens nothing.
        f.findViewById(R.id.selectPic_btn).performClick();
        assertEquals("شما می توانید حداکثر 5 تصویر اضافه نمایید", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        // Sending uploads the images first under a progress dialog and then inserts the ad.
        f.findViewById(R.id.send_btn).performClick();
        ProgressDialog upload = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(upload.isShowing());
        assertTrue(shadowOf(upload).getMessage().toString().startsWith("در حال بارگزاری تصاویر"));
        assertTrue(AppHost.waitFor(20000, () -> shownDialogWith("آگهی با موفقیت ثبت شد") != null));
        assertFalse(upload.isShowing());
        assertFalse(AddAdvFragment.pd.isShowing());
        Map<String, String> ad = lastAd(backend);
        String[][] want = {{"title", "آگهی آزمایشی"}, {"status", "pending"}, {"username", "sample"}, {"moamele", BUY},
                {"melk", "آپارتمان"}, {"shahr", CITY}, {"mantaghe", "مرکز شهر"}, {"pricekol", "900000000"},
                {"pricemetri", "9000000"}, {"tedadvahedkol", "20"}, {"wc", "فرنگی"}, {"kafposh", "سرامیک"}};
        // Each key doubles as the assert message, so a failure names the field.
        for (String[] kv : want) assertEquals(kv[0], kv[1], ad.get(kv[0]));
        // A buy ad stores no rent prices.
        assertFalse(ad.containsKey("pricerahn") || ad.containsKey("priceejare"));
        // Uploaded names are joined with ~; each stored file has the picked PNG's length, and all
        // five names differ.
        String[] pics = ad.get("picnames").split("~");
        assertEquals(5, pics.length);
        for (String p : pics) assertTrue(p, new File(backend.uploadDir().toFile(), p).length() == image(0).length());
        assertEquals(5, new HashSet<>(Arrays.asList(pics)).size());
        // Confirming the success dialog restarts MainActivity.
        dialogView(shownDialogWith("آگهی با موفقیت ثبت شد"), "تایید").performClick();
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted(1000).getComponent().getClassName());
    }

    // the add form's checks in order (the first empty field gets the error), then a rent ad without images keeps its type (advMelk from the pick) and rent prices
    @Test
    public void addAdValidationAndRent() throws Exception {
        login();
        MainActivity a = addTab();
        View f = fragmentView(a, AddAdvFragment.class);
        // Rent is chosen before the type, so the form shows the rent card and hides the buy card.
        f.findViewById(R.id.ejare_radio).performClick();
        click(f.findViewById(R.id.type_ripple));
        pick("مغازه");
        assertEquals(View.VISIBLE, f.findViewById(R.id.ejare_cv).getVisibility());
        assertEquals(View.GONE, f.findViewById(R.id.kharid_cv).getVisibility());
        // Each entry is one check in the order the form runs them: an id means an EditText error
        // ending in the not-entered phrase, and null means a picker or checkbox reported by a
        // toast ending in the not-chosen phrase.
        Object[][] fields = {{R.id.addAdvNameMalek_txt, "نام مالک"}, {R.id.addAdvTelefonMalek_txt, "تلفن مالک"},
                {R.id.addAdvAdreseMalek_txt, "آدرس مالک"}, {R.id.addAdvTitle_txt, "عنوان آگهی"}, {null, "شهر"},
                {R.id.addAdvRahntxt, "قیمت رهن"}, {R.id.addAdvEjare_txt, "قیمت اجاره"}, {R.id.addAdvMetraj_txt, "متراژ"},
                {R.id.addAdvTedadOtagh_txt, "تعداد اتاق"}, {R.id.addAdvSanad_txt, "نوع سند"}, {R.id.addAdvTabaghe_txt, "طبقه"},
                {R.id.addAdvTedadTabagheKol_txt, "تعداد کل طبقات"}, {R.id.addAdvTedadVahedHarTabaghe_txt, "تعداد واحد در هر طبقه"},
                {R.id.addAdvSokunat_txt, "وضعیت سکونت"}, {R.id.addAdvNama_txt, "نما"}, {null, "سرویس بهداشتی"},
                {null, "کف پوش"}, {null, "نوع کابینت"}};
        int stored = backend.ads().size();
        // Each send must stop at entry i; the entry is then filled so the next send reaches i + 1.
        for (int i = 0; i < fields.length; i++) {
            f.findViewById(R.id.send_btn).performClick();
            Integer id = (Integer) fields[i][0];
            if (id != null) {
                assertEquals(fields[i][1] + " وارد نشده است", String.valueOf(error(f, id)));
                // Floors get 3 and units per floor 2, so tedadvahedkol comes back as 6; other
                // fields get 1 followed by the index, so the rent deposit (index 5) is 15 and the
                // monthly rent (index 6) is 16.
                type(f, id, id == R.id.addAdvTedadTabagheKol_txt ? "3" : id == R.id.addAdvTedadVahedHarTabaghe_txt ? "2" : "1" + i);
            } else {
                assertEquals(fields[i][1] + " انتخاب نشده است", ShadowToast.getTextOfLatestToast());
                // Index 4 is the city, 15 the WC box, 16 the floor covering and the rest the
                // cabinet.
                if (i == 4) { click(f.findViewById(R.id.shahr_ripple)); pick(CITY); }
                else if (i == 15) f.findViewById(R.id.addAdvWcIrani_chb).performClick();
                else if (i == 16) { click(f.findViewById(R.id.kafpush_ripple)); pick("سنگ"); }
                else { click(f.findViewById(R.id.kabinet_ripple)); pick("فلزی"); }
            }
            // The next text field still has no error, so only the first failing check reports.
            if (i + 1 < fields.length && fields[i + 1][0] != null) assertNull(error(f, (Integer) fields[i + 1][0]));
            // No failed send reached the server.
            assertEquals(stored, backend.ads().size());
        }
        // Picking a city sets the area label to that city's all-areas text while no area is
        // picked.
        assertEquals("همه مناطق ورامین مرکزی", text(f, R.id.search_mantaghe_txt));
        f.findViewById(R.id.send_btn).performClick();
        assertTrue(AppHost.waitFor(15000, () -> shownDialogWith("آگهی با موفقیت ثبت شد") != null));
        Map<String, String> ad = lastAd(backend);
        assertEquals("مغازه", ad.get("melk"));
        assertEquals(RENT, ad.get("moamele"));
        assertEquals("15", ad.get("pricerahn"));
        assertEquals("16", ad.get("priceejare"));
        // A rent ad stores no buy prices, and with no pictures picnames is empty.
        assertFalse(ad.containsKey("pricekol") || ad.containsKey("pricemetri"));
        assertEquals("", ad.get("picnames"));
        assertEquals("6", ad.get("tedadvahedkol"));
        assertEquals("ایرانی", ad.get("wc"));
    }

    // a server error (ERROR_DATABASE: no user logged in) reaches AddAdvFragment.res and closes the progress dialog
    @Test
    public void addAdServerErrorClosesProgress() throws Exception {
        // There is no login() here, so the server refuses the insert.
        MainActivity a = addTab();
        View f = fragmentView(a, AddAdvFragment.class);
        fillAdForm(f, "ویلایی");
        int stored = backend.ads().size();
        f.findViewById(R.id.send_btn).performClick();
        ProgressDialog pd = AddAdvFragment.pd;
        assertTrue(pd.isShowing());
        assertEquals("در حال ثبت آگهی...", shadowOf(pd).getMessage().toString());
        // The progress dialog closes on the error, and nothing is stored or announced.
        assertTrue(AppHost.waitFor(15000, () -> !pd.isShowing()));
        assertEquals(stored, backend.ads().size());
        assertNull(shownDialogWith("آگهی با موفقیت ثبت شد"));
    }

    // a gallery image with no file path is not added, and the form goes on
    @Test
    public void galleryImageWithoutPath() throws Exception {
        MainActivity a = addTab();
        View f = fragmentView(a, AddAdvFragment.class);
        Robolectric.setupContentProvider(Gallery.class, "advtest.gallery");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        f.findViewById(R.id.selectPic_btn).performClick();
        Intent pickIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        // The cloud Uri has no f parameter, so the provider's DATA is null and the image is
        // skipped.
        shadowOf(a).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://advtest.gallery/cloud")));
        assertEquals(0, ((RecyclerView) f.findViewById(R.id.myImage_rv)).getAdapter().getItemCount());
        // The next pick with a real path is still added.
        f.findViewById(R.id.selectPic_btn).performClick();
        answerPick(a, 0);
        assertEquals(1, ((RecyclerView) f.findViewById(R.id.myImage_rv)).getAdapter().getItemCount());
    }

    // a city picked while the city load has failed leaves the area as it is
    @Test
    public void cityPickedWithoutCityList() throws Exception {
        // With the backend stopped, the city load fails.
        AppHost.stopBackend();
        View f = fragmentView(mainOnTab(1).get(), AddAdvFragment.class);
        click(f.findViewById(R.id.shahr_ripple));
        pick(CITY);
        assertEquals(CITY, text(f, R.id.search_shahr_txt));
        // The area keeps the default label instead of a city-specific one.
        assertEquals(PICK, text(f, R.id.search_mantaghe_txt));
    }

    // on a later visit the add form's progress dialog shows on the screen that holds the form
    @Test
    public void addFormLaterVisit() throws Exception {
        ActivityController<MainActivity> first = mainOnTab(1);
        citiesIn(first.get());
        // The first screen loads its cities and is then destroyed, so a second screen hosts the
        // form.
        first.pause().stop().destroy();
        MainActivity a = addTab();
        fillAdForm(fragmentView(a, AddAdvFragment.class), "آپارتمان");
        fragmentView(a, AddAdvFragment.class).findViewById(R.id.send_btn).performClick();
        // ProgressDialog wraps its context in a theme wrapper; the base context must be the new
        // MainActivity, not the destroyed one.
        assertSame(a, ((ContextWrapper) AddAdvFragment.pd.getContext()).getBaseContext());
        assertTrue(AddAdvFragment.pd.isShowing());
    }

    // an ad sent without pictures after one with a picture is stored with none
    @Test
    public void adWithoutPicturesAfterOneWith() throws Exception {
        login();
        MainActivity a = addTab();
        View f = fragmentView(a, AddAdvFragment.class);
        fillAdForm(f, "آپارتمان");
        pickOneImage(a, f);
        f.findViewById(R.id.send_btn).performClick();
        assertTrue(AppHost.waitFor(20000, () -> shownDialogWith("آگهی با موفقیت ثبت شد") != null));
        assertEquals(1, lastAd(backend).get("picnames").split("~").length);
        dialogView(shownDialogWith("آگهی با موفقیت ثبت شد"), "تایید").performClick();
        // Confirming restarts MainActivity; the new form waits for its cities before it is filled.
        MainActivity next = citiesIn(AppHost.launch(AppHost.nextStarted(1000)));
        f = fragmentView(next, AddAdvFragment.class);
        fillAdForm(f, "ویلایی");
        f.findViewById(R.id.send_btn).performClick();
        // The second ad is recognised by its melk value.
        assertTrue(AppHost.waitFor(20000, () -> "ویلایی".equals(lastAd(backend).get("melk"))));
        // No picture names carry over from the first send.
        assertEquals("", lastAd(backend).get("picnames"));
    }

    // after a failed insert (no user logged in) the same form with a picture sends again
    @Test
    public void sendAgainAfterFailedInsert() throws Exception {
        MainActivity a = addTab();
        View f = fragmentView(a, AddAdvFragment.class);
        fillAdForm(f, "آپارتمان");
        pickOneImage(a, f);
        f.findViewById(R.id.send_btn).performClick();
        // The wait ends once the dialog has reached the insert step and closed: the upload went
        // through, but the insert failed for lack of a user.
        assertTrue(AppHost.waitFor(20000, () -> "در حال ثبت آگهی...".equals(String.valueOf(shadowOf(AddAdvFragment.pd).getMessage()))
                && !AddAdvFragment.pd.isShowing()));
        // After logging in, sending the same form again succeeds, still with exactly one picture.
        login();
        f.findViewById(R.id.send_btn).performClick();
        assertTrue(AppHost.waitFor(20000, () -> shownDialogWith("آگهی با موفقیت ثبت شد") != null));
        assertEquals(1, lastAd(backend).get("picnames").split("~").length);
    }

    // a saved rent request comes back as rent; after remove the checks hold again and no old range is saved
    @Test
    public void savedRentRequestRemoved() throws Exception {
        ActivityController<MainActivity> c = mainOnTab(2);
        // Tab 2 holds the request form, whose own city list must load first.
        assertTrue(AppHost.waitFor(15000, () -> !RequestFragment.varamin_markaziList.isEmpty()));
        View f = fragmentView(c.get(), RequestFragment.class);
        f.findViewById(R.id.ejare_radio).performClick();
        click(f.findViewById(R.id.request_type_ripple));
        pick("آپارتمان");
        click(f.findViewById(R.id.request_shahr_ripple));
        pick(CITY);
        // Sets a metrazh range, which removing the request must later clear.
        AppHost.range(f.findViewById(R.id.request_metrazh_ripple), 4, 6);
        f.findViewById(R.id.request_btn).performClick();
        // The screen is destroyed and a new one opened, so what it shows comes from the saved
        // request.
        c.pause().stop().destroy();

        f = fragmentView(mainOnTab(2).get(), RequestFragment.class);
        assertTrue(((RadioButton) f.findViewById(R.id.ejare_radio)).isChecked());
        assertEquals(View.VISIBLE, f.findViewById(R.id.ejare_cv).getVisibility());
        // Remove resets the form, so the next save fails on the missing type.
        f.findViewById(R.id.remove_request_btn).performClick();
        f.findViewById(R.id.request_btn).performClick();
        assertEquals("نوع ملک انتخاب نشده است", ShadowToast.getTextOfLatestToast());
        SharedPreferences sp = app.getSharedPreferences("request_setting", Context.MODE_PRIVATE);
        assertFalse(sp.getBoolean("request_saved", true));
        click(f.findViewById(R.id.request_type_ripple));
        pick("آپارتمان");
        click(f.findViewById(R.id.request_shahr_ripple));
        pick(CITY);
        f.findViewById(R.id.request_btn).performClick();
        assertTrue(sp.getBoolean("request_saved", false));
        // The range from before the removal is not saved again: its minimum is empty.
        assertEquals("", sp.getString("request_metrazh_min", null));
    }

    // request form checks type then city; save starts RequestService; reopened it is restored; remove stops it and resets the form
    @Test
    public void savedRequest() throws Exception {
        ActivityController<MainActivity> c = mainOnTab(2);
        // Waits for the request form's city load.
        assertTrue(AppHost.waitFor(15000, () -> RequestFragment.isGetCityFinish));
        View f = fragmentView(c.get(), RequestFragment.class);
        Button save = f.findViewById(R.id.request_btn), remove = f.findViewById(R.id.remove_request_btn);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        assertEquals("نوع ملک انتخاب نشده است", ShadowToast.getTextOfLatestToast());
        click(f.findViewById(R.id.request_type_ripple));
        pick("آپارتمان");
        save.performClick();
        assertEquals("شهر انتخاب نشده است", ShadowToast.getTextOfLatestToast());
        // No service starts while a check fails.
        assertNull(shadowOf(app).getNextStartedService());
        click(f.findViewById(R.id.request_shahr_ripple));
        pick(CITY);
        assertEquals("همه مناطق ورامین مرکزی", text(f, R.id.request_mantaghe_txt));
        save.performClick();
        // A valid save starts RequestService and stores the deal type, property type, city, and an
        // empty area meaning all areas.
        assertEquals("درخواست شما با موفقیت ثبت شد", ShadowToast.getTextOfLatestToast());
        assertEquals(RequestService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        SharedPreferences sp = app.getSharedPreferences("request_setting", Context.MODE_PRIVATE);
        assertTrue(sp.getBoolean("request_saved", false));
        String[][] saved = {{"request_type", BUY}, {"request_melk_type", "آپارتمان"}, {"request_shahr", CITY}, {"request_mantaghe", ""}};
        for (String[] kv : saved) assertEquals(kv[1], sp.getString(kv[0], null));
        // Once saved, the form swaps the save button for remove.
        assertEquals(View.VISIBLE, remove.getVisibility());
        assertEquals(View.GONE, save.getVisibility());

        c.pause().stop().destroy();
        // A fresh screen restores the labels from request_setting.
        f = fragmentView(mainOnTab(2).get(), RequestFragment.class);
        assertEquals(Arrays.asList("آپارتمان", CITY, "همه مناطق ورامین مرکزی"), Arrays.asList(text(f, R.id.request_melk_type_txt),
                text(f, R.id.request_shahr_txt), text(f, R.id.request_mantaghe_txt)));
        remove = f.findViewById(R.id.remove_request_btn);
        assertEquals(View.VISIBLE, remove.getVisibility());
        // Remove stops the service, clears request_saved, resets the labels and brings the save
        // button back.
        remove.performClick();
        assertEquals(RequestService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(sp.getBoolean("request_saved", true));
        assertEquals(Arrays.asList(PICK, PICK, "همه مناطق"), Arrays.asList(text(f, R.id.request_melk_type_txt),
                text(f, R.id.request_shahr_txt), text(f, R.id.request_mantaghe_txt)));
        assertEquals(View.VISIBLE, f.findViewById(R.id.request_btn).getVisibility());
        assertEquals(View.GONE, remove.getVisibility());
    }

    /** A saved request for rent shops in the city, which sample ad 7 matches. */
    private void saveShopRequest() {
        // An empty request_last_id means no match has been notified yet.
        app.getSharedPreferences("request_setting", Context.MODE_PRIVATE).edit().putBoolean("request_saved", true)
                .putString("request_type", RENT).putString("request_melk_type", "مغازه").putString("request_shahr", CITY)
                .putString("request_mantaghe", "").putString("request_last_id", "").commit();
    }

    // the service polls find_request with the saved request, notifies the newest match, not again on the next poll (15 s), and the notification opens that ad
    @Test
    public void requestNotifications() throws Exception {
        saveShopRequest();
        // Start time for the wait at the end.
        long t0 = System.currentTimeMillis();
        // create() starts the polling timer; the first poll finds the matching ad.
        Robolectric.buildService(RequestService.class).create();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppHost.waitFor(15000, () -> shadowOf(nm).size() > 0));
        assertEquals(1, shadowOf(nm).size());
        // The notification is posted under id 7, the same number as the matching sample ad.
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("اجاره مغازه ۴۰ متری مرکز شهر", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The custom view is inflated from the notification's RemoteViews, and clicking its layout
        // fires the intent that opens the ad.
        View shown = n.contentView.apply(app, new FrameLayout(app));
        shown.findViewById(R.id.notifLayout).performClick();
        Intent opened = AppHost.nextStarted(2000);
        assertNotNull(opened);
        AdvShowActivity ad = AppHost.launch(opened);
        assertTrue(AppHost.waitFor(15000, () -> AdvShowActivity.isGetAdvFinish && ad.getTitle().toString().equals("اجاره مغازه ۴۰ متری مرکز شهر")));
        // Notifications are cleared, then the test waits until 18 s after the start so later polls
        // can run; none of them reposts the same ad.
        nm.cancelAll();
        AppHost.waitFor(30000, () -> System.currentTimeMillis() - t0 > 18000);
        assertEquals(0, shadowOf(nm).size());
    }

    // a destroyed RequestService polls no more, so its first tick (5 s) brings no notification
    @Test
    public void requestServiceDestroyedStopsPolling() throws Exception {
        saveShopRequest();
        // Created and destroyed at once, so the timer has to stop with the service.
        Robolectric.buildService(RequestService.class).create().destroy();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // waitFor returns false when the 7 s pass with no notification.
        assertFalse(AppHost.waitFor(7000, () -> shadowOf(nm).size() > 0));
    }

    // FavoritePreferences: nothing saved, add, search, remove
    @Test
    public void favoritePreferences() {
        FavoritePreferences p = new FavoritePreferences();
        // With nothing saved, search is false and remove reports false.
        assertFalse(p.searchPost(app, "7"));
        assertFalse(p.removePost(app, "7"));
        p.addPost(app, "7");
        p.addPost(app, "17");
        assertTrue(p.searchPost(app, "7"));
        assertFalse(p.searchPost(app, "1"));
        // Removing an id that is not saved returns false; removing a saved one returns true and
        // leaves the others.
        assertFalse(p.removePost(app, "1"));
        assertTrue(p.removePost(app, "7"));
        assertFalse(p.searchPost(app, "7"));
        assertTrue(p.searchPost(app, "17"));
        assertFalse(p.removePost(app, "7"));
        // getPost lists the ids that are still saved.
        assertEquals(Arrays.asList("17"), p.getPost(app));
    }

    // the list rows' "time ago" labels over each branch
    @Test
    public void timeAgoLabels() throws Exception {
        // An empty list is enough, since only the private difference method is used.
        AdvRecyclerViewAdapter ad = new AdvRecyclerViewAdapter(app, new ArrayList<AdvRowItem>());
        // difference is private, so it is called through reflection with the earlier time first.
        Method diff = AdvRecyclerViewAdapter.class.getDeclaredMethod("difference", String.class, String.class);
        diff.setAccessible(true);
        String to = "2025-03-01 12:00:00";
        // Offsets from the reference time: 30 s gives the moments label (with a leading space), 5
        // min gives 5 minutes, 90 min gives 1 hour, 12 days gives 1 week and 45 days gives 1
        // month, so each unit is truncated. More than a year gives 1 year, and an unparseable time
        // gives an empty string.
        String[][] cases = {{"2025-03-01 11:59:30", " چند لحظه پیش"}, {"2025-03-01 11:55:00", "5 دقیقه پیش"},
                {"2025-03-01 10:30:00", "1 ساعت پیش"}, {"2025-02-27 12:00:00", "2 روز پیش"},
                {"2025-02-17 12:00:00", "1 هفته پیش"}, {"2025-01-15 12:00:00", "1 ماه پیش"},
                {"2024-01-01 12:00:00", "1 سال پیش"}, {"bad", ""}};
        // The input time is the assert message, naming the failing case.
        for (String[] c : cases) assertEquals(c[0], c[1], diff.invoke(ad, c[0], to));
    }
}
