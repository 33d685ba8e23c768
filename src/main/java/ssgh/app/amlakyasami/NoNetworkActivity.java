/*
 * Shown when there is no network, with a retry button. Tapping it checks the connectivity service.
 * If an active network is reported, this screen closes and SplashActivity starts. Otherwise the
 * tap does nothing and the user can try again. The message text gets a font loaded from the app's
 * assets.
 */
package ssgh.app.amlakyasami;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ssgh.app.amlakyasami.server.ErrorReportServer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NoNetworkActivity extends AppCompatActivity
{
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title bar is removed before setContentView, because window features must be
        // requested before the content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_no_network);
        TextView noNetworkTxt = (TextView) findViewById(R.id.noNetworkTxt);
        Button noNetworkBtn = (Button) findViewById(R.id.noNetworkBtn);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile(FaNum).ttf");
        noNetworkTxt.setTypeface(font);

        noNetworkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no active network there is no feedback; the screen simply stays.
                if(CheckNetworkConnection()) {
                    try
                    {
                        Intent i = new Intent(NoNetworkActivity.this, SplashActivity.class);
                        // finish only marks the activity for removal, so startActivity still runs.
                        // Going back from the splash screen will not return here.
                        finishScreen();
                        startActivity(i);
                    }
                    catch (Exception e)
                    {
                        reportError(e, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
                    }
                }
            }
        });
    }

    private void finishScreen()
    {
        finish();
    }

    /**
     * Returns true whenever getActiveNetworkInfo gives a non-null network; it does not check
     * isConnected on it.
     */
    private boolean CheckNetworkConnection() {

        ConnectivityManager connectivityManager;
        try {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            reportError(e, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
            connectivityManager = null;
        }
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * Reports the location label and exception message through ErrorReportServer with this
     * activity as context.
     */
    protected void reportError(Exception e, String where) {
        new ErrorReportServer(this, where, e.getMessage()).execute();
    }
}
