/*
 * Runs a property listing form. initView binds the views and wires the pickers. onCreateView
 * starts a city load and polls it once a second, and the image button adds gallery picks to data
 * for the thumbnail grid. The send button runs noProblem and then requestAddAdv, which starts an
 * upload through uploadImage for every picked image at once; the last successful reply calls
 * addAdv, which passes all field values and the collected picfileName names to AddAdvServer. Most
 * state is static and shared by these steps: advType decides which fields are required, pd is
 * whichever progress dialog was made last, and addAdv learns the result only by polling the public
 * static res.
 */
package ssgh.app.amlakyasami;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valdesekamdem.library.mdtoast.MDToast;

import cz.msebera.android.httpclient.Header;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import net.igenius.customcheckbox.CustomCheckBox;

import org.json.JSONException;
import org.json.JSONObject;

import ssgh.app.amlakyasami.adapter.MyImageAdapter;
import ssgh.app.amlakyasami.model.MyImageRowItem;
import ssgh.app.amlakyasami.server.AddAdvServer;
import ssgh.app.amlakyasami.server.ErrorReportServer;
import ssgh.app.amlakyasami.server.GetCityServer;

public class AddAdvFragment extends Fragment {

    /**
     * Request code given to startActivityForResult in galleryIntent when the image picker opens.
     */
    static final int KeyGallery = 100;
    /**
     * Request code for the storage permission request; onRequestPermissionsResult acts only on
     * answers carrying this code.
     */
    static final int ReadExternalRequestCode = 200;
    /**
     * Cap checked by the image button before it opens the picker; with 5, a press while data
     * already holds five items shows the warning toast instead.
     */
    public static int MAX_IMAGE_COUNT = 5;
    /**
     * Static form inputs filled by initView; noProblem reads them in a fixed order and addAdv
     * reads them all again to build the request, so both must run after initView.
     */
    private static EditText addAdvSenBana_txt, addAdvTitle_txt, addAdvDesc_txt, addAdvEjare_txt, addAdvPriceKol_txt, addAdvPriceMetritxt, addAdvMetraj_txt, addAdvTedadOtagh_txt, addAdvTabaghe_txt, addAdvTedadTabagheKol_txt, addAdvTedadVahedHarTabaghe_txt, addAdvSokunat_txt, addAdvNama_txt, addAdvSayerEmkanat_txt, addAdvSanad_txt, addAdvNameMalek_txt, addAdvTelefonMalek_txt, addAdvAdreseMalek_txt, addAdvRahntxt;
    /**
     * These show the chosen option text, or the placeholder "انتخاب نمایید" until one is picked;
     * noProblem compares their text with that placeholder.
     */
    public static TextView addAdvKafpush_txt, addAdvKabinet_txt;
    public static Activity mActivity;
    /**
     * Panels switched by setCat and the property-type watcher; adv_detail and note_layout are
     * shown one at a time, never both.
     */
    public static LinearLayout ejare_cv, kharid_cv, adv_detail, note_layout;
    /**
     * Server file names for the current send, one slot per picked image. Slots fill in the order
     * the success replies arrive, which need not match the order of data.
     */
    public static String[] picfileName = new String[0];
    /**
     * Picked images in pick order. Its size sets the upload count, the picfileName length and the
     * cap check; onActivityResult appends to it and the grid adapter shows it.
     */
    public static List<MyImageRowItem> data;
    /**
     * search_shahr_txt is matched against the placeholder and the first two R.array.proviance
     * entries to choose which area list the area picker opens.
     */
    public static TextView search_shahr_txt, melk_type_txt, search_mantaghe_txt;
    public static RecyclerView myImage_rv;
    public static MyImageAdapter adapter;
    public static Boolean isFinish = false;
    /**
     * Polled by the city-load timer in onCreateView; once it is true, the next tick hides the
     * loading layout and stops the timer.
     */
    public static Boolean isGetCityFinish = false;
    /**
     * Shared by the upload and send steps: requestAddAdv and addAdv each replace it, and every
     * callback dismisses whatever dialog it refers to at that moment.
     */
    public static ProgressDialog pd;
    public static List<String> varamin_humeList;
    public static List<String> varamin_markaziList;
    /**
     * advType holds the checked radio button's label and advMelk the chosen property type text.
     * catId is passed to AddAdvServer exactly as it stands.
     */
    public static String advType = "", advMelk = "", catId = "";
    /**
     * Shared result fields read by the polling timer in addAdv; res is "OK" or the server's
     * failure word, such as "ERROR_DATABASE".
     */
    public static String res = "", transId = "";
    private static Button selectPic_btn, send_btn;
    /**
     * Counts the successful uploads of the current send. The same value is also the next free
     * picfileName slot, so each success writes its name and then increments it.
     */
    public static int upload_ctr;
    /**
     * Set in initView by joining the host root and upload path string resources; uploadImage posts
     * every file to it.
     */
    private static String upLoadServerUri = "";
    private SegmentedGroup searchMelk_type;
    private RelativeLayout get_city_layout;
    private ProgressBar get_city_progress;
    private CustomCheckBox addAdvAsansor_chb, addAdvParking_chb, addAdvWcIrani_chb, addAdvWcFarangi_chb;
    private MaterialRippleLayout kafpush_ripple, kabinet_ripple, mantaghe_ripple, shahr_ripple, melk_ripple, gheymat_ripple, metrazh_ripple;
    private NiftyDialogBuilder dialogBuilder;
    /**
     * Ticks of the city-load timer. At 10 ticks, about ten seconds at one tick per 1000 ms, the
     * spinner is hidden even if the load has not reported finished.
     */
    private int count = 0;
    /**
     * Message text for pd. It is set first and then changeText is posted, so the dialog shows the
     * latest value when the runnable runs on the UI thread.
     */
    private String progressText = "";
    private Runnable changeText = new Runnable() {
        public void run() {
            pd.setMessage(progressText);
        }
    };
    /**
     * Percent shown by the upload dialog, recomputed on each progress callback.
     */
    private int progress = 0;
    /**
     * Ticks of the send-result timer in addAdv; 300 ticks at 1000 ms cap the wait at about five
     * minutes.
     */
    int cnt = 0;
    /**
     * Shows ejare_cv or kharid_cv to match the two advType labels; any other value leaves both
     * panels as they are. Focus then moves to the image button. It reads static views, so initView
     * must have run first.
     */
    public static void setCat() {
        if (advType.equals("خرید و فروش")) {
            ejare_cv.setVisibility(View.GONE);
            kharid_cv.setVisibility(View.VISIBLE);
        } else if (advType.equals("رهن و اجاره")) {
            ejare_cv.setVisibility(View.VISIBLE);
            kharid_cv.setVisibility(View.GONE);

        }
        selectPic_btn.requestFocus();

    }

