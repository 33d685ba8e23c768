// Stand-in for com.varunest.sparkbutton.SparkButton (not served): an ImageView that a tap flips
// between checked and unchecked, with a short pop and a call to its SparkEventListener. Its image
// is app:sparkbutton_activeImage (checked) and app:sparkbutton_inActiveImage (unchecked) when the
// layout gives them, else android:src, where a <selector> picks the checked art by
// android:state_checked; one image without states is drawn greyed while unchecked.
package com.varunest.sparkbutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

public class SparkButton extends ImageView implements Checkable {

    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    private boolean checked;
    private int activeImage;
    private int inactiveImage;
    private SparkEventListener eventListener;

    public SparkButton(Context context) {
        this(context, null);
    }

    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("sparkbutton_activeImage".equals(attrs.getAttributeName(i))) {
                    activeImage = attrs.getAttributeResourceValue(i, 0);
                } else if ("sparkbutton_inActiveImage".equals(attrs.getAttributeName(i))) {
                    inactiveImage = attrs.getAttributeResourceValue(i, 0);
                }
            }
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!checked);
                if (eventListener != null) {
                    eventListener.onEvent(SparkButton.this, checked);
                }
                pop();
            }
        });
        updateLook();
    }

    public void setEventListener(SparkEventListener listener) {
        this.eventListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            updateLook();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateLook();
    }

    private void updateLook() {
        int image = checked ? activeImage : inactiveImage;
        if (image != 0) {
            setImageResource(image);
        }
        Drawable d = getDrawable();
        boolean twoImages = activeImage != 0 && inactiveImage != 0;
        if (d != null && !d.isStateful() && !twoImages && !checked) {
            setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        } else {
            clearColorFilter();
        }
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
