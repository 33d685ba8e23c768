// Stand-in for spencerstudios.com.bungeelib.Bungee (not served): activity transitions through
// Activity.overridePendingTransition with the framework's own animations.
package spencerstudios.com.bungeelib;

import android.app.Activity;
import android.content.Context;

public class Bungee {

    /** The new screen comes in from the right, the old one leaves to the left. */
    public static void slideLeft(Context context) {
        override(context, "slide_in_right", "slide_out_left");
    }

    /** The new screen comes in from the left, the old one leaves to the right. */
    public static void slideRight(Context context) {
        ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /** The new screen comes down from the top, the old one leaves downwards. */
    public static void slideDown(Context context) {
        override(context, "push_down_in", "push_down_out");
    }

    public static void fade(Context context) {
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    // These animations are in the framework's resources but not in the public
    // android.R.anim, so they are looked up by name.
    private static void override(Context context, String enter, String exit) {
        android.content.res.Resources res = context.getResources();
        ((Activity) context).overridePendingTransition(
                res.getIdentifier(enter, "anim", "android"),
                res.getIdentifier(exit, "anim", "android"));
    }
}
