/*
 * Shows one property listing. onCreate binds the detail views and wires the share, favorite and
 * call buttons. getDetail then starts a GetAdvByIdServer task for postId and a one-second Timer.
 * Each tick, on the UI thread, checks the static isGetAdvFinish flag; once it is true, the title,
 * the description from Content and the image slider from listSlideAddress are shown, and after 30
 * ticks the dialog closes either way. The listing data sits in public static fields, so postId,
 * link, Content, PhoneNumber and listSlideAddress must hold the current listing's values when they
 * are read. onPause cancels the task and timer, and onResume restarts an unfinished load.
 */
package ssgh.app.amlakyasami;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.request.RequestOptions;
import com.glide.slider.library.Animations.DescriptionAnimation;
import com.glide.slider.library.Indicators.PagerIndicator;
import com.glide.slider.library.SliderLayout;
import com.glide.slider.library.SliderTypes.BaseSliderView;
import com.glide.slider.library.SliderTypes.TextSliderView;
import com.glide.slider.library.Transformers.BaseTransformer;
import com.glide.slider.library.Tricks.ViewPagerEx;
import com.varunest.sparkbutton.SparkButton;
import com.varunest.sparkbutton.SparkEventListener;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import ssgh.app.amlakyasami.server.ErrorReportServer;
import ssgh.app.amlakyasami.server.GetAdvByIdServer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements the slider click and page-change interfaces so the activity can be passed as listener
 * to the slides; every one of those callbacks here is empty.
 */
public class AdvShowActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener {

    private SliderLayout sliderShow;
    private SparkButton favorit_btn;
    private SparkButton share_btn;

    /**
     * Text sent as the body of the share intent.
     */
    public static String link = "";
    public static String res = "";
    /**
     * Must be a decimal int string: onCreate passes it to Integer.parseInt to cancel the
     * notification with that id, and it is also the key for favorites and the server request.
     */
    public static String postId = "";
    public static Button call_btn;
    /**
     * Raw description HTML that the timer tick hands to showDesc once loading finishes.
     */
    public static String Content = "";
    /**
     * Image URLs for the slider; its length picks one of three layouts in showSlides, and if it is
     * null the length check throws and the error is reported.
     */
    public static String[] listSlideAddress;
    /**
     * Public static view references, rebound to the new layout each time onCreate runs.
     */
    public static MaterialRippleLayout advShowOwnerName_ll, advShowOwnerEmail_ll, advShowOwnerMobile_ll, advShowCity_ll, advShowMantaghe_ll,
            advShowMelk_ll, advShowMoamele_ll, advShowSanad_ll, advShowMetrazh_ll, advShowMasahat_ll,
            advShowSenBana_ll, advShowOtagh_ll, advShowTedadTabaghat_ll,CodMelk_ll,
            advShowTabaghe_ll, advShowTedadVahedHarTabaghe_ll, advShowKabinet_ll, advShowWc_ll, advShowKafpush_ll, advShowParking_ll,
            advShowAsansor_ll, advShowEmkanat_ll, advShowSokonat_ll, advShowPriceRahn_ll,advShowPriceEjare_ll,advShowOstan_ll,
            advShowPriceMetri_ll,advShowPricekol_ll;
    public static LinearLayout advShowOwnerTell_ll;
    public static TextView advShowTitle_txt, advShowOwnerName_txt, advShowOwnerEmail_txt, advShowOwnerMobile_txt,
            advShowOwnerTell_txt, advShowMelk_txt, advShowCity_txt, advShowMantaghe_txt,
            advShowMoamele_txt, advShowSanad_txt, advShowMetrazh_txt,advShowCodMelk_txt,
            advShowMasahat_txt, advShowSenBana_txt, advShowOtagh_txt, advShowTedadTabaghat_txt,
            advShowTabaghe_txt, advShowTedadVahedHarTabaghe_txt, advShowKabinet_txt, advShowWc_txt, advShowKafpush_txt, advShowParking_txt,
            advShowAsansor_txt, advShowEmkanat_txt, advShowSokonat_txt, advShowPriceRahn_txt,advShowPriceEjare_txt,advShowPriceMetri_txt
            ,advShowPricekol_txt,advShowOstan_txt;


    /**
     * Number put into the dial intent; it is read at click time, so a value assigned after
     * onCreate is the one dialed.
     */
    public static String PhoneNumber = "02100000000";
    private GetAdvByIdServer getAdvByIdServer;
    /**
     * Polled by the timer in getDetail; this class only reads it, and while it stays false onPause
     * and onResume treat the load as unfinished.
     */
    public static Boolean isGetAdvFinish = false;

