/*
 * Runs the launch screen: it sets the app's default font, animates the logo and texts, and then
 * chooses the next screen. With a network present, it starts GetLastVersionServer and polls every
 * second on the UI thread. On the fourth tick it opens MenuActivity unless NewVersionFoud is set.
 * When isfinished is set, it shows a dialog that either opens the download page or continues to
 * the menu. Losing the network at any point, or having none at start, sends the user to
 * NoNetworkActivity. onDestroy cancels the timer so that a splash which has already closed starts
 * nothing more.
 */
package ssgh.app.amlakyasami;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.Timer;
import java.util.TimerTask;

import ssgh.app.amlakyasami.server.ErrorReportServer;
import ssgh.app.amlakyasami.server.GetLastVersionServer;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashActivity extends AppCompatActivity {
    /**
     * Static flags and version numbers read by the polling timer. This class only gives them their
     * initial values.
     */
    public static Boolean isfinished = false;
    public static Float currentVersion, newVersion;
    public static Boolean NewVersionFoud = false;
    private int ctr = 0;
    private Timer tm;
    private ImageView img;
    private TextView splashAppDescTxt;
    private TextView splashAppNameTxt;
    private MKLoader progressBar;
    /**
     * Request code passed to requestPermissions; the permission result comes back carrying it.
     */
    private static final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 0;

    @Override
    protected void onDestroy() {
        // A splash left before the menu opens starts nothing more.
        if (tm != null) tm.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Makes every exit from the splash fade out rather than use the default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        img = (ImageView) findViewById(R.id.rose_img);
        splashAppDescTxt = (TextView) findViewById(R.id.splashAppDescTxt);
        splashAppNameTxt = (TextView) findViewById(R.id.splashAppNameTxt);
        progressBar = (MKLoader) findViewById(R.id.progressBar);
        // The loader stays hidden until a version check actually starts.
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setTop(0);


        // Sets the default font that CalligraphyContextWrapper applies to text views inflated
        // later. The two splash texts also get the same typeface set directly below.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/IRANSansMobile(FaNum).ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/IRANSansMobile(FaNum).ttf");

        splashAppDescTxt.setTypeface(font);
        splashAppNameTxt.setTypeface(font);

        // Each view gets its own loaded Animation instance, so the two texts that slide in from
        // the right do not share one.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.move_bottom);
        img.setAnimation(anim);
        anim = AnimationUtils.loadAnimation(this, R.anim.move_right);
        splashAppNameTxt.setAnimation(anim);
        anim = AnimationUtils.loadAnimation(this, R.anim.move_right);
        splashAppDescTxt.setAnimation(anim);


        try {
            // Without an active network the version check is skipped and the user goes straight to
            // the no-network screen.
            if (CheckNetworkConnection()) {
                GetLastVersionServer getLastVersionServer = new GetLastVersionServer(SplashActivity.this);
                getLastVersionServer.execute();
                progressBar.setVisibility(View.VISIBLE);

                // Poll once a second: go to the menu after 4 ticks unless a newer version was found
                tm = new Timer();
                ctr = 0;
                // The first tick runs after 1 ms and then one runs every 1000 ms, so tick 4 comes
                // about 3 seconds after the start.
                tm.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ctr++;
                                // Reaching tick 4 with no newer version found ends the wait and
                                // opens the menu.
                                if (ctr == 4 & !NewVersionFoud) {
                                    tm.cancel();
                                    Intent intent_menu = new Intent(SplashActivity.this, MenuActivity.class);
                                    startActivity(intent_menu);
                                    finish();
                                }
                                final NiftyDialogBuilder dialogBuilder;
                                // Once the version check has finished, the timer stops and a
                                // dialog with two choices appears. It cannot be dismissed by
                                // tapping outside, so the user has to pick one.
                                if (isfinished) {
                                    tm.cancel();
                                    dialogBuilder = NiftyDialogBuilder.getInstance(SplashActivity.this);
                                    dialogBuilder
                                .withTitleColor(getResources().getColor(R.color.White))
                                .withMessage("نسخه ی جدیدتری از اپلیکیشن موجود می باشد."+ "\n"+
                                        "نسخه فعلی: " + "\t" + currentVersion  + "\n" + "نسخه جدید: " + "\t" + newVersion
                                        )
                                 .withMessageColor(getResources().getColor(R.color.White))
                                .withDialogColor(getResources().getColor(R.color.colorAccent))
                                .withDuration(400)
                                .withEffect(Effectstype.Fliph)
                                .withButton1Text("دریافت")
                                .withButton2Text("فعلا نه")
                                .isCancelableOnTouchOutside(false)
                                .setButton1Click(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Opens the download page in an outside app, then closes
                                        // the splash and ends the process.
                                        Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://homes-app.example/app/"));
                                        startActivity(appStoreIntent);
                                        finish();
                                        System.exit(0);

                                    }
                                })
                                .setButton2Click(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Choosing to continue closes the dialog and goes on to
                                        // the menu without updating.
                                        dialogBuilder.dismiss();
                                        Intent intent_menu = new Intent(SplashActivity.this, MenuActivity.class);
                                        startActivity(intent_menu);
                                        finish();
                                    }
                                })
                                .show();
                                }
                             // The network is checked again on every tick, so losing it during the
                             // wait leaves for the no-network screen and stops polling.
                             if (!CheckNetworkConnection()) {
                                        Intent intent = new Intent(SplashActivity.this, NoNetworkActivity.class);
                                        startActivity(intent);
                                        tm.cancel();
                                        finish();
                                    }
                                }
                        });
                    }
                }, 1, 1000);
            } else {
                Intent intent_no_network = new Intent(SplashActivity.this, NoNetworkActivity.class);
                startActivity(intent_no_network);
                finish();
            }

        } catch (Exception ex) {
            reportError(ex, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }

    /**
     * Returns the stored "registered" flag from the private "my_setting" preferences, or false
     * when none has been saved.
     */
    private boolean check_is_registered() {
        SharedPreferences settings = getApplicationContext().getSharedPreferences("my_setting", Context.MODE_PRIVATE);
        if (settings.getBoolean("registered", false)) {
            return true;
        } else {
            return false;
        }
    }


    private void get_permision() {
        try {
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // The permission is requested only when it is not granted and no rationale is due;
            // when a rationale is due, nothing is requested.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                }
            }
        } catch (Exception ex) {
            reportError(ex, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }

    private boolean CheckNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Counts the device as online whenever there is an active network, as shown by non-null
        // NetworkInfo.
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * Sends the location string and the exception message to the error-report service in the
     * background.
     */
    protected void reportError(Exception ex, String location) {
        new ErrorReportServer(this, location, ex.getMessage()).execute();
    }

}
