/*
 * Hosts a four-tab screen where a ViewPager of search, add, request and profile fragments is
 * linked to a TabLayout whose tabs use custom text views with tinted top icons. Position i in the
 * adapter, in mFragmentTitles and in imageResId must all describe the same page. Selecting a tab
 * clears the shared search ranges, restyles it in the accent colour with the larger icon and
 * copies its title into the toolbar; unselecting reverts the colour, icon size and font. The range
 * lists and filter values are public and static, so they outlive the activity and any code in the
 * process can read them.
 */
package ssgh.app.amlakyasami;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import spencerstudios.com.bungeelib.Bungee;

import ssgh.app.amlakyasami.adapter.ViewPagerAdapter;
import ssgh.app.amlakyasami.server.ErrorReportServer;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity{

    /**
     * Static, so the last selected tab survives this activity being finished and recreated in the
     * same process; onCreate restores it through setCurrentTab.
     */
    public static int mTabIndex=0;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private final List<String> mFragmentTitles=Arrays.asList("جستجوی ملک","ثبت ملک","تقاضای ملک","موارد بیشتر");
    private int [] imageResId = {
            R.drawable.ic_search_house,
            R.drawable.ic_add_house,
            R.drawable.ic_req_file,
            R.drawable.ic_moreindicator};

    /**
     * These go straight to Drawable.setBounds, so they are raw pixels, not dp.
     */
    private static int tabSelectIconSise=65,tabUnSelectIconSise=55;

    /**
     * Both metraz lists hold the same 14 values, starting at "0".
     */
    public static String [] metraz_min ={"0","50","60","70","85","100","120","150","170","200","250","300","345","400"};
    public static String [] metraz_max ={"0","50","60","70","85","100","120","150","170","200","250","300","345","400"};
    /**
     * price_min has 18 entries and price_max 17, with price_max[i] equal to price_min[i+1]; for
     * example, price_max[0] and price_min[1] are both "50000000".
     */
    public static String [] price_min  ={"0","50000000","100000000","150000000","200000000","300000000","400000000","500000000","600000000","700000000","800000000","1000000000","1500000000","2000000000","2500000000","3000000000","4000000000","5000000000"};
    public static String [] price_max  ={"50000000","100000000","150000000","200000000","300000000","400000000","500000000","600000000","700000000","800000000","1000000000","1500000000","2000000000","2500000000","3000000000","4000000000","5000000000"};
    /**
     * The same offset holds here: rahn_min has 20 entries, rahn_max has 19, and rahn_max[i] equals
     * rahn_min[i+1].
     */
    public static String [] rahn_min   ={"0","20000000","40000000","60000000","80000000","100000000","150000000","200000000","300000000","400000000","600000000","1000000000","1500000000","2000000000","2500000000","3000000000","4000000000","5000000000","6000000000","8000000000"};
    public static String [] rahn_max   ={"20000000","40000000","60000000","80000000","100000000","150000000","200000000","300000000","400000000","600000000","1000000000","1500000000","2000000000","2500000000","3000000000","4000000000","5000000000","6000000000","8000000000"};
    /**
     * Every tab selection resets all six to empty through clearRanges.
     */
    public static String searchPriceMin="",searchPriceMax="",searchRahnMin="",searchRahnMax="",searchMetrazMax="",searchMetrazMin="";

    private TextView main_title_txt;
    private Button main_back_btn;
    SharedPreferences sp;

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        Bungee.slideLeft(this);
        this.finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call and the fullscreen
        // flags come before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Forces right-to-left layout on the whole window, whatever the device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/IRANSansMobile(FaNum).ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        main_back_btn=(Button)findViewById(R.id.add_adv_btn);
        Typeface tp_bold = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile(FaNum)_Bold.ttf");
        main_title_txt=(TextView) findViewById(R.id.main_title_txt);

        main_back_btn.setTypeface(tp_bold);
        main_title_txt.setTypeface(tp_bold);

        // The on-screen button runs the same back handling as the system key, including the slide
        // animation.
        main_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

           tabSetup();
    }

    private void tabSetup()
    {
        // Initiate the Tabs
        viewPager = (ViewPager) findViewById(R.id.pager);
        ViewPagerAdapter adapter=new ViewPagerAdapter(getSupportFragmentManager(),this);
        // The order of these calls fixes page positions 0 to 3, which the titles, the icons and
        // the position 3 check in onTabSelected rely on.
        adapter.addFragment(new SearchFragment(), mFragmentTitles.get(0));
        adapter.addFragment(new AddAdvFragment(), mFragmentTitles.get(1));
        adapter.addFragment(new RequestFragment(),mFragmentTitles.get(2));
        adapter.addFragment(new ProfileFragment(),mFragmentTitles.get(3));
        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        // setupWithViewPager builds the tabs from the adapter, so getTabAt(0..3) returns tabs only
        // after this call, and custom views must be set afterwards.
        tabLayout.setupWithViewPager(viewPager);

        TextView textView1 = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab,null);
        textView1.setText(mFragmentTitles.get(0));

        setTextViewDrawableColor(0,textView1,R.color.secondary_text,tabUnSelectIconSise);
        tabLayout.getTabAt(0).setCustomView(textView1);

        TextView textView2 = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab,null);
        textView2.setText(mFragmentTitles.get(1));
        setTextViewDrawableColor(1,textView2,R.color.secondary_text,tabUnSelectIconSise);
        tabLayout.getTabAt(1).setCustomView(textView2);

        TextView textView3 = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab,null);
        textView3.setText(mFragmentTitles.get(2));
        setTextViewDrawableColor(2,textView3,R.color.secondary_text,tabUnSelectIconSise);
        tabLayout.getTabAt(2).setCustomView(textView3);

        TextView textView4 = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab,null);
        textView4.setText(mFragmentTitles.get(3));
        setTextViewDrawableColor(3,textView4,R.color.secondary_text,tabUnSelectIconSise);
        tabLayout.getTabAt(3).setCustomView(textView4);

        //set selected tab color
        setCurrentTab(mTabIndex);

        // The listener is attached after setCurrentTab, so the initial selection never reaches
        // onTabSelected; setCurrentTab styles that tab itself.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tabs drops any range filter chosen under the previous tab.
                clearRanges();
                viewPager.setCurrentItem(tab.getPosition());
                mTabIndex=tab.getPosition();
                TextView textView=(TextView)tab.getCustomView();
                textView.setTextColor(getResources().getColor(R.color.colorAccent));
                setTextViewDrawableColor(tab.getPosition(),textView,R.color.colorAccent,tabSelectIconSise);

                Typeface tp_bold = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile(FaNum)_Bold.ttf");
                textView.setTypeface(tp_bold, Typeface.BOLD);

                main_title_txt.setText(mFragmentTitles.get(mTabIndex));
                // Selecting position 3 resets SearchAdvActivity.pageCount to 0.
                if( tab.getPosition()==3)
                    SearchAdvActivity.pageCount=0;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView=(TextView)tab.getCustomView();
                textView.setTextColor(getResources().getColor(R.color.secondary_text));
                setTextViewDrawableColor(tab.getPosition(),textView,R.color.secondary_text,tabUnSelectIconSise);

                Typeface tp_regular = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile(FaNum).ttf");
                textView.setTypeface(tp_regular);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results arrive at the activity, and each fragment the manager lists gets the
        // same result; the null check covers a manager that returns no list.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /** Drops the price, rahn and metraz range filters. */
    public static void clearRanges() {
        searchRahnMax="";searchRahnMin="";searchPriceMax="";searchPriceMin="";searchMetrazMax="";searchMetrazMin="";
    }

    /**
     * Moves both the pager and the tab bar to the index and applies the selected style by hand,
     * since no tab listener exists yet when onCreate calls this.
     */
    private void setCurrentTab(int tabIndex){

        viewPager.setCurrentItem(tabIndex);
        tabLayout.getTabAt(mTabIndex).select();
        TextView textView=(TextView) tabLayout.getTabAt(tabIndex).getCustomView();
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        setTextViewDrawableColor(tabIndex,textView,R.color.colorAccent,tabSelectIconSise);

        Typeface tp_bold = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile(FaNum)_Bold.ttf");
        textView.setTypeface(tp_bold, Typeface.BOLD);
        main_title_txt.setText(""+mFragmentTitles.get(tabIndex));
    }

    private void setTextViewDrawableColor(int index, TextView textView, int colorID,int size) {
        // index selects the icon from imageResId, so it must be 0 to 3.
        Drawable drawable = getApplicationContext().getResources().getDrawable(imageResId[index]);
        // setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws with the bounds
        // already set, so the square size-by-size bounds decide the icon's size.
        drawable.setBounds(0, 0, size, size);
        textView.setCompoundDrawables(null, drawable, null, null);
        Drawable[] drawables = textView.getCompoundDrawables();
        // Only the top slot is non-null after the call above, so this tints just that icon; SRC_IN
        // keeps the icon's shape and fills it with the colour of colorID.
        for (Drawable dr:drawables)
        {
            if(dr!=null)
                dr.setColorFilter(new PorterDuffColorFilter(getResources().getColor(colorID), PorterDuff.Mode.SRC_IN));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    protected void reportError(Exception ex, String caller)
    {

        // The exception message passed here can be null for exceptions created without one.
        new ErrorReportServer(MainActivity.this,caller,ex.getMessage()).execute();
    }

}
