/*
 * Drives auto-play with one main-thread Handler and a single Runnable that reposts itself.
 * scheduleNext removes any pending post before adding one, so repeated starts, touches and
 * reattaches do not stack extra ticks. autoFlow records that auto-play was started and decides
 * whether lifting a finger or reattaching resumes it.
 */
package com.pelvoria.chekuang.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的 ViewFlow：startAutoFlowTimer 之后每隔 timeSpan 毫秒切到下一张。
 * A touch pauses the timer until the finger lifts; it also stops while the view is detached.
 */
public class MyViewFlow extends ViewFlow {

    private long timeSpan = 3000;
    private boolean autoFlow;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable flowRunnable = new Runnable() {
        @Override
        public void run() {
            showNext();
            // The Runnable reposts itself with the current timeSpan, so a setTimeSpan change takes
            // effect from the next tick.
            handler.postDelayed(this, timeSpan);
        }
    };

    public MyViewFlow(Context context) {
        super(context);
    }

    public MyViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置实际图片张数，即当前位置两侧保留的视图数
     */
    public void setmSideBuffer(int sideBuffer) {
        mSideBuffer = sideBuffer;
    }

    /**
     * 设置自动切换的间隔（毫秒）
     */
    public void setTimeSpan(long timeSpan) {
        this.timeSpan = timeSpan;
    }

    /**
     * 启动自动播放
     */
    public void startAutoFlowTimer() {
        autoFlow = true;
        scheduleNext();
    }

    private void scheduleNext() {
        handler.removeCallbacks(flowRunnable);
        handler.postDelayed(flowRunnable, timeSpan);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down event only cancels the pending tick. autoFlow stays true, so up or cancel
                // restarts a full timeSpan wait.
                handler.removeCallbacks(flowRunnable);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (autoFlow) {
                    scheduleNext();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoFlow) {
            scheduleNext();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the post on detach stops the Handler from calling showNext on a view that is no
        // longer shown. It also stops the Handler from keeping the view referenced through the
        // Runnable.
        handler.removeCallbacks(flowRunnable);
        super.onDetachedFromWindow();
    }
}
