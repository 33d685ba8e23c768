// Stand-in for com.glide.slider.library.Indicators.PagerIndicator (glide slider library, not
// served): a row of dots under the slides, the dot of the slide in front white and larger, the
// others grey.
package com.glide.slider.library.Indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws its dots itself, with no views: dot is 8dp, so 5 slides measure 80dp wide and 16dp tall.
 * The current dot gets radius 4dp and the others about 2.7dp.
 */
public class PagerIndicator extends View {

    public enum IndicatorVisibility {
        Visible,
        Invisible
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dot;
    private int count;
    private int current;

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        dot = 8 * context.getResources().getDisplayMetrics().density;
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setCurrent(int current) {
        this.current = current;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (count * dot * 2), widthMeasureSpec),
                resolveSize((int) (dot * 2), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float x = (getWidth() - count * dot * 2) / 2f + dot;
        for (int i = 0; i < count; i++, x += dot * 2) {
            paint.setColor(i == current ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x, cy, i == current ? dot / 2 : dot / 3, paint);
        }
    }
}
