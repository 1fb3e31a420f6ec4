/*
 * Splits its height into one equal slot per entry in LETTERS. The same slot arithmetic draws each
 * letter and maps a touch's y position to an index. choose holds the highlighted slot. A letter is
 * reported only when the finger enters a new slot, and lifting or cancelling clears the highlight.
 */
package com.pelvoria.chekuang.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条：A-Z 和 #。Touching or sliding over a letter reports it to the listener and
 * shows it in the bubble TextView until the finger lifts.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
            "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    private TextView textDialog;
    /** Index of the letter under the finger, -1 when not touched. */
    private int choose = -1;
    private Paint paint = new Paint();

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // The text size is 12 sp converted with scaledDensity, so it follows the user's font
        // scale.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 设置显示当前字母的提示框
     */
    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float singleHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#F75C54") : Color.parseColor("#666666"));
            float x = (width - paint.measureText(LETTERS[i])) / 2;
            // The baseline is the slot top plus half the slot height and half the text size, which
            // roughly centres each letter. For example, a 540 px bar gives 20 px slots, and with
            // 24 px text the first letter sits at y 22.
            float y = singleHeight * i + (singleHeight + paint.getTextSize()) / 2;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // The index comes from y: at y 310 on a 540 px bar, 310/540*27 is about 15.5, which
        // truncates to 15, the letter P. A touch slightly above the top truncates to 0. A touch
        // farther above or below the bar falls outside 0 to 26 and is ignored below.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);

        // Lifting or cancelling resets the highlight and background and hides the bubble, without
        // calling the listener.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            choose = -1;
            invalidate();
            if (textDialog != null) {
                textDialog.setVisibility(View.INVISIBLE);
            }
            return true;
        }

        if (action == MotionEvent.ACTION_DOWN) {
            setBackgroundColor(Color.parseColor("#22000000"));
        }
        // Only a change of slot notifies the listener, so sliding within one letter fires once.
        if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            invalidate();
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (textDialog != null) {
                textDialog.setText(LETTERS[index]);
                textDialog.setVisibility(View.VISIBLE);
            }
        }
        // Returning true on every action keeps the whole gesture on this view, so later move
        // events keep arriving.
        return true;
    }
}
