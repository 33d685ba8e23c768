/*
 * Builds the property search form, where a deal type is picked from a segmented radio group, a
 * property type, city and region from DialogClass lists, and size, price or deposit ranges from
 * RangeDialogClass, whose bounds live in static fields of MainActivity. When the view is created
 * it starts GetCityServer and polls the static isGetCityFinish flag once a second on the UI thread
 * through a Timer, giving up after ten ticks. On success it restores the last search saved in the
 * "search_setting" preferences and, when MainActivity.mTabIndex is 0, opens SearchAdvActivity at
 * once. The search button saves the form, copies its values into SearchAdvActivity's static
 * fields, then starts that activity.
 */
package ssgh.app.amlakyasami;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.valdesekamdem.library.mdtoast.MDToast;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import spencerstudios.com.bungeelib.Bungee;

import ssgh.app.amlakyasami.server.ErrorReportServer;
import ssgh.app.amlakyasami.server.GetCityServer;

public class SearchFragment extends Fragment {

    /**
     * Static references to the text fields of the latest inflated layout, rebound by each
     * onCreateView call, so they always point at the view created last.
     */
    public static TextView search_price_txt, search_shahr_txt, search_mantaghe_txt, search_rahn_txt, melk_type_txt, searchMetraz_txt;
    private MaterialRippleLayout metrazh_ripple, melk_ripple, price_ripple, shahr_ripple, mantaghe_ripple, rahn_ripple;
    private Button search_btn;
    private LinearLayout ejare_layout, kharid_layout;
    private SegmentedGroup searchMelk_type;
    /**
     * Holds the label of the checked deal-type radio button, starting empty until the first check;
     * setCat, saveSetting and getSetting compare it with the two fixed labels "خرید و فروش" and
     * "رهن و اجاره".
     */
    public static String searchType = "";
    private RelativeLayout get_city_layout;
    private ProgressBar get_city_progress;
    /**
     * Region lists for the two entries of R.array.proviance; this class creates them empty and
     * reads them but never adds to them, and element 0 of each is treated as the no-region-filter
     * entry.
     */
    public static List<String> varamin_humeList;
    public static List<String> varamin_markaziList;
    /**
     * Reset to false before GetCityServer starts and polled by the timer; nothing in this class
     * sets it to true.
     */
    public static Boolean isGetCityFinish = false;
    private NestedScrollView scroll_layout;
    private int count = 0;                  //Number of times to check IsGetCityFinish
    static Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_search, container, false);

        // Keeps the soft keyboard hidden while the form is shown, since every field is chosen
        // through dialogs rather than typed.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The static field follows the activity that shows this view. The timer below uses it to
        // post work to the UI thread.
        mActivity = getActivity();

        //declare widgets
        melk_ripple = (MaterialRippleLayout) view.findViewById(R.id.melk_type_ripple);
        metrazh_ripple = (MaterialRippleLayout) view.findViewById(R.id.metrazh_ripple);
        price_ripple = (MaterialRippleLayout) view.findViewById(R.id.gheymat_ripple);
        shahr_ripple = (MaterialRippleLayout) view.findViewById(R.id.shahr_ripple);
        mantaghe_ripple = (MaterialRippleLayout) view.findViewById(R.id.mantaghe_ripple);
        rahn_ripple = (MaterialRippleLayout) view.findViewById(R.id.rahn_ripple);
        search_btn = (Button) view.findViewById(R.id.search_btn);
        searchMelk_type = (SegmentedGroup) view.findViewById(R.id.searchMelk_type);
        melk_type_txt = (TextView) view.findViewById(R.id.melk_type_txt);
        searchMetraz_txt = (TextView) view.findViewById(R.id.searchMetraz_txt);
        search_price_txt = (TextView) view.findViewById(R.id.search_Gheymat_txt);
        search_shahr_txt = (TextView) view.findViewById(R.id.search_shahr_txt);
        search_mantaghe_txt = (TextView) view.findViewById(R.id.search_mantaghe_txt);
        search_rahn_txt = (TextView) view.findViewById(R.id.search_rahn_txt);
        get_city_layout = (RelativeLayout) view.findViewById(R.id.get_city_layout);
        scroll_layout = (NestedScrollView) view.findViewById(R.id.scroll_layout);
        get_city_progress = (ProgressBar) view.findViewById(R.id.get_city_progress);
        ejare_layout = (LinearLayout) view.findViewById(R.id.ejare_layout);
        kharid_layout = (LinearLayout) view.findViewById(R.id.kharid_layout);


        // Clears the size and price bounds every time the view is created; the deposit bounds
        // (searchRahnMin/Max) are not touched here and keep whatever they held.
        MainActivity.searchMetrazMin = "";
        MainActivity.searchMetrazMax = "";
        MainActivity.searchPriceMin = "";
        MainActivity.searchPriceMax = "";

        //add Textchanged Listener to auto update mantaghe_txt text
        search_shahr_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {

                    // A city equal to proviance[0] resets the region to the first entry of
                    // varamin_markaziList, and proviance[1] to the first of varamin_humeList; any
                    // other city text leaves the region as it is. If the matching list is still
                    // empty, get(0) throws and the exception is reported instead.
                    if (search_shahr_txt.getText().toString().equals(getResources().getStringArray(R.array.proviance)[0]))
                        search_mantaghe_txt.setText(varamin_markaziList.get(0));
                    else if (search_shahr_txt.getText().toString().equals(getResources().getStringArray(R.array.proviance)[1]))
                        search_mantaghe_txt.setText(varamin_humeList.get(0));

                } catch (Exception e) {
                    // The reported place is the class name plus the line number of the third frame
                    // of the current thread's stack, taken when the catch block runs.
                    reportError(e, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
                }
            }


        });

        // create varamin_hume and varamin_markazi arraylist
        varamin_humeList = new ArrayList<>();
        // Both lists are replaced with fresh empty lists on each onCreateView, before the city
        // request starts below.
        varamin_markaziList = new ArrayList<>();

        ((LinearLayout) view.findViewById(R.id.layout)).setWeightSum(4);

        searchMelk_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Both this fragment and SearchAdvActivity receive the same label text, and setCat
                // then shows the layout that matches it.
                searchType = ((RadioButton) view.findViewById(group.getCheckedRadioButtonId())).getText().toString();
                SearchAdvActivity.searchType = ((RadioButton) view.findViewById(group.getCheckedRadioButtonId())).getText().toString();

                setCat();
            }
        });

        //set kharid checked
        ((RadioButton) view.findViewById(R.id.kharid_radio)).setChecked(true);


        //show melk type dialog
        melk_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last argument is 0 here, 1 for the city list and 2 for the region lists.
                DialogClass dc = new DialogClass(getActivity(), Arrays.asList(getResources().getStringArray(R.array.melk)), 0);
                dc.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dc.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                dc.show();
            }

        });

        metrazh_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each range dialog gets a min list and a max list from paired string arrays plus
                // an ITEM_NAME value that differs per ripple: METRAZH, PRICE or RAHN.
                RangeDialogClass rdc = new RangeDialogClass(getActivity(), Arrays.asList(getActivity().getResources().getStringArray(R.array.metraz_min)),
                        Arrays.asList(getActivity().getResources().getStringArray(R.array.metraz_max)),
                        "حداقل متراژ (متر)", "حداکثر متراژ (متر)", RangeDialogClass.ITEM_NAME.METRAZH);
                rdc.setCancelable(true);
                rdc.show();

            }
        });

        price_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                RangeDialogClass rdc = new RangeDialogClass(getActivity(), Arrays.asList(getActivity().getResources().getStringArray(R.array.price_kol_min)),
                        Arrays.asList(getActivity().getResources().getStringArray(R.array.price_kol_max)),
                        "حداقل قیمت (تومان)", "حداکثر قیمت (تومان)", RangeDialogClass.ITEM_NAME.PRICE);
                rdc.setCancelable(true);
                rdc.show();

            }
        });

        rahn_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                RangeDialogClass rdc = new RangeDialogClass(getActivity(), Arrays.asList(getActivity().getResources().getStringArray(R.array.vadie_min)),
                        Arrays.asList(getActivity().getResources().getStringArray(R.array.vadie_max)),
                        "حداقل ودیعه (تومان)", "حداکثر ودیعه (تومان)", RangeDialogClass.ITEM_NAME.RAHN);
                rdc.setCancelable(true);
                rdc.show();

            }
        });

        shahr_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogClass dc = new DialogClass(getActivity(), Arrays.asList(getActivity().getResources().getStringArray(R.array.proviance)), 1);
                dc.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dc.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                dc.setCancelable(true);
                dc.show();

            }
        });

        mantaghe_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // A region can only be chosen after a city; a city that matches neither
                    // proviance entry opens no dialog at all.
                    if (search_shahr_txt.getText().toString().equals("انتخاب نمایید")) {

                        MDToast mdToast = MDToast.makeText(getActivity(), "لطفا ابتدا شهر را انتخاب نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING);
                        mdToast.show();

                    } else if (search_shahr_txt.getText().toString().equals(getResources().getStringArray(R.array.proviance)[0])) {

                        DialogClass dc = new DialogClass(getActivity(), varamin_markaziList, 2);
                        dc.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dc.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        dc.setCancelable(true);
                        dc.show();

                    } else if (search_shahr_txt.getText().toString().equals(getResources().getStringArray(R.array.proviance)[1])) {

                        DialogClass dc = new DialogClass(getActivity(), varamin_humeList, 2);
                        dc.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dc.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        dc.setCancelable(true);
                        dc.show();

                    }
                } catch (Exception e) {
                    reportError(e, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
                }

            }

        });

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // Only the property type is required; the other fields may stay at their
                    // placeholder and are sent as empty strings by getSearchParameters.
                    if (melk_type_txt.getText().toString().equals("انتخاب نمایید")) {

                        MDToast mdToast = MDToast.makeText(getActivity(), "نوع ملک انتخاب نشده است", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING);
                        mdToast.show();

                    } else {


                        // Saving comes first so the next launch can restore this search through
                        // getSetting.
                        saveSetting();

                        //fill search parameters
                        getSearchParameters();

                        Intent i = new Intent(getActivity(), SearchAdvActivity.class);
                        // getSetting opens SearchAdvActivity automatically only while mTabIndex is
                        // 0.
                        MainActivity.mTabIndex = 0;
                        // The title needs SearchAdvActivity.searchType, set by the radio listener,
                        // and searchMelk, set by getSearchParameters just above, so the order of
                        // these calls matters.
                        SearchAdvActivity.searchTitle = SearchAdvActivity.searchType + " " + SearchAdvActivity.searchMelk;
                        startActivity(i);
                        Bungee.slideRight(getActivity());

                    }
                } catch (Exception e) {
                    reportError(e, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
                }
            }

        });

        // Without a host activity there is no context for the request or the polling, so only the
        // bare view is returned.
        if (getActivity() == null) return view;

        get_city_progress.setVisibility(View.VISIBLE);
        get_city_layout.setVisibility(View.VISIBLE);
        get_city_progress.animate();
        // The flag is cleared before the request starts so that a true value left from an earlier
        // load cannot end the polling on its first tick.
        isGetCityFinish = false;
        new GetCityServer(getActivity()).execute();

        // poll once a second until the cities are loaded or 10 checks have passed
        final Timer tm = new Timer();
        // With a 1 ms delay and a 1000 ms period, ticks land at about 0 s, 1 s, 2 s and so on, and
        // the tenth tick (about 9 s) hides the loader and cancels. Both checks run on every tick,
        // so a flag that turns true on the tenth tick still triggers getSetting. Only getSetting
        // makes scroll_layout visible.
        tm.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                // TimerTask runs on a background thread, and views may only be changed on the UI
                // thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The count is a field of this fragment, not of the task, so it is shared
                        // across all ticks.
                        count++;

                        if (count == 10) {
                            get_city_progress.setVisibility(View.GONE);
                            get_city_layout.setVisibility(View.GONE);
                            tm.cancel();
                        }

                        if (isGetCityFinish) {
                            get_city_progress.setVisibility(View.GONE);
                            get_city_layout.setVisibility(View.GONE);

                            // The restore waits for the city load, so the region lists exist when
                            // the restored city text fires the watcher.
                            getSetting(view);
                            tm.cancel();
                        }

                    }
                });

            }
        }, 1, 1000);

        return view;
    }

    /**
     * Persists the current form; the price keys are written only for the "خرید و فروش" type and
     * the deposit keys only for "رهن و اجاره", so the keys of the other type keep their earlier
     * saved values.
     */
    private void saveSetting() {

        try {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("search_setting", Context.MODE_PRIVATE).edit();
            editor.putBoolean("search_saved", true);
            editor.putString("search_type", searchType);
            editor.putString("melk_type", melk_type_txt.getText().toString());
            editor.putString("shahr", search_shahr_txt.getText().toString());
            editor.putString("mantaghe", search_mantaghe_txt.getText().toString());
            editor.putString("metrazh", searchMetraz_txt.getText().toString());
            editor.putString("metrazh_min", MainActivity.searchMetrazMin);
            editor.putString("metrazh_max", MainActivity.searchMetrazMax);

            if (searchType.equals("خرید و فروش")) {

                editor.putString("price", search_price_txt.getText().toString());
                editor.putString("price_min", MainActivity.searchPriceMin);
                editor.putString("price_max", MainActivity.searchPriceMax);

            } else if (searchType.equals("رهن و اجاره")) {

                editor.putString("rahn", search_rahn_txt.getText().toString());
                editor.putString("rahn_min", MainActivity.searchRahnMin);
                editor.putString("rahn_max", MainActivity.searchRahnMax);
            }

            // commit writes synchronously before the search activity is started.
            editor.commit();
        } catch (Exception e) {
            reportError(e, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }

    /**
     * Restores a saved search, then makes the form visible.
     */
    private void getSetting(View view) {

        // Any exception skips the rest of the restore, including making scroll_layout visible.
        try {

            SharedPreferences prefs = getActivity().getSharedPreferences("search_setting", Context.MODE_PRIVATE);
            // Nothing is restored until saveSetting has stored "search_saved" at least once; the
            // form is still shown below.
            if (prefs.getBoolean("search_saved", false)) {
                melk_type_txt.setText(prefs.getString("melk_type", "").equals("انتخاب نمایید") ? "انتخاب نمایید" : prefs.getString("melk_type", ""));

                if (prefs.getString("search_type", "").equals("خرید و فروش")) {

                    // The bounds are restored before the radio button is checked; checking it
                    // fires the listener, which sets searchType and runs setCat.
                    MainActivity.searchPriceMin = prefs.getString("price_min", "");
                    MainActivity.searchPriceMax = prefs.getString("price_max", "");

                    ((RadioButton) view.findViewById(R.id.kharid_radio)).setChecked(true);
                    search_price_txt.setText(prefs.getString("price", ""));

                } else if (prefs.getString("search_type", "").equals("رهن و اجاره")) {

                    MainActivity.searchRahnMin = prefs.getString("rahn_min", "");
                    MainActivity.searchRahnMax = prefs.getString("rahn_max", "");

                    ((RadioButton) view.findViewById(R.id.ejare_radio)).setChecked(true);
                    search_rahn_txt.setText(prefs.getString("rahn", ""));
                }

                searchMetraz_txt.setText(prefs.getString("metrazh", ""));
                // Setting the city fires the watcher, which overwrites the region with the first
                // list entry; the next line puts the saved region back afterward.
                search_shahr_txt.setText(prefs.getString("shahr", ""));
                search_mantaghe_txt.setText(prefs.getString("mantaghe", ""));

                MainActivity.searchMetrazMin = prefs.getString("metrazh_min", "");
                MainActivity.searchMetrazMax = prefs.getString("metrazh_max", "");

                // When the tab index is 0, the restored search runs at once with the same steps as
                // the search button, without saving again.
                if (MainActivity.mTabIndex == 0) {

                    getSearchParameters();

                    Intent i = new Intent(getActivity(), SearchAdvActivity.class);
                    MainActivity.mTabIndex = 0;
                    SearchAdvActivity.searchTitle = SearchAdvActivity.searchType + " " + SearchAdvActivity.searchMelk;
                    startActivity(i);
                    Bungee.slideRight(getActivity());

                }

            }
            // Reached both after a restore and when nothing was saved, so the form appears in
            // either case once loading succeeds.
            scroll_layout.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            reportError(e, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }

    public void setCat() {

        // A searchType that matches neither label, such as the initial empty string, leaves both
        // layouts' visibility unchanged.
        if (searchType.equals("خرید و فروش")) {

            ejare_layout.setVisibility(View.GONE);
            kharid_layout.setVisibility(View.VISIBLE);

        } else if (searchType.equals("رهن و اجاره")) {

            ejare_layout.setVisibility(View.VISIBLE);
            kharid_layout.setVisibility(View.GONE);

        }

    }

    /**
     * Turns the form into SearchAdvActivity's static search fields, sending an empty string
     * wherever a field still shows its placeholder.
     */
    private void getSearchParameters() {

        try {

            // varaible initiation Code
            if (!melk_type_txt.getText().toString().equals("انتخاب نمایید")) {

                SearchAdvActivity.searchMelk = melk_type_txt.getText().toString();

            } else {

                SearchAdvActivity.searchMelk = "";
            }

            if (!search_shahr_txt.getText().toString().equals("انتخاب نمایید")) {

                SearchAdvActivity.searchCity = search_shahr_txt.getText().toString();

            } else {

                SearchAdvActivity.searchCity = "";

            }


            // "همه مناطق" or the first entry of either list means no region filter, so an empty
            // string is sent. An empty list has no first entry.
            if (!search_mantaghe_txt.getText().toString().equals("همه مناطق") && varamin_humeList.indexOf(search_mantaghe_txt.getText().toString()) != 0 && varamin_markaziList.indexOf(search_mantaghe_txt.getText().toString()) != 0) {

                // indexOf returns -1 for a value that is not in a list, which passes the check. A
                // region at index 3 of varamin_markaziList is sent as is, while one at index 0 is
                // cleared.
                SearchAdvActivity.searchMantaghe = search_mantaghe_txt.getText().toString();

            } else {

                SearchAdvActivity.searchMantaghe = "";

            }
            // Only the size and price bounds are copied here; the deposit bounds are not written
            // to SearchAdvActivity by this method.
            SearchAdvActivity.searchMetrazMin = MainActivity.searchMetrazMin;
            SearchAdvActivity.searchMetrazMax = MainActivity.searchMetrazMax;

            SearchAdvActivity.searchPriceMin = MainActivity.searchPriceMin;
            SearchAdvActivity.searchPriceMax = MainActivity.searchPriceMax;

        } catch (Exception e) {
            reportError(e, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }

    // Exception Method
    protected void reportError(Exception e, String exceptionPlace) {

        // Sends the place string and the exception message through ErrorReportServer, started with
        // execute.
        ErrorReportServer errorRequest = new ErrorReportServer(getActivity(),

                exceptionPlace, e.getMessage());
        errorRequest.execute();

    }


}
