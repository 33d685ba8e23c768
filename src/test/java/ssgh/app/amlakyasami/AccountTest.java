/*
 * Robolectric tests of the account screens against a local backend: MainActivity's profile tab,
 * LoginActivity, RegisterActivity, MyAdvActivity, the magazine, about and contact pages, and the
 * error report task. setUp resets the static flags these activities share and starts the backend,
 * whose stored users, ads and reports the tests read back. Robolectric does not route a finished
 * activity's result to its caller, so tests hand it on themselves with receiveResult. Server work
 * runs in the background, so outcomes are awaited with AppHost.waitFor; the private helpers type
 * text with focus set, read list rows, and send back keys and touches.
 */
package ssgh.app.amlakyasami;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import backend.Backend;
import ssgh.app.amlakyasami.adapter.MyAdvRecyclerViewAdapter;
import ssgh.app.amlakyasami.server.ErrorReportServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * LOGOUT_LABEL ends with a space because the button shows it with the user's first name
     * appended; the tests compare against LOGOUT_LABEL + name.
     */
    private static final String LOGIN_LABEL = "ورود و ثبت نام", LOGOUT_LABEL = "خروج از پروفایل ";
    /**
     * Register form fields in the order the form checks them: last name, first name, username,
     * password, repeated password, email. The value and error arrays in the tests line up with
     * this index by index.
     */
    private static final int[] FIELDS = {R.id.reg_lastname_txt, R.id.reg_firstname_txt, R.id.reg_username_txt,
            R.id.reg_password1_txt, R.id.reg_password2_txt, R.id.reg_email_txt};
    /**
     * Local server handle, queried after each flow to see what the app stored.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // These flags are static fields of the activity classes, so they outlast any one activity
        // object; resetting them keeps one test's outcome from leaking into the next.
        LoginActivity.result = false;
        LoginActivity.isFinish = false;
        LoginActivity.name = "";
        RegisterActivity.result = false;
        RegisterActivity.isFinish = false;
        RegisterActivity.isRegistered = false;
        MyAdvActivity.isGetAdvFinish = false;
        // MainActivity reads this static when it is created to choose its starting page; 3 is the
        // profile tab that profileTab asserts.
        MainActivity.mTabIndex = 3;
        // The returned backend answers the app's requests in these tests and is queried afterwards
        // for users, ads and reports.
        backend = AppHost.startBackend(null);
        AppHost.trackTopActivity();
    }

    // tab 3 is the profile: logged-out warning, login for a result, name on the button, rows, logout.
    @Test
    public void profileTab() throws Exception {
        // setup() runs create, start and resume, so the pager and its fragments exist by the time
        // they are queried.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(3, pager.getCurrentItem());
        Fragment shown = null;
        // Fragments for several pages exist side by side; the one whose user-visible hint is set
        // is the page on screen, and if more than one is set, the last one wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.getUserVisibleHint()) shown = f;
        assertTrue(shown instanceof ProfileFragment);
        Button profile = main.findViewById(R.id.profile_btn);
        assertEquals(LOGIN_LABEL, profile.getText().toString());

        // Before login, the my-ads button only warns with a toast and starts no screen.
        main.findViewById(R.id.my_adv_btn).performClick();
        assertEquals("ابتدا وارد پروفایل خود شوید", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Logged out, the profile button opens LoginActivity; its intent is kept so that login's
        // result can later be handed back to main under it.
        profile.performClick();
        Intent toLogin = AppHost.nextStarted(5000);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = AppHost.launch(toLogin);
        type(login, R.id.usernameEt, "sample");
        type(login, R.id.passwordEt, "sample123");
        ((CheckBox) login.findViewById(R.id.rememberCb)).setChecked(true);
        // The remember box ticked above is why loginstatus is true at the end; login() leaves it
        // unticked and finds false.
        login.findViewById(R.id.btnAction).performClick();
        // The login request runs off the main thread, so the test polls for up to 20 s until the
        // screen finishes.
        assertTrue(AppHost.waitFor(20000, login::isFinishing));
        // Robolectric does not deliver the finished login's result to main, so it is passed on by
        // hand; main then puts the name from the result on the button.
        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(LOGOUT_LABEL + "کاربر", profile.getText().toString());
        assertTrue(prefs().getBoolean("loginstatus", false));

        // A fresh MainActivity shows the logged-in label too, so that state comes from the saved
        // preferences and not from the first instance.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LOGOUT_LABEL + "کاربر", ((Button) again.findViewById(R.id.profile_btn)).getText().toString());

        // Once logged in, each profile button opens its own screen instead of warning.
        assertOpens(main.findViewById(R.id.my_adv_btn), MyAdvActivity.class);
        assertOpens(main.findViewById(R.id.favorits_btn), FavoriteActivity.class);
        assertOpens(main.findViewById(R.id.contact_us_btn), ContactUsActivity.class);
        assertOpens(main.findViewById(R.id.about_us_btn), AboutActivity.class);

        // A second press while logged in logs out: the label and the saved flag reset, and no
        // screen opens.
        profile.performClick();
        assertEquals(LOGIN_LABEL, profile.getText().toString());
        assertFalse(prefs().getBoolean("loginstatus", true));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // field errors in order, a wrong password's error toast, then the server login storing the user and returning the name.
    @Test
    public void login() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = login.findViewById(R.id.usernameEt), pass = login.findViewById(R.id.passwordEt);
        View go = login.findViewById(R.id.btnAction);
        // With both fields empty only the username gets an error; the password is checked only
        // once the username is filled.
        go.performClick();
        assertEquals("نام کاربری را وارد نمایید", String.valueOf(user.getError()));
        assertNull(pass.getError());
        type(login, R.id.usernameEt, "sample");
        go.performClick();
        assertEquals("رمز عبور را وارد نمایید", String.valueOf(pass.getError()));

        // A wrong password brings the server's error toast, keeps the screen open and saves
        // nothing about the user.
        type(login, R.id.passwordEt, "wrong");
        go.performClick();
        assertTrue(AppHost.waitFor(20000, () -> "نام کاربری یا رمز عبور اشتباه است".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        assertFalse(prefs().contains("user"));

        // The backend's password for sample succeeds: the screen finishes with RESULT_OK and the
        // name in the result, and the user is stored in userData.
        type(login, R.id.passwordEt, "sample123");
        go.performClick();
        assertTrue(AppHost.waitFor(20000, login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Intent result = shadowOf(login).getResultIntent();
        assertEquals("کاربر", result.getStringExtra("name"));
        assertTrue(result.getBooleanExtra("result", false));
        assertEquals("کاربر عزیز شما با موفقیت وارد شدید", ShadowToast.getTextOfLatestToast());
        SharedPreferences sp = prefs();
        assertEquals("sample", sp.getString("username", ""));
        assertEquals("کاربر", sp.getString("user", ""));
        assertTrue(sp.getBoolean("registered", false));
        // The remember box was never ticked, so loginstatus is written false even though the login
        // succeeded.
        assertFalse(sp.getBoolean("loginstatus", true));
        // The static result flag stays false; the outcome travels only in the result intent.
        assertFalse(LoginActivity.result);
    }

    // the register button swaps login for RegisterActivity, whose result login forwards to the profile tab.
    @Test
    public void registerFromLoginReachesProfile() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button profile = main.findViewById(R.id.profile_btn);
        profile.performClick();
        Intent toLogin = AppHost.nextStarted(5000);
        LoginActivity login = AppHost.launch(toLogin);
        // The register button starts RegisterActivity with FLAG_ACTIVITY_FORWARD_RESULT and
        // finishes login, so register's result goes to whoever started login, here main.
        login.findViewById(R.id.registerBtn).performClick();
        Intent toRegister = AppHost.nextStarted(2000);
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertNotEquals(0, toRegister.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        RegisterActivity reg = AppHost.launch(toRegister);
        // Values follow FIELDS: last name, first name, username, both passwords, email.
        String[] values = {"رضایی", "علی", "ali", "pw1", "pw1", "ali@example.com"};
        for (int i = 0; i < FIELDS.length; i++) type(reg, FIELDS[i], values[i]);
        reg.findViewById(R.id.register_btn).performClick();
        assertTrue(AppHost.waitFor(20000, reg::isFinishing));
        // Android hands a forwarded result to the activity that started login.
        shadowOf(main).receiveResult(toLogin, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        // The button now shows the first name just registered, not the username.
        assertEquals(LOGOUT_LABEL + "علی", profile.getText().toString());
    }

    // on a phone in touch mode, with nothing tapped, the back item hides the keyboard and returns to MainActivity.
    @Test
    public void loginBackItem() throws Exception {
        // Touch mode changes which view, if any, holds focus after setup; the next line passes on
        // whatever the decor view reports, which may be nothing.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(login).setCurrentFocus(login.getWindow().getDecorView().findFocus()); // as a phone answers getCurrentFocus
        // clickMenuItem runs the activity's options-item handling for the back item.
        shadowOf(login).clickMenuItem(R.id.back);
        Intent next = AppHost.nextStarted(2000);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    // a new account is stored on the server and in "userData", and the screen finishes.
    @Test
    public void register() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String[] values = {"رضایی", "علی", "ali", "pw1", "pw1", "ali@example.com"};
        for (int i = 0; i < FIELDS.length; i++) type(reg, FIELDS[i], values[i]);
        // The form is complete and the username is new, so the server stores the account.
        reg.findViewById(R.id.register_btn).performClick();
        assertTrue(AppHost.waitFor(20000, reg::isFinishing));
        // The backend keeps users by username, each as a map of fields.
        Map<String, String> stored = backend.users().get("ali");
        assertNotNull(stored);
        assertEquals("pw1", stored.get("password"));
        assertEquals("ali@example.com", stored.get("email"));
        assertEquals("علی", stored.get("firstname"));
        assertEquals("رضایی", stored.get("lastname"));
        SharedPreferences sp = prefs();
        assertEquals("ali", sp.getString("username", ""));
        assertEquals("علی", sp.getString("user", ""));
        // Unlike a login without the remember box, registering writes loginstatus true.
        assertTrue(sp.getBoolean("loginstatus", false));
        assertTrue(sp.getBoolean("registered", false));
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        // The result carries the first name under name, as the profile button expects.
        assertEquals("علی", shadowOf(reg).getResultIntent().getStringExtra("name"));
        assertEquals("علی عزیز مشخصات شما با موفقیت ثبت شد", ShadowToast.getTextOfLatestToast());
    }

    // register checks: the first failing check in order gets the error and nothing is sent; a taken username warns.
    @Test
    public void registerChecksAndTakenUsername() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The username sample already exists on the backend (the user count is 1 before any send),
        // so the final send takes the taken-username branch.
        String[] values = {"نمونه", "کاربر", "sample", "pw", "pw", "s@example.com"};
        String[] errors = {"نام خانوادگی را وارد نمایید", "نام را وارد نمایید", "نام کاربری را وارد نمایید",
                "رمز عبور را وارد نمایید", "رمز عبور را دوباره وارد نمایید", "ایمیل را وارد نمایید"};
        // Each pass presses register with fields 0 to i-1 filled: field i must hold the error and
        // focus, and no later field may have one, so checking stops at the first failure.
        for (int i = 0; i < FIELDS.length; i++) {
            reg.findViewById(R.id.register_btn).performClick();
            EditText field = reg.findViewById(FIELDS[i]);
            assertEquals(errors[i], String.valueOf(field.getError()));
            assertTrue(field.hasFocus());
            for (int j = i + 1; j < FIELDS.length; j++) assertNull(((EditText) reg.findViewById(FIELDS[j])).getError());
            // At the email step both passwords are already pw; changing the repeat and pressing
            // again puts the mismatch error on the repeat field while email is still empty, so the
            // match check runs before the email check. The repeat is then restored.
            if (i == 5) {
                ((EditText) reg.findViewById(R.id.reg_password2_txt)).setText("other");
                reg.findViewById(R.id.register_btn).performClick();
                assertEquals("رمزهای عبور وارد شده یکسان نیستند",
                        String.valueOf(((EditText) reg.findViewById(R.id.reg_password2_txt)).getError()));
                ((EditText) reg.findViewById(R.id.reg_password2_txt)).setText("pw");
            }
            field.setText(values[i]);
        }
        // Still one user: none of the failed presses reached the server.
        assertEquals(1, backend.users().size());

        reg.findViewById(R.id.register_btn).performClick();
        assertTrue(AppHost.waitFor(20000, () -> "این نام کاربری قبلا ثبت نام کرده است".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(reg.isFinishing());
        // The existing account keeps its stored password, so the taken name was not overwritten.
        assertEquals("sample123", backend.users().get("sample").get("password"));
        // loginstatus is never written on this failure.
        assertFalse(prefs().contains("loginstatus"));
    }

    // the user's own ads page by page with pending/publish labels; scrolling loads the last page; a tap opens the ad.
    @Test
    public void myAds() throws Exception {
        // Nine extra ads for sample go to the backend before the screen opens; with the ads it
        // already holds for sample, the list reaches 12 below.
        for (int i = 1; i <= 9; i++) AppHost.post("insert_adv.php", "title=new" + i + "&username=sample");
        // MyAdvActivity lists the ads of the username stored in userData.
        prefs().edit().putBoolean("loginstatus", true).putString("username", "sample").commit();
        MyAdvActivity my = Robolectric.buildActivity(MyAdvActivity.class).setup().get();
        RecyclerView rv = my.findViewById(R.id.myAdvRv);
        MyAdvRecyclerViewAdapter adapter = (MyAdvRecyclerViewAdapter) rv.getAdapter();
        // At least ten rows means the first page has arrived; the newest insert, new9, is on top
        // and still pending review.
        assertTrue(AppHost.waitFor(20000, () -> adapter.getList().size() >= 10));
        assertEquals("new9", adapter.getList().get(0).getTitle());
        assertEquals("در انتظار بررسی", status(rv, 0));

        // Scrolling to the last loaded row requests the next page, which brings the total to 12.
        rv.scrollToPosition(adapter.getItemCount() - 1);
        assertTrue(AppHost.waitFor(20000, () -> adapter.getList().size() == 12));
        // A fixed 1.5 s pause with a condition that never holds, giving any extra page request
        // time to add rows; the count must still be 12.
        AppHost.waitFor(1500, () -> false);
        assertEquals(12, adapter.getItemCount());
        assertEquals(View.GONE, my.findViewById(R.id.myadv_no_result_txt).getVisibility());
        // Row 11 must be laid out before status() can read its holder, hence the scroll and the
        // idle looper.
        rv.scrollToPosition(11);
        shadowOf(my.getMainLooper()).idle();
        assertEquals("منتشر شده", status(rv, 11));
        // The last row is one of the backend's own ads, already published.
        assertEquals("آپارتمان ۸۵ متری نوساز مرکز شهر", adapter.getList().get(11).getTitle());

        rv.scrollToPosition(0);
        shadowOf(my.getMainLooper()).idle();
        ((ViewGroup) rv.findViewHolderForAdapterPosition(0).itemView).getChildAt(0).performClick();
        Intent show = AppHost.nextStarted(5000);
        assertEquals(AdvShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(backend.ads().get(backend.ads().size() - 1).get("id"), AdvShowActivity.postId);
    }

    // a logged-in user with no ads gets the no-result text.
    @Test
    public void myAdsNone() throws Exception {
        // A username with no ads: the load ends with an empty list and the no-result text shown.
        prefs().edit().putBoolean("loginstatus", true).putString("username", "nobody").commit();
        MyAdvActivity my = Robolectric.buildActivity(MyAdvActivity.class).setup().get();
        View none = my.findViewById(R.id.myadv_no_result_txt);
        assertTrue(AppHost.waitFor(20000, () -> none.getVisibility() == View.VISIBLE));
        assertEquals(0, ((RecyclerView) my.findViewById(R.id.myAdvRv)).getAdapter().getItemCount());
    }

    // the magazine page loads in the WebView, links stay inside, other keys keep it open, back steps through history then closes.
    @Test
    public void magazine() throws Exception {
        MagezineActivity mag = Robolectric.buildActivity(MagezineActivity.class).setup().get();
        WebView wv = mag.findViewById(R.id.mag_wv);
        ShadowWebView sw = shadowOf(wv);
        String home = "http://realestate-news.example/category/%D9%85%D8%AC%D9%84%D9%87-%D8%AE%D8%A8%D8%B1%DB%8C";
        // The page is loaded as the activity is created.
        assertEquals(home, sw.getLastLoadedUrl());
        // ShadowWebView does not record its own loads as history, so the test pushes entries to
        // give goBack something to return to.
        sw.pushEntryToHistory(home);
        String link = "http://realestate-news.example/some-article";
        // The client returns true and loads the link in the same WebView rather than passing it to
        // another app.
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(wv, link));
        assertEquals(link, sw.getLastLoadedUrl());
        sw.pushEntryToHistory(link);

        // A key other than back leaves the screen open.
        mag.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(mag.isFinishing());
        // The first back returns to the previous history entry without closing.
        backKey(mag);
        assertEquals(home, wv.getUrl());
        assertFalse(mag.isFinishing());
        // With no history left, back finishes the activity.
        backKey(mag);
        assertTrue(mag.isFinishing());
    }

    // the about page with the app's version; a touch closes it.
    @Test
    public void about() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = about.findViewById(R.id.aboutVersionTv);
        // The label carries the app's version name, 1.0, the same value errorReport expects.
        assertEquals("نسخه 1.0", version.getText().toString());
        // The history text is loaded as HTML data with a base URL.
        assertTrue(shadowOf((WebView) about.findViewById(R.id.aboutWebview)).getLastLoadDataWithBaseURL().data.contains("تاریخچه"));
        // touch() sends a down/up pair at the label's centre, and that tap closes the screen.
        touch(about, version);
        assertTrue(about.isFinishing());
    }

    // the contact page; a touch closes it.
    @Test
    public void contact() throws Exception {
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        WebView wv = contact.findViewById(R.id.contactWebview);
        // The contact details are HTML loaded with a base URL.
        assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("021 - 55501001"));
        touch(contact, wv);
        assertTrue(contact.isFinishing());
    }

    // a report posts place, message, phone and app version to the report address.
    @Test
    public void errorReport() throws Exception {
        // The message holds an ampersand, which would split a form field if sent unencoded; the
        // assert below checks that it arrives whole.
        new ErrorReportServer(RuntimeEnvironment.getApplication(), "LoginActivity Line 7", "boom & bust").execute();
        // execute() runs the post in the background, so the test polls until the backend has
        // recorded a report.
        assertTrue(AppHost.waitFor(10000, () -> !backend.errorReports().isEmpty()));
        Map<String, String> r = backend.errorReports().get(0);
        assertEquals("LoginActivity Line 7", r.get("errorcode"));
        assertEquals("boom & bust", r.get("errormessage"));
        // Device fields come from android.os.Build, so they match whatever the test runtime
        // reports.
        assertEquals(android.os.Build.BRAND, r.get("phonebrand"));
        assertEquals(android.os.Build.MODEL, r.get("phonemodel"));
        assertEquals(android.os.Build.VERSION.RELEASE, r.get("androidversion"));
        assertEquals("1.0", r.get("softwareversion"));
    }

    /**
     * The preferences file where the app keeps the login state and user.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userData", Context.MODE_PRIVATE);
    }

    /**
     * Clicks the view and checks that the next started activity is of the given class;
     * assertNotNull fails if nothing was started.
     */
    private static void assertOpens(View button, Class<?> screen) throws Exception {
        button.performClick();
        Intent next = AppHost.nextStarted(2000);
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    // Robolectric's getCurrentFocus answers only what setCurrentFocus set; on a phone it is the focused view.
    private static EditText focus(Activity a, int id) {
        EditText field = a.findViewById(id);
        field.requestFocus();
        shadowOf(a).setCurrentFocus(field);
        return field;
    }

    /**
     * Focus comes first, so code that reads the activity's current focus sees this field.
     */
    private static void type(Activity a, int id, String text) {
        focus(a, id).setText(text);
    }

    /**
     * Reads a bound row's status label; the row must be laid out, or
     * findViewHolderForAdapterPosition returns null.
     */
    private static String status(RecyclerView rv, int position) {
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        return ((TextView) h.itemView.findViewById(R.id.my_adv_status_txt)).getText().toString();
    }

    /**
     * Sends a full press, down then up, since a back handler may act on either edge.
     */
    private static void backKey(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * The touch point is the view's centre in window coordinates: a view at (10, 20) that is 100
     * by 40 is touched at (60, 40). Both events share one timestamp, making a zero-length tap.
     */
    private static void touch(Activity a, View on) {
        int[] at = new int[2];
        on.getLocationInWindow(at);
        float x = at[0] + on.getWidth() / 2f, y = at[1] + on.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