    /**
     * Binds every view and installs the picker, radio and text-watcher listeners. The radio check
     * inside fires setCat once, but the last four lines hide both panels and adv_detail again.
     * Because of that order, the detail section stays hidden until a property type other than the
     * placeholder is chosen, which calls setCat again.
     */
    private void initView(final View view) {

        addAdvTitle_txt = (EditText) view.findViewById(R.id.addAdvTitle_txt);
        addAdvDesc_txt = (EditText) view.findViewById(R.id.addAdvDesc_txt);
        addAdvRahntxt = (EditText) view.findViewById(R.id.addAdvRahntxt);
        addAdvEjare_txt = (EditText) view.findViewById(R.id.addAdvEjare_txt);
        addAdvPriceKol_txt = (EditText) view.findViewById(R.id.addAdvPriceKol_txt);
        addAdvPriceMetritxt = (EditText) view.findViewById(R.id.addAdvPriceMetritxt);
        addAdvMetraj_txt = (EditText) view.findViewById(R.id.addAdvMetraj_txt);
        addAdvTedadOtagh_txt = (EditText) view.findViewById(R.id.addAdvTedadOtagh_txt);
        addAdvSanad_txt = (EditText) view.findViewById(R.id.addAdvSanad_txt);
        addAdvTabaghe_txt = (EditText) view.findViewById(R.id.addAdvTabaghe_txt);
        addAdvTedadTabagheKol_txt = (EditText) view.findViewById(R.id.addAdvTedadTabagheKol_txt);
        addAdvTedadVahedHarTabaghe_txt = (EditText) view.findViewById(R.id.addAdvTedadVahedHarTabaghe_txt);
        addAdvSokunat_txt = (EditText) view.findViewById(R.id.addAdvSokunat_txt);
        addAdvNama_txt = (EditText) view.findViewById(R.id.addAdvNama_txt);
        addAdvSayerEmkanat_txt = (EditText) view.findViewById(R.id.addAdvSayerEmkanat_txt);
        addAdvNameMalek_txt = (EditText) view.findViewById(R.id.addAdvNameMalek_txt);
        addAdvAdreseMalek_txt = (EditText) view.findViewById(R.id.addAdvAdreseMalek_txt);
        addAdvTelefonMalek_txt = (EditText) view.findViewById(R.id.addAdvTelefonMalek_txt);
        addAdvSenBana_txt = (EditText) view.findViewById(R.id.addAdvSenBana_txt);
        get_city_progress = (ProgressBar) view.findViewById(R.id.get_city_progress);
        get_city_layout = (RelativeLayout) view.findViewById(R.id.get_city_layout);
        // The city-load layout starts visible; the timer in onCreateView hides it.
        get_city_layout.setVisibility(View.VISIBLE);
        get_city_progress.setVisibility(View.VISIBLE);
        ejare_cv = (LinearLayout) view.findViewById(R.id.ejare_cv);
        kharid_cv = (LinearLayout) view.findViewById(R.id.kharid_cv);
        adv_detail = (LinearLayout) view.findViewById(R.id.adv_detail);
        note_layout = (LinearLayout) view.findViewById(R.id.note_layout);
        kharid_cv.setVisibility(View.GONE);
        send_btn = (Button) view.findViewById(R.id.send_btn);
        // The upload URL is built here, so uploadImage cannot post anywhere until initView has
        // run.
        upLoadServerUri = getString(R.string.host_root_address) + getString(R.string.php_upload);
        addAdvAsansor_chb = (CustomCheckBox) view.findViewById(R.id.addAdvAsansor_chb);
        addAdvParking_chb = (CustomCheckBox) view.findViewById(R.id.addAdvParking_chb);
        addAdvWcIrani_chb = (CustomCheckBox) view.findViewById(R.id.addAdvWcIrani_chb);
        addAdvWcFarangi_chb = (CustomCheckBox) view.findViewById(R.id.addAdvWcFarangi_chb);
        selectPic_btn = (Button) view.findViewById(R.id.selectPic_btn);
        myImage_rv = (RecyclerView) view.findViewById(R.id.myImage_rv);
        melk_ripple = (MaterialRippleLayout) view.findViewById(R.id.type_ripple);
        shahr_ripple = (MaterialRippleLayout) view.findViewById(R.id.shahr_ripple);
        mantaghe_ripple = (MaterialRippleLayout) view.findViewById(R.id.mantaghe_ripple);
        searchMelk_type = (SegmentedGroup) view.findViewById(R.id.searchMelk_type);
        kafpush_ripple = (MaterialRippleLayout) view.findViewById(R.id.kafpush_ripple);
        kabinet_ripple = (MaterialRippleLayout) view.findViewById(R.id.kabinet_ripple);
        search_shahr_txt = (TextView) view.findViewById(R.id.search_shahr_txt);
        melk_type_txt = (TextView) view.findViewById(R.id.melk_type_txt);
        search_mantaghe_txt = (TextView) view.findViewById(R.id.search_mantaghe_txt);
        addAdvKafpush_txt = (TextView) view.findViewById(R.id.addAdvKafpush_txt);
        addAdvKabinet_txt = (TextView) view.findViewById(R.id.addAdvKabinet_txt);
        // Copies the checked button's visible label into advType. The label text itself picks the
        // branch in setCat and noProblem, so renaming a button label in the layout changes which
        // fields are required.
        searchMelk_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedRadioButton = (RadioButton) view.findViewById(group.getCheckedRadioButtonId());
                advType = checkedRadioButton.getText().toString();
                setCat();
            }
        });

        ((RadioButton) view.findViewById(R.id.kharid_radio)).setChecked(true);
        // Each picker gives DialogClass a string list and its own int, 0 to 4 across the pickers;
        // each one first takes focus so any open field error loses focus.
        melk_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                melk_ripple.requestFocus();
                DialogClass dc = new DialogClass(getActivity(), Arrays.asList(getResources().getStringArray(R.array.melk)), 0);
                dc.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dc.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

                dc.show();
            }
        });
