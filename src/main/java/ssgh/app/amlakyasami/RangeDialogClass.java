/*
 * Shows two lists of range bounds, a minimum and a maximum, in a dialog and turns the chosen pair
 * into MainActivity search values plus a label on the search or request tab. The constructor
 * stores both lists in static fields, and onCreate binds the views, resets the selection, wires
 * the buttons and then calls setAddapter, which builds an adapter for each list from those fields.
 * Almost all state is static, so each new dialog overwrites what the last one left. The OK handler
 * reads range_min, range_max, minIndex and maxIndex, and veiw_type decides which search fields and
 * which label it writes.
 */
package ssgh.app.amlakyasami;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;
import java.util.List;

import net.igenius.customcheckbox.CustomCheckBox;

import ssgh.app.amlakyasami.adapter.maxRangeAdapter;
import ssgh.app.amlakyasami.adapter.minRangeAdapter;

// Custom dialog
public class RangeDialogClass extends Dialog implements android.view.View.OnClickListener {

    private static RangeDialogClass sInstance;
    /**
     * Static, so building a second dialog replaces the lists the first one will use in
     * setAddapter.
     */
    private static List<String> minData, maxData;
    public static RecyclerView min_itemRecyclerView, max_itemRecyclerView;
    /**
     * An empty string means no bound was picked, and the OK handler then clears the matching
     * search field.
     */
    public static String range_min, range_max;
    private String min_title, max_title;
    /**
     * Picks which trio of MainActivity search fields, value arrays and fragment labels the OK
     * handler touches.
     */
    private ITEM_NAME veiw_type = ITEM_NAME.METRAZH;
    public static Activity c;
    private MaterialRippleLayout ok_bn, cancel_btn;
    private static minRangeAdapter minAdapter;
    private static maxRangeAdapter maxAdapter;
    /**
     * Static so the static clearCheck can scroll the max list.
     */
    static LinearLayoutManager min_itemlayoutManager;
    static LinearLayoutManager max_itemlayoutManager;
    private TextView min_title_txt, max_title_txt;
    private static int ctr;
    /**
     * Positions into MainActivity's value arrays for the current veiw_type, not into the displayed
     * strings.
     */
    public static int minIndex, maxIndex;
    public static boolean isLast;
    static int err;
    static String str = "";


