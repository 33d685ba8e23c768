/*
 * Lists the user's saved adverts. onCreate sets up an empty recycler list, clears the shared
 * static result arrays, reads the saved ids from FavoritePreferences and passes them to getPosts.
 * getPosts starts a GetFavoriteAdvServer task and polls once a second on the UI thread. When the
 * static isGetAdvFinish flag turns true, the poll hides the loader and showPost turns the parallel
 * static arrays into AdvRowItem rows. The arrays and the flag are static, so every instance of
 * this activity shares them.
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
import android.widget.TextView;

import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ssgh.app.amlakyasami.adapter.AdvRecyclerViewAdapter;
import ssgh.app.amlakyasami.model.AdvRowItem;
import ssgh.app.amlakyasami.server.ErrorReportServer;
import ssgh.app.amlakyasami.server.GetFavoriteAdvServer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FavoriteActivity extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Polled by the timer in getPosts. This class only sets it to false, so a true value signals
     * that a load has finished.
     */
    public static Boolean isGetAdvFinish = false;
    /**
     * Parallel arrays: index i of each one describes the same advert, and showPost reads all eight
     * at every index below listId.length.
     */
    public static String listId[] ,listContent[],listDate[],listType[],listImageUrl[] , listTitle[] ,listStatus[],listLink[];;
    private MKLoader progress;
    /**
     * Counts timer ticks since the current getPosts began. It goes back to 0 on timeout or when
     * the load completes.
     */
    private int ctr = 0;
    /**
     * Number of adverts in the last showPost run, taken from listId.length.
     */
    public static int new_count=0;
    private RecyclerView recyclerView;
    private List<AdvRowItem> data;
    private AdvRecyclerViewAdapter adapter;
    public static int VIEW_TYPE_VERTICAL = 1;
    /**
     * Layout choice copied into the adapter in onCreate. Only the vertical value 1 is defined
     * here.
     */
    public static int VIEW_TYPE=VIEW_TYPE_VERTICAL;
    private FavoritePreferences favoritePreferences ;
    private TextView loadingtxt;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setTitle("نشان شده ها");
        setContentView(R.layout.activity_favorite);

        progress = ( MKLoader )findViewById( R.id.fav_progress_bar );
        loadingtxt = (TextView)findViewById(R.id.favorit_loadingtxt);

        recyclerView = (RecyclerView) findViewById(R.id.favorite_adv_Rv);
        toolbar = (Toolbar) findViewById(R.id.back_toolbar);
        setSupportActionBar(toolbar);

        data = new ArrayList<>();
        // The adapter holds this same list object, so rows that showPost adds to data reach the
        // screen without building a new adapter.
        adapter = new AdvRecyclerViewAdapter(getApplicationContext(), data);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        try {
            // One chained assignment sets both the activity's static field and the adapter's field
            // to 1.
            adapter.VIEW_TYPE=VIEW_TYPE = VIEW_TYPE_VERTICAL;
            // Empty arrays mean showPost reports "no favourites" unless the arrays are replaced
            // before the flag is set. They also drop any results kept in these statics from an
            // earlier visit.
            listId = new String[0];
            listContent = new String[0];
            listDate = new String[0];
            listType = new String[0];
            listImageUrl = new String[0];
            listTitle = new String[0];

            listStatus = new String[0];
            listLink = new String[0];

            new_count = 0;
        }catch(Exception e){
            reportError(e,getClass().getSimpleName()+" Line "+ Thread.currentThread().getStackTrace()[2].getLineNumber());
        }


        // getPost returns null when nothing was ever saved, and that null is handed straight to
        // the server task.
        favoritePreferences = new FavoritePreferences();
        getPosts(favoritePreferences.getPost(getApplicationContext()));



    }

    private void getPosts(ArrayList<String> fav_posts) {
       ctr=0;
        try {
            progress.setVisibility(View.VISIBLE);
            progress.animate();
            // A load from an earlier visit that finished after its time limit is not this one.
            isGetAdvFinish = false;
            // The task runs in the background. Its results reach this activity only through the
            // static arrays and the flag.
            new GetFavoriteAdvServer(getApplicationContext(), fav_posts).execute();
            Timer tm = new Timer();
            // The first tick comes after 1 ms, then every 1000 ms. Each tick moves to the UI
            // thread because it touches views and the list.
            tm.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ctr++;
                            // Gives up after 30 ticks (about 30 seconds) by hiding the loader and
                            // text, without calling showPost, so nothing is listed.
                            if (ctr == 30) {
                                ctr=0;
                                progress.setVisibility(View.GONE);
                                loadingtxt.setVisibility(View.GONE);
                                tm.cancel();
                            }
                            // This is checked on the same tick as the timeout, so a finish flag
                            // seen on tick 30 still shows the posts.
                            if(isGetAdvFinish){
                                isGetAdvFinish=false;
                                ctr=0;
                                tm.cancel();
                                progress.setVisibility(View.GONE);
                                loadingtxt.setVisibility(View.GONE);
                                showPost();
                            }
                        }
                    });
                }
            }, 1, 1000);


        }catch(Exception e){

        }

    }

    private void showPost() {
        try {
            // Rebuilt on each call from the arrays' current length.
            new_count = listId.length;
            if(new_count>0) {
                List<AdvRowItem> items = new ArrayList<>(new_count);
                // Builds one row per id. For example, a listId of length 3 needs the other seven
                // arrays to hold at least 3 entries too; otherwise the exception is caught below
                // and reported.
                for (int i = 0; i < new_count; i++) {
                    items.add(new AdvRowItem(listId[i], listTitle[i], listContent[i], listImageUrl[i], listType[i],listLink[i],listStatus[i],listDate[i]));
                }
                data.addAll(items);
                // Setting the same adapter again makes the RecyclerView drop its views and bind
                // every row in data afresh.
                recyclerView.setAdapter(adapter);
            }
            else{
                // An empty result reuses the loading label to show the "none saved" message.
                loadingtxt.setVisibility(View.VISIBLE);
                loadingtxt.setText("هیچ آگهی نشان شده ای وجود ندارد");


            }
        }catch(Exception e){
            reportError(e,getClass().getSimpleName()+" Line "+ Thread.currentThread().getStackTrace()[2].getLineNumber());

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.back) {
            try {

                // Closes this screen; super's handling of the item still runs afterwards.
                finish();
            }catch(Exception e){
                reportError(e,getClass().getSimpleName()+" Line "+ Thread.currentThread().getStackTrace()[2].getLineNumber());

            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the exception's message and a location label to ErrorReportServer as a background
     * task. Nothing is shown to the user.
     */
    protected void reportError(Exception e,String location) {
        ErrorReportServer errorReportServer  = new ErrorReportServer(FavoriteActivity.this,location,e.getMessage());
        errorReportServer.execute();
    }

}
