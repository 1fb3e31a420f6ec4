/*
 * Shows one adapter view at a time and changes it by horizontal swipes, wrapping from the last
 * item to the first and back. setSelection clamps the position, and showCurrent fetches or reuses
 * the view and makes it the only child. The listener hears each switch made through setSelection.
 * Loaded views are kept by adapter position, and views evicted from there are reused as
 * convertView. When adapter data changes, the data set observer rebuilds the current view without
 * calling the listener.
 */
package com.pelvoria.chekuang.widget.banner;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 横向切换的 AdapterView：一次显示适配器中的一个视图，左右滑动切换到下一个/上一个，
 * 每次切换都通知 ViewSwitchListener。
 * Views for positions within mSideBuffer of the current one are kept, so swiping back and forth
 * does not rebuild them; views that fall out of that window are reused as convertView.
 */
public class ViewFlow extends AdapterView<Adapter> {

    public interface ViewSwitchListener {
        /**
         * @param view     the view now shown
         * @param position its adapter position
         */
        void onSwitched(View view, int position);
    }

    protected Adapter mAdapter;
    protected int mCurrentAdapterIndex;
    /**
     * Views whose position differs from the current one by more than this are evicted; with 2 and
     * current 5, positions 3 to 7 stay loaded.
     */
    protected int mSideBuffer = 2;

