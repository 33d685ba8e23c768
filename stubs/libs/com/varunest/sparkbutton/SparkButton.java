// Stand-in for com.varunest.sparkbutton.SparkButton (not served): an ImageView that a tap flips
// between checked and unchecked, with a short pop and a call to its SparkEventListener. Its
// android:src is drawn in its own colours when checked and greyed when unchecked.
package com.varunest.sparkbutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Greys android:src with a colour filter when unchecked, where the library's SparkButton, a
 * FrameLayout, swaps its active and inactive images and draws a spark burst.
 */
public class SparkButton extends ImageView {

    private boolean checked;
    private SparkEventListener eventListener;

    public SparkButton(Context context) {
        this(context, null);
    }

    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!checked);
                if (eventListener != null) {
                    // This stub passes itself; the library passes its inner ImageView.
                    eventListener.onEvent(SparkButton.this, checked);
                }
                pop();
            }
        });
        setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
    }

    public void setEventListener(SparkEventListener listener) {
        this.eventListener = listener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            clearColorFilter();
        } else {
            setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    private void pop() {
        final boolean state = checked;
        setScaleX(0.7f);
        setScaleY(0.7f);
        animate().scaleX(1f).scaleY(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (eventListener != null) {
                    eventListener.onEventAnimationStart(SparkButton.this, state);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (eventListener != null) {
                    eventListener.onEventAnimationEnd(SparkButton.this, state);
                }
            }
        }).start();
    }
}
