package com.pelvoria.chekuang.widget.pullableview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载布局。Holds one pullable content view (from XML) plus a head and a foot
 * TextView that it makes itself. A downward drag on content that can pull down shows the head;
 * releasing it past refreshDist enters the refreshing state and calls onRefresh. Pulling up works
 * the same way for load more, unless closePullUp was called.
 */
public class PullToRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;

    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;
    private static final int PULL_IGNORE = 3;

    /** Finger distance is divided by this, so the content moves slower than the finger. */
    private static final float PULL_RATIO = 2f;

    private int state = INIT;
    private int pullMode = PULL_NONE;
    private OnRefreshListener listener;
    private boolean canPullUp = true;

    private float downX;
    private float downY;
    private float pullDownY;
    private float pullUpY;
    private int refreshDist;
    private int loadmoreDist;
    private int touchSlop;

    private TextView headView;
    private TextView footView;

    public PullToRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        refreshDist = (int) (40 * density + 0.5f);
        loadmoreDist = refreshDist;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headView = createTipView(context);
        footView = createTipView(context);
        addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, refreshDist));
        addView(footView, new LayoutParams(LayoutParams.MATCH_PARENT, loadmoreDist));
        updateTips();
    }

    private TextView createTipView(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(Color.GRAY);
        return tv;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * 禁止上拉加载
     */
    public void closePullUp() {
        canPullUp = false;
    }

    /**
     * Ends a refresh started by a pull. Does nothing unless a refresh is running.
     * @param refreshResult 0 表示成功
     */
    public void refreshFinish(int refreshResult) {
        if (state != REFRESHING) {
            return;
        }
        pullDownY = 0;
        changeState(INIT);
        requestLayout();
    }

    /**
     * Ends a load started by a pull. Does nothing unless a load is running.
     * @param refreshResult 0 表示成功
     */
    public void loadmoreFinish(int refreshResult) {
        if (state != LOADING) {
            return;
        }
        pullUpY = 0;
        changeState(INIT);
        requestLayout();
    }

    private void changeState(int to) {
        state = to;
        updateTips();
    }

    private void updateTips() {
        switch (state) {
            case RELEASE_TO_REFRESH:
                headView.setText("释放立即刷新");
                break;
            case REFRESHING:
                headView.setText("正在刷新...");
                break;
            case RELEASE_TO_LOAD:
                footView.setText("释放立即加载");
                break;
            case LOADING:
                footView.setText("正在加载...");
                break;
            default:
                headView.setText("下拉刷新");
                footView.setText("上拉加载更多");
                break;
        }
    }

    /** The single child that is neither the head nor the foot. */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headView && child != footView) {
                return child;
            }
        }
        return null;
    }

    private boolean contentCanPullDown() {
        View content = getContentView();
        return content instanceof Pullable && ((Pullable) content).canPullDown();
    }

    private boolean contentCanPullUp() {
        View content = getContentView();
        return content instanceof Pullable && ((Pullable) content).canPullUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pullMode = PULL_NONE;
                super.dispatchTouchEvent(ev);
                // Always take the gesture, so later moves reach this layout even when the content
                // ignores the down event.
                return true;

            case MotionEvent.ACTION_MOVE:
                if (pullMode == PULL_NONE) {
                    decidePullMode(ev);
                }
                if (pullMode == PULL_DOWN) {
                    pullDownY = Math.max(0, (ev.getY() - downY) / PULL_RATIO);
                    changeState(pullDownY >= refreshDist ? RELEASE_TO_REFRESH : INIT);
                    requestLayout();
                    return true;
                }
                if (pullMode == PULL_UP) {
                    pullUpY = Math.max(0, (downY - ev.getY()) / PULL_RATIO);
                    changeState(pullUpY >= loadmoreDist ? RELEASE_TO_LOAD : INIT);
                    requestLayout();
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int mode = pullMode;
                pullMode = PULL_NONE;
                if (mode == PULL_DOWN) {
                    releasePullDown(ev.getActionMasked() == MotionEvent.ACTION_UP);
                    return true;
                }
                if (mode == PULL_UP) {
                    releasePullUp(ev.getActionMasked() == MotionEvent.ACTION_UP);
                    return true;
                }
                break;

            default:
                if (pullMode == PULL_DOWN || pullMode == PULL_UP) {
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called on moves until the gesture has a direction. A vertical drag on content at its edge
     * becomes a pull; anything else is left to the content for the rest of the gesture.
     */
    private void decidePullMode(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
            return;
        }
        if (Math.abs(dy) > Math.abs(dx) && state == INIT) {
            if (dy > 0 && contentCanPullDown()) {
                pullMode = PULL_DOWN;
            } else if (dy < 0 && canPullUp && contentCanPullUp()) {
                pullMode = PULL_UP;
            }
        }
        if (pullMode == PULL_NONE) {
            pullMode = PULL_IGNORE;
            return;
        }
        // The content loses the gesture, so it will not scroll or click.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void releasePullDown(boolean fire) {
        if (fire && state == RELEASE_TO_REFRESH) {
            // 保持头部可见直到 refreshFinish
            pullDownY = refreshDist;
            changeState(REFRESHING);
            requestLayout();
            if (listener != null) {
                listener.onRefresh(this);
            }
            return;
        }
        pullDownY = 0;
        changeState(INIT);
        requestLayout();
    }

    private void releasePullUp(boolean fire) {
        if (fire && state == RELEASE_TO_LOAD) {
            pullUpY = loadmoreDist;
            changeState(LOADING);
            requestLayout();
            if (listener != null) {
                listener.onLoadMore(this);
            }
            return;
        }
        pullUpY = 0;
        changeState(INIT);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        // The content moves down by the pull-down distance or up by the pull-up distance.
        int offset = (int) (pullDownY - pullUpY);
        headView.layout(0, offset - headView.getMeasuredHeight(), width, offset);
        int contentBottom = offset;
        View content = getContentView();
        if (content != null) {
            contentBottom = offset + content.getMeasuredHeight();
            content.layout(0, offset, width, contentBottom);
        }
        footView.layout(0, contentBottom, width, contentBottom + footView.getMeasuredHeight());
    }
}
