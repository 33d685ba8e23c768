/*
 * Shows the user's own ads as a paged list that loads more as the user scrolls. onCreate resets
 * the shared static state and calls loadPage. loadPage calls getPosts, which starts a
 * GetMyAdvServer request for pageNumber and then polls isGetAdvFinish once a second on the UI
 * thread. When the flag is set, showPost builds rows from the static arrays and passes them to the
 * callback, which adds them to the adapter, and then pageNumber moves on. The scroll listener
 * calls loadPage again at the bottom of the list while the adapter is not refreshing and
 * lastPageReached is false.
 */
package ssgh.app.amlakyasami;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.rdo.endlessrecyclerviewadapter.EndlessRecyclerViewScrollListener;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ssgh.app.amlakyasami.adapter.MyAdvRecyclerViewAdapter;
import ssgh.app.amlakyasami.model.AdvRowItem;
import ssgh.app.amlakyasami.server.ErrorReportServer;
import ssgh.app.amlakyasami.server.GetMyAdvServer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lists the user's own ads one page at a time. showPost turns the static arrays and AllCount
 * into rows, and it expects them to be filled before isGetAdvFinish becomes true.
 */
public class MyAdvActivity extends AppCompatActivity {

    /**
     * The list handed to the adapter at construction; getPosts returns this same list.
     */
    private List<AdvRowItem> data;
    private MyAdvRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;
    private MKLoader progress;
    private Toolbar toolbar;
    private TextView myadv_no_result_txt, loadingtxt;
    /**
     * These are parallel arrays, where index i in all eight describes one ad. showPost reads up
     * to listId.length, so every other array must be at least that long.
     */
    public static String[] listId, listContent, listDate ,listType ,listImageUrl,listTitle,listStatus,listLink;
    /**
     * This is set to true from outside when a request has finished. The poller in getPosts
     * resets it to false once it has used the result.
     */
    public static Boolean isGetAdvFinish = false;
    /**
     * pageCount is recomputed in showPost from AllCount and pageSize.
     */
    public static int AllCount = 0, pageCount = 0, pageSize = 10, VIEW_TYPE_VERTICAL = 1, VIEW_TYPE = VIEW_TYPE_VERTICAL;
    /**
     * ctr counts poll ticks for the current request. new_count holds the row count of the last
     * page. pageNumber is the next page to request: it starts at 1 and grows only after a page
     * yields rows.
     */
    private int ctr = 0,new_count = 0,pageNumber=1;
    /**
     * Timer of the latest request; each getPosts call replaces it, and onDestroy cancels whichever
     * one is current.
     */
    private Timer tm;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        // A page still being polled is left alone once the screen is gone.
        if (tm != null) tm.cancel();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        super.onCreate(savedInstanceState);
        getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setTitle("آگهی های من");
        setContentView(R.layout.activity_my_adv);
        recyclerView = (RecyclerView) findViewById(R.id.myAdvRv);
        progress = (MKLoader) findViewById(R.id.myAdvProgress_Bar);
        myadv_no_result_txt = (TextView) findViewById(R.id.myadv_no_result_txt);
        loadingtxt = (TextView) findViewById(R.id.myAdvLoadingtxt);
        toolbar = (Toolbar) findViewById(R.id.back_toolbar);
        myadv_no_result_txt.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        data = new ArrayList<>();
        adapter = new MyAdvRecyclerViewAdapter(getApplicationContext(), data);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        // onScrolledToBottom adds the adapter's loading row before asking for the next page;
        // endlessScrollEnabled decides whether that call happens at all.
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
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        try {
            getApplicationContext().getResources().getDrawable(R.mipmap.list);
            adapter.VIEW_TYPE = VIEW_TYPE = VIEW_TYPE_VERTICAL;

            // The arrays and the flag are static and outlive the previous instance, so they are
            // reset here to stop stale rows or a late answer from an earlier visit being shown.
            isGetAdvFinish = false;
            listId = new String[0];
            listContent = new String[0];
            listDate = new String[0];
            listType = new String[0];
            listImageUrl = new String[0];
            listTitle = new String[0];
            listStatus = new String[0];
            listLink = new String[0];
            pageNumber=1;
            new_count=0;


        } catch (Exception e) {
            reportError(e, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        // The loader stays visible until the poller hides it, either on a result or after 30
        // ticks.
        progress.setVisibility(View.VISIBLE);
        progress.animate();
        loadPage();
    }

    /**
     * Example: AllCount 23 with pageSize 10 gives pageCount 3, so after three pages pageNumber is
     * 4 and this returns true. While pageCount is still 0, before any showPost, it returns true
     * from the start and endless scrolling stays off.
     */
    public boolean lastPageReached() {
        return pageNumber > pageCount;
    }

    /**
     * Each call starts one request for the current pageNumber, and the callback adds the built
     * rows to the adapter as a new page.
     */
    private void loadPage() {
        getPosts(new MyAdvCallbackHandler<AdvRowItem>() {
            @Override
            public void onNewPage(List<AdvRowItem> newItems) {
                adapter.addNewPage(newItems);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.back) {
            try
            {
                finish();
            }
            catch (Exception e)
            {
                reportError(e, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * ctr is reset so that each request gets its own 30 ticks. The returned list is the one the
     * adapter already holds, returned at once before any row of this page arrives.
     */
    private List<AdvRowItem> getPosts(final MyAdvCallbackHandler callbackHandler) {

        ctr = 0;
        try {
            GetMyAdvServer getMyAdvServer = new GetMyAdvServer(getApplicationContext(),pageNumber);
            getMyAdvServer.execute();
            // poll the request result once a second, giving up after 30 ticks
            tm = new Timer();
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the views, ctr and the callback
                    // are all touched through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ctr++;
                            // After 30 ticks (about 30 s) with no result, polling stops and, while
                            // no page has been shown, the no-result text is shown.
                            if (ctr == 30) {
                                ctr = 0;
                                progress.setVisibility(View.GONE);
                                loadingtxt.setVisibility(View.GONE);
                                if (pageNumber == 1) myadv_no_result_txt.setVisibility(View.VISIBLE);
                                tm.cancel();
                            }
                            // This check runs after the timeout check in the same tick, so a
                            // result seen on tick 30 is still shown.
                            if (isGetAdvFinish) {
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
            };
            // The first tick comes after 1 ms and then every 1000 ms; the delay is measured from
            // the start of each period, not from the end of the last run.
            tm.scheduleAtFixedRate(tt, 1,1000);
        } catch (Exception e) {
            reportError(e, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        return data;
    }

    private void showPost(final MyAdvCallbackHandler callbackHandler)  {

        try
        {
            // The float cast keeps the fraction: 23 / 10f is 2.3, and ceil gives 3. Integer
            // division would give 2 and drop the last partial page.
            pageCount = (int) Math.ceil((float) AllCount / pageSize);
            new_count = listId.length;

            // A page is used only if it has rows and no more rows than AllCount. With AllCount 0
            // or empty arrays, the no-result text is shown and pageNumber stays the same.
            if (new_count > 0 && new_count <= AllCount) {

                List<AdvRowItem> newItems = new ArrayList<>(new_count);
                for (int i = 0; i < new_count; i++) {
                    // The constructor takes id, title, content, image URL, type, link, status,
                    // date, which is not the order the arrays are declared in.
                    newItems.add(new AdvRowItem(listId[i],listTitle[i],listContent[i],listImageUrl[i],listType[i],listLink[i],listStatus[i],listDate[i]));
                }
                callbackHandler.onNewPage(newItems);
                // The page number moves on only after rows were delivered, so an empty or rejected
                // answer leaves the same page to be requested again.
                pageNumber++;
            } else {
                myadv_no_result_txt.setVisibility(View.VISIBLE);
            }

        }
        catch (Exception e)
        {
            reportError(e, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }

    /**
     * Sends the location label and the exception message through a new ErrorReportServer tied to
     * this activity.
     */
    protected void reportError(Exception e, String where) {
        new ErrorReportServer(this, where, e.getMessage()).execute();
    }
}
