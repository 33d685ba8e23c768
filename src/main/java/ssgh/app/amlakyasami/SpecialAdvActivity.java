/*
 * Shows a paged list of suggested property ads in a right-to-left, full-screen screen, ten items
 * per page. Each page starts GetSpecialAdvServer with the current pageNumber, then a one-second
 * Timer watches the static isGetAdvFinish flag. When the flag turns true, showPost builds
 * AdvRowItem objects from the static list arrays, hands them to the adapter through the callback,
 * and advances pageNumber. The endless scroll listener calls loadPage again at the bottom of the
 * list until lastPageReached reports that pageNumber has passed pageCount.
 */
package ssgh.app.amlakyasami;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.jacksonandroidnetworking.JacksonParserFactory;
import com.rdo.endlessrecyclerviewadapter.EndlessRecyclerViewScrollListener;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import spencerstudios.com.bungeelib.Bungee;

import ssgh.app.amlakyasami.adapter.AdvRecyclerViewAdapter;
import ssgh.app.amlakyasami.model.AdvRowItem;
import ssgh.app.amlakyasami.server.ErrorReportServer;
import ssgh.app.amlakyasami.server.GetSpecialAdvServer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SpecialAdvActivity extends AppCompatActivity {
    /**
     * Counts timer ticks for the current request. searchPosts resets it so each page gets its own
     * timeout window.
     */
    private int ctr = 0;
    /**
     * The Timer polls this flag from the UI thread. It is cleared when a request starts and again
     * once a page has been shown, so one completion is handled once.
     */
    public static Boolean isGetAdvFinish = false;
    /**
     * Static paging state, so it outlives the activity instance. onCreate and reLoadPage put
     * pageNumber back to 1. showPost treats a page shorter than pageSize as the last one when it
     * works out AllCount and pageCount.
     */
    public static int AllCount = 0, pageNumber = 1, pageCount = 0, pageSize = 10;
    public static int VIEW_TYPE_VERTICAL = 1;
    public static int VIEW_TYPE = VIEW_TYPE_VERTICAL;

    /**
     * Number of ids in the latest response, taken from listId.length in showPost.
     */
    private int new_count = 0;
    public static String CategoryId = "";
    public static String searchType = "";
    public static String searchMelk = "";
    public static String searchCity = "";
    public static String searchMantaghe = "";
    public static String searchOtagh = "";

    public static String searchSenBana = "";
    public static String searchMetrazMin = "";
    public static String searchMetrazMax = "";
    public static String searchPriceMin = "";
    public static String searchPriceMax = "";

    /**
     * Parallel arrays indexed together by showPost, which reads index h of each one for row h.
     * This class only sets them to empty arrays. They are expected to hold at least listId.length
     * entries when isGetAdvFinish turns true.
     */
    public static String[] listId;
    public static String[] listTitle;
    public static String[] listContent;
    public static String[] listImageUrl;
    public static String[] listType;
    public static String[] listLink;
    public static String[] listStatus;
    public static String[] listDate;

    private AdvRecyclerViewAdapter adapter;
    private List<AdvRowItem> data;

    private MKLoader progress;
    private TextView loadingtxt, search_no_result_txt;

    private RecyclerView recyclerView;
    private Animator spruceAnimator;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-left exit transition after the activity has been asked to go back.
        Bungee.slideLeft(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setContentView(R.layout.activity_adv);

        final MaterialRippleLayout backRipple = (MaterialRippleLayout) findViewById(R.id.adv_back_ripple);
        final MaterialRippleLayout searchRipple = (MaterialRippleLayout) findViewById(R.id.adv_search_ripple);
        TextView title = (TextView) findViewById(R.id.adv_search_title_txt);
        title.setText("املاک پیشنهادی");

        backRipple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                // finish() follows onBackPressed() so the screen closes even if the back handling
                // did not end the activity.
                finish();
            }
        });

        searchRipple.setVisibility(View.GONE);
        search_no_result_txt = (TextView) findViewById(R.id.search_no_result_txt);

        this.recyclerView = (RecyclerView) findViewById(R.id.advRv);
        this.progress = (MKLoader) findViewById(R.id.search_progress_Bar);
        this.loadingtxt = (TextView) findViewById(R.id.search_loadingtxt);
        // Sets up the networking library with the Jackson parser before the first loadPage call.
        AndroidNetworking.initialize(getApplicationContext());

        AndroidNetworking.setParserFactory(new JacksonParserFactory());
        this.data = new ArrayList<>();

        adapter = new AdvRecyclerViewAdapter(getApplicationContext(), this.data);

        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setItemViewCacheSize(1);
        this.recyclerView.setNestedScrollingEnabled(true);

        // Asks for the next page when the list is scrolled to the bottom. The loading row is shown
        // first so the user sees the request in progress.
        this.recyclerView.addOnScrollListener(
                new EndlessRecyclerViewScrollListener() {
                    @Override
                    public void onScrolledToBottom() {
                        adapter.showLoadingIndicator();
                        loadPage();
                    }

                    @Override
                    public boolean endlessScrollEnabled() {
                        // Blocks further paging while the adapter is refreshing or once every page
                        // has been loaded, so that scrolling does not send duplicate requests.
                        return !adapter.isRefreshing() && !lastPageReached();
                    }
                });
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(this.adapter);
        try {
            // The list arrays and pageNumber are static and keep the values from an earlier visit.
            // Resetting them here makes each new screen start again from page 1 with no stale
            // rows.
            this.adapter.VIEW_TYPE = this.VIEW_TYPE = VIEW_TYPE_VERTICAL;
            listId = new String[0];
            listContent = new String[0];
            listDate = new String[0];
            listType = new String[0];
            listImageUrl = new String[0];
            listTitle = new String[0];
            listLink = new String[0];
            listStatus = new String[0];
            pageNumber = 1;
            new_count = 0;
        } catch (Exception ex) {
            reportError(ex, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }


        // Keeps the loader visible until the first page arrives or the poll times out.
        this.progress.setVisibility(View.VISIBLE);
        this.progress.animate();
        loadPage();
    }

    /**
     * Rebuilds the list from scratch with a new data list and adapter, resets the static paging
     * state as onCreate does, and fetches page 1 again with the loader and loading text visible.
     */
    public void reLoadPage() {

        this.data = new ArrayList<>();

        this.adapter = new AdvRecyclerViewAdapter(getApplicationContext(), this.data);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setNestedScrollingEnabled(true);
        this.recyclerView.addOnScrollListener(
                new EndlessRecyclerViewScrollListener() {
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
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(this.adapter);
        try {
            this.adapter.VIEW_TYPE = this.VIEW_TYPE = VIEW_TYPE_VERTICAL;
            listId = new String[0];
            listContent = new String[0];
            listDate = new String[0];
            listType = new String[0];
            listImageUrl = new String[0];
            listTitle = new String[0];
            listLink = new String[0];
            listStatus = new String[0];
            pageNumber = 1;
            new_count = 0;
        } catch (Exception ex) {
            reportError(ex, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        this.progress.setVisibility(View.VISIBLE);
        this.loadingtxt.setVisibility(View.VISIBLE);
        this.progress.animate();
        loadPage();
    }

    /**
     * Example: AllCount 23 with pageSize 10 gives pageCount 3. After page 3 is shown, pageNumber
     * becomes 4, 4 > 3, and endless scrolling stops.
     */
    public boolean lastPageReached() {
        return pageNumber > pageCount;
    }

    /**
     * Loads the current pageNumber and appends the rows it yields to the adapter.
     */
    private void loadPage() {
        searchPosts(new AdvCallbackHandler<AdvRowItem>() {
            @Override
            public void onNewPage(List<AdvRowItem> posts) {
                adapter.addNewPage(posts);
            }
        });
    }

    /**
     * Returns this.data at once, before any response arrives. The rows reach the adapter later,
     * through callbackHandler, on the UI thread.
     */
    private List<AdvRowItem> searchPosts(final AdvCallbackHandler callbackHandler) {
        ctr = 0;
        try {
            isGetAdvFinish = false;
            search_no_result_txt.setVisibility(View.GONE);
            // The request gets the page number as it stands now; pageNumber only moves on in
            // showPost after a non-empty page.
            GetSpecialAdvServer getSpecialAdvServer = new GetSpecialAdvServer(SpecialAdvActivity.this, pageNumber);
            getSpecialAdvServer.execute();
            // Poll once a second until the server task reports completion, giving up after 12 ticks
            final Timer tm = new Timer();
            // The first tick runs after 1 ms and then one runs every 1000 ms. Each tick hops to
            // the UI thread because it changes views and reads the shared flag.
            tm.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ctr++;
                            // The 12th tick comes about 11 seconds after the start. At that point
                            // the loader is hidden, the no-result text is shown and polling stops.
                            if (ctr == 12) {
                                ctr = 0;
                                progress.setVisibility(View.GONE);
                                loadingtxt.setVisibility(View.GONE);
                                search_no_result_txt.setVisibility(View.VISIBLE);
                                tm.cancel();
                            }
                            // Once the server task sets the flag, the timer is stopped before
                            // showPost runs, so the page is delivered only once.
                            if (isGetAdvFinish) {
                                isGetAdvFinish = false;
                                ctr = 0;
                                tm.cancel();
                                showPost(callbackHandler);
                                progress.setVisibility(View.GONE);
                                loadingtxt.setVisibility(View.GONE);
                                YoYo.with(Techniques.Shake)
                                        .duration(1000)
                                        .delay(2000)
                                        .repeat(1)
                                        .playOn(findViewById(R.id.adv_search_ripple));

                            }
                        }
                    });
                }
            }, 1, 1000);
        } catch (Exception ex) {
            reportError(ex, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        // The caller gets the list as it is now; it gains no rows from this call until the timer
        // fires.
        return this.data;
    }

    /**
     * Turns the latest response arrays into one page of rows. It also updates the total count and
     * the page count that lastPageReached relies on.
     */
    private void showPost(AdvCallbackHandler callbackHandler) {
        try {
            new_count = listId.length;

            if (new_count < pageSize) {
                // A short page fixes the total. For example, page 3 holding 3 items gives (3 - 1)
                // * 10 + 3 = 23. A full page leaves AllCount as it was.
                AllCount = ((pageNumber - 1) * pageSize) + new_count;
            }
            // The float cast stops integer division from rounding down. For example, 23 / 10 =
            // 2.3, which rounds up to 3 pages.
            pageCount = (int) Math.ceil((float) AllCount / pageSize);
            // Rows are delivered only when the response is non-empty and not larger than the known
            // total. Otherwise the no-result text is shown and pageNumber stays the same.
            if (new_count > 0 && new_count <= AllCount) {
                AdvRowItem advRowItem;
                List<AdvRowItem> list = new ArrayList<>(new_count);

                for (int h = 0; h < new_count; h++) {
                    advRowItem = new AdvRowItem(listId[h], listTitle[h], listContent[h], listImageUrl[h], listType[h], listLink[h], listStatus[h], listDate[h]);
                    list.add(advRowItem);
                }
                callbackHandler.onNewPage(list);
                // Moving to the next page only after a successful delivery means the next scroll
                // asks for the following page.
                pageNumber++;
            } else {
                search_no_result_txt.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            reportError(ex, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Sends the location string and the exception message to the error-report service in the
     * background.
     */
    protected void reportError(Exception ex, String location) {
        new ErrorReportServer(getApplicationContext(), location, ex.getMessage()).execute();
    }
}
