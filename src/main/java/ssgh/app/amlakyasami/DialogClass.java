/*
 * Full-screen dialog that lists strings and writes the chosen one into a text field of the
 * fragment on the current tab. All of its state is static, so the newest instance's activity, list
 * and target field replace earlier ones. The expected order is: construct, show (which runs
 * onCreate and binds the list), then call pickItem.
 */
package ssgh.app.amlakyasami;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import spencerstudios.com.bungeelib.Bungee;

import ssgh.app.amlakyasami.adapter.DialogRecyclerViewAdapter;

public class DialogClass extends Dialog implements
        View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog);

        getWindow().setLayout(1024,1024);

        // Makes the dialog fill the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        itemRecyclerView = (RecyclerView) findViewById(R.id.item_list);
        // pickItem dismisses through this reference, so it must not run before the dialog has
        // been shown.
        sInstance = this;
        // The list is bound only here, so the items appear once the dialog is shown, not at
        // construction.
        setAddapter();
    }

    public static Activity c;
    private static List<String> data;
    // Which field of the current tab receives the picked item
    private static int VIEW_TYPE;
    private static DialogClass sInstance;
    static RecyclerView itemRecyclerView;
    static LinearLayoutManager itemlayoutManager;
    private static int ctr;
    public static boolean isLast = false;

    /**
     * Only stores the arguments in the static fields.
     */
    public DialogClass(Activity activity, List<String> list, int wantedView) {
        super(activity);
        DialogClass.c = activity;
        DialogClass.data = list;
        DialogClass.VIEW_TYPE = wantedView;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the Bungee slide-down animation on the host activity after the dialog closes.
        Bungee.slideDown(c);
    }

    @Override
    public void onClick(View v) {
        // A click closes the dialog only while isLast is true.
        if (isLast) {
            dismiss();
        }
    }

    // Writes the picked item into the matching field of the fragment on the current tab, then closes the dialog
    public static void pickItem(String item) {
        // The current tab picks the fragment and VIEW_TYPE picks its field. For example, tab 1
        // with VIEW_TYPE 3 fills addAdvKafpush_txt. An unmatched combination, such as tab 0 with
        // VIEW_TYPE 3, changes no field but still dismisses.
        if (MainActivity.mTabIndex == 0) {
            switch (VIEW_TYPE) {
                case 0:
                    SearchFragment.melk_type_txt.setText(item);
                    break;
                case 1:
                    SearchFragment.search_shahr_txt.setText(item);
                    break;
                case 2:
                    SearchFragment.search_mantaghe_txt.setText(item);
                    break;
            }
        } else if (MainActivity.mTabIndex == 1) {
            switch (VIEW_TYPE) {
                case 0:
                    AddAdvFragment.melk_type_txt.setText(item);
                    break;
                case 1:
                    AddAdvFragment.search_shahr_txt.setText(item);
                    break;
                case 2:
                    AddAdvFragment.search_mantaghe_txt.setText(item);
                    break;
                case 3:
                    AddAdvFragment.addAdvKafpush_txt.setText(item);
                    break;
                case 4:
                    AddAdvFragment.addAdvKabinet_txt.setText(item);
                    break;
            }

        } else if (MainActivity.mTabIndex == 2) {
            switch (VIEW_TYPE) {
                case 0:
                    RequestFragment.request_melk_type_txt.setText(item);
                    break;
                case 1:
                    RequestFragment.request_shahr_txt.setText(item);
                    break;
                case 2:
                    RequestFragment.request_mantaghe_txt.setText(item);

                    break;

            }

        }

        // Dismisses the most recently created dialog.
        sInstance.dismiss();
    }

    /**
     * Attaches an adapter over data and a vertical layout manager that is not reversed. Fixed size
     * lets the RecyclerView skip re-measuring itself when items change.
     */
    private static void setAddapter() {
        try {
            itemRecyclerView.setAdapter(new DialogRecyclerViewAdapter(c, data));
            itemlayoutManager = new LinearLayoutManager(c, LinearLayoutManager.VERTICAL, false);
            itemRecyclerView.setLayoutManager(itemlayoutManager);
            itemRecyclerView.setHasFixedSize(true);
        } catch (Exception e) {
            // The location is the host activity's simple class name plus a line number read from
            // the current thread's stack.
            reportError(e, c.getClass().getSimpleName() + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        }

    }

    protected static void reportError(Exception e, String location) {
    }
}
