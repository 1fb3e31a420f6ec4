/*
 * Sizes itself to 48x28 dp unless the parent's measure spec overrides that. Each onDraw draws the
 * track and thumb inside the padding box, and setChecked invalidates so a toggle is redrawn.
 */
package com.pelvoria.chekuang.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：a CompoundButton drawn as a rounded track with a round thumb. A tap toggles it and
 * OnCheckedChangeListener fires as usual.
 */
public class MySwitch extends CompoundButton {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF track = new RectF();
    private int defaultWidth;
    private int defaultHeight;

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        defaultWidth = (int) (48 * density + 0.5f);
        defaultHeight = (int) (28 * density + 0.5f);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the default unless an AT_MOST limit is smaller, and it takes the given
        // size under EXACTLY. For example, an exact width of 300 px yields 300.
        setMeasuredDimension(resolveSize(defaultWidth, widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Drawing is skipped when padding leaves no room, which would otherwise give a negative
        // radius.
        if (width <= 0 || height <= 0) {
            return;
        }
        float radius = height / 2;
        track.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);

        paint.setColor(isChecked() ? Color.parseColor("#F75C54") : Color.parseColor("#CCCCCC"));
        canvas.drawRoundRect(track, radius, radius, paint);

        // 选中时圆点在右侧，否则在左侧
        float thumbRadius = radius - 2 * getResources().getDisplayMetrics().density;
        float cx = isChecked() ? track.right - radius : track.left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, track.centerY(), thumbRadius, paint);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // invalidate makes onDraw run again, so the colour and thumb side follow the new state.
        invalidate();
    }
}
