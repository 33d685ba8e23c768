// Stand-in for com.varunest.sparkbutton.SparkEventListener (not served): told when a tap flips a
// SparkButton (button is the tapped view, buttonState its new checked state) and around the
// small animation that follows.
package com.varunest.sparkbutton;

import android.widget.ImageView;

public interface SparkEventListener {

    void onEvent(ImageView button, boolean buttonState);

    void onEventAnimationEnd(ImageView button, boolean buttonState);

    void onEventAnimationStart(ImageView button, boolean buttonState);
}
