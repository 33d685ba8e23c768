/*
 * Shows a fixed right-to-left text page in a WebView styled with an asset font, plus the installed
 * version name. The Calligraphy-wrapped context and a forced RTL window set the look before the
 * layout is inflated. onCreate builds one HTML page from res and the webView* fields and loads it.
 * A failed version lookup is passed to reportError. A back press or any unconsumed touch closes
 * the screen, and onPause applies the fade transition.
 */
package ssgh.app.amlakyasami;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import ssgh.app.amlakyasami.server.ErrorReportServer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AboutActivity extends AppCompatActivity {
    /**
     * Inserted verbatim into the page body; HTML collapses its newline characters into spaces, so
     * only the br tags actually break lines.
     */
    private String res = "<b>تاریخچه:\n</b><br>" +
            "املاک نمونه به پشتوانه سالها تجربه مدیریتی خود امانت داری، صداقت و مشتری\n\n" +
            "مداری را خط مشی امور خود قرار داده است.\n\n" +
            "اولین شعبه مجموعه مشاورین املاک نمونه در سال ۱۳۷۴ در منطقه کارخانه قند\n\n" +
            "ورامین شکل گرفته است و شعبه دوم در آبان ماه۱۳۹۷ در مرکز شهرستان ورامین\n\n" +
            "با رویکردی نوین در زمینه املاک تاسیس گردید.\n\n" +
            "کلیه کارمندان و اعضاء تشکیل دهنده\u200cی این گروه همگی دارای تحصیلات عالیه\n\n" +
            "حداقل با مدرک کارشناسی و عمدتا در رشته\u200cهای فنی ومهندسی می\u200cباشند\n\n" +
            "و از آموزش\u200cهای لازم جهت ارایه خدمات مشاوره\u200cای در زمینه املاک بهره برده اند.\n\n" +
            "<b><br>مدیریت مجموعه:\n<br></b>این مجموعه با مدیریت مهندس کامران نمونه با سی سال سابقه در زمینه ی مشاوره املاک تاسیس شده است ..\n\n" +
            "<b><br>اهداف مجموعه:\n<br></b> \n" +
            "با توجه به اینکه حرفه مشاورین املاک از دیرباز در کشورمان سابقه دارد، با عنایت به رشد جمعیت و گسترش شهرها، نیاز به ایجاد\n\n" +
            "ساختاری مدرن و امروزی در این راستا به چشم می\u200cخورد که متاسفانه غالبا امروزه ارائه چنین خدمات حرفه\u200cای در این حرفه کمتر\n\n" +
            "مشاهده \u200e\u200cمی گردد. لذا اهداف اصلی این مجموعه بر اساس اصول زیر طراحی و تبیین شده است:\n" +
            "<br>– ارائه خدمات مشاوره\u200cای تخصصی به مشتریان گرامی\n" +
            "<br>\n" +
            "– ارایه خدمات حقوقی جهت انجام معاملات مشتریان و انعقاد قراردادهای اصولی و قانونی جهت کاهش ضریب مخاطرات احتمالی\n" +
            "<br>\n" +
            "– ایجاد بستر های مناسب( سایت و اپلیکیشن) برای دسترسی بهتر و راحتر مشتری به فایل های موجود در املاک\n" +
            "<br>\n" +
            "– انجام معاملات شفاف در راستای منافع طرفین معامله\n" +
            "<br>\n" +
            "– ایجاد محیطی امن و صمیمی با همراهی مشاورین قابل اعتماد جهت تصمیم گیری بهتر و رسیدن به نتیجه مطلوب\n" +
            "<br>\n" +
            "<b><br>شعار سازمانی:\n" +
            "<br></b>پیشرو در مشاوره و امور نوین ملکی";

    private String webViewFont = "fonts/IRANSansMobile.ttf";
    /**
     * Used as the legacy HTML font size attribute, whose scale runs 1 to 7 with 3 as the default.
     */
    private String webViewFontSize = "3";
    private String webViewTextAlign = "justify";
    /**
     * Becomes the body dir attribute, matching the RTL direction forced on the window in onCreate.
     */
    private String webViewTextDirection = "rtl";
    private String webViewBackgroundColor = "#ECECEC";
    private WebView webView;
    private TextView versionTxt;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its configured fonts to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("درباره ما");
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Forces right-to-left layout on the whole window regardless of device locale; child views
        // inherit it.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setContentView(R.layout.activity_about);
        webView = (WebView) findViewById(R.id.aboutWebview);
        versionTxt = (TextView) findViewById(R.id.aboutVersionTv);
        // If the lookup fails, the error is reported and the version label keeps its layout
        // default instead of crashing the screen.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionTxt.setText("نسخه " + pInfo.versionName);
        } catch (Exception e) {
            // The location is the class's simple name plus the line number taken from element 2 of
            // the current thread's stack trace.
            reportError(e, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }

        String s = "<html><head><style type=\"text/css\">" +
                "@font-face {font-family: MyFont;" +
                "src: url(\"file:///android_asset/" + webViewFont + "\")}" +
                "body {font-family: MyFont;" +
                "text-align: " + webViewTextAlign + ";}" +
                "</style></head>" +
                "<body bgcolor=\"" + webViewBackgroundColor + "\" dir='" + webViewTextDirection + "'>" +
                "<p ><font size='" + webViewFontSize + "'>" + res + "</font></p></body>" +
                "</html>";

        webView.getSettings().setJavaScriptEnabled(true);
        // Scrollbars are drawn over the content inside the padding, so they take no layout width.
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Loading as UTF-8 keeps the Persian text intact; a null base URL makes the page use
        // about:blank as its base.
        webView.loadDataWithBaseURL(null, s, "text/html", "UTF-8", null);
    }


    @Override
    public void onBackPressed() {
        // Closes the screen; onPause then applies the fade transition.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {

        // Re-applying the fade here gives the exit the same animation as the entry, whether the
        // screen closes by back press or by touch.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no view consumes reach this method, and each of them closes the
        // screen.
        finish();
        return super.onTouchEvent(event);
    }

    /**
     * Calls execute() on a new ErrorReportServer with this context, the location and the exception
     * message, which may be null.
     */
    protected void reportError(Exception ex, String location) {
        new ErrorReportServer(this,location,ex.getMessage()).execute();
    }
}
