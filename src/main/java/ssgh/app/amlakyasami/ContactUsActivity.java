/*
 * Shows a fixed block of Persian contact text in a WebView on a right-to-left, fade-animated
 * screen. onCreate wraps the text in an HTML page whose font, size, alignment, direction and
 * background come from the string fields below, then loads it as UTF-8. Pressing back or touching
 * the activity outside the WebView closes the screen.
 */
package ssgh.app.amlakyasami;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import ssgh.app.amlakyasami.server.ErrorReportServer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ContactUsActivity extends AppCompatActivity {
    private WebView webView;

    /**
     * HTML fragment placed inside the page body; the line breaks come from its br tags, since the
     * HTML renderer ignores the newline characters.
     */
    private String res = "جهت ارتباط با املاک نمونه میتوانید ار طریق روابط ارتباطی زیر با ما در ارتباط باشید .\n" +
            "\n" +
            "<br><b>تلفن :\n</b>" +
            "<br>021 - 55501001\n" +
            "<br>021 - 55501002\n" +
            "<br>021 - 55501003\n" +
            "<br><b>\n" +
            "وب سایت :</b> sample-realty.example - sample-realty-info.example\n" +
            "<br><b>تلگرام : </b>samplerealty@";

    private String webViewFont = "fonts/IRANSansMobile.ttf";
    /**
     * Goes into the font tag's size attribute, which takes values 1 to 7.
     */
    private String webViewFontSize = "3";
    private String webViewTextAlign = "justify";
    private String webViewTextDirection = "rtl";
    private String webViewBackgroundColor = "#EAEAEA";


    @Override
    protected void attachBaseContext(Context newBase) {
        // Lets the Calligraphy library apply its fonts to the views this activity inflates; the
        // WebView text gets its font from @font-face instead.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("درباره ما");

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // Forces right-to-left layout on the whole window, not just the WebView content.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);


        setContentView(R.layout.activity_contact_us);



        this.webView = (WebView) findViewById(R.id.contactWebview);

        // Wrap the contact text in a page that uses the bundled font and right-to-left layout
        String template = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/"+webViewFont+"\")}"
                + "body {font-family: MyFont;text-align: " + webViewTextAlign + ";}</style></head>"
                + "<body bgcolor=\"" + webViewBackgroundColor + "\" dir='"+webViewTextDirection+"'>"
                + "<p ><font size='"+webViewFontSize+"'>"
                + res + "</font></p></body></html>";


        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Passing the encoding and MIME type explicitly makes the WebView decode the Persian text
        // as UTF-8.
        webView.loadDataWithBaseURL(null,template,"text/html","UTF-8",null);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch the WebView does not consume reaches here and closes the screen.
        finish();
        return super.onTouchEvent(event);
    }

    protected void reportError(Exception e, String location) {
        ErrorReportServer reportServer = new ErrorReportServer(this , location , e.getMessage());
        reportServer.execute();
    }

}
