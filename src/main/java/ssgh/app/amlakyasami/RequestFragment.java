/*
 * Runs a screen for setting up a saved property request: deal type, property type, city, region,
 * and ranges for area, price or deposit. initView wires each row to a picker dialog and keeps the
 * purchase and rent panels in step with the checked deal type through the static setCat.
 * onCreateView restores any saved request from the "request_setting" preferences, starts
 * GetCityServer, and polls the isGetCityFinish flag once a second. Submitting checks the type and
 * city, writes the shown texts and the MainActivity range values to the same preferences, and
 * starts RequestService; removing stops that service, clears the saved flag and resets the fields.
 * Many views and lists are public static, so they are reachable without an instance and hold the
 * views of whichever instance last ran initView.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.valdesekamdem.library.mdtoast.MDToast;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ssgh.app.amlakyasami.server.ErrorReportServer;
import ssgh.app.amlakyasami.server.GetCityServer;

public class RequestFragment extends Fragment {
    private static Button request_btn, remove_request_btn;
    public static String res = "";
    public static LinearLayout ejare_cv, kharid_cv;
    /**
     * Region names for the first and second entries of R.array.proviance. onCreateView replaces
     * both with empty lists only after it has started GetCityServer, so nothing put into them
     * before that point survives a new view.
     */
    public static List<String> varamin_markaziList, varamin_humeList;
    /**
     * The polling timer in onCreateView cancels itself once this is true; this class only reads
     * it.
     */
    public static Boolean isGetCityFinish = false;
    public static TextView request_melk_type_txt, request_shahr_txt, request_mantaghe_txt, request_metraz_txt,
            request_price_txt, request_rahn_txt, request_ejare_txt;
    private MaterialRippleLayout melk_type_ripple, request_shahr_ripple, request_mantaghe_ripple,
            request_metrazh_ripple, request_gheymat_ripple, request_rahn_ripple, request_ejare_ripple;
    private SegmentedGroup request_melk_type;
    /**
     * Holds the label text of the checked deal-type radio button. setCat and saveRequest compare
     * it with the two deal-type labels, so any other value changes no panel and saves neither
     * price nor deposit.
     */
    public static String requestType = "";
    static Activity mActivity;
    /**
     * Tick counter for the polling timer; it is only changed inside runOnUiThread, so it is never
     * touched from the timer thread.
     */
    private int count = 0;

    public RequestFragment() {
        // Required empty public constructor
    }

    /**
     * Shows the purchase panel for the sale label and the rent panel for the rent label. Any other
     * requestType, including the initial empty string, leaves both panels as they are. Because it
     * is static and uses the static panels, it needs initView to have run first.
     */
    public static void setCat() {
        if (requestType.equals("خرید و فروش")) {
            RequestFragment.ejare_cv.setVisibility(View.GONE);
            RequestFragment.kharid_cv.setVisibility(View.VISIBLE);
        } else if (requestType.equals("رهن و اجاره")) {
            RequestFragment.ejare_cv.setVisibility(View.VISIBLE);
            RequestFragment.kharid_cv.setVisibility(View.GONE);
        }
    }

    private void initView(View view) {
        ejare_cv = (LinearLayout) view.findViewById(R.id.ejare_cv);
        kharid_cv = (LinearLayout) view.findViewById(R.id.kharid_cv);

        request_btn = (Button) view.findViewById(R.id.request_btn);
        remove_request_btn = (Button) view.findViewById(R.id.remove_request_btn);

        // Both buttons start hidden; getSetting then shows exactly one of them, depending on
        // whether a request is saved.
        request_btn.setVisibility(View.GONE);
        remove_request_btn.setVisibility(View.GONE);
        melk_type_ripple = (MaterialRippleLayout) view.findViewById(R.id.request_type_ripple);
        request_shahr_ripple = (MaterialRippleLayout) view.findViewById(R.id.request_shahr_ripple);
        request_mantaghe_ripple = (MaterialRippleLayout) view.findViewById(R.id.request_mantaghe_ripple);
        request_melk_type = (SegmentedGroup) view.findViewById(R.id.request_melk_type);

        request_metrazh_ripple = (MaterialRippleLayout) view.findViewById(R.id.request_metrazh_ripple);
        request_gheymat_ripple = (MaterialRippleLayout) view.findViewById(R.id.request_gheymat_ripple);
        request_rahn_ripple = (MaterialRippleLayout) view.findViewById(R.id.request_rahn_ripple);
        request_ejare_ripple = (MaterialRippleLayout) view.findViewById(R.id.request_ejare_ripple);

        request_shahr_txt = (TextView) view.findViewById(R.id.request_shahr_txt);
        request_melk_type_txt = (TextView) view.findViewById(R.id.request_melk_type_txt);
        request_mantaghe_txt = (TextView) view.findViewById(R.id.request_mantaghe_txt);
        request_metraz_txt = (TextView) view.findViewById(R.id.request_metraz_txt);
        request_price_txt = (TextView) view.findViewById(R.id.request_gheymat_txt);
        request_rahn_txt = (TextView) view.findViewById(R.id.request_rahn_txt);
        request_ejare_txt = (TextView) view.findViewById(R.id.request_ejare_txt);

        request_melk_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // The button's text, not its id, becomes requestType, so the labels in the layout
                // must match the strings that setCat and saveRequest compare against.
                requestType = ((RadioButton) view.findViewById(radioGroup.getCheckedRadioButtonId())).getText().toString();
                setCat();
            }
        });

        ((RadioButton) view.findViewById(R.id.kharid_radio)).setChecked(true);

        melk_type_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                melk_type_ripple.requestFocus();
                // The property-type list comes from R.array.melk; the dialog itself is configured
                // with no title and a white background before being shown.
                DialogClass dc = new DialogClass(getActivity(), Arrays.asList(
                        getResources().getStringArray(R.array.melk)), 0);
                dc.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dc.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                dc.show();
            }
        });

        request_shahr_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                request_shahr_ripple.requestFocus();
                DialogClass dc = new DialogClass(getActivity(), Arrays.asList(
                        getActivity().getResources().getStringArray(R.array.proviance)), 1);
                dc.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dc.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                dc.setCancelable(true);
                dc.show();
            }
        });

        request_mantaghe_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    request_mantaghe_ripple.requestFocus();

                    // While the city row still shows its placeholder, no region list can be
                    // offered. A city text matching neither of the first two province entries
                    // falls through and opens no dialog.
                    if (request_shahr_txt.getText().toString().equals("انتخاب نمایید")) {
                        MDToast.makeText(getActivity(), "لطفا ابتدا شهر را انتخاب نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
                    } else if (request_shahr_txt.getText().toString().equals(getResources().getStringArray(R.array.proviance)[0])) {
                        // The first province entry pairs with varamin_markaziList and the second
                        // with varamin_humeList; the city watcher below uses the same pairing to
                        // preset the region.
                        DialogClass dc = new DialogClass(getActivity(), varamin_markaziList, 2);
                        dc.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dc.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        dc.setCancelable(true);
                        dc.show();
                    } else if (request_shahr_txt.getText().toString().equals(getResources().getStringArray(R.array.proviance)[1])) {
                        DialogClass dc = new DialogClass(getActivity(), varamin_humeList, 2);
                        dc.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dc.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        dc.setCancelable(true);
                        dc.show();
                    }
                } catch (Exception ex) {
                    // The error label joins the listener's class name with a line number read by
                    // position from the current thread's stack trace.
                    reportError(ex, this.getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
                }
            }
        });

        request_metrazh_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each range row passes its own pair of min and max arrays, two label strings and
                // an ITEM_NAME constant: METRAZH here, PRICE and RAHN in the rows below.
                RangeDialogClass rdc = new RangeDialogClass(getActivity(), Arrays.asList(
                        getActivity().getResources().getStringArray(R.array.metraz_min)),
                        Arrays.asList(getActivity().getResources().getStringArray(R.array.metraz_max)),
                        "حداقل متراژ (متر)",
                        "حداکثر متراژ (متر)", RangeDialogClass.ITEM_NAME.METRAZH);
                rdc.setCancelable(true);
                rdc.show();
            }
        });

        request_gheymat_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RangeDialogClass rdc = new RangeDialogClass(getActivity(), Arrays.asList(
                        getActivity().getResources().getStringArray(R.array.price_kol_min)),
                        Arrays.asList(getActivity().getResources().getStringArray(R.array.price_kol_max)),
                        "حداقل قیمت (تومان)",
                        "حداکثر قیمت (تومان)", RangeDialogClass.ITEM_NAME.PRICE);
                rdc.setCancelable(true);
                rdc.show();
            }
        });

        request_rahn_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RangeDialogClass rdc = new RangeDialogClass(getActivity(), Arrays.asList(
                        getActivity().getResources().getStringArray(R.array.vadie_min)),
                        Arrays.asList(getActivity().getResources().getStringArray(R.array.vadie_max)),
                        "حداقل ودیعه (تومان)",
                        "حداکثر ودیعه (تومان)", RangeDialogClass.ITEM_NAME.RAHN);
                rdc.setCancelable(true);
                rdc.show();
            }
        });

        // This listener is attached to the rent text view itself rather than to its ripple, and
        // opens the same deposit arrays and RAHN constant as the deposit row.
        request_ejare_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RangeDialogClass rdc = new RangeDialogClass(getActivity(), Arrays.asList(
                        getActivity().getResources().getStringArray(R.array.vadie_min)),
                        Arrays.asList(getActivity().getResources().getStringArray(R.array.vadie_max)),
                        "حداقل ودیعه (تومان)",
                        "حداکثر ودیعه (تومان)", RangeDialogClass.ITEM_NAME.RAHN);
                rdc.setCancelable(true);
                rdc.show();
            }
        });
        request_shahr_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    request_mantaghe_ripple.setEnabled(true);
                    if (request_shahr_txt.getText().toString().equals(getResources().getStringArray(R.array.proviance)[0])) {
                        request_mantaghe_txt.setText(varamin_markaziList.get(0));
                    } else if (request_shahr_txt.getText().toString().equals(getResources().getStringArray(R.array.proviance)[1])) {
                        request_mantaghe_txt.setText(varamin_humeList.get(0));
                    }
                } catch (Exception ex) {
                    reportError(ex, this.getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
                }
            }
        });

        request_melk_type_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The placeholder compared here is a different string from the one written on
                // reset and checked in noProblem, so a reset to that other placeholder still calls
                // setCat.
                if (!RequestFragment.request_melk_type_txt.getText().toString().equals("انتخاب کنید")) {
                    RequestFragment.setCat();
                }
            }
        });

        // The rent panel starts hidden; getSetting runs after initView and can show it by checking
        // the rent radio.
        ejare_cv.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_request, container, false);
        // Keeps the soft keyboard hidden while this screen is shown, since every field is filled
        // through dialogs.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The activity that shows this view is kept. The polling timer posts to it.
        mActivity = getActivity();
        initView(view);
        try {
            // Restoring runs after initView, so the radio listener and the text watchers are
            // already attached and react to the restored values.
            getSetting();

            // Without an activity the view is returned early: no download, no polling, no button
            // listeners, and the region lists are left as they were.
            if (getActivity() == null)
                return view;
            new GetCityServer(getActivity()).execute();
            // Reset per view so each new view gets its own twelve ticks.
            count = 0;
            final Timer tm = new Timer();
            // Stops polling once the city list has loaded or after about 12 seconds
            tm.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    // The first tick comes after 1 ms and then one every 1000 ms, so count reaches
                    // 12 on the tick at about 11 seconds. The work is posted to the static
                    // mActivity rather than to the current getActivity().
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            count++;
                            if (count == 12) {
                                tm.cancel();
                            }
                            // Checked on every tick, so the timer can stop as early as the first
                            // tick if the download has already finished.
                            if (isGetCityFinish) {
                                tm.cancel();
                            }
                        }
                    });
                }
            }, 1, 1000);

        } catch (Exception ex) {
            reportError(ex, this.getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }

        request_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens unless the type and city are set. The buttons swap even if
                // saveRequest caught an exception internally, because it reports rather than
                // rethrows.
                if (noProblem()) {
                    saveRequest();
                    remove_request_btn.setVisibility(View.VISIBLE);
                    request_btn.setVisibility(View.GONE);
                }
            }
        });

        remove_request_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // If this call or any step below throws, the catch reports it and the
                    // remaining steps are skipped, so the saved flag and the buttons can stay as
                    // they were.
                    RequestService.timer.cancel();
                    getActivity().stopService(new Intent(getActivity(), RequestService.class));
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("request_setting", Context.MODE_PRIVATE).edit();
                    // Only the flag is cleared. The other saved keys stay in the file, but
                    // getSetting reads them only while the flag is true.
                    editor.putBoolean("request_saved", false);
                    editor.apply();
                    editor.commit();

                    remove_request_btn.setVisibility(View.GONE);
                    request_btn.setVisibility(View.VISIBLE);

                    // Fields go back to their placeholders and the region goes back to "همه
                    // مناطق". The ranges behind them are cleared. The rent text is not reset.
                    request_melk_type_txt.setText("انتخاب نمایید");
                    request_shahr_txt.setText("انتخاب نمایید");
                    request_mantaghe_txt.setText("همه مناطق");
                    request_metraz_txt.setText("انتخاب نمایید");
                    request_price_txt.setText("انتخاب نمایید");
                    request_rahn_txt.setText("انتخاب نمایید");
                    MainActivity.clearRanges();
                } catch (Exception ex) {
                    reportError(ex, this.getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
                }
            }
        });

        varamin_humeList = new ArrayList<>();
        varamin_markaziList = new ArrayList<>();
        return view;
    }

    /**
     * Chooses which of the two buttons to show from the saved flag and, when a request is saved,
     * puts its stored texts back into the fields. It must run after initView, because it uses the
     * views that initView finds.
     */
    private void getSetting() {
        try {
            SharedPreferences setting = getActivity().getSharedPreferences("request_setting", Context.MODE_PRIVATE);
            if (setting.getBoolean("request_saved", false)) {
                request_btn.setVisibility(View.GONE);
                remove_request_btn.setVisibility(View.VISIBLE);

                // Checking the saved type's radio sets requestType and its panel.
                request_melk_type.check(setting.getString("request_type", "").equals("رهن و اجاره") ? R.id.ejare_radio : R.id.kharid_radio);
                // Each restored text falls back to the empty string when its key was never
                // written.
                request_melk_type_txt.setText(setting.getString("request_melk_type", ""));
                // The city is restored before the region, so the default region that the city
                // watcher writes is then overwritten by the saved region text.
                request_shahr_txt.setText(setting.getString("request_shahr", ""));
                request_mantaghe_txt.setText(setting.getString("request_mantaghe_text", ""));
                request_metraz_txt.setText(setting.getString("request_metrazh", ""));
                request_price_txt.setText(setting.getString("request_price", ""));
                // saveRequest writes the price text only for sale requests and the deposit text
                // only for rent requests. The key for the other type may be missing, in which case
                // its field is set to the empty string.
                request_rahn_txt.setText(setting.getString("request_rahn", ""));

            } else {
                request_btn.setVisibility(View.VISIBLE);
                remove_request_btn.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            reportError(ex, this.getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }

    /**
     * Stores the current request under "request_setting" and then starts RequestService. Displayed
     * texts and the numeric ranges taken from MainActivity's static fields are stored side by
     * side.
     */
    private void saveRequest() {
        try {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("request_setting", Context.MODE_PRIVATE).edit();
            editor.putBoolean("request_saved", true);
            editor.putString("request_type", requestType);
            // The last-id key is cleared to the empty string on every save, not only on the first
            // one.
            editor.putString("request_last_id", "");
            editor.putString("request_melk_type", request_melk_type_txt.getText().toString());
            editor.putString("request_shahr", request_shahr_txt.getText().toString());
            editor.putString("request_mantaghe_text", request_mantaghe_txt.getText().toString());
            // The two whole-city region labels are saved as an empty region, while
            // request_mantaghe_text keeps the label for display. The reset text "همه مناطق"
            // matches neither label, so it is saved unchanged.
            if (request_mantaghe_txt.getText().toString().equals("همه مناطق ورامین مرکزی") || request_mantaghe_txt.getText().toString().equals("همه مناطق ورامین حومه")) {
                editor.putString("request_mantaghe", "");
            } else {
                editor.putString("request_mantaghe", request_mantaghe_txt.getText().toString());
            }
            editor.putString("request_metrazh", request_metraz_txt.getText().toString());
            editor.putString("request_metrazh_min", MainActivity.searchMetrazMin);
            editor.putString("request_metrazh_max", MainActivity.searchMetrazMax);

            // Only the range for the active deal type is written; keys for the other type left
            // over from an earlier save are not removed.
            if (requestType.equals("خرید و فروش")) {
                editor.putString("request_price", request_price_txt.getText().toString());
                editor.putString("request_price_min", MainActivity.searchPriceMin);
                editor.putString("request_price_max", MainActivity.searchPriceMax);
            } else if (requestType.equals("رهن و اجاره")) {
                editor.putString("request_rahn", request_rahn_txt.getText().toString());
                editor.putString("request_rahn_min", MainActivity.searchRahnMin);
                editor.putString("request_rahn_max", MainActivity.searchRahnMax);
            }

            // commit writes synchronously and returns only after the write, so the values are
            // stored before the service is started.
            editor.commit();

            getActivity().startService(new Intent(getActivity(), RequestService.class));
            MDToast.makeText(getActivity(), "درخواست شما با موفقیت ثبت شد", MDToast.LENGTH_LONG, MDToast.TYPE_SUCCESS).show();
        } catch (Exception ex) {
            reportError(ex, this.getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }

    /**
     * Checks only the property type and the city, in that order. The first field still showing its
     * placeholder gets focus and a warning toast; the region and the ranges are never checked.
     */
    private boolean noProblem() {
        if (request_melk_type_txt.getText().toString().equals("انتخاب نمایید")) {
            request_melk_type_txt.requestFocus();
            MDToast.makeText(getActivity(), "نوع ملک انتخاب نشده است", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
            return false;
        } else if (request_shahr_txt.getText().toString().equals("انتخاب نمایید")) {
            request_shahr_txt.requestFocus();
            MDToast.makeText(getActivity(), "شهر انتخاب نشده است", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
            return false;
        } else
            return true;
    }


    protected void reportError(Exception ex, String code) {
        // Sends the label and the exception message to ErrorReportServer; getMessage() returns
        // null for exceptions created without a message.
        ErrorReportServer err = new ErrorReportServer(getActivity(), code, ex.getMessage());
        err.execute();
    }
}
