/*
 * Shows the home menu, whose buttons open MainActivity on a chosen tab or open other screens,
 * above a horizontal strip of special offers fetched page by page from the server. loadPage calls
 * getPosts, which starts an asynchronous GET request. Its response fills the static parallel
 * arrays and raises isGetAdvFinish, while a one-second timer on the UI thread polls for that flag.
 * When the flag is seen, showPost turns the arrays into AdvRowItems, hands them to the adapter
 * through the callback, advances pageNumber and starts scroller_timer to auto-scroll the strip
 * every four seconds. onPause and onStop cancel that timer.
 */
package ssgh.app.amlakyasami;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.transition.Explode;
import android.transition.Fade;
import android.transition.Slide;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.gson.Gson;
import com.jacksonandroidnetworking.JacksonParserFactory;
import com.rdo.endlessrecyclerviewadapter.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import spencerstudios.com.bungeelib.Bungee;

import ssgh.app.amlakyasami.adapter.SpecialAdvRecyclerViewAdapter;
import ssgh.app.amlakyasami.model.AdvModel;
import ssgh.app.amlakyasami.model.AdvRowItem;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MenuActivity extends AppCompatActivity {

    private Button menu_search_btn;
    private Button menu_add_melk_btn;
    private Button menu_request_melk_btn;
    private Button menu_more_btn;
    private MaterialRippleLayout menu_see_all_ripple;
    private ProgressBar special_adv_progress;

    private RecyclerView recyclerView;
    private SpecialAdvRecyclerViewAdapter adapter;
    /**
     * List given to the adapter and returned by getPosts; the activity itself never adds to it,
     * pages reach the adapter through addNewPage.
     */
    private List<AdvRowItem> data;
    /**
     * Static, so it outlives the activity; onCreate resets it to 1, and showPost advances it only
     * after a non-empty page is shown.
     */
    public static int pageNumber = 1;
    // set your page size
    public static int pageSize = 10;
    /**
     * Upper bound used by lastPageReached; as a static int it starts at 0.
     */
    public static int pageCount;
    /**
     * Handshake between the network callback, which sets it to true, and the polling timer, which
     * reads it and sets it back to false.
     */
    public static Boolean isGetAdvFinish=false;

    /**
     * ctr counts polling ticks since the current request; i is the strip position the
     * auto-scroller last targeted, starting at 0 and kept across pages.
     */
    private int ctr = 0, i;
    /**
     * Parallel arrays: index k in every array describes the same offer; onResponse replaces all of
     * them together and showPost reads them.
     */
    public static String[] listId;
    public static String[] listTitle;
    public static String[] listLink;
    public static String[] listContent;
    public static String[] listImageUrl;
    public static String[] listStatus;
    public static String[] listDate;
    public static String[] listType;

    private CardView menu_mag_btn;

    /**
     * Drives the auto-scroll; showPost swaps in a fresh Timer, because a cancelled Timer cannot
     * schedule tasks again.
     */
    private Timer scroller_timer;

    @Override
    protected void onStop() {
        super.onStop();
        // After this the strip stays still until showPost runs again and builds a new Timer.
        scroller_timer.cancel();
    }
    @Override
    protected void onPause() {
        super.onPause();
        scroller_timer.cancel();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply custom fonts to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the layout inflates into a full-screen,
        // right-to-left window.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        super.onCreate(savedInstanceState);

        // Created here so onPause and onStop have a timer to cancel even if no page ever loads.
        scroller_timer = new Timer();
        setContentView(R.layout.activity_menu);

        menu_search_btn = (Button) findViewById(R.id.menu_search_btn);
        menu_add_melk_btn = (Button) findViewById(R.id.menu_add_melk_btn);
        menu_request_melk_btn = (Button) findViewById(R.id.menu_request_melk_btn);
        menu_more_btn = (Button) findViewById(R.id.menu_more_btn);
        menu_see_all_ripple = (MaterialRippleLayout) findViewById(R.id.menu_see_all_ripple);
        special_adv_progress = (ProgressBar) findViewById(R.id.special_adv_progress);

        recyclerView = (RecyclerView) findViewById(R.id.specialRv);

        data = new ArrayList<>();

        // The library is initialised and given the Jackson parser before the first request that
        // loadPage makes.
        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.setParserFactory(new JacksonParserFactory());
        adapter = new SpecialAdvRecyclerViewAdapter(this.getApplicationContext(), data);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        // endless scroller listener for pagination
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener() {
            @Override
            public void onScrolledToBottom() {
                adapter.showLoadingIndicator();
                loadPage();
            }

            @Override
            public boolean endlessScrollEnabled() {
                return !adapter.isRefreshing() && !lastPageReached();
            }
        });

        special_adv_progress.setVisibility(View.VISIBLE);

        special_adv_progress.animate();
        // Only for the first layout; showPost replaces it with SpeedyLinearLayoutManager.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        try {
            // The statics keep values from an earlier instance; empty arrays make showPost add
            // nothing if it runs before any response, and the page count restarts at 1.
            listId = new String[]{};
            listContent = new String[]{};
            listDate = new String[]{};
            listType = new String[]{};
            listImageUrl = new String[]{};
            listTitle = new String[]{};
            listLink = new String[]{};
            listStatus = new String[]{};
            pageNumber = 1;
        }catch (Exception e)
        {
        }
        // load first page
        loadPage();
        menu_mag_btn = (CardView) findViewById(R.id.menu_mag_btn);
        // Window transitions exist only from Lollipop on: a 1000 ms fade on entry and a 1000 ms
        // explode on exit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Slide slide = new Slide();
            Fade fade = new Fade();
            fade.setDuration(1000);
            getWindow().setEnterTransition(fade);
            Explode explode = new Explode();
            explode.setDuration(1000);
            getWindow().setExitTransition(explode);
        }



        // Each menu button sets the static MainActivity.mTabIndex (search 0, add 1, request 2,
        // more 3) before starting MainActivity.
        menu_more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                MainActivity.mTabIndex = 3;
                startActivity(intent);
                // Called right after startActivity so the slide animation applies to this
                // transition.
                Bungee.slideRight(MenuActivity.this);
            }
        });
        menu_search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                MainActivity.mTabIndex = 0;
                startActivity(intent);
                Bungee.slideRight(MenuActivity.this);
            }
        });
        menu_add_melk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                MainActivity.mTabIndex = 1;
                startActivity(intent);
                Bungee.slideRight(MenuActivity.this);
            }
        });
        menu_request_melk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                MainActivity.mTabIndex = 2;
                startActivity(intent);
                Bungee.slideRight(MenuActivity.this);
            }
        });
        menu_see_all_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuActivity.this, SpecialAdvActivity.class);
                startActivity(intent);
                Bungee.slideRight(MenuActivity.this);
            }
        });

        menu_mag_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuActivity.this, MagezineActivity.class);
                startActivity(intent);
            }
        });

    }



    /**
     * Example: with pageCount 4, showing page 4 raises pageNumber to 5, and 5 > 4 returns true.
     */
    public boolean lastPageReached() {
        return pageNumber > pageCount;
    }

    /**
     * Requests the current page; the callback passes the built list to adapter.addNewPage once
     * showPost runs.
     */
    private void loadPage() {

        getPosts(new AdvCallbackHandler<AdvRowItem>() {
            @Override
            public void onNewPage(List<AdvRowItem> page) {
                adapter.addNewPage(page);
            }
        });
    }


    /**
     * Returns data at once, before the response arrives, so the new page comes only through
     * callbackHandler.
     */
    private List<AdvRowItem> getPosts(final AdvCallbackHandler callbackHandler) {

        try{
            // Gives each request a fresh ten-tick window before the timeout branch fires.
            ctr = 0;
            // request the special offers page
            AndroidNetworking.get(getString(R.string.host_root_address)+getString(R.string.php_get_offers_adv))
                    .addPathParameter("page", ""+pageNumber)
                    .addQueryParameter("limit", "3")
                    .addHeaders("token", "1234")
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject jsonResult) {
                            try {
                                // A parse failure is printed, leaves the arrays as they were and
                                // sets no flag, so the wait ends at its time limit.
                                AdvModel results = new Gson().fromJson(jsonResult.toString(), AdvModel.class);

                                // Arrays are sized to this response's offer count and replaced
                                // whole, so each page overwrites the previous one instead of
                                // appending.
                                int l = results.adv.size();
                                listId = new String[l];
                                listTitle = new String[l];
                                listLink = new String[l];
                                listContent = new String[l];
                                listImageUrl = new String[l];
                                listStatus = new String[l];
                                listDate = new String[l];
                                listType = new String[l];
                                for (int k = 0; k < l; k++) {
                                    listId[k] = results.adv.get(k).getId();
                                    listTitle[k] = results.adv.get(k).getTitle();
                                    listLink[k] = results.adv.get(k).getLink();
                                    listContent[k] = results.adv.get(k).getContent();
                                    listType[k] = results.adv.get(k).getType();
                                    listStatus[k] = results.adv.get(k).getStatus();
                                    listImageUrl[k] = results.adv.get(k).getImageurl();
                                    listDate[k] = results.adv.get(k).getDate();
                                }
                                // Raised only after every array is filled, so the poller reads a
                                // complete page.
                                isGetAdvFinish = true;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // The message is read but no flag is set, so the poller hides the
                            // strip on its tenth tick.
                            String error = anError.getMessage();
                        }
                    });
            // The first tick comes after 1 ms and then one every 1000 ms, each run on the UI
            // thread; the tenth tick lands about 9001 ms after the start.
            final Timer tm = new Timer();
            tm.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ctr++;
                            if(ctr == 10)
                            {
                                ctr = 0;
                                LinearLayout special_layout = (LinearLayout) findViewById(R.id.special_layout);
                                special_layout.setVisibility(View.GONE);
                                special_adv_progress.clearAnimation();
                                special_adv_progress.setVisibility(View.GONE);
                                tm.cancel();
                            }
                            // Checked after the timeout branch, so a response seen on the tenth
                            // tick still shows, because showPost makes special_layout visible
                            // again; the flag is cleared first so the next poller does not act on
                            // this page.
                            if (isGetAdvFinish) {
                                isGetAdvFinish = false;
                                ctr = 0;
                                tm.cancel();

                                showPost(callbackHandler);
                                special_adv_progress.clearAnimation();
                                special_adv_progress.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                // first run after 1 ms, repeated every second
            }, 1, 1000);
        }catch (Exception e)
        {
        }
        return data;
    }

    /**
     * Does nothing when the arrays are empty (c == 0): no page is added, pageNumber stays put and
     * no scroller starts.
     */
    private void showPost(AdvCallbackHandler callbackHandler) {
        try {
            int c = listId.length;
            if (c > 0) {

                List<AdvRowItem> model = new ArrayList<AdvRowItem>(c);
                for (int l = 0; l < c; l++) {
                    // The constructor takes id, title, content, image URL, type, link, status and
                    // date in that order, which differs from the order the arrays are declared in.
                    AdvRowItem item = new AdvRowItem(listId[l],listTitle[l], listContent[l], listImageUrl[l], listType[l], listLink[l], listStatus[l], listDate[l]);
                    model.add(item);
                }

                callbackHandler.onNewPage(model);
                LinearLayout special_layout = (LinearLayout) findViewById(R.id.special_layout);
                special_layout.setVisibility(View.VISIBLE);
                // Advanced only here, so an empty or failed fetch asks for the same page again.
                pageNumber++;
                // Without the cancel, each new page would add another auto-scroller running
                // alongside the old one.
                scroller_timer.cancel();
                scroller_timer = new Timer();
                LinearSmoothScroller smoothScroller =
                        new LinearSmoothScroller(getApplicationContext()){
                            @Override
                            protected int getVerticalSnapPreference() {
                                return LinearSmoothScroller.SNAP_TO_START;
                            }
                        };
                // The new manager makes the smoothScrollToPosition calls below move at its slower
                // fixed speed.
                recyclerView.setLayoutManager(
                        new SpeedyLinearLayoutManager(getApplicationContext()
                                , LinearLayout.HORIZONTAL, false));
                // First scroll after 2000 ms, then one every 4000 ms; recyclerView.post makes the
                // scroll run after any pending layout pass.
                scroller_timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // With 3 items the targets are 1, 2, 0, 1, ...: past the
                                        // last item the strip wraps to the first.
                                        if (++i >= adapter.getItemCount())
                                            i = 0;
                                        recyclerView.smoothScrollToPosition(i);
                                    }
                                });
                            }
                        });
                    }
                }, 2000, 4000);
            }
        }catch (Exception e)
        {
        }
    }

    /**
     * LinearLayoutManager whose smooth scrolls move at a fixed speed per inch instead of the
     * default speed.
     */
    public class SpeedyLinearLayoutManager extends LinearLayoutManager {
        /**
         * Example: at densityDpi 480 one pixel takes 100 / 480 ≈ 0.208 ms, so a 1000 px move lasts
         * about 208 ms.
         */
        private static final float MILLISECONDS_PER_INCH = 100f;

        public SpeedyLinearLayoutManager(Context context) {
            super(context);
        }

        public SpeedyLinearLayoutManager(Context context,@RecyclerView.Orientation int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        /**
         * Builds a new scroller on each call, aims it at the position and starts it; the scroll
         * vector is left to the base class.
         */
        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return super.computeScrollVectorForPosition(targetPosition);
                }

                //This returns the milliseconds it takes to
                //scroll one pixel.
                @Override
                protected float calculateSpeedPerPixel (DisplayMetrics displayMetrics) {
                    return MILLISECONDS_PER_INCH/displayMetrics.densityDpi;
                }
            };

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }
}