    private FavoritePreferences favoritePreferences;

    /**
     * Values spliced into the page showDesc builds: font file, size for the font tag, text
     * alignment, direction and background colour.
     */
    private String webViewFont = "fonts/IRANSansMobile(FaNum).ttf";
    private String webViewFontSize = "2";
    private String webViewTextAlign = "justify";
    private String webViewTextDirection = "rtl";
    private String webViewBackgroundColor = "#FFFFFF";
    private WebView webView;
    private ProgressDialog pd;
    private Timer tm;
    /**
     * Count of timer ticks since getDetail started, changed only inside runOnUiThread so every
     * update happens on the main thread.
     */
    private int ctr;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the context so the custom fonts apply to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces right-to-left layout for the whole window whatever the device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_adv_show);

        NotificationManager manager = (NotificationManager)getApplicationContext().
                getSystemService(NOTIFICATION_SERVICE);
        // Clears the notification posted under this listing's id; a postId that is not a valid int
        // makes parseInt throw and onCreate fail.
        manager.cancel(Integer.parseInt(postId));

        //---------------------------------------------------------------------------------------------------------------------------------//

        advShowTitle_txt = (TextView) findViewById(R.id.advShowTitle_txt);
        advShowOwnerName_txt = (TextView) findViewById(R.id.advShowOwnerName_txt);
        advShowOwnerEmail_txt = (TextView) findViewById(R.id.advShowOwnerEmail_txt);
        advShowOwnerMobile_txt = (TextView) findViewById(R.id.advShowOwnerMobile_txt);
        advShowOwnerTell_txt = (TextView) findViewById(R.id.advShowOwnerTell_txt);
        advShowPricekol_txt = (TextView) findViewById(R.id.advShowPricekol_txt);
        advShowPriceMetri_txt= (TextView) findViewById(R.id.advShowPriceMetri_txt);
        advShowOstan_txt = (TextView) findViewById(R.id.advShowOstan_txt);
        advShowCity_txt = (TextView) findViewById(R.id.advShowCity_txt);
        advShowMantaghe_txt = (TextView) findViewById(R.id.advShowMantaghe_txt);
        advShowMelk_txt = (TextView) findViewById(R.id.advShowMelk_txt);
        advShowMoamele_txt = (TextView) findViewById(R.id.advShowMoamele_txt);
        advShowSanad_txt = (TextView) findViewById(R.id.advShowSanad_txt);
        advShowMetrazh_txt = (TextView) findViewById(R.id.advShowMetrazh_txt);
        advShowCodMelk_txt = (TextView) findViewById(R.id.advShowCodMelk_txt);
        advShowMasahat_txt = (TextView) findViewById(R.id.advShowMasahat_txt);
        advShowSenBana_txt = (TextView) findViewById(R.id.advShowSenBana_txt);
        advShowOtagh_txt = (TextView) findViewById(R.id.advShowOtagh_txt);
        advShowTedadTabaghat_txt = (TextView) findViewById(R.id.advShowTedadTabaghat_txt);
        advShowTabaghe_txt = (TextView) findViewById(R.id.advShowTabaghe_txt);
        advShowTedadVahedHarTabaghe_txt = (TextView) findViewById(R.id.advShowTedadVahedHarTabaghe_txt);
        advShowKabinet_txt = (TextView) findViewById(R.id.advShowKabinet_txt);
        advShowWc_txt = (TextView) findViewById(R.id.advShowWc_txt);
        advShowKafpush_txt = (TextView) findViewById(R.id.advShowKafpush_txt);
        advShowParking_txt = (TextView) findViewById(R.id.advShowParking_txt);
        advShowAsansor_txt = (TextView) findViewById(R.id.advShowAsansor_txt);
        advShowEmkanat_txt = (TextView) findViewById(R.id.advShowEmkanat_txt);
        advShowSokonat_txt = (TextView) findViewById(R.id.advShowSokonat_txt);
        advShowPriceRahn_txt = (TextView) findViewById(R.id.advShowPriceRahn_txt);
        advShowPriceEjare_txt= (TextView) findViewById(R.id.advShowPriceEjare_txt);

        //---------------------------------------------------------------------------------------------------------------------------------//

        Button add_adv_btn = (Button) findViewById(R.id.add_adv_btn);
        add_adv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

        //---------------------------------------------------------------------------------------------------------------------------------//

        CodMelk_ll=(MaterialRippleLayout) findViewById(R.id.CodMelk_ll);
        advShowOwnerName_ll = (MaterialRippleLayout) findViewById(R.id.OwnerName_ll);
        advShowOwnerEmail_ll = (MaterialRippleLayout) findViewById(R.id.OwnerEmail_ll);
        advShowOwnerMobile_ll = (MaterialRippleLayout) findViewById(R.id.OwnerMobile_ll);
        advShowOwnerTell_ll = (LinearLayout) findViewById(R.id.OwnerTell_ll);
        advShowPricekol_ll = (MaterialRippleLayout) findViewById(R.id.Pricekol_ll);
        advShowPriceMetri_ll = (MaterialRippleLayout) findViewById(R.id.PriceMetri_ll);
        advShowOstan_ll = (MaterialRippleLayout) findViewById(R.id.Ostan_ll);
        advShowCity_ll = (MaterialRippleLayout) findViewById(R.id.City_ll);
        advShowMantaghe_ll = (MaterialRippleLayout) findViewById(R.id.Mantaghe_ll);
        advShowMelk_ll = (MaterialRippleLayout) findViewById(R.id.Melk_ll);
        advShowMoamele_ll = (MaterialRippleLayout) findViewById(R.id.Moamele_ll);
        advShowSanad_ll = (MaterialRippleLayout) findViewById(R.id.Sanad_ll);
        advShowMetrazh_ll = (MaterialRippleLayout) findViewById(R.id.Metrazh_ll);
        advShowMasahat_ll = (MaterialRippleLayout) findViewById(R.id.Masahat_ll);
        advShowSenBana_ll = (MaterialRippleLayout) findViewById(R.id.SenBana_ll);
        advShowOtagh_ll = (MaterialRippleLayout) findViewById(R.id.Otagh_ll);
        advShowTedadTabaghat_ll = (MaterialRippleLayout) findViewById(R.id.TedadTabaghat_ll);
        advShowTabaghe_ll = (MaterialRippleLayout) findViewById(R.id.Tabaghe_ll);
        advShowTedadVahedHarTabaghe_ll = (MaterialRippleLayout) findViewById(R.id.TedadVahedHarTabaghe_ll);
        advShowKabinet_ll = (MaterialRippleLayout) findViewById(R.id.Kabinet_ll);
        advShowWc_ll = (MaterialRippleLayout) findViewById(R.id.Wc_ll);
        advShowKafpush_ll = (MaterialRippleLayout) findViewById(R.id.Kafpush_ll);
        advShowParking_ll = (MaterialRippleLayout) findViewById(R.id.Parking_ll);
        advShowAsansor_ll = (MaterialRippleLayout) findViewById(R.id.Asansor_ll);
        advShowEmkanat_ll = (MaterialRippleLayout) findViewById(R.id.Emkanat_ll);
        advShowSokonat_ll = (MaterialRippleLayout) findViewById(R.id.Sokonat_ll);
        advShowPriceRahn_ll = (MaterialRippleLayout) findViewById(R.id.PriceRahn_ll);
        advShowPriceEjare_ll = (MaterialRippleLayout) findViewById(R.id.PriceEjare_ll);

        //---------------------------------------------------------------------------------------------------------------------------------//

        webView = (WebView) findViewById(R.id.advShowWv);
        call_btn = (Button) findViewById(R.id.call_btn);
        sliderShow = (SliderLayout) findViewById(R.id.advShowSlider);
        favorit_btn = (SparkButton) findViewById(R.id.favorite_btn);
        share_btn = (SparkButton) findViewById(R.id.share_btn);

        //---------------------------------------------------------------------------------------------------------------------------------//

        share_btn.setEventListener(new SparkEventListener() {
            @Override
            public void onEvent(ImageView button, boolean buttonState) {

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, advShowTitle_txt.getText().toString());
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(shareIntent, "لینک پست"));
            }

            @Override
            public void onEventAnimationEnd(ImageView button, boolean buttonState) {

            }

            @Override
            public void onEventAnimationStart(ImageView button, boolean buttonState) {

            }
        });
        favorit_btn.setEventListener(new SparkEventListener() {
            @Override
            public void onEvent(ImageView button, boolean buttonState) {

                // buttonState is the new toggle state: unchecked removes the post from favorites,
                // checked adds it.
                if (buttonState == false) {
                    removeFromFavorite();
                } else {
                    addToFavorite();
                }
            }

            @Override
            public void onEventAnimationEnd(ImageView button, boolean buttonState) {

            }

            @Override
            public void onEventAnimationStart(ImageView button, boolean buttonState) {

            }
        });

        //---------------------------------------------------------------------------------------------------------------------------------//

        getDetail();

        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        call_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri number = Uri.parse("tel:" + PhoneNumber);
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(callIntent);
            }
        });
        // Sets the heart's starting state from saved favorites; it must run after favorit_btn is
        // bound above.
        chechFavorite();
    }

    // the method to check that has current post been marked as a favorite?
    private void chechFavorite() {
        // The button ends up checked exactly when postId is already stored in favorites.
        favoritePreferences = new FavoritePreferences();
        boolean isFinded = favoritePreferences.searchPost(getApplicationContext(), postId);
        if (isFinded == true) {
            favorit_btn.setChecked(true);
        } else {
            favorit_btn.setChecked(false);
        }
    }

    /**
     * Adds postId only when the search does not find it, so the same id is not added twice.
     */
    private void addToFavorite() {
        favoritePreferences = new FavoritePreferences();
        boolean isExist = favoritePreferences.searchPost(getApplicationContext(), postId);
        if (isExist == false) {
            // add post to favorites list
            favoritePreferences.addPost(getApplicationContext(), postId);
        }
    }

    /**
     * Removes postId only when the search finds it, so unchecking a post not in favorites does
     * nothing.
     */
    private void removeFromFavorite() {
        favoritePreferences = new FavoritePreferences();
        boolean isExist = favoritePreferences.searchPost(getApplicationContext(), postId);
        if (isExist == true) {
            // remove post from favorites list
            favoritePreferences.removePost(getApplicationContext(), postId);
        }
    }

    /**
     * Called from the timer tick once isGetAdvFinish is true; each call replaces the WebView's
     * whole content.
     */
    private void showDesc(String desc) {
        // Html.fromHtml strips the description's markup and htmlEncode escapes what is left, so
        // the text always shows literally. For example, "<b>a & b</b>" becomes "a &amp; b". The
        // font is loaded from the app's assets folder.
        desc = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/" + webViewFont + "\")}body {font-family: MyFont;text-align: " + webViewTextAlign + ";}</style></head><body bgcolor=\"" + webViewBackgroundColor + "\" dir='" + webViewTextDirection + "'><p ><font size='" + webViewFontSize + "'>" + TextUtils.htmlEncode(Html.fromHtml(desc).toString()) + "</font></p></body></html>";
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Loads the built page as UTF-8 text/html with no base or history URL.
        webView.loadDataWithBaseURL(null, desc, "text/html", "UTF-8", null);
    }

    /**
     * Picks one of three layouts by image count; any exception, including one from a null
     * listSlideAddress, is caught and sent to reportError instead of escaping.
     */
    private void showSlides() {
        HashMap<String, String> imageObject = new HashMap<>();
        // Every slide's image is center-cropped.
        RequestOptions options = new RequestOptions();
        options.centerCrop();
        try {
            // No images: one placeholder slide with the no_image drawable, the indicator hidden, a
            // transformer that does nothing and auto-cycling stopped, so the slider stays still.
            if (listSlideAddress.length == 0) {
                sliderShow.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
                sliderShow.setPagerTransformer(false, new BaseTransformer() {
                    @Override
                    protected void onTransform(View page, float position) {

                    }
                });
                TextSliderView textSliderView = new TextSliderView(this);
                textSliderView
                        .description("بدون تصویر")
                        .image(R.drawable.no_image).setRequestOption(options);
                sliderShow.stopAutoCycle();
                sliderShow.addSlider(textSliderView);
            } else if (listSlideAddress.length == 1) {
                sliderShow.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
                sliderShow.setPagerTransformer(false, new BaseTransformer() {
                    @Override
                    protected void onTransform(View page, float position) {

                    }
                });
                for (int i = 0; i < listSlideAddress.length; i++) {
                    // The label holds position and total, e.g. i = 0 with one address gives 1 and
                    // 1; with a single entry the HashMap's unordered key set cannot misorder
                    // slides.
                    imageObject.put("   تصویر " + (i + 1) + " از" + listSlideAddress.length, listSlideAddress[i]);
                }
                for (String sliderName : imageObject.keySet()) {
                    TextSliderView textSliderView = new TextSliderView(this);
                    textSliderView
                            .description(sliderName)
                            .image(imageObject.get(sliderName))
                            .setOnSliderClickListener(this).setRequestOption(options);
                    textSliderView.bundle(new Bundle());
                    textSliderView.getBundle()
                            .putString("extra", sliderName);
                    sliderShow.addSlider(textSliderView);
                }
            } else if (listSlideAddress.length > 1) {
                String[] slideName;
                slideName = new String[listSlideAddress.length];

                for (int i = 0; i < listSlideAddress.length; i++) {
                    // For 3 addresses, j = 1 gets the number 2 and the total 3.
                    slideName[i] = "   تصویر " + (i + 1) + " از" + listSlideAddress.length;
                }

                for (int j = 0; j < listSlideAddress.length; j++) {
                    TextSliderView textSliderView = new TextSliderView(this);
                    textSliderView
                            .image(listSlideAddress[j])
                            .description(slideName[j]).setRequestOption(options)
                            .setBackgroundColor(Color.WHITE)
                            .setProgressBarVisible(true)
                            .setOnSliderClickListener(this);

                    //add your extra information
                    textSliderView.bundle(new Bundle());
                    textSliderView.getBundle()
                            .putString("extra", slideName[j]);
                    sliderShow.addSlider(textSliderView);
                }
                // The multi-image slider gets the Tablet page transform, a bottom-centred
                // indicator, the description animation and a 3000 ms slide duration.
                sliderShow.setPresetTransformer(SliderLayout.Transformer.Tablet);
                sliderShow.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                sliderShow.setCustomAnimation(new DescriptionAnimation());
                sliderShow.setDuration(3000);
                sliderShow.addOnPageChangeListener(this);
            }
        } catch (Exception ex) {
            // The title is the class name plus a line number read from the current thread's stack
            // trace.
            reportError(ex, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }

    @Override
    protected void onStop() {
        // Stops auto-cycling while the activity is not visible.
        sliderShow.stopAutoCycle();
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the pending load when the activity leaves the foreground; onResume starts it again.
        if (!getAdvByIdServer.isCancelled()) {
            // cancel(true) also interrupts the task's thread if it is running.
            getAdvByIdServer.cancel(true);
        }
        // The timer is cancelled only while the load is unfinished; after success the tick has
        // already cancelled it.
        if (!isGetAdvFinish) {
            tm.cancel();

        }
        // Plays the closing animations that pair with the ones set in onCreate.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A load that onPause stopped before it finished starts again, with a new dialog.
        if (getAdvByIdServer.isCancelled() && !isGetAdvFinish) {
            // Dismisses the old dialog before getDetail replaces pd with a new one, so the old one
            // is not left on screen.
            pd.dismiss();
            getDetail();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    private void getDetail() {
        // Restarts the 30-tick limit for this load.
        ctr = 0;
        try {
            // execute returns the task itself, which is kept so onPause and onResume can check and
            // cancel it.
            getAdvByIdServer = (GetAdvByIdServer) new GetAdvByIdServer(AdvShowActivity.this, postId).execute();
            // Touching outside does not close the dialog; the timer tick or onResume dismisses it.
            pd = new ProgressDialog(AdvShowActivity.this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage("در حال بارگزاری...");
            pd.show();
            tm = new Timer();
            // poll every second until the ad is loaded, giving up after 30 ticks
            tm.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // A TimerTask runs on the Timer's background thread, so each tick switches to
                    // the UI thread before touching views or ctr.
                    AdvShowActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            ctr++;
                            // After 30 ticks, about 30 s, the dialog closes and polling stops
                            // without showing any content.
                            if (ctr == 30) {
                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }
                                ctr = 0;
                                tm.cancel();
                            }
                            // The flag can turn true on the same tick as the timeout, in which
                            // case both branches run.
                            if (isGetAdvFinish) {

                                // Uses whatever text advShowTitle_txt holds at this moment as the
                                // activity title.
                                setTitle(advShowTitle_txt.getText().toString());
                                showDesc(Content);
                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }
                                ctr = 0;
                                tm.cancel();
                                // Runs once per successful load, after the timer is cancelled,
                                // adding slides for the current listSlideAddress.
                                showSlides();
                            }
                        }
                    });
                }
            }, 1, 1000);

        } catch (Exception ex) {
            reportError(ex, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }

    /**
     * Sends the exception message under the given title through an ErrorReportServer task; ex must
     * not be null because getMessage is called on it.
     */
    protected void reportError(Exception ex, String errorTitle) {
        ErrorReportServer errorReportServer = new ErrorReportServer(AdvShowActivity.this,
                errorTitle, ex.getMessage());
        errorReportServer.execute();
    }

    /**
     * These page-change and click callbacks are required by the interfaces and do nothing.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

    }
}