// Passes R.array.proviance with 1; the city chosen here drives both the area picker and the area
// watcher below.
shahr_ripple.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        shahr_ripple.requestFocus();
        DialogClass dc = new DialogClass(getActivity(), Arrays.asList(getActivity().getResources().getStringArray(R.array.proviance)), 1);
        dc.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dc.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dc.setCancelable(true);
        dc.show();
    }
});
        // Area picker. If search_shahr_txt still holds the placeholder, only a warning toast
        // appears. The first two proviance entries open varamin_markaziList and varamin_humeList,
        // both with 2; any other city text does nothing.
        mantaghe_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mantaghe_ripple.requestFocus();

                if (search_shahr_txt.getText().toString().equals("انتخاب نمایید")) {

                    MDToast.makeText(getActivity(), "لطفا ابتدا شهر را انتخاب نمایید", MDToast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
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

            }
        });
        // Passes R.array.kafpoosh with 3; noProblem requires addAdvKafpush_txt to differ from the
        // placeholder afterwards.
        kafpush_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kafpush_ripple.requestFocus();
                DialogClass dc = new DialogClass(getActivity(), Arrays.asList(getResources().getStringArray(R.array.kafpoosh)), 3);
                dc.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dc.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                dc.setCancelable(true);
                dc.show();
            }
        });
        // Passes R.array.kabinet with 4; noProblem checks addAdvKabinet_txt against the
        // placeholder the same way.
        kabinet_ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kabinet_ripple.requestFocus();
                DialogClass dc = new DialogClass(getActivity(), Arrays.asList(getResources().getStringArray(R.array.kabinet)), 4);
                dc.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dc.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                dc.setCancelable(true);
                dc.show();
            }
        });
        // Runs after every change to the city text; only afterTextChanged does any work.
        search_shahr_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The area picker is enabled again on any city change, whether or not that city
                // has an area list.
                mantaghe_ripple.setEnabled(true);
                // Picking a city fills the area field with the first entry of that city's list.
                // Only the first two entries of R.array.proviance have lists, so any other city,
                // or a list the city load has not filled, leaves the area text as it was.
                if (search_shahr_txt.getText().toString().equals(getResources().getStringArray(R.array.proviance)[0]) && !varamin_markaziList.isEmpty()) {
                    search_mantaghe_txt.setText(varamin_markaziList.get(0));
                }else if (search_shahr_txt.getText().toString().equals(getResources().getStringArray(R.array.proviance)[1]) && !varamin_humeList.isEmpty()) {
                    search_mantaghe_txt.setText(varamin_humeList.get(0));
                }


            }
        });
        // Reacts to any text other than "انتخاب کنید", which is a different placeholder from
        // "انتخاب نمایید" used elsewhere: it stores advMelk, reapplies setCat and swaps
        // note_layout for adv_detail.
        melk_type_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!melk_type_txt.getText().toString().equals("انتخاب کنید")) {
                    advMelk = melk_type_txt.getText().toString();
                    setCat();
                    adv_detail.setVisibility(View.VISIBLE);
                    note_layout.setVisibility(View.GONE);

                }
            }
        });


        // Runs after the radio check above, so it overrides the panel that setCat showed; nothing
        // is visible until a property type is picked.
        ejare_cv.setVisibility(View.GONE);
        kharid_cv.setVisibility(View.GONE);
        adv_detail.setVisibility(View.GONE);
        note_layout.setVisibility(View.VISIBLE);

    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_add_adv, container, false);
        // Keeps the soft keyboard hidden when the screen opens, until the user taps a field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The current activity is kept, so dialogs attach to the screen that shows this form.
        mActivity = getActivity();
        initView(view);
        // noProblem stops at the first missing field, so a second press is needed after each
        // correction before requestAddAdv runs.
        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (noProblem()) {
                    requestAddAdv();
                }
            }
        });

        // These lists are replaced on every view creation. The area dialogs and the city watcher
        // read them; the watcher leaves the area as it is while the chosen city's list is empty.
        varamin_humeList = new ArrayList<String>();
        varamin_markaziList = new ArrayList<String>();
        // City loading runs only when a host activity exists. GetCityServer is started, and a
        // timer then hides the spinner either once isGetCityFinish turns true or after 10 ticks.
        if (mActivity != null) {
            get_city_layout.setVisibility(View.VISIBLE);
            get_city_progress.setVisibility(View.VISIBLE);
            get_city_progress.animate();
            new GetCityServer(mActivity).execute();
            final Timer tm = new Timer();
            // TimerTask runs on a background thread, so each tick moves to the UI thread before
            // touching views. The first tick comes after 1 ms, and then one every 1000 ms until
            // cancel.
            tm.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            count++;
                            if (count == 10) {
                                get_city_progress.setVisibility(View.GONE);
                                get_city_layout.setVisibility(View.GONE);
                                tm.cancel();
                            }
                            if (isGetCityFinish) {
                                get_city_progress.setVisibility(View.GONE);
                                get_city_layout.setVisibility(View.GONE);
                                tm.cancel();

                            }
                        }
                    });

                }
            }, 1, 1000l);
        }

        // A new list and adapter on each view creation; images picked for an earlier view are not
        // carried over.
        data = new ArrayList<>();

        adapter = new MyImageAdapter(mActivity, data);
        myImage_rv.setHasFixedSize(true);
        // Three thumbnails per row, laid out vertically.
        GridLayoutManager manager = new GridLayoutManager(mActivity, 3, GridLayoutManager.VERTICAL, false);
        myImage_rv.setLayoutManager(manager);
        myImage_rv.setNestedScrollingEnabled(false);
        // Only the last setAdapter call stays in effect: the grid shows a ScaleInAnimationAdapter
        // wrapping alphaAdapter, which wraps adapter. Inserts reported on the inner adapter reach
        // the grid through both wrappers.
        myImage_rv.setAdapter(new AlphaInAnimationAdapter(adapter));
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter);
        alphaAdapter.setDuration(1000);
        myImage_rv.setAdapter(alphaAdapter);
        alphaAdapter.setInterpolator(new OvershootInterpolator());
        myImage_rv.setAdapter(alphaAdapter);
        alphaAdapter.setFirstOnly(false);
        myImage_rv.setAdapter(alphaAdapter);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
        myImage_rv.setAdapter(scaleAdapter);


        //Set for load image from gallery
        selectPic_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below API 23 the storage permission is granted at install, so the picker opens
                // directly; from API 23 on, showDialog checks the permission at run time first.
                if (data.size() < MAX_IMAGE_COUNT) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        galleryIntent();
                    } else showDialog();
                } else
                    MDToast.makeText(mActivity, "شما می توانید حداکثر 5 تصویر اضافه نمایید", Toast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
            }
        });

        return view;
    }

    /**
     * If read-storage permission is missing, it shows an explanation dialog whose first button
     * asks the system for it under ReadExternalRequestCode; the second button only closes the
     * dialog. If the permission is held, the picker opens at once.
     */
    public void showDialog() {

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)

                != PackageManager.PERMISSION_GRANTED) {
            dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());

            dialogBuilder
                    .withTitleColor(getResources().getColor(R.color.White))
                    .withMessage("جهت انتخاب تصاویر از گالری باید اجازه دسترسی به حافظه را به اپلیکیشن بدهید.")
                    .withMessageColor(getResources().getColor(R.color.White))
                    .withDialogColor(getResources().getColor(R.color.colorPrimary))
                    .withDuration(300)
                    .withEffect(Effectstype.Flipv)
                    .withButton1Text("موافقم")
                    .withButton2Text("نه")
                    .isCancelableOnTouchOutside(true)
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                            ActivityCompat.requestPermissions(
                                    getActivity(),
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    ReadExternalRequestCode);
                        }
                    })
                    .setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {

                        }
                    })

            ;
            dialogBuilder.show();
        } else
            galleryIntent();
    }

    /**
     * With images, it shows a horizontal progress dialog and starts one upload per image, all at
     * once; the final success then calls addAdv. With no images it goes straight to addAdv. Any
     * exception is sent through reportError instead of crashing.
     */
    private void requestAddAdv() {
        try {
            // Reset on every send so indexing into picfileName starts at slot 0. The array is
            // sized before any upload starts so each success can write at picfileName[upload_ctr].
            // It is a new array on each send, so names from an earlier send are dropped.
            upload_ctr = 0;
            picfileName = new String[data.size()];
            if (data.size() > 0) {


                //Show Progress Dialog
                pd = new ProgressDialog(mActivity);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Starting percent uses integer division before multiplying: for 3 images, 100 / 3
                // = 33, so the dialog opens at 33 %.
                if (data.size() > 0)
                    progress = (upload_ctr + 1) * (100 / data.size());
                else progress = 0;
                progressText = "در حال بارگزاری تصاویر(" + progress + " %)";
                // Posted to the UI thread so that pd gets progressText; called from the UI thread,
                // it runs at once.
                mActivity.runOnUiThread(changeText);
                pd.show();

                // Uploads run side by side with no ordering, so picfileName follows the order of
                // the replies, not the order of data.
                for (int i = 0; i < data.size(); i++)
                    uploadImage(data.get(i).getImageFile());
            } else addAdv();
        } catch (Exception ee) {
            // Index 2 of the current stack trace is the caller of requestAddAdv, so the reported
            // line is where it was called from, not where the exception was thrown.
            reportError(ee, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }

    /**
     * Handles only ReadExternalRequestCode. An empty grantResults array, as after a cancelled
     * request, counts as a denial and shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == ReadExternalRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                galleryIntent();
            else
                Toast.makeText(mActivity, "اجازه دسترسی به اپلیکیشن داده نشد!", Toast.LENGTH_LONG).show();
        }

    }


    private void galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, KeyGallery);
    }

    /**
     * The parameter named data hides the image-list field, so the list is reached as this.data
     * below. A cancelled pick, a null intent or a null URI adds nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String picturePath = "";
        if (resultCode == Activity.RESULT_OK) {
            if (data == null)
                return;
            Uri uri = data.getData();

            if (uri != null) {
                // The MediaStore DATA column gives the file path of the picked image. Only the
                // first row of the cursor is read. An image with no file path is not added.
                String[] filePath = {MediaStore.Images.Media.DATA};
                if (!filePath.equals(null)) {
                    // Queries the picked URI for its DATA column. moveToFirst puts the cursor on
                    // the single row before the column value is read.
                    Cursor c = mActivity.getContentResolver().query(uri, filePath, null, null, null);
                    c.moveToFirst();
                    int colum = c.getColumnIndex(filePath[0]);
                    picturePath = c.getString(colum);
                    c.close();
                    if (picturePath != null) {
                        File imageFile = new File(picturePath);
                        MyImageRowItem item = new MyImageRowItem(imageFile);
                        // this.data is the image list; the bare name data here means the returned
                        // Intent.
                        this.data.add(item);
                        // The inner adapter is told the exact new position, so only the new
                        // thumbnail animates in through the wrappers.
                        adapter.notifyItemInserted(this.data.size() - 1);
                        // Hiding and showing the grid in the same pass makes it lay out again with
                        // the new row.
                        myImage_rv.setVisibility(View.GONE);
                        myImage_rv.setVisibility(View.VISIBLE);

                    }
                }
            }
        }
    }

    /**
     * Posts the file as multipart field "file" with a fresh client for each call. If the file is
     * missing, the exception is swallowed and the request goes out without it. The reply handler
     * fills picfileName, and the last success starts addAdv.
     */
    public void uploadImage(File file) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        try {
            params.put("file", file);
        } catch (FileNotFoundException e) {
            e.getMessage();
        }
        client.post(upLoadServerUri, params, new AsyncHttpResponseHandler() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Scales this file's written fraction by (upload_ctr + 1) * 100 / size,
                // multiplying before dividing here. For 2 images, none done yet and half written:
                // 0.5 * (1 * 100 / 2 = 50) = 25 %.
                progress = (int) ((float) ((double) bytesWritten / totalSize) * ((upload_ctr + 1) * 100 / data.size()));
                progressText = "در حال بارگزاری تصاویر...(" + progress + " %)";
                pd.setProgress(progress);
                mActivity.runOnUiThread(changeText);
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // A reply counts only when its JSON status equals "success". Any other status
                    // leaves upload_ctr unchanged and the dialog open.
                    JSONObject response = new JSONObject(new String(responseBody));
                    String result = response.getString("status");
                    if (result.equals("success")) {
                        // The slot index is the number of earlier successes: the first reply fills
                        // slot 0, the second slot 1, and so on.
                        picfileName[upload_ctr] = response.getString("filename");
                        upload_ctr++;
                        // addAdv runs only once every image has answered with status "success". A
                        // failure or a reply that is not JSON closes the dialog instead, so for
                        // that batch the ad is not sent.
                        if (upload_ctr >= data.size()) {
                            if (pd != null && pd.isShowing()) pd.dismiss();
                            addAdv();
                        }
                    }
                } catch (JSONException e) {
                    // An answer that is not JSON ends the send, as a failed upload does.
                    if (pd != null && pd.isShowing()) pd.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Closes the upload dialog, then shows the server body when there is one, otherwise
                // the error message.
                if (pd != null && pd.isShowing()) pd.dismiss();
                Toast.makeText(mActivity, responseBody != null ? new String(responseBody) : error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Checks the owner name, phone, address, title, city, area and the building-age field first,
     * then the fields for the advType branch. It stops at the first problem: that view takes focus
     * and shows either an error made of its hint plus a suffix, or a warning toast. If advType
     * matches neither label, only the common checks apply.
     */
    private boolean noProblem() {
        boolean isOk = true;
        if (TextUtils.isEmpty(addAdvNameMalek_txt.getText().toString())) {
            isOk = false;
            addAdvNameMalek_txt.requestFocus();
            addAdvNameMalek_txt.setError(addAdvNameMalek_txt.getHint().toString() + " وارد نشده است");
        } else if (TextUtils.isEmpty(addAdvTelefonMalek_txt.getText().toString())) {
            isOk = false;
            addAdvTelefonMalek_txt.requestFocus();
            addAdvTelefonMalek_txt.setError(addAdvTelefonMalek_txt.getHint().toString() + " وارد نشده است");
        } else if (TextUtils.isEmpty(addAdvAdreseMalek_txt.getText().toString())) {
            isOk = false;
            addAdvAdreseMalek_txt.requestFocus();
            addAdvAdreseMalek_txt.setError(addAdvAdreseMalek_txt.getHint().toString() + " وارد نشده است");
        } else if (TextUtils.isEmpty(addAdvTitle_txt.getText().toString())) {
            isOk = false;
            addAdvTitle_txt.requestFocus();
            addAdvTitle_txt.setError(addAdvTitle_txt.getHint().toString() + " وارد نشده است");
        } else if (search_shahr_txt.getText().equals("انتخاب نمایید")) {
            isOk = false;
            search_shahr_txt.requestFocus();
            MDToast.makeText(mActivity, "شهر انتخاب نشده است", Toast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
        } else if (search_mantaghe_txt.getText().equals("انتخاب نمایید")) {
            isOk = false;
            search_mantaghe_txt.requestFocus();
            MDToast.makeText(mActivity, "منطقه انتخاب نشده است", Toast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
        } else if (addAdvSenBana_txt.getText().toString().equals("سن بنا")) {
            isOk = false;
            addAdvSenBana_txt.requestFocus();
            MDToast.makeText(mActivity, addAdvSenBana_txt.getText().toString() + " انتخاب نشده است", Toast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
        } else if (advType.equals("رهن و اجاره")) {
            if (TextUtils.isEmpty(addAdvRahntxt.getText().toString())) {
                isOk = false;
                addAdvRahntxt.requestFocus();
                addAdvRahntxt.setError("قیمت رهن وارد نشده است");
            } else if (TextUtils.isEmpty(addAdvEjare_txt.getText().toString())) {
                isOk = false;
                addAdvEjare_txt.requestFocus();
                addAdvEjare_txt.setError("قیمت اجاره وارد نشده است");
            } else if (TextUtils.isEmpty(addAdvMetraj_txt.getText().toString())) {
                isOk = false;
                addAdvMetraj_txt.requestFocus();
                addAdvMetraj_txt.setError(addAdvMetraj_txt.getHint().toString() + " وارد نشده است");
            } else if (TextUtils.isEmpty(addAdvTedadOtagh_txt.getText().toString())) {
                isOk = false;
                addAdvTedadOtagh_txt.requestFocus();
                addAdvTedadOtagh_txt.setError(addAdvTedadOtagh_txt.getHint().toString() + " وارد نشده است");
            } else if (TextUtils.isEmpty(addAdvSanad_txt.getText().toString())) {
                isOk = false;
                addAdvSanad_txt.requestFocus();
                addAdvSanad_txt.setError(addAdvSanad_txt.getHint().toString() + " وارد نشده است");
            } else if (TextUtils.isEmpty(addAdvTabaghe_txt.getText().toString())) {
                isOk = false;
                addAdvTabaghe_txt.requestFocus();
                addAdvTabaghe_txt.setError(addAdvTabaghe_txt.getHint().toString() + " وارد نشده است");
            } else if (TextUtils.isEmpty(addAdvTedadTabagheKol_txt.getText().toString())) {
                isOk = false;
                addAdvTedadTabagheKol_txt.requestFocus();
                addAdvTedadTabagheKol_txt.setError(addAdvTedadTabagheKol_txt.getHint().toString() + " وارد نشده است");
            } else if (TextUtils.isEmpty(addAdvTedadVahedHarTabaghe_txt.getText().toString())) {
                isOk = false;
                addAdvTedadVahedHarTabaghe_txt.requestFocus();
                addAdvTedadVahedHarTabaghe_txt.setError(addAdvTedadVahedHarTabaghe_txt.getHint().toString() + " وارد نشده است");
            } else if (TextUtils.isEmpty(addAdvSokunat_txt.getText().toString())) {
                isOk = false;
                addAdvSokunat_txt.requestFocus();
                addAdvSokunat_txt.setError(addAdvSokunat_txt.getHint().toString() + " وارد نشده است");
            } else if (TextUtils.isEmpty(addAdvNama_txt.getText().toString())) {
                isOk = false;
                addAdvNama_txt.requestFocus();
                addAdvNama_txt.setError(addAdvNama_txt.getHint().toString() + " وارد نشده است");
            } else if (!addAdvWcIrani_chb.isChecked() && !addAdvWcFarangi_chb.isChecked()) {
                isOk = false;
                addAdvWcIrani_chb.requestFocus();
                MDToast.makeText(mActivity, "سرویس بهداشتی انتخاب نشده است", Toast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
            } else if (addAdvKafpush_txt.getText().equals("انتخاب نمایید")) {
                isOk = false;
                addAdvKafpush_txt.requestFocus();
                MDToast.makeText(mActivity, "کف پوش انتخاب نشده است", Toast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
            } else if (addAdvKabinet_txt.getText().equals("انتخاب نمایید")) {
                isOk = false;
                addAdvKabinet_txt.requestFocus();
                MDToast.makeText(mActivity, "نوع کابینت انتخاب نشده است", Toast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
            }

        } else if (advType.equals("خرید و فروش")) {
            if (TextUtils.isEmpty(addAdvPriceKol_txt.getText().toString())) {
                isOk = false;
                addAdvPriceKol_txt.requestFocus();
                addAdvPriceKol_txt.setError("قیمت کل وارد نشده است");
            } else if (TextUtils.isEmpty(addAdvPriceMetritxt.getText().toString())) {
                isOk = false;
                addAdvPriceMetritxt.requestFocus();
                addAdvPriceMetritxt.setError("قیمت متری وارد نشده است");
            } else if (TextUtils.isEmpty(addAdvMetraj_txt.getText().toString())) {
                isOk = false;
                addAdvMetraj_txt.requestFocus();
                addAdvMetraj_txt.setError(addAdvMetraj_txt.getHint().toString()+ " وارد نشده است");
            } else if (TextUtils.isEmpty(addAdvTedadOtagh_txt.getText().toString())) {
                isOk = false;
                addAdvTedadOtagh_txt.requestFocus();
                addAdvTedadOtagh_txt.setError(addAdvTedadOtagh_txt.getHint().toString()+ " وارد نشده است");
            } else if (TextUtils.isEmpty(addAdvSanad_txt.getText().toString())) {
                isOk = false;
                addAdvSanad_txt.requestFocus();
                addAdvSanad_txt.setError(addAdvSanad_txt.getHint().toString()+ " وارد نشده است");
            } else if (TextUtils.isEmpty(addAdvTabaghe_txt.getText().toString())) {
                isOk = false;
                addAdvTabaghe_txt.requestFocus();
                addAdvTabaghe_txt.setError(addAdvTabaghe_txt.getHint().toString()+ " وارد نشده است");
            } else if (TextUtils.isEmpty(addAdvTedadTabagheKol_txt.getText().toString())) {
                isOk = false;
                addAdvTedadTabagheKol_txt.requestFocus();
                addAdvTedadTabagheKol_txt.setError(addAdvTedadTabagheKol_txt.getHint().toString()+ " وارد نشده است");
            } else if (TextUtils.isEmpty(addAdvTedadVahedHarTabaghe_txt.getText().toString())) {
                isOk = false;
                addAdvTedadVahedHarTabaghe_txt.requestFocus();
                addAdvTedadVahedHarTabaghe_txt.setError(addAdvTedadVahedHarTabaghe_txt.getHint().toString()+ " وارد نشده است");
            } else if (TextUtils.isEmpty(addAdvSokunat_txt.getText().toString())) {
                isOk = false;
                addAdvSokunat_txt.requestFocus();
                addAdvSokunat_txt.setError(addAdvSokunat_txt.getHint().toString()+ " وارد نشده است");
            } else if (TextUtils.isEmpty(addAdvNama_txt.getText().toString())) {
                isOk = false;
                addAdvNama_txt.requestFocus();
                addAdvNama_txt.setError(addAdvNama_txt.getHint().toString()+ " وارد نشده است");
            } else if (!addAdvWcIrani_chb.isChecked() && !addAdvWcFarangi_chb.isChecked()) {
                isOk = false;
                addAdvWcIrani_chb.requestFocus();
                MDToast.makeText(mActivity, "سرویس بهداشتی انتخاب نشده است", Toast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
            } else if (addAdvKafpush_txt.getText().equals("انتخاب نمایید")) {
                isOk = false;
                addAdvKafpush_txt.requestFocus();
                MDToast.makeText(mActivity, "کف پوش انتخاب نشده است", Toast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
            } else if (addAdvKabinet_txt.getText().equals("انتخاب نمایید")) {
                isOk = false;
                addAdvKabinet_txt.requestFocus();
                MDToast.makeText(mActivity, "نوع کابینت انتخاب نشده است", Toast.LENGTH_LONG, MDToast.TYPE_WARNING).show();
            } else isOk = true;

        }

        return isOk;

    }

    /**
     * Shows a send dialog that a tap outside does not close, builds AddAdvServer from the current
     * field values and starts it. A timer then polls res once a second until a result arrives or
     * 300 ticks pass.
     */
    private void addAdv() {



        pd = new ProgressDialog(mActivity);
        pd.setMessage("در حال ثبت آگهی...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // Both ticked gives wc_status entry 2 and neither gives entry 3. Exactly one gives entry 0
        // or entry 1, since the other half of the join is the empty string.
        String wc_status = ((addAdvWcIrani_chb.isChecked() && addAdvWcFarangi_chb.isChecked()) ? getResources().getStringArray(R.array.wc_status)[2]
                : ((!addAdvWcIrani_chb.isChecked() && !addAdvWcFarangi_chb.isChecked()) ? getResources().getStringArray(R.array.wc_status)[3]
                : ((addAdvWcIrani_chb.isChecked() ? getResources().getStringArray(R.array.wc_status)[0] : "") + (addAdvWcFarangi_chb.isChecked() ? getResources().getStringArray(R.array.wc_status)[1] : ""))));

        // An empty picfileName is sent as null, as it is on a send with no images. The total
        // unit count is units per floor times total floors: 4 units on each of 5 floors sends
        // "20". parseInt throws on empty or non-numeric text. noProblem only requires
        // both fields to be filled when advType matches one of the two labels.
        AddAdvServer server = new AddAdvServer(mActivity, addAdvTitle_txt.getText().toString(), addAdvDesc_txt.getText().toString(),advType, advMelk,
                search_shahr_txt.getText().toString(), search_mantaghe_txt.getText().toString(), addAdvMetraj_txt.getText().toString(), addAdvPriceKol_txt.getText().toString(),
                addAdvPriceMetritxt.getText().toString(), addAdvRahntxt.getText().toString(),
                addAdvEjare_txt.getText().toString(), addAdvTedadOtagh_txt.getText().toString(), (addAdvAsansor_chb.isChecked() ? getResources().getStringArray(R.array.asansor_status)[0] : getResources().getStringArray(R.array.asansor_status)[1]),
                (addAdvParking_chb.isChecked() ? getResources().getStringArray(R.array.parking_status)[0] : getResources().getStringArray(R.array.parking_status)[1]), addAdvSanad_txt.getText().toString(),
                addAdvSenBana_txt.getText().toString(), addAdvTabaghe_txt.getText().toString(), addAdvTedadTabagheKol_txt.getText().toString(), addAdvTedadVahedHarTabaghe_txt.getText().toString(),
                (Integer.parseInt(addAdvTedadVahedHarTabaghe_txt.getText().toString()) * Integer.parseInt(addAdvTedadTabagheKol_txt.getText().toString())) + "", addAdvKabinet_txt.getText().toString(), wc_status,
                addAdvKafpush_txt.getText().toString(), addAdvNama_txt.getText().toString(), addAdvSokunat_txt.getText().toString(),
                addAdvSayerEmkanat_txt.getText().toString(), "آژانس نمونه", addAdvAdreseMalek_txt.getText().toString(), addAdvTelefonMalek_txt.getText().toString(), addAdvNameMalek_txt.getText().toString(), catId, (picfileName.length == 0) ? null : picfileName);
            // The server task runs asynchronously; its result is seen only through res and transId
            // on the timer ticks below.
            server.execute();
            // Reset so every send gets the full 300-tick window.
            cnt = 0;
            final Timer tm = new Timer();
            tm.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                cnt++;
                                // Once the window runs out, the dialog closes and polling stops
                                // even if res never changed.
                                if (cnt == 300) {
                                    if (pd != null && pd.isShowing())
                                        pd.dismiss();
                                    tm.cancel();
                                    cnt = 0;
                                }
                                // A result word other than OK, such as ERROR_DATABASE, only closes
                                // the progress dialog; the user gets no message here.
                                if (!res.equals("") && !res.equals("OK")) {
                                    if (pd != null && pd.isShowing())
                                        pd.dismiss();
                                    // Clearing res stops a later send's timer from reading this
                                    // result on its first tick.
                                    res = "";
                                    tm.cancel();
                                } else if (res.equals("OK")) {
                                    if (pd != null && pd.isShowing())
                                        pd.dismiss();
                                    res = "";
                                    tm.cancel();

                                    NiftyDialogBuilder.getInstance(mActivity)
                                            .withTitle("آگهی با موفقیت ثبت شد")
                                            .withTitleColor(getResources().getColor(R.color.White))
                                            .withMessage("بزودی کارشناسان ما آگهی شما را بررسی و در صورت عدم اشکال ثبت می کنند" + transId + "\n\n" + "با تشکر از انتخاب شما")
                                            .withMessageColor(getResources().getColor(R.color.White))
                                            .withDialogColor(getResources().getColor(R.color.colorAccent))
                                            .withDuration(400)
                                            .withEffect(Effectstype.Fliph)
                                            .withButton1Text("تایید")
                                            .isCancelableOnTouchOutside(true)
                                            .setButton1Click(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Confirming the success dialog opens MainActivity
                                                    // from the stored activity.
                                                    Intent intent = new Intent(mActivity, MainActivity.class);
                                                    startActivity(intent);
                                                }
                                            })
                                            .show();
                                }
                            } catch (Exception ee) {
                                // Inside this anonymous Runnable, getClass() is that anonymous
                                // class, whose simple name is empty, so the location starts with "
                                // Line".
                                reportError(ee, getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
                            }
                        }
                    });
                }
            }, 1, 1000l);

    }


    /**
     * Sends the exception message and a location string through ErrorReportServer asynchronously;
     * nothing is shown to the user, and the form stays as it was.
     */
    protected void reportError(Exception e, String location) {
        ErrorReportServer report = new ErrorReportServer(mActivity, location, e.getMessage());
        report.execute();
    }
}
