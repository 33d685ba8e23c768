// Stand-in for com.valdesekamdem.library.mdtoast.MDToast (not served): an android.widget.Toast
// whose message box takes the colour of its type (success green, warning orange, error red)
// with white text.
package com.valdesekamdem.library.mdtoast;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Recolours the framework toast's view, without MDToast's own layout and icon; where getView()
 * gives null, as on newer Android, the toast stays plain.
 */
public class MDToast {

    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    public static final int TYPE_SUCCESS = 1;
    public static final int TYPE_WARNING = 2;
    public static final int TYPE_ERROR = 3;

    private final Toast toast;

    private MDToast(Toast toast) {
        this.toast = toast;
    }

    public static MDToast makeText(Context context, String message, int duration, int type) {
        Toast toast = Toast.makeText(context, message, duration);
        View view = toast.getView();
        if (view != null) {
            int colour = type == TYPE_SUCCESS ? Color.rgb(0x2E, 0x7D, 0x32)
                    : type == TYPE_WARNING ? Color.rgb(0xE6, 0x51, 0x00)
                    : type == TYPE_ERROR ? Color.rgb(0xC6, 0x28, 0x28)
                    : Color.rgb(0x15, 0x65, 0xC0);
            view.setBackgroundColor(colour);
            TextView text = (TextView) view.findViewById(android.R.id.message);
            if (text != null) {
                text.setTextColor(Color.WHITE);
            }
        }
        return new MDToast(toast);
    }

    public void show() {
        toast.show();
    }
}
