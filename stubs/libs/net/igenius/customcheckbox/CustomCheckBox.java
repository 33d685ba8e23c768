// Stand-in for net.igenius.customcheckbox.CustomCheckBox (not served): a drawn check box. Unchecked
// it is a rounded square in the floor colour; checked it is filled green with a white tick. A tap
// flips it unless the app sets its own click listener.
package net.igenius.customcheckbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * Reads no attributes of its own, so the checked green and the white tick are fixed, while the
 * library sets its colours from XML attributes.
 */
public class CustomCheckBox extends View implements Checkable {

    private static final int CHECKED_COLOR = Color.rgb(0x2E, 0x7D, 0x32);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final Path tick = new Path();
    private int floorColor = Color.rgb(0xBD, 0xBD, 0xBD);
    private boolean checked;

    public CustomCheckBox(Context context) {
        this(context, null);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!checked, true);
            }
        });
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    /** With animate, the box pops from a smaller size into its new state. */
    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
        if (animate) {
            setScaleX(0.8f);
            setScaleY(0.8f);
            animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /** The colour of the unchecked box. */
    public void setFloorColor(int floorColor) {
        this.floorColor = floorColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float side = Math.min(w, h) - 2;
        float left = (w - side) / 2, top = (h - side) / 2;
        box.set(left, top, left + side, top + side);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? CHECKED_COLOR : floorColor);
        canvas.drawRoundRect(box, side / 6, side / 6, paint);
        if (checked) {
            tick.reset();
            tick.moveTo(left + side * 0.25f, top + side * 0.52f);
            tick.lineTo(left + side * 0.43f, top + side * 0.70f);
            tick.lineTo(left + side * 0.76f, top + side * 0.33f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(side / 9);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(Color.WHITE);
            canvas.drawPath(tick, paint);
        }
    }
}
