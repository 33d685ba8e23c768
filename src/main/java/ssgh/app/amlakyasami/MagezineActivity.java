/*
 * Shows a news web page inside a WebView with JavaScript enabled. The custom client keeps every
 * followed link inside the same view and hides the progress bar when a page finishes loading. The
 * back key walks back through the visited pages before it closes the screen.
 */
package ssgh.app.amlakyasami;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.balysv.materialripple.MaterialRippleLayout;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MagezineActivity extends AppCompatActivity {

    private WebView mag_wv;
    private MaterialRippleLayout back_btn;
    private ProgressBar progressBar;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magezine);
        mag_wv = (WebView) findViewById(R.id.mag_wv);
        back_btn = (MaterialRippleLayout) findViewById(R.id.back_btn);
        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ripple button behaves exactly like the system back button.
                onBackPressed();
            }
        });


        // Setting the client makes link clicks go through myWebClient instead of leaving the
        // WebView.
        mag_wv.setWebViewClient(new myWebClient());
        mag_wv.getSettings().setJavaScriptEnabled(true);
        mag_wv.loadUrl("http://realestate-news.example/category/%D9%85%D8%AC%D9%84%D9%87-%D8%AE%D8%A8%D8%B1%DB%8C");


    }


    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loading the url in this view and returning true keeps every link's navigation inside
            // the app.
            view.loadUrl(url);
            return true;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The bar is only ever hidden, never shown again, so later page loads run with no
            // progress indicator.
            progressBar.setVisibility(View.GONE);


        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

        }



    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history while there is any, then finishes the activity.
        // Other keys keep their usual handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && mag_wv.canGoBack()) {

            mag_wv.goBack();
            return true;

        }
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);
        finish();
        return true;
    }



}
