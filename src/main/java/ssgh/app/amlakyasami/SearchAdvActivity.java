/*
 * Shows paged search results for listings, using search criteria held in public static fields of
 * the activity. onCreate and reLoadPage clear the static result arrays, reset paging and call
 * loadPage. searchPosts starts a SearchAdvServer for the current pageNumber, plus a one-second
 * timer that waits for isGetAdvFinish to turn true. When it does, showPost turns the static arrays
 * into AdvRowItem rows, hands them to the adapter through an AdvCallbackHandler and advances
 * pageNumber; the endless-scroll listener repeats this until lastPageReached. The search button
 * resets the saved search_setting preferences and returns to MainActivity.
 */
package ssgh.app.amlakyasami;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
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
import ssgh.app.amlakyasami.server.SearchAdvServer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SearchAdvActivity extends AppCompatActivity
{
    /**
     * Timer ticks since the current searchPosts call began; reset there, on timeout and on
     * success.
     */
    private int ctr = 0;
    /**
     * Row count of the last page, read from listId.
     */
    private int new_count = 0;

    /**
     * Parallel result arrays indexed by row and read by showPost; they are static and shared
     * across instances, so onCreate and reLoadPage reset them to empty.
     */
    public static String[] listId;
    public static String[] listTitle;
    public static String[] listContent;
    public static String[] listImageUrl;
    public static String[] listType;
    public static String[] listLink;
    public static String[] listStatus;
    public static String[] listDate;
    /**
     * Completion flag polled by the searchPosts timer, which clears it after consuming a result.
     */
    public static Boolean isGetAdvFinish = false;

    /**
     * Total result count; showPost derives it only from a page shorter than pageSize.
     */
    public static int AllCount = 0;
    /**
     * Next page to request; starts at 1 and advances after each page is shown, while pageCount is
     * derived from AllCount in showPost.
     */
    public static int pageNumber = 1;
    public static int pageCount = 0;
    public static int pageSize = 10;

    public static int VIEW_TYPE_VERTICAL = 1;
    public static int VIEW_TYPE = SearchAdvActivity.VIEW_TYPE_VERTICAL;

    private RecyclerView recyclerView;
    private AdvRecyclerViewAdapter adapter;
    private List<AdvRowItem> data;

    private AnimationItem[] mAnimationItems;

    private TextView search_no_result_txt;
    
    private  MKLoader progress;
    private  TextView loadingtxt;
    
    private TextView adv_search_title_txt;
    private Timer tm;
    
    /**
     * Criteria passed to SearchAdvServer on every page request; searchTitle heads the screen and
     * gets the total appended.
     */
    public static String searchTitle = "";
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
    
    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context with Calligraphy so its font settings apply to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void onBackPressed()
    {
        super.onBackPressed();
        this.finish();
        // Bungee sets the slide-left transition for leaving this screen.
        Bungee.slideLeft(this);
    }
    
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Full screen, with right-to-left layout direction for the whole window.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setContentView(R.layout.activity_adv);
        
        MaterialRippleLayout advBackRipple =(MaterialRippleLayout)findViewById(R.id.adv_back_ripple);
        MaterialRippleLayout advSearchRipple =(MaterialRippleLayout)findViewById(R.id.adv_search_ripple);
        
        adv_search_title_txt =(TextView)findViewById(R.id.adv_search_title_txt);
        adv_search_title_txt.setText(searchTitle);
        
        advBackRipple.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View view)
        	{
        		onBackPressed();
                finish();
        	}
        });
        
        advSearchRipple.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View view)
        	{
        		// Resets every saved search field to its default label or empty value and marks
        		// search_saved false, committed synchronously so the values are written before
        		// MainActivity starts.
        		SharedPreferences sp = getApplicationContext().getSharedPreferences("search_setting",Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("search_saved",false);
        		editor.putString("search_type","خرید و فروش");
        		editor.putString("melk_type","انتخاب نمایید");
        		editor.putString("city","انتخاب نمایید");
        		editor.putString("mantaghe","همه مناطق");
        		editor.putString("metrazh","انتخاب نمایید");
        		editor.putString("metrazh_min","");
        		editor.putString("metrazh_max","");
        		editor.putString("price","");
        		editor.putString("price_min","");
        		editor.putString("price_max","");
        		editor.putString("rahn","");
        		editor.putString("rahn_min","");
        		editor.putString("rahn_max","");
        		
        		editor.commit();
        		
        		Intent intent = new Intent(SearchAdvActivity.this, MainActivity.class);
    			// The tab to open goes to MainActivity through this static field, set before
    			// startActivity, rather than through the intent.
    			MainActivity.mTabIndex = 0;
    			startActivity(intent);
    			Bungee.slideRight(SearchAdvActivity.this);
    			finish();
        	}
        });
        
        
        search_no_result_txt =(TextView)findViewById(R.id.search_no_result_txt);

        recyclerView = (RecyclerView) findViewById(R.id.advRv);

        this.progress=(MKLoader)findViewById(R.id.search_progress_Bar);
        this.loadingtxt = (TextView)findViewById(R.id.search_loadingtxt);

        data = new ArrayList<>();
        adapter = new AdvRecyclerViewAdapter(getApplicationContext(), data);

        // define an on scroll listener to know when scrolling has come to an end
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener()
        {
            @Override
            public void onScrolledToBottom() {
                adapter.showLoadingIndicator();
                loadPage();
            }

            @Override
            public boolean endlessScrollEnabled() {
                // Endless scrolling pauses while the adapter refreshes and stops once pageNumber
                // has passed pageCount.
                return !adapter.isRefreshing() && !lastPageReached();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        try {
        	// Chained assignment sets both the adapter's static view type and this activity's to
        	// vertical.
        	VIEW_TYPE = AdvRecyclerViewAdapter.VIEW_TYPE = VIEW_TYPE_VERTICAL;
        	// Empty arrays drop rows a previous search left in the static fields, and pageNumber
        	// returns to 1 so the first request is for page 1.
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

       	} catch (Exception e)
        {
            reportError(e, this.getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        this.progress.setVisibility(View.VISIBLE);
        this.progress.animate();
    	loadPage();
    }

    /**
     * Reload current activity
     */
    public void reLoadPage()
    {
        // Rebuilds the list from scratch: a new data list and adapter, the same resets as
        // onCreate, then a first-page load.
        data = new ArrayList<>();
        adapter = new AdvRecyclerViewAdapter(getApplicationContext(), data);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);

        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener()
        {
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
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        try {
        	VIEW_TYPE = AdvRecyclerViewAdapter.VIEW_TYPE = VIEW_TYPE_VERTICAL;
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
       	} catch (Exception e)
        {
            reportError(e, this.getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }

        this.progress.setVisibility(View.VISIBLE);
        this.loadingtxt.setVisibility(View.VISIBLE);
        this.progress.animate();
        loadPage();
    }

    /**
     * True once pageNumber exceeds pageCount; e.g. after page 3 of 3 is shown, pageNumber is 4 and
     * 4 > 3.
     */
    public boolean lastPageReached() {
        return pageNumber > pageCount;
    }

    /**
     * Requests the next page and, when it arrives, appends its rows through adapter.addNewPage.
     */
    private void loadPage() {
        searchPosts(new AdvCallbackHandler() {
            @Override
            public void onNewPage(final List newPage) {
                adapter.addNewPage(newPage);
            }
        });
    }

    private List<AdvRowItem> searchPosts(final AdvCallbackHandler callbackHandler)
    {
        ctr=0;
        try {
            // Cleared before the request starts so that a true left from an earlier page is not
            // taken as this page's result.
            isGetAdvFinish = false;
            search_no_result_txt.setVisibility(View.GONE);

            SearchAdvServer srv = new SearchAdvServer(this, pageNumber, "''",searchType, searchMelk, searchCity, searchMantaghe, searchOtagh, searchSenBana, searchMetrazMin, searchMetrazMax, searchPriceMin, searchPriceMax);
            srv.execute();
            // A new Timer per request; tm keeps only the latest one, which is cancelled on
            // timeout, on success or in onDestroy.
            tm = new Timer();
            // Poll once a second for the server result; give up after 12 ticks
            tm.scheduleAtFixedRate(new TimerTask()
            {
                public void run()
                {
                    // Ticks run on the Timer thread, so each check is posted to the UI thread,
                    // where views can change and showPost can call into the adapter.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                        	ctr++;
                            // After 12 ticks without a result (about 12 s, since the first tick
                            // comes after 1 ms), the loader is hidden, the no-result text shown
                            // and polling stops.
                            if (ctr == 12)
                            {
                                ctr = 0;
                                progress.setVisibility(View.GONE);
                                loadingtxt.setVisibility(View.GONE);
                                search_no_result_txt.setVisibility(View.VISIBLE);
                                tm.cancel();
                            }

                            // The flag is consumed and the timer cancelled before showPost, so the
                            // same result is not shown twice.
                            if (isGetAdvFinish)
                            {
                                isGetAdvFinish = false;
                                ctr = 0;
                                tm.cancel();

                                showPost(callbackHandler);
                                progress.setVisibility(View.GONE);
                                loadingtxt.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }, 1, 1000);
        } catch (Exception e)
        {
            reportError(e, this.getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        // Returns data at once, before any page has arrived; rows reach the adapter only through
        // the callback.
        return data;
    }

    private void showPost(final AdvCallbackHandler callbackHandler)
    {
        try {
            // The page size comes from listId; the other arrays are indexed over the same range,
            // so they must hold at least as many entries.
            new_count = listId.length;

            // A page shorter than pageSize is the last one, which fixes the total: e.g. pageNumber
            // 3 with 4 rows gives AllCount = 2*10+4 = 24 and pageCount = ceil(24/10) = 3. A full
            // page leaves AllCount at its current value.
            if (new_count < pageSize)
                AllCount = (pageNumber - 1) * pageSize + new_count;

            pageCount = (int) Math.ceil((float) AllCount / pageSize);
            // Rows are shown only when the page is non-empty and AllCount covers it; with AllCount
            // at 0, a full first page fails 10 <= 0 and the no-result text appears instead.
            if (new_count > 0 && new_count <= AllCount) {
                adv_search_title_txt.setText(searchTitle+" (" + AllCount+" )");
                final List<AdvRowItem> newPage = new ArrayList<>(new_count);
                for (int i = 0; i < new_count; i++)
                {
                    newPage.add(new AdvRowItem(listId[i], listTitle[i], listContent[i], listImageUrl[i], listType[i], listLink[i], listStatus[i], listDate[i]));
                }

                callbackHandler.onNewPage(newPage);
                // Advanced only after a page is shown, so an empty page leaves the number
                // unchanged for the next request.
                pageNumber++;
                // Draws attention to the search button with a one-second shake after a two-second
                // delay.
                YoYo.with(Techniques.Shake).duration(1000).delay(2000).repeat(1).playOn(findViewById(R.id.adv_search_ripple));
            } else {
                search_no_result_txt.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            reportError(e, this.getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Cancels the poll timer held in tm, if a search has started one, so no tick touches this
     * activity's views after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        // A page still being polled is left alone once the screen is gone.
        if (tm != null) tm.cancel();
        super.onDestroy();
    }

    protected void reportError(Exception e, String location)
    {
        // Sends the exception message and the caller's location label to the error-report task,
        // using the application context so the report is not tied to this activity.
        ErrorReportServer srv = new ErrorReportServer(getApplicationContext(), location, e.getMessage());
        srv.execute();
    }
    
    
}