    /**
     * minItems feeds the "min" list and maxItems the "max" list; both go into static fields that
     * setAddapter() reads later.
     */
    public RangeDialogClass(Activity a, List<String> minItems, List<String> maxItems, String min_title, String max_title, ITEM_NAME veiw_type) {
        super(a);
        minData = minItems;
        maxData = maxItems;
        this.min_title = min_title;
        this.max_title = max_title;
        this.veiw_type = veiw_type;
        c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ini view
        setContentView(R.layout.metrazh_dialog);
        min_itemRecyclerView = (RecyclerView) findViewById(R.id.min_item_list);
        max_itemRecyclerView = (RecyclerView) findViewById(R.id.max_item_list);
        ok_bn = (MaterialRippleLayout) findViewById(R.id.material_ok_btn);
        cancel_btn = (MaterialRippleLayout) findViewById(R.id.material_cancel_btn);
        min_title_txt = (TextView) findViewById(R.id.min_title_txt);
        max_title_txt = (TextView) findViewById(R.id.max_title_txt);

        // Reset on every creation so OK on an untouched dialog clears both bounds instead of
        // reusing the last choice.
        range_min = "";
        range_max = "";
        minIndex = 0;
        maxIndex = 0;

        min_title_txt.setText(min_title);
        max_title_txt.setText(max_title);

        // The holder lists are replaced before setAddapter builds the new adapters, so no rows
        // from an earlier dialog remain in them.
        minAdapter.myViewHolders = new ArrayList<>();
        maxAdapter.myViewHolders = new ArrayList<>();

        ok_bn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String min_txt = "";
                String max_txt = "";

                // An empty minimum leaves min_txt empty and blanks the matching search minimum.
                if (TextUtils.isEmpty(RangeDialogClass.range_min)) {
                    min_txt = "";

                    if (veiw_type == ITEM_NAME.METRAZH) {
                        MainActivity.searchMetrazMin = "";

                    } else if (veiw_type == ITEM_NAME.PRICE) {
                        MainActivity.searchPriceMin = "";

                    } else if (veiw_type == ITEM_NAME.RAHN) {
                        MainActivity.searchRahnMin = "";
                    }
                } else {
                    min_txt = "از " + RangeDialogClass.range_min;

                    if (veiw_type == ITEM_NAME.METRAZH) {
                        // The stored search value comes from MainActivity's array at minIndex, not
                        // from range_min, so the min list must be in the same order as that array.
                        MainActivity.searchMetrazMin = MainActivity.metraz_min[minIndex];

                    } else if (veiw_type == ITEM_NAME.PRICE) {
                        MainActivity.searchPriceMin = MainActivity.price_min[minIndex];

                    } else if (veiw_type == ITEM_NAME.RAHN) {
                        MainActivity.searchRahnMin = MainActivity.rahn_min[minIndex];
                    }
                }

                // Unlike the minimum, an empty maximum still yields a fixed open-ended suffix for
                // the label.
                if (TextUtils.isEmpty(RangeDialogClass.range_max)) {
                    max_txt = " به بالا";

                    if (veiw_type == ITEM_NAME.METRAZH) {
                        MainActivity.searchMetrazMax = "";

                    } else if (veiw_type == ITEM_NAME.PRICE) {
                        MainActivity.searchPriceMax = "";

                    } else if (veiw_type == ITEM_NAME.RAHN) {
                        MainActivity.searchRahnMax = "";
                    }
                } else {
                    max_txt = " تا " + RangeDialogClass.range_max;

                    if (veiw_type == ITEM_NAME.METRAZH) {
                        MainActivity.searchMetrazMax = MainActivity.metraz_max[maxIndex];

                    } else if (veiw_type == ITEM_NAME.PRICE) {
                        MainActivity.searchPriceMax = MainActivity.price_max[maxIndex];

                    } else if (veiw_type == ITEM_NAME.RAHN) {
                        MainActivity.searchRahnMax = MainActivity.rahn_max[maxIndex];
                    }
                }

                // Tab 0 writes the label in SearchFragment and tab 2 in RequestFragment; on any
                // other tab only the MainActivity search fields change. If both bounds are empty,
                // min_txt is empty and the label starts with the joining space before the
                // open-ended suffix.
                if (MainActivity.mTabIndex == 0) {
                    if (veiw_type == ITEM_NAME.METRAZH) {
                        SearchFragment.searchMetraz_txt.setText(min_txt + " " + max_txt);

                    } else if (veiw_type == ITEM_NAME.PRICE) {
                        SearchFragment.search_price_txt.setText(min_txt + " " + max_txt);

                    } else if (veiw_type == ITEM_NAME.RAHN) {
                        SearchFragment.search_rahn_txt.setText(min_txt + " " + max_txt);
                    }
                } else if (MainActivity.mTabIndex == 2) {
                    if (veiw_type == ITEM_NAME.METRAZH) {
                        RequestFragment.request_metraz_txt.setText(min_txt + " " + max_txt);

                    } else if (veiw_type == ITEM_NAME.PRICE) {
                        RequestFragment.request_price_txt.setText(min_txt + " " + max_txt);

                    } else if (veiw_type == ITEM_NAME.RAHN) {
                        RequestFragment.request_rahn_txt.setText(min_txt + " " + max_txt);
                    }
                }
                dismiss();
            }
        });

        cancel_btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // Runs after all findViewById calls because setAddapter uses the static recycler views
        // bound above.
        sInstance = this;
        setAddapter();

    }

    /**
     * In the min list, unchecks and recolours every row except index. In the max list, it scrolls
     * row index to the top, unchecks every row, disables rows below index and enables the rest.
     * For index 3, max rows 0 to 2 are greyed and disabled and row 3 onward are enabled. Each loop
     * runs in its own try, so if a holder list has fewer entries than getItemCount, the exception
     * ends that loop and the later rows stay as they were.
     */
    public static void clearCheck(final int index) {

        try {
            for (int i = 0; i < minAdapter.getItemCount(); ++i) {
                err = i;
                CustomCheckBox checkBox = minAdapter.myViewHolders.get(i).itemView.findViewById(R.id.item_checkbox);
                final TextView tx = minAdapter.myViewHolders.get(i).itemView.findViewById(R.id.item_text);

                if (i != index) {
                    checkBox.setChecked(false);
                    tx.setTextColor(c.getResources().getColor(R.color.range_color_defualt));
                }

            }
        } catch (Exception e) {
            e.getMessage();
        }

        try {
            // scroll to item
            max_itemlayoutManager.scrollToPositionWithOffset(index, 0);

            for (int i = 0; i < maxAdapter.getItemCount(); ++i) {
                err = i;
                final CustomCheckBox checkBox = maxAdapter.myViewHolders.get(i).itemView.findViewById(R.id.item_checkbox);
                final TextView tx = maxAdapter.myViewHolders.get(i).itemView.findViewById(R.id.item_text);

                checkBox.setChecked(false, false);

                // Same as i < index, so the max row at index itself stays selectable and a maximum
                // can equal the minimum position.
                if (i <= index - 1) {
                    checkBox.setFloorColor(c.getResources().getColor(R.color.range_color_disable));
                    tx.setTextColor(c.getResources().getColor(R.color.range_color_disable));
                    checkBox.setEnabled(false);

                } else {
                    checkBox.setChecked(false, false);
                    checkBox.setFloorColor(c.getResources().getColor(R.color.range_color_defualt));
                    tx.setTextColor(c.getResources().getColor(R.color.range_color_defualt));
                    checkBox.setEnabled(true);
                }

            }
        } catch (Exception e) {
            e.getMessage();
        }
    }


    /**
     * Reads the static activity, lists and recycler views, so it only works after the constructor
     * and the view binding in onCreate. A cache size of 50 keeps up to 50 off-screen row views
     * built instead of rebinding them.
     */
    private static void setAddapter() {
        try {
            // min item list
            minAdapter = new minRangeAdapter(c, minData);
            min_itemRecyclerView.setAdapter(minAdapter);
            min_itemlayoutManager = new LinearLayoutManager(c, LinearLayoutManager.VERTICAL, false);
            min_itemRecyclerView.setLayoutManager(min_itemlayoutManager);
            min_itemRecyclerView.setHasFixedSize(false);
            min_itemRecyclerView.setItemViewCacheSize(50);

            // max item list
            maxAdapter = new maxRangeAdapter(c, maxData);
            max_itemRecyclerView.setAdapter(maxAdapter);
            max_itemlayoutManager = new LinearLayoutManager(c, LinearLayoutManager.VERTICAL, false);
            max_itemRecyclerView.setLayoutManager(max_itemlayoutManager);
            max_itemRecyclerView.setHasFixedSize(false);
            max_itemRecyclerView.setItemViewCacheSize(50);
        } catch (Exception ex) {
            // The location string is the activity's class name plus a line number taken from the
            // current stack trace.
            reportError(ex, c.getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }

    @Override
    public void onClick(View v) {
        // Dismisses only while the static isLast flag is set; otherwise the click does nothing.
        if (isLast)
            dismiss();
    }

    /**
     * Has an empty body, so errors passed in from setAddapter are not reported anywhere.
     */
    protected static void reportError(Exception ex, String location)
    {
    }

    public enum ITEM_NAME {
        METRAZH(0), PRICE(1), RAHN(2);
        private int intValue;

        ITEM_NAME(int value) {
            intValue = value;
        }

        /**
         * Returns the boxed code 0, 1 or 2 given to each constant.
         */
        public Integer toInt() {
            return intValue;
        }
    }
}