    private View mCurrentView;
    private ViewSwitchListener mViewSwitchListener;
    /**
     * Maps an adapter position to the view built for it, and is pruned to the side buffer on each
     * showCurrent.
     */
    private final Map<Integer, View> mLoadedViews = new HashMap<Integer, View>();
    /**
     * Views waiting to be handed back to the adapter as convertView, oldest first.
     */
    private final List<View> mRecycledViews = new ArrayList<View>();

    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Set once the current gesture is a horizontal drag; both touch handlers share it and reset it
     * on down, up and cancel.
     */
    private boolean mIsBeingDragged;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Every loaded view goes to the recycled list, so the current position is rebuilt
            // through the adapter with the new data.
            recycleAll();
            if (mAdapter.getCount() == 0) {
                mCurrentAdapterIndex = 0;
                mCurrentView = null;
                removeAllViewsInLayout();
                requestLayout();
                return;
            }
            // Clamps to the new last item when the data shrank; for example, index 6 with 4 items
            // becomes 3.
            if (mCurrentAdapterIndex >= mAdapter.getCount()) {
                mCurrentAdapterIndex = mAdapter.getCount() - 1;
            }
            showCurrent();
        }

        @Override
        public void onInvalidated() {
            // Invalidation is handled the same as a change.
            onChanged();
        }
    };

    public ViewFlow(Context context) {
        super(context);
        init(context);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        mViewSwitchListener = listener;
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            // The old adapter must stop notifying this view before the new one replaces it.
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        recycleAll();
        // Views from the old adapter are dropped instead of being offered to the new one as
        // convertView.
        mRecycledViews.clear();
        mCurrentView = null;
        mCurrentAdapterIndex = 0;
        removeAllViewsInLayout();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
            // Shows the first view and calls the listener; an empty adapter shows nothing.
            setSelection(0);
        }
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return mCurrentView;
    }

    @Override
    public int getSelectedItemPosition() {
        return mCurrentAdapterIndex;
    }

    /**
     * Shows the view at this adapter position and reports the switch.
     */
    @Override
    public void setSelection(int position) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        // With 5 items, -1 becomes 0 and 9 becomes 4.
        mCurrentAdapterIndex = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
        showCurrent();
        if (mViewSwitchListener != null) {
            mViewSwitchListener.onSwitched(mCurrentView, mCurrentAdapterIndex);
        }
    }

    /** 下一张，到末尾回到第一张 */
    protected void showNext() {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        int next = mCurrentAdapterIndex + 1;
        // With 3 items, next from 2 is 3, which wraps to 0.
        setSelection(next >= mAdapter.getCount() ? 0 : next);
    }

    /** 上一张，到开头回到最后一张 */
    protected void showPrevious() {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        int previous = mCurrentAdapterIndex - 1;
        // From 0, previous is -1, which wraps to count-1.
        setSelection(previous < 0 ? mAdapter.getCount() - 1 : previous);
    }

    private void showCurrent() {
        // Drop views that are now further than the side buffer from the current position.
        Iterator<Map.Entry<Integer, View>> it = mLoadedViews.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, View> entry = it.next();
            // Eviction runs before the lookup, so a view freed here can serve the new position at
            // once.
            if (Math.abs(entry.getKey() - mCurrentAdapterIndex) > mSideBuffer) {
                mRecycledViews.add(entry.getValue());
                it.remove();
            }
        }

        View view = mLoadedViews.get(mCurrentAdapterIndex);
        if (view == null) {
            // Takes the oldest recycled view; when there is none it passes null, and the adapter
            // makes a new view.
            View convertView = mRecycledViews.isEmpty() ? null : mRecycledViews.remove(0);
            view = mAdapter.getView(mCurrentAdapterIndex, convertView, this);
            mLoadedViews.put(mCurrentAdapterIndex, view);
        }

        // Only the current view is ever a child; the other loaded views stay detached in the map.
        removeAllViewsInLayout();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Clears any offset left by a drag.
        view.setTranslationX(0);
        // The true flag suppresses the layout request the add would make; requestLayout below asks
        // for one explicitly.
        addViewInLayout(view, -1, params, true);
        mCurrentView = view;
        requestLayout();
        invalidate();
    }

    private void recycleAll() {
        // After this the map is empty, so the next showCurrent must get its view from the adapter.
        mRecycledViews.addAll(mLoadedViews.values());
        mLoadedViews.clear();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childWidth = 0;
        int childHeight = 0;
        if (mCurrentView != null) {
            measureChild(mCurrentView, widthMeasureSpec, heightMeasureSpec);
            childWidth = mCurrentView.getMeasuredWidth();
            childHeight = mCurrentView.getMeasuredHeight();
        }
        // The size follows the current child within the parent's spec; with no child it asks for
        // zero, which an exact spec still overrides.
        setMeasuredDimension(resolveSize(childWidth, widthMeasureSpec),
                resolveSize(childHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mCurrentView != null) {
            // The child fills the whole view; during a drag its offset comes only from
            // translationX.
            mCurrentView.layout(0, 0, right - left, bottom - top);
        }
    }

    /**
     * Starts a horizontal drag once the finger has moved past the touch slop, mostly sideways.
     */
    private boolean startDragIfNeeded(MotionEvent ev) {
        if (!mIsBeingDragged) {
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            // The move must pass the slop and be more horizontal than vertical: with slop 8, dx 20
            // and dy 15 start a drag, but dx 20 and dy 25 do not.
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                mIsBeingDragged = true;
                // 横向滑动时不让外层滚动视图抢走事件
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        // Returning true takes the rest of the gesture from the child, and onTouchEvent receives
        // it using the down point stored here.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mCurrentView == null) {
            // Returning false refuses a gesture that starts when no view is shown.
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfNeeded(ev)) {
                    // The shown view follows the finger.
                    mCurrentView.setTranslationX(ev.getX() - mDownX);
                }
                break;
            case MotionEvent.ACTION_UP:
                mCurrentView.setTranslationX(0);
                if (mIsBeingDragged) {
                    float dx = ev.getX() - mDownX;
                    // A swipe must pass a fifth of the width, and at least the touch slop: width
                    // 1000 gives 200 px, so dx -250 shows the next item while dx 150 snaps back.
                    int snapDistance = Math.max(mTouchSlop, getWidth() / 5);
                    if (dx < -snapDistance) {
                        showNext();
                    } else if (dx > snapDistance) {
                        showPrevious();
                    }
                }
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel only snaps back and never switches.
                mCurrentView.setTranslationX(0);
                mIsBeingDragged = false;
                break;
        }
        return true;
    }
}
